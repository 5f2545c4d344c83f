/*
 * Callback that receives the result code and returned Intent of a launched activity.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.result;

import android.content.Intent;

public interface ActivityResultListener {
    void onResult(int resultCode, Intent data);
}
