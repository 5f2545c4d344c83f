/*
 * Enumerates the three main tabs, each pairing a numeric id, a title, a selector drawable for its
 * icon and the Fragment class shown for that tab; Home and Classify both open SoundPacksFragment.
 */
package com.lordavia.electrodrumpad.menu;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.fragment.SoundPacksFragment;
import com.lordavia.electrodrumpad.fragment.UserFragment;

public enum MainTab {
    Home(0,"",R.drawable.selector_tab_home, SoundPacksFragment.class),

    Classify(1,"",R.drawable.selector_tab_integral, SoundPacksFragment.class),

    ShoppingCar(2,"",R.drawable.selector_tab_me, UserFragment.class);


    /**
     * Tab ID
     */
    private int id;

    /**
     * Tab文字标题
     */
    private String title;

    /**
     * Tab图标
     */
    private int icon;

    /**
     * Tab对应的主页面Fragment
     */
    private Class<?> fragmentClass;

    MainTab(int id, String title, int icon, Class<?> fragmentClass) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.fragmentClass = fragmentClass;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }
    public String getTitle(){
        return title;
    }

    /**
     * Each setter changes the single enum constant, so the new value is seen by every user of that
     * tab for the rest of the process.
     */
    public void setFragmentClass(Class<?> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
