/*
 * Shows a grid of 127 swatches and reports the velocity of the one tapped. newInstance stores the
 * listener and the current velocity. The adapter maps each grid position p to velocity p + 1 and
 * marks the swatch whose velocity equals selectedVelocity. A tap records the new velocity, tells
 * the listener and closes the dialog, while Cancel closes without a report.
 */
package com.lordavia.electrodrumpad.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.view.ColorSelectItemView;

/**
 * Palette of all light colours, one swatch per velocity 1..127. Tapping a swatch reports its
 * velocity to the listener and closes the dialog. The velocity passed in is shown selected.
 */
public class SelectLightColorDialog extends DialogFragment {
    /**
     * Both the swatch count and the highest velocity; grid positions run 0..126.
     */
    private static final int MAX_VELOCITY = 127;
    private OnColorSelectedListener listener;
    private int selectedVelocity;

    public interface OnColorSelectedListener {
        void onColorSelected(int velocity);
    }

    public static SelectLightColorDialog newInstance(OnColorSelectedListener listener, Integer velocity) {
        SelectLightColorDialog dialog = new SelectLightColorDialog();
        dialog.listener = listener;
        // A null velocity becomes 0, which no swatch has, so nothing starts selected.
        dialog.selectedVelocity = velocity == null ? 0 : velocity;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_light_color, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        GridView grid = view.findViewById(R.id.grid_light_color);
        grid.setAdapter(new PaletteAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Position 0 is velocity 1; velocity 0 is the unlit pad and is not offered.
                selectedVelocity = position + 1;
                // With no listener the tap is not reported, but the dialog still closes.
                if (listener != null) {
                    listener.onColorSelected(selectedVelocity);
                }
                // Every swatch tap ends here, after the report.
                dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * One ColorSelectItemView per velocity, tinted through DrumPadRenderable's palette.
     */
    private class PaletteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MAX_VELOCITY;
        }

        @Override
        public Object getItem(int position) {
            // Items are velocities, one more than their position; position 126 is velocity 127.
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view only when it is a ColorSelectItemView. Size, colour and
            // selection are set again on every call because a reused swatch carries the previous
            // position's values.
            ColorSelectItemView item = convertView instanceof ColorSelectItemView
                    ? (ColorSelectItemView) convertView : new ColorSelectItemView(parent.getContext());
            // Each cell is a square whose side is the h4_light_color_size dimension in pixels.
            int size = parent.getResources().getDimensionPixelSize(R.dimen.h4_light_color_size);
            item.setLayoutParams(new AbsListView.LayoutParams(size, size));
            item.setColorVelocity(position + 1);
            // For example, selectedVelocity 5 marks only position 4.
            item.setSelected(position + 1 == selectedVelocity);
            return item;
        }
    }
}
