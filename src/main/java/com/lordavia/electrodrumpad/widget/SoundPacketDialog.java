/*
 * Shows a modal detail card for one sound packet and runs its whole lifecycle: unlocking,
 * downloading or updating, previewing the listen sample, and launching play. The constructor
 * decides which of the download, unlock, VIP, start and artist buttons are visible. It bases this
 * on the packet's class, its get-type and version fields, the local cache state, displayMode and
 * sourceType, and then fires a background version check. Tapping download runs downloadPacket on
 * the app thread pool, which extracts the archive, stores the new local version and then loads
 * courses through loadBeanCourses or loadLeadPacket. All of that work reports back only by posting
 * numbered messages to DialogHandler, which updates the progress views on the handler's thread.
 * Preview goes through playPreview, which opens an asset or downloads the sample before
 * playFromFile or playFromAsset hands a MediaPlayer to startPlayback; stopPlayback, onStop and the
 * close button release it.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.baidubce.BceServiceException;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BeComeVipActivity;
import com.lordavia.electrodrumpad.activitys.FreeModeActivity;
import com.lordavia.electrodrumpad.activitys.MusicianActivity;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.entity.CourseBase;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.CourseLeadBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.service.BaiduBosService;
import com.lordavia.electrodrumpad.service.HuaweiCdnDownloader;
import com.lordavia.electrodrumpad.service.PacketResCacheService;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.NetworkUtils;
import com.lordavia.electrodrumpad.utils.ZipExtractor;
import com.lordavia.minionsaudioengine.TaskCallback;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

/**
 *  音乐包详情弹窗
 */
public class SoundPacketDialog extends Dialog implements View.OnClickListener {

    /**
     * Message codes posted to DialogHandler. handleMessage compares msg.what against the literals
     * 1 to 4, so these values must stay in step with it. RESET_PROGRESS carries the percent in
     * arg1.
     */
    private static final int RESET_VIEW = 1;
    private static final int RESET_PROGRESS = 2;
    private static final int COMPLETE_PROGRESS = 3;
    private static final int FAILED_PROGRESS = 4;

    /**
     * Bound to the looper of the thread that constructs the dialog. Worker threads and download
     * callbacks post to it, so view changes happen on that thread rather than where the work ran.
     */
    private DialogHandler handler;
    //音乐包名字
    private TextView  soundNameView;
    //作者名字
    private TextView authorNameView;
    //音乐包icon
    private ImageView soundIconView;
    //试听按钮
    private ImageView playExampleView;
    //试听加载进度
    private View playLoadProgressView;
    //下载进度文字
    private TextView downloadProgressView;
    //下载进度条
    private ProgressBar progressBar;
    //解锁积分
    private TextView unlockScoredView;
    //音乐类型
    private TextView musicTypeView;
    //音乐包名称
    private TextView packNameView;
    //解锁按钮或下载按钮
    private View soundDownloadView,soundUnlockView;
    //下载按钮
    private TextView downloadView;
    //开始演奏按钮
    private View startView,becomeVipView;
    /**
     * Opens MusicianActivity for this packet's artist. It is hidden for displayMode 2 or 3, for
     * lead packets and for artist id -1.
     */
    private View toMusicalView;
    //当前场景
    private Activity activity;

    // 0:普通进入详情1:通知栏进入
    private int sourceType;
    // 显示模式
    private int displayMode;

    /**
     * Either a SoundPacketLeadBean or, by the casts throughout, a SoundPacketBean. loadLeadPacket
     * replaces it with the instance returned by the repository after saving.
     */
    private SoundPacketBase packet;
    private SparseBooleanArray selectionStates = new SparseBooleanArray();

    /**
     * Convenience constructor that applies the loading_dialog theme and passes every other
     * argument through unchanged.
     */
    public SoundPacketDialog(Activity activity, SoundPacketBase packet, int sourceType, File packDir, int displayMode) {
        this(activity, R.style.loading_dialog, packet, sourceType, packDir, displayMode);
    }

    /**
     * Non-null only while a preview is prepared or playing; stopPlayback releases it and sets it
     * back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Toggle for the preview button: true means the next tap starts playback, false means it stops
     * it. It is set false before playback starts, so a tap while the sample is still downloading
     * calls stopPlayback, which does nothing because mediaPlayer is still null.
     */
    private boolean canPlayExample = true;

    /**
     * Set in onDetachedFromWindow. playFromFile and playFromAsset check it, so a sample download
     * that finishes after the dialog has left the window creates no MediaPlayer.
     */
    private boolean isDetached = false;

    /**
     * True when the packet is owned or free, fully cached and its local version differs from the
     * remote one. It turns the download button into an update button and is cleared on the first
     * tap.
     */
    private boolean needsUpdate = false;

    /**
     * Registered in the constructor and unregistered in onDetachedFromWindow. On an unlock-success
     * broadcast it swaps the unlock and VIP buttons for the download button, without touching
     * start or progress.
     */
    private BroadcastReceiver packetUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到解锁广播后显示下载按钮
            if (Objects.equals(intent.getAction(), LocalBroadcasts.ACTION_UNLOCK_SUCCESS)) {
                soundDownloadView.setVisibility(View.VISIBLE);
                soundUnlockView.setVisibility(View.GONE);
                becomeVipView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Binds all views and computes the initial button state. The visibility writes run in a fixed
     * order in which later blocks override earlier ones. First come the get-type rules, then the
     * already-loaded check that shows start, then artist id -1, which forces start. needsUpdate
     * comes last and forces the update button.
     */
    public SoundPacketDialog(Activity activity, @StyleRes int themeResId, SoundPacketBase packet, int sourceType, File packDir, int displayMode) {
        super(activity, themeResId);
        this.activity = activity;
        this.sourceType = sourceType;
        this.displayMode = displayMode;
        this.packet = packet;
        handler = new DialogHandler(this);
        setContentView(R.layout.dialog_sound_pack_detail);
        soundNameView = findViewById(R.id.sound_name);
        authorNameView = findViewById(R.id.author_name);
        soundIconView = findViewById(R.id.sound_icon);
        playExampleView = findViewById(R.id.play_example);
        playLoadProgressView = findViewById(R.id.play_load_progress);
        downloadProgressView = findViewById(R.id.download_progress);
        progressBar  = findViewById(R.id.progress);
        unlockScoredView = findViewById(R.id.unlock_scored);
        musicTypeView = findViewById(R.id.music_type);
        packNameView = findViewById(R.id.pack_name);
        soundDownloadView = findViewById(R.id.sound_download);
        soundUnlockView = findViewById(R.id.sound_unlock);
        downloadView = findViewById(R.id.download);
        startView = findViewById(R.id.start);
        becomeVipView = findViewById(R.id.become_vip);

        packNameView.setText(this.packet.getPacket_name());
        authorNameView.setText(this.packet.getArtist());
        toMusicalView = findViewById(R.id.to_musical);
        soundDownloadView.setOnClickListener(this);
        soundUnlockView.setOnClickListener(this);
        becomeVipView.setOnClickListener(this);
        startView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        toMusicalView.setOnClickListener(this);
        startView.setVisibility(View.GONE);
        becomeVipView.setVisibility(View.GONE);
        if (displayMode == 2 || displayMode == 3){
            toMusicalView.setVisibility(View.GONE);
        }
        // Without a sample URL the preview button is hidden here; the branch for sourceType other
        // than 0 or 1 further down makes it visible again.
        if (TextUtils.isEmpty(this.packet.getListen_url())){
            playExampleView.setVisibility(View.GONE);
        }
        String hpackIconUrl = "";
        if (!TextUtils.isEmpty(packet.getIcon_url())) {
            hpackIconUrl = "https://cdn.example" + packet.getIcon_url();
            if (packet.getIcon_url().startsWith("file:///android_asset/")) {
                hpackIconUrl = packet.getIcon_url();
            }
        }
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk. The
        // default pack icon shows while loading and on error.
        com.bumptech.glide.Glide.with(getContext())
                .load(hpackIconUrl)
                .placeholder(R.drawable.sound_pack_icon)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .error(R.drawable.sound_pack_icon)
                .into(soundIconView);

        CacheDirs.getPacketDir(this.packet);
        // Lead packets have no unlock step and never show the artist shortcut, so the download
        // button is shown directly.
        if (this.packet instanceof SoundPacketLeadBean) {
            soundDownloadView.setVisibility(View.VISIBLE);
            soundUnlockView.setVisibility(View.GONE);
            toMusicalView.setVisibility(View.GONE);
        } else {
            // An update is offered when the user already holds the packet (currentGetType 1) or it
            // costs nothing (consume 0), the full cache exists, and packet_version differs from
            // remote_packet_version. For example, local 3 and remote 4 make needsUpdate true,
            // while local 4 and remote 4 leave it false.
            musicTypeView.setText(((SoundPacketBean) this.packet).showMusicType());
            // 判断是否更新
            needsUpdate = (((SoundPacketBean) this.packet).getCurrentGetType() == 1 || ((SoundPacketBean) this.packet).getConsume() == 0)
                    && this.packet.isExitWholeCacheFile()
                    && ((SoundPacketBean) this.packet).getRemote_packet_version() != ((SoundPacketBean) this.packet).getPacket_version();
            // currentGetType 0 means the user has not obtained the packet yet, so get_type
            // decides. With 2, the unlock button shows the point cost. With 3, VIP users download
            // directly and others see both unlock and become-VIP. Any other value downloads
            // directly. Once obtained, download is always offered.
            if (((SoundPacketBean)this.packet).getCurrentGetType() == 0) {
                if (((SoundPacketBean)this.packet).getGet_type() == 2) {
                    soundDownloadView.setVisibility(View.GONE);
                    soundUnlockView.setVisibility(View.VISIBLE);
                    unlockScoredView.setText(this.activity.getString(R.string.sound_need_integral, this.packet.getConsume()));
                } else if (((SoundPacketBean)this.packet).getGet_type() == 3) {
                    if (UserRepository.getInstance().isVip()) {
                        soundDownloadView.setVisibility(View.VISIBLE);
                        soundUnlockView.setVisibility(View.GONE);
                        becomeVipView.setVisibility(View.GONE);
                    } else {
                        soundDownloadView.setVisibility(View.GONE);
                        unlockScoredView.setText(this.activity.getString(R.string.sound_need_integral, this.packet.getConsume()));
                        soundUnlockView.setVisibility(View.VISIBLE);
                        becomeVipView.setVisibility(View.VISIBLE);
                    }
                } else {
                    soundDownloadView.setVisibility(View.VISIBLE);
                    soundUnlockView.setVisibility(View.GONE);
                    becomeVipView.setVisibility(View.GONE);
                }
            } else {
                soundDownloadView.setVisibility(View.VISIBLE);
                soundUnlockView.setVisibility(View.GONE);
                becomeVipView.setVisibility(View.GONE);
            }
        }
        // First tap starts playPreview and the next tap stops. canPlayExample is flipped before
        // playPreview runs, so the second tap always takes the stop path.
        playExampleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canPlayExample) {
                    canPlayExample = false;
                    playPreview(SoundPacketDialog.this.packet);
                } else {
                    stopPlayback();
                }
            }
        });
        // Paired with the unregister in onDetachedFromWindow, so the receiver lives as long as the
        // dialog's window.
        LocalBroadcasts.registerUnlockSuccess(packetUpdateReceiver);
        // For sourceType 0 (normal entry) and 1 (notification entry), start replaces download and
        // unlock when the packet is already playable. A regular packet qualifies when it is free
        // (get_type 0) or owned (currentGetType 1), fully cached, and either not in course mode
        // (music_model 0) or has its courses stored locally. A lead packet only needs a full
        // cache.
        if (sourceType == 0 || sourceType == 1){
            boolean loadOk = false;
            if (!(this.packet instanceof SoundPacketLeadBean)) {
                if ((((SoundPacketBean) this.packet).getGet_type() == 0 || ((SoundPacketBean) this.packet).getCurrentGetType() == 1)
                        && this.packet.isExitWholeCacheFile() // 缓存完成
                        && (((SoundPacketBean) this.packet).getMusic_model() == 0 || SoundPacketDao.getInstance().hasUserCourse(((SoundPacketBean) this.packet).getRemote_id())) // 课程加载OK
                ) {
                    loadOk = true;
                }
            } else {
                loadOk = this.packet.isExitWholeCacheFile();
            }
            if (loadOk) {
                soundDownloadView.setVisibility(View.GONE);
                soundUnlockView.setVisibility(View.GONE);
                startView.setVisibility(View.VISIBLE);
            }
        }else {
            playExampleView.setVisibility(View.VISIBLE);
        }
        // Artist id -1 forces the start button and hides download, unlock and the artist shortcut,
        // whatever the checks above decided.
        if (this.packet.getArtist_id() == -1) {
            soundDownloadView.setVisibility(View.GONE);
            toMusicalView.setVisibility(View.GONE);
            startView.setVisibility(View.VISIBLE);
            soundUnlockView.setVisibility(View.GONE);
        }
        // Applied last, so an outdated packet shows the update button even over the loaded and
        // artist -1 checks.
        if (needsUpdate) {
            soundDownloadView.setVisibility(View.VISIBLE);
            soundUnlockView.setVisibility(View.GONE);
            startView.setVisibility(View.GONE);
            downloadView.setText(R.string.update);
        }
        // Runs asynchronously and only broadcasts a pack-list refresh; it never changes this
        // dialog's buttons.
        checkRemoteVersion(); // in case remote updates
    }

    /**
     * Called from the download listener once the sample file exists. It swaps the spinner back to
     * the play button and plays from the file path. On an IOException the player is released and
     * canPlayExample reset, so the next tap tries again.
     */
    private void playFromFile(File audioFile) {
        if (isDetached) return;
        playLoadProgressView.setVisibility(View.GONE);
        playExampleView.setVisibility(View.VISIBLE);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            startPlayback();
        } catch (IOException e) {
            Logger.warn("startPlay error.", e);
            mediaPlayer.release();
            mediaPlayer = null;
            canPlayExample = true;
        }
    }

    /**
     * Plays a sample bundled in assets by giving the player the asset's file descriptor together
     * with its start offset and length, because a packed asset is a region of a larger file. The
     * descriptor is closed in finally whether or not playback started.
     */
    private void playFromAsset(String assetFileName) {
        if (isDetached) return;
        AssetFileDescriptor afd = null;
        try {
            mediaPlayer = new MediaPlayer();
            afd = activity.getAssets().openFd(assetFileName);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            startPlayback();
        } catch (IOException e) {
            Logger.warn("startPlay error.", e);
            mediaPlayer.release();
            mediaPlayer = null;
            canPlayExample = true;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    Logger.warn("playPauseAudio AssetFileDescriptor close error", e);
                }
            }
        }
    }

    /**
     *  检测远端是否需要更新
     */
    private void checkRemoteVersion(){
        // Only for regular packets whose expand field equals "0". It fetches the packet from the
        // server and, if the fetched remote_packet_version is higher than the one held here,
        // broadcasts a pack-list refresh. Errors and the other callbacks are ignored.
        if (packet instanceof SoundPacketBean && packet.getExpand().equals("0")) {
                UserRepository.getInstance().getMusic(((SoundPacketBean) packet).getRemote_id()).subscribe(new Observer<ResponseResult<SoundPacketBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseResult<SoundPacketBean> result) {
                        if (result.getData().getRemote_packet_version() > ((SoundPacketBean) packet).getRemote_packet_version()){
                            // 通知刷新音乐包列表
                            LocalBroadcasts.sendRefreshSoundpacks();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        }
    }

    /**
     * 下载或更新音乐包
     */
    private void downloadPacket(){
        // Resets the label and progress to 0% on the calling thread, then does all disk and
        // network work on the shared thread pool. Results come back only as handler messages:
        // RESET_PROGRESS with a percent, then COMPLETE_PROGRESS or FAILED_PROGRESS.
        downloadView.setText(R.string.download);
        downloadView.setTextColor(activity.getResources().getColor(R.color.white));
        downloadProgressView.setText("0%");
        progressBar.setProgress(0);
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null directory becomes FAILED_PROGRESS through the generic catch below.
                    File destDir = CacheDirs.getPacketDir(packet);
                    if (destDir == null)
                        throw new Exception("无法获取文件路径");
                    // When the cache already counts as complete, extraction and cache registration
                    // are skipped and only the version and course steps below run.
                    if (!packet.isExitWholeCacheFile()) {
                        // 缓存不完整时先清空目录
                        File[] files = destDir.listFiles();
                        if (files != null && files.length > 0) {
                            FileUtils.delete(destDir);
                            destDir.mkdir();
                        }
                        // Extraction progress is forwarded as RESET_PROGRESS messages with the
                        // percent in arg1, and a reported failure posts FAILED_PROGRESS. onSuccess
                        // posts nothing because completion is signalled later by the course
                        // loading step.
                        ZipExtractor.unzipPacket(packet, packet.getPacket_url(), destDir.getAbsolutePath(), new TaskCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(String reason) {
                                handler.sendEmptyMessage(FAILED_PROGRESS);
                            }

                            @Override
                            public void onProgress(int percent) {
                                Logger.debug("progress:" + percent);
                                Message msg = handler.obtainMessage(RESET_PROGRESS);
                                msg.arg1 = percent;
                                msg.sendToTarget();
                            }
                        });
                        PacketResCacheService.getInstance().putDiskCache(packet);
                    }
                    // For regular packets with expand "0" this copies remote_packet_version into
                    // packet_version. That is what makes the needsUpdate test false the next time
                    // the dialog opens.
                    updateLocalVersion();
                    if (packet instanceof SoundPacketBean) {
                        loadBeanCourses();
                    } else if (packet instanceof SoundPacketLeadBean) {
                        loadLeadPacket();
                    }
                } catch (BceServiceException ex) {
                    // 百度云服务异常，重置远程数据拉取记录
                    SharedPreferences sharedPreferences = MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
                    // A storage-service error resets the stored sync markers: last full pull time
                    // to 0, both page update times to null and the remote total to 0. It then asks
                    // for a level-pack refresh and reports failure. Each edit is applied
                    // separately.
                    sharedPreferences.edit().putLong("KEY_LAST_PULL_REMOTE_ALL_DATA_TIME", 0).apply();
                    sharedPreferences.edit().putString("KEY_LAST_OF_PAGE_UPDATE_TIME", null).apply();
                    sharedPreferences.edit().putInt(PrefKeys.REMOTE_GET_SOUND_TOTAL_SIZE_KEY, 0).apply();
                    sharedPreferences.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME", null).apply();
                    LocalBroadcasts.sendRefreshLevelSoundpacks();
                    handler.sendEmptyMessage(FAILED_PROGRESS);
                }catch (Exception e) {
                    Logger.error("LoadSoudPacket error.", e);
                    handler.sendEmptyMessage(FAILED_PROGRESS);
                }
            }
        });
    }


    /**
     * Asset samples play at once. Any other URL is downloaded into the example cache directory
     * under its last path segment and played when the download completes, with the spinner
     * replacing the button meanwhile. For example, a URL ending in /demo/kick.mp3 is saved as
     * kick.mp3.
     */
    private void playPreview(SoundPacketBase packet2) {
        if (TextUtils.isEmpty(packet2.getListen_url())) { // 没有试听地址时不处理
            return;
        }
        if (packet2.getListen_url().startsWith("file:///android_asset/")) {
            String fileName = packet2.getListen_url().replace("file:///android_asset/", "");
            playFromAsset(fileName);
        } else {
            playLoadProgressView.setVisibility(View.VISIBLE);
            playExampleView.setVisibility(View.GONE);
            String fileName = packet2.getListen_url().substring(packet2.getListen_url().lastIndexOf(File.separator) + 1);
            File file = new File(CacheDirs.getBaiduExampleDir(), fileName);
            HuaweiCdnDownloader.getInstance()
                    .downloadAsync(packet2.getListen_url(), file,
                            new BaiduBosService.DownloadListener() {
                                @Override
                                public void onProgress(int progress) {
                                    Logger.debug("download sound.getListen_url()  onProgress:" + progress);
                                }

                                @Override
                                public void onComplete() {
                                    playFromFile(file);
                                }

                                @Override
                                public void onError() {
                                    // Restores the play button and resets canPlayExample so the
                                    // next tap retries, then shows a network error toast.
                                    playLoadProgressView.setVisibility(View.GONE);
                                    playExampleView.setVisibility(View.VISIBLE);
                                    playExampleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_play_white));
                                    canPlayExample = true;
                                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(activity, R.string.request_network_error, Toast.LENGTH_SHORT);
                                }
                            });
        }
    }

    /**
     *  下载成功更新本地版本
     */
    private void updateLocalVersion(){
        // Regular packets with expand "0" copy remote_packet_version into packet_version and
        // persist the bean. Lead packets and other expand values are left unchanged. It runs on
        // the download worker thread.
        if (packet instanceof SoundPacketBean && packet.getExpand().equals("0")) {
                ((SoundPacketBean) packet).setPacket_version(((SoundPacketBean) packet).getRemote_packet_version());
                SoundPacketDao.getInstance().updatePacket(((SoundPacketBean) packet));
        }
    }

    /**
     *  后台统计下载量
     */
    private void addDownloadCount(){
        // Server calls whose responses are discarded and whose errors are only logged. onClick
        // makes them only for a first download, not for an update. A regular packet with expand
        // "0" calls getRemainingCount with its remote id, and a lead packet calls getUserPoints
        // with its uuid.
        if (packet instanceof SoundPacketBean && packet.getExpand().equals("0")) {
                ApiRequestService.getInstance().getRemainingCount(((SoundPacketBean) packet).getRemote_id()).subscribe(new Observer<ResponseResult<Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseResult<Integer> integerResponseResult) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("addDounloadNum e:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        }
        if (packet instanceof SoundPacketLeadBean) {
                SoundPacketLeadBean soundPacketLeadBean = (SoundPacketLeadBean) packet;
                ApiRequestService.getInstance().getUserPoints(soundPacketLeadBean.getUuid()).subscribe(new Observer<ResponseResult<Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseResult<Integer> integerResponseResult) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("leadMusicDpwnload e:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        }
    }

    /**
     *  加载云端课程
     */
    private void loadBeanCourses(){
        // Runs on the download worker thread. It first records the play-config version read from
        // the extracted packet info. For course-mode packets (music_model 1) it then finds the
        // course to resume and posts COMPLETE_PROGRESS or FAILED_PROGRESS, while non-course
        // packets complete at once.
        SoundPacketBean soundPacketBean = (SoundPacketBean) packet;

        // 读取播放配置版本并保存
        try {
            // Failures while reading the packet info are only printed, so a missing config does
            // not fail the download.
            packet.loadPacketInfo(); // 初始化播放版本配置
            int currentVersion = packet.getSoundPacketInfo().getVersion();
            packet.setPacket_info_version(currentVersion);
            SoundPacketDao.getInstance().updatePacketInfoVersion(packet.getId(), currentVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (soundPacketBean.getMusic_model() == 1){
           // A negative remote id or a packet without courses completes immediately with nothing
           // to fetch.
           if (soundPacketBean.getRemote_id() < 0 || !soundPacketBean.isHas_course()) {
               handler.sendEmptyMessage(COMPLETE_PROGRESS);
               return;
           }
           UserRepository.getInstance().loadCourses(soundPacketBean.getRemote_id(), false).subscribe(new Observer<ResponseResult<List<CourseBean>>>() {
               @Override
               public void onSubscribe(Disposable d) {
                   Logger.debug("LoadSoudPacket onSubscribe.");
               }

               @Override
               public void onNext(ResponseResult<List<CourseBean>> listResponseResult) {
                   Logger.debug("LoadSoudPacket .onNext");
                   List<CourseBean> listResult = listResponseResult.getData();
                   // An empty course list from the server counts as a failed download.
                   if (listResult.size() > 0){
                       //判断当前曲包解锁到哪一关
                       CourseBean defualtCourseBean = listResult.get(0);
                       // Resume rule: start from the first course, then take the last course
                       // before the final one whose user record is locked or whose best score is
                       // below its unlock score. Courses without a user record are skipped. With
                       // four courses where only 1 and 2 qualify, course 2 is chosen; if only
                       // course 3, the final one, qualifies, course 0 stays.
                       for (int i = 0; i < listResult.size(); i++) {
                           CourseBean courseBean = listResult.get(i);
                           if (courseBean.getUserCourse() != null && (courseBean.getUserCourse().getIs_lock() == 1 || courseBean.getUserCourse().getBest_score() < courseBean.getUnlock_score())){
                               if (i < listResult.size() - 1)
                                   defualtCourseBean = listResult.get(i);
                           }
                       }
                       soundPacketBean.setLastCoure(defualtCourseBean);
                       LocalBroadcasts.sendRefreshLevelSoundpacks();
                       // When the dialog sits on an artist page, that page reloads its music list
                       // with its own artist id.
                       if(activity instanceof MusicianActivity){
                           ((MusicianActivity)activity).loadMusicList(((MusicianActivity) activity).getArtistId());
                       }
                       handler.sendEmptyMessage(COMPLETE_PROGRESS);
                   }else{
                       handler.sendEmptyMessage(FAILED_PROGRESS);
                   }
               }

               @Override
               public void onError(Throwable e) {
                   // Offline fallback that reads the courses stored in the local database. The
                   // unlocked course recorded there becomes the resume point. An empty store or an
                   // empty course name posts FAILED_PROGRESS instead.
                   Logger.error("LoadSoudPacket onError.", e);
                   List<CourseBean> listResult = SoundPacketDao.getInstance().queryCourses(soundPacketBean.getRemote_id());
                   if (listResult == null || listResult.size() == 0) {
                       handler.sendEmptyMessage(FAILED_PROGRESS);
                   } else {
                       CourseBase unlockedCourse = SoundPacketDao.getInstance().queryUnlockedCourse(soundPacketBean.getRemote_id());
                       if (TextUtils.isEmpty(unlockedCourse.getCourse())) {
                           handler.sendEmptyMessage(FAILED_PROGRESS);
                       } else {
                           soundPacketBean.setLastCoure(unlockedCourse);
                           if(activity instanceof MusicianActivity){
                               ((MusicianActivity)activity).loadMusicList(((MusicianActivity) activity).getArtistId());
                           }
                           LocalBroadcasts.sendRefreshLevelSoundpacks();
                           handler.sendEmptyMessage(COMPLETE_PROGRESS);
                       }
                   }
               }

               @Override
               public void onComplete() {
                   Logger.debug("LoadSoudPacket onComplete.");
               }
           });
        }else{
            handler.sendEmptyMessage(COMPLETE_PROGRESS);
        }
    }

    /**
     * Counts onNext deliveries from loadLeadCourses and resets to 0 after the second one. An empty
     * list fails the download only when it arrives as that second delivery.
     */
    private int courseLoadCount = 0;

    /**
     *  加载社区曲包
     * @throws Exception
     */
    private void loadLeadPacket() throws Exception {
        // Saves the lead packet through the repository, whose returned bean replaces packet. The
        // extracted files are then moved from the directory resolved before the save to the one
        // resolved for the saved packet. Because srcDir is computed before saveLeadPacket and
        // remoteDir after it, these lines must stay in this order.
        File srcDir = CacheDirs.getPacketDir(packet).getParentFile();
        packet = UserRepository.getInstance().saveLeadPacket((SoundPacketLeadBean) packet);
        File remoteDir = CacheDirs.resolvePacketDir(packet, false).getParentFile();
        if (packet == null || srcDir == null || remoteDir == null)
            throw new Exception("保存社区音乐包失败！");
        // A failed rename throws, and downloadPacket's catch turns that into FAILED_PROGRESS while
        // the files stay under srcDir.
        if (!srcDir.renameTo(remoteDir))
            throw new Exception("移动社区音乐包目录失败！");
        // Sent before course loading, so the lead pack list is refreshed even if the courses later
        // fail.
        LocalBroadcasts.sendRefreshLeadSoundpacks();

        // 读取播放配置版本并保存
        try {
            packet.loadPacketInfo(); // 初始化播放版本配置
            int currentVersion = packet.getSoundPacketInfo().getVersion();
            packet.setPacket_info_version(currentVersion);
            SoundPacketDao.getInstance().updateLeadPacketInfoVersion(packet.getId(), currentVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same shape as loadBeanCourses: non-course packets complete at once, and course-mode
        // packets without courses also complete, while the rest fetch courses by uuid.
        if (packet.getMusic_model() == 1) {
            if (!packet.isHas_course()) {
                handler.sendEmptyMessage(COMPLETE_PROGRESS);
                return;
            }
            UserRepository.getInstance().loadLeadCourses(((SoundPacketLeadBean) packet).getUuid()).subscribe(new Observer<ResponseResult<List<CourseLeadBean>>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseResult<List<CourseLeadBean>> listResponseResult) {
                    Logger.debug("LoadSoudPacket .onNext");
                    List<CourseLeadBean> listResult = listResponseResult.getData();
                    courseLoadCount += 1;
                    // Uses the same resume rule as loadBeanCourses: the last locked or
                    // under-scored course before the final one, otherwise the first.
                    if (listResult.size() > 0) {
                        CourseLeadBean defaultCourseBean = listResult.get(0);
                        for (int i = 0; i < listResult.size(); i++) {
                            CourseLeadBean courseBean = listResult.get(i);
                            if (courseBean.getUserLeadCourse() != null
                                    && (courseBean.getUserLeadCourse().getIs_lock() == 1 || courseBean.getUserLeadCourse().getBest_score() < courseBean.getUnlock_score())) {
                                if (i < listResult.size() - 1)
                                    defaultCourseBean = listResult.get(i);
                            }
                        }
                        ((SoundPacketLeadBean) packet).setLastCoure(defaultCourseBean);
                        LocalBroadcasts.sendRefreshLeadSoundpacks();
                        if(activity instanceof MusicianActivity){
                            ((MusicianActivity)activity).loadMusicList(((MusicianActivity) activity).getArtistId());
                        }
                        handler.sendEmptyMessage(COMPLETE_PROGRESS);
                    }else{
                        // On a first empty delivery nothing is posted and the progress bar stays
                        // where it was. On the second, FAILED_PROGRESS is posted only if the
                        // packet still reports having courses.
                        if (courseLoadCount == 2) {
                            if (packet.isHas_course()) {
                                handler.sendEmptyMessage(FAILED_PROGRESS);
                            }
                        }
                    }
                    if (courseLoadCount == 2){
                        courseLoadCount = 0;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Falls back to lead courses stored locally, using the same empty-store and
                    // empty-name failure rules as the regular fallback.
                    Logger.error("updateSoundLeadPacket onError.", e);
                    List<CourseLeadBean> listResult = SoundPacketDao.getInstance().queryLeadCourses(((SoundPacketLeadBean) packet).getUuid());
                    if (listResult == null || listResult.size() == 0){
                        handler.sendEmptyMessage(FAILED_PROGRESS);
                    } else {
                        CourseBase unlockedCourse = SoundPacketDao.getInstance().queryUnlockedLeadCourse(((SoundPacketLeadBean) packet).getUuid());
                        if (TextUtils.isEmpty(unlockedCourse.getCourse())) {
                            handler.sendEmptyMessage(FAILED_PROGRESS);
                        } else {
                            ((SoundPacketLeadBean) packet).setLastCoure(unlockedCourse);
                            if(activity instanceof MusicianActivity){
                                ((MusicianActivity)activity).loadMusicList(((MusicianActivity) activity).getArtistId());
                            }
                            LocalBroadcasts.sendRefreshLevelSoundpacks();
                            handler.sendEmptyMessage(COMPLETE_PROGRESS);
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            handler.sendEmptyMessage(COMPLETE_PROGRESS);
        }

    }

    /**
     * Shared by both play paths after setDataSource. prepare() is synchronous: it blocks the
     * calling thread until the source is ready and throws IOException to the caller's catch. On
     * completion the icon returns to play but canPlayExample becomes false. The next tap therefore
     * calls stopPlayback, which releases the finished player and resets the toggle, and a further
     * tap plays again.
     */
    private void startPlayback() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().build();
            mediaPlayer.setAudioAttributes(audioAttributes);
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                canPlayExample = false;
                playExampleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_play_white));
            }
        });
        // The icon switches to pause only after prepare succeeded, so a failed prepare leaves the
        // play icon showing.
        playExampleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_pause_white));
        mediaPlayer.start();
    }

    /**
     * Does nothing when no player exists, for example while the sample is still downloading.
     * Otherwise it releases the player and returns the toggle, spinner and icon to the idle play
     * state.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            canPlayExample = true;
            playLoadProgressView.setVisibility(View.GONE);
            playExampleView.setVisibility(View.VISIBLE);
            playExampleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_play_white));
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Routes the dialog's buttons by view id. Close stops any preview before dismissing.
        if (v.getId() == R.id.close) {
            stopPlayback();
            dismiss();
        } else if (v.getId() == R.id.sound_download) {
            // An update deletes and recreates the packet directory before downloading and skips
            // the download count that a first download reports. In both paths the button is made
            // unclickable; FAILED_PROGRESS makes it clickable again, and COMPLETE_PROGRESS hides
            // it instead.
            if (needsUpdate) {
                needsUpdate = false;
                // 删除旧文件，安装新文件
                File packDir2 = CacheDirs.getPacketDir(packet);
                FileUtils.delete(packDir2);
                packDir2.mkdir();
                startView.setVisibility(View.GONE);
                soundDownloadView.setVisibility(View.VISIBLE);
                soundDownloadView.setClickable(false);
                downloadPacket();
            } else {
                addDownloadCount();
                soundDownloadView.setClickable(false);
                downloadPacket();
            }
        } else if (v.getId() == R.id.sound_unlock) {
            // A true result from checkNetworkOrToast ends the click here. Otherwise
            // SoundPacketDialog2 handles unlocking, for regular packets only, and receives this
            // dialog and displayMode.
            if (NetworkUtils.checkNetworkOrToast(activity))
                return;
            if (packet instanceof SoundPacketBean) {
                SoundPacketDialog2 soundPacketDialog2 = new SoundPacketDialog2(activity, (SoundPacketBean) packet, SoundPacketDialog.this, displayMode);
                soundPacketDialog2.show();
            }
        } else if (v.getId() == R.id.start) {
            // displayMode 2 finishes the host activity before the last course opens. sourceType 1
            // (notification entry) also logs a tracking event with the packet name.
            if (displayMode == 2){// 关闭当前页面
                activity.finish();
            }
            if (sourceType == 1){
                com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().logEventWithParams("music_packet", new String[]{
                                "enter",
                                "通知栏"
                        },
                        new String[]{
                        "name",
                        packet.getPacket_name()
                });
            }
            SoundPacketUtils.openLastCourse(activity, packet);
            dismiss();
        } else if (v.getId() == R.id.to_musical) {
            // Both branches open the artist page for this packet's artist and dismiss the dialog.
            // The request code is 1 when the host is FreeModeActivity and 2 otherwise, and the
            // host receives it in onActivityResult.
            if (activity instanceof FreeModeActivity){
                Intent intent = new Intent(activity, MusicianActivity.class);
                intent.putExtra("artist_id", packet.getArtist_id());
                intent.putExtra("artist_name", packet.getArtist());
                activity.startActivityForResult(intent, 1);
                dismiss();
            } else {
                Intent intent = new Intent(activity, MusicianActivity.class);
                intent.putExtra("artist_id", packet.getArtist_id());
                intent.putExtra("artist_name", packet.getArtist());
                activity.startActivityForResult(intent, 2);
                dismiss();
            }
        } else if (v.getId() == R.id.become_vip) {
            // Same network gate as unlock; with a connection the VIP purchase screen opens and the
            // dialog closes.
            if (NetworkUtils.checkNetworkOrToast(activity))
                return;
            activity.startActivity(new Intent(activity, BeComeVipActivity.class));
            dismiss();
        }
    }


    @Override
    public void onDetachedFromWindow() {
        // isDetached is set first, so a sample download finishing later skips playback. The unlock
        // receiver is unregistered here to match its registration in the constructor.
        isDetached = true;
        super.onDetachedFromWindow();
        // 反注册广播接收者
        LocalBroadcasts.unregister(packetUpdateReceiver);
    }

    @Override
    protected void onStop() {
        // Stopping the dialog also stops and releases any running preview.
        super.onStop();
        stopPlayback();
    }

    /**
     * Applies worker-thread results to the views on the handler's looper. It holds the dialog only
     * through a weak reference and drops messages once the dialog is collected or no longer
     * showing, so late download callbacks after closing change nothing.
     */
    private static class DialogHandler extends Handler {
        private WeakReference<SoundPacketDialog> dialogRef; // 使用弱引用避免内存泄漏

        public DialogHandler(SoundPacketDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (dialogRef == null || dialogRef.get() == null) {
                return;
            }
            SoundPacketDialog dialog = dialogRef.get();
            if(!dialog.isShowing()){
                return;
            }
            // what 1 resets, 2 shows the percent from arg1, 3 completes and 4 fails, matching
            // RESET_VIEW through FAILED_PROGRESS.
            if (msg.what == 1) {
                dialog.downloadView.setText(R.string.download);
                dialog.downloadView.setTextColor(dialog.activity.getResources().getColor(R.color.white));
                dialog.downloadProgressView.setText("0%");
                dialog.progressBar.setProgress(0);
            } else if (msg.what == 2) {
                int progress = msg.arg1;
                dialog.downloadProgressView.setText(progress + "%");
                dialog.progressBar.setProgress(progress);
            } else if (msg.what == 3) {
                if (dialog.startView.getVisibility() == View.VISIBLE) {
                    return; // 已经加载完成
                }
                // Completion shows 100% and swaps every download, unlock and VIP button for the
                // start button.
                dialog.downloadProgressView.setText("100%");
                dialog.progressBar.setProgress(100);
                dialog.soundDownloadView.setVisibility(View.GONE);
                dialog.soundUnlockView.setVisibility(View.GONE);
                dialog.becomeVipView.setVisibility(View.GONE);
                dialog.startView.setVisibility(View.VISIBLE);
            } else if (msg.what == 4) {
                // Failure makes the download button clickable again so the user can retry, with a
                // red retry label, an empty percent and an empty bar.
                dialog.soundDownloadView.setClickable(true);
                dialog.downloadView.setText(R.string.download_failed_retry);
                dialog.downloadView.setTextColor(dialog.activity.getResources().getColor(R.color.download_text_red_color));
                dialog.downloadProgressView.setText("");
                dialog.progressBar.setProgress(0);
            }
        }
    }
}
