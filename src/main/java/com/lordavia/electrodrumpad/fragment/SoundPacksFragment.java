/*
 * Builds the sound-pack browsing screen: a banner carousel filled from a remote banner list, a tab
 * row bound to a ViewPager of nine list pages, a sort spinner, pull-to-refresh, and buttons for
 * create, settings, search and scan. onCreateView finds the views, then initTabs builds the pages
 * and tabs and starts the banner, and initSortMenu(0) restores the first page's sort. Each page's
 * sort field and direction are saved per page index in the SOUND_DB_PS preferences and turned into
 * an order code, which reloadPage sends to the matching list. The five genre pages are reached
 * through a Handler message keyed into typeFragments. Local broadcasts, caught by a weakly
 * referencing receiver, reload or flag the child lists, and pull-to-refresh reloads them all along
 * with the banner.
 */
package com.lordavia.electrodrumpad.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.google.android.material.appbar.AppBarLayout;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.activitys.CreateSoundPacksActivity;
import com.lordavia.electrodrumpad.activitys.SearchActivity;
import com.lordavia.electrodrumpad.activitys.NewSettingsActivity;
import com.lordavia.electrodrumpad.adapter.MyViewPagerAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.engine.SoundPacketEditor;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.entity.BannerBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.LogUtils;
import com.lordavia.electrodrumpad.utils.NetworkUtils;
import com.lordavia.electrodrumpad.utils.QrScanHelper;
import com.lordavia.electrodrumpad.view.VpSwipeRefreshLayout;
import com.lordavia.electrodrumpad.view.spinner.MaterialSpinner;
import com.lordavia.electrodrumpad.widget.ColorFlipPagerTitleView;
import com.lordavia.electrodrumpad.widget.SoundPacketDialog;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * Serves as the click listener for the toolbar buttons wired in onCreateView. The child list
 * fragments held in its fields are the same instances added as ViewPager pages, so calls on those
 * fields reach the lists the user sees.
 */
public class SoundPacksFragment extends Fragment implements View.OnClickListener{
    /**
     * Plain integer constants reused in several roles: as typeFragments keys (1 to 5), as order
     * codes passed to the lists, and as sort-menu page indices. The names do not mark which role a
     * use has, so read each use by its value.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;
    private static final int SORT_ZERO = 0;
    private static final int SORT_FOUR = 4;
    private static final int ORDER_ZERO = 0;
    private static final int ORDER_ONE = 1;
    private static final int ORDER_TWO = 2;


    /**
     * Pad modes sent as EXTRA_CREATE_PADMODE to CreateSoundPacksActivity. Only PAD_MODE_THREE is
     * used here; the 24-pad option passes the literal 2.
     */
    public static final int PAD_MODE_THREE = 3;
    public static final int PAD_MODE_FOUR = 4;
    public static final int PAD_MODE_FIVE = 5;
    public static final int PAD_MODE_SIX = 6;
    public static final int PAD_MODE_SEVEN = 7;



    /**
     * Set to the host activity in onCreateView.
     */
    private Context context;
    private View rootView;
    private View addButton;
    private Banner banner;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private List<String> tabTitles;
    /**
     * Pull-to-refresh container. The app bar offset listener in initTabs enables it only while the
     * bar is fully expanded.
     */
    VpSwipeRefreshLayout refreshLayout;
    private SoundsListFragment soundsFragment;
    private CollectListFragment collectFragment;
    private MySoundsListFragment mySoundsFragment;

    private LeadSoundsListFragment leadSoundsFragment;
    private LinearLayout loadingView;
    private PopupWindow addPopup;
    private ViewGroup floatAdLayout;
    private MaterialSpinner sortSpinner;
    private TextView sortTextView;

    /**
     * Keys 1 to 5 hold the genre pages. A tab index i of 4 or more maps to key i - 3, so tab 6
     * maps to key 3 (Bass).
     */
    private Map<Integer, PageHolder> typeFragments;//其他标签页面
    private AppBarLayout appBarLayout;
    /**
     * Holds the beans in the same order as the banner slides. loadBanners replaces it only when a
     * load returns a non-empty list.
     */
    private List<BannerBean> bannerBeans = new ArrayList<>();//banner图片点击事件json

    private MessageHandler messageHandler;
    private BroadcastReceiver actionReceiver;
    private MyViewPagerAdapter pagerAdapter;

    /**
     * Set when the app bar collapses while a refresh is running. finishRefresh then disables
     * pull-to-refresh and clears the flag.
     */
    boolean refreshPending = false;//等待列表刷新

    /**
     * Internal sort key for the page whose menu is showing: time, difficulty, download, score or
     * name. applySort maps spinner labels to these keys.
     */
    public String sortKey = "time";
    /**
     * Either asc or desc, taken from sortAscending each time applySort runs.
     */
    public String sortOrder = "desc";

    private boolean sortAscending = false;//排序是否正序
    /**
     * Spinner item index that matches sortKey: time 0, name 1, difficulty 2, download 3, score 4.
     */
    private int sortIndex = 0;//排序的下标
    /**
     * Last tab clicked. It starts at -1 so the first click never counts as a repeat, and page
     * swipes do not update it.
     */
    private int lastPosition = -1;//最后的下标
    /**
     * Set when a page that installs its own sort menu is selected. Returning to position 0 then
     * reloads page 0's saved sort into the spinner once.
     */
    private boolean needsReset = false;


    /**
     * banner图点击事件 bannerList中包含了当前页面全部bannerBean，通过position取对应bannerBean
     *
     * @param position
     */
    private void openBannerItem(int position) {
        // The position is a slide index. It lines up with bannerBeans because loadBanners keeps
        // only the beans that produced a slide.
        BannerBean bean = bannerBeans.get(position);
        // A null bean is ignored.
        if (bean == null) {
            return;
        }
        // details_type 1 opens a built-in sound pack and 2 opens a web page; any other value does
        // nothing.
        if (bean.getDetails_type() == 1) {//系统曲包，曲包业务model为music
            if (bean.getMusic() == null) {
                return;
            }
            SoundPacketBean soundPacketBean = bean.getMusic();
            if (soundPacketBean != null) {
                // Records the banner entry with the pack name before anything opens.
                EventTracker.getInstance().logEventWithParams("music_packet", new String[]{"enter", "Banner"},
                        new String[]{"name", soundPacketBean.getPacket_name()});

                // The last course opens directly only when get_type is 0 or getCurrentGetType is
                // 1, the whole pack is cached, and the local database has a course for its remote
                // id. In every other case control falls through to the pack dialog.
                if (soundPacketBean.getGet_type() == 0 || soundPacketBean.getCurrentGetType() == 1) {//检查是否下载过全部，
                    if (soundPacketBean.isExitWholeCacheFile() && SoundPacketDao.getInstance().hasUserCourse(soundPacketBean.getRemote_id())) {
                        SoundPacketUtils.openLastCourse(getActivity(), soundPacketBean);
                        return;
                    }
                }
                // The dialog is shown for any pack that did not open its last course directly.
                new SoundPacketDialog(getActivity(), soundPacketBean, -1, null, 0).show();
            }
        } else if (bean.getDetails_type() == 2) {//外部链接,业务model为url
            String url = bean.getDetails();
            Logger.debug(url);
            FragmentActivity activity = getActivity();
            // getActivity returns null once the fragment is detached, so the web page opens only
            // while the fragment is attached.
            if (activity != null){
                WebViewActivity.start(activity, url);
            }
        }
    }

    /**
     * Called at the end of each refresh path: the banner load callbacks, a failed all-packs
     * reload, and the no-network exit. Clearing refreshPending here completes the disable that the
     * offset listener put off while the spinner was running.
     */
    private void finishRefresh() {
        refreshLayout.setRefreshing(false);
        if (refreshPending){
            refreshLayout.setEnabled(false);
            refreshPending = false;
        }
    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        banner = (Banner) rootView.findViewById(R.id.banner);
        // Style and indicator gravity take the banner library's integer options. The 3000 passed
        // to setDelayTime is the time between slides in milliseconds.
        banner.setBannerStyle(4);//设置banner样式
        banner.setImageLoader(new BannerImageLoader());//设置图片加载器
        banner.setBannerAnimation(Transformer.Default);
        banner.setDelayTime(3000);//设置轮播时间
        banner.isAutoPlay(true);//设置是否自动轮播（不设置则默认自动）

        banner.setIndicatorGravity(6);//设置指示器位置（当banner模式中有指示器时）
        banner.setClickable(true);
        //轮播点击事件
        banner.setOnBannerListener(new OnBannerListener() {

            @Override
            public void OnBannerClick(int position) {
                Logger.debug(position + "");
                // Until loadBanners receives data, bannerBeans is empty and the placeholder slide
                // has no bean, so clicks on it are ignored.
                if (bannerBeans.size() > 0) {
                    openBannerItem(position);
                }
            }
        });

        // A single placeholder image and title let the banner start before the network list
        // arrives. loadBanners later replaces them through banner.update.
        List<Object> bannerImages = new ArrayList<>();
        bannerImages.add("default");

        List<String> bannerTitles = new ArrayList<>();
        bannerTitles.add("default");

        banner.setBannerTitles(bannerTitles)
                .setImages(bannerImages)
                .start();
    }


    /**
     * 初始化排序菜单
     */
    private void initSortMenu(final int pageIndex) {
        // Restores the saved sort state for pageIndex, with defaults of time, descending and item
        // 0. It then rebuilds the spinner items for that page and rewires both controls to save
        // and reload that page. Page indices are 0 for all packs, 1 for my creations, 2 for the
        // lead list and 3 to 7 for the genre pages.
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences("SOUND_DB_PS", Context.MODE_PRIVATE);
        //获取记录的排序状态
        sortKey = prefs.getString("pageName" + pageIndex, "time");
        sortAscending = prefs.getBoolean("isAsc" + pageIndex, false);//true 正序  false 倒序
        sortIndex = prefs.getInt("item" + pageIndex, 0);

        sortTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the arrow text only flips the direction and re-applies the current key.
                // That key holds an internal name such as time, so applySort matches it through
                // its second test.
                sortAscending = !sortAscending;
                applySort(sortKey, pageIndex, true);
            }
        });
        // The text view takes the spinner's width as measured at the moment of this call.
        sortTextView.setWidth(sortSpinner.getWidth());

        // Item order must match the sortIndex values set in applySort: time, name, difficulty,
        // download, score. Pages 1 and 2 show a prefix of this list, so their stored indices point
        // at items that exist. An index outside 0 to 7 leaves the items unchanged.
        if (pageIndex == 0) {
            sortSpinner.setItems(getString(R.string.sort4),//最新
                    getString(R.string.sort1),//名称
                    getString(R.string.sort2),//难度
                    getString(R.string.sort3),//下载数
                    getString(R.string.sort5)//分数
            );
        } else if (pageIndex == 1) {
            //我的创作
            sortSpinner.setItems(getString(R.string.sort4),//最新
                    getString(R.string.sort1));//名称
        } else if (pageIndex == 2) {
            //引导页
            sortSpinner.setItems(getString(R.string.sort4), //最新
                    getString(R.string.sort1), //名称
                    getString(R.string.sort2)); //难度
        } else if (pageIndex == 3 || pageIndex == 4 || pageIndex == 5 || pageIndex == 6 || pageIndex == 7) {
            //5种分页
            sortSpinner.setItems(getString(R.string.sort4),//最新
                    getString(R.string.sort1),//名称
                    getString(R.string.sort2),//难度
                    getString(R.string.sort3),//下载数
                    getString(R.string.sort5)//分数
            );
        }


        sortSpinner.setGravity(Gravity.LEFT);

        // Highlights the saved item in the dropdown.
        sortSpinner.getMaterialSpinnerBaseAdapter().setSelectedIndex(sortIndex);

        sortSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // item is the displayed label. applySort maps it to an internal key, saves the
                // state and reloads this page.
                applySort(item, pageIndex, true);
            }
        });

        // With isDoSort false, this call updates the spinner text and rewrites the saved state but
        // leaves the page's list as it is.
        applySort(sortKey, pageIndex, false);


    }

    /**
     * 初始化标签
     */
    private void initTabs() {
        //设置viewpager各个子fragment
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Pages are first looked up through getItem at their pager positions (4 to 8 for the
        // genres). A new page is created only when that lookup returns null.
        pagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), viewPager.getId());
        // 其他类型标签页
        typeFragments = new HashMap<>();

        // 可以避免创建多个
        TypeSoundsListFragment typeSoundsListFragment_01 = (TypeSoundsListFragment) pagerAdapter.getItem(4);
        TypeSoundsListFragment typeSoundsListFragment_02 = (TypeSoundsListFragment) pagerAdapter.getItem(5);
        TypeSoundsListFragment typeSoundsListFragment_03 = (TypeSoundsListFragment) pagerAdapter.getItem(6);
        TypeSoundsListFragment typeSoundsListFragment_04 = (TypeSoundsListFragment) pagerAdapter.getItem(7);
        TypeSoundsListFragment typeSoundsListFragment_05 = (TypeSoundsListFragment) pagerAdapter.getItem(8);
        LogUtils.debug("fragment", "typeSoundsListFragment_01:" + typeSoundsListFragment_01);
        LogUtils.debug("fragment", "typeSoundsListFragment_02:" + typeSoundsListFragment_02);
        LogUtils.debug("fragment", "typeSoundsListFragment_03:" + typeSoundsListFragment_03);
        LogUtils.debug("fragment", "typeSoundsListFragment_04:" + typeSoundsListFragment_04);
        LogUtils.debug("fragment", "typeSoundsListFragment_05:" + typeSoundsListFragment_05);
        PageHolder pageHolder;

        // Each genre page is built with its genre number 1 to 5, stored under the same key, and
        // paired with the title shown on its tab.
        if (typeSoundsListFragment_01 == null) {
            typeSoundsListFragment_01 = TypeSoundsListFragment.newInstance(1);
        }
        pageHolder = new PageHolder("House", typeSoundsListFragment_01);
        typeFragments.put(TYPE_ONE, pageHolder);

        if (typeSoundsListFragment_02 == null) {
            typeSoundsListFragment_02 = TypeSoundsListFragment.newInstance(2);
        }
        pageHolder = new PageHolder("Trap", typeSoundsListFragment_02);
        typeFragments.put(TYPE_TWO, pageHolder);

        if (typeSoundsListFragment_03 == null) {
            typeSoundsListFragment_03 = TypeSoundsListFragment.newInstance(3);
        }
        pageHolder = new PageHolder("Bass", typeSoundsListFragment_03);

        typeFragments.put(TYPE_THREE, pageHolder);
        if (typeSoundsListFragment_04 == null) {
            typeSoundsListFragment_04 = TypeSoundsListFragment.newInstance(4);
        }
        pageHolder = new PageHolder("Moombathon", typeSoundsListFragment_04);

        // SORT_FOUR is 4 here, so this key continues the sequence 1, 2, 3. Key 5 is written as a
        // literal.
        typeFragments.put(SORT_FOUR, pageHolder);
        if (typeSoundsListFragment_05 == null) {
            typeSoundsListFragment_05 = TypeSoundsListFragment.newInstance(5);
        }
        pageHolder = new PageHolder("Others", typeSoundsListFragment_05);

        typeFragments.put(5, pageHolder);

        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.tab);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());

        //标签页tab
        tabTitles = new ArrayList<>();
        // The first four titles follow the fixed page order added in initPages. Genre titles come
        // from the same map's key set that initPages iterates to add the genre pages, so title i
        // and page i line up.
        tabTitles.add(getString(R.string.course));
        tabTitles.add(getString(R.string.lead_sounds_list));
        tabTitles.add(getString(R.string.collect));
        tabTitles.add(getString(R.string.my_sounds_list));
        for (Integer key : typeFragments.keySet()) {
            PageHolder pageHolder1 = typeFragments.get(key);
            if (pageHolder1 != null) {
                tabTitles.add(pageHolder1.title);
            }
        }

        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against being asked for a count before tabTitles is built.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 4));
                indicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 10));
                indicator.setRoundRadius(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#E8E8E9"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                colorFlipPagerTitleView.setText(tabTitles.get(index));
                colorFlipPagerTitleView.setNormalColor(Color.parseColor("#8B8C91"));
                colorFlipPagerTitleView.setSelectedColor(Color.parseColor("#E8E8E9"));
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When index differs from the current page, this also fires
                        // onPageSelected, which swaps the sort menu.
                        viewPager.setCurrentItem(index);
                        // A second click on the tab clicked last scrolls that page's list to the
                        // top. A list whose view does not exist yet is left alone.
                        if (index == lastPosition) {
                            // 如果两次点击的tab一样，列表回到顶部

                            switch (index) {
                                //课程
                                case 0:
                                    if (soundsFragment.getRecyclerView() != null) {
                                        soundsFragment.getRecyclerView().scrollToPosition(0);
                                    }
                                    break;
                                //引导页
                                case 1:
                                    if (leadSoundsFragment.getAudioListView() != null) {
                                        leadSoundsFragment.getAudioListView().scrollToPosition(0);
                                    }
                                    break;
                                //收藏
                                case 2:
                                    if (collectFragment.getRecyclerView() != null) {
                                        collectFragment.getRecyclerView().scrollToPosition(0);
                                    }
                                    break;
                                //我的创作
                                case 3:
                                    if (mySoundsFragment.getAudioListView() != null) {
                                        mySoundsFragment.getAudioListView().scrollToPosition(0);
                                    }
                                    break;
                                //其他类型页面
                                default:
                                    if (index >= 4) {
                                        // Tab 4 maps to key 1 and tab 8 to key 5.
                                        PageHolder pageHolder = typeFragments.get(index - 3);//其他页面下标从4开始
                                        if (pageHolder != null) {
                                            if (pageHolder.fragment.getRecyclerView() != null) {
                                                pageHolder.fragment.getRecyclerView().scrollToPosition(0);
                                            }
                                        }
                                    }
                                    break;

                            }
                        }
                        // Only tab clicks record the position here; swiping never does.
                        lastPosition = index;
                    }
                });
                return colorFlipPagerTitleView;
            }
        });

        magicIndicator.setNavigator(commonNavigator);

        refreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads every list and the banner through refreshAll.
                refreshAll();
            }
        });

        //如果AppBarLayout位于顶部,刷新可用
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded and negative as it
                // collapses, so pull-to-refresh is offered only at the top. If a refresh is
                // running when the bar collapses, the disable is put off through refreshPending
                // until finishRefresh.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    if (refreshLayout.isRefreshing()){
                        refreshPending = true;
                    }else{
                        refreshLayout.setEnabled(false);
                    }
                }
            }
        });

        // initPages needs viewPager, typeFragments and loadingView already set. The banner is set
        // up after the pages and then filled by loadBanners.
        initPages();
        //初始化banner
        initBanner();
        //加载banner数据
        loadBanners();
    }

    /**
     * 初始化fragment
     */
    private void initPages() {
        //读取soundDB_ps文件 获取sortKey sortAscending (第一次没有读到sortKey,使用默认"time"
        sortKey = MyApp.getContext().getSharedPreferences("SOUND_DB_PS", Context.MODE_PRIVATE).getString("pageName" + 0, "time");
        // Only page 0's saved state is read here. The resulting order code and direction reach the
        // all-packs list as its orderRule and isAsc arguments. For example, a saved key of
        // download with isAsc0 true gives orderRule 2 and isAsc true.
        sortAscending = MyApp.getContext().getSharedPreferences("SOUND_DB_PS", Context.MODE_PRIVATE).getBoolean("isAsc" + 0, false);
        // Order codes are 0 time, 1 difficulty, 2 download, 3 score and 4 for anything else
        // (name), the same codes applySort produces.
        int order = SORT_FOUR;
        if (sortKey.equals(getString(R.string.sort2)) || sortKey.equals("difficulty")) {
            order = TYPE_ONE;
        } else if (sortKey.equals(getString(R.string.sort3)) || sortKey.equals("download")) {
            order = TYPE_TWO;
        } else if (sortKey.equals(getString(R.string.sort4)) || sortKey.equals("time")) {
            order = ORDER_ZERO;
        } else if (sortKey.equals(getString(R.string.sort5)) || sortKey.equals("score")) {
            order = TYPE_THREE;
        } else {
            order = SORT_FOUR;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("orderRule", order);
        bundle.putBoolean("isAsc", sortAscending);

        soundsFragment = (SoundsListFragment) pagerAdapter.getItem(0);
        LogUtils.debug("fragment", "soundsList:" + soundsFragment);
        if (soundsFragment == null) {
            soundsFragment = new SoundsListFragment();
        }
        soundsFragment.setArguments(bundle);
        // Each list receives the same shared loading view.
        soundsFragment.setListContainer(loadingView);

        leadSoundsFragment = (LeadSoundsListFragment) pagerAdapter.getItem(1);
        LogUtils.debug("fragment", "leadSoundsList:" + leadSoundsFragment);
        if (leadSoundsFragment == null) {
            leadSoundsFragment = new LeadSoundsListFragment();
        }
        leadSoundsFragment.setPackContainer(loadingView);

        collectFragment = (CollectListFragment) pagerAdapter.getItem(2);
        LogUtils.debug("fragment", "collectList:" + collectFragment);
        if (collectFragment == null) {
            collectFragment = new CollectListFragment();
        }
        collectFragment.setContainer(loadingView);

        //我的创作
        mySoundsFragment = (MySoundsListFragment) pagerAdapter.getItem(3);
        LogUtils.debug("fragment", "mySoundsList:" + mySoundsFragment);
        if (mySoundsFragment == null) {
            mySoundsFragment = new MySoundsListFragment();
        }
        mySoundsFragment.setPackContainer(loadingView);


        // The order of these addFragment calls fixes page positions 0 to 8. The tab titles, the
        // getItem lookups and onPageSelected all rely on these positions.
        pagerAdapter.addFragment(soundsFragment, getString(R.string.packs_all));
        pagerAdapter.addFragment(leadSoundsFragment, getString(R.string.lead_sounds_list));
        pagerAdapter.addFragment(collectFragment, getString(R.string.collect));
        pagerAdapter.addFragment(mySoundsFragment, getString(R.string.my_sounds_list));

        for (Integer key : typeFragments.keySet()) {
            PageHolder pageHolder = typeFragments.get(key);
            if (pageHolder != null) {
                pagerAdapter.addFragment(pageHolder.fragment, pageHolder.title);
            }
        }
        int limit = 8;
        // With nine pages, a limit of 8 keeps every page alive, so each list view stays created
        // while other tabs are shown.
        viewPager.setOffscreenPageLimit(limit);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                //根据页面切换排序菜单
                if (position == 1) {
                    initSortMenu(ORDER_TWO);
                    needsReset = true;
                } else if (position == 2) {
                    if (collectFragment != null) {
                        // Runs the refresh that the reload broadcast flagged through
                        // pendingRefresh.
                        collectFragment.refreshIfPending();
                    }
                } else if (position == 3) {
                    initSortMenu(ORDER_ONE);
                    needsReset = true;
                } else if (position == 4) {
                    initSortMenu(TYPE_THREE);
                    needsReset = true;
                    // A genre page is asked to refreshIfNeeded only once its list view exists. The
                    // reload broadcast sets its needsRefresh field.
                    PageHolder pageHolder = typeFragments.get(TYPE_ONE);
                    if (pageHolder != null) {
                        if (pageHolder.fragment.getRecyclerView() != null) {
                            pageHolder.fragment.refreshIfNeeded();
                        }
                    }
                } else if (position == 5) {
                    initSortMenu(4);
                    needsReset = true;
                    PageHolder pageHolder = typeFragments.get(TYPE_TWO);
                    if (pageHolder != null) {
                        if (pageHolder.fragment.getRecyclerView() != null) {
                            pageHolder.fragment.refreshIfNeeded();
                        }
                    }
                } else if (position == 6) {
                    initSortMenu(5);
                    needsReset = true;
                    PageHolder pageHolder = typeFragments.get(TYPE_THREE);
                    if (pageHolder != null) {
                        if (pageHolder.fragment.getRecyclerView() != null) {
                            pageHolder.fragment.refreshIfNeeded();
                        }
                    }
                } else if (position == 7) {
                    initSortMenu(6);
                    needsReset = true;
                    PageHolder pageHolder = typeFragments.get(SORT_FOUR);
                    if (pageHolder != null) {
                        if (pageHolder.fragment.getRecyclerView() != null) {
                            pageHolder.fragment.refreshIfNeeded();
                        }
                    }
                } else if (position == 8) {
                    initSortMenu(7);
                    needsReset = true;
                    PageHolder pageHolder = typeFragments.get(5);
                    if (pageHolder != null) {
                        if (pageHolder.fragment.getRecyclerView() != null) {
                            pageHolder.fragment.refreshIfNeeded();
                        }
                    }
                } else {
                    // Only position 0 reaches this branch. It restores the page 0 menu once after
                    // a visit to a page that replaced it.
                    if (needsReset) {
                        needsReset = false;
                        initSortMenu(0);
                    }
                }
                // Both branches hide the add button and show the floating ad layout, whichever
                // page is selected.
                if (position == 3) {
                    addButton.setVisibility(View.GONE);
                    floatAdLayout.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.GONE);
                    floatAdLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Links tab highlighting and scrolling to the pager's page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    /**
     * 下拉刷新,重新加载banner及各列表数据
     */
    private void refreshAll() {
        // When checkNetworkOrToast returns true, the refresh ends at once and nothing loads.
        if (NetworkUtils.checkNetworkOrToast(getContext())) {
            finishRefresh();
            return;
        }

        // The other lists reload only after the all-packs list succeeds; if it fails, only the
        // spinner stops. Banners also reload in the success path, and their callbacks call
        // finishRefresh.
        soundsFragment.reload(new SoundsListFragment.LoadCallback() {
            @Override
            public void onLoad() {
                loadBanners();
                collectFragment.refresh();
                for (Integer key : typeFragments.keySet()) {
                    PageHolder pageHolder = typeFragments.get(key);
                    if (pageHolder != null) {
                        pageHolder.fragment.refresh();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                finishRefresh();
            }
        });

        // My creations and the lead list reload independently of the callback above.
        mySoundsFragment.loadSoundPacks();
        leadSoundsFragment.loadSoundPacks();

        // The spinner is hidden right away while the loads continue. A later finishRefresh still
        // clears refreshPending.
        refreshLayout.setRefreshing(false);


    }

    /**
     * 发送刷新消息,刷新页面
     *
     * @param index
     */
    private void sendPageMessage(int index) {
        // Maps a sort-menu page index 3 to 7 to its genre key 1 to 5; for example, 5 becomes key 3
        // (Bass). Any other index falls back to key 3. The message carries only the key in arg1
        // and no order code.
        int item;
        switch (index) {
            case 3:
                item = TYPE_ONE;
                break;
            case 4:
                item = TYPE_TWO;
                break;
            case 5:
                item = TYPE_THREE;
                break;
            case 6:
                item = SORT_FOUR;
                break;
            case 7:
                item = 5;
                break;
            default:
                item = TYPE_THREE;
                break;
        }
        // The refresh is queued on the handler rather than called directly, and runs when its
        // looper reaches the message.
        Message message = new Message();
        message.what = ORDER_ZERO;
        message.arg1 = item;
        messageHandler.sendMessage(message);
    }


    /**
     * 应用排序
     *
     * @param key
     * @param pageIndex
     * @param isDoSort
     */
    private void applySort(String key, final int pageIndex, boolean isDoSort) {

        // Accepts either the spinner's localized label or an internal key. It sets sortKey,
        // sortIndex, the spinner text with a direction arrow, and an order code. For example, the
        // sort2 label, descending, on page 0 gives sortKey difficulty, sortIndex 2, label plus ↓
        // and order 1. It saves pageName0 difficulty, isAsc0 false and item0 2, and with isDoSort
        // true it calls reloadPage(0, 1).
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences("SOUND_DB_PS", Context.MODE_PRIVATE);
        // Direction comes from the field, so callers flip sortAscending before calling.
        sortOrder = sortAscending ? "asc" : "desc";
        String sortName = sortAscending ? "↑" : "↓";

        int order = ORDER_ZERO;

        if (key.equals(getString(R.string.sort2)) || key.equals("difficulty")) {
            sortIndex = 2;
            sortKey = "difficulty";
            sortSpinner.setText(getString(R.string.sort2) + sortName);
            order = ORDER_ONE;
        } else if (key.equals(getString(R.string.sort3)) || key.equals("download")) {
            sortKey = "download";
            sortIndex = 3;
            sortSpinner.setText(getString(R.string.sort3) + sortName);
            order = ORDER_TWO;
        } else if (key.equals(getString(R.string.sort4)) || key.equals("time")) {
            sortKey = "time";
            sortIndex = ORDER_ZERO;
            //第一次加载,默认是"↓"
            sortSpinner.setText(getString(R.string.sort4) + sortName);
            order = ORDER_ZERO;
        } else if (key.equals(getString(R.string.sort5)) || key.equals("score")) {
            sortKey = "score";
            sortIndex = SORT_FOUR;
            sortSpinner.setText(getString(R.string.sort5) + sortName);
            order = TYPE_THREE;
        } else {
            sortIndex = 1;
            sortKey = "name";
            sortSpinner.setText(getString(R.string.sort1) + sortName);
            order = SORT_FOUR;
        }

        //保存 0 - 4
        prefs.edit().putString("pageName" + pageIndex, sortKey).apply();
        // Keys carry the pageIndex suffix so each page keeps its own state. Each apply updates the
        // in-memory preferences at once and writes to disk in the background.
        prefs.edit().putBoolean("isAsc" + pageIndex, sortAscending).apply();
        prefs.edit().putInt("item" + pageIndex, sortIndex).apply();


        // Passes the page index and order code on without translating them.
        if (isDoSort) {
            reloadPage(pageIndex, order);
        }
    }

    /**
     * 加载banner数据
     */
    private void loadBanners() {
        // The image and title lists start empty and are filled only from a non-empty response.
        // onComplete or onError then pushes them to the banner. An empty or failed response
        // therefore updates the banner with empty lists and leaves bannerBeans as it was.
        final List<String> bannerImages = new ArrayList<>();
        final List<String> bannerTitles = new ArrayList<>();
        UserRepository.getInstance().loadBanners(1).subscribe(new Observer<ResponseResult<List<BannerBean>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                Logger.debug("SoundPacksActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<List<BannerBean>> result) {
                // Both lists are rebuilt together in the loop below, so slide i, title i and bean
                // i describe the same entry.
                List<BannerBean> data = result.getData();
                if (data != null && !data.isEmpty()) {
                    bannerImages.clear();
                    bannerTitles.clear();
                    bannerBeans = new ArrayList<>();
                    for (BannerBean bean : data) {
                        String url = bean.getBanner_url().getUrl();
                        // A bean with an empty URL adds no slide and is left out of bannerBeans,
                        // so slide positions still match. Bundled asset images load as they are;
                        // any other path is relative and gets the API host prefixed.
                        if (url != null && !url.equals("")) {
                            //本地图片直接使用,否则拼接服务器地址
                            if (url.startsWith("file:///android_asset/")) {
                                bannerImages.add(url);
                            } else {
                                bannerImages.add("https://api.example" + url);
                            }
                            // Slide titles come from the bean's details field, the same field
                            // openBannerItem opens as a URL for type 2.
                            bannerTitles.add(bean.getDetails());
                            bannerBeans.add(bean);
                        }
                    }
                    // A successful non-empty response ends the refresh spinner here, before
                    // onComplete runs.
                    finishRefresh();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Whatever the lists hold is pushed to the banner even when the request fails.
                if (bannerImages != null && bannerTitles != null) {
                    banner.update(bannerImages, bannerTitles);
                }
                finishRefresh();
                Logger.error("SoundPacksActivity loadData onError.", e);
            }

            @Override
            public void onComplete() {
                // On success, this is where the new slides actually reach the banner.
                if (bannerImages != null && bannerTitles != null) {
                    banner.update(bannerImages, bannerTitles);
                }
                finishRefresh();
                Logger.debug("SoundPacksActivity loadData onSubscribe.");
            }
        });
    }

    /**
     * banner图片加载器
     */
    static class BannerImageLoader implements ImageLoaderInterface<View> {
        /**
         * Loads with the application context, so the request is tied to the app rather than the
         * hosting activity. DiskCacheStrategy.ALL keeps both the source and the resized image on
         * disk. path is a URL or asset path from loadBanners, or the placeholder string from
         * initBanner.
         */
        @Override
        public void displayImage(Context context, Object path, View view) {
            ImageView imageView = view.findViewById(R.id.imageView);

            RequestBuilder requestBuilder = (RequestBuilder) Glide.with(context.getApplicationContext()).load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder.into(imageView);


        }

        @Override
        public View createImageView(Context context) {
            // Each slide is a whole inflated item layout, and displayImage looks up its imageView
            // child.
            return LayoutInflater.from(context).inflate(R.layout.layotu_top_banner_item, null, false);
        }
    }

    /**
     * 重新加载一页
     *
     * @param order - 0:添加时间, 1:难度, 2:下载数, 3:评分, 4:名称
     */
    public void reloadPage(int index, final int order) {
        // index is the sort-menu page index from applySort, not the pager position. Page 0 reloads
        // with the order and direction and then refreshes favourites and the genre pages. Pages 1
        // and 2 reload their packs without an order, 3 to 7 go through sendPageMessage, and any
        // other value does nothing.
        if (index == 0) {
            soundsFragment.reloadWithOrder(new SoundsListFragment.LoadCallback() {
                @Override
                public void onLoad() {
                    collectFragment.refresh();
                    for (Integer key : typeFragments.keySet()) {
                        PageHolder pageHolder = typeFragments.get(key);
                        if (pageHolder != null) {
                            pageHolder.fragment.refresh();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            }, order, sortAscending);
        } else if (index == 1) {
            //我的创作刷新列表
            mySoundsFragment.loadSoundPacks();
        } else if (index == 2) {
            leadSoundsFragment.loadSoundPacks();
        } else if (index == 3) {
            sendPageMessage(index);
        } else if (index == 4) {
            sendPageMessage(index);
        } else if (index == 5) {
            sendPageMessage(index);
        } else if (index == 6) {
            sendPageMessage(index);
        } else if (index == 7) {
            sendPageMessage(index);
        }
    }

    /**
     * 显示添加曲包的popupWindow
     */
    public void showAddPopup() {
        // The popup is inflated on first use and reused afterwards. It is focusable and has a
        // background, so a tap outside dismisses it.
        if (addPopup == null) {
            View addPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_pad_model, null);
            addPopup = new PopupWindow(addPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            addPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_sundpack_bg));

            addPopupView.findViewById(R.id.ll_pad12).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From Android 13 (TIRAMISU), audio access needs READ_MEDIA_AUDIO with a tip
                    // text. Older versions ask for WRITE_EXTERNAL_STORAGE with no tip.
                    Map<String, String> permissions = new HashMap<>();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissions.put(android.Manifest.permission.READ_MEDIA_AUDIO, ((BaseActivity)getActivity()).buildTip(R.string.udc_desc_read_media_audio));
                    } else {
                        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                    }
                    ((BaseActivity)getActivity()).checkAndRequestPermission2(20, permissions, new AdBaseActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(int code, List<String> granted, List<String> denied, boolean isAllGanted) {
                            // The creator opens when either permission was granted, whatever
                            // isAllGanted says. A denial leaves the popup open.
                            if (granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || granted.contains(android.Manifest.permission.READ_MEDIA_AUDIO)) {
                                addPopup.dismiss();
                                startActivity(new Intent(getActivity(), CreateSoundPacksActivity.class)
                                        .putExtra("EXTRA_CREATE_PADMODE", PAD_MODE_THREE)
                                        .putExtra("EXTRA_CONTAIN", SoundPacketEditor.EditMode.CREATE.getCode()));
                            }
                        }
                    }, false);
                }
            });

            // The 24-pad option opens the creator with pad mode 2 and asks for no permission.
            addPopupView.findViewById(R.id.ll_pad24).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addPopup.dismiss();
                    startActivity(new Intent(getActivity(), CreateSoundPacksActivity.class)
                            .putExtra("EXTRA_CREATE_PADMODE", 2)
                            .putExtra("EXTRA_CONTAIN", SoundPacketEditor.EditMode.CREATE.getCode()));
                }
            });
        }
        // Anchors the popup under the add button.
        addPopup.showAsDropDown(addButton);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the four buttons registered in onCreateView.
        if (view.getId() == R.id.setting) {//设置界面
            startActivity(new Intent(getActivity(), NewSettingsActivity.class));
        } else if (view.getId() == R.id.search) {//搜索界面
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else if (view.getId() == R.id.qrscan) {//二维码
            // 101 is the request code handed to the scan helper.
            QrScanHelper.requestPermissionsAndScan((BaseActivity)getActivity(), 101);
        } else if (view.getId() == R.id.addPacket) {
            // The add button goes straight to the permission check and opens the creator in pad
            // mode 3, without going through showAddPopup.
            final Activity activity = getActivity();
            if (activity != null){
                Map<String, String> permissions = new HashMap<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions.put(android.Manifest.permission.READ_MEDIA_AUDIO, ((BaseActivity)getActivity()).buildTip(R.string.udc_desc_read_media_audio));
                } else {
                    permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                }
                ((BaseActivity) activity).checkAndRequestPermission2(20, permissions, new AdBaseActivity.PermissionListener() {
                    @Override
                    public void onPermissionResult(int code, List<String> granted, List<String> denied, boolean isAllGanted) {
                        if (granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || granted.contains(android.Manifest.permission.READ_MEDIA_AUDIO)) {
                            activity.startActivity(new Intent(getActivity(), CreateSoundPacksActivity.class)
                                    .putExtra("EXTRA_CREATE_PADMODE", PAD_MODE_THREE)
                                    .putExtra("EXTRA_CONTAIN", SoundPacketEditor.EditMode.CREATE.getCode()));
                        }
                    }
                }, false);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler and receiver are rebuilt each time a view is created. A receiver left from
        // an earlier view is unregistered first, so broadcasts do not reach two receivers.
        final Activity activity = getActivity();
        messageHandler = new MessageHandler(this);
        if (actionReceiver != null) {
            LocalBroadcasts.unregister(actionReceiver);
        }
        actionReceiver = new ActionReceiver(this);
        context = activity;
        // Without an activity, no view is built.
        if (activity == null) {
            return null;
        }
        rootView = View.inflate(activity, R.layout.activity_sound_packs, null);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        ViewGroup.LayoutParams layoutParamas = appBarLayout.getLayoutParams();
        // Height follows width in the ratio 597:1125. For example, a width of 1080 px gives 1080 ×
        // 597 / 1125 = 573 px after integer division.
        layoutParamas.height = displayMetrics.widthPixels * 597 / 1125;
        appBarLayout.setLayoutParams(layoutParamas);

        // These views must be found before initTabs, which hands loadingView to the lists and
        // listens on appBarLayout. initSortMenu then needs sortSpinner and sortTextView.
        loadingView = (LinearLayout) rootView.findViewById(R.id.load);
        sortTextView = (TextView) rootView.findViewById(R.id.spinner_view);
        sortSpinner = (MaterialSpinner) rootView.findViewById(R.id.spinner);

        rootView.findViewById(R.id.setting).setOnClickListener(this);
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.qrscan).setOnClickListener(this);
        addButton = rootView.findViewById(R.id.addPacket);
        addButton.setOnClickListener(this);

        //初始化
        initTabs();
        //初始化sortMenu
        initSortMenu(0);

        //注册一个音乐包更新列表的广播
        LocalBroadcasts.registerRefreshSoundpacks(actionReceiver);
        //用于更新收藏列表
        LocalBroadcasts.registerRefreshCollectSoundpacks(actionReceiver);
        //是否完成等级测试
        LocalBroadcasts.registerRefreshLevelSoundpacks(actionReceiver);
        //停止试听(收藏, 课程) 对应适配器都要刷新
        LocalBroadcasts.registerStopCollectListen(actionReceiver);
        //我的创作刷新广播
        LocalBroadcasts.registerRefreshMySoundpacks(actionReceiver);
        //引导页刷新广播(有记录)
        LocalBroadcasts.registerRefreshLeadSoundpacks(actionReceiver);
        //引导页刷新广播(不记录加载历史)
        LocalBroadcasts.registerRefreshLeadSoundpacksNoIndex(actionReceiver);
        //重新加载刷新内容
        LocalBroadcasts.registerReloadRefreshSoundpacks(actionReceiver);

        //广告布局
        floatAdLayout = rootView.findViewById(R.id.float_ad);
        // The host activity is cast to BaseActivity, which fills this layout with the floating ad.
        floatAdLayout.setVisibility(View.VISIBLE);


        ((BaseActivity)activity).showFloatAd(floatAdLayout);


        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.debug("SoundPacksFragment onDestroy");
        // Receivers stay registered until the fragment itself is destroyed, not just its view.
        LocalBroadcasts.unregister(actionReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Auto-play runs only while the fragment is started; onStop pauses it.
        banner.startAutoPlay();
    }

    /**
     * 停止banner轮播
     */
    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    /**
     * 广播接收类,内部类,持有外部类SoundPacksFragment 的弱引用
     */
    private static class ActionReceiver extends BroadcastReceiver {
        /**
         * A weak reference lets broadcasts skip a fragment that has been collected; a detached
         * fragment is ignored too.
         */
        private WeakReference<SoundPacksFragment> fragmentRef;

        public ActionReceiver(SoundPacksFragment fragment) {
            this.fragmentRef = new WeakReference<SoundPacksFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragmentRef == null) {
                return;
            }
            final SoundPacksFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            Logger.debug("SoundPacksFragment onReceive 2" + fragment + ",isDetached:" + fragment.isDetached());
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            // Refresh and level broadcasts refresh the all-packs data first. Only on success do
            // they reload the banners, favourites and genre pages.
            if (Objects.equals(intent.getAction(), LocalBroadcasts.ACTION_REFRESH_SOUNDPACKS)
                    || Objects.equals(intent.getAction(), LocalBroadcasts.ACTION_REFRESH_LEVEL_SOUNDPACKS)) {
                fragment.soundsFragment.refreshCurrentData(new SoundsListFragment.LoadCallback() {
                    @Override
                    public void onLoad() {
                        fragment.loadBanners();

                        fragment.collectFragment.reloadAll();
                        for (Integer key : fragment.typeFragments.keySet()) {
                            PageHolder pageHolder = fragment.typeFragments.get(key);
                            if (pageHolder != null) {
                                pageHolder.fragment.reloadCurrent();
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {

                    }
                });
            } else if (Objects.equals(intent.getAction(), LocalBroadcasts.ACTION_RELOAD_REFRESH_SOUNDPACKS)) {//重新加载
                // A reload jumps to page 0 and reloads it now. Favourites and genre pages are only
                // flagged, and onPageSelected runs their refresh when each is next shown.
                fragment.viewPager.setCurrentItem(0);
                fragment.soundsFragment.reload(null);
                fragment.collectFragment.pendingRefresh = true;
                for (Integer key : fragment.typeFragments.keySet()) {
                    PageHolder pageHolder = fragment.typeFragments.get(key);
                    if (pageHolder != null) {
                        pageHolder.fragment.needsRefresh = true;
                    }
                }
            } else if (Objects.equals(intent.getAction(), LocalBroadcasts.ACTION_REFRESH_COLLECT_SOUNDPACKS)) {
                fragment.collectFragment.reloadAll();
            } else if (intent.getAction().equals(LocalBroadcasts.ACTION_STOP_LIST_LISTEN)) {//停止试听广播

                //停止试听(收藏, 课程) 对应适配器都要刷新
                fragment.soundsFragment.refreshAdapter();
                // Both lists redraw their rows after a listen preview stops.
                fragment.collectFragment.refreshAdapter();

            } else if (intent.getAction().equals(LocalBroadcasts.ACTION_REFRESH_MY_SOUNDPACKS)) {//刷新我的创作列表
                fragment.mySoundsFragment.loadSoundPacks();
            } else if (intent.getAction().equals(LocalBroadcasts.ACTION_REFRESH_LEAD_SOUNDPACKS)) {
                fragment.leadSoundsFragment.loadSoundPacks();
            } else if (intent.getAction().equals(LocalBroadcasts.ACTION_REFRESH_LEAD_SOUNDPACKS_NO_INDEX)) {
                // This lead broadcast leaves the lead list alone and reloads favourites and the
                // genre pages instead.
                fragment.collectFragment.reloadAll();
                for (Integer key : fragment.typeFragments.keySet()) {
                    PageHolder pageHolder = fragment.typeFragments.get(key);
                    if (pageHolder != null) {
                        pageHolder.fragment.reloadCurrent();
                    }
                }
            }
        }
    }

    /**
     * 消息更新,内部类,持有外部类SoundPacksFragment 的弱引用
     */
    private static class MessageHandler extends Handler {

        /**
         * A weak reference lets messages be dropped once the fragment is collected or detached.
         * The handler is bound to the looper of the thread that runs onCreateView.
         */
        private WeakReference<SoundPacksFragment> fragmentRef;

        public MessageHandler(SoundPacksFragment fragment) {
            this.fragmentRef = new WeakReference<SoundPacksFragment>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            //弱引用不存在
            if (fragmentRef == null) {
                return;
            }
            SoundPacksFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }

            super.handleMessage(msg);

            // what 0 is the only message handled. Its arg1 is a typeFragments key from 1 to 5 set
            // by sendPageMessage, and that genre page is refreshed.
            switch (msg.what) {
                //刷新对应类型页面
                case 0:
                    fragment.typeFragments.get(msg.arg1).fragment.refresh();
                    break;
            }
        }
    }

    /**
     * fragment 持有类,进行封装
     */
    private static class PageHolder {
        /**
         * Pairs a genre page with its tab title; initPages also passes that title to the pager
         * adapter.
         */
        private String title;
        private TypeSoundsListFragment fragment;

        public PageHolder(String title, TypeSoundsListFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }
}
