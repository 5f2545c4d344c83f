package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail input that offers the address completed with common mail domains as the user types
 * the part before (or the start of the part after) the '@'.
 */
public class AutoComplete extends AppCompatAutoCompleteTextView {
    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "gmail.com", "outlook.com",
            "hotmail.com", "yahoo.com", "sina.com", "foxmail.com", "icloud.com"};

    /**
     * Off, no suggestions are offered for any AutoComplete until it is set back on.
     */
    public static boolean suggestionsEnabled = true;

    public AutoComplete(Context context) {
        this(context, null);
    }

    public AutoComplete(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.autoCompleteTextViewStyle);
    }

    public AutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSuggestions(s.toString());
            }
        });
    }

    /**
     * Rebuilds the suggestions for the typed name; the adapter's own prefix filter then keeps the addresses that start with the typed text.
     */
    private void updateSuggestions(String text) {
        int at = text.indexOf('@');
        String name = at < 0 ? text : text.substring(0, at);
        List<String> items = new ArrayList<>();
        if (suggestionsEnabled && name.length() > 0) {
            for (String domain : DOMAINS) {
                items.add(name + "@" + domain);
            }
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, items));
        // The view filtered the old list before this watcher ran, so the new one is filtered now.
        if (!items.isEmpty() && enoughToFilter()) {
            performFiltering(text, 0);
        }
    }
}
