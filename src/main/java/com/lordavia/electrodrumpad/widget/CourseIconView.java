/*
 * Shows one of two icon layouts, a 12-pad or a 24-pad grid, and marks the named icons as selected.
 * Every constructor inflates the 12-pad layout, since padSize starts at 3. applyCourseIcons then
 * picks the layout from its type, rebuilds the child and selects each listed view.
 */
package com.lordavia.electrodrumpad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.lordavia.electrodrumpad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 课程小图标
 */
public class CourseIconView extends LinearLayout {
    private int padSize = 3;//3 使用12键布局,其他值使用24键布局

    public CourseIconView(Context context) {
        super(context);
        inflateIconView();
    }

    public CourseIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateIconView();
    }

    public CourseIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateIconView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CourseIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateIconView();
    }

    /**
     * 添加图标对应的layout xml
     */
    private void inflateIconView(){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view;
        if (padSize == 3) {
            // Inflating with no parent drops the root's XML layout parameters, which is why
            // explicit wrap-content, centred parameters are set below.
            view = layoutInflater.inflate(R.layout.layout_course_icon_pad_12, null);
        } else {
            view = layoutInflater.inflate(R.layout.layout_course_icon_pad_24, null);
        }
        // Removing the old child first means each call starts from a fresh layout, so selections
        // from an earlier applyCourseIcons are cleared.
        removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        addView(view);
    }

    /**
     * 指定对应的图标id
     *
     * @param type     3 为12键布局,其他为24键布局
     * @param iconName 以逗号分隔的图标id名
     */
    public void applyCourseIcons(int type, String iconName) {
        padSize = type;
        inflateIconView();
        List<String> excersesList = new ArrayList<>();
        // A null or empty string leaves the list empty, so nothing is selected. Names are not
        // trimmed: "a, b" looks up "a" and " b".
        if (!TextUtils.isEmpty(iconName)) excersesList = Arrays.asList(iconName.split(","));

        for (String excerseName : excersesList) {
            // Each name is resolved as an id resource in the app's package. Names that resolve to
            // no view in the current layout are skipped by the null check.
            @SuppressLint("DiscouragedApi") int id = getResources().getIdentifier(excerseName, "id", getContext().getPackageName());
            View view = findViewById(id);
            if (view != null) {
                view.setSelected(true);
            }
        }
    }
}
