package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's time picker (com.bigkoo.pickerview, not served by Maven
 * Central). The app calls it by shrunk names and no real library can be had, so this carries the
 * names the app calls: {@code b} is the picker, {@code b.a} its builder and {@code b.b_2} the
 * listener told the picked date. It shows a dialog with a wheel for each shown field of year,
 * month, day, hour, minute and second, kept inside the range, and a confirm button.
 */
public class b {
    private final a options;
    private final Calendar selected = Calendar.getInstance();
    private Dialog dialog;

    b(a options) {
        this.options = options;
        if (options.date != null) {
            selected.setTimeInMillis(options.date.getTimeInMillis());
        }
    }

    /** Sets the date shown when the picker opens. */
    public void D(Calendar date) {
        if (date != null) {
            selected.setTimeInMillis(date.getTimeInMillis());
        }
    }

    /** Shows the picker. */
    public void v() {
        final Context context = options.context;
        dialog = new Dialog(context);
        dialog.setCancelable(options.cancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColor);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        final int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        final NumberPicker[] pickers = new NumberPicker[fields.length];
        for (int i = 0; i < fields.length; i++) {
            pickers[i] = new NumberPicker(context);
            pickers[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                clampToRange();
                for (int i = 0; i < fields.length; i++) {
                    int offset = fields[i] == Calendar.MONTH ? 1 : 0;
                    boolean year = fields[i] == Calendar.YEAR;
                    pickers[i].setMinValue(year ? options.start.get(Calendar.YEAR) : selected.getActualMinimum(fields[i]) + offset);
                    pickers[i].setMaxValue(year ? options.end.get(Calendar.YEAR) : selected.getActualMaximum(fields[i]) + offset);
                    pickers[i].setValue(selected.get(fields[i]) + offset);
                }
            }
        };
        for (int i = 0; i < fields.length; i++) {
            final int field = fields[i];
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    int value = field == Calendar.MONTH ? newVal - 1 : newVal;
                    if (field == Calendar.YEAR || field == Calendar.MONTH) {
                        int day = selected.get(Calendar.DAY_OF_MONTH);
                        selected.set(Calendar.DAY_OF_MONTH, 1);
                        selected.set(field, value);
                        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    } else {
                        selected.set(field, value);
                    }
                    refresh.run();
                }
            });
        }
        refresh.run();
        root.addView(wheels);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setTextColor(options.submitColor);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                options.listener.a(selected.getTime(), v);
            }
        });
        root.addView(confirm);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(options.bgColor));
        }
        dialog.show();
    }

    private void clampToRange() {
        if (options.start != null && selected.before(options.start)) {
            selected.setTimeInMillis(options.start.getTimeInMillis());
        }
        if (options.end != null && selected.after(options.end)) {
            selected.setTimeInMillis(options.end.getTimeInMillis());
        }
    }

    /** Told the picked date when the user confirms. */
    public interface b_2 {
        void a(Date date, View v);
    }

    /** Builder of the picker. Colours and text sizes that the dialog has no place for are kept only. */
    public static class a {
        final Context context;
        final b_2 listener;
        boolean cancelable = true;
        boolean[] type = {true, true, true, false, false, false};
        int bgColor = 0xffffffff;
        int submitColor = 0xff000000;
        Calendar start;
        Calendar end;
        Calendar date;

        public a(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
            start = Calendar.getInstance();
            start.set(1900, 0, 1);
            end = Calendar.getInstance();
            end.set(2100, 11, 31);
        }

        /** Whether a tap outside or back closes the dialog. */
        public a V(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Which of year, month, day, hours, minutes, seconds are shown. */
        public a y0(boolean[] type) {
            this.type = type;
            return this;
        }

        /** Background colour. */
        public a Z(int color) {
            bgColor = color;
            return this;
        }

        /** Title bar background colour. */
        public a u0(int color) {
            return this;
        }

        /** Whether the units are shown only on the centre line. */
        public a l0(boolean centerLabel) {
            return this;
        }

        /** Colour of the chosen value's text. */
        public a p0(int color) {
            return this;
        }

        /** Confirm button colour. */
        public a a0(int color) {
            submitColor = color;
            return this;
        }

        /** Title colour. */
        public a r0(int color) {
            return this;
        }

        /** Wheel text size. */
        public a c0(int size) {
            return this;
        }

        /** The range of dates that can be picked. */
        public a m0(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** The date shown first. */
        public a d0(Calendar date) {
            this.date = date;
            return this;
        }

        /** Line spacing of the wheels. */
        public a j0(float multiplier) {
            return this;
        }

        /** Builds the picker. */
        public b T() {
            return new b(this);
        }
    }
}
