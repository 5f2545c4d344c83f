/*
 * Builds one colour swatch per drawable resource named pad1_color_selector, pad2_color_selector
 * and so on, stopping at the first number with no such drawable. A tap marks that swatch selected,
 * clears the others and passes its padN name to the listener given to newInstance. The pad
 * location from the arguments is shown as the title.
 */
package com.lordavia.electrodrumpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordavia.electrodrumpad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour picker for one pad of the pack editor. It offers every pad colour the app ships, the
 * names "pad1", "pad2", ... that have a "&lt;name&gt;_color_selector" drawable, and reports the
 * tapped name; back or Close leaves it.
 */
public class SelectPadMoreColorFragment extends Fragment {
    private static final String ARG_PAD_LOCATION = "padLocation";
    private OnColorSelectedListener listener;
    /**
     * Swatches made in onViewCreated; kept so that a tap can clear the selection of the others.
     */
    private final List<View> colorViews = new ArrayList<>();

    public interface OnColorSelectedListener {
        void onColorSelected(String colorName);
    }

    public static SelectPadMoreColorFragment newInstance(String padLocation, OnColorSelectedListener listener) {
        SelectPadMoreColorFragment fragment = new SelectPadMoreColorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAD_LOCATION, padLocation);
        fragment.setArguments(args);
        // The listener is kept on the instance, not in the arguments Bundle, so only an instance
        // made by newInstance reports taps.
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_pad_more_color, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            ((android.widget.TextView) view.findViewById(R.id.pad_name)).setText(getArguments().getString(ARG_PAD_LOCATION));
        }
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        LinearLayout colorList = view.findViewById(R.id.color_list);
        // Each swatch is size by size pixels with size/8 on every side: a 48 px swatch gets 6 px
        // margins.
        int size = getResources().getDimensionPixelSize(R.dimen.h5_pad_color_size);
        for (int n = 1; ; n++) {
            final String colorName = "pad" + n;
            int res = getResources().getIdentifier(colorName + "_color_selector", "drawable", requireContext().getPackageName());
            // getIdentifier gives 0 when no drawable has that name; counting runs pad1, pad2, ...
            // and ends at the first gap, so a missing pad4 also hides pad5 and beyond.
            if (res == 0) break;
            final View colorView = new View(getContext());
            colorView.setId(View.generateViewId());
            colorView.setBackgroundResource(res);
            colorView.setContentDescription(colorName);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            colorView.setLayoutParams(params);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (View other : colorViews) {
                        // Only the tapped swatch ends up selected, which its selector drawable can
                        // show.
                        other.setSelected(other == v);
                    }
                    if (listener != null) {
                        listener.onColorSelected(colorName);
                    }
                }
            });
            colorViews.add(colorView);
            colorList.addView(colorView);
        }
    }
}
