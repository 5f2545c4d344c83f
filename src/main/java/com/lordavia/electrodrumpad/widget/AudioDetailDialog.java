/*
 * Shows one recorded audio with a play/pause button, a 0–1000 seek bar and elapsed and remaining
 * time labels, along with actions to delete it, share it, set it as the phone ringtone or open it
 * in the video-export screen. Each constructor stores the activity, mode and audio, then runs
 * initView, which wires the views, builds a MediaPlayerAudioPlayer, gives it two anonymous
 * handlers and passes it the audio's Uri. Those handlers keep the icon, bar and labels in step
 * with playback. In rename mode the dialog also shows an editable name, and on dismiss it reports
 * a changed name that does not clash with another file to the rename listener. onStop releases the
 * player.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.ShareUtils;
import com.lordavia.minionscore.audioplayer.impl.MediaPlayerAudioPlayer;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.entity.Audio;

/**
 * 音频详情对话框
 */

public class AudioDetailDialog extends Dialog implements View.OnClickListener {
    private TextView saveSucceedText;
    private ImageButton playButton;
    private TextView currentTimeText;
    private TextView audioTimeText;
    private SeekBar progressBar;
    private TextView fileNameText;

    /**
     * Total length in milliseconds, read from the player on the first progress callback and
     * cached; -1 means it has not been read yet.
     */
    private int durationMs = -1;
    private com.bytedance.sdk.commonsdk.biz.proguard.y6.a player;
    private Audio audio;
    private Activity activity;
    private SharedPreferences preferences;
    private OnAudioActionListener listener;

    private OnRenameListener renameListener;
    private String fileName;
    private TextView editFileNameView;
    /**
     * Either MODE_PLAY or MODE_RENAME. Rename mode shows the editable name field, hides the saved
     * label and starts playback as soon as the player reports the prepared state.
     */
    private int mode = 1; //对话框模式
    public static final int MODE_PLAY = 1;
    public static final int MODE_RENAME = 2;

    /**
     * The dialog dismisses itself before calling onAudioDeleted and after calling onRingtoneSet;
     * it deletes nothing itself.
     */
    public interface OnAudioActionListener {
        void onAudioDeleted(Uri uri);

        void onRingtoneSet();
    }

    /**
     * Receives the new base name, without an extension, only when it differs from the original and
     * matches no existing audio in the media-store folder.
     */
    public interface OnRenameListener {
        void onRenamed(String rename);
    }

    /**
     * Creates a dialog with no listener, so delete and ringtone actions notify nobody.
     */
    public AudioDetailDialog(Activity activity,int mode,  Audio audio) {
        this(activity,mode, audio, null);
    }

    public AudioDetailDialog(Activity activity, int mode, Audio audio, OnAudioActionListener listener) {
        this(activity, R.style.default_dialog, mode, audio, listener);
    }

    /**
     * Use this form for MODE_RENAME, because rename mode reads fileName to fill the edit field.
     */
    public AudioDetailDialog(Activity activity, int mode, String fileName, Audio audio, OnAudioActionListener listener) {
        this(activity, R.style.default_dialog, mode, fileName, audio, listener);
    }

    /**
     * Fields are assigned before initView because initView reads mode, audio and fileName while it
     * wires the views.
     */
    public AudioDetailDialog(Activity activity, int themeResId, int mode, Audio audio, OnAudioActionListener listener) {
        super(activity, themeResId);
        this.activity = activity;
        this.mode = mode;
        this.audio = audio;
        this.listener = listener;
        initView();
    }

    public AudioDetailDialog(Activity activity, int themeResId, int mode,  String fileName, Audio audio, OnAudioActionListener listener) {
        super(activity, themeResId);
        this.activity = activity;
        this.mode = mode;
        this.fileName = fileName;
        this.audio = audio;
        this.listener = listener;
        initView();
    }



    /**
     * The layout must be inflated before any findViewById. The seek-bar and player handlers read
     * the view fields assigned at the top of this method.
     */
    private void initView() {
        setContentView(R.layout.dialog_audio_detail_layout);
        editFileNameView = findViewById(R.id.edit_file_name);
        saveSucceedText = (TextView) findViewById(R.id.tvSaveSucceed);
        fileNameText = (TextView) findViewById(R.id.tvFileName);
        audioTimeText = (TextView) findViewById(R.id.tvAudioTime);
        currentTimeText = (TextView) findViewById(R.id.tvCurrentTime);
        playButton = (ImageButton) findViewById(R.id.ibPlay);
        progressBar = (SeekBar) findViewById(R.id.sbProgress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar runs from 0 to 1000, so the target time is duration × progress / 1000;
                // for example, progress 250 on an 8000 ms clip gives 2000 ms. The long cast keeps
                // the product from overflowing int on clips longer than about 35 minutes.
                int duratiuon = (int) ((long) player.getDuration() * seekBar.getProgress() / 1000L);
                player.a(duratiuon);
            }
        });

        playButton.setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.butShare).setOnClickListener(this);
        findViewById(R.id.butSetPhoneRinging).setOnClickListener(this);

        findViewById(R.id.butSaveAsVideo).setOnClickListener(this);
        // The video-export button is hidden below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            findViewById(R.id.butSaveAsVideo).setVisibility(View.GONE);

       player = new MediaPlayerAudioPlayer();

        // The handler given here sets the play/pause icon from the state code, so any code other
        // than 3 shows the play icon. It also resets the labels and bar when the code is 2 and
        // fills them to the end when the code is 5.
        player.d(new com.bytedance.sdk.commonsdk.biz.proguard.y6.a.b() {
            @Override
            public void a(com.bytedance.sdk.commonsdk.biz.proguard.z6.a state) {
                // 3: playing, 2: prepared, 5: completed
                if (state.d() == 3)
                    playButton.setImageResource(R.drawable.icon_pause_white);
                else
                    playButton.setImageResource(R.drawable.icon_play_white);

                if (state.d() == 2) {
                    currentTimeText.setText("00:00");
                    audioTimeText.setText("-" + com.bytedance.sdk.commonsdk.biz.proguard.h6.h.f(player.getDuration()));
                    progressBar.setProgress(0);
                    // In rename mode playback starts automatically once the player reports the
                    // prepared state.
                    if (mode == MODE_RENAME){
                        player.start();
                    }
                }
                // On completion the bar is set to its 1000 maximum, and the labels show the cached
                // full length as elapsed and zero as remaining.
                if (state.d() == 5) {
                    progressBar.setProgress(1000);
                    currentTimeText.setText(com.bytedance.sdk.commonsdk.biz.proguard.h6.h.f(durationMs));
                    audioTimeText.setText("-00:00");
                }
            }
        });
        // This handler gets the current position in milliseconds. It reads the duration once into
        // durationMs, then maps the position onto the 0–1000 bar (for example, 3000 of 12000 ms
        // gives 250) and shows both elapsed and remaining time.
        player.e(new com.bytedance.sdk.commonsdk.biz.proguard.y6.a.a_2() {
            @Override
            public void a(int currentMilSecond) {
                if (durationMs == -1)
                    durationMs = player.getDuration();
                progressBar.setProgress((int) (currentMilSecond / (float) durationMs * 1000));
                currentTimeText.setText(com.bytedance.sdk.commonsdk.biz.proguard.h6.h.f(currentMilSecond));
                audioTimeText.setText("-" + com.bytedance.sdk.commonsdk.biz.proguard.h6.h.f(durationMs - currentMilSecond));

            }
        });
        player.b(audio.getUri());

        if (mode == MODE_RENAME){
            saveSucceedText.setVisibility(View.GONE);
            // Shows the name without its extension, so "kick.wav" becomes "kick"; a name with no
            // dot is shown whole.
            final String baseName = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0,fileName.lastIndexOf("."));
            editFileNameView.setText(baseName);
            editFileNameView.setVisibility(View.VISIBLE);
            // When the edited name differs from baseName and a rename listener is set, it is
            // compared with every audio in the media-store folder after stripping their
            // extensions. A match passes the duplicate-name string to a helper and skips the
            // callback. An unchanged name, or no listener, does nothing.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!editFileNameView.getText().toString().equals(baseName)){
                        if (renameListener != null){
                            for (Audio audio : FileUtils.listAudios(CacheDirs.getMediaStorePath(), null)){
                                String name = audio.getArtist();
                                // For example, typing "kick" clashes with an existing "kick.mp3".
                                // The comparison uses String.equals, so it is case-sensitive.
                                if ((name.lastIndexOf(".") < 0 ? name : name.substring(0,name.lastIndexOf("."))).equals(editFileNameView.getText().toString())){
                                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(getContext(), R.string.file_is_same,0);
                                    return;
                                }
                            }
                            renameListener.onRenamed(editFileNameView.getText().toString());
                        }
                    }
                }
            });
            fileNameText.setText(audio.getArtist());
        } else {
            editFileNameView.setVisibility(View.GONE);
            saveSucceedText.setVisibility(View.VISIBLE);
            fileNameText.setText(audio.getArtist());
        }
    }




    /**
     * Writes the Uri as the system default ringtone. On API 23 and above this needs the
     * write-settings grant, which onClick checks before calling here.
     */
    public void setAsRingtone(Uri newUri) {
        RingtoneManager.setActualDefaultRingtoneUri(getContext(),
                RingtoneManager.TYPE_RINGTONE,
                newUri);
        com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(getContext(),R.string.set_phone_ringing_succeed,0);
    }

    @Override
    public void onClick(View view) {
        // Toggles playback based on the player's current state and sets the icon directly at the
        // same time.
        if (view.getId() == R.id.ibPlay) {
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(R.drawable.icon_play_white);
            } else {
                player.start();
                playButton.setImageResource(R.drawable.icon_pause_white);
            }
        } else if (view.getId() == R.id.butSetPhoneRinging) {
            com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker.getInstance().trackEvent("点击", "音频详情-设置为铃声", "");
            // From API 23 on, writing system settings needs the user's grant. Without it, this
            // opens the write-settings screen for this package and leaves the dialog open, so the
            // user must tap again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else {
                setAsRingtone(audio.getUri());
                if (listener != null)
                    listener.onRingtoneSet();
                dismiss();
            }
        } else if (view.getId() == R.id.butShare) {
            com.bytedance.sdk.commonsdk.biz.proguard.h6.i.c(activity, activity.getString(R.string.share_music_no));

            // Shares the audio Uri through the generic channel, with a title naming the audio and
            // a body holding the store URL.
            ShareUtils.share(activity, ShareUtils.ShareChannel.OTHER, ShareUtils.ShareType.AUDIO,
                    getContext().getResources().getString(R.string.to_share, audio.getArtist()),
                    getContext().getResources().getString(R.string.share_content, com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils.getStoreUrl()),
                    audio.getUri());
        } else if (view.getId() == R.id.butSaveAsVideo) {
            // Opens the music-video screen in save mode on this recording's file.
            activity.startActivity(new Intent(activity, com.lordavia.electrodrumpad.activitys.AudioToMVActivity.class)
                    .putExtra(com.lordavia.electrodrumpad.activitys.AudioToMVActivity.EXTRA_IS_SAVE_AS_VIDEO, true)
                    .putExtra(com.lordavia.electrodrumpad.activitys.AudioToMVActivity.EXTRA_AUDIO_PATH, audio.getFilePath()));
        } else if (view.getId() == R.id.btnDelete) {
            // Deletion goes through a second confirm dialog. On yes this dialog is dismissed
            // first, and the host removes the file through onAudioDeleted, so with no listener
            // nothing is deleted.
            Dialog dialog = new ConfirmDialog(activity, activity.getResources().getString(R.string.is_del), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onYes() {
                    dismiss();
                    if (listener != null)
                        listener.onAudioDeleted(audio.getUri());
                }

                @Override
                public void onNo() {

                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Dialog.onStop runs on dismiss. This passes null in place of the progress handler, then
     * releases the player.
     */
    @Override
    protected void onStop() {
        super.onStop();
        player.e(null);
        player.release();
    }

    /**
     * Must be set before the dialog is dismissed, or rename mode reports nothing.
     */
    public void setRenameListener(OnRenameListener renameListener) {
        this.renameListener = renameListener;
    }
}
