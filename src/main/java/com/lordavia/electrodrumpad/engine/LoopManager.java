/*
 * Runs a 16-step drum sequencer. tickTask fires on an executor every sixteenth note, 60000/bpm/4
 * ms, walking currentStep from 1 to 16 and wrapping. On each step it reports the tracks whose step
 * list holds that step and whose enabled state is exactly false. Editing methods change
 * triggerSteps, enabledStates and the per-key pattern arrays under lock, and they start the tick
 * chain through launchTick. stopAll ends the chain at its next tick, while pause and resume halt
 * and relaunch it. BeatListener receives every step; LoopListener receives the triggered and
 * stopped track names.
 */
package com.lordavia.electrodrumpad.engine;

import android.text.TextUtils;

import com.lordavia.electrodrumpad.engine.entity.LoopPattern;
import com.lordavia.minionscore.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loop Manager for Drum Loop playback
 */
public class LoopManager {

    /**
     * tickTask reschedules itself on this executor each step. The tickPending flag keeps start and
     * resume paths from launching a second chain.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
    /**
     * Maps a track key to the steps (1 to 16) it fires on. addBeat and setBeats append without
     * checking for duplicates, but tickTask stops at the first match, so a key is reported at most
     * once per step.
     */
    private Map<String, List<Integer>> triggerSteps = new HashMap<>();
    /**
     * Holds the per-key state read by tickTask: only false makes a track fire. true, null or no
     * entry all leave it silent, and isEnabled reports those three as true.
     */
    private Map<String, Boolean> enabledStates = new HashMap<>();
    /**
     * Filled when addBeat, setBeats or removeBeat stores the array back. Until then getPatterns
     * hands out a new default array on each call.
     */
    private Map<String, LoopPattern[]> patternsByKey = new HashMap<>();

    /**
     * Holds the selected pattern index per key. A missing key reads as 0 through getPatternIndex.
     */
    private Map<String, Integer> patternIndexes = new HashMap<>();
    private BeatListener beatListener;
    private LoopListener loopListener;
    /**
     * Set by every edit and bpm change, and never cleared in this class.
     */
    private boolean modified;
    /**
     * Guards running, tickPending, triggerSteps and the step walk in tickTask. It is always taken
     * before pauseLock when both are held.
     */
    private Object lock = new Object();
    /**
     * increaseBpm and decreaseBpm keep this within 20 to 250. tickTask divides by it, so it must
     * stay positive.
     */
    private int bpm = 120;
    /**
     * Counts from 1 to 16. It is read and advanced by tickTask and reset to 1 when the chain ends.
     */
    private int currentStep = 1;

    public void setLoopListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    /**
     * No range check here. The new value takes effect at the next scheduling, because tickTask
     * recomputes the delay on every step.
     */
    public void setBpm(int bpm) {
        this.bpm = bpm;

    }

    public void clearBeatListener() {
        this.beatListener = null;
    }

    public void registerLoopListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    public void setBeatListener(BeatListener beatListener) {
        this.beatListener = beatListener;
    }

    /**
     * Set by the start and edit paths and cleared by stopAll. tickTask ends the chain when it
     * finds this false.
     */
    private boolean running = false;
    /**
     * True while a tick is queued or scheduled. Guarded by lock.
     */
    private boolean tickPending = false;

    /**
     * Launches a tick chain unless one is already pending. The caller holds lock.
     */
    private void launchTick() {
        if (!tickPending) {
            tickPending = true;
            // execute runs the first tick at once on a pool thread. Later ticks come from
            // tickTask's own schedule call.
            executor.execute(tickTask);
        }
    }

    public void start() {
        start(false);
    }

    public void start(boolean must) {
        synchronized (lock) {
            if (!running) {
                // Unless must is true, starting with no track keys does nothing. If the loop is
                // already running, nothing changes either way.
                if (!must && triggerSteps.size() <= 0) {
                    return;
                }
                running = true;
                launchTick();
            }
        }
    }

    /**
     * The chain ends on its next tick, which resets currentStep to 1, unless the loop is started
     * again before that tick. Tracks are set to true and
     * reported only when a LoopListener is set.
     */
    public void stopAll() {
        List<String> stopTracks;
        synchronized (lock) {
            running = false;
            // Keys are copied under lock so the listener loop below works on a snapshot.
            stopTracks = new ArrayList<>();
            stopTracks.addAll(triggerSteps.keySet());
        }
        if (loopListener != null && stopTracks.size() > 0) {
            for (String track : stopTracks) {
                enabledStates.put(track, true);//停止所有
            }
            loopListener.onTracksStopped(stopTracks);
        }
    }


    public void stopIfIdle() {
        synchronized (lock) {
            // stopAll takes lock again here; Java monitors are reentrant, so this does not block.
            if (triggerSteps.size() == 0) {
                //没有轨道
                stopAll();
            } else {
                // The flag is set as soon as one key with steps has isEnabled false, meaning it
                // would fire. Example: kick [1,5] in state false keeps the loop running; if every
                // such key reads true, everything is stopped.
                boolean enabled = false;
                for (String s : triggerSteps.keySet()) {
                    if (triggerSteps.get(s) == null || triggerSteps.get(s).size() <= 0) {
                        continue;
                    } else {
                        if (!isEnabled(s)) {
                            enabled = true;
                            break;
                        }
                    }
                }
                if (!enabled) {
                    //停止所有
                    stopAll();
                }
            }

        }

    }


    /**
     * Substring match: key "kick" also matches an entry whose getName() is "kick2". loopListener must be
     * set before this is called.
     */
    public void enableMatching(String key) {
        // Walks every element the SoundPlayer singleton reports and matches names with contains,
        // not equality.
        List<com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement> playingSound = com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getAllElements();
        List<String> enableTrackNames = new ArrayList<>();
        for (com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement soundElement : playingSound) {
            if (soundElement.getName().contains(key)) {
                enabledStates.put(soundElement.getName(), true);
                enableTrackNames.add(soundElement.getName());
            }
        }
        // Called even when nothing matched, so the listener can receive an empty list.
        loopListener.onTracksStopped(enableTrackNames);
    }

    /**
     * Returns without change when getElement(key) is null, its type is empty, or its type is "music".
     * Otherwise every other entry of the same type is set to true, passed to setOutputPath(), and reported.
     * The entry for key itself is left alone.
     */
    public void stopSameType(String key) {
        // getElement is looked up twice: once for the null check and again to read the type.
        if (com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getElement(key) == null) {
            return;
        }
        String type = com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getElement(key).getType();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("music")) {
            return;
        }
        List<com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement> playingSound = com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getAllElements();

        List<String> stopTracks = new ArrayList<>();
        // Callers in this class run this while holding lock, so onTracksStopped below also runs
        // under lock.
        for (com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement soundElement : playingSound) {
            if (soundElement.getType().equals(type)) {
                if (!key.equals(soundElement.getName())) {
                    Logger.debug(soundElement.getName() + "loop stop type:" + soundElement.getType());
                    enabledStates.put(soundElement.getName(), true);
                    stopTracks.add(soundElement.getName());
                    com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setOutputPath(soundElement.getName());
                }
            }
        }
        if (loopListener != null) {
            loopListener.onTracksStopped(stopTracks);
        }

    }

    public interface BeatListener {
        /**
         * Called on an executor thread with the step just played, 1 to 16.
         */
        void onBeat(int beat);
    }

    public interface LoopListener {
        /**
         * Called from the thread of whichever method stops tracks. onTracksTriggered runs on the
         * executor thread every tick, even with an empty list.
         */
        void onTracksStopped(List<String> track);

        void onTracksTriggered(List<String> track);
    }

    /**
     * Moves the key's pattern index with wraparound, then replaces its live steps with the
     * selected pattern's steps. With the five defaults, index 4 forward goes to 0 and index 0
     * backward goes to 4. The first shift in either direction selects 0. The index is updated
     * outside lock.
     */
    public void shiftPattern(String key, boolean forward) {
        Integer patternIndex = patternIndexes.get(key);
        if (forward) {
            if (patternIndex == null) {
                patternIndexes.put(key, 0);
            } else {
                if (patternIndex == getPatterns(key).length - 1) {
                    patternIndexes.put(key, 0);
                } else {
                    patternIndexes.put(key, patternIndex + 1);
                }
            }
        } else {
            if (patternIndex == null) {
                patternIndexes.put(key, 0);
            } else {
                if (patternIndex == 0) {
                    patternIndexes.put(key, getPatterns(key).length - 1);
                } else {
                    patternIndexes.put(key, patternIndex - 1);
                }
            }
        }
        synchronized (lock) {
            //修改正在播放编排
            List<Integer> loopSteps = triggerSteps.get(key);
            if (loopSteps == null) {
                loopSteps = new ArrayList<>();
            }
            if (!triggerSteps.containsKey(key)) {
                triggerSteps.put(key, loopSteps);
            } else {
                // The existing list is cleared in place rather than replaced, so other holders of
                // that list see the new steps.
                loopSteps.clear();
            }
            // Copies the collection returned by c() of the newly selected pattern.
            loopSteps.addAll(getPatterns(key)[getPatternIndex(key)].c());
            if (loopSteps.size() == 0) {
                // With no steps the key loses its state, which isEnabled reads as true, so it
                // stays silent.
                enabledStates.remove(key);
            } else {
                // On a key's first steps, other tracks of its type are stopped and the key is set
                // to true. tickTask then skips it until toggleEnabled switches it to false.
                if (!enabledStates.containsKey(key) || enabledStates.get(key) == null) {
                    stopSameType(key);
                    enabledStates.put(key, true);
                }
            }

            // Starts the chain whenever it is idle, even if the key ended up with no steps.
            if (!running) {
                running = true;
                launchTick();
            }
        }
        modified = true;
    }

    /**
     * For a key with no stored array, a new array of five patterns is built on every call. Changes
     * made to it last only if a caller puts the array into patternsByKey, as addBeat, setBeats and
     * removeBeat do.
     */
    private LoopPattern[] getPatterns(String key) {
        if (patternsByKey.containsKey(key)) {
            return patternsByKey.get(key);
        } else {
            return new LoopPattern[]{
                    new LoopPattern(0),
                    new LoopPattern(1, 1),
                    new LoopPattern(2, 1, 9),
                    new LoopPattern(3, 1, 5, 9, 13),
                    new LoopPattern(4, 1, 3, 5, 7, 9, 11, 13, 15),
            };
        }
    }

    public void increaseBpm() {
        // At 250 bpm the step delay is 60000/250/4 = 60 ms.
        if (this.bpm < 250) {
            this.bpm++;
            modified = true;
        }
    }

    public void decreaseBpm() {
        // At 20 bpm the step delay is 60000/20/4 = 750 ms.
        if (this.bpm > 20) {
            this.bpm--;
            modified = true;
        }
    }

    /**
     * Appends one step and arms the key. An absent, null or true state first stops the other
     * tracks of its type and then becomes false, so the key fires from its next matching step. The
     * step is also passed to a() on the key's current pattern, outside lock, and that array is
     * stored.
     */
    public void addBeat(String key, int step) {
        synchronized (lock) {
            if (!triggerSteps.containsKey(key)) {
                //列表初始化,播放之前添加节拍
                triggerSteps.put(key, new ArrayList<Integer>());
            }
            Boolean enabled = enabledStates.get(key);
            // A key already at false is left alone, so repeated additions do not stop its type
            // again.
            if (!enabledStates.containsKey(key) || enabled == null || enabled == true) {
                stopSameType(key);
                enabledStates.put(key, false);
            }
            List<Integer> steps = triggerSteps.get(key);
            if (steps != null) {
                steps.add(step);
            }
            if (!running) {
                running = true;
                launchTick();
            }
        }
        modified = true;
        //和pattern同步
        LoopPattern[] patterns = getPatterns(key);
        LoopPattern pattern = patterns[getPatternIndex(key)];
        pattern.a(step);
        ((Map) patternsByKey).put(key, patterns);
    }


    public int getBpm() {
        return bpm;
    }

    public LoopPattern getPattern(String key) {
        return getPatterns(key)[getPatternIndex(key)];
    }

    /**
     * The index may point at a stored array or a default one; both have five entries when they
     * come from getPatterns' defaults.
     */
    public int getPatternIndex(String key) {
        Integer index = patternIndexes.get(key);
        return patternIndexes.containsKey(key) && index != null ? index : 0;

    }

    /**
     * Returns the internal map itself, so changes made through it skip lock.
     */
    public Map<String, List<Integer>> getTriggerSteps() {
        return triggerSteps;
    }

    /**
     * Appends the beats to any steps already there and sets the state to null, which leaves the
     * key silent. The chain is not started. Each beat is also passed to a() on the current
     * pattern.
     */
    public void setBeats(String key, int[] beats) {
        synchronized (lock) {
            if (!triggerSteps.containsKey(key)) {
                //列表初始化,播放之前添加节拍
                triggerSteps.put(key, new ArrayList<Integer>());
            }
            for (int i : beats) {
                List<Integer> steps = triggerSteps.get(key);
                if (steps != null) {
                    steps.add(i);
                }
            }
            enabledStates.put(key, null);
        }
        //和pattern同步
        LoopPattern[] patterns = getPatterns(key);
        for (int i : beats) {
            LoopPattern pattern = patterns[getPatternIndex(key)];
            pattern.a(i);
        }
        ((Map) patternsByKey).put(key, patterns);
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isEnabled(String key) {
        Boolean enabled = enabledStates.get(key);
        // A missing key or a null value reads as true, meaning the track does not fire.
        return enabledStates.containsKey(key) && enabled != null ? enabled : true;
    }

    public void toggleEnabled(String key) {
        synchronized (lock) {
            // A key reading true is switched to false after its same-type tracks are stopped, and
            // start() launches the chain if any key exists. A key reading false is switched to
            // true, and stopIfIdle may then end the chain.
            boolean enabled = isEnabled(key);
            if (enabled) {
                stopSameType(key);
                enabledStates.put(key, false);
                start();
            } else {
                enabledStates.put(key, true);
                stopIfIdle();
            }
        }
    }

    /**
     * stopAll runs first so the listener still receives the old keys. The maps are then cleared
     * outside lock, and bpm and currentStep are kept.
     */
    public void reset() {
        stopAll();
        patternIndexes.clear();
        patternsByKey.clear();
        enabledStates.clear();
        triggerSteps.clear();
    }

    public void removeBeat(String key, int step) {
        synchronized (lock) {
            if (!triggerSteps.containsKey(key)) {
                //列表初始化
                triggerSteps.put(key, new ArrayList<Integer>());
            }
            List<Integer> steps = triggerSteps.get(key);
            if (steps != null) {
                // Integer.valueOf makes this List.remove(Object), removing the first equal step,
                // rather than remove(int) by index.
                steps.remove(Integer.valueOf(step));
                // Once the last step is gone the key leaves both maps. A key that was absent gets
                // an empty list above that is removed again here.
                if (steps.size() == 0) {
                    triggerSteps.remove(key);
                    enabledStates.remove(key);
                }
            }

        }
        modified = true;
        //和pattern同步
        LoopPattern[] patterns = getPatterns(key);
        LoopPattern pattern = patterns[getPatternIndex(key)];
        // Passes the step to d() on the current pattern, then stores the array so the change
        // lasts.
        pattern.d(step);
        ((Map) patternsByKey).put(key, patterns);
    }

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                // Cleared first so that every early return below leaves the chain ended, and
                // launchTick can start a new one.
                tickPending = false;
                if (!running) {
                    // Ending the chain resets the step, so the next start plays from step 1.
                    currentStep = 1;
                    return;
                }
                synchronized (pauseLock) {
                    // A paused tick returns without rescheduling and keeps currentStep, so resume
                    // carries on from the same step.
                    if (paused) {
                        return;
                    }
                }
                // The delay is one sixteenth note in integer milliseconds. At 120 bpm: 60000/120 =
                // 500, /4 = 125 ms. At 130 bpm: 60000/130 = 461, /4 = 115 ms.
                long delay = (60 * 1000 / bpm) / 4;
                tickPending = true;
                // The next tick is scheduled before the listeners run, so time spent in them is
                // not added to the interval.
                executor.schedule(tickTask, delay, TimeUnit.MILLISECONDS);
            }
            List<String> trackTriggered = new ArrayList<>();
            synchronized (lock) {
                for (String key : triggerSteps.keySet()) {
                    List<Integer> steps = triggerSteps.get(key);
                    if (steps == null || steps.isEmpty()) {
                        continue;
                    }
                    Boolean enabled = enabledStates.get(key);
                    // A missing or null state counts as silent here, just as in isEnabled.
                    if (!enabledStates.containsKey(key) || enabled == null || enabled) {
                        //只有状态为false的轨道才会触发
                        continue;
                    }
                    for (int i = 0; i < steps.size(); i++) {
                        if (currentStep == steps.get(i)) {
                            trackTriggered.add(key);
                            break;
                        }
                    }

                }
            }
            // Listeners are called outside lock, with the step that was just matched.
            if (beatListener != null) {
                beatListener.onBeat(currentStep);
            }
            if (loopListener != null) {
                loopListener.onTracksTriggered(trackTriggered);
            }
            // After step 16 the walk wraps to 1, giving a 16-step bar.
            if (currentStep >= 16) {
                currentStep = 1;
            } else {
                currentStep++;
            }

        }
    };

    private boolean paused = false;
    /**
     * Guards paused. tickTask reads it while already holding lock.
     */
    private Object pauseLock = new Object();

    /**
     * 暂停循环系统
     */
    public void pause() {
        // Takes only pauseLock. A tick already scheduled will see the flag and end the chain.
        synchronized (pauseLock) {
            paused = true;
        }
    }

    /**
     * 恢复循环系统
     */
    public void resume() {
        // Locks are taken in the same order as in tickTask, lock then pauseLock. If running is
        // false, the relaunched tick just resets the step and ends.
        synchronized (lock) {
            synchronized (pauseLock) {
                if (paused) {
                    paused = false;
                    launchTick();
                }
            }
        }
    }

    /**
     * 恢复循环系统（仅在循环未运行时重新调度）
     */
    public void resumeIfIdle() {
        // Runs the same steps as resume. It relaunches only when paused was set, and launchTick
        // skips the launch while a tick is pending.
        synchronized (lock) {
            synchronized (pauseLock) {
                if (paused) {
                    paused = false;
                    launchTick();
                }
            }
        }
    }

}
