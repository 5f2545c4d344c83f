/*
 * Extends the third-party WXEntryActivity and only adds a debug log after the parent's onCreate
 * has run.
 */
package com.lordavia.electrodrumpad.wxapi;

import android.os.Bundle;

import com.lordavia.minionscore.utils.Logger;

public class WXEntryActivity extends com.lordavia.thirdparty.wxapi.WXEntryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("WXEntryActivity onCreate");
    }

}
