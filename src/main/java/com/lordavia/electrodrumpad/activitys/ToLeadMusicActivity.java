/*
 * Hosts a ToLeadMusictFragment and feeds it sound-pack identifiers from a QR scan. onCreate adds
 * the fragment only once, passing along any QR string from the launching intent. onActivityResult
 * takes the HmsScan result of a REQUEST_SCAN_QR scan and calls fetchSoundPack on that fragment.
 * dispatchTouchEvent hides the soft keyboard when a press lands outside the focused EditText,
 * using isTouchOutsideEditText for the bounds test.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.e;
import com.huawei.hms.ml.scan.HmsScan;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.fragment.ToLeadMusictFragment;

public class ToLeadMusicActivity extends BaseActivity {

    private ToLeadMusictFragment musicFragment;
    private final String qrResultKey = "qrresult";
    public static final String EXTRA_QR_RESULT_KEY = "EXTRA_QR_RESULT_STRING";
    /**
     * onActivityResult acts on this code only, and only with RESULT_OK.
     */
    public static final int REQUEST_SCAN_QR = 101;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is tested, so moves and releases never dismiss the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null &&
                    isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        e.a().p(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SCAN_QR) {
                // The scanner returns an HmsScan parcelable under SCAN_RESULT; a missing object or
                // an empty original value is ignored.
                HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                if (obj != null && !TextUtils.isEmpty(obj.getOriginalValue())) {
                    musicFragment.fetchSoundPack(obj.getOriginalValue());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);

        // After recreation the fragment manager already holds the fragment in R.id.root, so this
        // lookup finds it and the early return avoids adding a second copy. The field is set
        // either way for onActivityResult.
        musicFragment = (ToLeadMusictFragment) getSupportFragmentManager().findFragmentById(R.id.root);
        if (musicFragment != null) {
            return;
        }
        musicFragment = new ToLeadMusictFragment();
        Bundle arguments = new Bundle();
        // The QR string from the launching intent is forwarded under the same key, and is null
        // when the intent has none.
        arguments.putString(EXTRA_QR_RESULT_KEY, getIntent().getStringExtra(EXTRA_QR_RESULT_KEY));
        musicFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().add(R.id.root, musicFragment).commit();

    }

    /**
     * Only a focused EditText can count as outside; for it, the event's coordinates are compared
     * with the view's window position. Example: an EditText at (100, 200) sized 300×50 spans x
     * 100–400 and y 200–250, so a touch at (150, 220) is inside and returns false. A touch at
     * (100, 220) lies on the edge and, with the strict comparisons, counts as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean isOut = false;
        if (v != null) {
            if (v instanceof EditText) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                        + v.getWidth();
                isOut = !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
            }
        }
        return isOut;
    }
}
