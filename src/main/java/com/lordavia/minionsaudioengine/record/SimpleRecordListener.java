package com.lordavia.minionsaudioengine.record;

/**
 * RecordListener with empty callbacks; the engine's onSuccess arrives as onSaved and its
 * onCancelled (the view recording ended) as onStop.
 */
public class SimpleRecordListener implements RecordListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onSaved() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onFailed() {
    }

    @Override
    public final void onSuccess() {
        onSaved();
    }

    @Override
    public final void onCancelled() {
        onStop();
    }
}
