/*
 * Shows a difficulty rating as a horizontal row of identical icons, one per level. Every
 * constructor lays it out with the default level 1, and setDifficult rebuilds the row for a new
 * level.
 */
package com.lordavia.electrodrumpad.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.lordavia.electrodrumpad.R;

/**
 * 用于显示难易度
 */
public class DifficultView extends LinearLayout {
    private int difficultLevel = 1;
    public DifficultView(Context context) {
        super(context);
        setupLayout();
    }

    public DifficultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public DifficultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DifficultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLayout();
    }
    private void setupLayout(){
        setOrientation(HORIZONTAL);
        populateStars();
    }

    private void populateStars(){
        removeAllViews();
        // The margin goes on both sides of each icon, so neighbouring icons are spaced by twice
        // the dimension.
        int margin = getResources().getDimensionPixelOffset(R.dimen.difficult_margin);
        // A level of zero or below adds no icons. Removing all views first keeps the icon count
        // equal to the level after repeated calls.
        for (int i = 0; i < difficultLevel; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.setMargins(margin,0,margin,0);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.icon_difficult);
            addView(imageView);
        }
    }
    public void setDifficult(int difficult){
        this.difficultLevel = difficult;
        populateStars();
    }
}
