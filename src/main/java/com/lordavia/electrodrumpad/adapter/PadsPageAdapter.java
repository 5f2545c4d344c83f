/*
 * Shows a fixed list of prebuilt page views in a ViewPager. instantiateItem adds the view at a
 * position to the container and returns that view as the page key, destroyItem removes it, and
 * isViewFromObject matches the two by identity.
 */
package com.lordavia.electrodrumpad.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PadsPageAdapter extends PagerAdapter {
    private List<View> pages;

    public PadsPageAdapter(List<View> views) {
        this.pages = views;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView(this.pages.get(i));
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        viewGroup.addView(this.pages.get(i));
        return this.pages.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
