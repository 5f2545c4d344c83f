/*
 * A color swatch item that inflates a color view and a selection icon into itself, tints the color
 * view by a velocity value, and shows the icon only while selected. Every constructor ends with
 * initViews, so both child views exist before setColorVelocity or setSelected runs. The velocity
 * is kept so callers can read back which color this swatch stands for.
 */
package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.view.renderable.DrumPadRenderable;
import com.lordavia.electrodrumpad.widget.RoundImageView;

public class ColorSelectItemView extends RelativeLayout {

    private View selectIcon;
    private RoundImageView colorView;
    /**
     * Last velocity passed to setColorVelocity; it stays 0 until that is first called.
     */
    private int colorVelocity;

    public ColorSelectItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_color_select, this);
        colorView = findViewById(R.id.view_color);
        selectIcon = findViewById(R.id.iv_select);
    }

    public int getColorVelocity() {
        return colorVelocity;
    }

    public void setColorVelocity(int velocity) {
        colorVelocity = velocity;
        // Wrapping and then mutating gives this view its own drawable state, so the tint does not
        // spread to other views that share the same drawable resource.
        Drawable drawable = DrawableCompat.wrap(colorView.getDrawable());
        drawable.mutate();
        // The tint is whatever color DrumPadRenderable.velocityColor maps this velocity to.
        DrawableCompat.setTint(drawable, DrumPadRenderable.velocityColor(velocity));
        colorView.setImageDrawable(drawable);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // GONE rather than INVISIBLE, so the icon takes no layout space when unselected; its
        // selected state is mirrored as well for any state-based drawable.
        if(selected)selectIcon.setVisibility(VISIBLE);
        else selectIcon.setVisibility(GONE);
        selectIcon.setSelected(selected);
    }

    public ColorSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColorSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ColorSelectItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }
}
