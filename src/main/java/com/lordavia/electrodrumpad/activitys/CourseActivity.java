/*
 * Runs a drum-pad lesson screen. It loads a sound packet and a lesson made of timed bars, binds
 * the packet's samples to pad views, and scores the learner's taps against notes moving through a
 * PadGameView. Loading starts in onWindowFocusChanged, goes through loadSoundPacket to a pool
 * thread, and returns to the UI thread as CourseHandler messages; the sample loader, the loop
 * engine and the demo loop on the scheduler report through the same handler. Scoring state (score,
 * wrongCount, stepDone, currentBtn, waitingForHit) is shared by the pad press listener, the game
 * view's event listener and onProgressTick. onProgressTick ends the lesson once elapsed time
 * reaches totalTime and passes the result to saveScore. A listen mode replays the bars
 * automatically, and speed changes and audio or video capture each reset and restart the lesson.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.commonsdk.biz.proguard.dialog.CourseScoreDialog;
import com.bytedance.sdk.commonsdk.biz.proguard.dialog.CourseStopDialog;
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
import com.lordavia.minionsaudioengine.RecorderListener;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the click listener for the back, page-switch and start/stop views; onClick tells
 * them apart by view id.
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. onCreate reads the sound-packet and course keys, and onActivityResult
     * reads the course and skip keys from the lesson list's result.
     */
    public static final String EXTRA_COURSE_BEAN_KEY = "EXTRA_COURSE_BEAN";
    public static final String SKIP_COURSE_KEY = "SKIP_COURSE";
    public static final String EXTRA_SOUND_PACKET_KEY = "EXTRA_SOUND_PACKET";
    public static final String EXTRA_SKIN_KEY = "EXTRA_SKIN";

    /**
     * What codes handled by CourseHandler. The single-digit group comes from the sample loader,
     * the loop engine and the countdowns; the 1000x group comes from the demo loop and the
     * progress timer.
     */
    private static final int MSG_PAD_UPDATE = 1; // 更新Pad状态
    private static final int MSG_MUSIC_ERROR = 2; // 音包不完整损坏
    private static final int MSG_PACKET_READY = 3; // 音包读取完成
    private static final int MSG_PLAYBACK_DONE = 4;
    private static final int MSG_PRESS_PADS = 5; // 显示节拍对应的PAD
    private static final int MSG_RELEASE_PADS = 6; // 取消显示对应的PAD
    private static final int MSG_PAD_FLASH = 7; // 停止PAD动画
    private static final int MSG_START_COURSE = 8; // 开始演奏
    private static final int MSG_DOWNLOAD_ERROR = 9; // 音包加载错误
    private static final int PLAY_TICK_WHAT = 10001;
    private static final int COURSE_END_WHAT = 10002;
    private static final int PROGRESS_TICK_WHAT = 10003;
    private static final int REQUEST_CODE_COURSE = 1; // 跳转到选课界面
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Equal to Activity.RESULT_OK; onActivityResult acts only on this result code.
     */
    private static final int RESULT_OK_CODE = -1;
    /**
     * Speed divides the real delays. At SLOW_SPEED 0.7, a 100 ms progress tick waits 100 / 0.7 =
     * 142.857, which is truncated to 142 ms.
     */
    private static final float DEFAULT_SPEED = 1.0f;
    private static final float SLOW_SPEED = 0.7f;
    private static final float SLOWEST_SPEED = 0.5f;

    private final int STATE_INIT = 0;
    private final int STATE_WAIT = 1;
    private final int STATE_PAUSED = 2;
    private final int STATE_STOPPED = 4;
    private final int STATE_RECORDING = 5;
    private final int STATE_DONE = 6;
    /**
     * Created lazily by showSavingDialog and reused afterwards; recordListener dismisses it when a
     * capture succeeds or fails.
     */
    AdProgressDialog progressDialog;
    int lastIndex = -1;
    /**
     * Makes onWindowFocusChanged start packet loading only on the first focus change.
     */
    private boolean packetLoadStarted = false;
    /**
     * Passed to the result dialog and set back to false after the learner picks continue or back.
     */
    private boolean hasSynced = false;
    private Course course;
    /**
     * Bars of the parsed lesson. playLoop waits bar i+1's time before posting bar i+1, and
     * parseCourse sums all times into totalTime; each bar's tunes are the pad locations to hit.
     */
    private CourseBar[] courseBars;
    /**
     * 当前的播放速度
     */
    private float speed = DEFAULT_SPEED;
    /**
     * 鼓垫游戏界面
     */
    private PadGameView padGameView;
    private View padsPage1;
    private View padsPage2;
    private NoScrollViewPager viewPager;
    private Button switchButton;
    /**
     * 所有鼓垫的布局
     **/
    private PadsLayout padsLayout;

    private View padLayout;
    private TextView countDownTime;
    private LinearLayout countDownLayout;

    PermissionTipDialog permissionTip;

    private View padsView24;
    private View padsView12;
    /**
     * 音包内容
     */
    private SoundPacketBase soundPacket;
    /**
     * Array copy of the packet list, built in bindPads and handed to padGameView.setCourse.
     */
    private SoundPacket.Packet[] packets;
    /**
     * True while an audio or video capture runs. The start/stop click then ends the capture
     * instead of opening the stop dialog.
     */
    private boolean recording;
    private LinearLayout loginLayout;
    private ImageButton quitLoginButton;
    private TextView yesLoginText;
    private TextView noLoginText;
    private ProgressBar progressBar;
    /**
     * 当前教程实体--可包含lead和course
     */
    private CourseBase currentCourse;
    /**
     * Set by saveScore from the DAO lookup at index + 1 and null when there is none. onSelect
     * passes it to onResultChosen.
     */
    private CourseBase nextCourse;
    private SharedPreferences settingsPrefs;
    private SharedPreferences integralPrefs;
    /**
     * Read from the recording_ready_sw setting, default true. When true, recording starts only
     * after the 3-second RecordCountdown.
     */
    private boolean recordingReady;
    private RecordCountdown recordCountdown;
    private StartCountdown startCountdown;
    private CourseStopDialog permissionDialog2;
    private Button speedButton;
    /**
     * Loop engine for pads with bpm loop patterns. It is created in onCreate before initViews,
     * because initViews registers its loop listener.
     */
    private LoopManager padEngine;
    /**
     * Created in onCreate on the UI thread, so every posted message and runnable executes there.
     */
    private CourseHandler handler;
    /**
     * Runs playLoop off the UI thread. playLoop reschedules itself here, and shutdownNow in
     * onDestroy interrupts it.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2);
    /**
     * 1 after a result is stored, -1 when the server answers code 5555, and reset to 0 by every
     * unpaused progress tick. onSelect refuses to move on while it is -1.
     */
    private int syncStatus = 0;
    /**
     * True while the demo playback runs. Learner presses and most game-view events are ignored
     * meanwhile.
     */
    private boolean courseRunning = false;
    /**
     * When true, the next playLoop run takes its end branch. listenCourse sets it to stop a
     * running demo.
     */
    private boolean courseFinished = false;
    /**
     * Bar cursor of the demo playback; it is separate from barIndex, which tracks the practice
     * hints.
     */
    private int currentBarIndex = 0;
    /**
     * Bar cursor of the practice hints, rewound by restartCourse and advanced by advanceBar.
     */
    private int barIndex = 0;
    private List<PracticeBar> practiceBars = new ArrayList<>();
    /**
     * Sum of all bar times in milliseconds at speed 1.0, compared with elapsedMs in
     * onProgressTick.
     */
    private Long totalTime = 0L;
    private long firstPressTime = 0L;
    private long practiceStart = 0L;
    /**
     * Lesson clock in speed-1.0 milliseconds. Each tick adds 100 whatever the speed; only the real
     * delay between ticks grows or shrinks.
     */
    private long elapsedMs = 0L;
    /**
     * pads所在的键位列表
     */
    private List<String> padLocations = new ArrayList<>();
    /**
     * 含有padLocation的padView
     */
    private Map<String, PadView> padViews = new HashMap<>();
    /**
     * Written on the UI thread by showPadHints and polled from a pool thread in
     * StartCountdown.onFinish, which is why it is volatile.
     */
    private volatile boolean padsLoaded = false;
    /**
     * 是否等待鼓垫加载完毕
     */
    private boolean padLoadPending = true;
    /**
     * Becomes true once the player has files for all course pad locations. It gates pad input and
     * makes updatePadState run restartCourse only once per load.
     */
    private boolean coursePadsReady = false;
    /**
     * Passed to the save dialog. saveScore sets it to false when a capture is still running at the
     * lesson end, and recordListener sets it back to true.
     */
    private boolean recordMode = true;
    /**
     * Copy of showRecordChooser's goNo. When set, startRecord clears it and restarts play state
     * from the beginning.
     */
    private boolean listenEndFlag = false;
    /**
     * Read from the Integral preferences key firstApp. While true, onPadStart shows hand hints; it
     * is cleared after the first finished lesson.
     */
    private boolean firstLaunch = true;
    /**
     * 记录错误的步骤次数
     */
    private int wrongCount = 0;
    /**
     * 记录点击的次数
     */
    private int hitCount = 0;
    /**
     * 记录步骤上一次的开始时间
     */
    private long lastStepTime = 0L;
    /**
     * 记录每个步骤的反应时间
     */
    private int reactionTime = 0;
    private boolean pageLoaded = false;
    private float score = 0.0f;
    private float scorePerNote = 0.0f;
    private boolean isStarted = false;
    private int lastStepPos = 0;
    /**
     * 记录当前的打谱模式，是录音还是录视频
     */
    private int recordType = 1;
    /**
     * 等待玩家操作的暂停状态
     */
    private boolean waitingForHit = false;
    /**
     * True when the game view paused itself at an unplayed STEP note. Resume paths then only
     * restore the pause icon and leave the view held until the hit.
     */
    private boolean stoppedByView = false;
    /**
     * 显示手势提示的鼓垫
     */
    private List<PadView> handPads = new ArrayList<>();
    /**
     * Note button the learner must hit now. Its tunes array shrinks as correct pads are hit.
     */
    private PadGameView.PadButton currentBtn;
    /**
     * Per-step flags indexed by button index and sized in resetPlayState. It is null before that
     * and after resetCourse, and onPadStart and onPadBarStart return early while it is null.
     */
    private boolean[] stepDone;
    private CourseScoreDialog resultDialog;
    /**
     * Screen offset of the decor view, taken on the first window focus change. dispatchTouchEvent
     * forwards touches to padsLayout only once it is set.
     */
    private int[] rootLocation;
    private PopupWindow popupWindow;
    private PopupWindow extraPopupWindow;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set from the course type in loadCourse; it decides whether a note holds the game view or
     * passes.
     */
    private CourseMode playMode;
    /**
     * Set when the speed button stops a running demo, so that COURSE_END_WHAT opens the speed
     * dialog instead of the stop dialog.
     */
    private boolean restartAfterSpeed = false;
    /**
     * True until the first scored press or bar start. Whichever of those comes first sends the
     * first PROGRESS_TICK_WHAT and clears this flag.
     */
    private boolean awaitingFirstHit = true;
    private ImageView startStopIcon;
    private ViewGroup startStopLayout;

    /**
     * Re-fetches the lesson list for a music id after a result has been stored. Each emitted
     * response broadcasts a level refresh; errors are only logged.
     */
    private void syncCourse(final int musicId) {
        UserRepository.getInstance().getCourses(musicId).subscribe(new Observer<ResponseResult<List<CourseBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("courseActivity updateCourse onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<List<CourseBean>> onNext) {
                LocalBroadcasts.sendRefreshLevelSoundpacks();
                Logger.debug("courseActivity updateCourse onNext.");
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("courseActivity updateCourse error.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("courseActivity updateCourse onComplete.");
            }

        });
    }

    /**
     * Chosen in loadCourse from course_type. 0 gives STEP, where the game view pauses at each
     * unplayed note until it is hit; any other value gives LIVE, where notes keep moving.
     */
    public enum CourseMode {
        STEP, LIVE
    }

    /**
     * Starts the demo. courseRunning blocks learner input, the screen stays on until
     * COURSE_END_WHAT clears the flag, practice hint points are hidden, and playLoop starts on the
     * scheduler at bar 0.
     */
    private void startPlayback() {
        courseRunning = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        currentBarIndex = 0;
        for (String s : padLocations) {
            PadView view = padViews.get(s);
            if (view != null) {
                view.setPointVisibility(View.GONE);
            }
        }
        scheduler.execute(playLoop);

    }

    /**
     * Advances the lesson clock by 100 ms per tick and reposts itself after 100 / speed real
     * milliseconds. The first hit or bar start begins the chain, and resets remove it. Once
     * elapsedMs reaches totalTime, it turns score into the final result and calls saveScore
     * instead of reposting.
     */
    private void onProgressTick() {
        // While the learner is awaited, the clock does not move. In STEP mode it is pinned 100
        // below lastStepPos, so the next unpaused tick lands exactly on that step's position.
        if (waitingForHit) {
            if (playMode == CourseMode.STEP) {
                elapsedMs = lastStepPos - 100;
            }
            handler.sendEmptyMessageDelayed(PROGRESS_TICK_WHAT, (long) (100 / speed));
            return;
        }
        elapsedMs += 100;
        // Each unpaused tick clears syncStatus, so a -1 from an earlier save lasts only until the
        // next run starts ticking.
        syncStatus = 0;
        if (elapsedMs >= totalTime) {
            // A result dialog that is already showing means this end was already handled; the tick
            // stops without reposting.
            if (resultDialog != null && resultDialog.isShowing()) {
                return;
            }
            // The score is clamped to 0..100, rounded down, then capped at 100 minus 3 per wrong
            // hit.
            if (score < 0) {
                score = 0;
            }
            if (score > 100) {
                score = 100;
            }
            // Example: score 97.8 with 1 wrong hit floors to 97, and the cap of 97 leaves it
            // there. Score 99.6 with no wrong hits floors to 99, which the next rule lifts to 100.
            // With 34 wrong hits the cap drops below 0, and the last rule sets 0.
            int scoreBest = (int) Math.floor(score);
            if (scoreBest > 100 - wrongCount * 3) {
                scoreBest = 100 - wrongCount * 3;
            }
            if (scoreBest == 99) {
                scoreBest = 100;
            }
            if (scoreBest <= 0) {
                scoreBest = 0;
            }
            // Storing firstApp as false ends the hand hints for later lessons and later launches.
            integralPrefs.edit().putBoolean("firstApp", false).apply();
            firstLaunch = false;
            saveScore(scoreBest, false);
        } else {
            // Example: totalTime 9000 and elapsedMs 4500 give 4500 * 100 / 9000 = 50 percent.
            long progress = elapsedMs * 100 / totalTime;
            progressBar.setProgress((int) progress);
            // At speed 0.5 the next tick comes after 100 / 0.5 = 200 ms, so the lesson takes twice
            // as long in real time.
            handler.sendEmptyMessageDelayed(PROGRESS_TICK_WHAT, (long) (100 / speed));
        }
    }

    /**
     * 播放教程的线程，以及对应的播放步骤
     */
    private Runnable playLoop = new Runnable() {

        @Override
        public void run() {
            // Demo step on a scheduler thread. It reschedules itself for the next bar, then posts
            // the current bar's tunes to the UI thread as PLAY_TICK_WHAT. It runs while
            // currentBarIndex is below length - 1, so with 4 bars it posts bars 0, 1 and 2, and
            // the fourth run takes the end branch.
            if (currentBarIndex < courseBars.length - 1 && !courseFinished) {
                // Only the first run after a reset waits for the game view's pad load time; the
                // wait blocks this scheduler thread.
                if (padLoadPending) {
                    try {
                        Thread.sleep(padGameView.getPadLoadTime());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    padLoadPending = false;
                }
                // Scheduling before posting keeps the bar spacing independent of UI work. Bar i+1
                // follows bar i after courseBars[i+1].getTime() / speed ms, so 600 ms at speed 1.0
                // becomes 1200 ms at 0.5.
                scheduler.schedule(playLoop, (long) (courseBars[currentBarIndex + 1].getTime() / speed), TimeUnit.MILLISECONDS);
                Message message = new Message();
                message.obj = courseBars[currentBarIndex].getTunes();
                message.what = PLAY_TICK_WHAT;
                currentBarIndex++;
                handler.sendMessage(message);
            } else {
                // End branch: re-arms the pad-load wait, stops the loops and rewinds the index.
                // COURSE_END_WHAT then resets the lesson on the UI thread.
                padLoadPending = true;
                courseFinished = true;
                com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().startRecording();
                padEngine.stopAll();
                currentBarIndex = 0;
                Logger.debug("run: 结束");
                Message message = new Message();
                message.what = COURSE_END_WHAT;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Sample-loader callbacks are forwarded as handler messages so pad views are changed only in
     * handleMessage. Each loaded pad location becomes MSG_PAD_UPDATE, and a load error becomes
     * MSG_DOWNLOAD_ERROR.
     */
    private AudioEngine.EngineCallback audioListener = new com.lordavia.minionsaudioengine.SampleLoader.Listener() {
        @Override
        public void onSampleLoaded(String padLocation) {
            Message msg = handler.obtainMessage(MSG_PAD_UPDATE);
            msg.obj = padLocation;
            msg.sendToTarget();
        }

        @Override
        public void onAllLoaded() {
            handler.obtainMessage(MSG_PLAYBACK_DONE).sendToTarget();
        }

        @Override
        public void onError(String error) {
            handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
        }
    };

    /**
     * Keeps the switch button's label matching the page shown when the pager changes: page 1 gets
     * string b, every other page string a.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 1) {
                switchButton.setText(R.string.b);
            } else {
                switchButton.setText(R.string.a);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Loads the packet behind the pads. If the shared player already holds this packet's URL, its
     * parsed info is reused and prepareEngine binds the pads. Otherwise a pool thread validates
     * and loads the packet, then MSG_PACKET_READY makes the UI thread reload the player and bind
     * the pads. Both paths reach the activity through a WeakReference, so queued work does not
     * keep a finished screen alive.
     */
    private void loadSoundPacket() {
        if (soundPacket.getPacket_url().equals(com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getCurrentPath())) {
            soundPacket.setSoundPacketInfo(com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getPacket().getSoundPacketInfo());
            WeakReference ref = new WeakReference<>(this);
            MyApp.getThreadPool().execute(() -> prepareEngine(ref));
        } else {
            final WeakReference ref = new WeakReference<>(this);
            MyApp.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final CourseActivity activity = (CourseActivity) ref.get();
                    if (activity == null) {
                        return;
                    }
                    try {
                        // A missing or partial cache fails the whole load. The catch deletes the
                        // packet directory, and MSG_MUSIC_ERROR shows a blocking error whose
                        // button finishes the activity.
                        if (!activity.soundPacket.isExitWholeCacheFile()) {
                            throw new Exception("包不完整，需重新下载解压");
                        }
                        activity.soundPacket.loadPacketInfo();
                        PacketResCacheService.getInstance().getDiskCache(soundPacket);
                        SoundPacketUtils.loadBackgrounds(activity, activity.soundPacket);
                        activity.handler.sendEmptyMessage(MSG_PACKET_READY);
                    } catch (Exception e) {
                        FileUtils.delete(CacheDirs.getPacketDir(activity.soundPacket));
                        activity.handler.sendEmptyMessage(MSG_MUSIC_ERROR);
                    }
                }
            });
        }

    }


    /**
     * Flips between the two paged pad layouts and sets the same label the page listener would set.
     */
    private void toggleSwitchPage() {
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
            switchButton.setText(R.string.b);
        } else {
            viewPager.setCurrentItem(0);
            switchButton.setText(R.string.a);
        }
    }

    /**
     * Returns true when the lesson failed to parse, that is when course or its data is null.
     * Before returning it shows a non-cancelable dialog with hidden buttons whose yes callback
     * finishes the activity. Callers return early on true.
     */
    private boolean checkCourseLoaded() {
        if (course == null || course.getData() == null) {
            ConfirmDialog errorDialog = new ConfirmDialog(CourseActivity.this, R.string.load_course_faild, new ConfirmDialog.ConfirmListener() {

                @Override
                public void onYes() {
                    CourseActivity.this.finish();
                }

                @Override
                public void onNo() {
                }
            });
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.hideButtons();
            errorDialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends the waiting state and resumes the game view's animation. This class calls pause2 and
     * resume2 only on API 19 and above.
     */
    private void resumeCourse() {
        Logger.debug("startRecord continueCourse:" + stoppedByView);
        waitingForHit = false;
        isStarted = true;
        if (Build.VERSION.SDK_INT >= 19) {
            padGameView.resume2();
        }
        startStopIcon.setImageResource(R.drawable.icon_pause);
    }

    /**
     * Clears all hint points, then lights the pads of the button whose index follows btn's and
     * removes btn from the game view's list. For example, finishing button 4 shows points on
     * button 5's tunes. With an empty list it only clears points, and when no following button
     * exists btn stays in the list.
     */
    private void completeBtn(PadGameView.PadButton btn) {
        for (Map.Entry<String, PadView> entry : padViews.entrySet()) {
            entry.getValue().setPointVisibility(View.GONE);
        }
        if (padGameView.getPadBtns() == null || padGameView.getPadBtns().size() <= 0) {
            return;
        }
        for (PadGameView.PadButton activeBtn : padGameView.getPadBtns()) {
            if (btn.index + 1 == activeBtn.index) {
                for (String padLocation : activeBtn.tunes) {
                    if (!padLocation.equals("-1") || padViews.get(padLocation) != null) {
                        PadView padView = padViews.get(padLocation);
                        if (padView != null) {
                            padView.setPointVisibility(View.VISIBLE);
                        }
                    }
                }
                padGameView.getPadBtns().remove(btn);
                break;
            }
        }
    }

    /**
     * Adds 0.5 before truncating, so 33 dp at density 2.625 (86.625) becomes 87 px.
     */
    private int dpToPx(float dp) {
        return (int) (0.5f + dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns practice to its pre-start state. Hand hints are removed, step flags are dropped so
     * game-view callbacks ignore steps until resetPlayState, the game view restarts, the clock and
     * counters are zeroed, and the play icon is shown. score is not touched here; restartCourse
     * clears it.
     */
    private void resetCourse() {
        stepDone = null;
        for (PadView v : handPads) {
            v.setHandVisibility(View.GONE);
        }
        handPads.clear();
        stoppedByView = false;
        awaitingFirstHit = true;
        currentBtn = null;
        isStarted = false;
        padGameView.restart();
        elapsedMs = 0;
        wrongCount = 0;
        hitCount = 0;
        lastStepTime = 0;
        reactionTime = 0;
        startStopIcon.setImageResource(R.drawable.icon_play);
    }

    /**
     * Looks a pad view up by resource id in the layout that setupPadModel shows for the packet's
     * pad model. For models 1 and 4 the id may be on either pager page, and unlisted models search
     * the whole activity. Returns null when the id is not found.
     */
    private PadView findPadView(int resId) {
        PadView pad;
        if (soundPacket.getPadModel() == 3) {
            pad = (PadView) padsView12.findViewById(resId);
        } else if (soundPacket.getPadModel() == 2) {
            pad = (PadView) padsView24.findViewById(resId);
        } else if (soundPacket.getPadModel() == 1 || soundPacket.getPadModel() == 4) {
            pad = (PadView) padsPage1.findViewById(resId);
            if (pad == null) {
                pad = (PadView) padsPage2.findViewById(resId);
            }
        } else {
            pad = (PadView) findViewById(resId);
        }
        return pad;
    }

    /**
     * 将控制栏滑动到屏幕外
     **/
    private void slideOutControls() {
        // Moves the speed button and the start/stop layout 80 dp off-screen: left when
        // SplashActivity.lastLayoutDirection is 0, right otherwise. slideInControls animates the
        // same two views back to 0.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", dpToPx(SplashActivity.lastLayoutDirection == 0 ? -80 : 80));
        ObjectAnimator toolbar = ObjectAnimator.ofPropertyValuesHolder(speedButton, translationX);
        ObjectAnimator start = ObjectAnimator.ofPropertyValuesHolder(startStopLayout, translationX);
        AnimatorSet animiatorSet = new AnimatorSet();
        animiatorSet.setDuration(500);
        animiatorSet.playTogether(toolbar, start);
        animiatorSet.start();
    }

    /**
     * Makes bean the current lesson and parses it. With needsRestart false, as in onCreate, it
     * stops after parsing, because pads are bound and enabled later by the packet load. With true
     * it enables only the course's pads and restarts at once if the player has files for all of
     * them; otherwise updatePadState restarts when the files arrive.
     */
    private void loadCourse(CourseBase bean, boolean needsRestart) {
        if (bean.getCourse_type() == 0) {
            playMode = CourseMode.STEP;
        } else {
            playMode = CourseMode.LIVE;
        }
        currentCourse = bean;
        Logger.debug("当前教程:" + currentCourse.toString());
        parseCourse();
        if (!needsRestart) {
            return;
        }
        coursePadsReady = false;
        for (PadView padView : padViews.values()) {
            String name = getResources().getResourceEntryName(padView.getId());
            // The resource name is tested with contains against the raw comma-separated
            // pads_location string.
            if (!currentCourse.getPads_location().contains(name)) {
                padView.setEnabled(false);
            } else {
                padView.setEnabled(true);
            }
        }
        if (com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().checkFiles(padLocations)) {
            coursePadsReady = true;
            restartCourse();
        }
    }

    /**
     * Attaches each packet entry to the pad view whose id matches its pad_location, copying
     * background, volume, key label and loop beats, and records the view in padViews under that
     * location. Entries without a matching view in the active layout are skipped. Pads start
     * disabled until course code enables the ones the lesson uses. The method then installs the
     * press listener that scores hits, and applies the packet background.
     */
    private void bindPads() {
        List<SoundPacket.Packet> packetList = soundPacket.getSoundPacketInfo().getData();
        packets = packetList.toArray(new SoundPacket.Packet[packetList.size()]);
        padEngine.setBpm(soundPacket.getSoundPacketInfo().getBpm());
        for (SoundPacket.Packet packet : packetList) {
            String location = packet.getPad_location();
            int padResId = getResources().getIdentifier(location, "id", getPackageName());
            PadView pad = null;
            if (soundPacket.getPadModel() == 1 || soundPacket.getPadModel() == 4) {
                pad = (PadView) padsPage1.findViewById(padResId);
                if (pad == null) {
                    pad = (PadView) padsPage2.findViewById(padResId);
                }
            } else if (soundPacket.getPadModel() == 2) {
                pad = (PadView) padsView24.findViewById(padResId);
            } else if (soundPacket.getPadModel() == 3) {
                pad = (PadView) padsView12.findViewById(padResId);
            }

            if (pad != null) {
                pad.setPadBg(packet.getPadBgDrawable());
                pad.setVolume(packet.getVolume());
                if (packet.getKey_code() != null) {
                    pad.setLabelText(packet.getKey_code());
                }
                pad.setPadLooper(padEngine);
                if (packet.getBpm_loop_index() != null && packet.getBpm_loop_index().length > 0) {
                    padEngine.setBeats(location, packet.getBpm_loop_index());
                    pad.refreshBpmPlayVisibility();
                }
                pad.setEnabled(false);
                padViews.put(location, pad);
            }
        }
        // Each press plays the pad first, then is matched against currentBtn's remaining tunes.
        padsLayout.setPadsAndListener(padViews.values(), new PadsLayout.PadPressListener() {
            @Override
            public void onPadPressed(PadView pad) {
                // During demo playback, presses are ignored and not counted.
                if (courseRunning) {
                    return;
                }
                hitCount++;
                onPadTapped(pad);
                String padLocation = getResources().getResourceEntryName(pad.getId());
                if (currentBtn == null) {
                    return;
                }
                padGameView.getPadBtns().size();
                boolean showRemaining = false;
                for (String tune : currentBtn.tunes) {
                    if (!padLocation.equals(tune)) {
                        continue;
                    }
                    // Each correct pad earns scorePerNote times speed, so slower practice earns
                    // less. With scorePerNote 10, a hit at 0.7x adds 7.
                    score += scorePerNote * speed;
                    // Removing the matched tune means a second press of the same pad in this step
                    // counts as wrong.
                    currentBtn.tunes = withoutPad(currentBtn.tunes, padLocation);
                    showRemaining = true;
                    break;
                }
                if (!showRemaining) {
                    padGameView.showPadsAfterDelay(new PadGameView.PadsLoadedListener() {
                        @Override
                        public void onPadsLoaded(final List<ImageView> padHintAnimations, final View hand) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (ImageView imageView : padHintAnimations) {
                                        imageView.setVisibility(View.GONE);
                                    }
                                    hand.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    // A wrong pad costs 3 points and raises wrongCount, which also caps the final
                    // score in onProgressTick.
                    score -= 3;
                    wrongCount++;
                } else {
                    padGameView.showPadsForTunes(new PadGameView.PadsLoadedListener() {

                        @Override
                        public void onPadsLoaded(final List<ImageView> padHintAnimations, final View hand) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (ImageView imageView : padHintAnimations) {
                                        imageView.setVisibility(View.GONE);
                                    }
                                    hand.setVisibility(View.GONE);
                                }
                            });
                        }
                    }, padLocation);
                }
                // React to the hit
                if (playMode == CourseMode.STEP) {
                    // In STEP mode, only the first correct hit of a step resumes the view and
                    // completes it. stepDone keeps a second pad of the same chord from doing both
                    // again.
                    if (showRemaining) {
                        if (!stepDone[currentBtn.index]) {
                            if (waitingForHit) {
                                // Reaction time runs from the moment onPadStart paused the view.
                                // More than 1000 ms costs 5 points; a hit after 1400 ms sets
                                // reactionTime to 1400 and subtracts 5.
                                long elapsed = System.currentTimeMillis() - lastStepTime;
                                reactionTime = (int) elapsed;
                                if (elapsed > 1000) {
                                    score -= 5;
                                }
                            }
                            if (Build.VERSION.SDK_INT >= 19) {
                                padGameView.resume2();
                            }
                            for (PadView v : handPads) {
                                v.setHandVisibility(View.GONE);
                            }
                            handPads.clear();
                            stepDone[currentBtn.index] = true;
                            waitingForHit = false;
                            stoppedByView = false;
                            completeStep(pad);
                            padGameView.getPadBtns().remove(currentBtn);
                        }
                    }
                } else {
                    // LIVE mode completes the step on every correct hit, with no reaction-time
                    // check.
                    if (showRemaining) {
                        if (Build.VERSION.SDK_INT >= 19) {
                            padGameView.resume2();
                        }
                        stepDone[currentBtn.index] = true;
                        waitingForHit = false;
                        stoppedByView = false;
                        completeStep(pad);
                        padGameView.getPadBtns().remove(currentBtn);
                    }
                }

                // The first scored press starts the progress tick chain unless onPadBarStart
                // already did.
                if (awaitingFirstHit) {
                    handler.sendEmptyMessage(PROGRESS_TICK_WHAT);
                    awaitingFirstHit = false;
                }
            }

            @Override
            public void onPadReleased(PadView pad) {
                onPadHeld(pad);
            }

        });
        Drawable bg = soundPacket.getSoundPacketInfo().getBgDrawable();
        if (bg != null) {
            findViewById(R.id.pad_root).setBackground(bg);
        }
        padsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化鼓垫分页的适配器
     **/
    private void setupPageAdapter() {
        // Inflates both 12-pad pages fresh and gives them to the pager. bindPads and findPadView
        // search them in this order. Pages change through setCurrentItem in toggleSwitchPage,
        // onScoreHit and resetPlayState.
        LayoutInflater inflater = getLayoutInflater();
        padsPage1 = inflater.inflate(R.layout.layout_pads_12, null);
        padsPage2 = inflater.inflate(R.layout.layout_pads_12_b, null);
        List<View> pages = new ArrayList<>();
        pages.add(padsPage1);
        pages.add(padsPage2);
        viewPager.setAdapter(new PadsPageAdapter(pages));
        viewPager.setCurrentItem(0);
        viewPager.setScanScroll(false);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Rewinds practice to bar 0. It stops sound and loops, zeroes score and timestamps, clears
     * hint points and practice bars, then records one PracticeBar per tune of bar 0 and lights
     * those pads. With no parsed bars it finishes the activity instead.
     */
    private void restartCourse() {
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().startRecording();
        padEngine.stopAll();
        barIndex = 0;
        score = 0;
        firstPressTime = 0;
        practiceStart = 0;
        for (String padLocation : padLocations) {
            PadView pad = padViews.get(padLocation);
            if (pad != null) {
                pad.setPointVisibility(View.GONE);
            }
        }
        practiceBars.clear();
        if (courseBars == null) {
            finish();
            return;
        }
        // showPadHints also sets padsLoaded, which StartCountdown waits for before practice
        // starts.
        String[] tunes = courseBars[barIndex].getTunes();
        for (String tune : tunes) {
            practiceBars.add(new PracticeBar(practiceStart, barIndex, courseBars[barIndex].getTime(), tune));
        }
        showPadHints(tunes);
        progressBar.setProgress(0);
    }

    /**
     * Reads settings, creates both 3-second countdowns and looks up views. padEngine and handler
     * must already exist, because the loop listener is registered and the hide task is posted
     * here. Touching the pad area slides the controls in; lifting the finger slides them out 3 s
     * later.
     */
    private void initViews() {
        integralPrefs = getSharedPreferences("Integral", MODE_PRIVATE);
        settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE);
        recordingReady = settingsPrefs.getBoolean("recording_ready_sw", true);
        recordCountdown = new RecordCountdown(3000, 1000);
        startCountdown = new StartCountdown(3000, 1000);
        padGameView = (PadGameView) findViewById(R.id.pad_game);
        padsLayout = (PadsLayout) findViewById(R.id.rl_pads);
        switchButton = (Button) findViewById(R.id.ab_icon_2);
        switchButton.setOnClickListener(this);
        countDownLayout = (LinearLayout) findViewById(R.id.count_down);
        loginLayout = (LinearLayout) findViewById(R.id.is_login);
        quitLoginButton = (ImageButton) findViewById(R.id.quit_lgoin);
        yesLoginText = (TextView) findViewById(R.id.yes_login);
        noLoginText = (TextView) findViewById(R.id.no_login);
        loginLayout.setVisibility(View.GONE);
        countDownTime = (TextView) findViewById(R.id.count_down_time);
        countDownLayout.setVisibility(View.GONE);
        padsView24 = findViewById(R.id.pads_24);
        padsView12 = findViewById(R.id.pads_12);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // Loop engine callbacks go to the handler: triggered tracks are pressed and played, and
        // stopped tracks end their beat animation.
        padEngine.registerLoopListener(new LoopManager.LoopListener() {
            @Override
            public void onTracksTriggered(List<String> padLocations) {
                Message msg = handler.obtainMessage(MSG_PRESS_PADS);
                msg.obj = padLocations;
                msg.sendToTarget();
            }

            @Override
            public void onTracksStopped(List<String> padLocations) {
                Message msg = handler.obtainMessage(MSG_PAD_FLASH);
                msg.obj = padLocations;
                msg.sendToTarget();
            }
        });
        speedButton = (Button) findViewById(R.id.label_speed);
        speedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // During the demo, the speed button stops it and defers the speed dialog to
                // COURSE_END_WHAT through restartAfterSpeed.
                if (courseRunning) {
                    waitingForHit = true;
                    isStarted = false;
                    restartAfterSpeed = true;
                    if (Build.VERSION.SDK_INT >= 19) {
                        padGameView.pause2();
                    }
                    listenCourse();
                } else {
                    // Otherwise isPractice is true once progress has started, which makes a cancel
                    // restart play state instead of resuming.
                    showSpeedDialog(!awaitingFirstHit);
                }
            }
        });
        // Sets the initial 1.0 speed on the label and the game view.
        setSpeed(DEFAULT_SPEED);
        padLayout = findViewById(R.id.pad_ll);
        padLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        showControlsTask.run();
                        return true;

                    case MotionEvent.ACTION_UP:
                        hideControlsTask.run();
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });
        // 隐藏控制栏的任务
        hideControlsTask.run();
    }

    /**
     * Runs once per loaded sample. It enables the pad if the course lists it. The first time the
     * player has files for all course locations, it marks the course ready and restarts practice.
     */
    private void updatePadState(String padLocation) {
        final PadView pad = padViews.get(padLocation);
        if (pad != null) {
            if (!currentCourse.getPads_location().contains(padLocation)) {
                pad.setEnabled(false);
            } else {
                pad.setEnabled(true);
            }
        }
        if (coursePadsReady) {
            return;
        }
        if (com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().checkFiles(padLocations)) {
            coursePadsReady = true;
            restartCourse();
        }
    }

    /**
     * Continuation of loading when the player's packet was reused. It binds pads and gives the
     * lesson to the game view. If all course samples are present, it enables the course pads and
     * shows the current bar's hints; otherwise it registers audioListener so updatePadState
     * finishes the job as samples load.
     */
    private void onPacketLoaded(CourseActivity activity) {
        // First try to bind pads
        activity.bindPads();
        // Load course into the PadGameView
        activity.padGameView.setCourse(activity.course, activity.packets);
        activity.padGameView.restart();
        if (com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().checkFiles(activity.padLocations)) {
            activity.coursePadsReady = true;
            activity.restartCourse();
            for (PadView padView : activity.padViews.values()) {
                String name = getResources().getResourceEntryName(padView.getId());
                if (!activity.currentCourse.getPads_location().contains(name)) {
                    padView.setEnabled(false);
                } else {
                    padView.setEnabled(true);
                }
            }
            activity.showPadHints(activity.courseBars[activity.barIndex].getTunes());
            Logger.debug("fanxiang1");
        } else {
            com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setListener(activity.audioListener);
        }
    }

    /**
     * Runs on a pool thread: loads the packet backgrounds, then posts onPacketLoaded to the UI
     * thread one second later.
     */
    private void prepareEngine(final WeakReference ref) {
        final CourseActivity activity = (CourseActivity) ref.get();
        if (activity == null) {
            return;
        }
        SoundPacketUtils.loadBackgrounds(activity, activity.soundPacket);
        final CourseActivity me = this;
        activity.handler.postDelayed(() -> me.onPacketLoaded(activity), 1000);
    }

    /**
     * 解析教程的文件
     **/
    private void parseCourse() {
        // Clears the previous lesson's state first: total time, hint points, pending progress
        // ticks, the progress bar and any result dialog.
        totalTime = 0L;
        for (String padLocation : padLocations) {
            PadView pad = padViews.get(padLocation);
            if (pad != null) {
                pad.setPointVisibility(View.GONE);
            }
        }
        if (handler.hasMessages(PROGRESS_TICK_WHAT)) {
            handler.removeMessages(PROGRESS_TICK_WHAT);
        }
        progressBar.setProgress(0);
        if (resultDialog != null) {
            resultDialog.dismiss();
        }

        Gson gson = new Gson();
        Course parsedCourse = null;
        try {
            if (currentCourse.getCourse().startsWith("file:///android_asset/")) {
                String fileName = currentCourse.getCourse().replace("file:///android_asset/", "");
                try (InputStreamReader reader = new InputStreamReader(getAssets().open(fileName))) {
                    parsedCourse = gson.fromJson(reader, Course.class);
                }
            } else {
                parsedCourse = gson.fromJson(currentCourse.getCourse(), Course.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        course = parsedCourse;
        if (checkCourseLoaded()) {
            return;
        }
        courseBars = parsedCourse.getData();
        // scorePerNote spreads 100 points over the note count minus one. Bars with 3, 2, 4 and 2
        // tunes give 11 notes, 10 after the decrement, so each correct hit is worth 10 at speed
        // 1.0.
        int totalNotes = 0;
        for (CourseBar bar : courseBars) {
            totalTime += bar.getTime();
            if (bar.getTunes() != null) {
                totalNotes += bar.getTunes().length;
            }
        }
        totalNotes--;
        scorePerNote = 100f / totalNotes;
        // An empty pads_location gives an empty list; otherwise the string is split on commas into
        // a fixed-size list.
        if (TextUtils.isEmpty(currentCourse.getPads_location())) {
            padLocations = new ArrayList<>();
        } else {
            padLocations = Arrays.asList(currentCourse.getPads_location().split(","));
        }
    }

    /**
     * Posted by hideControlsTask and removed by showControlsTask, so the controls slide out only
     * after 3 s without a new touch.
     */
    private Runnable slideOutTask = new Runnable() {

        @Override
        public void run() {
            slideOutControls();
        }
    };
    private Runnable showControlsTask = new Runnable() {

        @Override
        public void run() {
            // 移除任务队列里已有的隐藏任务
            handler.removeCallbacks(slideOutTask);
            slideInControls();
        }
    };
    private Runnable hideControlsTask = new Runnable() {

        @Override
        public void run() {
            handler.postDelayed(slideOutTask, 3000);
        }
    };
    /**
     * Reloads the sound packet when the edit-finished reload broadcast arrives, so pad edits reach
     * this screen.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_EDIT_FINISHED_RELOAD_PAD".equals(intent.getAction())) {
                loadSoundPacket();
            }
        }
    };

    private void exitActivity() {
        finish();
    }

    /**
     * Shared guard: the current button is completed only for an enabled pad, outside the demo,
     * once all course samples are ready.
     */
    private void completeStep(PadView pad) {
        if (!pad.isEnabled()) {
            return;
        }
        if (courseRunning) {
            return;
        }
        if (!coursePadsReady) {
            return;
        }
        completeBtn(currentBtn);
    }

    /**
     * On release of an enabled pad, with the same guards as onPadTapped, setOutputPath is called
     * with the pad when the player reports zero duration for its location.
     */
    private void onPadHeld(PadView pad) {
        if (!pad.isEnabled()) {
            return;
        }
        if (courseRunning) {
            return;
        }
        if (!coursePadsReady) {
            return;
        }
        String padLocation = getResources().getResourceEntryName(pad.getId());
        if (com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().getFileDuration(padLocation) == 0) {
            com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setOutputPath(pad.getPad());
        }
    }

    /**
     * 播放鼓点
     **/
    private void onPadTapped(PadView pad) {
        // A pad whose loop pattern has steps toggles its loop and beat animation instead of
        // playing once. Other pads first stop pads of the same type, then pass their location to
        // the player.
        if (!pad.isEnabled()) {
            return;
        }
        if (courseRunning) {
            return;
        }
        if (!coursePadsReady) {
            return;
        }
        if (padEngine.getPattern(pad.getPad()).getSteps().size() > 0) {
            padEngine.toggleEnabled(pad.getPad());
            pad.refreshBpmAnimation();
            return;
        }
        padEngine.stopSameType(pad.getPad());
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setFileSource(pad.getPad(), false);
    }

    /**
     * 自动演奏的Pads
     */
    private void pressPads(String[] padsLocations) {
        // Demo press for one bar, run on the UI thread. Each location is resolved to its view in
        // the active layout. Loop pads toggle; other pads show pressed for 200 ms while their
        // sample goes to the player. A location without a view ends the loop, so later locations
        // in that bar are not pressed.
        for (String l : padsLocations) {
            int resId = getResources().getIdentifier(l, "id", getPackageName());
            final PadView padView = findPadView(resId);
            if (padView == null) {
                return;
            }
            if (padEngine.getPattern(padView.getPad()).getSteps().size() > 0) {
                padEngine.toggleEnabled(padView.getPad());
                padView.refreshBpmAnimation();
            } else {
                padView.setPressed(true);
                padEngine.stopSameType(l);
                com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setFileSource(l, false);
                padView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        padView.setPressed(false);
                    }
                }, 200);
            }
        }
    }

    /**
     * Shows the hint point on each listed pad that has a bound view; other locations are skipped.
     * It then marks the pads as loaded for StartCountdown.
     */
    private void showPadHints(String[] padLocations) {
        for (String padLocation : padLocations) {
            PadView pad = padViews.get(padLocation);
            if (pad != null) {
                pad.setPointVisibility(View.VISIBLE);
                if (pad.isEnabled()) {
                    pad.setPointVisibility(View.VISIBLE);
                }
            }
        }
        padsLoaded = true;
        Logger.debug("加载Pad完成");
    }

    /**
     * Moves practice hints to the next bar and queues its PracticeBar entries. Like playLoop it
     * stops before the last index, so with 4 bars it shows bars 1 and 2 only.
     */
    private void advanceBar() {
        barIndex++;
        if (barIndex < courseBars.length - 1) {
            String[] nextTunes = courseBars[barIndex].getTunes();
            for (String tune : courseBars[barIndex].getTunes()) {
                practiceBars.add(new PracticeBar(practiceStart, barIndex, courseBars[barIndex].getTime(), tune));
            }
            showPadHints(nextTunes);
        }
    }

    /**
     * Returns a copy of tunes without padLocation, one slot shorter: removing B2 from A1, B2, A3
     * gives A1, A3. The caller passes only a location it has just found. If the location appeared
     * twice, both copies are dropped and the last slot stays null; if it were absent, the write
     * past the end would throw.
     */
    private String[] withoutPad(String[] tunes, String padLocation) {
        String[] withoutPad = new String[tunes.length - 1];
        int next = 0;
        for (String tune : tunes) {
            if (padLocation.equals(tune)) {
                continue;
            }
            withoutPad[next] = tune;
            next++;
        }
        return withoutPad;
    }

    /**
     * Countdown of 3000 ms in 1000 ms steps before recording. time starts at 4 and each tick shows
     * the next lower value, reading 3, 2 and 1 as ticks arrive. onFinish resets it to 4 so the
     * timer can run again, then starts recording without a further countdown.
     */
    class RecordCountdown extends CountDownTimer {
        private int time = 4;

        public RecordCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            time = 4;
            startRecord(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countDownLayout.setVisibility(View.VISIBLE);
            time -= 1;
            if (time != 0) {
                countDownTime.setText("" + time);
            }
        }
    }

    /**
     * Same countdown before practice starts. It runs on launch, on retry from the result dialog,
     * and after a next lesson is loaded in place.
     */
    class StartCountdown extends CountDownTimer {
        private int time = 4;

        public StartCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Waits on a pool thread, checking every 500 ms, until showPadHints has run.
            // MSG_START_COURSE then hides the countdown and starts play on the UI thread.
            MyApp.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!padsLoaded) { // 等待鼓垫加载完毕
                            Thread.sleep(500);
                        }
                        time = 4;
                        handler.sendEmptyMessage(MSG_START_COURSE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countDownLayout.setVisibility(View.VISIBLE);
            time -= 1;
            if (time != 0) {
                countDownTime.setText("" + time);
            }
        }
    }

    /**
     * Shows the non-cancelable processing dialog; it is created once, and its message is replaced
     * with in_processing on every show. It then hands recordListener to the player's onStarted and
     * pauses the loops. recordListener dismisses the dialog on success or failure.
     */
    private void showSavingDialog() {
        if (progressDialog == null) {
            progressDialog = new AdProgressDialog(this);
            progressDialog.setShowAds(false);
            progressDialog.setMessage(getString(R.string.saveing));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        progressDialog.setMessage(getString(R.string.in_processing));
        progressDialog.show();
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onStarted(recordListener);
        padEngine.pause();
    }

    /**
     * Changes the group and its direct children only; deeper descendants keep their state.
     */
    private void setGroupEnabled(ViewGroup group, boolean enabled) {
        group.setEnabled(enabled);
        for (int index = 0; index < group.getChildCount(); index++) {
            View child = group.getChildAt(index);
            child.setEnabled(enabled);
        }
    }

    /**
     * The label shows the float as written, such as 0.7x or 1.0x. The game view gets the same
     * factor, and speed also scales tick delays, demo bar spacing and points per note.
     */
    private void setSpeed(float newSpeed) {
        speedButton.setText(newSpeed + "x");
        padGameView.setSpeedTime(newSpeed);
        speed = newSpeed;
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it in memory. All
     * cross-thread work in this class is routed through this handler.
     */
    private static class CourseHandler extends Handler {
        private WeakReference<CourseActivity> activityRef;

        public CourseHandler(CourseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected or destroyed are dropped.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            CourseActivity activity = activityRef.get();
            if (activity.destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_PAD_UPDATE:
                    activity.updatePadState(msg.obj.toString());
                    break;
                case MSG_MUSIC_ERROR:
                    activity.showErrorDialog(R.string.music_packet_error);
                    break;
                // Fresh packet load. It releases the player, resets loops and readiness, and
                // starts loading samples with audioListener, which then drives MSG_PAD_UPDATE. It
                // binds pads and the lesson before the samples arrive.
                case MSG_PACKET_READY:
                    com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().release();
                    activity.padEngine.reset();
                    activity.coursePadsReady = false;
                    com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().loadPacket(activity.soundPacket, activity.audioListener);
                    activity.bindPads();
                    activity.padGameView.setCourse(activity.course, activity.packets);
                    activity.padGameView.restart();
                    break;
                case MSG_PRESS_PADS:
                    // Pads triggered by the loop engine are pressed and played, then released 200
                    // ms later by MSG_RELEASE_PADS, which carries the same list.
                    List<String> padLocationSimulate = (List<String>) msg.obj;
                    for (String l : padLocationSimulate) {
                        PadView padView = activity.findPadView(activity.getResources().getIdentifier(l, "id", activity.getPackageName()));
                        padView.setPressed(true);
                        activity.padEngine.stopSameType(l);
                        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setFileSource(l, false);
                    }
                    Message msgPlay = new Message();
                    msgPlay.what = MSG_RELEASE_PADS;
                    msgPlay.obj = padLocationSimulate;
                    activity.handler.sendMessageDelayed(msgPlay, 200);
                    break;
                case MSG_PAD_FLASH:
                    List<String> nPadLocationSimulate = (List<String>) msg.obj;
                    for (String l : nPadLocationSimulate) {
                        PadView padView = activity.findPadView(activity.getResources().getIdentifier(l, "id", activity.getPackageName()));
                        padView.stopBpmAnimation();
                    }
                    break;
                case MSG_RELEASE_PADS:
                    List<String> nPadLocationSimulate1 = (List<String>) msg.obj;
                    for (String l : nPadLocationSimulate1) {
                        PadView padView = activity.findPadView(activity.getResources().getIdentifier(l, "id", activity.getPackageName()));
                        padView.setPressed(false);
                    }
                    break;
                case MSG_START_COURSE:/*练习模式计数完成*/
                    activity.countDownLayout.setVisibility(View.GONE);
                    activity.resetPlayState();
                    break;
                case MSG_DOWNLOAD_ERROR:
                    activity.showErrorDialog(R.string.unsport_sound_packet_re_download);
                    break;
                case PLAY_TICK_WHAT:/*播放步骤*/
                    activity.pressPads((String[]) msg.obj);
                    break;
                case PROGRESS_TICK_WHAT:/*播放进度计时*/
                    activity.onProgressTick();
                    break;
                case COURSE_END_WHAT:/*播放完毕操作*/
                    // End of demo. Input is allowed again and practice rewinds. Either the
                    // deferred speed dialog or the stop dialog opens; for the stop dialog,
                    // isStarted true makes showRecordChooser show it rather than start play, and
                    // goNo true makes continuing restart from the top.
                    activity.courseRunning = false;
                    activity.resetCourse();
                    activity.restartCourse();
                    activity.isStarted = true;
                    if (activity.restartAfterSpeed) {
                        activity.restartAfterSpeed = false;
                        activity.showSpeedDialog(false);
                    } else {
                        activity.showRecordChooser(true);
                    }
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the capture. recordType 1 records audio through the player. Any other value records
     * the pad_root view as video, which needs API 21; the file name is the app name, an
     * underscore, a yyyy-MM-dd-HH-mm-ss timestamp and .mp4, and Locale.US keeps the digits ASCII.
     * On older systems it returns without setting recording.
     */
    private void startRecordingMode() {
        padEngine.resume();
        countDownLayout.setVisibility(View.GONE);
        if (recordType == 1) {                    // 录音
            recording = true;
            com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onPrepared(recordListener);
        } else {                        // 录像
            if (Build.VERSION.SDK_INT < 21) { // 系统版本过低，不支持视频录制
                i.b(CourseActivity.this, R.string.current_system_low, 0);
                return;
            } else {
                recording = true;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                String fileName = AppManager.getInstance().getContext().getString(R.string.app_name_common) + "_" + dateFormat.format(new Date()) + ".mp4";
                com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onTransition(findViewById(R.id.pad_root), recordListener, fileName);
            }
        }
    }

    /**
     * Same blocking dialog as checkCourseLoaded, with the message chosen by the caller; its yes
     * callback finishes the activity.
     */
    private void showErrorDialog(int resId) {
        ConfirmDialog errorDialog = new ConfirmDialog(CourseActivity.this, resId,
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onYes() {
                        CourseActivity.this.finish();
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

    /**
     * Receives capture results. On success, the save dialog appears only if the processing dialog
     * was still showing. Success and failure both re-enable the speed button, clear recording and
     * set recordType to 0.
     */
    private RecorderListener.ResultListener recordListener = new RecorderListener.ProgressListener() {
        @Override
        public void onStart() {
            ForbidViewRecordLayout.onRecordStart();
        }

        @Override
        public void onSuccess() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                showRecordResult(recordType, recordMode);
                if (!recordMode) {
                    recordMode = true;
                }
            }
            startStopIcon.setImageResource(R.drawable.icon_pause);
            speedButton.setEnabled(true);
            recording = false;
            recordType = 0;
        }

        @Override
        public void onFailed() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            i.b(CourseActivity.this, R.string.record_failed, 0);
            startStopIcon.setImageResource(R.drawable.icon_pause);
            speedButton.setEnabled(true);
            recording = false;
            recordType = 0;
        }

        @Override
        public void onCancelled() {
            ForbidViewRecordLayout.onRecordEnd();
        }
    };

    /**
     * Before practice has started, this just starts it. Otherwise it pauses and opens the stop
     * dialog, whose actions record, restart, listen, open the lesson list, go back or continue.
     * goNo is true when the dialog follows the demo end; then continuing or recording restarts
     * play state from the top.
     */
    final void showRecordChooser(final boolean goNo) {
        if (!isStarted) {
            resetPlayState();
        } else {
            pausePlayback();
            permissionDialog2 = new CourseStopDialog(this, new CourseStopDialog.CourseStopListener() {

                // 录音
                @Override
                public void onRecordAudio() {
                    recordType = 1;
                    listenEndFlag = goNo;
                    Map<String, String> map = new HashMap<>();
                    // On API 33 and above, the media-audio permission is requested with an
                    // explanatory tip; below that, external-storage write access is requested
                    // without one. Recording starts only once one of them is in the granted list.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        map.put(Manifest.permission.READ_MEDIA_AUDIO, buildTip(R.string.udc_desc_read_media_audio));
                    } else {
                        map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                    }
                    checkAndRequestPermission2(20, map, new AdBaseActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(int requestCode, List<String> list1, List<String> list2, boolean flag) {
                            if (list1.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || list1.contains(Manifest.permission.READ_MEDIA_AUDIO)) {
                                permissionDialog2.dismiss();
                                startRecord(recordingReady);
                            }
                        }
                    }, false);
                }

                // 录像
                @Override
                public void onRecordVideo() {
                    recordType = 2;
                    listenEndFlag = goNo;
                    Map<String, String> map = new HashMap<>();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        map.put(Manifest.permission.READ_MEDIA_VIDEO, buildTip(R.string.udc_desc_read_media_video));
                    } else {
                        map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                    }
                    checkAndRequestPermission2(20, map, new AdBaseActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(int requestCode, List<String> list1, List<String> list2, boolean flag) {
                            if (list1.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || list1.contains(Manifest.permission.READ_MEDIA_VIDEO)) {
                                permissionDialog2.dismiss();
                                startRecord(recordingReady);
                            }
                        }
                    }, false);
                }

                // 返回
                @Override
                public void onBack() {
                    resetCourse();
                    CourseActivity.this.finish();
                }

                // 重新开始
                @Override
                public void onReset() {
                    // Resuming before stopAll leaves no loop running; the ticks are then
                    // cancelled, and the same reset sequence as a speed change follows.
                    padEngine.resume();
                    padEngine.stopAll();
                    handler.removeMessages(PROGRESS_TICK_WHAT);
                    resetCourse();
                    isStarted = false;
                    restartCourse();
                    resetPlayState();
                }

                // 课程列表
                @Override
                public void onCourseList() {
                    Intent intent = new Intent(CourseActivity.this, CourseListActivity.class)
                            .putExtra("EXTRA_SOUND_PACKET_BEAN", soundPacket);
                    startActivityForResult(intent, REQUEST_CODE_COURSE);
                }

                // 试听
                @Override
                public void onListen() {
                    // Starts the demo, then marks the session started, so the demo end opens the
                    // stop dialog instead of starting practice.
                    padEngine.resume();
                    listenCourse();
                    elapsedMs = 0;
                    isStarted = true;
                    waitingForHit = false;
                    padGameView.startAnimations();
                }

                // 继续
                @Override
                public void onGoNo() {
                    Logger.debug(" go_no isStopCourseByView:" + stoppedByView + ",isStartCourse:" + isStarted);
                    // If the learner paused, the view resumes. If the view is holding at a step,
                    // it stays paused for the hit and only the icon changes.
                    if (!stoppedByView) {
                        resumeCourse();
                    } else {
                        isStarted = true;
                        startStopIcon.setImageResource(R.drawable.icon_pause);
                    }
                    Logger.debug(" go_no isListenEnd:" + goNo);
                    if (goNo) {
                        resetPlayState();
                    }
                    padEngine.resume();
                }
            }, currentCourse.getName(), soundPacket.getPacket_name());
            permissionDialog2.show();
        }
    }

    private void slideInControls() {
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0);
        ObjectAnimator toolbar = ObjectAnimator.ofPropertyValuesHolder(speedButton, translationX);
        ObjectAnimator start = ObjectAnimator.ofPropertyValuesHolder(startStopLayout, translationX);

        AnimatorSet animiatorSet = new AnimatorSet();
        animiatorSet.setDuration(500);
        animiatorSet.playTogether(toolbar, start);
        animiatorSet.start();
    }

    /**
     * Shows the detail dialog for the first audio found under the media store path and deletes the
     * uri the dialog reports. The list must not be empty, since get(0) is read directly.
     */
    final void deleteAudio(Uri uri) {
        List<Audio> audios = FileUtils.queryAudios(CacheDirs.getMediaStorePath(), null);
        AudioDetailDialog audioDetailDialog = new AudioDetailDialog(this, 1, audios.get(0), new AudioDetailDialog.OnAudioActionListener() {

            @Override
            public void onAudioDeleted(Uri uri) {
                if (FileUtils.delete(uri, CourseActivity.this)) {
                    i.d(CourseActivity.this, getResources().getString(R.string.delete_succeed, audios.get(0).getArtist()), 0);
                }
            }

            @Override
            public void onRingtoneSet() {
            }
        });
        audioDetailDialog.setCanceledOnTouchOutside(false);
        audioDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        audioDetailDialog.show();
    }

    /**
     * Starts practice from the top: new step flags sized to the lesson's bar count, the clock at
     * 0, the pause icon, the speed button enabled, and animations and loops running. The page
     * comes from the first tune of the first bar: a tune containing A, such as A3, shows page 0,
     * and any other, such as B1, shows page 1. That bar needs at least one tune.
     */
    private void resetPlayState() {
        if (checkCourseLoaded()) {
            return;
        }
        stepDone = new boolean[course.getData().length];
        elapsedMs = 0;
        isStarted = true;
        waitingForHit = false;
        startStopIcon.setImageResource(R.drawable.icon_pause);
        speedButton.setEnabled(true);
        if (course.getData()[0].getTunes()[0].contains("A")) {
            viewPager.setCurrentItem(0);
            switchButton.setText(R.string.a);
        } else {
            viewPager.setCurrentItem(1);
            switchButton.setText(R.string.b);
        }
        padGameView.startAnimations();
        padEngine.resume();
    }

    /**
     * Keeps at most one tip dialog: while one is showing the call does nothing, and cancel
     * dismisses it and forgets it. The text is parsed as HTML.
     */
    private void showPermissionTip(String text) {
        if (permissionTip != null && permissionTip.isShowing()) {
            return;
        } else {
            permissionTip = new PermissionTipDialog(this);
        }
        permissionTip.setCallback(new PermissionTipDialog.PermissionTipCallback() {

            @Override
            public void onCancel() {
                permissionTip.dismiss();
                permissionTip = null;
            }

            @Override
            public void onConfirm() {

            }
        });
        permissionTip.setDescription(Html.fromHtml(text));
        permissionTip.show();
    }

    /**
     * Opens the non-cancelable save dialog for the captured file type; SaveRequestListener gets
     * the activity, recordMode and the type.
     */
    private void showRecordResult(int fileType, boolean recordMode) {
        FileSaveDialog fileSaveDialog = new FileSaveDialog(this, getResources(), FileSaveDialog.toFileType(fileType), soundPacket.getPacket_name());
        fileSaveDialog.setCancelable(false);
        fileSaveDialog.setCanceledOnTouchOutside(false);
        fileSaveDialog.setSaveListener(new SaveRequestListener(CourseActivity.this, recordMode, fileType));
        fileSaveDialog.show();
    }

    /**
     * recording_icon must resolve to an AnimationDrawable, since the cast and start depend on it.
     */
    private void showRecordingIcon() {
        startStopIcon.setImageResource(R.drawable.recording_icon);
        AnimationDrawable ad = (AnimationDrawable) startStopIcon.getDrawable();
        ad.start();
    }

    /**
     * Pauses practice. It marks the run as waiting and not started, so progress ticks keep
     * reposting without advancing the clock. It pauses the loops, shows the play icon and freezes
     * the game view.
     */
    private void pausePlayback() {
        waitingForHit = true;
        isStarted = false;
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().startRecording();
        padEngine.pause();
        startStopIcon.setImageResource(R.drawable.icon_play);
        if (Build.VERSION.SDK_INT >= 19) {
            padGameView.pause2();
        }
    }

    /**
     * With the countdown setting on, this only starts RecordCountdown, whose onFinish calls back
     * with false. With false it starts the capture, locks the speed button, resumes practice
     * unless the view is holding a step, restarts from the top when listenEndFlag is set, and
     * shows the animated recording icon.
     */
    private void startRecord(boolean isPlayRecordReady) {
        Logger.debug("startRecord  isStopCourseByView:" + stoppedByView + ",isStartCourse:" + isStarted);
        if (isPlayRecordReady) {
            recordCountdown.start();    // 开始倒计时
        } else {
            speedButton.setEnabled(false);
            startRecordingMode();
            Logger.debug("startRecord isStopCourseByView:" + stoppedByView);
            if (!stoppedByView) {
                resumeCourse();
            } else {
                isStarted = true;
            }
            if (listenEndFlag) {
                listenEndFlag = false; // reset flag
                resetPlayState();
            }
            padEngine.resume();
            showRecordingIcon();
        }
    }

    /**
     * 选择结果后的回调：继续下一个教程或返回鼓垫
     */
    private void onResultChosen(boolean continueNext, CourseBase nextCourse) {
        // Continue: if tryOpenCourse returns true, another screen takes over and this one
        // finishes; otherwise the next lesson is loaded in place and starts after the countdown.
        // Not continuing opens the packet's pads screen and finishes.
        if (continueNext) {
            boolean isSuccess = SoundPacketUtils.tryOpenCourse(this, soundPacket, nextCourse, currentCourse.getCourse_type());
            if (isSuccess) {
                this.finish();
            } else {
                loadCourse(nextCourse, true);
                padGameView.setCourse(course, packets);
                resetCourse();
                startCountdown.start();
            }
        } else {
            SoundPacketUtils.openPadsFor(this, soundPacket);
            padGameView.clearAll();
            this.finish();
        }
    }

    /**
     * Toggles the demo. If it is running, this only sets courseFinished so the next playLoop run
     * ends it. Otherwise it resets practice, shows the animated listen icon, clears progress and
     * starts playback with the speed button locked.
     */
    private void listenCourse() {
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().startRecording();
        padEngine.stopAll();
        if (courseRunning) {
            courseFinished = true;
        } else {
            resetCourse();
            courseFinished = false;
            startStopIcon.setImageResource(R.drawable.icon_listen_anim);
            AnimationDrawable anim = (AnimationDrawable) startStopIcon.getDrawable();
            anim.start();
            handler.removeMessages(PROGRESS_TICK_WHAT);
            progressBar.setProgress(0);
            speedButton.setEnabled(false);
            startPlayback();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is also given to padsLayout together with the window's screen offset, so
        // several pads can be pressed at once; normal dispatch still follows.
        if (rootLocation != null && padsLayout != null) {
            padsLayout.dispatchMultiTouchEvent(ev, rootLocation);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the lesson list's OK result is handled. Skip opens the pads screen with a
        // left-to-right transition. A chosen lesson closes the stop dialog and is loaded through
        // onResultChosen.
        if (requestCode == REQUEST_CODE_COURSE && resultCode == RESULT_OK_CODE) {
            boolean skipCourse = data.getBooleanExtra(SKIP_COURSE_KEY, false);
            if (skipCourse) {
                SoundPacketUtils.openPadsFor(this, soundPacket);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                return;
            } else {
                if (permissionDialog2 != null) {
                    permissionDialog2.dismiss();
                }
                CourseBase nextCourse = (CourseBase) data.getSerializableExtra(EXTRA_COURSE_BEAN_KEY);
                onResultChosen(true, nextCourse);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            exitActivity();
        } else if (v.getId() == R.id.ab_icon_2) {
            toggleSwitchPage();
        } else if (v.getId() == R.id.startOrstop) {
            if (!com.bytedance.sdk.commonsdk.biz.proguard.h6.a.a()) {
                return;
            }
            // Start/stop does one of three things: it stops a running demo, ends a running capture
            // so the save flow follows, or opens the stop dialog.
            if (courseRunning) {
                waitingForHit = true;
                isStarted = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    padGameView.pause2();
                }
                listenCourse();
            } else {
                if (recording) {
                    recording = false;
                    speedButton.setEnabled(true);
                    showSavingDialog();
                } else {
                    showRecordChooser(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. padEngine and handler must exist before initViews, integralPrefs is
        // set inside initViews before firstLaunch reads it, and setupPadModel needs soundPacket
        // and the pad views. The passed lesson is parsed without a restart; the sound packet is
        // loaded later, on the first window focus change.
        soundPacket = (SoundPacketBase) getIntent().getSerializableExtra(EXTRA_SOUND_PACKET_KEY);
        CourseBase course = (CourseBase) getIntent().getSerializableExtra(EXTRA_COURSE_BEAN_KEY);
        setContentView(R.layout.activity_course);
        padEngine = new LoopManager();
        handler = new CourseHandler(this);

        initViews();
        firstLaunch = integralPrefs.getBoolean("firstApp", true);
        setupPadModel();
        if (course != null) {
            loadCourse(course, false);
        }
        // Game-view events drive step timing. onPadStart and onPadBarStart return early during the
        // demo or while stepDone is null.
        padGameView.setEventListener(new PadGameView.PadEventListener() {

            @Override
            public void onPadStart(PadGameView.PadButton btn) {
                if (courseRunning) {
                    return;
                }
                currentBtn = btn;
                // pause2 is used only from API 19, so on older systems steps are never held and
                // only currentBtn is tracked.
                if (Build.VERSION.SDK_INT < 19) {
                    return;
                }
                if (stepDone == null) {
                    return;
                }
                // In STEP mode the view holds at an unplayed note. It pauses, shows hand hints on
                // first launch, and records the time that reaction scoring in the press listener
                // measures from.
                if (!stepDone[btn.index] && playMode == CourseMode.STEP) {
                    padGameView.pause2();
                    if (firstLaunch) {
                        for (String s : btn.tunes) {
                            PadView pad = padViews.get(s);
                            if (pad != null) {
                                showHand(pad);
                            }
                        }
                    }
                    waitingForHit = true;
                    stoppedByView = true;
                    lastStepTime = System.currentTimeMillis();
                }
                // In LIVE mode the note is completed as it passes, and completeBtn lights the next
                // button's pads.
                if (!stepDone[currentBtn.index] && playMode == CourseMode.LIVE) {
                    for (PadGameView.PadButton pb : padGameView.getPadBtns()) {
                        if (pb.index == btn.index) {
                            completeBtn(btn);
                            padGameView.getPadBtns().remove(pb);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onBarsFinished() {
                handPads.clear();
            }

            @Override
            public void onAnimationReady(final Animator anim, final View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        anim.start();
                    }
                });
            }

            @Override
            public void onScoreHit(int index) {
                // Switches to the pager page the game view reports, page 0 for index 0 and page 1
                // otherwise, and keeps the label in step.
                if (viewPager != null && viewPager.getCurrentItem() != index) {
                    if (index == 0) {
                        viewPager.setCurrentItem(0);
                        switchButton.setText(R.string.a);
                    } else {
                        viewPager.setCurrentItem(1);
                        switchButton.setText(R.string.b);
                    }
                }
            }

            @Override
            public void onPadBarStart(PadGameView.PadButton btn, int startPos) {
                if (courseRunning) {
                    return;
                }
                if (stepDone == null) {
                    return;
                }
                // Each bar start reopens its step, stores its position for the held clock in
                // onProgressTick, and on the first start begins the progress ticks and records
                // practiceStart.
                stepDone[btn.index] = false;
                lastStepPos = startPos;
                currentBtn = btn;
                if (awaitingFirstHit) {
                    if (barIndex == 0 && firstPressTime == 0) {
                        firstPressTime = practiceStart = System.currentTimeMillis();
                    }
                    handler.sendEmptyMessage(PROGRESS_TICK_WHAT);
                    awaitingFirstHit = false;
                }
            }
        });
        startStopIcon = (ImageView) findViewById(R.id.startOrstop);
        startStopIcon.setOnClickListener(this);
        startStopLayout = (ViewGroup) findViewById(R.id.start_stop_layout);
        // Starts the launch countdown. Practice begins once it finishes and the pad hints are
        // loaded.
        startCountdown.start();
        LocalBroadcasts.registerEditFinishedReloadPad(reloadReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both countdowns, releases the audio engine and the loops, unregisters the reload
        // receiver, and interrupts the scheduler so playLoop stops rescheduling.
        recordCountdown.cancel();
        startCountdown.cancel();
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().releaseEngine();
        padEngine.reset();
        padGameView.clearAll();
        LocalBroadcasts.unregister(reloadReceiver);
        scheduler.shutdownNow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键的响应
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and never closes the screen; leaving goes through the back view or
            // the dialog actions.
            i.a(this, R.string.back2);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onPause();
        padEngine.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().onResume();
        // Loops resume only when the stop dialog is not showing, so they stay paused behind it.
        if (permissionDialog2 == null || !permissionDialog2.isShowing()) {
            padEngine.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // From API 19, sticky immersive mode hides the status and navigation bars each time focus
        // returns.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // The screen offset is taken once, on the first focus change, and used by
        // dispatchTouchEvent from then on.
        if (rootLocation == null) {
            rootLocation = new int[2];
            getWindow().getDecorView().getLocationOnScreen(rootLocation);
            Logger.debug("activity rootLocation:" + rootLocation[0] + "," + rootLocation[1]);
        }
        Logger.debug("onWindowFocusChanged hasWindowFocus:" + hasFocus);
        // The first focus change starts packet loading, once the window holding the pad views is
        // attached.
        if (!pageLoaded && !packetLoadStarted) {
            loadSoundPacket();
            packetLoadStarted = true;
        }
    }

    private void setupPadModel() {
        // 2 shows the 24-pad view, 1 and 4 the two paged 12-pad views, and any other value the
        // single 12-pad view.
        if (soundPacket.getPadModel() != 1) {
            if (soundPacket.getPadModel() == 2) {
                padsView24.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                padsView12.setVisibility(View.GONE);
                switchButton.setClickable(false);
            } else if (soundPacket.getPadModel() == 4) {
                padsView24.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                padsView12.setVisibility(View.GONE);
                setupPageAdapter();
            } else {
                padsView24.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                padsView12.setVisibility(View.VISIBLE);
                switchButton.setClickable(false);
            }
        } else {
            padsView24.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            padsView12.setVisibility(View.GONE);
            setupPageAdapter();
        }

    }

    /**
     * Shows the hand hint and remembers the pad, so resetCourse and a correct STEP hit can hide it
     * again.
     */
    private void showHand(PadView pad) {
        pad.setHandVisibility(View.VISIBLE);
        handPads.add(pad);
    }

    /**
     * Stores the final score for a CourseBean or a CourseLeadBean. A first attempt creates a
     * record with last and best both set to the score; later attempts update last and raise best.
     * It then looks up the lesson at index + 1 and, if that lesson has no record and the score
     * reaches unlock_score, creates an unlocked record with zero scores. Last, it shows the
     * non-cancelable result dialog and ends any running capture.
     */
    private void saveScore(int score, boolean correctCount) {
        CourseBean courseBean;
        boolean hasNextCourse = false;
        int bestScore = 0;
        int nextCourseType = -1;
        if (currentCourse instanceof CourseBean) {
            courseBean = (CourseBean) currentCourse;
            if (courseBean.getUserCourse() == null) {
                saveCourseResult(courseBean.getId(), score, score, 1);
                courseBean.setUserCourse(new UserCourse(courseBean.getId(), score, score, 1, UserRepository.getInstance().getUserId()));
            } else {
                // bestScore keeps the previous best read here, 0 on a first attempt; the dialog
                // receives this value, not the updated one.
                bestScore = courseBean.getUserCourse().getBest_score();
                courseBean.getUserCourse().setLast_score(score);
                if (score > bestScore) {
                    courseBean.getUserCourse().setBest_score(score);
                }
                saveCourseResult(courseBean.getUserCourse().getCourse_id(), courseBean.getUserCourse().getLast_score(), courseBean.getUserCourse().getBest_score(), courseBean.getUserCourse().getIs_lock());
                courseBean.setUserCourse(new UserCourse(courseBean.getUserCourse().getCourse_id(), courseBean.getUserCourse().getLast_score(), courseBean.getUserCourse().getBest_score(), courseBean.getUserCourse().getIs_lock(), UserRepository.getInstance().getUserId()));
            }
            CourseBean nextCourseBean = SoundPacketDao.getInstance().queryNextCourse(courseBean.getMusic_id(), courseBean.getIndex() + 1);
            hasNextCourse = nextCourseBean != null;
            if (nextCourseBean != null && nextCourseBean.getUserCourse() == null && score >= currentCourse.getUnlock_score()) {
                saveCourseResult(nextCourseBean.getId(), 0, 0, 1);
                nextCourseBean.setUserCourse(new UserCourse(nextCourseBean.getId(), 0, 0, 1, UserRepository.getInstance().getUserId()));
            }
            nextCourseType = nextCourseBean == null ? -1 : nextCourseBean.getCourse_type();
            nextCourse = nextCourseBean;
        }
        boolean lead = false;
        if (currentCourse instanceof CourseLeadBean) {
            lead = true;
            CourseLeadBean leadBean = (CourseLeadBean) currentCourse;
            if (leadBean.getUserLeadCourse() == null) {
                saveCourseResult(leadBean.getId(), score, score, 1);
                leadBean.setUserLeadCourse(new UserCourse(leadBean.getId(), score, score, 1, -1));
            } else {
                bestScore = leadBean.getUserLeadCourse().getBest_score();
                leadBean.getUserLeadCourse().setLast_score(score);
                if (score > bestScore) {
                    leadBean.getUserLeadCourse().setBest_score(score);
                }
                saveCourseResult(leadBean.getUserLeadCourse().getCourse_id(), leadBean.getUserLeadCourse().getLast_score(), leadBean.getUserLeadCourse().getBest_score(), leadBean.getUserLeadCourse().getIs_lock());

                leadBean.setUserLeadCourse(new UserCourse(leadBean.getUserLeadCourse().getCourse_id(), leadBean.getUserLeadCourse().getLast_score(), leadBean.getUserLeadCourse().getBest_score(), leadBean.getUserLeadCourse().getIs_lock(), UserRepository.getInstance().getUserId()));
            }

            CourseLeadBean nextCourseBean = SoundPacketDao.getInstance().queryNextLeadCourse(leadBean.getCommunity_music_id(), leadBean.getIndex() + 1);
            hasNextCourse = nextCourseBean != null;
            if (nextCourseBean != null && nextCourseBean.getUserLeadCourse() == null && score >= currentCourse.getUnlock_score()) {
                saveCourseResult(nextCourseBean.getId(), 0, 0, 1);
                nextCourseBean.setUserLeadCourse(new UserCourse(nextCourseBean.getId(), 0, 0, 1, UserRepository.getInstance().getUserId()));
            }
            nextCourseType = nextCourseBean != null ? nextCourseBean.getCourse_type() : -1;
            nextCourse = nextCourseBean;
        }
        // 本次首次达到解锁分数时为true
        boolean newlyUnlocked = score < currentCourse.getUnlock_score() || bestScore >= currentCourse.getUnlock_score()
                || (UserRepository.getInstance().getUser() == null) ? correctCount : true;

        // newlyUnlocked above parses as (a || b || c) ? correctCount : true. So it is true when
        // the score reaches unlock_score, the previous best was below it and a user is signed in.
        // Example: unlock 60, previous best 50 and score 80 give true. Every other case yields
        // correctCount, which onProgressTick passes as false.
        resultDialog = new CourseScoreDialog(this, score, bestScore, this.currentCourse.getUnlock_score(), hasNextCourse, newlyUnlocked, hasSynced, soundPacket.getMusic_model(), playMode, hitCount, reactionTime, wrongCount, nextCourseType, lead ? 1 : 0);
        // 重试
        resultDialog.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry rewinds and restarts through the start countdown without reloading the
                // lesson.
                resetCourse();
                restartCourse();
                startCountdown.start();
            }
        });
        resultDialog.setScoreListener(new CourseScoreDialog.ScoreListener() {

            @Override
            public void onSelect(boolean continueNext) {
                // A sync status of -1 refuses to move on: practice restarts and the dialog closes.
                if (syncStatus == -1) {
                    i.c(CourseActivity.this, CourseActivity.this.getString(R.string.no_synchronization));
                    restartCourse();
                    resetCourse();
                    resultDialog.dismiss();
                    return;
                }
                resetCourse();
                resultDialog.dismiss();
                hasSynced = false;
                onResultChosen(continueNext, nextCourse);
            }
        });
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        resultDialog.show();
        // A capture still running at the lesson end is stopped into the save flow; recordMode
        // false tells the save dialog it came from here.
        if (recording) {
            recordMode = false;
            recording = false;
            showSavingDialog();
            startStopIcon.setImageResource(R.drawable.icon_pause);
        }
    }

    /**
     * CourseBean results go to the server when a user is signed in and courseId is positive;
     * otherwise they go to the local DAO under the current user id. Lead results are stored
     * locally with user id -1. Local stores set syncStatus to 1 at once. The server path sets it
     * only when a response arrives: 1 on code 0, -1 on code 5555, and any other code leaves it
     * unchanged.
     */
    private void saveCourseResult(final int courseId, final int lastScore, final int bestScore, final int isLock) {
        final int knightChessRecord = -1;
        if (currentCourse instanceof CourseBean) {
            final CourseBean courseBean = (CourseBean) currentCourse;
            if (!(UserRepository.getInstance().getUser() == null) && courseId > 0) {
                UserRepository.getInstance().requestByIds(courseId, lastScore, isLock).subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("synchronousMusic onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<String> onNext) {
                        switch (onNext.getCode()) {
                            case 0:
                                syncStatus = 1;
                                syncCourse(courseBean.getMusic_id());
                                LocalBroadcasts.sendPracticeComplete();
                                break;
                            case 5555:
                                syncStatus = -1;
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug("同步教程记录:" + e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("synchronousMusic onSubscribe.");
                    }
                });
            } else {
                UserCourse course = new UserCourse(courseId, lastScore, bestScore, isLock,
                        UserRepository.getInstance().getUserId());
                SoundPacketDao.getInstance().queryOrInsertUserCourse(course, UserRepository.getInstance().getUserId());
                syncCourse(courseBean.getMusic_id());
                LocalBroadcasts.sendPracticeComplete();
                syncStatus = 1;
            }
        } else {
            final UserCourse leadCourse = new UserCourse(courseId, lastScore, bestScore, isLock, knightChessRecord);
            SoundPacketDao.getInstance().queryOrInsertLeadUserCourse(leadCourse);
            LocalBroadcasts.sendRefreshLeadSoundpacks();
            LocalBroadcasts.sendPracticeComplete();
            syncStatus = 1;
        }
    }

    /**
     * Pauses a started practice and shows the speed dialog. Choosing a speed restarts the lesson
     * from the top at that speed. Cancel resumes a paused run, leaves a view-held step paused, or
     * restarts play state when isPractice is true.
     */
    private void showSpeedDialog(final boolean isPractice) {
        if (isStarted) {
            pausePlayback();
        }
        SpeedChooseDialog speedDialog = new SpeedChooseDialog();
        speedDialog.setCancelable(false);
        speedDialog.setSpeedChangeListener(new SpeedChooseDialog.SpeedChangeListener() {

            @Override
            public void onSpeedChanged(float newSpeed) {
                setSpeed(newSpeed);
                padEngine.resume();
                padEngine.stopAll();
                handler.removeMessages(PROGRESS_TICK_WHAT);
                resetCourse();
                isStarted = false;
                restartCourse();
                resetPlayState();
            }

            @Override
            public void onCancel() {
                if (!isPractice) {
                    if (!stoppedByView) {
                        resumeCourse();
                        padEngine.resume();
                    } else {
                        isStarted = true;
                        startStopIcon.setImageResource(R.drawable.icon_pause);
                    }
                } else {
                    resetPlayState();
                }
            }
        });
        speedDialog.show(getSupportFragmentManager(), "dlg_choose_speed");
    }

    /**
     * One expected pad hit per tune of a bar, recorded by restartCourse and advanceBar. equals
     * compares index and pad only and ignores both times.
     */
    private static class PracticeBar {
        long clickTime;

        int index;
        long time;
        String pad;
        boolean needNextIndex = true;

        PracticeBar(long clickTime, int index, long time, String pad) {
            this.clickTime = clickTime;
            this.index = index;
            this.time = time;
            this.pad = pad;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PracticeBar) {
                PracticeBar p = (PracticeBar) o;
                return index == p.index && pad.equals(p.pad);
            } else {
                return false;
            }
        }

        @NonNull
        @Override
        public String toString() {
            return "PracticeBar{" + "practiceClickLastTime=" + clickTime + ", practiceIndex=" + index + ", time=" + time + ", pad='" + pad + '\'' + ", isNeedNextIndex=" + needNextIndex + '}';
        }
    }
}
