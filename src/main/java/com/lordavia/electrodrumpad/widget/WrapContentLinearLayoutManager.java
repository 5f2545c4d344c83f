package com.lordavia.electrodrumpad.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.minionscore.utils.Logger;

/**
 * LinearLayoutManager that survives RecyclerView's "Inconsistency detected" error, raised when the
 * adapter data changed without a matching notify: the layout pass is skipped and logged instead
 * of crashing.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("WrapContentLinearLayoutManager onLayoutChildren", e);
        }
    }
}
