package com.lordavia.minionsaudioengine;

/**
 * Loading of a pack's pad samples into the sound engine (SoundPoolPlayer.startDecoding).
 */
public final class SampleLoader {

    private SampleLoader() {
    }

    /**
     * The loader's callbacks under the names the pad screens use: each decoded pad, a failure,
     * and the end of the whole pack. It is an engine callback, so it can be handed to the engine
     * as it is.
     */
    public abstract static class Listener implements AudioEngine.EngineCallback {

        public abstract void onSampleLoaded(String pad);

        public abstract void onAllLoaded();

        @Override
        public abstract void onError(String error);

        @Override
        public final void onFileReady(String trackPath) {
            onSampleLoaded(trackPath);
        }

        @Override
        public final void onFinished() {
            onAllLoaded();
        }
    }
}
