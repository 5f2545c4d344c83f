/*
 * Combines an audio file with a single bitmap into an MP4 at videoPath, and lets the user preview
 * the audio, pick a background picture, and save or share the result. onCreate reads the audio
 * path from the intent, wires the buttons to onClick and prepares a MediaPlayer. A weak-referenced
 * Handler runs the once-a-second progress refresh and receives the save-finished message. Encoding
 * runs on a worker thread, then posts MSG_SAVE_DONE so results reach the views on the main thread.
 * videoPath is the shared state that says whether a video exists for the current image; choosing a
 * new image clears it, so the next save re-encodes.
 */
package com.lordavia.electrodrumpad.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.h;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.GenericFileProvider;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.utils.BitmapUtils;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.ShareUtils;
import com.lordavia.electrodrumpad.utils.ShareUtils.ShareChannel;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.PermissionTipDialog;
import com.lordavia.electrodrumpad.widget.SelectImageDialog;
import com.lordavia.minionsaudioengine.AudioToVideo;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: 音频转视频
 */
@Deprecated
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioToMVActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extras read in onCreate. The flag selects save mode (save-as-video title, save button
     * shown) or share mode. The path is the audio that is both played and encoded.
     */
    public static final String EXTRA_IS_SAVE_AS_VIDEO = "EXTRA_IS_SAVE_AS_VIDEO";
    public static final String EXTRA_AUDIO_PATH       = "EXTRA_AUDIO_PATH";

    /**
     * What codes handled by ActivityHandler. The first re-posts itself every second while playing.
     * The worker thread posts the second once when encoding ends.
     */
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_SAVE_DONE     = 2;

    /**
     * Request codes for onActivityResult. Pick and take-photo results both lead to a crop request,
     * and the crop result sets the background image.
     */
    private static final int REQUEST_PICK_IMAGE      = 1;
    private static final int REQUEST_TAKE_PHOTO      = 2;
    private static final int REQUEST_CROP_IMAGE      = 3;
    /**
     * Bundle keys under which the camera output Uri and path are kept across recreation.
     * onActivityResult can then still find the photo if the activity was rebuilt while the camera
     * ran.
     */
    private              String KEY_TAKE_PHOTO_URI   = "SAVED_INSTANCE_TAKE_PHOTO_URI";
    private              String KEY_TAKE_PHOTO_PATH  = "SAVED_INSTANCE_TAKE_PHOTO_FILE";
    private              MediaPlayer mediaPlayer     = null;
    /**
     * videoPath is null when no video exists for the current image. It is set before encoding, and
     * reset to null on encoder failure or when a new cropped image arrives.
     */
    private              String audioPath;
    private              String videoPath;
    private              String cropImagePath;
    private              ActivityHandler handler;
    private              SeekBar progressBar;
    private              TextView currentTimeView;
    private              TextView audioTimeView;
    private              ImageButton playButton;
    private              AdProgressDialog progressDialog;
    private              boolean destroyed;
    private              ImageView mvImageView;
    private              ImageButton switchImageButton;
    private              Uri takePhotoUri;
    private              String takePhotoPath;
    /**
     * These two fields remember a share request made before any video existed. MSG_SAVE_DONE reads
     * them back to finish the share.
     */
    private              boolean shareAfterSave;
    private              ShareChannel pendingShareTarget;
    private              boolean saveAsVideo;
    private              ImageView saveButton;
    private              TextView titleView;
    private              TextView fileNameView;
    private              ImageView logoView;
    private              LinearLayout adLayout;
    private              SharedPreferences preferences;
    private              CheckBox removeLogoCheckBox;
    private LinearLayout shareLayout;
    private LinearLayout domesticShareLayout;
    /**
     * Hides the ad container and the ad view when the remove-ad local broadcast arrives. Each view
     * is null-checked because findViewById returns null when the id is absent. The receiver is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocalBroadcasts.ACTION_REMOVE_AD.equals(intent.getAction())) {
                if (adLayout != null) {
                    adLayout.setVisibility(View.GONE);
                }
                View view1 = findViewById(R.id.ad);
                if (view1 != null) {
                    view1.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Holds the activity through a WeakReference so queued delayed messages do not keep a finished
     * activity reachable. Messages are dropped once the reference is cleared or destroyed is set.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<AudioToMVActivity> activityRef;

        public ActivityHandler(AudioToMVActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioToMVActivity activity = activityRef.get();

            // destroyed is checked as well as the reference, because the activity object can still
            // be reachable after onDestroy has run.
            if (activity != null && !activity.destroyed) {
                switch (msg.what) {
                    case MSG_SHOW_PROGRESS: {
                        Logger.debug("jsmith", "WHAT_SHOW_PROGRESS");
                        activity.updateProgress();

                        // Re-posting makes the refresh repeat every second, until removeMessages
                        // is called on pause or on playback completion.
                        sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);

                        break;
                    }
                    case MSG_SAVE_DONE: {
                        activity.dismissProgress();
                        // The worker thread nulls videoPath when the encoder throws, so null here
                        // means the save failed.
                        if (activity.videoPath == null) {
                            i.b(activity, R.string.save_failed, Toast.LENGTH_SHORT);
                        } else {
                            i.b(activity, R.string.save_succeed, Toast.LENGTH_SHORT);
                            activity.fileNameView.setVisibility(View.VISIBLE);
                            activity.fileNameView.setText(activity.getString(R.string.save_to) + "\n" + activity.videoPath);
                        }

                        // Set by saveVideo when a share button was pressed before any video
                        // existed, so the share continues once encoding succeeds.
                        if (activity.shareAfterSave && activity.videoPath != null) {
                            activity.shareVideo(activity.pendingShareTarget);
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private void startSave() {
        saveVideo(false, null);
    }

    /**
     * On Android 6.0 and later without storage permission, this only requests it with code 10 and
     * returns, and nothing is encoded. Saving again after the grant repeats the check and
     * proceeds.
     */
    private void saveVideo(boolean shareVideo, final ShareChannel shareChannel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                return;
            }
        }
        showProgressDialog();

        // Stored on the main thread before the worker starts, so MSG_SAVE_DONE sees the share
        // intent belonging to this save.
        shareAfterSave = shareVideo;
        pendingShareTarget = shareChannel;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a save with no existing video picks a new file name, built from the current
                // local time in the yyyy-MM-dd-HH-mm-ss pattern plus .mp4 in the videos cache
                // directory.
                if (videoPath == null) {
                    String videoName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
                    videoPath = new File(CacheDirs.getVideosDir(AudioToMVActivity.this), videoName).getAbsolutePath();
                }
                Bitmap bmp;
                String temp = null;
                // With a cropped image, the logo is drawn onto it unless remove-logo is checked.
                // temp keeps the path that was decoded so it can be marked for deletion after
                // encoding.
                if (cropImagePath != null) {
                    String bgImagePath = cropImagePath;
                    if (!removeLogoCheckBox.isChecked()) {
                        bgImagePath = BitmapUtils.addLogoToImage(AudioToMVActivity.this, cropImagePath);
                    }
                    temp = bgImagePath;
                    bmp = BitmapFactory.decodeFile(bgImagePath);
                } else {
                    // Without a chosen image the bundled background is used. Equal inDensity and
                    // inTargetDensity (480 and 480) stop the decoder from scaling the resource to
                    // the screen density.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDensity = 480;
                    options.inTargetDensity = 480;
                    if (removeLogoCheckBox.isChecked()) {
                        bmp = BitmapFactory.decodeResource(MyApp.getContext().getResources(), R.drawable.video_bg, options);
                    } else {
                        temp = BitmapUtils.addLogoToDrawable(AudioToMVActivity.this, R.drawable.video_bg);
                        bmp = BitmapFactory.decodeFile(temp);
                    }
                }
                AudioToVideo audioToVideo = new AudioToVideo(audioPath, bmp, videoPath);
                // Any exception from the encoder clears videoPath, which MSG_SAVE_DONE then
                // reports as a failure.
                try {
                    audioToVideo.start();
                } catch (Exception e) {
                    videoPath = null;
                    Logger.warn(" audioToVideo.execute error", e);
                }
                if (temp != null) {
                    new File(temp).deleteOnExit();
                }
                // Posting through the handler moves result handling back to the main thread, where
                // dialogs and views may be touched.
                handler.obtainMessage(MSG_SAVE_DONE).sendToTarget();
            }
        }).start();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds and prepares the player once. An IOException is logged and the player is released,
     * leaving mediaPlayer null.
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // On completion the play and switch-image buttons reappear, the shown time and the bar
            // go back to zero, and the refresh loop stops.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setVisibility(View.VISIBLE);
                    switchImageButton.setVisibility(View.VISIBLE);
                    currentTimeView.setText(h.f(0));
                    progressBar.setProgress(0);
                    handler.removeMessages(MSG_SHOW_PROGRESS);
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer = mp;

                    // getDuration is in milliseconds, and so are getCurrentPosition and seekTo, so
                    // bar values map directly to playback positions. For example, a 90-second
                    // track gives a max of 90000.
                    int duration = mp.getDuration();
                    progressBar.setMax(duration);
                    progressBar.setProgress(0);
                    audioTimeView.setText(h.f(duration));
                    currentTimeView.setText(h.f(0));
                }
            });
            try {
                // prepare is synchronous, so the duration is known before any play tap.
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
            } catch (IOException e) {
                Logger.warn("AudioToMVActivity", "initMediaPlayer error ", e);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Pauses, stops the per-second refresh, then shows the position once so the bar matches where
     * playback stopped.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        handler.removeMessages(MSG_SHOW_PROGRESS);

        updatePlayButtons();
        updateProgress();
    }

    /**
     * Play state is read from the play button, which updatePlayButtons hides only while the player
     * is playing. A tap on the image therefore pauses during playback and starts it otherwise.
     */
    private void togglePlayback() {
        if (playButton.getVisibility() == View.GONE) {
            pausePlayback();
        } else {
            startPlayback();
        }
        updatePlayButtons();
    }

    private void startPlayback() {
        // mediaPlayer is null when initMediaPlayer could not prepare the audio.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        // The first refresh comes one second after start; handleMessage keeps it going from there.
        handler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
        updatePlayButtons();
    }

    /**
     * Shares only a video that already exists. Unlike shareVideo, it never starts a save and only
     * shows the save-first prompt.
     */
    private void shareSavedVideo(ShareChannel channel) {
        if (videoPath == null || videoPath.isEmpty()) {
            i.b(this, R.string.pls_save_first, Toast.LENGTH_SHORT);
        } else {
            String msg = getString(R.string.to_share, "");
            ShareUtils.share(this, channel, ShareUtils.ShareType.VIDEO, msg, videoPath);
        }
    }

    /**
     * With no video yet, this saves first with shareAfterSave set. MSG_SAVE_DONE calls back here
     * once encoding has set videoPath, and this time the share goes through.
     */
    private void shareVideo(ShareChannel channel) {
        if (videoPath == null) {
            saveVideo(true, channel);
            return;
        }
        AnalyticsTracker.getInstance().trackEvent("点击", "分享视频", "");
        String msg = getString(R.string.to_share, "");
        ShareUtils.share(this, channel, ShareUtils.ShareType.VIDEO, msg, videoPath);
    }

    /**
     * Confirm only closes the tip dialog; cancel finishes the whole activity.
     */
    private void showPermissionTip(int resId) {
        final PermissionTipDialog dialog = new PermissionTipDialog(this);
        dialog.setCallback(new PermissionTipDialog.PermissionTipCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.setDescription(Html.fromHtml(getString(resId)));
        dialog.show();
    }

    private void updatePlayButtons() {
        // isPlaying is false for paused or completed playback, so in those cases the play and
        // switch-image buttons show. Both buttons hide together, so the image can be switched only
        // when playback is not running.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setVisibility(View.GONE);
            switchImageButton.setVisibility(View.GONE);

        } else {
            playButton.setVisibility(View.VISIBLE);
            switchImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects a non-null player. It copies the position in milliseconds into the bar, whose max
     * was set from the duration in the same unit.
     */
    private void updateProgress() {
        int currentProgress = mediaPlayer.getCurrentPosition();
        progressBar.setProgress(currentProgress);
        currentTimeView.setText(h.f(currentProgress));
    }

    /**
     * The dialog is built once and reused. It cannot be cancelled by back or an outside touch, so
     * it stays up until MSG_SAVE_DONE dismisses it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AdProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessageResource(R.string.saveing);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Every chosen picture, whether from camera or gallery, goes through CropImageActivity. Its
     * result returns under REQUEST_CROP_IMAGE.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled pick, photo or crop keeps the
        // current image and video.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                Uri uri = data.getData();
                cropImage(uri);
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                Uri pickuri = null;
                // Camera apps given EXTRA_OUTPUT may return no data Uri, so the Uri prepared
                // before launch (possibly restored in onCreate) is used instead.
                if (data != null && data.getData() != null) {
                    pickuri = data.getData();
                } else {
                    Logger.debug("start onActivityResult uri:" + takePhotoUri);
                    pickuri = takePhotoUri;
                }

                Logger.debug("onActivityResult uri:" + pickuri);

                if (null == pickuri) {
                    return;
                }
                cropImage(pickuri);
                // Both fields are cleared once the photo is handed to the crop screen, so a later
                // instance-state save does not carry an old camera target.
                takePhotoUri = null;
                takePhotoPath = null;
            } else if (requestCode == REQUEST_CROP_IMAGE) {
                // A new image makes any saved video outdated. videoPath is reset and the shown
                // file name cleared, so the next save or share encodes again.
                cropImagePath = data.getStringExtra("EXTRA_CROP_RESULT");
                Bitmap bitmap = BitmapFactory.decodeFile(cropImagePath);
                mvImageView.setImageBitmap(bitmap);
                videoPath = null;
                fileNameView.setText("");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.ibShareFaceBook) {
            // These share buttons go through shareVideo, which encodes first when no video exists
            // yet.
            shareVideo(ShareChannel.FACEBOOK);
        } else if (v.getId() == R.id.ibShareYoutube) {
            shareVideo(ShareChannel.YOUTUBE);
        } else if (v.getId() == R.id.ibShareInstagram) {
            shareVideo(ShareChannel.INSTAGRAM);
        } else if (v.getId() == R.id.ibShareGooglePlus) {
            shareVideo(ShareChannel.GOOGLE_PLUS);
        } else if (v.getId() == R.id.ibShareOther) {
            shareVideo(ShareChannel.OTHER);
        } else if (v.getId() == R.id.ibPlay) {
            startPlayback();
        } else if (v.getId() == R.id.ivMVImage) {
            togglePlayback();
        } else if (v.getId() == R.id.ibSwitchImage) {
            // Offers the camera or the gallery as the source of a new background; both choices end
            // in cropImage.
            final SelectImageDialog dialog = new SelectImageDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setCameraOption(R.string.user_shoot, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(CacheDirs.getImageTempDir(), "take_photo.jpg");
                    takePhotoPath = file.getAbsolutePath();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        takePhotoUri = GenericFileProvider.getFileUri(file, "com.lordavia.electrodrumpad.minions.fileProvider");
                        GenericFileProvider.setAuthority("com.lordavia.electrodrumpad.minions.fileProvider");
                    } else {
                        takePhotoUri = Uri.fromFile(file);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                }
            });

            dialog.setGalleryOption(R.string.select_photo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.butSave) {
            // Once a video exists, tapping save again only repeats the success message and does
            // not encode again.
            if (videoPath == null) {
                startSave();
            } else {
                i.b(this, R.string.save_succeed, Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.weixin) {
            if (videoPath == null || videoPath.isEmpty()) {
                i.b(this, R.string.pls_save_first, Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.qq) {
            if (videoPath == null || videoPath.isEmpty()) {
                i.b(this, R.string.pls_save_first, Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.qzong) {
            if (videoPath == null || videoPath.isEmpty()) {
                i.b(this, R.string.pls_save_first, Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.weibo) {
            // These buttons use shareSavedVideo, which requires an earlier save instead of
            // starting one.
            shareSavedVideo(ShareChannel.WEIBO);
        } else if (v.getId() == R.id.other) {
            shareSavedVideo(ShareChannel.OTHER);
        } else if (v.getId() == R.id.weixin_pyq) {
            if (videoPath == null || videoPath.isEmpty()) {
                i.b(this, R.string.pls_save_first, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_audio_to_mv);
        preferences = getSharedPreferences("Integral", Context.MODE_PRIVATE);
        // Restores the camera Uri and path stored by onSaveInstanceState, so a photo taken while
        // the activity was recreated can still be found.
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(KEY_TAKE_PHOTO_URI);
            if (parcelable != null) {
                takePhotoUri = (Uri) parcelable;
            }
            takePhotoPath = savedInstanceState.getString(KEY_TAKE_PHOTO_PATH);
        }

        Intent intent = getIntent();
        saveAsVideo = intent.getBooleanExtra(EXTRA_IS_SAVE_AS_VIDEO, false);
        audioPath = intent.getStringExtra(EXTRA_AUDIO_PATH);

        domesticShareLayout = (LinearLayout) findViewById(R.id.domstic_share);
        shareLayout = (LinearLayout) findViewById(R.id.llShare);
        // Exactly one of the two share rows is made visible, chosen by MyApp.isOverseas().
        if (MyApp.isOverseas()) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            domesticShareLayout.setVisibility(View.VISIBLE);
        }

        removeLogoCheckBox = (CheckBox) findViewById(R.id.rbRemoveLogo);

        fileNameView = (TextView) findViewById(R.id.tvFileName);
        playButton = (ImageButton) findViewById(R.id.ibPlay);
        mvImageView = (ImageView) findViewById(R.id.ivMVImage);
        logoView = (ImageView) findViewById(R.id.ivLogo);
        switchImageButton = (ImageButton) findViewById(R.id.ibSwitchImage);
        saveButton = (ImageView) findViewById(R.id.butSave);
        titleView = (TextView) findViewById(R.id.tvTitle);
        progressBar = (SeekBar) findViewById(R.id.sbProgress);
        currentTimeView = (TextView) findViewById(R.id.tvCurrentTime);
        audioTimeView = (TextView) findViewById(R.id.tvAudioTime);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. setProgress calls from updateProgress also fire this
                // listener, but with fromUser false, so they are ignored.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }
        });

        removeLogoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, MODE_PRIVATE);
                if (isChecked) {
                    // The preview's logo overlay follows the checkbox; saveVideo reads the
                    // checkbox itself when it encodes.
                    logoView.setVisibility(View.GONE);
                } else {
                    logoView.setVisibility(View.VISIBLE);
                }
            }
        });

        playButton.setOnClickListener(this);
        switchImageButton.setOnClickListener(this);
        mvImageView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ibShareFaceBook).setOnClickListener(this);
        findViewById(R.id.ibShareGooglePlus).setOnClickListener(this);
        findViewById(R.id.ibShareInstagram).setOnClickListener(this);
        findViewById(R.id.ibShareYoutube).setOnClickListener(this);
        findViewById(R.id.ibShareOther).setOnClickListener(this);
        findViewById(R.id.ibSwitchImage).setOnClickListener(this);
        findViewById(R.id.butSave).setOnClickListener(this);

        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.qzong).setOnClickListener(this);
        findViewById(R.id.weibo).setOnClickListener(this);
        findViewById(R.id.other).setOnClickListener(this);
        findViewById(R.id.weixin_pyq).setOnClickListener(this);

        // Share mode hides the save button, leaving the share buttons, which save on demand where
        // they use shareVideo.
        if (saveAsVideo) {
            titleView.setText(R.string.save_as_video);
        } else {
            saveButton.setVisibility(View.GONE);
            titleView.setText(R.string.share);
        }

        // The handler is created before initMediaPlayer, because the player's completion listener
        // removes messages from it.
        handler = new ActivityHandler(this);
        initMediaPlayer();
        LocalBroadcasts.registerRemoveAd(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Set first, so any message already queued is dropped by handleMessage, including a late
        // MSG_SAVE_DONE from the worker thread.
        destroyed = true;
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (cropImagePath != null) {
            new File(cropImagePath).deleteOnExit();
        }

        LocalBroadcasts.unregister(broadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays, which are ignored here.
        if (permissions.length == 0) {
            return;
        }
        if (requestCode == 10) {
            // A denied storage request opens the tip dialog; choosing cancel there finishes the
            // activity.
            if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionTip(R.string.desc_write_external_storage);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_TAKE_PHOTO_URI, takePhotoUri);
        outState.putString(KEY_TAKE_PHOTO_PATH, takePhotoPath);
        Logger.debug("onSaveInstanceState mTakePhotoUri:" + takePhotoUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().trackScreen("保存为视频");
    }

}
