/*
 * Bundles a View with the Animator that drives it, a repeat flag, a loop time and the pad names
 * involved. isRepeat, time and the name array are fixed by the constructor, while the view and the
 * animator can be replaced.
 */
package com.lordavia.electrodrumpad.entity;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

public class PadAnimator {
    private View view;
    private Animator objectAnimator;
    private boolean isRepeat;
    private int time;//多长时间循环一次
    private String[] PadName;//存放的是鼓垫名字的数组

    public PadAnimator(View view, Animator objectAnimator, boolean isRepeat,int time, String[] padName) {
        this.view = view;
        this.objectAnimator = objectAnimator;
        this.isRepeat = isRepeat;
        this.time=time;
        // Stores the caller's array itself, so later changes to that array show through
        // getPadName.
        PadName = padName;
    }

    public Animator getObjectAnimator() {
        return objectAnimator;
    }

    public String[] getPadName() {
        return PadName;
    }

    public int getTime() {
        return time;
    }

    public View getView() {
        return view;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setObjectAnimator(Animator objectAnimator) {
        this.objectAnimator = objectAnimator;
    }

    /**
     * Accepts only a TextView, although the constructor and getView work with any View.
     */
    public void setView(TextView view) {
        this.view = view;
    }
}
