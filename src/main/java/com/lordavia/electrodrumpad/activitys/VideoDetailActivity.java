/*
 * Plays one saved video full screen with custom overlay controls and offers share and delete
 * actions for it. The Video and its path come from intent extras, and the VideoView starts as soon
 * as the source is prepared. A tap toggles the top, bottom and play-button overlays.
 * ControlHandler drives two delayed messages against these shared views: MSG_SHOW_PROGRESS
 * refreshes the time text every second, and MSG_FADE_OUT hides the overlays after HIDE_DELAY_MS.
 * isShowingRemaining chooses whether that text shows the whole duration or the remainder. A server
 * query at creation decides whether to show the share hint, and a share through the popup requests
 * integral and hides the hint again.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.e;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.g;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.h;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.GenericFileProvider;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.Conversion;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.entity.UserConversion;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.share.ShareDialogFragment;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.ShareUtils;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.electrodrumpad.widget.SharePopup;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.minionscore.utils.entity.Video;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * 视频详情页面
 *
 */

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key of the required Serializable Video extra; onCreate reads its URI at once, so starting
     * the activity without it leaves video null and the getUri call throws.
     */
    public static final String VIDEO_EXTRA_KEY = "VIDEODETAIL_VIDEO";

    /**
     * Key of the path string handed to SharePopup; it is read without any null check.
     */
    public static final String VIDEO_PATH_EXTRA_KEY = "VIDEODETAIL_PATH";

    public static final String EXTRA_NOAD_VIDEO_PATH_KEY = "EXTRA_NOAD_VIDEO_PATH";
    public static final String EXTRA_IS_CAN_REMOVE_LOGO_KEY = "EXTRA_IS_CAN_REMOVE_LOGO";


    /**
     * Delay before MSG_FADE_OUT hides the overlays, and also the interval at which the fade is
     * re-checked while keepControlsVisible is true.
     */
    private static final int HIDE_DELAY_MS = 2000;

    private static final int MSG_FADE_OUT = 1;

    private static final int MSG_SHOW_PROGRESS = 2;


    private ImageView playButton;

    private View bottomControlView, topControlView;

    private TextView timeText;

    private ControlHandler controlHandler;

    private boolean keepControlsVisible = false;

    /**
     * When true, the time text shows the whole duration instead of the remaining time. Completion
     * sets it so a finished clip reads as its full length, and prepare and replay clear it.
     */
    private boolean isShowingRemaining;

    /**
     * Set in onDestroy and read by ControlHandler, so messages still queued after destruction
     * leave the views alone.
     */
    private boolean isDestroyed = false;

    private VideoView videoView;

    private Video video;

    private String videoPath;

    private TextView shareHintText;

    private SharedPreferences integralPrefs;

    private LinearLayout grayMask;//灰色遮罩

    View placeholderView;

    /**
     * Asks the repository for the "mi" conversion record and shows the share hint when the user
     * has shared fewer times than the conversion requires. For example, user_chare_num 1 against
     * chare_num 3 shows it, while 3 against 3 leaves the hint as laid out. A non-zero code or a
     * missing part leaves the hint untouched, and errors are only logged.
     */
    private void loadIntegral() {
        UserRepository.getInstance().getConversionIntegral("mi").subscribe(new Observer<ResponseResult<ConversionIntegrl>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("VideoDetal getIntegral onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<ConversionIntegrl> responseResult) {
                if(responseResult.getCode() == 0) {
                    UserConversion userConversion = responseResult.getData().getUser_conversion();
                    Conversion conversion = responseResult.getData().getConversion();
                    if(userConversion != null && conversion != null) {
                        if(userConversion.getUser_chare_num() < conversion.getChare_num()) {
                            shareHintText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("VideoDetal getIntegral onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("VideoDetal getIntegral onSubscribe.");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        integralPrefs = getSharedPreferences("Integral", MODE_PRIVATE);
        initCommonViews();

        // The handler must exist before the listeners below run, because showControls posts to it
        // from onPrepared.
        controlHandler = new ControlHandler(this);
        bottomControlView = findViewById(R.id.llBottomControlView);
        topControlView = findViewById(R.id.llTop);
        shareHintText = (TextView) findViewById(R.id.share_tv);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        grayMask = (LinearLayout) findViewById(R.id.gray);
        timeText = (TextView) findViewById(R.id.time);
        findViewById(R.id.butShare).setOnClickListener(this);
        findViewById(R.id.butDelete).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ivPlay).setOnClickListener(this);

        video = (Video) getIntent().getSerializableExtra(VIDEO_EXTRA_KEY);
        videoPath = getIntent().getStringExtra(VIDEO_PATH_EXTRA_KEY);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(video.getUri());
        // 获取积分详情


        loadIntegral();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the source is ready. The time text first shows the
                // whole length, so a 95000 ms clip gives "-" followed by h.f(95000), and the
                // overlays then appear with the usual fade delay.
                mp.start();
                isShowingRemaining = false;
                timeText.setText("-" + h.f(mp.getDuration()));
                showControls(HIDE_DELAY_MS);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the overlays stay up: a timeout of -1 schedules no fade, and the
                // flag makes the time text show the full length again.
                isShowingRemaining = true;
                showControls(-1);
            }
        });
        // Toggles the overlays on finger lift only. Returning true consumes every touch, so the
        // VideoView's own touch handling, which would toggle the attached MediaController, never
        // runs.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (bottomControlView.getVisibility() == View.VISIBLE) {
                        hideControls();
                    } else {
                        showControls(HIDE_DELAY_MS);
                    }
                }
                return true;
            }
        });
        showFloatAd((ViewGroup) findViewById(R.id.float_ad));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * Hides all three overlays and stops the once-a-second progress loop; a fade already queued is
     * left in place.
     */
    private void hideControls() {
        bottomControlView.setVisibility(View.GONE);
        topControlView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        controlHandler.removeMessages(MSG_SHOW_PROGRESS);
    }

    /**
     * Shows the overlays, refreshes the time at once and restarts the fade timer. The progress
     * loop is only queued while playing, and the fade only while playing and for a positive
     * timeout, so a paused or finished video keeps its controls up until the next tap.
     */
    private void showControls(int timeout) {
        bottomControlView.setVisibility(View.VISIBLE);
        topControlView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        updateProgress();
        controlHandler.removeMessages(MSG_FADE_OUT);
        if (videoView.isPlaying()) {
            controlHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
        }
        if (timeout > 0 && videoView.isPlaying()) {
            controlHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, timeout);
        }
    }

    /**
     * Updates the controls with the current progress.
     */
    private void updateProgress() {
        // Remaining time is duration minus position: a 60000 ms clip at 15000 ms passes 45000 to
        // h.f behind a minus sign. The play button shows pause while playing and play otherwise.
        int currentPosition = videoView.getCurrentPosition();
        if (isShowingRemaining) {
            timeText.setText("-" + h.f(videoView.getDuration()));
        } else {
            timeText.setText("-" + h.f(videoView.getDuration() - currentPosition));
        }
        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.icon_pause_white);
        } else {
            playButton.setImageResource(R.drawable.icon_play_white);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        e.a().p(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The share-dialog check and the channel check below are independent, so one click can
        // open both the fragment and one of the two share paths.
        if (v.getId() == R.id.butShare) {
            if (MyApp.isShareDialogEnabled()) {
                ShareDialogFragment.newVideoInstance(video.getUri()).show(getSupportFragmentManager(), "ShareDialogFragment");
            }

            // System channels use the platform chooser with the video URI as stream and a store
            // link in the text; all other channels show SharePopup over a gray mask that its
            // dismiss listener hides again.
            if (MyApp.isSystemShareChannel() || MyApp.isSystemShareAltChannel()) {
                com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker.getInstance().trackEvent("点击", "音频详情-分享", "");
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("video/*");
                // On API 24 and above the file provider authority is set before sharing; both
                // branches attach the same URI as the stream.
                if (Build.VERSION.SDK_INT >= 24) {
                    GenericFileProvider.setAuthority("com.lordavia.electrodrumpad.minions.fileProvider");
                    // 给目标应用一个临时授权
                    share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share_intent.putExtra(Intent.EXTRA_STREAM, video.getUri());
                } else {
                    share_intent.putExtra(Intent.EXTRA_STREAM, video.getUri());
                }
                share_intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content, com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils.getStoreUrl()));
                share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(share_intent, getString(R.string.share)));
            } else {
                SharePopup sharePopup = new SharePopup(this, videoPath, shareListener, ShareUtils.ShareType.VIDEO);
                grayMask.setVisibility(View.VISIBLE);
                sharePopup.show();
                sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        grayMask.setVisibility(View.GONE);
                    }
                });
            }
        } else if (v.getId() == R.id.butDelete) {
            Dialog dialog = new ConfirmDialog(this, getResources().getString(R.string.is_del), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onYes() {
                    // Confirmation deletes the file behind the video URI, shows a message, sends
                    // the local delete broadcast and closes the page, in that order.
                    com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker.getInstance().trackEvent("点击", "详情视频删除", "");
                    FileUtils.delete(video.getUri(), VideoDetailActivity.this);
                    i.d(VideoDetailActivity.this, VideoDetailActivity.this.getResources().getString(R.string.delete_succeed, ""), Toast.LENGTH_SHORT);
                    LocalBroadcasts.sendDeleteVideo();
                    finish();
                }

                @Override
                public void onNo() {

                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.ivPlay) {
            // Pausing cancels both timers, so the controls stay visible while paused. Resuming
            // removes any queued fade and progress messages before posting fresh ones, so each
            // runs once. It also resets isShowingRemaining, so the ticks after a replay count down
            // from the full length.
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.icon_play_white);
                controlHandler.removeMessages(MSG_SHOW_PROGRESS);
                controlHandler.removeMessages(MSG_FADE_OUT);
            } else {
                videoView.start();
                updateProgress();
                if (isShowingRemaining) {
                    // 点击播放，播放完成后，重播
                    timeText.setText("-" + h.f(videoView.getDuration()));
                }
                // 点击播放，播放完成后，重播
                isShowingRemaining = false;

                playButton.setImageResource(R.drawable.icon_pause_white);
                controlHandler.removeMessages(MSG_FADE_OUT);
                controlHandler.removeMessages(MSG_SHOW_PROGRESS);
                controlHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, HIDE_DELAY_MS);
                controlHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
            }
        }
    }

    /**
     * Holds the activity only weakly, so delayed messages do not keep it in memory, and drops
     * messages once it is collected or destroyed. MSG_SHOW_PROGRESS reposts itself every 1000 ms,
     * so that loop runs until hideControls or a pause removes it.
     */
    private static class ControlHandler extends Handler {
        private WeakReference<VideoDetailActivity> activityRef;

        public ControlHandler(VideoDetailActivity activity) {
            activityRef = new WeakReference<VideoDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoDetailActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed) {
                switch (msg.what) {
                    case MSG_FADE_OUT:
                        Logger.debug("dev_user", "FADE_OUT");
                        // While keepControlsVisible is true, the fade is put off by another
                        // HIDE_DELAY_MS and checked again.
                        if (activity.keepControlsVisible) {
                            sendEmptyMessageDelayed(MSG_FADE_OUT, HIDE_DELAY_MS);
                        } else {
                            activity.hideControls();
                        }
                        break;
                    case MSG_SHOW_PROGRESS:
                        Logger.debug("dev_user", "SHOW_PROGRESS");
                        activity.updateProgress();
                        sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
                        break;
                }
            }
        }
    }

    /**
     * Listener passed to SharePopup. Its a(type) requests integral with an argument of 1, and when
     * that callback's a receives a ConversionIntegrl it hides the share hint that loadIntegral may
     * have shown. Cancel and error do nothing.
     */
    private com.bytedance.sdk.commonsdk.biz.proguard.m7.a shareListener = new com.bytedance.sdk.commonsdk.biz.proguard.m7.a() {
        @Override
        public void a(String type) {
            IntegralUtils.requestIntegral(1, VideoDetailActivity.this, new g() {
                @Override
                public void a(ConversionIntegrl conversionIntegrl) { shareHintText.setVisibility(View.GONE);
                }
                @Override
                public void onError(Throwable e) { }
            });
        }
        @Override
        public void onCancel() {
        }
        @Override
        public void onError(String type) {
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Records a screen view each time the activity starts, including returns from other
        // screens, not just on first creation.
        com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker.getInstance().trackScreen("视频详情");
    }
}
