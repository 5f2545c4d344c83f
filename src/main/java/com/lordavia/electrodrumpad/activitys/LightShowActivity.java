/*
 * Runs a guided drum-pad practice screen. It loads a sound packet and a course (bars of pad names
 * with durations), maps the packet's pads onto one of several pad layouts, and lets the player hit
 * pads as PadGameView scrolls note hints. It also scores the run and saves the result, which can
 * unlock the next course. A start-up chain links the parts: a packet load on MyApp's thread pool
 * posts MSG_LOAD_DONE, the audio engine reports each ready pad file as MSG_PAD_NOTE, and once
 * every course pad is ready resetCourseState sets padsLoaded, which lets StartCountdown end and
 * restartCourse begin. During practice the first note starts a MSG_TICK loop that advances a
 * virtual clock until it reaches the course's total duration and the score dialog appears. A
 * demonstration mode replays the bars from a two-thread scheduler, and audio or screen recording
 * can wrap a run; background threads hand their work back through UiHandler, while the shared
 * flags are read and written from both sides.
 */
package com.lordavia.electrodrumpad.activitys;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.commonsdk.biz.proguard.dialog.CourseStopDialog;
import com.bytedance.sdk.commonsdk.biz.proguard.dialog.LightShowScoreDialog;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.google.gson.Gson;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.PadsPageAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.engine.LoopManager;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket;
import com.lordavia.electrodrumpad.entity.Course;
import com.lordavia.electrodrumpad.entity.CourseBar;
import com.lordavia.electrodrumpad.entity.CourseBase;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.CourseLeadBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.UserCourse;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.fragment.SpeedChooseDialog;
import com.lordavia.electrodrumpad.service.PacketResCacheService;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.view.LaunchpadView;
import com.lordavia.electrodrumpad.view.padgame.PadGameView;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.AudioDetailDialog;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.electrodrumpad.widget.FileSaveDialog;
import com.lordavia.electrodrumpad.widget.NoScrollViewPager;
import com.lordavia.electrodrumpad.widget.PadView;
import com.lordavia.electrodrumpad.widget.PadsLayout;
import com.lordavia.electrodrumpad.widget.PermissionTipDialog;
import com.lordavia.minionsaudioengine.AudioEngine;
import com.lordavia.minionsaudioengine.record.RecordListener;
import com.lordavia.minionsaudioengine.record.SimpleRecordListener;
import com.lordavia.minionscore.utils.AppManager;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.minionscore.utils.entity.Audio;
import com.lordavia.viewrecorder.ForbidViewRecordLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import no.agens.depth.lib.DepthLayout;

/**
 * Screen state lives in plain fields shared by the UI thread, the scheduler running playTunesTask
 * and the thread-pool loaders. Most transitions are driven by UiHandler messages, PadGameView
 * callbacks and dialog listeners rather than by direct calls.
 */
public class LightShowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the serialized CourseBase, read in loadCourseFromIntent and also from the course
     * list's result in onActivityResult.
     */
    public static final String EXTRA_COURSE = "EXTRA_COURSE_BEAN";
    /**
     * Boolean result extra from the course list; when true, onActivityResult opens the pads screen
     * for this packet and finishes instead of switching course.
     */
    public static final String SKIP_COURSE = "SKIP_COURSE";
    /**
     * Key for the SoundPacketBase read in onCreate; nearly every method dereferences packetBase,
     * so the activity expects this extra to be present.
     */
    public static final String EXTRA_SOUND_PACKET = "EXTRA_SOUND_PACKET";

    /**
     * Message codes for UiHandler; each background callback turns into one of these so that view
     * work runs on the main looper.
     */
    private static final int MSG_PAD_NOTE = 1;
    private static final int MSG_LOAD_ERROR = 2;
    private static final int MSG_LOAD_DONE = 3;
    private static final int MSG_RECORD_DONE = 4;
    private static final int MSG_PAD_PRESS = 5;
    private static final int MSG_PAD_RELEASE = 6;
    private static final int MSG_ANIM_PADS = 7;
    private static final int MSG_COUNTDOWN_END = 8;
    private static final int MSG_DOWNLOAD_ERROR = 9;
    private static final int MSG_PLAY_TUNES = 10001;
    private static final int MSG_COURSE_END = 10002;
    private static final int MSG_TICK = 10003;

    /**
     * Request code for CourseListActivity, matched in onActivityResult.
     */
    private static final int REQUEST_COURSE = 1;
    /**
     * Values for syncResult; 0 means no save has reported yet, and tickPractice writes 0 on every
     * running tick.
     */
    private static final int SYNC_SUCCESS = 1;
    private static final int SYNC_FAILED = -1;

    /**
     * Initial speed passed to setSpeed; the current speed divides tick and demonstration delays
     * and multiplies the points earned per hit.
     */
    private static final float PLAY_SPEED = 1.0F;
    private static final float SLOW_SPEED = 0.7F;
    private static final float FAST_SPEED = 0.5F;

    private final int STATE_IDLE = 0;
    private final int STATE_PLAYING = 1;
    private final int STATE_PAUSED = 2;
    private final int STATE_RECORDING = 4;
    private final int STATE_LISTENING = 5;
    private final int STATE_FINISHED = 6;

    private RelativeLayout rootLayout;
    private Button toggleButton;
    private Button speedButton;
    private ImageView startStopIcon;
    private ViewGroup startStopLayout;
    private ViewGroup depthRootLayout;

    private LinearLayout countDownLayout;
    private LinearLayout loginLayout;
    private ImageButton quitLoginButton;
    private TextView yesLoginText;
    private TextView noLoginText;
    private TextView countDownText;

    private View pads24View;
    private View pads12View;
    private View pads12PageA;
    private View pads12PageB;
    private NoScrollViewPager padsPager;
    private ProgressBar courseProgressBar;

    private CourseStopDialog practiceStartDialog;
    private LightShowScoreDialog practiceResultDialog;
    AdProgressDialog saveProgressDialog;
    private PermissionTipDialog permissionTipDialog;
    private PopupWindow tipPopup;
    private PopupWindow tipPopupWindow;
    private WindowManager.LayoutParams popupLayoutParams;

    private SharedPreferences integralPrefs;
    private SharedPreferences settingsPrefs;

    private SoundPacketBase packetBase;
    private LoopManager padPlayer;
    PadGameView padGameView;
    private PadsLayout padsLayout;
    private DepthLayout depthLayout;
    private LaunchpadView launchpadView;

    private RecordCountdown recordCountdownTimer;
    private StartCountdown startCountdown;
    private UiHandler uiHandler;
    private PlayMode playMode;

    SoundPacket.Packet[] packets;
    Course course;
    CourseBar[] courseBars;
    CourseBase courseBase = null;
    private CourseBase nextCourse = null;

    // 本小节pad练习状态
    private boolean[] padHitFlags;
    /**
     * Note hint currently due, set by onPadStart and onPadBarStart; its tunes array shrinks as its
     * pads are hit, so a pad scores at most once per hint.
     */
    private PadGameView.PadButton currentPadHint;
    /**
     * Screen offset of the decor view, captured once in onWindowFocusChanged; multi-touch
     * forwarding in dispatchTouchEvent waits until it is set.
     */
    private int[] rootLocation;

    private int playState = -1;
    /**
     * Loaded from the "Integral" preferences; while true, STEP mode shows finger hints on the pads
     * of a paused note. It is persisted as false after the first finished practice.
     */
    private boolean isFirstApp = true;
    /**
     * From the "settings" preferences; when true, recording begins after RecordCountdown instead
     * of immediately.
     */
    private boolean recordingReadySwitch;
    /**
     * Set when the course JSON cannot be parsed, so loadCourseFromIntent skips loading the packet
     * behind the failure dialog.
     */
    private boolean courseLoadFailed = false;
    /**
     * Bar time reported by onPadBarStart; while STEP mode is paused, tickPractice pins elapsedTime
     * to stepTime - 100 so the next running tick lands exactly on stepTime.
     */
    private int stepTime = 0;

    /**
     * Pad views keyed by pad location, which equals the view's resource entry name; filled by
     * loadSoundPacketPads and used for enabling, hint points and hand hints.
     */
    Map<String, PadView> padViewsByLocation = new HashMap<>();
    /**
     * Becomes true once SoundPlayer.checkFiles confirms every course pad file; until then every
     * pad handler returns early.
     */
    boolean padsReady = false;
    /**
     * Every scored press, hit or miss, is counted here and reported by the score dialog together
     * with lastHitDelay and missCount.
     */
    private int pressCount = 0;
    private long lastPressTime = 0L;
    private int lastHitDelay = 0;
    private int missCount = 0;
    /**
     * Gates the start of the MSG_TICK loop so only one loop runs per practice; resetPractice sets
     * it back to true.
     */
    private boolean firstNote = true;
    private long practiceStartTime = 0L;
    private long courseStartTime = 0L;
    /**
     * Running score: plus scorePerNote * speed per hit, minus 3 per miss, minus 5 for a STEP hit
     * more than a second late; clamped to 0..100 only when the course ends.
     */
    private float score = 0.0F;
    private float scorePerNote = 0.0F;
    /**
     * True while the demonstration plays; pad presses, releases and note callbacks are all ignored
     * during it.
     */
    private boolean isCoursePlaying = false;
    /**
     * Read by playTunesTask on the scheduler thread; setting it makes the next run take the end
     * branch and post MSG_COURSE_END.
     */
    private boolean isCourseStopped = false;
    /**
     * Index of the next bar the demonstration plays; advanced on the scheduler thread and reset to
     * 0 when the demonstration ends or starts.
     */
    private int tuneIndex = 0;
    /**
     * Makes playTunesTask wait once for PadGameView's pad load time before the first bar of each
     * demonstration.
     */
    private boolean isFirstTuneLoad = true;
    int barIndex = 0;
    /**
     * One entry per tune of the current bar, rebuilt by resetCourseState.
     */
    private List<PracticeBar> practiceBars = new ArrayList<>();
    /**
     * Written on the UI thread by showPadPoints and polled from a pool thread in
     * StartCountdown.onFinish; volatile makes that write visible to the polling thread.
     */
    private volatile boolean padsLoaded = false;
    /**
     * Runs playTunesTask and its self-scheduled follow-ups; onDestroy calls shutdownNow, which
     * also interrupts a task sleeping in its first-bar wait.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2);
    // 课程所有小节的总时长
    private Long totalDuration = 0L;
    /**
     * Course pad locations split from the comma list in getPads_location; Arrays.asList gives a
     * fixed-size list, so it is replaced rather than edited.
     */
    List<String> padLocations = new ArrayList<>();
    /**
     * Virtual practice clock in milliseconds; each running tick adds 100 whatever the speed, and
     * reaching totalDuration ends the practice.
     */
    private long elapsedTime = 0L;
    private boolean isNewCourse = false;
    /**
     * Passed to the save dialog as its ready flag; saveResultAndShowDialog clears it when it stops
     * a recording, and onSaved sets it back to true after showing the dialog.
     */
    private boolean isFirstRun = true;
    private int syncResult = 0;
    /**
     * Remembered from the practice dialog so that startRecording restarts the course once
     * recording begins.
     */
    private boolean resumeRecording = false;
    // 0: 未录制, 1: 录音, 2: 录屏
    private int recordMode = 1;
    /**
     * True from the start of a recording session until it is stopped; while set, the start/stop
     * button and the score dialog both end the recording and open the save flow.
     */
    private boolean recordingPending;
    /**
     * While true, tickPractice keeps rescheduling but does not advance the clock.
     */
    private boolean isPaused = false;
    /**
     * True when PadGameView paused itself to wait for a STEP hit; resume paths then only flip
     * isPlaying, because the hit itself resumes the game view.
     */
    private boolean isStoppedByView = false;
    /**
     * Set when the speed button interrupts the demonstration, so MSG_COURSE_END opens the speed
     * dialog instead of the practice dialog.
     */
    private boolean restartAfterSpeed = false;
    private boolean isPlaying = false;
    /**
     * Pads currently showing the finger hint, so they can all be hidden after the hit or on reset.
     */
    private List<PadView> handPads = new ArrayList<>();
    private boolean skipResumeWork = false;
    private float speed = 1.0F;

    /**
     * Keeps the page toggle's label matched to the pager page, including swipes made by code.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page 1 shows string b and page 0 string a, the same pairing togglePager and
            // restartCourse use.
            if (position == 1) {
                toggleButton.setText(R.string.b);
            } else {
                toggleButton.setText(R.string.a);
            }
        }
    };

    /**
     * The audio engine's callbacks are turned into UiHandler messages so all view updates happen
     * on the main looper.
     */
    AudioEngine.EngineCallback audioCallback = new AudioEngine.EngineCallback() {
        @Override
        public void onFileReady(String fileName) {
            // The ready file name is used as a pad location key by onPadLoaded, which enables the
            // pad and checks whether all course files are present.
            Message message = uiHandler.obtainMessage(MSG_PAD_NOTE);
            message.obj = fileName;
            message.sendToTarget();
        }

        @Override
        public void onFinished() {
            uiHandler.obtainMessage(MSG_RECORD_DONE).sendToTarget();
        }

        @Override
        public void onError(String message) {
            // A packet the engine cannot play leads to an error dialog that finishes the activity.
            uiHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
        }
    };

    /**
     * Shared by audio and screen recordings; both success and failure restore the pause icon,
     * re-enable the speed button and clear recordMode and recordingPending.
     */
    private RecordListener recordCallback = new SimpleRecordListener() {
        @Override
        public void onStart() {
            // Views wrapped in ForbidViewRecordLayout are hidden while recording runs and shown
            // again in onStop.
            ForbidViewRecordLayout.hideForbidViews();
        }

        @Override
        public void onSaved() {
            // The save dialog only shows when showSaveDialog requested the stop, so the file
            // dialog follows only that path.
            if (saveProgressDialog != null && saveProgressDialog.isShowing()) {
                saveProgressDialog.dismiss();
                // Shows the file dialog with the recordMode that was used before it is cleared
                // below.
                showSaveResult(recordMode, isFirstRun);
                if (!isFirstRun) {
                    isFirstRun = true;
                }
            }
            startStopIcon.setImageResource(R.drawable.icon_pause);
            speedButton.setEnabled(true);
            recordingPending = false;
            recordMode = 0;
        }

        @Override
        public void onStop() {
            ForbidViewRecordLayout.showForbidViews();
        }

        @Override
        public void onFailed() {
            if (saveProgressDialog != null && saveProgressDialog.isShowing()) {
                saveProgressDialog.dismiss();
            }
            i.b(LightShowActivity.this, R.string.record_failed, Toast.LENGTH_SHORT);
            startStopIcon.setImageResource(R.drawable.icon_pause);
            speedButton.setEnabled(true);
            recordingPending = false;
            recordMode = 0;
        }
    };

    // 将控制按钮移出屏幕
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            animateControlsOut();
        }
    };

    /**
     * Cancels a pending hide first so the controls do not slide out while a finger is still down.
     */
    private Runnable showControlsRunnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.removeCallbacks(hideControlsRunnable);
            animateControlsIn();
        }
    };

    /**
     * Posted on every touch-up, so controls slide out 3000 ms after the last touch. A new
     * touch-down removes every pending hide.
     */
    private Runnable scheduleHideRunnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.postDelayed(hideControlsRunnable, 3000L);
        }
    };

    // 演示播放课程：按小节时间依次播放鼓点
    private Runnable playTunesTask = new Runnable() {
        @Override
        public void run() {
            // Plays bars 0 to length-2; each run first schedules the next one after that bar's
            // time divided by speed. For example, with times 0, 800, 600 and speed 0.5, bar 0
            // plays at once, bar 1 1600 ms later, and the end branch runs 1200 ms after that
            // without sending the last bar's tunes.
            if (tuneIndex < courseBars.length - 1 && !isCourseStopped) {
                if (isFirstTuneLoad) {
                    try {
                        // Sleeps on the scheduler thread, not the UI thread, so the first bar
                        // waits for the note views without freezing the screen.
                        Thread.sleep(padGameView.getPadLoadTime());
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    isFirstTuneLoad = false;
                }
                // Scheduling before posting keeps the bar spacing measured from the start of each
                // run.
                scheduler.schedule(playTunesTask,
                        (long) (courseBars[tuneIndex + 1].getTime() / speed), TimeUnit.MILLISECONDS);
                Message message = new Message();
                message.obj = courseBars[tuneIndex].getTunes();
                message.what = MSG_PLAY_TUNES;
                // The tunes are captured into the message before the index advances, so the UI
                // plays this bar and the next run reads the following one.
                tuneIndex++;
                uiHandler.sendMessage(message);
            } else {
                // Resets the demonstration so a new one starts at bar 0 with the first-bar wait,
                // then hands the ending to the UI thread.
                isFirstTuneLoad = true;
                isCourseStopped = true;
                com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().startRecording();
                padPlayer.stopAll();
                tuneIndex = 0;
                Logger.debug("run: 结束");
                Message message = new Message();
                message.what = MSG_COURSE_END;
                uiHandler.sendMessage(message);
            }
        }
    };

    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An edit screen finishing sends this action, and the packet is reloaded so changed
            // pads take effect.
            if ("ACTION_EDIT_FINISHED_RELOAD_PAD".equals(intent.getAction())) {
                preparePacket();
            }
        }
    };

    /**
     * STEP pauses the note view at each unhit note until the right pad is pressed; LIVE keeps
     * scrolling and only moves the hint on.
     */
    public enum PlayMode {STEP, LIVE}

    /**
     * One expected tune of a bar; equality compares only the bar index and pad name and ignores
     * both times.
     */
    private static class PracticeBar {
        boolean needNextIndex = true;
        long clickTime;
        int padIndex;
        long time;
        String pad;

        PracticeBar(long practiceClickLastTime, int practiceIndex, long time, String pad) {
            this.clickTime = practiceClickLastTime;
            this.padIndex = practiceIndex;
            this.time = time;
            this.pad = pad;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PracticeBar) {
                PracticeBar bar = ((PracticeBar) obj);
                return this.padIndex == bar.padIndex && this.pad.equals(bar.pad);
            }
            return false;
        }

        @NonNull
        @Override
        public String toString() {
            return "PracticeBar{" +
                    "practiceClickLastTime=" + clickTime +
                    ", practiceIndex=" + padIndex +
                    ", time=" + time +
                    ", pad='" + pad + '\'' +
                    ", isNeedNextIndex=" + needNextIndex +
                    '}';
        }
    }

    /**
     * Moves the hint point on to the next note after a hit, but only once pads are ready, enabled
     * and no demonstration runs.
     */
    private void onPadReleased(PadView padView) {
        if (!padView.isEnabled()) {
            return;
        }
        if (isCoursePlaying) {
            return;
        }
        if (!padsReady) {
            return;
        }
        showNextPadHint(currentPadHint);
    }

    /**
     * Runs on pad release through PadsLayout. When SoundPlayer reports a zero duration for this
     * pad's file, it is given the pad via setOutputPath.
     */
    private void onPadDown(PadView padView) {
        if (!padView.isEnabled()) {
            return;
        }
        if (isCoursePlaying) {
            return;
        }
        if (!padsReady) {
            return;
        }
        String padName = getResources().getResourceEntryName(padView.getId());
        if (com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getFileDuration(padName) == 0) {
            com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setOutputPath(padView.getPad());
        }
    }

    /**
     * Gives the launchpad view the light sequence of each packet entry at this location; when
     * several match, the last call wins.
     */
    private void showLightsForPad(String padName) {
        SoundPacket packet = packetBase;
        if (packet == null || packet.getSoundPacketInfo() == null) {
            return;
        }

        for (SoundPacket.Packet padPacket : packetBase.getSoundPacketInfo().getData()) {
            if (padPacket.getPad_location().equals(padName) && padPacket.getMVTLights() != null) {
                launchpadView.setMusic(padPacket.getMVTLights());
            }
        }
    }

    /**
     * Looks the id up in the layout that setupPadModel made visible: model 3 the single 12 grid,
     * model 2 the 24 grid, models 1 and 4 page A then page B. Any other model searches the whole
     * activity.
     */
    private PadView findPadView(int id) {
        if (packetBase.getPadModel() == 3) {
            return pads12View.findViewById(id);
        }
        if (packetBase.getPadModel() == 2) {
            return pads24View.findViewById(id);
        }
        if (packetBase.getPadModel() == 1 || packetBase.getPadModel() == 4) {
            PadView view = pads12PageA.findViewById(id);
            if (view == null) {
                view = pads12PageB.findViewById(id);
            }
            return view;
        }
        return findViewById(id);
    }

    /**
     * A pad with loop steps toggles its loop and refreshes its beat animation; any other pad stops
     * sounds of the same type and then plays once.
     */
    private void handlePadDown(PadView padView) {
        if (!padView.isEnabled()) {
            return;
        }
        if (isCoursePlaying) {
            return;
        }
        if (!padsReady) {
            return;
        }
        if (padPlayer.getPattern(padView.getPad()).getSteps().size() > 0) {
            padPlayer.toggleEnabled(padView.getPad());
            padView.refreshBpmAnimation();
            return;
        }
        padPlayer.stopSameType(padView.getPad());
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setFileSource(padView.getPad(), false);
    }

    /**
     * Static with a weak reference, so delayed messages such as the 200 ms releases never keep a
     * finished activity alive; messages arriving after destroy are dropped.
     */
    private static class UiHandler extends Handler {

        private WeakReference<LightShowActivity> activityRef;

        public UiHandler(LightShowActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            LightShowActivity act = activityRef.get();
            if (act.destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_PAD_NOTE:
                    act.onPadLoaded(msg.obj.toString());
                    break;
                case MSG_LOAD_ERROR:
                    act.showErrorDialog(R.string.music_packet_error);
                    break;
                // Order matters: release the old engine state, reset the looper, start loading the
                // packet (which streams MSG_PAD_NOTE), then map pads. The pad-ready messages reach
                // this same handler, so they are handled only after padViewsByLocation is filled
                // here.
                case MSG_LOAD_DONE:
                    com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().release();
                    act.padPlayer.reset();
                    com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().loadPacket(act.packetBase, act.audioCallback);
                    act.padsReady = false;
                    act.loadSoundPacketPads();
                    act.padGameView.setCourse(act.course, act.packets);
                    act.padGameView.restart();
                    break;
                // Loop tracks triggered by LoopManager: each pad is pressed visually and played,
                // and one delayed MSG_PAD_RELEASE carrying the same list lifts them all 200 ms
                // later.
                case MSG_PAD_PRESS: {
                    List<String> pressPads = (List<String>) msg.obj;
                    for (String pad : pressPads) {
                        act.findPadView(act.getResources()
                                        .getIdentifier(pad, "id", act.getPackageName()))
                                .setPressed(true);
                        act.padPlayer.stopSameType(pad);
                        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setFileSource(pad, false);
                    }
                    Message releaseMessage = new Message();
                    releaseMessage.what = MSG_PAD_RELEASE;
                    releaseMessage.obj = pressPads;
                    act.uiHandler.sendMessageDelayed(releaseMessage, 200L);
                    break;
                }
                case MSG_PAD_RELEASE:
                    for (String pad : (List<String>) msg.obj) {
                        act.findPadView(act.getResources()
                                .getIdentifier(pad, "id", act.getPackageName())).setPressed(false);
                    }
                    break;
                case MSG_ANIM_PADS:
                    for (String pad : (List<String>) msg.obj) {
                        act.findPadView(act.getResources()
                                .getIdentifier(pad, "id", act.getPackageName())).stopBpmAnimation();
                    }
                    break;
                // Sent by StartCountdown only after padsLoaded is true, so the course starts with
                // hint points already shown.
                case MSG_COUNTDOWN_END:
                    act.countDownLayout.setVisibility(View.GONE);
                    act.restartCourse();
                    break;
                case MSG_DOWNLOAD_ERROR:
                    act.showErrorDialog(R.string.unsport_sound_packet_re_download);
                    break;
                case MSG_PLAY_TUNES:
                    act.playPadsFromMessage((String[]) msg.obj);
                    break;
                // Demonstration finished: practice state is reset and isPlaying is set true, so
                // showPracticeStartDialog opens its dialog rather than starting the course
                // straight away.
                case MSG_COURSE_END:
                    act.isCoursePlaying = false;
                    act.resetPractice();
                    Logger.debug("WHAT_COURSE_PLAY_END initPractice");
                    act.resetCourseState();
                    act.isPlaying = true;
                    if (act.restartAfterSpeed) {
                        act.restartAfterSpeed = false;
                        act.showSpeedDialog(false);
                    } else {
                        act.showPracticeStartDialog(true);
                    }
                    // Undoes the keep-screen-on flag that startPlayback added.
                    act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case MSG_TICK:
                    act.tickPractice();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drives the practice clock in 100 ms virtual steps every 100 / speed real ms. At speed 0.5 a
     * tick fires every 200 ms, so a 10000 ms course takes 20 s of real time.
     */
    private void tickPractice() {
        if (isPaused) {
            if (playMode == PlayMode.STEP) {
                elapsedTime = stepTime - 100;
            }
            uiHandler.sendEmptyMessageDelayed(MSG_TICK, (long) (100.0F / speed));
            return;
        }
        elapsedTime += 100L;
        syncResult = 0;
        // A score dialog already on screen stops the loop without rescheduling, so the result is
        // saved once.
        if (elapsedTime >= totalDuration) {
            if (practiceResultDialog != null && practiceResultDialog.isShowing()) {
                return;
            }
            if (score < 0.0F) {
                score = 0.0F;
            }
            if (score > 100.0F) {
                score = 100.0F;
            }
            // The score is capped at 3 points below 100 per miss. For example, 97.6 with 2 misses
            // floors to 97 and is capped to 94, while 99.4 with no misses floors to 99 and is
            // reported as 100.
            int calculatedScore = (int) Math.floor(score);
            if (calculatedScore > 100 - missCount * 3) {
                calculatedScore = 100 - missCount * 3;
            }
            // 99分按满分计
            int finalScore = calculatedScore == 99 ? 100 : calculatedScore;
            if (finalScore <= 0) {
                finalScore = 0;
            }
            // The first finished practice turns off first-use finger hints for later runs.
            integralPrefs.edit().putBoolean("firstApp", false).apply();
            isFirstApp = false;
            saveResultAndShowDialog(finalScore, false, courseBase);
        } else {
            // Percentage of the course done; 2500 ms of 10000 ms gives 25.
            long progress = elapsedTime * 100L / totalDuration;
            courseProgressBar.setProgress((int) progress);
            uiHandler.sendEmptyMessageDelayed(MSG_TICK, (long) (100.0F / speed));
        }
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel; 80 dp at density 2.75 gives
        // 220.5, which becomes 220.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The file dialog's type comes from the recording mode (1 audio, 2 video), and its listener
     * receives both the mode and the ready flag.
     */
    private void showSaveResult(int recordWeightMode, boolean isRecordReady) {
        FileSaveDialog saveDialog = new FileSaveDialog(this, this.getResources(),
                FileSaveDialog.toFileType(recordWeightMode), packetBase.getPacket_name());
        saveDialog.setCancelable(false);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setSaveListener(new SaveDialogListener(this, isRecordReady, recordWeightMode));
        saveDialog.show();
    }

    private void setGroupEnabled(ViewGroup vg, boolean isEnabled) {
        vg.setEnabled(isEnabled);
        for (int index = 0; index < vg.getChildCount(); index++) {
            vg.getChildAt(index).setEnabled(isEnabled);
        }
    }

    /**
     * PadGameView reports notes as they arrive, bars as they start and finish, page hints and hit
     * animations. Each practice callback ignores the demonstration.
     */
    private void setupGameListener() {
        padGameView.setEventListener(new PadGameView.PadEventListener() {
            @Override
            public void onPadStart(PadGameView.PadButton btn) {
                if (isCoursePlaying) {
                    return;
                }
                currentPadHint = btn;
                // Below API 19 the note view cannot be paused (pause2 and resume2 are always
                // guarded), so STEP waiting and LIVE hint skipping are both skipped.
                if (Build.VERSION.SDK_INT < 19) {
                    return;
                }

                // A note arriving unhit in STEP mode freezes the view, optionally shows finger
                // hints, and stamps lastPressTime for the slow-hit penalty in the press handler.
                if (!padHitFlags[btn.index] && playMode == PlayMode.STEP) {
                    padGameView.pause2();
                    // 首次使用时显示手指提示
                    if (isFirstApp) {
                        for (String padName : btn.tunes) {
                            PadView padView = padViewsByLocation.get(padName);
                            if (padView != null) {
                                showHandHint(padView);
                            }
                        }
                    }
                    isPaused = true;
                    isStoppedByView = true;
                    lastPressTime = System.currentTimeMillis();
                }

                // In LIVE mode an unhit note is not waited for: if it is still listed, the hint
                // moves on and the button is dropped from the list.
                if (!padHitFlags[currentPadHint.index] && playMode == PlayMode.LIVE) {
                    Iterator<PadGameView.PadButton> iterator = padGameView.getPadBtns().iterator();
                    PadGameView.PadButton item;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        item = iterator.next();
                    } while (item.index != btn.index);
                    showNextPadHint(btn);
                    padGameView.getPadBtns().remove(item);
                }
            }

            @Override
            public void onBarsFinished() {
                handPads.clear();
            }

            @Override
            public void onAnimationReady(Animator animator, View greenStar) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        greenStar.setVisibility(View.VISIBLE);
                        animator.start();
                    }
                });
            }

            @Override
            public void onScoreHit(int mode) {
                // Switches the pager to the page given by mode so the due pad is on screen.
                if (padsPager != null && padsPager.getCurrentItem() != mode) {
                    if (mode == 0) {
                        padsPager.setCurrentItem(0);
                        toggleButton.setText(R.string.a);
                    } else {
                        padsPager.setCurrentItem(1);
                        toggleButton.setText(R.string.b);
                    }
                }
            }

            // Each new bar marks its button unhit and records its time. On the very first bar it
            // also stamps the start times and starts the tick loop once.
            @Override
            public void onPadBarStart(PadGameView.PadButton btn, int stepTime) {
                if (isCoursePlaying) {
                    return;
                }
                padHitFlags[btn.index] = false;
                LightShowActivity.this.stepTime = stepTime;
                currentPadHint = btn;
                if (firstNote) {
                    if (barIndex == 0 && practiceStartTime == 0L) {
                        practiceStartTime = courseStartTime = System.currentTimeMillis();
                    }
                    uiHandler.sendEmptyMessage(MSG_TICK);
                    firstNote = false;
                }
            }
        });
    }

    /**
     * Sets the layout, reads both preference files and binds views; it must run before any other
     * setup touches a view.
     */
    private void loadConfig() {
        setContentView(R.layout.activity_lightshow);

        integralPrefs = getSharedPreferences("Integral", MODE_PRIVATE);
        isFirstApp = integralPrefs.getBoolean("firstApp", true);
        settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE);
        recordingReadySwitch = settingsPrefs.getBoolean("recording_ready_sw", true);
        rootLayout = findViewById(R.id.layout_root);
        padGameView = findViewById(R.id.pad_game);
        padGameView.setHitRangeRate(2f);
        padsLayout = findViewById(R.id.rl_pads);
        toggleButton = findViewById(R.id.ab_icon_2);
        toggleButton.setOnClickListener(this);
        countDownLayout = findViewById(R.id.count_down);
        loginLayout = findViewById(R.id.is_login);
        quitLoginButton = findViewById(R.id.quit_lgoin);
        yesLoginText = findViewById(R.id.yes_login);
        noLoginText = findViewById(R.id.no_login);
        loginLayout.setVisibility(View.GONE);
        countDownText = findViewById(R.id.count_down_time);
        countDownLayout.setVisibility(View.GONE);
        pads24View = findViewById(R.id.pads_24);
        pads12View = findViewById(R.id.pads_12);
        courseProgressBar = findViewById(R.id.progressBar);
        padsPager = findViewById(R.id.viewPager);
        startStopIcon = findViewById(R.id.startOrstop);
        startStopIcon.setOnClickListener(this);
        startStopLayout = findViewById(R.id.start_stop_layout);
        speedButton = findViewById(R.id.label_speed);
        depthRootLayout = findViewById(R.id.depth_root);
    }

    private void animateControlsOut() {
        // Slides the controls 80 dp out; with lastLayoutDirection 0 they move left, otherwise
        // right.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("translationX",
                dpToPx(SplashActivity.lastLayoutDirection == 0 ? -80 : 80));
        ObjectAnimator labelSpeedAnim = ObjectAnimator.ofPropertyValuesHolder(speedButton, pvh);
        ObjectAnimator startButtonAnim = ObjectAnimator.ofPropertyValuesHolder(startStopLayout, pvh);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500L);
        animatorSet.playTogether(labelSpeedAnim, startButtonAnim);
        animatorSet.start();
    }

    /**
     * Pads are not mapped yet, so the course is applied without touching pads, and the packet is
     * loaded only if the course JSON parsed.
     */
    private void loadCourseFromIntent() {
        CourseBase course = (CourseBase) getIntent().getSerializableExtra(EXTRA_COURSE);
        if (course != null) {
            applyCourse(course, false);
            if (!courseLoadFailed) {
                preparePacket();
            }
        }
    }

    /**
     * Course type 1 or 2 selects LIVE and 0 selects STEP; any other type keeps the previous mode.
     * With updatePads, used when switching courses in place, only the new course's pads are
     * enabled, and ready files mark the pads ready at once.
     */
    private void applyCourse(CourseBase course, boolean updatePads) {
        if (course.getCourse_type() == 1) {
            playMode = PlayMode.LIVE;
        } else if (course.getCourse_type() == 0) {
            playMode = PlayMode.STEP;
        } else if (course.getCourse_type() == 2) {
            playMode = PlayMode.LIVE;
        }

        courseBase = course;
        Logger.debug("当前教程:" + courseBase.toString());
        loadCourseJson();

        if (updatePads) {
            padsReady = false;

            // 只启用当前课程用到的 pad
            for (PadView padView : padViewsByLocation.values()) {
                String padLocation = getResources().getResourceEntryName(padView.getId());
                if (!courseBase.getPads_location().contains(padLocation)) {
                    padView.setEnabled(false);
                    continue;
                }
                padView.setEnabled(true);
            }

            // When all files for the new course are already loaded, no MSG_PAD_NOTE will arrive to
            // do this, so it is done here.
            if (com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().checkFiles(padLocations)) {
                padsReady = true;
                resetCourseState();
            }
        }
    }

    private void setupTouchListener() {
        // Returning true on down is what makes the matching up arrive here: down shows the
        // controls, up schedules hiding them.
        depthRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int actionMasked = event.getActionMasked();
                if (actionMasked != MotionEvent.ACTION_DOWN) {
                    if (actionMasked != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    scheduleHideRunnable.run();
                    return true;
                }
                showControlsRunnable.run();
                return true;
            }
        });
        // Starts the first 3000 ms hide timer right after setup.
        scheduleHideRunnable.run();
    }

    private void initDepthViews() {
        depthLayout = findViewById(R.id.depth_view);
        launchpadView = findViewById(R.id.lpd_view);
    }

    private void initAudioEngine() {
        padPlayer = new LoopManager();
        // LoopManager callbacks arrive as pad lists and are forwarded as messages so the pad views
        // are changed on the UI thread.
        padPlayer.registerLoopListener(new LoopManager.LoopListener() {
            @Override
            public void onTracksTriggered(List<String> pads) {
                Message message = uiHandler.obtainMessage(MSG_PAD_PRESS);
                message.obj = pads;
                message.sendToTarget();
            }

            @Override
            public void onTracksStopped(List<String> pads) {
                Message message = uiHandler.obtainMessage(MSG_ANIM_PADS);
                message.obj = pads;
                message.sendToTarget();
            }
        });
    }

    /**
     * Starts the demonstration: pad input is locked by isCoursePlaying, the screen is kept on,
     * hint points are cleared and playTunesTask begins at bar 0.
     */
    private void startPlayback() {
        isCoursePlaying = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tuneIndex = 0;
        // 清除课程音轨指引
        for (String padName : padLocations) {
            PadView padView = padViewsByLocation.get(padName);
            if (padView != null) {
                padView.setPointVisibility(View.GONE);
            }
        }
        scheduler.execute(playTunesTask);
    }

    private void animateControlsIn() {
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("translationX", 0.0F);
        ObjectAnimator labelSpeedAnim = ObjectAnimator.ofPropertyValuesHolder(speedButton, pvh);
        ObjectAnimator startButtonAnim = ObjectAnimator.ofPropertyValuesHolder(startStopLayout, pvh);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500L);
        animatorSet.playTogether(labelSpeedAnim, startButtonAnim);
        animatorSet.start();
    }

    /**
     * The only way pages change for the user, since setupPadsPager turns swiping off.
     */
    private void togglePager() {
        if (padsPager.getCurrentItem() == 0) {
            padsPager.setCurrentItem(1);
            toggleButton.setText(R.string.b);
        } else {
            padsPager.setCurrentItem(0);
            toggleButton.setText(R.string.a);
        }
    }

    /**
     * Non-cancelable error dialog without buttons; its confirm path finishes the activity.
     */
    private void showErrorDialog(int messageId) {
        ConfirmDialog errorDialog = new ConfirmDialog(this, messageId, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onYes() {
                finish();
            }

            @Override
            public void onNo() {
            }
        });
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.hideButtons();
        errorDialog.show();
    }

    private void showHandHint(PadView padView) {
        padView.setHandVisibility(View.VISIBLE);
        handPads.add(padView);
    }

    /**
     * Updates the stored record for the finished course, unlocks the next course when the score
     * reaches the unlock score, then opens the score dialog. The bestScore shown is the best
     * before this run, and 0 for a first attempt.
     */
    private void saveResultAndShowDialog(int score, boolean isScoreDialog, CourseBase courseBase) {
        boolean isNext;
        int courseType;
        int bestScore;
        // 当前是内置课程
        if (courseBase instanceof CourseBean) {
            CourseBean courseBean = (CourseBean) courseBase;
            // A first attempt stores the score as both last and best with lock flag 1.
            if (courseBean.getUserCourse() == null) {
                saveUserCourse(courseBean.getId(), score, score, 1);
                courseBean.setUserCourse(new UserCourse(courseBean.getId(), score, score, 1,
                        UserRepository.getInstance().getUserId()));
                bestScore = 0;
            } else {
                // The old best is captured before being raised, so the dialog can compare against
                // it.
                bestScore = courseBean.getUserCourse().getBest_score();
                courseBean.getUserCourse().setLast_score(score);
                if (score > bestScore) {
                    courseBean.getUserCourse().setBest_score(score);
                }
                saveUserCourse(courseBean.getUserCourse().getCourse_id(), courseBean.getUserCourse().getLast_score(),
                        courseBean.getUserCourse().getBest_score(), courseBean.getUserCourse().getIs_lock());
                courseBean.setUserCourse(new UserCourse(courseBean.getUserCourse().getCourse_id(),
                        courseBean.getUserCourse().getLast_score(),
                        courseBean.getUserCourse().getBest_score(),
                        courseBean.getUserCourse().getIs_lock(),
                        UserRepository.getInstance().getUserId()));
            }

            // The next course is the one at index + 1 for the same music; only a course with no
            // record yet is unlocked, with zero scores.
            CourseBean nextBean = SoundPacketDao.getInstance().queryNextCourse(courseBean.getMusic_id(), courseBean.getIndex() + 1);
            isNext = nextBean != null;
            // 分数达到解锁分数时解锁下一课程
            if (nextBean != null && nextBean.getUserCourse() == null && score >= this.courseBase.getUnlock_score()) {
                saveUserCourse(nextBean.getId(), 0, 0, 1);
                nextBean.setUserCourse(new UserCourse(nextBean.getId(),
                        0,
                        0, 1,
                        UserRepository.getInstance().getUserId()
                ));
            }
            courseType = nextBean == null ? -1 : nextBean.getCourse_type();
            nextCourse = nextBean;
        } else {
            isNext = false;
            courseType = -1;
            bestScore = 0;
        }

        // 当前是可下载课程
        if (courseBase instanceof CourseLeadBean) {
            CourseLeadBean courseLeadBean = (CourseLeadBean) courseBase;
            if (courseLeadBean.getUserLeadCourse() == null) {
                saveUserCourse(courseLeadBean.getId(), score, score, 1);
                courseLeadBean.setUserLeadCourse(new UserCourse(courseLeadBean.getId(), score, score, 1, -1));
            } else {
                bestScore = courseLeadBean.getUserLeadCourse().getBest_score();
                courseLeadBean.getUserLeadCourse().setLast_score(score);
                if (score > bestScore) {
                    courseLeadBean.getUserLeadCourse().setBest_score(score);
                }
                saveUserCourse(courseLeadBean.getUserLeadCourse().getCourse_id(), courseLeadBean.getUserLeadCourse().getLast_score(),
                        courseLeadBean.getUserLeadCourse().getBest_score(), courseLeadBean.getUserLeadCourse().getIs_lock());
                courseLeadBean.setUserLeadCourse(new UserCourse(courseLeadBean.getUserLeadCourse().getCourse_id(),
                        courseLeadBean.getUserLeadCourse().getLast_score(),
                        courseLeadBean.getUserLeadCourse().getBest_score(),
                        courseLeadBean.getUserLeadCourse().getIs_lock(),
                        UserRepository.getInstance().getUserId()));
            }
            CourseLeadBean nextLeadBean = SoundPacketDao.getInstance()
                    .queryNextLeadCourse(courseLeadBean.getCommunity_music_id(), courseLeadBean.getIndex() + 1);
            isNext = nextLeadBean != null;
            if (nextLeadBean != null && nextLeadBean.getUserLeadCourse() == null && score >= this.courseBase.getUnlock_score()) {
                saveUserCourse(nextLeadBean.getId(), 0, 0, 1);
                nextLeadBean.setUserLeadCourse(new UserCourse(nextLeadBean.getId(),
                        0,
                        0, 1,
                        UserRepository.getInstance().getUserId()));
            }
            courseType = nextLeadBean != null ? nextLeadBean.getCourse_type() : -1;
            nextCourse = nextLeadBean;
        }

        // 首次达到解锁分数时直接进入下一课程
        boolean goNext = score >= this.courseBase.getUnlock_score() && bestScore < this.courseBase.getUnlock_score()
                && !(UserRepository.getInstance().getUser() == null) ? true : isScoreDialog;
        // The passed bestScore decides the dialog's first-clear case: with unlock score 60,
        // previous best 50 and score 70, goNext is true when a user is signed in; otherwise it
        // falls back to isScoreDialog.
        practiceResultDialog = new LightShowScoreDialog(
                this, score, bestScore,
                courseBase.getUnlock_score(),
                isNext,
                goNext,
                isNewCourse,
                packetBase.getMusic_model(),
                playMode,
                pressCount,
                lastHitDelay, missCount, courseType, 0);
        // Retry resets the clock and state and replays the 3 s countdown, which ends in
        // restartCourse.
        practiceResultDialog.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPractice();
                Logger.debug("updatePracticingProgress initPractice");
                resetCourseState();
                startCountdown.start();
            }
        });
        practiceResultDialog.setScoreListener(new LightShowScoreDialog.LightShowScoreListener() {
            @Override
            public void onSelect(boolean isCourseStart) {
                // A save answered with the failure code keeps the player on this course and resets
                // it instead of moving on.
                if (syncResult == SYNC_FAILED) {
                    i.c(LightShowActivity.this, getString(R.string.no_synchronization));
                    resetCourseState();
                    resetPractice();
                    practiceResultDialog.dismiss();
                    return;
                }
                resetPractice();
                practiceResultDialog.dismiss();
                isNewCourse = false;
                onPracticeResult(isCourseStart, nextCourse);
            }
        });
        practiceResultDialog.setCanceledOnTouchOutside(false);
        practiceResultDialog.setCancelable(false);
        practiceResultDialog.show();
        // A recording still running when the score appears is stopped here; isFirstRun false makes
        // the file dialog open with that flag, and onSaved then restores it.
        if (recordingPending) {
            isFirstRun = false;
            recordingPending = false;
            speedButton.setEnabled(true);
            showSaveDialog();
            startStopIcon.setImageResource(R.drawable.icon_pause);
        }
    }

    private void showPermissionTip(String permissionTip) {
        if (permissionTipDialog != null && permissionTipDialog.isShowing()) {
            return;
        }
        permissionTipDialog = new PermissionTipDialog(this);
        permissionTipDialog.setCallback(new PermissionTipDialog.PermissionTipCallback() {
            @Override
            public void onCancel() {
                permissionTipDialog.dismiss();
                permissionTipDialog = null;
            }

            @Override
            public void onConfirm() {
            }
        });
        permissionTipDialog.setDescription(Html.fromHtml(permissionTip));
        permissionTipDialog.show();
    }

    /**
     * The progress dialog is created once and reused. It is given to SoundPlayer through onStarted
     * with recordCallback, and is dismissed in that callback's onSaved or onFailed; loop playback
     * pauses meanwhile.
     */
    private void showSaveDialog() {
        if (saveProgressDialog == null) {
            saveProgressDialog = new AdProgressDialog(this);
            saveProgressDialog.setShowAds(false);
            saveProgressDialog.setMessage(getString(R.string.saveing));
            saveProgressDialog.setCanceledOnTouchOutside(false);
            saveProgressDialog.setCancelable(false);
            saveProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        saveProgressDialog.setMessage(getString(R.string.in_processing));
        saveProgressDialog.show();
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onStarted(recordCallback);
        padPlayer.pause();
    }

    private void setupSpeedButton() {
        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // During the demonstration the button first stops it; restartAfterSpeed then makes
                // the course-end message open the speed dialog.
                if (isCoursePlaying) {
                    isPaused = true;
                    isPlaying = false;
                    restartAfterSpeed = true;
                    if (Build.VERSION.SDK_INT >= 19) {
                        padGameView.pause2();
                    }
                    restartPlayback();
                    return;
                }
                // When practice has already started (firstNote false), cancelling the dialog
                // restarts the course instead of resuming it.
                showSpeedDialog(!firstNote);
            }
        });
        setSpeed(PLAY_SPEED);
    }

    /**
     * Returns the course to bar 0: sounds stopped, score and timestamps cleared, practiceBars
     * rebuilt from bar 0 and its hint points shown. That last step sets padsLoaded, which
     * StartCountdown waits for. courseBars must already be loaded.
     */
    final void resetCourseState() {
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().startRecording();
        padPlayer.stopAll();
        barIndex = 0;
        score = 0.0F;
        practiceStartTime = 0L;
        courseStartTime = 0L;

        for (String padName : padLocations) {
            PadView padView = padViewsByLocation.get(padName);
            if (padView != null) {
                padView.setPointVisibility(View.GONE);
            }
        }
        practiceBars.clear();
        String[] tunes = courseBars[barIndex].getTunes();
        for (String tune : tunes) {
            practiceBars.add(new PracticeBar(courseStartTime, barIndex, courseBars[barIndex].getTime(), tune));
        }
        showPadPoints(tunes);
        courseProgressBar.setProgress(0);
    }

    /**
     * The button label shows the factor, such as "0.7x", and PadGameView scales its scrolling by
     * the same value.
     */
    private void setSpeed(float speed) {
        speedButton.setText(speed + "x");
        padGameView.setSpeedTime(speed);
        this.speed = speed;
    }

    /**
     * Pages A and B are inflated here; findPadView and loadSoundPacketPads search them in that
     * order. Swiping is disabled so only code and the toggle change pages.
     */
    private void setupPadsPager() {
        LayoutInflater inflater = getLayoutInflater();
        pads12PageA = inflater.inflate(R.layout.layout_pads_12, null);
        pads12PageB = inflater.inflate(R.layout.layout_pads_12_b, null);
        List<View> pages = new ArrayList<>();
        pages.add(pads12PageA);
        pages.add(pads12PageB);
        padsPager.setAdapter(new PadsPageAdapter(pages));
        padsPager.setCurrentItem(0);
        padsPager.setScanScroll(false);
        padsPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Each tick pre-decrements from 4, so the first value shown is 3 and a tick reaching 0 shows
     * nothing.
     */
    private class StartCountdown extends CountDownTimer {
        private int seconds = 4;

        public StartCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countDownLayout.setVisibility(View.VISIBLE);
            if (--seconds != 0) {
                countDownText.setText("" + seconds);
            }
        }

        @Override
        public void onFinish() {
            // Polls padsLoaded every 500 ms on a pool thread, so the course never starts before
            // its hint points exist; seconds is reset so a retry counts from 3 again.
            MyApp.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 等待 pad 提示加载完成
                        while (!LightShowActivity.this.padsLoaded) {
                            Thread.sleep(500L);
                        }
                        seconds = 4;
                        uiHandler.sendEmptyMessage(MSG_COUNTDOWN_END);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    private void initHandler() {
        uiHandler = new UiHandler(this);
    }

    /**
     * Called once per ready pad file: the pad is enabled only if the course uses it. The first
     * time all course files are present, pads become ready and the course state is built.
     */
    private void onPadLoaded(String padName) {
        PadView padView = padViewsByLocation.get(padName);
        if (padView != null) {
            if (!courseBase.getPads_location().contains(padName)) {
                padView.setEnabled(false);
            } else {
                padView.setEnabled(true);
            }
        }
        if (padsReady) {
            return;
        }
        if (com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().checkFiles(padLocations)) {
            padsReady = true;
            resetCourseState();
        }
    }

    /**
     * Fills packets and padViewsByLocation from the packet, looking each location up in the layout
     * for the pad model. It then installs the press listener on PadsLayout and applies the packet
     * background.
     */
    final void loadSoundPacketPads() {
        List<SoundPacket.Packet> packetList = packetBase.getSoundPacketInfo().getData();
        this.packets = packetList.toArray(new SoundPacket.Packet[packetList.size()]);
        padPlayer.setBpm(packetBase.getSoundPacketInfo().getBpm());
        for (SoundPacket.Packet packet : packetList) {
            String padLocation = packet.getPad_location();
            int padId = getResources().getIdentifier(padLocation, "id", getPackageName());

            PadView padView = null;
            if (packetBase.getPadModel() != 1 && packetBase.getPadModel() != 4) {
                if (packetBase.getPadModel() == 2) {
                    padView = (PadView) pads24View.findViewById(padId);
                } else if (packetBase.getPadModel() == 3) {
                    padView = (PadView) pads12View.findViewById(padId);
                }
            } else {
                padView = (PadView) pads12PageA.findViewById(padId);
                if (padView == null) {
                    padView = (PadView) pads12PageB.findViewById(padId);
                }
            }

            if (padView != null) {
                padView.setPadBg(packet.getPadBgDrawable());
                padView.setVolume(packet.getVolume());
                if (packet.getKey_code() != null) {
                    padView.setLabelText(packet.getKey_code());
                }
                padView.setPadLooper(padPlayer);
                // Pads with a loop index become loop pads; handlePadDown later toggles them
                // instead of playing them once.
                if (packet.getBpm_loop_index() != null && packet.getBpm_loop_index().length > 0) {
                    padPlayer.setBeats(padLocation, packet.getBpm_loop_index());
                    padView.refreshBpmPlayVisibility();
                }
                // Every pad starts disabled and is enabled by onPadLoaded once its file is ready
                // and the course uses it.
                padView.setEnabled(false);
                padViewsByLocation.put(padLocation, padView);
            }
        }
        padsLayout.setPadsAndListener(padViewsByLocation.values(), new PadsLayout.PadPressListener() {
            @Override
            public void onPadPressed(PadView padView) {
                if (isCoursePlaying) {
                    return;
                }
                // Counted before any checks, so presses made before the first hint still count.
                pressCount++;
                handlePadDown(padView);
                String padLocation = getResources().getResourceEntryName(padView.getId());
                // Before the first note arrives the pad still plays but scores nothing.
                if (currentPadHint == null) {
                    return;
                }
                boolean isPadHit = false;
                // A pad in the current hint scores and is removed from the hint. For example, with
                // 21 notes scorePerNote is 5, and at speed 0.5 a hit adds 2.5.
                for (String hintPad : currentPadHint.tunes) {
                    if (padLocation.equals(hintPad)) {
                        score += scorePerNote * speed;
                        currentPadHint.tunes = removeFromArray(currentPadHint.tunes, padLocation);
                        isPadHit = true;
                        break;
                    }
                }
                // A pad outside the hint costs 3 points and a miss, and the note view gets a
                // listener that hides the notes it reports.
                if (!isPadHit) {
                    padGameView.showPadsAfterDelay(new PadGameView.PadsLoadedListener() {
                        @Override
                        public void onPadsLoaded(List<ImageView> notes, final View background) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (ImageView note : notes) {
                                        note.setVisibility(View.GONE);
                                    }
                                    background.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    score -= 3.0F;
                    missCount++;
                } else {
                    padGameView.showPadsForTunes(new PadGameView.PadsLoadedListener() {
                        @Override
                        public void onPadsLoaded(List<ImageView> notes, final View background) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (ImageView note : notes) {
                                        note.setVisibility(View.GONE);
                                    }
                                    background.setVisibility(View.GONE);
                                }
                            });
                        }
                    }, padLocation);
                }
                // 单步模式：停在音符处，按中后继续
                if (playMode == PlayMode.STEP) {
                    // Only the first hit on a paused note counts. If the view was waiting, the
                    // wait since it stopped is reported, and more than 1000 ms costs 5 points. The
                    // hit then resumes the view, clears finger hints, marks the note and moves the
                    // hint on.
                    if (isPadHit && !padHitFlags[currentPadHint.index]) {
                        if (isPaused) {
                            long duration = System.currentTimeMillis() - lastPressTime;
                            lastHitDelay = (int) duration;
                            if (duration > 1000L) {
                                score -= 5.0F;
                            }
                        }
                        if (Build.VERSION.SDK_INT >= 19) {
                            padGameView.resume2();
                        }
                        for (PadView view : handPads) {
                            view.setHandVisibility(View.GONE);
                        }
                        handPads.clear();
                        padHitFlags[currentPadHint.index] = true;
                        isPaused = false;
                        isStoppedByView = false;
                        LightShowActivity.this.onPadReleased(padView);
                        padGameView.getPadBtns().remove(currentPadHint);
                    }
                } else if (isPadHit) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        padGameView.resume2();
                    }
                    padHitFlags[currentPadHint.index] = true;
                    isPaused = false;
                    isStoppedByView = false;
                    LightShowActivity.this.onPadReleased(padView);
                    padGameView.getPadBtns().remove(currentPadHint);
                }

                // Starts the tick loop if a press comes before onPadBarStart has started it.
                if (firstNote) {
                    uiHandler.sendEmptyMessage(MSG_TICK);
                    firstNote = false;
                }
                showLightsForPad(padLocation);
            }

            @Override
            public void onPadReleased(PadView padView) {
                // Release events from PadsLayout go to onPadDown.
                LightShowActivity.this.onPadDown(padView);
            }
        });
        Drawable bgDrawable = packetBase.getSoundPacketInfo().getBgDrawable();
        if (bgDrawable != null) {
            findViewById(R.id.pad_root).setBackground(bgDrawable);
        }
        padsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a pool thread. A packet whose whole cache is missing reports a load error; otherwise
     * its info, backgrounds and light shows are loaded and MSG_LOAD_DONE is posted. Any exception
     * deletes the packet's cache directory before reporting the error.
     */
    private void loadPacketInBackground(WeakReference<LightShowActivity> activityRef) {
        LightShowActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        try {
            if (!activity.packetBase.isExitWholeCacheFile()) {
                activity.uiHandler.sendEmptyMessage(MSG_LOAD_ERROR);
            } else {
                PacketResCacheService.getInstance().putDiskCache(packetBase);
                activity.packetBase.loadPacketInfo();
                SoundPacketUtils.loadBackgrounds(activity, activity.packetBase);
                SoundPacketUtils.loadLightShows(activity, activity.packetBase);
                activity.uiHandler.sendEmptyMessage(MSG_LOAD_DONE);
            }
        } catch (Exception ex) {
            FileUtils.delete(CacheDirs.getPacketDir(activity.packetBase));
            Logger.error("LoadSoundPacket error.", ex);
            activity.uiHandler.sendEmptyMessage(MSG_LOAD_ERROR);
        }
    }

    /**
     * Used when SoundPlayer already holds this packet: only backgrounds and light shows are
     * loaded, and a LightShowLoader is posted 1000 ms later.
     */
    private void preparePacketInBackground(WeakReference<LightShowActivity> activityRef) {
        LightShowActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        SoundPacketUtils.loadBackgrounds(activity, packetBase);
        SoundPacketUtils.loadLightShows(activity, packetBase);

        activity.uiHandler.postDelayed(new LightShowLoader(this, activity), 1000L);
    }

    private void preparePacket() {
        // Matching the packet URL against SoundPlayer's current path decides between reusing its
        // parsed info and a full background load; either way the work runs on the pool through a
        // weak reference.
        if (packetBase.getPacket_url().equals(com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getCurrentPath())) {
            packetBase.setSoundPacketInfo(
                    com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getPacket().getSoundPacketInfo()
            );
            WeakReference<LightShowActivity> activityRef = new WeakReference<>(LightShowActivity.this);
            MyApp.getThreadPool().execute(() -> preparePacketInBackground(activityRef));
        } else {
            WeakReference<LightShowActivity> activityRef = new WeakReference<>(LightShowActivity.this);
            MyApp.getThreadPool().execute(() -> loadPacketInBackground(activityRef));
        }
    }

    /**
     * Both countdowns run for 3000 ms with 1000 ms ticks. The start countdown begins right away in
     * onCreate but only ends the wait once padsLoaded is true.
     */
    private void initCountdowns() {
        recordCountdownTimer = new RecordCountdown(3000L, 1000L);
        startCountdown = new StartCountdown(3000L, 1000L);
        startCountdown.start();
    }

    /**
     * Model 2 shows the 24-pad grid, 1 and 4 the two-page pager, and any other model the single
     * 12-pad grid. The page toggle is made non-clickable except for the pager.
     */
    private void setupPadModel() {
        if (packetBase.getPadModel() != 1) {
            if (packetBase.getPadModel() == 2) {
                pads24View.setVisibility(View.VISIBLE);
                padsPager.setVisibility(View.GONE);
                pads12View.setVisibility(View.GONE);
                toggleButton.setClickable(false);
            } else if (packetBase.getPadModel() == 4) {
                pads24View.setVisibility(View.GONE);
                padsPager.setVisibility(View.VISIBLE);
                pads12View.setVisibility(View.GONE);
                setupPadsPager();
            } else {
                pads24View.setVisibility(View.GONE);
                padsPager.setVisibility(View.GONE);
                pads12View.setVisibility(View.VISIBLE);
                toggleButton.setClickable(false);
            }
        } else {
            pads24View.setVisibility(View.GONE);
            padsPager.setVisibility(View.VISIBLE);
            pads12View.setVisibility(View.GONE);
            setupPadsPager();
        }
    }

    /**
     * Returns a copy one element shorter without the given pad; the press handler calls it only
     * for a pad it just found in the array. For example, ["A1","B2"] without "A1" gives ["B2"].
     */
    private String[] removeFromArray(String[] array, String pad) {
        String[] out = new String[array.length - 1];
        int newIndex = 0;
        for (String padName : array) {
            if (!pad.equals(padName)) {
                out[newIndex] = padName;
                newIndex++;
            }
        }
        return out;
    }

    private void onPracticeResult(boolean isNextCourse, CourseBase nextCourse) {
        // When tryOpenCourse returns true the activity finishes; otherwise the next course is
        // applied here with pads updated and started after a new countdown.
        if (isNextCourse) {
            if (SoundPacketUtils.tryOpenCourse(this, packetBase, nextCourse, courseBase.getCourse_type())) {
                finish();
            } else {
                applyCourse(nextCourse, true);
                padGameView.setCourse(course, packets);
                resetPractice();
                startCountdown.start();
            }
        } else {
            // Declining the next course opens the pads screen for this packet and finishes.
            SoundPacketUtils.openPadsFor(this, packetBase);
            padGameView.clearAll();
            finish();
        }
    }

    /**
     * Hides every hint point, then shows the pads of the button whose index is one past the given
     * hint, skipping the "-1" placeholder. If that button is not listed, all points stay hidden
     * and the hint is not removed.
     */
    private void showNextPadHint(PadGameView.PadButton hint) {
        for (Map.Entry<String, PadView> entry : padViewsByLocation.entrySet()) {
            entry.getValue().setPointVisibility(View.GONE);
        }
        if (padGameView.getPadBtns() != null && padGameView.getPadBtns().size() > 0) {
            Iterator<PadGameView.PadButton> iterator = padGameView.getPadBtns().iterator();
            PadGameView.PadButton next;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                next = iterator.next();
            } while (hint.index + 1 != next.index);
            // 显示下一个音符所在的 pad
            for (String padName : next.tunes) {
                PadView padView = padViewsByLocation.get(padName);
                if (!padName.equals("-1") && padView != null) {
                    padView.setPointVisibility(View.VISIBLE);
                }
            }
            padGameView.getPadBtns().remove(hint);
        }
    }

    /**
     * Clears the previous course's points, ticks, progress and score dialog, then parses the
     * course JSON from an asset path or from the inline string, and derives the totals.
     */
    private void loadCourseJson() {
        totalDuration = 0L;
        // 清除课程音轨指引
        for (String padName : padLocations) {
            PadView padView = padViewsByLocation.get(padName);
            if (padView != null) {
                padView.setPointVisibility(View.GONE);
            }
        }
        if (uiHandler.hasMessages(MSG_TICK)) {
            uiHandler.removeMessages(MSG_TICK);
        }
        courseProgressBar.setProgress(0);
        if (practiceResultDialog != null) {
            practiceResultDialog.dismiss();
        }

        Gson gson = new Gson();
        Course loadedCourse = null;
        try {
            // 本地 assets 中的课程
            if (courseBase.getCourse().startsWith("file:///android_asset/")) {
                String assetPath = courseBase.getCourse().replace("file:///android_asset/", "");
                try (InputStreamReader reader = new InputStreamReader(getAssets().open(assetPath))) {
                    loadedCourse = gson.fromJson(reader, Course.class);
                }
            } else {
                loadedCourse = gson.fromJson(courseBase.getCourse(), Course.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("loadCourse error.", ex);
        }
        course = loadedCourse;
        // A failed parse shows a dialog without buttons, and courseLoadFailed stops the packet
        // from loading.
        if (loadedCourse == null) {
            courseLoadFailed = true;
            ConfirmDialog loadFailedDialog = new ConfirmDialog(this, R.string.load_course_faild, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onYes() {
                    finish();
                }

                @Override
                public void onNo() {
                }
            });
            loadFailedDialog.setCancelable(false);
            loadFailedDialog.setCanceledOnTouchOutside(false);
            loadFailedDialog.hideButtons();
            loadFailedDialog.show();
            return;
        }
        courseBars = loadedCourse.getData();
        int noteCount = 0;
        // Totals are summed over all bars. For example, bars of 2000, 3000 and 5000 ms holding 21
        // tunes give totalDuration 10000 and scorePerNote 100 / 20 = 5.
        for (CourseBar bar : courseBars) {
            totalDuration = totalDuration + bar.getTime();
            noteCount += bar.getTunes().length;
        }
        scorePerNote = 100.0F / (noteCount - 1);
        if (TextUtils.isEmpty(courseBase.getPads_location())) {
            padLocations = new ArrayList<>();
        } else {
            padLocations = Arrays.asList(courseBase.getPads_location().split(","));
        }
    }

    private void exitActivity() {
        finish();
    }

    /**
     * Acts as a toggle. During the demonstration it only sets isCourseStopped, so the next
     * playTunesTask run posts MSG_COURSE_END. Otherwise it resets practice, shows the listening
     * animation, stops the tick loop and starts the demonstration with speed changes disabled.
     */
    private void restartPlayback() {
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().startRecording();
        padPlayer.stopAll();
        if (isCoursePlaying) {
            isCourseStopped = true;
        } else {
            resetPractice();
            isCourseStopped = false;
            startStopIcon.setImageResource(R.drawable.icon_listen_anim);
            ((AnimationDrawable) startStopIcon.getDrawable()).start();
            uiHandler.removeMessages(MSG_TICK);
            courseProgressBar.setProgress(0);
            speedButton.setEnabled(false);
            startPlayback();
        }
    }

    /**
     * Plays one demonstration bar. The page is taken from the last tune that has a view: a name
     * containing "A" means page 0, any other page 1. The light show follows the bar's first tune.
     */
    private void playPadsFromMessage(String[] tunes) {
        int page = 0;
        for (String tune : tunes) {
            PadView padView = findPadView(getResources().getIdentifier(tune, "id", getPackageName()));
            if (padView == null) {
                continue;
            }
            page = !tune.contains("A") ? 1 : 0;
            if (padPlayer.getPattern(padView.getPad()).getSteps().size() > 0) {
                padPlayer.toggleEnabled(padView.getPad());
                padView.refreshBpmAnimation();
            } else {
                padView.setPressed(true);
                padPlayer.stopSameType(tune);
                com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setFileSource(tune, false);
                // One-shot pads look pressed for 200 ms, the same duration used for loop-triggered
                // presses.
                padView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        padView.setPressed(false);
                    }
                }, 200L);
            }
        }
        if (padsPager.getCurrentItem() != page) {
            togglePager();
        }
        showLightsForPad(tunes[0]);
    }

    /**
     * Showing the points of the current bar also marks the pads loaded, which is the condition
     * StartCountdown waits for.
     */
    final void showPadPoints(String[] tunes) {
        // 显示新小节的音轨指引
        for (String padName : tunes) {
            PadView padView = padViewsByLocation.get(padName);
            if (padView != null) {
                padView.setPointVisibility(View.VISIBLE);
                if (padView.isEnabled()) {
                    padView.setPointVisibility(View.VISIBLE);
                }
            }
        }
        padsLoaded = true;
        Logger.debug("加载Pad完成");
    }

    private void advanceBar() {
        int nextIndex = barIndex + 1;
        barIndex = nextIndex;
        if (nextIndex < courseBars.length - 1) {
            String[] tunes = courseBars[nextIndex].getTunes();
            for (String tune : courseBars[barIndex].getTunes()) {
                practiceBars.add(new PracticeBar(courseStartTime, barIndex, courseBars[barIndex].getTime(), tune));
            }
            showPadPoints(tunes);
        }
    }

    private void updateCourses(int musicId) {
        // Refreshes the course list for this music; success broadcasts a level refresh, and errors
        // are only logged.
        UserRepository.getInstance().getCourses(musicId).subscribe(new Observer<ResponseResult<List<CourseBean>>>() {
            @Override
            public void onNext(ResponseResult<List<CourseBean>> result) {
                LocalBroadcasts.sendRefreshLevelSoundpacks();
                Logger.debug("courseActivity updateCourse onNext.");
            }

            @Override
            public void onComplete() {
                Logger.debug("courseActivity updateCourse onComplete.");
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.warn("courseActivity updateCourse error.", throwable);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                Logger.debug("courseActivity updateCourse onSubscribe.");
            }
        });
    }

    /**
     * Clears per-run practice state; padHitFlags stays null until restartCourse allocates it
     * again. The game view restarts and the icon returns to play.
     */
    private void resetPractice() {
        padHitFlags = null;
        for (PadView padView : handPads) {
            padView.setHandVisibility(View.GONE);
        }
        handPads.clear();
        isStoppedByView = false;
        firstNote = true;
        currentPadHint = null;
        isPlaying = false;
        padGameView.restart();
        elapsedTime = 0L;
        missCount = 0;
        pressCount = 0;
        lastPressTime = 0L;
        lastHitDelay = 0;
        startStopIcon.setImageResource(R.drawable.icon_play);
    }

    private void saveUserCourse(int courseId, int lastScore, int bestScore, int isLock) {
        // Chooses the store by the current course's type, not by courseId, so an unlock of the
        // next course follows the same path as the current one.
        CourseBase base = courseBase;
        if (base instanceof CourseBean) {
            CourseBean courseBean = (CourseBean) base;
            // 本地模式或本地课程只保存到数据库
            if ((UserRepository.getInstance().getUser() == null) || courseId <= 0) {
                UserCourse userCourse = new UserCourse(courseId, lastScore, bestScore, isLock,
                        UserRepository.getInstance().getUserId());
                SoundPacketDao.getInstance().queryOrInsertUserCourse(userCourse, UserRepository.getInstance().getUserId());
                updateCourses(courseBean.getMusic_id());
                LocalBroadcasts.sendPracticeComplete();
                syncResult = SYNC_SUCCESS;
                return;
            }
            // Signed-in saves go to the server. Code 0 marks success and refreshes, code 5555
            // marks failure, and other codes leave syncResult unchanged; the dialog's onSelect
            // reads whatever value is set when it is pressed.
            UserRepository.getInstance().requestByIds(courseId, lastScore, isLock).subscribe(new Observer<ResponseResult<String>>() {
                @Override
                public void onNext(ResponseResult<String> result) {
                    int code = result.getCode();
                    if (code != 0) {
                        if (code == 5555) {
                            syncResult = SYNC_FAILED;
                        }
                    } else {
                        syncResult = SYNC_SUCCESS;
                        updateCourses(courseBean.getMusic_id());
                        LocalBroadcasts.sendPracticeComplete();
                    }
                }

                @Override
                public void onComplete() {
                    Logger.debug("synchronousMusic onSubscribe.");
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.debug("同步教程记录:" + throwable);
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    Logger.debug("synchronousMusic onSubscribe.");
                }
            });
        } else {
            // Downloadable course records are stored locally with user id -1 and always count as
            // synced.
            UserCourse userLeadCourse = new UserCourse(courseId, lastScore, bestScore, isLock, -1);
            SoundPacketDao.getInstance().queryOrInsertLeadUserCourse(userLeadCourse);
            LocalBroadcasts.sendRefreshLeadSoundpacks();
            LocalBroadcasts.sendPracticeComplete();
            syncResult = SYNC_SUCCESS;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies sticky immersive fullscreen each time focus returns, since the system clears
        // these flags when the window loses focus.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        if (this.rootLocation == null) {
            this.rootLocation = new int[2];
            getWindow().getDecorView().getLocationOnScreen(this.rootLocation);
            Logger.debug("activity rootLocation:" + rootLocation[0] + "," + rootLocation[1]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // PadsLayout gets each raw event with the window offset before normal dispatch, so several
        // pads can be pressed at once while other views still receive touches.
        if (this.rootLocation != null && padsLayout != null) {
            padsLayout.dispatchMultiTouchEvent(ev, this.rootLocation);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A course picked from the list closes the practice dialog and is handled like choosing
        // the next course.
        if (requestCode == REQUEST_COURSE && resultCode == RESULT_OK) {
            if (data.getBooleanExtra(SKIP_COURSE, false)) {
                SoundPacketUtils.openPadsFor(this, packetBase);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                return;
            }
            if (practiceStartDialog != null) {
                practiceStartDialog.dismiss();
            }
            onPracticeResult(true, (CourseBase) data.getSerializableExtra(EXTRA_COURSE));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When not playing, this starts the course directly. Otherwise it pauses the run and shows the
     * dialog offering record, listen, reset, list, back and continue. isRecordReady is true after
     * a demonstration and makes continuing or recording restart the course.
     */
    final void showPracticeStartDialog(final boolean isRecordReady) {
        if (!isPlaying) {
            restartCourse();
        } else {
            pauseCourse();
            practiceStartDialog = new CourseStopDialog(this, new CourseStopDialog.CourseStopListener() {
                @Override
                public void onRecordAudio() {
                    recordMode = 1;
                    resumeRecording = isRecordReady;
                    Map<String, String> permissions = new HashMap<>();
                    // From API 33 media-specific read permissions are requested with a tip; on
                    // older versions external storage write is requested.
                    if (Build.VERSION.SDK_INT >= 33) {
                        permissions.put(Manifest.permission.READ_MEDIA_AUDIO,
                                LightShowActivity.this.buildTip(R.string.udc_desc_read_media_audio));
                    } else {
                        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                    }
                    // Recording starts only if one of the requested permissions was granted; if
                    // none was granted, the dialog stays open.
                    LightShowActivity.this.checkAndRequestPermission2(20, permissions, new AdBaseActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(int requestCode, List<String> grantedPermissions, List<String> deniedPermissions, boolean isAllNeverAskAgain) {
                            if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || grantedPermissions.contains(Manifest.permission.READ_MEDIA_AUDIO)) {
                                practiceStartDialog.dismiss();
                                startRecording(recordingReadySwitch);
                            }
                        }
                    }, false);
                }

                @Override
                public void onRecordVideo() {
                    recordMode = 2;
                    resumeRecording = isRecordReady;
                    Map<String, String> permissions = new HashMap<>();
                    if (Build.VERSION.SDK_INT >= 33) {
                        permissions.put(Manifest.permission.READ_MEDIA_VIDEO,
                                LightShowActivity.this.buildTip(R.string.udc_desc_read_media_video));
                    } else {
                        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                    }
                    LightShowActivity.this.checkAndRequestPermission2(20, permissions, new AdBaseActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(int requestCode, List<String> grantedPermissions, List<String> deniedPermissions, boolean isAllNeverAskAgain) {
                            if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || grantedPermissions.contains(Manifest.permission.READ_MEDIA_VIDEO)) {
                                practiceStartDialog.dismiss();
                                startRecording(recordingReadySwitch);
                            }
                        }
                    }, false);
                }

                @Override
                public void onBack() {
                    resetPractice();
                    finish();
                }

                @Override
                public void onReset() {
                    // Reset resumes the looper only to stop every sound, then rebuilds the course
                    // and starts it over.
                    padPlayer.resume();
                    padPlayer.stopAll();
                    uiHandler.removeMessages(MSG_TICK);
                    resetPractice();
                    isPlaying = false;
                    resetCourseState();
                    restartCourse();
                }

                @Override
                public void onCourseList() {
                    Intent intent = new Intent(LightShowActivity.this, CourseListActivity.class)
                            .putExtra("EXTRA_SOUND_PACKET_BEAN", packetBase);
                    startActivityForResult(intent, REQUEST_COURSE);
                }

                @Override
                public void onListen() {
                    // Listen starts the demonstration from a fresh clock.
                    padPlayer.resume();
                    restartPlayback();
                    elapsedTime = 0L;
                    isPlaying = true;
                    isPaused = false;
                    padGameView.startAnimations();
                }

                @Override
                public void onGoNo() {
                    // When the view paused itself waiting for a STEP hit, only the flags and icon
                    // change, so the note stays frozen until the pad is hit.
                    if (!isStoppedByView) {
                        resumeCourse();
                    } else {
                        isPlaying = true;
                        startStopIcon.setImageResource(R.drawable.icon_pause);
                    }
                    if (isRecordReady) {
                        restartCourse();
                    }
                    padPlayer.resume();
                }
            }, courseBase.getName(), packetBase.getPacket_name());
            practiceStartDialog.show();
        }
    }

    /**
     * With the countdown, RecordCountdown calls back here with false after 3 s. Without it,
     * recording starts at once and the course resumes or, after a demonstration, restarts.
     */
    private void startRecording(boolean withCountdown) {
        Logger.debug("startRecord  isStopCourseByView:" + isStoppedByView + ",isStartCourse:" + isPlaying);
        if (withCountdown) {
            recordCountdownTimer.start();
        } else {
            speedButton.setEnabled(false);
            startRecordingSession();
            Logger.debug("startRecord isStopCourseByView:" + isStoppedByView);
            if (!isStoppedByView) {
                resumeCourse();
            } else {
                isPlaying = true;
            }
            if (resumeRecording) {
                resumeRecording = false;
                restartCourse();
            }
            padPlayer.resume();
            startRecordAnimation();
        }
    }

    private void startRecordAnimation() {
        startStopIcon.setImageResource(R.drawable.recording_icon);
        ((AnimationDrawable) startStopIcon.getDrawable()).start();
    }

    /**
     * Mode 1 starts audio recording; any other mode records the pad area as video and needs API
     * 21. Locale.US keeps the file name's date digits in ASCII, for example a name ending in
     * _2020-01-02-03-04-05.mp4.
     */
    private void startRecordingSession() {
        padPlayer.resume();
        countDownLayout.setVisibility(View.GONE);
        if (recordMode == 1) {
            recordingPending = true;
            com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onPrepared(recordCallback);
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                i.b(this, R.string.current_system_low, Toast.LENGTH_SHORT);
                return;
            }
            recordingPending = true;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
            String videoName = AppManager.getInstance().getContext().getString(R.string.app_name_common)
                    + "_" + sdf.format(new Date()) + ".mp4";
            com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onTransition(findViewById(R.id.pad_root), recordCallback, videoName);
        }
    }

    /**
     * Pausing stops the tick clock through isPaused, pauses loops and the note view, and switches
     * the icon to play.
     */
    private void pauseCourse() {
        isPaused = true;
        isPlaying = false;
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().startRecording();
        padPlayer.pause();
        startStopIcon.setImageResource(R.drawable.icon_play);
        if (Build.VERSION.SDK_INT >= 19) {
            padGameView.pause2();
        }
    }

    /**
     * The counterpart of pauseCourse, but it leaves the looper alone; callers resume padPlayer
     * themselves.
     */
    private void resumeCourse() {
        isPaused = false;
        isPlaying = true;
        if (Build.VERSION.SDK_INT >= 19) {
            padGameView.resume2();
        }
        startStopIcon.setImageResource(R.drawable.icon_pause);
    }

    final void showDeleteAudioDialog(final Uri audioUri) {
        final List<Audio> audios = FileUtils.listAudios(CacheDirs.getMediaStorePath(), null);
        AudioDetailDialog detailDialog = new AudioDetailDialog(this, 1, audios.get(0), new AudioDetailDialog.OnAudioActionListener() {
            @Override
            public void onAudioDeleted(Uri uri) {
                if (FileUtils.delete(uri, LightShowActivity.this)) {
                    i.d(LightShowActivity.this,
                            getResources().getString(R.string.delete_succeed, audios.get(0).getTitle()),
                            Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onRingtoneSet() {
            }
        });
        detailDialog.setCanceledOnTouchOutside(false);
        detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        detailDialog.show();
    }

    private void restartCourse() {
        // Starts a practice run: one hit flag per bar, clock at 0, and the pager set to the page
        // of the first note by whether its first tune contains "A".
        padHitFlags = new boolean[course.getData().length];
        elapsedTime = 0L;
        isPlaying = true;
        isPaused = false;
        startStopIcon.setImageResource(R.drawable.icon_pause);
        speedButton.setEnabled(true);

        // 切换到第一个音符所在的页面
        if (course.getData()[0].getTunes()[0].contains("A")) {
            padsPager.setCurrentItem(0);
            toggleButton.setText(R.string.a);
        } else {
            padsPager.setCurrentItem(1);
            toggleButton.setText(R.string.b);
        }

        padGameView.startAnimations();
        padPlayer.resume();
    }

    /**
     * Pauses a running course first. Choosing a speed fully resets and restarts the course.
     * Cancelling resumes where it paused, or restarts when resume is true.
     */
    private void showSpeedDialog(final boolean resume) {
        if (isPlaying) {
            pauseCourse();
        }
        SpeedChooseDialog speedChooseDialog = new SpeedChooseDialog();
        speedChooseDialog.setCancelable(false);
        speedChooseDialog.setSpeedChangeListener(new SpeedChooseDialog.SpeedChangeListener() {
            @Override
            public void onSpeedChanged(float speed) {
                LightShowActivity.this.setSpeed(speed);
                padPlayer.resume();
                padPlayer.stopAll();
                uiHandler.removeMessages(MSG_TICK);
                resetPractice();
                LightShowActivity.this.isPlaying = false;
                LightShowActivity.this.resetCourseState();
                restartCourse();
            }

            @Override
            public void onCancel() {
                if (!resume) {
                    if (!isStoppedByView) {
                        resumeCourse();
                        padPlayer.resume();
                    } else {
                        isPlaying = true;
                        startStopIcon.setImageResource(R.drawable.icon_pause);
                    }
                } else {
                    restartCourse();
                }
            }
        });
        speedChooseDialog.show(getSupportFragmentManager(), "dlg_choose_speed");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            exitActivity();
        } else if (view.getId() == R.id.ab_icon_2) {
            togglePager();
        } else if (view.getId() == R.id.startOrstop) {
            // When the check from the helper's a() fails, the click is ignored.
            if (!com.bytedance.sdk.commonsdk.biz.proguard.h6.a.a()) {
                return;
            }
            // Priority of the play button: stop a running demonstration, then stop an active
            // recording, and only then open the practice dialog.
            if (isCoursePlaying) {
                isPaused = true;
                isPlaying = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    padGameView.pause2();
                }
                restartPlayback();
                return;
            }
            if (recordingPending) {
                recordingPending = false;
                speedButton.setEnabled(true);
                showSaveDialog();
                return;
            }
            showPracticeStartDialog(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup order matters: the handler exists before loadCourseJson uses it, the looper exists
        // before MSG_LOAD_DONE resets it, and the pad pages are inflated before
        // loadSoundPacketPads searches them.
        packetBase = (SoundPacketBase) getIntent().getSerializableExtra(EXTRA_SOUND_PACKET);
        CourseBase courseExtra = (CourseBase) getIntent().getSerializableExtra(EXTRA_COURSE);
        loadConfig();
        initHandler();
        initAudioEngine();
        setupPadModelViews();
        loadCourseFromIntent();
        setupSpeedButton();
        setupGameListener();
        initCountdowns();
        initDepthViews();
        setupTouchListener();
        LocalBroadcasts.registerEditFinishedReloadPad(reloadReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow stops the demonstration chain, and the timers are cancelled so their
        // callbacks cannot start a course on a destroyed screen.
        scheduler.shutdownNow();
        if (recordCountdownTimer != null) recordCountdownTimer.cancel();
        if (startCountdown != null) startCountdown.cancel();
        if (skipResumeWork) {
            return;
        }
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().releaseEngine();
        padPlayer.reset();
        LocalBroadcasts.unregister(reloadReceiver);
        padGameView.clearAll();
    }

    private void setupPadModelViews() {
        setupPadModel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so a run cannot be left by accident; the back view and dialogs
        // are the ways out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            i.a(this, R.string.back2);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (skipResumeWork) {
            return;
        }
        // Audio and loops stop whenever the screen leaves the foreground.
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onPause();
        padPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skipResumeWork) {
            return;
        }
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onResume();
        // Loops resume only when the practice dialog is not showing, so a run paused behind it
        // stays paused.
        if (practiceStartDialog == null || !practiceStartDialog.isShowing()) {
            padPlayer.resume();
        }
    }

    /**
     * Counts down like StartCountdown but starts recording without a further countdown when it
     * finishes, and resets its count for the next use.
     */
    class RecordCountdown extends CountDownTimer {
        private int seconds = 4;

        public RecordCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countDownLayout.setVisibility(View.VISIBLE);
            if (--seconds != 0) {
                countDownText.setText("" + seconds);
            }
        }

        @Override
        public void onFinish() {
            seconds = 4;
            startRecording(false);
        }
    }
}
