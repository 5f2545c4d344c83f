/*
 * Keeps fragments and their titles in two parallel lists filled by addFragment, and serves them to
 * a FragmentPagerAdapter. For each page, getItem first rebuilds by reflection the tag that
 * FragmentPagerAdapter gives that page's fragment, then asks the FragmentManager for it. A
 * fragment the manager already holds is returned in place of the list's instance. When reflection
 * fails, getItem falls back to the list.
 */
package com.lordavia.electrodrumpad.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lordavia.electrodrumpad.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Lookups only match when this equals the id of the ViewPager the adapter is set on, since
     * FragmentPagerAdapter tags each fragment with its container's id.
     */
    int containerId;
    FragmentManager fragmentManager;

    public MyViewPagerAdapter(FragmentManager supportFragmentManager, int resId) {
        super(supportFragmentManager);
        this.containerId = resId;
        this.fragmentManager = supportFragmentManager;
    }

    // Calls FragmentPagerAdapter's private makeFragmentName to get the tag of an already added fragment
    private String getFragmentTag(long j) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Any failure to find or call the private method surfaces as one of the three checked
        // exceptions, which getItem catches.
        Method declaredMethod = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", new Class[]{Integer.TYPE, Long.TYPE});
        declaredMethod.setAccessible(true);
        return (String) declaredMethod.invoke(this, new Object[]{Integer.valueOf(this.containerId), Long.valueOf(j)});
    }

    public void addFragment(Fragment fragment, String str) {
        this.fragments.add(fragment);
        this.titles.add(str);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        // The position doubles as the item id, as in FragmentPagerAdapter's default getItemId.
        long j = (long) i;
        try {
            String fragmentTag = getFragmentTag(j);
            Fragment fragment = this.fragmentManager.findFragmentByTag(fragmentTag);
            // A fragment found by tag wins; when i is past the list and none is found, null is
            // returned.
            if (this.fragments.size() > i && fragment == null) {
                return this.fragments.get(i);
            }
            return fragment;
        } catch (NoSuchMethodException e) {
            LogUtils.debug("fragment", "NoSuchMethodException:" + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            LogUtils.debug("fragment", "IllegalAccessException:" + e2.getMessage());
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            LogUtils.debug("fragment", "InvocationTargetException:" + e3.getMessage());
            e3.printStackTrace();
        }
        if (this.fragments.size() > i) {
            return this.fragments.get(i);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return this.titles.get(i);
    }
}
