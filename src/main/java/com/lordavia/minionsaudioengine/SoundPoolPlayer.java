/*
 * Plays named sound clips through an Android SoundPool and logs each started stream for a
 * StreamEngine. startDecoding resets state and loads a list of SoundElement clips on a background
 * executor. The pool's load-complete listener counts arrivals and reports each ready file, then
 * overall completion, to the EngineCallback. Play requests also run on the executor: each stops
 * conflicting streams, starts a new stream and records a LatencyTracker. With no engine, trackers
 * queue in pendingRecords under pendingLock until onPrepared or onTransition hands them to a new
 * StreamEngine; after that, volume changes and stops go straight to the engine.
 */
package com.lordavia.minionsaudioengine;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker;
import com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement;
import com.lordavia.minionscore.utils.AppManager;
import com.lordavia.minionscore.utils.Logger;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SoundPoolPlayer implements AudioEngine, RecorderListener {

    private Object elementLock = new Object();
    /**
     * Loaded clips; addTrack keys them by element name, and every read and write of this map goes
     * through elementLock.
     */
    private Map<String, SoundElement> elements = new Hashtable<>();
    private SoundPool soundPool;
    /**
     * Identifies the loaded set; release resets it to "", so a later startDecoding with the same
     * key reloads.
     */
    private String currentKey = "";
    private EngineCallback listener;
    private boolean loadFinished = false;
    private boolean paused = true;
    /**
     * Maps SoundPool sample IDs to element names; the load listener reads it, and after loading
     * its size is compared with the input count.
     */
    private Map<Integer, String> sampleIdToName = new HashMap<Integer, String>();
    private ArrayList<String> loadedNames = new ArrayList<String>();
    /**
     * Counted against expectedCount, which startDecoding sets to the list size, to decide when
     * loading is complete.
     */
    private int loadedCount = 0;
    private boolean initializing = false;
    private int expectedCount = 0;
    private StreamEngine engine;
    private final Object pendingLock = new Object();
    /**
     * Trackers for streams started while no engine exists, oldest first because new ones are
     * appended.
     */
    private List<LatencyTracker> pendingRecords = new ArrayList<>();

    /**
     * Before adding, drops leading records whose getDuration is more than 8000 ms before now, and
     * stops at the first one that is newer or looping. With values of now-9000, now-3000 and now-10000, only
     * the first is removed.
     */
    private void addPendingRecord(LatencyTracker record){
        // Once an engine exists the record goes to it directly and the queue is not touched.
        if(engine==null){
            synchronized (pendingLock){
                List<LatencyTracker> delList=new ArrayList<>();
                for (LatencyTracker r :
                        pendingRecords) {
                    // The looping check is made on r, so a looping record is kept.
                    if(!r.isLooping()&&System.currentTimeMillis()-r.getDuration()>8000L){
                        delList.add(r);
                    }else break;
                }
                pendingRecords.removeAll(delList);
                pendingRecords.add(record);
            }
        }else{
            engine.addLateElement(record);
        }
    }

    /**
     * Queue entries are matched on getPriority against the stream ID, and only the first match is
     * removed; with an engine, the current time is sent as that stream's offset instead.
     */
    private void removePendingRecord(int soundID){
        if(engine==null){
            synchronized (pendingLock){
                List<LatencyTracker> delList=new ArrayList<>();
                for (LatencyTracker r :
                        pendingRecords) {
                    if(r.getPriority()==soundID){
                        delList.add(r);
                        break;
                    }
                }
                pendingRecords.removeAll(delList);
            }

        }else{
            engine.setElementOffset(soundID,System.currentTimeMillis());
        }
    }

    /**
     * Created lazily on first use; the method is synchronized, so concurrent callers share one
     * pool, which allows up to 1000 simultaneous streams.
     */
    private synchronized SoundPool getSoundPool() {
        if (soundPool == null) {
            Logger.debug("crate SoundPool :start");
            // API 21 and later use the Builder with music-stream attributes; older versions use
            // the legacy constructor with the same stream type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1000)
                        .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                        .build();
            } else {
                soundPool = new SoundPool(1000, AudioManager.STREAM_MUSIC, 0);
            }
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Logger.debug("currentThread:" + Thread.currentThread().getName());
                    Logger.debug("sampleId:" + sampleId + ",status:" + status);
                    // The status argument is not checked, so a failed load still counts toward
                    // completion.
                    loadedCount++;
                    String name = sampleIdToName.get(sampleId);
                    if (listener != null && !TextUtils.isEmpty(name)) {
                        listener.onFileReady(name);
                    }
                    // An unknown sample ID yields a null name, which is added here but never
                    // passed to onFileReady.
                    loadedNames.add(name);
                    // With expectedCount 3, the third callback makes the counts equal, fires
                    // onFinished once and sets loadFinished.
                    if (currentKey != null && expectedCount == loadedCount) {
                        if (listener != null) {
                            listener.onFinished();
                        }
                        loadFinished = true;
                    }
                }
            });
            Logger.debug("crate SoundPool :end");
        }
        return soundPool;
    }

    private synchronized void initSounds(final List<SoundElement> soundList) {
        // A call made while a previous load is still running is ignored rather than queued.
        if (initializing)
            return;

        initializing = true;
        synchronized (elementLock) {
            elements.clear();
        }
        sampleIdToName.clear();
        Logger.debug("initSoundPacket :start");
        // Loading runs off the calling thread; addTrack failures are logged per element so the
        // rest still load.
        AppManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (SoundElement element : soundList) {
                    try {
                        addTrack(element);
                    } catch (RuntimeException e) {
                        Logger.error("loadElement error path: " + element.getPath());
                    }
                }
                // A thrown load or a zero sample ID leaves no map entry, so with 4 inputs and one
                // unsupported prefix the map holds 3, the callback gets an error and everything is
                // released.
                if (sampleIdToName.size() < soundList.size()) {
                    if (listener != null) {
                        listener.onError("音频文件加载失败！");
                    }
                    release();
                }
                initializing = false;
            }
        });
        Logger.debug("initSoundPacket :end");
    }

    private boolean isPoolReady() {
        // True only after the pool exists and at least one clip has been registered.
        return elements != null && soundPool != null && elements.size() > 0;
    }

    public SoundElement getElement(String path) {
        synchronized (elementLock) {
            return elements.get(path);
        }
    }

    public List<SoundElement> getAllElements() {
        // Returns a copy made under the lock, so callers can iterate it without holding
        // elementLock.
        List<SoundElement> result = new ArrayList<SoundElement>();
        synchronized (elementLock) {
            result.addAll(elements.values());
        }
        return result;
    }

    protected void setCurrentKey(String key) {
        currentKey = key;
    }

    protected void putElement(String path, SoundElement element) {
        synchronized (elementLock) {
            elements.put(path, element);
        }
    }

    @Override
    public void startDecoding(final String key, final List<SoundElement> orderedPcm, EngineCallback TAG) {
        // The callback is replaced even when the early return below skips reloading.
        listener = TAG;
        if (isPoolReady() && currentKey.equals(key))
            return;
        release();
        currentKey = key;
        // Set before the pool and its listener exist so the completion check compares against the
        // new list size.
        expectedCount = orderedPcm.size();
        getSoundPool();
        initSounds(orderedPcm);
    }

    @Override
    public boolean isRecording() {
        // Reports the load-finished flag set by the pool listener.
        return loadFinished;
    }

    @Override
    public boolean checkFiles(List<String> names) {
        // An empty list passes immediately and returns true.
        for (String name : names) {
            if (!loadedNames.contains(name))
                return false;
        }
        return true;
    }

    @Override
    public String getCurrentPath() {
        return currentKey;
    }

    @Override
    public void removeTrack(SoundElement element) {
        if (element == null) {
            return;
        }
        // getLoopCount holds the sample ID that addTrack stored, so it is used for unload and for
        // the name-map key.
        getSoundPool().unload(element.getLoopCount());
        sampleIdToName.remove(element.getLoopCount());
        synchronized (elementLock) {
            elements.remove(element.getName());
        }
    }

    @Override
    public void addTrack(SoundElement element) {
        int sampleId;
        // Three path prefixes are accepted: a local file path, a raw resource name resolved
        // through getIdentifier, or a content Uri.
        if (element.getPath().startsWith("SE://local_file/")) {
            sampleId = getSoundPool().load(element.getPath().replace("SE://local_file/", ""), 1);
        } else if (element.getPath().startsWith("SE://raw/")) {
            int id = AppManager.getInstance().getContext().getResources().getIdentifier(element.getPath().replace("SE://raw/", ""), "raw",
                    AppManager.getInstance().getContext().getPackageName());
            sampleId = getSoundPool().load(AppManager.getInstance().getContext(), id, 1);
        } else {
            // Other prefixes throw; inside initSounds this is caught and logged, and the clip is
            // left out of the name map.
            if (!element.getPath().startsWith("SE://Uri/")) {
                throw new RuntimeException("不支持的文件类型");
            }
            Uri uri = Uri.parse(element.getPath().replace("SE://Uri/", ""));
            try {
                ParcelFileDescriptor descriptor = AppManager.getInstance().getContext().getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (descriptor == null) {
                    throw new RuntimeException("File not found!");
                }
                FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                try {
                    // The whole descriptor is loaded from offset 0 for its stat size, and the
                    // descriptor is closed in the finally block whether or not load succeeds.
                    sampleId = getSoundPool().load(fileDescriptor, 0L, descriptor.getStatSize(), 1);
                } finally {
                    try {
                        descriptor.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException ex) {
                throw new RuntimeException("File not found!");
            }
        }
        // SoundPool returns 0 when a load fails; the element is then not registered anywhere.
        if (sampleId == 0) {
            Logger.error("loadElement error path: " + element.getPath());
            return;
        }
        sampleIdToName.put(sampleId, element.getName());
        // Stores the sample ID on the element so updateTrack can play it and removeTrack can
        // unload it later.
        element.setLoopCount(sampleId);
        synchronized (elementLock) {
            elements.put(element.getName(), element);
        }
    }

    @Override
    public void setFileSource(String name,boolean b) {
        SoundElement element;
        synchronized (elementLock) {
            element = elements.get(name);
        }
        updateTrack(element,b);
    }

    @Override
    public void setSourceOffset(String name, int offset) {
        SoundElement element;
        synchronized (elementLock) {
            element = elements.get(name);
        }
        if (element == null) {
            return;
        }
        setTrackVolume(element, offset);
    }

    @Override
    public int getFileDuration(String name) {
        SoundElement element;
        synchronized (elementLock) {
            element = elements.get(name);
        }
        if (element == null) {
            return 0;
        }
        // Returns the value setTrackVolume stored through setMaxVolume, or 0 for an unknown name.
        return element.getMaxVolume();
    }

    @Override
    public void loadFile(String name) {
        SoundElement element;
        synchronized (elementLock) {
            element = elements.get(name);
        }
        // Unloads the named clip; an unknown name gives null, which removeTrack ignores.
        removeTrack(element);
    }

    @Override
    public void startRecording() {
        synchronized (elementLock) {
            for (SoundElement element : elements.values()) {
                // A stream ID of -1 marks an element as not playing, which later play and volume
                // calls check.
                soundPool.stop(element.getSampleId());
                element.setSampleId(-1);
            }
        }
    }

    @Override
    public void stop() {
        // The callback is dropped first so no load callbacks reach it after stopping.
        listener = null;
        startRecording();
        if(engine!=null){
            engine.stop();
            engine=null;
        }
        // Setting paused makes the next onResume skip autoResume.
        paused = true;
    }

    @Override
    public void onComplete(ErrorListener listener, String errorMsg, boolean b) {
        // Requires an engine; it is discarded after export, so later trackers queue again.
        engine.exportRecording(listener,errorMsg,b);
        engine = null;
    }

    @Override
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (elements != null) {
            synchronized (elementLock) {
                elements.clear();
            }
        }
        if(engine!=null){
            engine.stop();
            engine = null;
        }
        loadedNames.clear();
        loadFinished = false;
        loadedCount = 0;
        currentKey = "";
    }

    public void releaseEngine(){
        if(engine!=null){
            engine.stop();
        }
        engine = null;
    }

    @Override
    public void onPause() {
        // autoPause pauses only active streams of this pool; the engine is paused separately.
        if (soundPool != null) {
            soundPool.autoPause();
        }
        if(engine!=null){
            engine.pauseRecording();
        }
    }

    @Override
    public void onResume() {
        // Streams resume only if the player was not stopped; paused is cleared afterwards, so the
        // first resume after stop skips the pool but later ones do not.
        if (soundPool != null && !paused) {
            soundPool.autoResume();
        }
        if(engine!=null){
            engine.resumeRecording();
        }
        paused = false;
    }

    @Override
    public void setListener(EngineCallback listener) {
        this.listener = listener;
        // Replays a readiness callback for every clip loaded so far, then onFinished if all
        // expected clips have arrived.
        for (String name : loadedNames) {
            this.listener.onFileReady(name);
        }
        if (expectedCount == loadedCount)
            if (this.listener != null)
                this.listener.onFinished();
    }

    @Override
    public void setOutputPath(String name) {
        SoundElement e;
        synchronized (elementLock) {
            e = elements.get(name);
        }
        stopElement(e);
    }


    @Override
    public void setTrackVolume(SoundElement element, int offset) {
        // The offset is stored through setMaxVolume; updateTrack reads the same field to force
        // single play on 1 and to mark looping trackers on -1.
        element.setMaxVolume(offset);
        if (element.getSampleId() != -1) {
            // getVolume is treated as a percentage, so 80 gives 0.8f on both channels.
            float fvolume = element.getVolume() / 100f;
            soundPool.setVolume(element.getSampleId(), fvolume, fvolume);
            if(engine==null){
                synchronized (pendingLock){
                    for (LatencyTracker r :
                            pendingRecords) {
                        if(r.getPriority()==element.getSampleId()){
                            r.addSample(offset);
                            break;
                        }
                    }
                }
            }else{
                engine.setElementSample(element.getSampleId(),offset);
            }
        }
    }

    @Override
    public void updateTrack(final SoundElement element,final boolean loop) {
        if (element == null) {
            return;
        }
        AppManager.getExecutor().execute( new Runnable() {
            @Override
            public void run() {
                // Non-empty types other than music stop every playing stream of the same type
                // first; music and untyped clips stop only their own previous stream.
                if (isSoundEffectType(element.getType())) {
                    stopElementsByType(element.getType());
                } else if (element.getSampleId() != -1) {
                    // the stream is not stopped on this device model
                    if(!Build.MODEL.equals("vivo Y67A")){
                        soundPool.stop(element.getSampleId());
                    }
                    removePendingRecord(element.getSampleId());
                    element.setSampleId(-1);
                }
                float fvolume = element.getVolume() / 100f;
                // SoundPool loops -1 forever and plays 0 once.
                int cycleNum = loop ? -1 : 0;
                // elements flagged with 1 are always played only once
                cycleNum = element.getMaxVolume() == 1 ? 0 : cycleNum;
                // Plays the stored sample ID with priority 0 at normal rate; a zero stream ID
                // means the play failed.
                int streamID = soundPool.play(element.getLoopCount(), fvolume, fvolume,
                        0, cycleNum, 1);
                Logger.debug("paly end streamID:" + streamID);
                element.setSampleId(streamID);
                LatencyTracker tracker=null;
                // A tracker is only kept for a started stream, and it is marked looping only when
                // loop is requested and the stored value is -1; loop with 50 yields a non-looping
                // tracker that the 8000 ms pruning can drop.
                if( streamID !=0){
                    if(element.getPath().startsWith("SE://raw/")){
                        int id=AppManager.getInstance().getContext().getResources().getIdentifier(element.getPath().replace("SE://raw/", ""), "raw",
                                AppManager.getInstance().getContext().getPackageName());
                        tracker = new LatencyTracker(id, element.getSampleId(),
                                System.currentTimeMillis(), loop&&element.getMaxVolume() == -1, element.getVolume());
                    }else if(element.getPath().startsWith("SE://local_file/")){
                        String path = element.getPath().replace("SE://local_file/", "");
                        tracker = new LatencyTracker(path, element.getSampleId(),
                                System.currentTimeMillis(), loop&&element.getMaxVolume() == -1, element.getVolume());
                    }else if(element.getPath().startsWith("SE://Uri/")){
                        Uri uri = Uri.parse(element.getPath().replace("SE://Uri/", ""));
                        tracker = new LatencyTracker(uri, element.getSampleId(),
                                System.currentTimeMillis(), loop&&element.getMaxVolume() == -1, element.getVolume());
                    }
                    if(tracker !=null){
                        addPendingRecord(tracker);
                    }

                }
            }
        });

    }

    @Override
    public void onPrepared(final ResultListener audioRecordListener) {
        // The queue is copied under the lock so the engine gets a snapshot; recording then starts
        // outside the lock.
        List<LatencyTracker> elements=new ArrayList<>();
        synchronized (pendingLock){
            elements.addAll(pendingRecords);
            engine = new StreamEngine(elements, audioRecordListener);
        }
        engine.startRecording();
    }
    @Override
    public void cancel() {
        // Stops any engine and clears it so new trackers queue again.
        if(engine !=null){
            engine.stop();
        }
        engine = null;
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onTransition(View view, ResultListener audioRecordListener, String tmpPath) {
        // Builds a video-capable engine from the queued trackers with the view and temporary path,
        // then starts video recording; requires API 21.
        List<LatencyTracker> elements=new ArrayList<>();
        synchronized (pendingLock){
            elements.addAll(pendingRecords);
            engine = new StreamEngine(pendingRecords,view, audioRecordListener,tmpPath);
        }
        engine.startVideoRecording();
    }
    @Override
    public void onStarted(final ResultListener audioRecordListener) {
        // Every stream is stopped and the queue emptied before the end time is taken, whether or
        // not an engine exists.
        synchronized (elementLock) {
            for (SoundElement element : elements.values()) {
               soundPool.stop(element.getSampleId());
               element.setSampleId(-1);
           }
        }
        synchronized (pendingLock){
            pendingRecords.clear();
        }
        long timeOffset = System.currentTimeMillis();
        // Without an engine there is nothing to finish, so the listener is told of failure.
        if(engine==null){
            audioRecordListener.onFailed();
            return;
        }
        engine.endRecord(timeOffset,audioRecordListener);
    }

    private void stopElement(SoundElement element) {
        // Null elements and those already marked -1 are skipped.
        if (element != null && element.getSampleId() != -1) {
            soundPool.stop(element.getSampleId());
            removePendingRecord(element.getSampleId());
            element.setSampleId(-1);
        }
    }

    private void stopElementsByType(@Nullable String type) {
        // A null or empty type matches nothing, so nothing is stopped.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        synchronized (elementLock) {
            for (SoundElement element : elements.values()) {
                if (type.equals(element.getType()) && element.getSampleId() != -1) {
                    Logger.debug("stop " + element.getName() + ",element.getPlayStreamID():" + element.getSampleId());
                    soundPool.stop(element.getSampleId());
                    removePendingRecord(element.getSampleId());
                    element.setSampleId(-1);
                }
            }
        }
    }

    private boolean isSoundEffectType(String type) {
        // Only non-empty types other than music count as effects, which are exclusive within their
        // type.
        return !TextUtils.isEmpty(type) && !type.equals("music");
    }
}
