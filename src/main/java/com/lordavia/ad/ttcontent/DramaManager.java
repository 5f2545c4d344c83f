/*
 * Builds the short-drama home screen through the DJX SDK and keeps the widgets it creates. A
 * lazily made singleton holds the free-episode count (10) and the unlock count (3).
 * createDramaFragment reads the first when it builds the config, and the unlock listener reads the
 * second through getInstance each time an unlock flow starts. Created widgets stay in the list
 * until destroyWidgets, which TtContentSdk.onDestroy calls. The nested listener classes pass most
 * events straight to their superclass.
 */
package com.lordavia.ad.ttcontent;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.IDJXWidgetFactory;
import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.model.DJXUnlockModeType;
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DramaManager {
    /**
     * Only createDramaFragment adds entries, and destroyWidgets removes them all.
     */
    private List<IDJXWidget> widgets = new ArrayList<>();
    // 免费集数
    private int freeEpisodes = 10;
    // 解锁广告次数
    private int unlockCount = 3;
    
    /**
     * Set by the first getInstance call and kept for the life of the class.
     */
    private static DramaManager instance;
    
    private DramaManager() {
    }
    
    /**
     * Synchronized on the class, so two threads calling at the same moment still get the same
     * instance. Every call takes the lock, even after creation.
     */
    public static synchronized DramaManager getInstance() {
        if (instance == null) {
            instance = new DramaManager();
        }
        return instance;
    }

    /**
     * 是否免费解锁、广告解锁
     */
    public static class DramaUnlockListener implements IDJXDramaUnlockListener {
        /**
         * Confirms each unlock request at once with DJXDramaUnlockMethod.METHOD_AD and the unlock
         * count read from the singleton at that moment. A later setUnlockCount therefore affects
         * later unlocks without the fragment being rebuilt.
         */
        @Override
        public void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, ?> mapParam) {
            callback.onConfirm(new DJXDramaUnlockInfo(drama.id, getInstance().getUnlockCount(),
                    DJXDramaUnlockMethod.METHOD_AD, false, null, false, DJXUnlockModeType.UNLOCKTYPE_DEFAULT));
        }

        /**
         * Empty, so the final unlock status is not acted on.
         */
        @Override
        public void unlockFlowEnd(DJXDrama drama, IDJXDramaUnlockListener.UnlockErrorStatus status, Map<String, ?> map) {
        }

        /**
         * Never calls the given callback.
         */
        @Override
        public void showCustomAd(DJXDrama drama, CustomAdCallback callback) {
        }
    }

    /**
     * 播放广告的回调
     */
    public static class DramaAdListener extends IDJXAdListener {
        /**
         * Every override in this class only calls the matching IDJXAdListener method. Logic added
         * to one of them changes no other event.
         */
        @Override
        public void onDJXAdFillFail(Map<String, Object> map) {
            super.onDJXAdFillFail(map);
        }

        @Override
        public void onDJXAdClicked(Map<String, Object> map) {
            super.onDJXAdClicked(map);
        }

        @Override
        public void onDJXAdRequest(Map<String, Object> map) {
            super.onDJXAdRequest(map);
        }

        @Override
        public void onDJXAdRequestFail(int i, String s, Map<String, Object> map) {
            super.onDJXAdRequestFail(i, s, map);
        }

        @Override
        public void onDJXAdRequestSuccess(Map<String, Object> map) {
            super.onDJXAdRequestSuccess(map);
        }

        @Override
        public void onDJXAdShow(Map<String, Object> map) {
            super.onDJXAdShow(map);
        }

        @Override
        public void onSkippedVideo(Map<String, Object> map) {
            super.onSkippedVideo(map);
        }

        @Override
        public void onDJXAdPlayComplete(Map<String, Object> map) {
            super.onDJXAdPlayComplete(map);
        }

        @Override
        public void onDJXAdPlayContinue(Map<String, Object> map) {
            super.onDJXAdPlayContinue(map);
        }

        @Override
        public void onDJXAdPlayPause(Map<String, Object> map) {
            super.onDJXAdPlayPause(map);
        }

        @Override
        public void onDJXAdPlayStart(Map<String, Object> map) {
            super.onDJXAdPlayStart(map);
        }

        @Override
        public void onRewardVerify(Map<String, Object> map) {
            super.onRewardVerify(map);
        }
    }

    /**
     * 短剧播放页事件
     */
    public static class DramaEventListener extends IDJXDramaListener {
        /**
         * Every override in this class delegates unchanged to IDJXDramaListener.
         */
        @Override
        public void onDJXClose() {
            super.onDJXClose();
        }

        @Override
        public void onDJXVideoCompletion(Map<String, Object> map) {
            super.onDJXVideoCompletion(map);
        }
        @Override
        public void onUnlockDialogAction(String s, @Nullable Map<String, Object> map) {
            super.onUnlockDialogAction(s, map);
        }

        @Override
        public void onDJXVideoContinue(Map<String, Object> map) {
            super.onDJXVideoContinue(map);
        }

        @Override
        public void onDJXVideoOver(Map<String, Object> map) {
            super.onDJXVideoOver(map);
        }

        @Override
        public void onDJXVideoPause(Map<String, Object> map) {
            super.onDJXVideoPause(map);
        }

        @Override
        public void onDJXVideoPlay(Map<String, Object> map) {
            super.onDJXVideoPlay(map);
        }

        @Override
        public void onDurationChange(long l) {
            super.onDurationChange(l);
        }

        @Override
        public void onRewardDialogShow(@Nullable Map<String, Object> map) {
            super.onRewardDialogShow(map);
        }

        /**
         * Returns whatever the superclass returns, which may be null as the annotation allows.
         */
        @Nullable
        @Override
        public View createCustomView(ViewGroup viewGroup, @Nullable Map<String, Object> map) {
            return super.createCustomView(viewGroup, map);
        }
    }
    
    /**
     * 创建短剧Fragment
     */
    @Nullable
    public Fragment createDramaFragment() {
        // The free-episode count is read when the fragment is created, so setFreeEpisodes applies
        // only to fragments created afterwards. Each fragment gets its own new listener instances.
        DJXDramaDetailConfig detailConfig = DJXDramaDetailConfig.
                obtain(DJXDramaUnlockAdMode.MODE_COMMON, getFreeEpisodes(), new DramaUnlockListener());
        detailConfig.adListener(new DramaAdListener())
                .listener(new DramaEventListener())
                .hideFavorButton(true)//隐藏追剧按钮
                .hideDoubleClick(true)//隐藏双击点赞悬浮窗
                .hideLikeButton(true);//隐藏点赞按钮
        // Item clicks reach this listener but are ignored. The home page also hides its title bar
        // and back button.
        DJXWidgetDramaHomeParams homeBuilder =  DJXWidgetDramaHomeParams
                .obtain(detailConfig).listener(new IDJXDramaHomeListener() {
                    @Override public void onItemClick(DJXDrama djxDrama, @Nullable Map<String, Object> map) {
                    }
                })
                .showPageTitle(false)//隐藏“短剧”标题栏
                .showBackBtn(false);
        // When factory() returns null, no widget is made or tracked and the method returns null,
        // so callers must cope with a missing fragment.
        IDJXWidgetFactory widgetFactory = DJXSdk.factory();
        if (widgetFactory != null) {
            IDJXWidget widget = widgetFactory.createDramaHome(homeBuilder);
            // The list grows by one on each successful call until destroyWidgets runs.
            widgets.add(widget);
            return widget.getFragment();
        }
        return null;
    }

    public int getFreeEpisodes() {
        return freeEpisodes;
    }

    public int getUnlockCount() {
        return unlockCount;
    }
    /**
     * Destroys each non-null tracked widget and then empties the list. A second call does nothing,
     * and widgets created later start a fresh set.
     */
    public void destroyWidgets() {
        if (widgets != null && !widgets.isEmpty()) {
            for (IDJXWidget widget : widgets) {
                if (widget != null) {
                    widget.destroy();
                }
            }
            widgets.clear();
        }
    }

    /**
     * No range check. The value goes as-is to DJXDramaDetailConfig.obtain on the next
     * createDramaFragment.
     */
    public void setFreeEpisodes(int freeEpisodes) {
        this.freeEpisodes = freeEpisodes;
    }

    public void setUnlockCount(int unlockCount) {
        this.unlockCount = unlockCount;
    }
}
