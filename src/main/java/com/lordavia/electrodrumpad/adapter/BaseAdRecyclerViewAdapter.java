/*
 * Keeps one RecyclerView list that mixes data items of type T with TipItem and AdItem rows, and
 * fills it either all at once or a page at a time. setData, cacheData and setTip choose the mode.
 * In paging mode items wait in cachedItems, and binding the last row moves the next page in and
 * asks for one ad at the page boundary. Otherwise the whole list is shown, and ads arrive later
 * through NativeListener callbacks that insert AdItem rows. Subclasses add their own view types
 * and must call super.onBindViewHolder for paging to continue.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.minionscore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：支持广告的RecyclerView Adapter抽象。
 * 支持提示
 * 支持分页插入广告
 * 支持加载更多后插入广告</p>
 */
public class BaseAdRecyclerViewAdapter<T> extends RecyclerView.Adapter {
    /**
     * View types reserved by this class; subclasses pick other values for their own rows, as
     * AudioListAdapter does with 2.
     */
    protected static final int TYPE_TIP = 0;
    protected static final int TYPE_AD = 1;
    /**
     * Built from the constructor's context; subclasses inflate their rows with it too.
     */
    protected final LayoutInflater inflater;
    private Context context;

    /**
     * Number of items moved out of cachedItems per page, and the spacing unit addAds uses;
     * subclasses set it in their constructor.
     */
    protected int pageSize = 12;
    private ItemFilter filter;
    private ItemInserter inserter;
    /**
     * Shown rows in display order, with T items, TipItem and AdItem entries side by side; every
     * notify call refers to indexes in this list.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Items handed over but not shown yet; addNextPage takes them from the front.
     */
    private List<Object> cachedItems = new ArrayList<>();
    /**
     * Size of the list last handed over for paging. Paging on bind continues only while cached
     * items remain.
     */
    private int cachedTotal = 0;
    /**
     * Fixed in the constructor; every ad path also checks MyApp.shouldShowAds() at the time of the
     * call.
     */
    private boolean adsEnabled = true;
    //目前广告个数
    private int adCount = 0;
    /**
     * Parent handed to the ad strategy and to native ads.
     */
    private final ViewGroup container;
    /**
     * When true, setData and cacheData show data without paging even in ad mode; it does not by
     * itself stop ad rows from being added.
     */
    protected boolean adsDisabled = false;


    /**
     * Ad mode follows MyApp.shouldShowAds() as read at construction.
     */
    protected BaseAdRecyclerViewAdapter(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        inflater = LayoutInflater.from(context);
        adsEnabled = MyApp.shouldShowAds();
    }

    /**
     * Takes the ad flag from the caller instead of MyApp.
     */
    BaseAdRecyclerViewAdapter(Context context, ViewGroup container, boolean adsEnabled) {
        this.context = context;
        this.container = container;
        inflater = LayoutInflater.from(context);
        this.adsEnabled = adsEnabled;
    }

    /**
     * 获取场景名
     */
    protected String getSceneName() {
        // Key passed to AdManager.getStrategy; override to use another ad scene.
        return "item_list";
    }

    /**
     * 列表是否支持插入广告
     */
    protected boolean isAdEnabled() {
        return true;
    }


    /**
     * Moves the next page from cachedItems to the end of items. For example, with pageSize 15 and
     * 40 cached items, successive calls move 15, 15 and then the last 10. position is the index
     * where the page starts; 0 stands for a fresh list.
     */
    private void addNextPage(final int position) {
        Logger.debug("addNextPageDate total：" + cachedTotal + ",mCacheDates.size():" + cachedItems.size());
        // A cache that held items and is now empty means paging has finished.
        if (cachedTotal > 0 && cachedItems.size() == 0) return;
        final boolean insertWithRange = position != 0;
        final int insertPos = position;
        // An ad is requested only at a page boundary after the first page, for the row where this
        // page begins.
        if (position > 0) {
            loadAd(position);
        }
        int insertCount = 0;
        // With pageSize items or fewer left, the else branch takes all of them at once.
        if (cachedItems.size() > pageSize) {
            for (int i = 0; i < pageSize; i++) {
                Object item = cachedItems.remove(0);
                items.add(item);
                insertCount++;
            }
        } else {
            insertCount = cachedItems.size();
            items.addAll(cachedItems);
            cachedItems.clear();
        }
        final int finalInsertCount = insertCount;
        // Posted with a 3 ms delay through a Handler on the calling thread's looper, so the notify
        // runs after the current call, such as onBindViewHolder, has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A page at position 0 is the whole new list, so a full refresh is used; later
                // pages are announced as a range.
                if (insertWithRange) {
                    notifyItemRangeInserted(insertPos, finalInsertCount);
                } else {
                    notifyDataSetChanged();
                }
            }
        }, 3);
    }

    private AbstractStrategyAd getAdStrategy() {
        // Returns null when the scene has no strategy or its isShow() is false; otherwise the
        // strategy is passed through j.a.
        AdStrategy strategy = AdManager.getInstance().getStrategy(getSceneName());
        if (strategy != null && strategy.isShow()) {
            return com.bytedance.sdk.commonsdk.biz.proguard.c5.j.a(strategy);
        }
        return null;
    }

    /**
     * Inserts one ad at position, or appends it when position is at or past the end, and notifies
     * that index. Nothing happens unless both ad flags still hold when the render arrives.
     */
    private void addSingleAd(int position, NativeAd nativeAd) {

        if (adsEnabled && MyApp.shouldShowAds()) {
            if (position < items.size() && items.size() > 0) {
                items.add(position, new AdItem(0, nativeAd));
            } else {
                items.add(new AdItem(0, nativeAd));
            }

            adCount++;
            notifyItemInserted(position);
        }
    }

    /**
     * needTip puts one ad at index 0, above the tip row. Otherwise adCountLan ads are spread out:
     * before each one posR grows by adCount * pageSize, so with adCount 0 and pageSize 15, three
     * ads land at 1, 16 and 46. An ad is appended instead when the list is too short for its
     * index.
     */
    private void addAds(boolean needTip, int adCountLan, NativeAd nativeAd) {

        if (adsEnabled && MyApp.shouldShowAds()) {
            //添加广告
            if (needTip) {
                items.add(0, new AdItem(0, nativeAd));
                adCount++;
            } else {
                int posR = 1;
                for (int i = 0; i < adCountLan; i++) {
                    posR += adCount * pageSize;
                    if (posR < items.size() && items.size() > 0) {
                        //当posR大于列表长度时，trg添加对象会崩溃
                        items.add(posR, new AdItem(i, nativeAd));
                    } else {
                        items.add(new AdItem(i, nativeAd));
                    }
                    adCount++;
                }
            }

            // The whole list is refreshed because several indexes may have shifted.
            notifyDataSetChanged();
        }
    }

    /**
     * Requests one native ad and, once it renders with a positive count, inserts it at position
     * through addSingleAd. Without a strategy or a native ad nothing happens.
     */
    private void loadAd(final int position) {
        AbstractStrategyAd adStrategy = getAdStrategy();
        if (adStrategy == null) {
            return;
        }
        NativeAd nativeAd = adStrategy.getNativeAdView(container);
        if (nativeAd != null) {
            nativeAd.setListener(new NativeAd.NativeListener() {
                @Override
                public void onLoaded(int loadCount) {
                }

                @Override
                public void onRendered(NativeAd nativeAd, int loadCount) {

                    if (loadCount > 0) {
                        addSingleAd(position, nativeAd);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
            // The listener is attached before b is called; b gets 1 here where setData passes its
            // page count.
            nativeAd.b(container, 1);
        }
    }

    /**
     * 缓存数据
     */
    public void cacheData(List<T> list) {
        // In paging mode the list only grows the cache, and nothing is notified; the new items
        // appear once binding reaches the last row.
        if (adsEnabled && MyApp.shouldShowAds() && !adsDisabled) {
            if (list != null) {
                cachedItems.addAll(list);
            }
            // cachedTotal becomes the number of items still waiting, not counting those already
            // shown.
            cachedTotal = cachedItems.size();
        } else {

            // Taken before the new items are added: with 20 rows shown, the ad is asked for at
            // index 18. addSingleAd still checks the ad flags, so outside ad mode no ad row is
            // added.
            int oldSize = Math.max(0, items.size() - 2);
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
            loadAd(oldSize);
        }
    }


    public int getAdCount() {
        return adCount;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null for an index outside items and for tip, ad or View entries, so callers can test
     * for null to tell data rows from the rest. The cast is unchecked.
     */
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) return null;
        Object item = items.get(position);
        if (item instanceof View || item instanceof TipItem || item instanceof AdItem) {
            return null;
        }
        return (T) item;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Tip entries give TYPE_TIP, while ad entries and anything else give TYPE_AD, so subclasses
     * that show data rows override this first.
     */
    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        Object obj = items.get(position);
        if (item == null && obj instanceof TipItem) {
            return TYPE_TIP;
        }
        if (item == null && obj instanceof AdItem) {
            return TYPE_AD;
        }
        return TYPE_AD;
    }

    public ItemFilter getFilter() {
        return filter;
    }

    /**
     * While pages are still cached, the item goes to the end of the cache and so shows after them;
     * otherwise it is appended and announced at once.
     */
    public void insert(T item) {

        if (cachedItems.size() == 0) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        } else {
            cachedItems.add(item);
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it are not notified to the
     * RecyclerView.
     */
    public List getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int type = holder.getItemViewType();
        // holder.getItemViewType() is the type the holder was created for; a subclass type such as
        // 2 matches neither branch and only reaches the paging check.
        if (type == TYPE_AD) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            AdItem ad = (AdItem) items.get(position);
            // Holders are reused, so views left by an ad bound earlier are removed first.
            adViewHolder.adContainer.removeAllViews();
            com.bytedance.sdk.commonsdk.biz.proguard.e5.f nativeAd = ad.getNativeAd();
            if (nativeAd != null) {
                // The AdItem's stored index is passed along with the container.
                nativeAd.a(adViewHolder.adContainer, ad.getPosition());
            }
        } else if (type == TYPE_TIP) {
            TipViewHolder tipViewHolder = (TipViewHolder) holder;
            TipItem tip = (TipItem) items.get(position);
            tipViewHolder.tipView.setText(tip.getText());
        }

        // Binding the last row pages in more, but only in ad mode and only while cached items
        // remain.
        if (adsEnabled && MyApp.shouldShowAds() && cachedItems.size() > 0 && position == items.size() - 1) {
            // position + 1 is the index where the new page starts and is never 0, so addNextPage
            // uses a range insert and asks for an ad there.
            addNextPage(position + 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than TYPE_TIP gets the ad layout, so a subclass must create its own
        // types before calling super.
        if (viewType == TYPE_TIP) {
            View view = inflater.inflate(getNoDataLayoutRes(), parent, false);
            return new TipViewHolder(view);
        } else {
            View view = inflater.inflate(getAdLayoutRes(), parent, false);
            return new AdViewHolder(view);
        }
    }

    /**
     * Layout for ad rows; it must contain a LinearLayout with id root for AdViewHolder.
     */
    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    /**
     * Layout for the tip row; it must contain a TextView with id tvTip.
     */
    protected int getNoDataLayoutRes() {
        return R.layout.no_data_view_item;
    }

    /**
     * Needs setInserter first; with no inserter set, this throws NullPointerException.
     */
    protected void insertItem(T item) {
        inserter.insert(item);
    }

    /**
     * Needs setFilter first, for the same reason.
     */
    protected boolean passesFilter(T item) {
        return filter.accept(item);
    }

    /**
     * Replaces all content. In ad mode, with a native ad that is not ready and adsDisabled false,
     * the list is paged from the cache. Otherwise it is shown whole, and loadSize is the page
     * count, such as 3 for 40 items with pageSize 15. In ad mode a rendered native ad then spreads
     * its ads through addAds.
     */
    public void setData(List<T> list) {

        cachedItems.clear();
        cachedTotal = 0;
        // Old rows and their ad count are dropped before anything new is built, so ad spacing
        // starts over.
        if (items.size() > 0) {
            items.clear();
            adCount = 0;
            notifyDataSetChanged();
        }

        NativeAd listNativeAd = null;
        int loadSize = 1;
        if (adsEnabled && MyApp.shouldShowAds()) {
            AbstractStrategyAd adStrategy = getAdStrategy();
            if (adStrategy != null) {
                listNativeAd = adStrategy.getNativeAdView(container);
            }
            //逐页插入内容，其余数据缓存
            if (listNativeAd != null && !listNativeAd.isReady() && !adsDisabled) {
                Logger.debug("setData 一次插入一个 insert_ad_view_pre:" + pageSize);
                cachedItems.clear();
                if (list != null) {
                    cachedItems.addAll(list);
                }
                cachedTotal = cachedItems.size();
                // Position 0 fills the first page with a full refresh and asks for no single ad;
                // ads for the list come from the listener below.
                addNextPage(0);
            } else {

                if (list != null) {
                    items.addAll(list);
                }
                loadSize = (int) Math.ceil((double) items.size() / (double) pageSize);
            }
            final NativeAd finalListNativeAd = listNativeAd;
            notifyDataSetChanged();
            Logger.debug("setData listNativeAd：" + listNativeAd + ",loadSize:" + loadSize);
            if (listNativeAd != null) {
                listNativeAd.setListener(new NativeAd.NativeListener() {
                    @Override
                    public void onLoaded(int loadCount) {
                    }

                    @Override
                    public void onRendered(NativeAd nativeAd, int loadCount) {


                        Logger.debug("setData  onNativeAdLoaded listNativeAd：" + finalListNativeAd + ",loadSize:" + loadCount);
                        if (loadCount > 0) {
                            addAds(false, loadCount, nativeAd);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
                // loadSize stays 1 in paging mode.
                listNativeAd.b(container, loadSize);
            }
        } else {
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

    }


    /**
     * Removes from the shown rows only; an out-of-range index, -1 included, is ignored.
     */
    public void remove(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setTip(@StringRes int res) {
        setTip(getContext().getResources().getString(res));
    }

    /**
     * Replaces everything, cache included, with one tip row. In ad mode a native ad is requested
     * first; if it renders, addAds places it at index 0, above the tip.
     */
    public void setTip(String text) {
        TipItem tip = new TipItem();
        tip.setText(text);

        if (adsEnabled && MyApp.shouldShowAds()) {
            NativeAd listNativeAd = null;
            AbstractStrategyAd adStrategy = getAdStrategy();
            if (adStrategy != null) {
                listNativeAd = adStrategy.getNativeAdView(container);
            }
            if (listNativeAd != null) {
                listNativeAd.setListener(new NativeAd.NativeListener() {
                    @Override
                    public void onLoaded(int loadCount) {
                    }

                    @Override
                    public void onRendered(NativeAd nativeAd, int loadCount) {
                        if (loadCount > 0) {
                            addAds(true, loadCount, nativeAd);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
                listNativeAd.b(container, 1);
            }
        }
        // A render reported after this point adds its ad on top of the tip list built here.
        items.clear();
        cachedItems.clear();
        cachedTotal = 0;
        items.add(tip);
        notifyDataSetChanged();
    }

    public void setInserter(ItemInserter<T> inserter) {
        this.inserter = inserter;
    }

    public void update(T item) {
        // Matches with equals() and swaps in the given instance at the same index. An item in
        // neither list is ignored.
        int position = items.indexOf(item);
        if (position != -1) {
            items.remove(position);
            items.add(position, item);
            notifyItemChanged(position, "null");
        } else {
            int cachedPos = cachedItems.indexOf(item);
            if (cachedPos != -1) {
                cachedItems.remove(cachedPos);
                cachedItems.add(cachedPos, item);
            }
        }
    }

    public void setFilter(ItemFilter<T> filter) {
        this.filter = filter;
    }

    /**
     * An index past the shown rows goes into the cache while pages remain: with 15 rows shown,
     * position 17 lands at cache index 2. Otherwise position must be from 0 to items.size(), or
     * List.add throws IndexOutOfBoundsException.
     */
    public void insert(int position, T item) {
        if (position >= items.size() && cachedItems.size() != 0) {
            cachedItems.add(position - items.size(), item);
        } else {
            items.add(position, item);
            notifyDataSetChanged();
        }
    }

    /**
     * position must point at an existing row; the entry there is replaced, whatever kind it was.
     */
    public void update(int position, T item) {
        items.set(position, item);
        notifyItemChanged(position, "null");
    }

    /**
     * Test applied by passesFilter.
     */
    public interface ItemFilter<T> {
        boolean accept(T item);
    }

    /**
     * Callback used by insertItem.
     */
    public interface ItemInserter<T> {
        void insert(T item);
    }

    /**
     * Row object for a text message; getItem returns null for it.
     */
    public static class TipItem {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Holds the container that ad views are placed into on bind.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (LinearLayout) itemView.findViewById(R.id.root);
        }
    }


    /**
     * Ad row object: the native ad plus the index passed to it on bind. Single ads and tip ads use
     * 0, while addAds uses its loop index.
     */
    public static class AdItem {
        private int position;
        private NativeAd nativeAd;

        public AdItem(int position, NativeAd nativeAd) {
            this.position = position;
            this.nativeAd = nativeAd;
        }

        public int getPosition() {
            return position;
        }

        public NativeAd getNativeAd() {
            return nativeAd;
        }
    }

    /**
     * Holds the text view that shows a TipItem's text.
     */
    private class TipViewHolder extends RecyclerView.ViewHolder {
        TextView tipView;

        TipViewHolder(View itemView) {
            super(itemView);
            tipView = (TextView) itemView.findViewById(R.id.tvTip);
        }
    }
}
