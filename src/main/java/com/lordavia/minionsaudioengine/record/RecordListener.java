package com.lordavia.minionsaudioengine.record;

import com.lordavia.minionsaudioengine.RecorderListener;

/**
 * Recording callbacks under the names the light-show screen uses: onStart and onStop bracket the
 * view recording, onSaved and onFailed report the saved file. It is a recorder progress listener,
 * so it can be handed to the engine as it is.
 */
public interface RecordListener extends RecorderListener.ProgressListener {

    void onSaved();

    void onStop();
}
