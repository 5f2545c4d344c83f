/*
 * Pager title for a tab indicator that flips between two looks during a swipe. One look uses the
 * selected colour, large size and fake bold; the other uses the normal colour, medium size and
 * regular weight. The flip happens at one threshold, changePercent, applied to both the entering
 * and the leaving title.
 */
package com.lordavia.electrodrumpad.widget;

import android.content.Context;
import android.util.TypedValue;

import com.lordavia.electrodrumpad.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 实现指示器双色变换
 */
public class ColorFlipPagerTitleView extends SimplePagerTitleView {

    /**
     * Swipe fraction at which the style flips. At the default 0.5, both titles switch together
     * halfway through a swipe.
     */
    private float changePercent=0.5f;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) { // 进入
        // The entering title switches to mSelectedColor, large and bold, once enterPercent reaches
        // changePercent. Below that it keeps the mNormalColor medium look.
        if (enterPercent>=changePercent){
            setTextColor(mSelectedColor);
            // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX applies them
            // without another density or font-scale conversion.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_large_size));
            getPaint().setFakeBoldText(true);
        }else {
            setTextColor(mNormalColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_medium_size));
            getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { // 离开

        // Mirror of onEnter: the leaving title drops to mNormalColor, medium and not bold, once leavePercent
        // reaches changePercent.
        if (leavePercent>=changePercent){
            setTextColor(mNormalColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_medium_size));
            getPaint().setFakeBoldText(false);
        }else {
            setTextColor(mSelectedColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_large_size));
            getPaint().setFakeBoldText(true);
        }
    }

    public float getChangePercent() {
        return changePercent;
    }

    /**
     * Example: with 0.3, the entering title turns selected once 30% of the swipe is done, and the
     * leaving title turns normal at the same point.
     */
    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }
}
