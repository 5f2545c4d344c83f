/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): makes the content widgets.
 * The SDK has no content, so the drama home is an empty view.
 */
package com.bytedance.sdk.djx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

public class IDJXWidgetFactory {

    public IDJXWidget createDramaHome(DJXWidgetDramaHomeParams params) {
        return new IDJXWidget() {
            private Fragment fragment;

            @Override
            public Fragment getFragment() {
                if (fragment == null) {
                    fragment = new EmptyFragment();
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
     * The drama home: an empty view, as there is nothing to watch.
     */
    public static class EmptyFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }
}
