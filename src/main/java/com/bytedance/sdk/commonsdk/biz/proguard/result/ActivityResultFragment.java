/*
 * Headless, retained fragment that launches activities for a result and routes each result to the
 * listener registered under its request code. Listeners live in a sparse array keyed by that code
 * until their result arrives.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.result;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class ActivityResultFragment extends Fragment {
    public static final String TAG = "on_act_result_event_dispatcher";

    /**
     * Keys are 16-bit request codes. Putting a second listener under the same code replaces the
     * first.
     */
    private SparseArray<ActivityResultListener> listeners = new SparseArray<>();

    /**
     * The low 16 bits of the listener's hashCode are its request code; the entry stays until a matching result
     * arrives.
     */
    public void launch(Intent intent, ActivityResultListener listener) {
        // For example, a hashCode of 0x12345678 gives request code 0x5678.
        int requestCode = listener.hashCode() & 0xFFFF;
        listeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = listeners.get(requestCode);
        // Removing the listener before the call means each code is dispatched at most once. Codes
        // with no listener are ignored.
        listeners.remove(requestCode);
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener map across configuration changes, so pending
        // results still find their listeners.
        setRetainInstance(true);
    }
}
