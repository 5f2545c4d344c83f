package com.lordavia.electrodrumpad.utils;

import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;

/**
 * Helpers around the app-wide pad sound engine.
 */
public final class SoundEngineHelper {

    private SoundEngineHelper() {
    }

    /**
     * Silences the engine before the pads are laid out again: every sample still sounding is
     * stopped (SoundPoolPlayer.startRecording stops all streams); the loaded pack stays loaded.
     */
    public static void reset() {
        SoundPlayer.getInstance().startRecording();
    }
}
