/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): makes the content widgets.
 * The SDK has no content, so the drama home is a plain placeholder list. Tapping a drama tells the
 * home listener, then runs the unlock of the episodes after the free ones: the app's unlock
 * listener chooses how; an unlock by ad plays the SDK's rewarded ad, which loads at once, is shown
 * and rewards (told to the app's ad listener), and the row then shows the unlocked episodes.
 */
package com.bytedance.sdk.djx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

import java.util.HashMap;
import java.util.Map;

public class IDJXWidgetFactory {

    public IDJXWidget createDramaHome(final DJXWidgetDramaHomeParams params) {
        return new IDJXWidget() {
            private PlaceholderFragment fragment;

            @Override
            public Fragment getFragment() {
                if (fragment == null) {
                    fragment = new PlaceholderFragment();
                    fragment.params = params;
                }
                return fragment;
            }

            @Override
            public void destroy() {
                fragment = null;
            }
        };
    }

    /**
     * The drama home: a plain list of placeholder dramas. Restored by the system it has no
     * params, and a tap then does nothing.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final int DRAMA_COUNT = 3;
        DJXWidgetDramaHomeParams params;
        private final int[] unlockedSets = new int[DRAMA_COUNT];
        private ArrayAdapter<String> adapter;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ListView list = new ListView(inflater.getContext());
            list.setId(android.R.id.list);
            adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
            DJXDramaDetailConfig config = params == null ? null : params.getDetailConfig();
            for (int i = 0; i < DRAMA_COUNT; i++) {
                unlockedSets[i] = config == null ? 0 : config.getFreeSet();
            }
            fillRows();
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openDrama(position);
                }
            });
            return list;
        }

        private void fillRows() {
            adapter.clear();
            for (int i = 0; i < DRAMA_COUNT; i++) {
                adapter.add("Drama " + (i + 1) + ": episodes 1-" + unlockedSets[i]);
            }
        }

        /**
         * Tells the home listener, then unlocks the episodes after those already open.
         */
        private void openDrama(final int position) {
            if (params == null) {
                return;
            }
            final DJXDrama drama = new DJXDrama();
            drama.id = position + 1;
            final Map<String, Object> map = new HashMap<>();
            if (params.getListener() != null) {
                params.getListener().onItemClick(drama, map);
            }
            final DJXDramaDetailConfig config = params.getDetailConfig();
            final IDJXDramaUnlockListener unlockListener = config == null ? null : config.getUnlockListener();
            if (unlockListener == null) {
                return;
            }
            unlockListener.unlockFlowStart(drama, new IDJXDramaUnlockListener.UnlockCallback() {
                @Override
                public void onConfirm(final DJXDramaUnlockInfo info) {
                    if (info == null || info.cancelUnlock || info.method != DJXDramaUnlockMethod.METHOD_AD) {
                        unlockListener.unlockFlowEnd(drama, IDJXDramaUnlockListener.UnlockErrorStatus.FAILED, map);
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            playRewardAd(config.getAdListener(), map);
                            unlockedSets[position] += info.lockSet;
                            if (adapter != null) {
                                fillRows();
                            }
                            unlockListener.unlockFlowEnd(drama, IDJXDramaUnlockListener.UnlockErrorStatus.SUCCESS, map);
                        }
                    });
                }
            }, map);
        }

        /**
         * The SDK's rewarded ad: loads at once, is shown, plays to its end and rewards.
         */
        private static void playRewardAd(IDJXAdListener listener, Map<String, Object> map) {
            if (listener == null) {
                return;
            }
            listener.onDJXAdRequest(map);
            listener.onDJXAdRequestSuccess(map);
            listener.onDJXAdShow(map);
            listener.onDJXAdPlayStart(map);
            listener.onDJXAdPlayComplete(map);
            listener.onRewardVerify(map);
        }
    }
}
