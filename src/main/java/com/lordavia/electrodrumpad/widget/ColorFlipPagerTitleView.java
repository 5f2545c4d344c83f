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
     * Fraction of the transition at which the title flips; 0.5 means halfway through.
     */
    private float changePercent=0.5f;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void a(int index, int totalCount) {

    }

    @Override
    public void b(int index, int totalCount, float enterPercent, boolean leftToRight) { // 进入
        // The entering title switches to a_4, large and bold, once enterPercent reaches
        // changePercent. Below that it keeps the b_3 medium look.
        if (enterPercent>=changePercent){
            setTextColor(a_4);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_large_size));
            getPaint().setFakeBoldText(true);
        }else {
            setTextColor(b_3);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_medium_size));
            getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public void c(int index, int totalCount) {

    }

    @Override
    public void d(int index, int totalCount, float leavePercent, boolean leftToRight) { // 离开

        // Mirror of b: the leaving title drops to b_3, medium and not bold, once leavePercent
        // reaches changePercent.
        if (leavePercent>=changePercent){
            setTextColor(b_3);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_medium_size));
            getPaint().setFakeBoldText(false);
        }else {
            setTextColor(a_4);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_large_size));
            getPaint().setFakeBoldText(true);
        }
    }

    public float getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }
}
