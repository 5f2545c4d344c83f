/*
 * Displays the scanqr layout when created, then constructs a d instance without keeping any
 * reference to it.
 */
package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bytedance.sdk.commonsdk.biz.proguard.dialog.d;
import com.lordavia.electrodrumpad.R;

public class ScanQRActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanqr);
        new d();
    }
}
