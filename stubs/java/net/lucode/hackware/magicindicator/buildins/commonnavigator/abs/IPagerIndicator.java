package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator, not served by
 * Maven Central): the mark drawn under the current tab.
 */
public interface IPagerIndicator {

    /** Gives the title views, whose bounds place the mark. */
    void onPositionDataProvide(List<View> titleViews);

    void onPageScrolled(int position, float positionOffset);

    void onPageSelected(int position);
}
