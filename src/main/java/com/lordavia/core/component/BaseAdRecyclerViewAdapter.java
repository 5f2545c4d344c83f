/*
 * Shows a RecyclerView list that mixes caller items of type T, a single tip row and native ad
 * rows, and pages caller data in while ads are enabled. Data from setData or appendItems goes
 * either straight into displayItems or into pendingItems. From pendingItems, loadMore moves up to
 * pageSize items at a time, and onBindViewHolder calls it again when the last row is bound while
 * more than a page was queued. Ads come from the strategy for getPlacementName(), and each
 * request's onRendered callback inserts AdItem rows. These land at one fixed position (requestAd,
 * insertAd), at growing offsets (insertAds), or at row 0 (setTip). Subclasses can change the
 * layouts, the placement, the page size, the first ad index and the default ad switch.
 */
package com.lordavia.core.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.R;

import java.util.ArrayList;
import java.util.List;

public class BaseAdRecyclerViewAdapter<T> extends RecyclerView.Adapter {
    /**
     * Rows as the adapter sees them: caller items plus AdItem and TextItem markers, so indexes
     * here are adapter positions.
     */
    private List<Object> displayItems = new ArrayList<>();
    /**
     * Caller items queued but not yet shown; loadMore always takes from the front, so their order
     * is kept.
     */
    private List<Object> pendingItems = new ArrayList<>();
    /**
     * Queue size recorded by the last setData or appendItems and not lowered as loadMore drains
     * the queue. A value above pageSize means paging is still active.
     */
    private int totalPending = 0;
    /**
     * Only TextItem rows get TYPE_TEXT; getItemViewType reports every other row as TYPE_AD.
     */
    protected static final int TYPE_TEXT = 0, TYPE_AD = 1;
    private ItemFilter itemFilter;
    private ItemConsumer itemConsumer;
    /**
     * Set from isAdEnabledByDefault; when false, no ad is requested and data is never queued.
     */
    private boolean adEnabled = true;
    protected final LayoutInflater inflater;
    private final ViewGroup adContainer;
    /**
     * With ads enabled, true makes setData and appendItems show data at once instead of paging it.
     */
    protected boolean adSuppressed = false;
    /**
     * Row of the first ad placed by insertAds, clamped to the list size.
     */
    protected int firstAdIndex = 1;
    /**
     * Number of items each loadMore call moves, and the spacing unit used by insertAds.
     */
    protected int pageSize = 12;
    private Context context;
    /**
     * AdItem rows added since the last reset in setData; insertAds also uses it to space its ads.
     */
    private int adCount = 0;

    /**
     * isAdEnabledByDefault runs inside this constructor, so a subclass override runs before that
     * subclass's own fields are initialised.
     */
    protected BaseAdRecyclerViewAdapter(Context context, ViewGroup adContainer) {
        this.context = context;
        this.adContainer = adContainer;
        inflater = LayoutInflater.from(context);
        adEnabled = isAdEnabledByDefault();
    }

    /**
     * Moves the next page from pendingItems into displayItems, requests an ad at position when
     * position > 0, and then posts the change notice.
     */
    private void loadMore(final int position) {
        // The queue was filled but is already empty, so a repeated trigger from binding the last
        // row has nothing to add.
        if (totalPending > 0 && pendingItems.size() == 0) {//多次触发了loaditem事件
            return;
        }
        int count = 0;
        // Position 0 is the first page of a fresh list, which gets a full refresh instead of a
        // range insert.
        final boolean hasAd = position != 0;
        if (position > 0) {
            requestAd(position);
        }
        // Because the test is strictly greater, 13 queued items with pageSize 12 move 12 and leave
        // 1, while exactly 12 all move in one call.
        if (pendingItems.size() > pageSize) {
            for (int i = 0; i < pageSize; i++) {
                displayItems.add(pendingItems.remove(0));
                count++;
            }
        } else {
            count += pendingItems.size();
            displayItems.addAll(pendingItems);
            pendingItems.clear();
        }
        final int visibleCount = count;
        // Posting through a Handler keeps the notice out of the onBindViewHolder call that may
        // have triggered it. RecyclerView rejects adapter change notices while it is computing a
        // layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasAd) {
                    notifyItemRangeInserted(position, visibleCount);
                } else {
                    notifyDataSetChanged();
                }
            }
        }, 3);
    }

    @Nullable
    private AbstractStrategyAd getAdSource() {
        AdStrategy adStrategy = AdManager.getInstance().getStrategy(getPlacementName());
        if (adStrategy == null || !adStrategy.isShow()) {
            return null;
        }
        return com.bytedance.sdk.commonsdk.biz.proguard.c5.j.a(adStrategy);
    }

    /**
     * Adds one AdItem with index 0. An empty list gets it appended; otherwise position must lie
     * between 0 and the list size, or List.add throws IndexOutOfBoundsException.
     */
    private void insertAd(int position, NativeAd adView) {
        if (displayItems.size() > 0) {
            displayItems.add(position, new AdItem(0, adView));
            adCount++;
        } else {
            displayItems.add(new AdItem(0, adView));
            adCount++;
        }
        notifyItemInserted(position);
    }

    /**
     * Requests one ad for a fixed position. The listener is attached before the view is started
     * below, so the onRendered callback reaches it.
     */
    private void requestAd(final int position) {
        //广告
        AbstractStrategyAd adSource = getAdSource();
        NativeAd adView = (adSource != null) ? adSource.getNativeAdView(adContainer) : null;
        if (adView != null) {
            adView.setListener(new NativeAd.NativeListener() {
                @Override
                public void onRendered(NativeAd ad, int adShowType) {
                    // An adShowType of 0 or less adds no row. onError and onLoaded are empty, so a
                    // failed ad leaves the list unchanged.
                    if (adShowType > 0) {
                        insertAd(position, ad);
                    }
                }

                @Override
                public void onError(int errCode, String err) {

                }

                @Override
                public void onLoaded(int nUnitType) {

                }
            });
            adView.b(adContainer, 1);
        }
    }

    public void appendItems(List<T> data) {
        // With ads off or suppressed, items are shown at once. Otherwise they join pendingItems;
        // up to one page is shown at once, more appear only as binding reaches the last row.
        if (!adEnabled || adSuppressed) {
            // The ad is requested two rows before the old end, never below 0. For example, a size
            // of 10 gives 8 and a size of 1 gives 0.
            int position = Math.max(0, displayItems.size() - 2);
            if (data != null) {
                displayItems.addAll(data);
            }
            notifyDataSetChanged();
            if (adEnabled) {
                requestAd(position);
            }
        } else {
            if (data != null) {
                pendingItems.addAll(data);
            }
            // The new size covers the whole queue, including items left over from earlier calls.
            totalPending = pendingItems.size();
            if (totalPending <= pageSize) {
                loadMore(displayItems.size());
            }
        }
    }

    public int getAdCount() {
        return adCount;
    }

    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    public Context getContext() {
        return context;
    }

    @Nullable
    public T getItem(int position) {
        // The unchecked cast below is erased at runtime, so the instanceof tests are what keep
        // marker rows out of the result.
        if (position < 0 || position >= displayItems.size()) {
            return null;
        }
        T item = (T) displayItems.get(position);
        if (item instanceof View) {
            return null;
        }
        if (item instanceof TextItem) {
            return null;
        }
        if (item instanceof AdItem) {
            return null;
        }
        return item;
    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns null for marker rows, so the raw element is read as well to tell
        // TextItem rows from AdItem rows.
        T item = getItem(position);
        Object itemValue = displayItems.get(position);
        if (item == null && itemValue instanceof TextItem) {
            return TYPE_TEXT;
        }
        if (item == null && itemValue instanceof AdItem) {
            return TYPE_AD;
        }
        return TYPE_AD;
    }

    protected int getNoDataLayoutRes() {
        return R.layout.no_data_view_item;
    }

    public ItemFilter getItemFilter() {
        return itemFilter;
    }

    /**
     * While items are queued, the new one joins the end of the queue so it does not jump ahead of
     * them.
     */
    public void insert(T item) {
        if (pendingItems.size() == 0) {
            displayItems.add(item);
            notifyItemInserted(displayItems.size() - 1);
        } else {
            pendingItems.add(item);
        }
    }

    /**
     * Returns the live list, not a copy; edits made through it send no change notices.
     */
    public List<Object> getItems() {
        return displayItems;
    }

    /**
     * Binds a tip or ad row. When paging is active and the last row is bound, it loads the next
     * page. For example, with 12 rows shown, binding row 11 calls loadMore(12), which also
     * requests an ad at row 12.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = holder.getItemViewType();
        if (viewType == TYPE_AD) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            AdItem item = (AdItem) displayItems.get(position);
            // Holders are recycled, so the container may still hold a previous row's ad view.
            adViewHolder.container.removeAllViews();
            com.bytedance.sdk.commonsdk.biz.proguard.e5.f adView = item.getAdView();
            if (adView != null) {
                adView.a(adViewHolder.container, item.getIndex());
            }
        } else if (viewType == TYPE_TEXT) {
            TipViewHolder tipViewHolder = (TipViewHolder) holder;
            TextItem item = (TextItem) displayItems.get(position);
            tipViewHolder.tipView.setText(item.getText());
        }
        if (adEnabled && totalPending > pageSize) {
            if (position == displayItems.size() - 1) {
                loadMore(position + 1);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TEXT) {
            return new TipViewHolder(inflater.inflate(getNoDataLayoutRes(), parent, false));
        }
        return new AdViewHolder(inflater.inflate(getAdLayoutRes(), parent, false));

    }

    /**
     * Passes the item to the consumer; setItemConsumer must have been called first, or this throws
     * NullPointerException.
     */
    protected void dispatchItem(T item) {
        itemConsumer.accept(item);
    }

    /**
     * Tests the item with the filter; setItemFilter must have been called first, or this throws
     * NullPointerException.
     */
    protected boolean acceptItem(T item) {
        return itemFilter.test(item);
    }

    /**
     * Replaces the list. With ads enabled, an ad view that exists but is not ready (and not
     * suppressed) sends the data through the queue, starting with loadMore(0). Otherwise all the
     * data is shown at once. The ad view is then started with count, and onRendered hands its
     * adShowType to insertAds.
     */
    public void setData(List<T> data) {
        // adCount is reset only when rows were present, so an empty list keeps its old count.
        if (displayItems.size() > 0) {
            displayItems.clear();
            adCount = 0;
        }
        if (adEnabled) {
            AbstractStrategyAd adSource = getAdSource();
            NativeAd adView = (adSource != null) ? adSource.getNativeAdView(adContainer) : null;
            int count = 1;
            if (adView != null && !adView.isReady() && !adSuppressed) {
                pendingItems.clear();
                if (data != null) {
                    pendingItems.addAll(data);
                }
                totalPending = pendingItems.size();
                loadMore(0);
            } else {
                pendingItems.clear();
                totalPending = 0;
                if (data != null) {
                    displayItems.addAll(data);
                }
                // One ad per page of shown data. For example, 30 items with pageSize 12 give
                // ceil(2.5) = 3; the paged path keeps count at 1.
                count = (int) Math.ceil((double) displayItems.size() / (double) pageSize);
                notifyDataSetChanged();
            }
            if (adView != null) {
                //广告
                adView.setListener(new NativeAd.NativeListener() {
                    @Override
                    public void onRendered(NativeAd ad, int adShowType) {
                        if (adShowType > 0) {
                            insertAds(false, adShowType, ad);
                        }
                    }

                    @Override
                    public void onError(int errCode, String err) {

                    }

                    @Override
                    public void onLoaded(int nUnitType) {

                    }
                });
                adView.b(adContainer, count);
            }
        } else {
            if (data != null) {
                displayItems.addAll(data);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Adds totalAdCount AdItem rows, or a single one at row 0 when prepend is set, and then
     * refreshes the whole list.
     */
    private void insertAds(boolean prepend, int totalAdCount, NativeAd adView) {
        if (prepend) {
            displayItems.add(0, new AdItem(0, adView));
            adCount++;
        } else {
            int position = Math.min(displayItems.size(), firstAdIndex);
            for (int i = 0; i < totalAdCount; i++) {
                // Offsets add up. With firstAdIndex 1, pageSize 12, adCount 0 and 3 ads, the
                // positions are 1, 13 and 37.
                position += (++adCount - 1) * pageSize;
                // A position past the end appends the ad, so an ad is never dropped for lack of
                // rows.
                if (position >= displayItems.size()) {
                    displayItems.add(new AdItem(i, adView));
                } else {
                    displayItems.add(position, new AdItem(i, adView));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Out-of-range positions are ignored. adCount is not lowered even when the removed row is
        // an ad.
        if (position < 0 || position >= displayItems.size()) {
            return;
        }
        displayItems.remove(position);
        notifyItemRemoved(position);
    }

    public void setTipRes(@StringRes int tipResId) {
        setTip(getContext().getResources().getString(tipResId));
    }

    /**
     * Replaces every row with one TextItem. An ad is requested first, and when it renders it is
     * put at row 0, above whatever the list holds at that time.
     */
    public void setTip(String tip) {
        TextItem tipItem = new TextItem();
        tipItem.setText(tip);
        if (adEnabled) {
            //广告
            AbstractStrategyAd adSource = getAdSource();
            NativeAd adView = (adSource != null) ? adSource.getNativeAdView(adContainer) : null;
            if (adView != null) {
                adView.setListener(new NativeAd.NativeListener() {
                    @Override
                    public void onRendered(NativeAd ad, int adShowType) {
                        if (adShowType > 0) {
                            insertAds(true, adShowType, ad);
                        }
                    }

                    @Override
                    public void onError(int errCode, String err) {

                    }

                    @Override
                    public void onLoaded(int nUnitType) {

                    }
                });
                adView.b(adContainer, 1);
            }
        }
        displayItems.clear();
        displayItems.add(tipItem);
        notifyDataSetChanged();
    }

    public void setItemConsumer(ItemConsumer<T> itemConsumer) {
        this.itemConsumer = itemConsumer;
    }

    /**
     * 更新实体类中的数据。
     *
     * @param item
     */
    public void update(T item) {
        // indexOf matches by equals, so an item equal to the old one but carrying new fields
        // replaces it in place. Displayed rows are searched first, then the queue; if no match is
        // found, nothing changes.
        int index = displayItems.indexOf(item);
        if (index != -1) {
            displayItems.remove(index);
            displayItems.add(index, item);
            // The string payload makes RecyclerView pass it to onBindViewHolder as a partial
            // update instead of a full rebind.
            notifyItemChanged(index, "null");
        } else {
            index = pendingItems.indexOf(item);
            if (index != -1) {
                pendingItems.remove(index);
                pendingItems.add(index, item);
            }
        }
    }

    public void setItemFilter(ItemFilter itemFilter) {
        this.itemFilter = itemFilter;
    }

    public void insert(int position, T item) {
        // Past the shown rows while items are queued, the position maps into the queue. For
        // example, with 12 rows shown, position 14 becomes queue index 2.
        if (position >= displayItems.size() && pendingItems.size() != 0) {
            pendingItems.add(position - displayItems.size(), item);
        } else {
            displayItems.add(position, item);
            notifyDataSetChanged();
        }
    }

    public void update(int position, T item) {
        // List.set throws IndexOutOfBoundsException for a position outside the shown rows.
        displayItems.set(position, item);
        notifyItemChanged(position, "null");
    }

    public static interface ItemFilter<T> {
        boolean test(T item);
    }

    public static interface ItemConsumer<T> {
        void accept(T item);
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        AdViewHolder(View v) {
            super(v);
            // The ad view is rendered into this root container.
            container = (LinearLayout) v.findViewById(R.id.root);
        }
    }

    protected String getPlacementName() {
        // Key used to look up the ad strategy; subclasses override it to use their own placement.
        return "item_list";
    }

    private class TipViewHolder extends RecyclerView.ViewHolder {
        TextView tipView;

        TipViewHolder(View v) {
            super(v);
            tipView = (TextView) v.findViewById(R.id.tvTip);
        }
    }

    /**
     * Row marker holding an ad view and its index among the ads from one rendered response; the
     * index is passed along when the ad is drawn into a holder.
     */
    public static class AdItem {

        public AdItem(int index, NativeAd adView) {
            this.index = index;
            this.adView = adView;
        }

        public int getIndex() {
            return index;
        }

        private int index = 0;
        private NativeAd adView;

        public NativeAd getAdView() {
            return adView;
        }
    }

    /**
     * Row marker for the single tip message shown by setTip.
     */
    public static class TextItem {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Read once in the constructor to set adEnabled.
     */
    protected boolean isAdEnabledByDefault() {
        return true;
    }
}
