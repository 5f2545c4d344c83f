/*
 * Shows a text view that opens or closes a popup list when tapped, and keeps the chosen item as
 * its text. A single adapter owns the items and the selected index. setItems fills that adapter
 * and selects index 0. Each opening of the drop-down builds a new ListView and PopupWindow around
 * that same adapter, so the bold row matches the last choice. A row tap updates the adapter, the
 * text and the popup, then hands the position, id and item to the listener.
 */
package com.lordavia.electrodrumpad.view.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text view that opens a drop-down list of items when tapped; picking one shows it as the text,
 * marks it selected and tells the OnItemSelectedListener.
 */
public class MaterialSpinner extends AppCompatTextView {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    /**
     * Created once per spinner and returned by getMaterialSpinnerBaseAdapter, so outside code sees
     * the same items list and selection the popups use.
     */
    private final MaterialSpinnerBaseAdapter adapter = new MaterialSpinnerBaseAdapter();
    /**
     * Null until the first tap; after that it holds the most recently built popup, which the click
     * handler checks to decide between closing and opening.
     */
    private PopupWindow popupWindow;
    @SuppressWarnings("rawtypes")
    private OnItemSelectedListener listener;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the popup is showing closes it instead of building a second one on
                // top.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showDropDown();
                }
            }
        });
    }

    /**
     * Replaces the items; the first one becomes the selected one and the text.
     */
    @SafeVarargs
    public final <T> void setItems(T... items) {
        // The varargs array is copied into a new list, so later writes to the caller's array do
        // not reach the rows.
        adapter.items = new ArrayList<Object>(Arrays.asList(items));
        adapter.setSelectedIndex(0);
        // With no items the index is still reset to 0, but the current text stays as it was.
        if (items.length > 0) {
            setText(String.valueOf(items[0]));
        }
    }

    public MaterialSpinnerBaseAdapter getMaterialSpinnerBaseAdapter() {
        return adapter;
    }

    @SuppressWarnings("rawtypes")
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void showDropDown() {
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the position, as getItemId returns it. The adapter and text are
                // updated before the popup closes, and the listener runs last, when the text
                // already shows the item.
                Object item = adapter.getItem(position);
                adapter.setSelectedIndex(position);
                setText(String.valueOf(item));
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemSelected(MaterialSpinner.this, position, id, item);
                }
            }
        });
        // Uses the spinner's width once it has been laid out; before that (width 0) the list wraps
        // its content. The true flag makes the popup focusable.
        popupWindow = new PopupWindow(listView, getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(this);
    }

    /**
     * The drop-down rows; the selected row is shown in bold.
     */
    public static class MaterialSpinnerBaseAdapter extends BaseAdapter {
        private List<Object> items = new ArrayList<>();
        private int selectedIndex;

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the id and position passed to the listener are equal.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and otherwise inflates the platform's
            // one-line layout. Text, colour and typeface are set on every call because a reused
            // row keeps the previous row's values.
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(String.valueOf(items.get(position)));
            view.setTextColor(Color.BLACK);
            // For example, with selectedIndex 2, row 2 is bold and every other row is normal.
            // Before any choice, index 0 is bold.
            view.setTypeface(null, position == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
            return view;
        }
    }
}
