/*
 * Defines the contract for an audio engine. The engine manages SoundElement tracks, records, and
 * decodes a track list into an output file. It reports through an EngineCallback set with
 * setListener or passed directly to startDecoding. Pause, resume and release let callers tie the
 * engine to a lifecycle.
 */
package com.lordavia.minionsaudioengine;

import java.util.List;

public interface AudioEngine {
    void setListener(EngineCallback listener);

    void removeTrack(com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement soundElement);

    void updateTrack(com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement soundElement, boolean isHap);

    void setOutputPath(String transPath);

    /**
     * 设置轨道音量
     */
    void setTrackVolume(com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement element, int volumePercentage);

    String getCurrentPath();

    void startRecording();

    void stop();

    void addTrack(com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement soundElement);
    /**
     * 创建一个新的提交任务
     * @param transPath 提交后输出文件全路径
     * @param tracklist 轨道列表
     */
    void startDecoding(String transPath, List<com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement> tracklist, EngineCallback engineCallback);

    void onPause();

    void onResume();

    void setFileSource(String wav, boolean isReset);

    void setSourceOffset(String currentPath, int i);

    int getFileDuration(String sourceFilePath);

    boolean isRecording();

    void loadFile(String audioSource);

    void release();

    /**
     * 检查文件是否存在
     */
    boolean checkFiles(List<String> filePaths);

    /**
     * 音频引擎回调
     */
    interface EngineCallback{
        /**
         * Receives the path of a track file once it is ready. onFinished and onError report the
         * end of the work or its failure as a message.
         */
        void onFileReady(String trackPath);
        void onFinished();
		void onError(String errorMessage);
    }
}
