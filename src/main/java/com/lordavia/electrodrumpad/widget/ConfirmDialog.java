/*
 * Yes/no confirmation dialog built on the update_app layout, with an optional title, message, yes
 * label and star image. Every constructor ends in the String-title one, which inflates the layout
 * before initViews looks up the views, so the setters work right after construction. Either button
 * dismisses the dialog first and then calls the matching ConfirmListener method when a listener is
 * set.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.lordavia.electrodrumpad.R;

/**
 * 确认消息对话框
 */

public class ConfirmDialog extends Dialog{
    private TextView title;
    private ImageView starImage;
    private View noButton;
    private View divider;
    private TextView yesButton;
    private TextView messageText;
    private String titleText;
    private ConfirmListener listener;

    /**
     * With no title, the title view keeps the visibility from its layout until setTitle is called.
     */
    public ConfirmDialog(Context context, ConfirmListener listener) {
       this(context, null, listener);
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title);
        messageText = (TextView) findViewById(R.id.message);
        noButton = findViewById(R.id.no);
        yesButton = (TextView) findViewById(R.id.yes);
        divider = findViewById(R.id.line);
        // A null or empty title leaves the title view as the layout defines it.
        if (!TextUtils.isEmpty(titleText)){
            title.setText(titleText);
            title.setVisibility(View.VISIBLE);
        }

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null)
                    listener.onNo();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null)
                    listener.onYes();
            }
        });

        starImage = findViewById(R.id.dlgIvFiveStar);
    }
    /**
     * Hides the no button and its divider, leaving a single-button notice whose only click path is
     * onYes.
     */
    public void hideButtons() {
        noButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public interface ConfirmListener{
        void onYes();
        void onNo();
    }

    /**
     * setYesText and setYesLabel are interchangeable: each overload only replaces the yes button's
     * text.
     */
    public void setYesText(@StringRes int id){
        yesButton.setText(id);
    }

    public void setYesText(CharSequence charSequence){
        yesButton.setText(charSequence);
    }

    public void setYesLabel(@StringRes int id){
        yesButton.setText(id);
    }

    public void setYesLabel(CharSequence charSequence){
        yesButton.setText(charSequence);
    }

    /**
     * Setting a message also makes the message view visible; nothing in this class hides it again.
     */
    public void setMessage(@StringRes int id){
        messageText.setText(id);
        messageText.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence charSequence){
        messageText.setText(charSequence);
        messageText.setVisibility(View.VISIBLE);
    }

    public void showFiveStar() {
        starImage.setVisibility(View.VISIBLE);
        title.setGravity(Gravity.START);
    }

    /**
     * Overrides Dialog's window title so the text goes into the layout's title view, which is then
     * made visible.
     */
    @Override
    public void setTitle(@StringRes int id) {
        title.setText(id);
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);
    }

    public ConfirmDialog(Context context, @StringRes int titleId, ConfirmListener listener) {
        this(context, context.getResources().getString(titleId), listener);
    }

    /**
     * titleText and the layout must be in place before initViews, which reads both.
     */
    public ConfirmDialog(Context context, String titleText, ConfirmListener listener) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.update_app);
        this.titleText = titleText;
        this.listener = listener;
        initViews();
    }
}
