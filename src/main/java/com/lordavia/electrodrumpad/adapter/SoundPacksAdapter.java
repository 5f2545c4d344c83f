/*
 * Feeds a RecyclerView with sound packet rows and leaves other view types to
 * BaseAdRecyclerViewAdapter. Binding sets each row's tags, thumbnail and buttons from the packet
 * and fromType, and wires the clicks: the row opens the packet, the icon opens a dialog, the heart
 * toggles the server-side collect state, and the play button previews audio. One MediaPlayer plays
 * at most one preview at a time. isPlaying, playingPosition and playingStates record which row
 * owns it and are cleared on stop, completion, download error or player failure. The popup menu
 * listeners in this package reach back into activity, isExpandedMode and getItem.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.AppConfig;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.UserSoundBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.BaiduBosService;
import com.lordavia.electrodrumpad.service.HuaweiCdnDownloader;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.LogUtils;
import com.lordavia.electrodrumpad.utils.NetworkUtils;
import com.lordavia.electrodrumpad.widget.DifficultView;
import com.lordavia.electrodrumpad.widget.SoundPacketDialog;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

public class SoundPacksAdapter extends BaseAdRecyclerViewAdapter<SoundPacketBase> {
    /**
     * Returns the adapter position whose preview currently owns the player, or -1 when none does.
     */
    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Package-private so the popup listeners can inflate views, read resources, request
     * permissions and start activities through it.
     */
    BaseActivity activity;

    private static final int PERMISSION_REQUEST_CODE = 102;
    private ListSource fromType;
    private LinearLayout progressView;
    /**
     * Time of the last click accepted by isRapidClick, in milliseconds since the epoch.
     */
    private long lastClickTime;
    /**
     * Maps an adapter position to true while that row's preview is playing; entries are deleted,
     * never set to false, and rebinding reads this map to choose the pause or play icon.
     */
    private SparseBooleanArray playingStates = new SparseBooleanArray();
    private boolean isPlaying = false;
    /**
     * -1 means no row owns the player; it is set before playback starts so later callbacks can
     * tell whether their row is still the current one.
     */
    private int playingPosition = -1;
    /**
     * Type returned for any non-null item; onCreateViewHolder inflates the packet row only for
     * this type.
     */
    private static final int VIEW_TYPE_SOUND_PACKET = 3;
    private MediaPlayer mediaPlayer;
    /**
     * One flag for the whole adapter. Binding a row with expand "1", expand "2" or a lead packet
     * overwrites it, and the popup listeners read it when tapped, so it reflects the last such row
     * bound, not necessarily the row being acted on.
     */
    boolean isExpandedMode = false;
    /**
     * Passed unchanged to every SoundPacketDialog this adapter opens.
     */
    private int packetType;
    /**
     * True while a collect request is pending; collect taps on any row are ignored until
     * onComplete, onError or the 3 s reset thread clears it.
     */
    private boolean isRequesting = false;

    public enum ListSource {
        FROM_ALL, FROM_COLLECT, FROM_LEAD, FROM_SEARCH, FROM_FREE_MODE, FROM_CREATE, FROM_HOUSE, FROM_TRAP
        , FROM_BASS, FROM_MOOMBATHON, FROM_OTHERS
    }

    /**
     * Passes a null container and false to the base constructor and leaves adsDisabled as the base
     * class sets it.
     */
    public SoundPacksAdapter(BaseActivity activity, ListSource fromType, int packetType, LinearLayout progressView) {
        super(activity, null, false);
        this.activity = activity;
        this.fromType = fromType;
        this.progressView = progressView;
        this.packetType = packetType;
    }

    /**
     * Passes layoutOther to the base class and then sets adsDisabled to false explicitly.
     */
    public SoundPacksAdapter(BaseActivity activity, ListSource fromType, int packetType, LinearLayout progressView, ViewGroup layoutOther) {
        super(activity, layoutOther);
        this.activity = activity;
        this.fromType = fromType;
        this.progressView = progressView;
        this.packetType = packetType;
        adsDisabled = false;
    }


    @Override
    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    /**
     * Gives the label sent as the "enter" parameter of the music_packet event. Each of the eleven
     * ListSource values has its own branch, so the final label is returned only when fromType is
     * null.
     */
    private String getSourceTitle() {
        if (fromType == ListSource.FROM_COLLECT) {
            return "收藏列表";
        } else if (fromType == ListSource.FROM_LEAD) {
            return "社区列表";
        } else if (fromType == ListSource.FROM_HOUSE) {
            return "HOUSE列表";
        } else if (fromType == ListSource.FROM_TRAP) {
            return "TRAP列表";
        } else if (fromType == ListSource.FROM_BASS) {
            return "BASS列表";
        } else if (fromType == ListSource.FROM_MOOMBATHON) {
            return "MOOMBATHON列表";
        } else if (fromType == ListSource.FROM_OTHERS) {
            return "OTHERS列表";
        } else if (fromType == ListSource.FROM_CREATE) {
            return "自建";
        } else if (fromType == ListSource.FROM_SEARCH) {
            return "搜索";
        } else if (fromType == ListSource.FROM_ALL) {
            return "首页列表";
        } else if (fromType == ListSource.FROM_FREE_MODE) {
            return "发现更多";
        } else
            return "其他";
    }


    /**
     * Precondition: mediaPlayer is new and already has a data source. prepare() runs
     * synchronously, so the file or asset is ready before start(). The completion listener clears
     * the playing state, redraws the old row and releases the finished player.
     */
    private void startPlayer() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes mAudioAttributes = new AudioAttributes.Builder().build();
            mediaPlayer.setAudioAttributes(mAudioAttributes);
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.prepare();
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                int tempPlayingPosition = playingPosition;
                playingPosition = -1;
                isPlaying = false;

                playingStates.delete(tempPlayingPosition);
                notifyItemChanged(tempPlayingPosition, null);
                mp.release();
                // Clears the field only if it still holds this player, so a player started for
                // another preview in the meantime is kept.
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
            }
        });
    }

    /**
     * Called after setDataSource or prepare throws: it drops the half-built player and resets the
     * playing state, so the row that asked for playback is redrawn with the play icon.
     */
    private void releaseFailedPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        int tempPlayingPosition = playingPosition;
        isPlaying = false;
        playingPosition = -1;
        playingStates.delete(tempPlayingPosition);
        notifyItemChanged(tempPlayingPosition, null);
    }

    /**
     * Runs when a preview download finishes, possibly after the row lost ownership. For example,
     * tapping row 2 and then row 5 before row 2's file arrives leaves playingPosition at 5, so row
     * 2 only resets its icon and nothing plays.
     */
    private void playDownloadedSound(File sound, SoundPacketViewHolder viewHolder) {
        viewHolder.loadingView.setVisibility(View.GONE);
        viewHolder.playButton.setVisibility(View.VISIBLE);
        if (viewHolder.getAdapterPosition() != playingPosition) {
            viewHolder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_play_white));
            return;
        }
        try {
            viewHolder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_pause_white));
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(sound.getAbsolutePath());
            startPlayer();
        } catch (IOException e) {
            Logger.warn("startPlay error.", e);
            releaseFailedPlayer();
        }
    }

    /**
     * Plays a file bundled in assets; the start offset and length are passed because openFd
     * returns a range inside the package file, not a standalone file.
     */
    private void playAssetSound(String sound) {
        AssetFileDescriptor afd = null;
        try {
            mediaPlayer = new MediaPlayer();
            afd = activity.getAssets().openFd(sound);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            startPlayer();
        } catch (IOException e) {
            Logger.warn("startPlay error.", e);
            releaseFailedPlayer();
        } finally {
            // The descriptor is closed whether playback started or failed; MediaPlayer lets the
            // caller close it once setDataSource has returned.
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
     * Debounces taps with a 400 ms window shared by every row's icon and row clicks. Only accepted
     * clicks move lastClickTime: clicks at 0, 300 and 500 ms are accepted, rejected (300 < 400)
     * and accepted (500 - 0 >= 400).
     */
    private boolean isRapidClick() {
        if (System.currentTimeMillis() - lastClickTime < 400) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Starts a row's preview. It stops any other preview and claims playback for this row. It then
     * plays an asset directly, or downloads the file into the cache directory and plays it on
     * completion.
     */
    private void playRemoteSound(final SoundPacketViewHolder viewHolder) {
        SoundPacketBase sound = getItem(viewHolder.getAdapterPosition());
        // A row with no preview URL keeps the play icon, and the playing state stays untouched.
        if (TextUtils.isEmpty(sound.getListen_url())) {
            viewHolder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_play_white));
            return;
        }
        // Only one preview plays at a time, so the current owner is stopped and redrawn first.
        if (isPlaying) {
            stopPlayer(playingPosition);
        }
        LocalBroadcasts.sendStopCollectListen();
        // State is claimed before the download starts, so a second tap on this row while loading
        // goes to stopPlayer.
        isPlaying = true;
        playingPosition = viewHolder.getAdapterPosition();
        playingStates.put(viewHolder.getAdapterPosition(), true);
        // Asset URLs skip the loading spinner and the cache; the prefix is stripped to get the
        // asset path.
        if (sound.getListen_url().startsWith("file:///android_asset/")) {
            playAssetSound(sound.getListen_url().replace("file:///android_asset/", ""));
            return;
        }
        viewHolder.loadingView.setVisibility(View.VISIBLE);
        viewHolder.playButton.setVisibility(View.GONE);
        // The cache file is named after the last path segment only: a URL ending in
        // "/kits/demo.mp3" is stored as demo.mp3 in the cache directory.
        String fileName = sound.getListen_url().substring(sound.getListen_url().lastIndexOf(File.separator) + 1);
        final File file = new File(CacheDirs.getBaiduExampleDir(), fileName);
        HuaweiCdnDownloader.getInstance().downloadAsync(sound.getListen_url(), file, new BaiduBosService.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                Logger.debug("download sound.getListen_url()  onProgress:" + progress);
            }

            @Override
            public void onComplete() {
                playDownloadedSound(file, viewHolder);
            }

            @Override
            public void onError() {
                // Restores the play icon on this holder. Playback state is cleared only if this
                // row still owns it, so a failure after the user moved to another row leaves that
                // row's state alone.
                viewHolder.loadingView.setVisibility(View.GONE);
                viewHolder.playButton.setVisibility(View.VISIBLE);
                viewHolder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_play_white));
                if (viewHolder.getAdapterPosition() == playingPosition) {
                    isPlaying = false;
                    playingStates.delete(viewHolder.getAdapterPosition());
                    playingPosition = -1;
                }
                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(activity, R.string.request_network_error, Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Opens a packet from a row click; a null packet does nothing. The event is logged first, with
     * user-built packets (artist id -1) given a generic name. User-built packets go straight to
     * the pads. Other packets open their last course when the checks below pass, and otherwise
     * show SoundPacketDialog.
     */
    public void openPacket(SoundPacketBase sound) {
        if (sound == null) {
            return;
        }
        com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().logEventWithParams("music_packet", new String[]{"enter", getSourceTitle()}, new String[]{"name", sound.getArtist_id() == -1 ? "用户自建" : sound.getPacket_name()});
        // Packets with artist id -1 are cast to SoundPacketBean, so this path requires the item to
        // be one.
        if (sound.getArtist_id() == -1) {
            SoundPacketUtils.openPads(activity, (SoundPacketBean) sound);
        } else {
            if (sound instanceof SoundPacketBean) {
                SoundPacketBean s = (SoundPacketBean) sound;
                // All three must hold: it is free (get type 0) or currently obtained (current get
                // type 1), its whole cache file exists, and it has music model 0 or the user
                // already has a course for it.
                if ((s.getGet_type() == 0 || s.getCurrentGetType() == 1) && s.isExitWholeCacheFile() && (s.getMusic_model() == 0 || SoundPacketDao.getInstance().hasUserCourse(s.getRemote_id()))) {
                    SoundPacketUtils.openLastCourse(activity, s);
                } else {
                    new SoundPacketDialog(activity, s, -1, null, packetType).show();
                }
            } else if (sound instanceof SoundPacketLeadBean) {
                SoundPacketLeadBean s = (SoundPacketLeadBean) sound;
                if (s.isExitWholeCacheFile()) {
                    SoundPacketUtils.openLastCourse(activity, s);
                } else {
                    new SoundPacketDialog(activity, s, -1, null, packetType).show();
                }
            }
        }
    }

    /**
     * @param status 当前歌曲的收藏状态
     */
    public void collectPacket(final long id, final int status, final int pos, final SoundPacketBase sound, final boolean isAdd, final SoundPacketViewHolder viewHolder) {
        // Sends the collect toggle for a SoundPacketBean and ignores other packet types. status is
        // the state before the toggle (1 shows a selected button). The stored state becomes the
        // opposite only after the server answers code 0 and the local insert succeeds.
        if (sound instanceof SoundPacketBean) {
            final SoundPacketBean soundTemp = (SoundPacketBean) sound;
            LogUtils.debug("music_id:" + id + ",status:" + status);
            UserRepository.getInstance().postSoundPacketAction(id, status).subscribe(new Observer<ResponseResult<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Logger.debug("SoundPacksAdapter onSubscribe.");
                }

                @Override
                public void onNext(ResponseResult<String> conversionIntegrl) {
                    LogUtils.debug("conversionIntegrl.getCode():" + conversionIntegrl.getCode() + ",conversionIntegrl.getMsg():" + conversionIntegrl.getMsg());
                    switch (conversionIntegrl.getCode()) {
                        case 0:
                            // Example: status 0 stores collect state 1 for the current user id,
                            // and status 1 stores 0.
                            UserSoundBean userSound = new UserSoundBean(soundTemp.getRemote_id(), soundTemp.getCurrentGetType(), status == 0 ? 1 : 0, UserRepository.getInstance().getUserId());
                            if (SoundPacketDao.getInstance().insertUserSound(userSound)) {
                                // In the collect list an un-collect removes the row. The range
                                // notify from pos to the end rebinds later rows, so their stored
                                // play-button tags match their new positions.
                                if (!isAdd && fromType == ListSource.FROM_COLLECT) {
                                    remove(pos);
                                    notifyItemRemoved(pos);
                                    notifyItemRangeChanged(pos, getItemCount() - pos);
                                }
                                soundTemp.setCollect_state(status == 0 ? 1 : 0);
                                LocalBroadcasts.sendRefreshLevelSoundpacks();
                                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(activity, isAdd ? R.string.collect_success : R.string.collect_faild, Toast.LENGTH_SHORT);
                            } else {
                                // If the local insert fails, the button's selected state is
                                // flipped back, undoing the toggle made on click.
                                viewHolder.collectButton.setSelected(!viewHolder.collectButton.isSelected());
                            }
                            break;
                        // Code 1111 only shows a message chosen by the original status; the stored
                        // state and the button are left as they are.
                        case 1111:
                            if (status == 0) {
                                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.collect_success_no);
                            } else if (status == 1) {
                                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.collect_faild_no);
                            }
                            break;
                        default:
                            Logger.error("收藏/取消收藏失败");
                            break;
                    }
                    // The progress view is hidden for every response code; isRequesting is cleared
                    // later in onComplete.
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On error the flag and progress view are reset and clearIfNotLoggedIn is
                    // called; the button keeps the look it was toggled to on click.
                    isRequesting = false;
                    UserRepository.getInstance().clearIfNotLoggedIn(activity);

                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    Logger.warn("SoundPacksAdapter onError.", e.getCause());
                }

                @Override
                public void onComplete() {
                    isRequesting = false;
                    Logger.debug("SoundPacksAdapter onSubscribe.");
                }
            });
        }
    }

    /**
     * Does nothing unless some row owns playback. position is the row to redraw and remove from
     * playingStates; callers pass playingPosition or the play button's stored tag, which match
     * when the tapped row is the one playing.
     */
    public void stopPlayer(int position) {
        if (playingPosition > -1) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPlaying = false;
            playingPosition = -1;
            playingStates.delete(position);
            notifyItemChanged(position, null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Null items are typed by the base class.
        if (getItem(position) != null) {
            viewType = VIEW_TYPE_SOUND_PACKET;
        } else {
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        LogUtils.debug("position:" + position);
        if (baseHolder.getItemViewType() == VIEW_TYPE_SOUND_PACKET) {

            final SoundPacketViewHolder viewHolder = (SoundPacketViewHolder) baseHolder;
            final SoundPacketBase sound = getItem(baseHolder.getAdapterPosition());
            viewHolder.updateView.setVisibility(View.GONE);
            viewHolder.vipHead.setVisibility(View.GONE);
            viewHolder.playButton.setTag(position);
            viewHolder.collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a request is pending the tap is ignored and a background thread clears
                    // the flag 3 s later, so a flag still set is released within 3 s of the next
                    // tap.
                    if (isRequesting) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                isRequesting = false;
                            }
                        }).start();
                        return;
                    }

                    isRequesting = true;
                    final SoundPacketBase soundPacket = getItem(viewHolder.getAdapterPosition());
                    if (soundPacket instanceof SoundPacketBean) {
                        final SoundPacketBean soundTemp = (SoundPacketBean) soundPacket;
                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                        // isAdd is true when the packet is not collected yet, and the button is
                        // set to that target look before the request is sent.
                        boolean isAdd = soundTemp.getCollect_state() == 0;
                        if (!NetworkUtils.checkNetworkOrToast(activity)) {
                            int status = soundTemp.getCollect_state();
                            viewHolder.collectButton.setSelected(soundTemp.getCollect_state() != 0 ? false : true);
                            if (soundPacket != null) {
                                // The position and holder are passed so the response can remove
                                // the row from the collect list or flip the button back.
                                collectPacket(soundTemp.getRemote_id(), status, viewHolder.getAdapterPosition(), soundPacket, isAdd, viewHolder);
                            } else {
                                if (progressView != null) {
                                    progressView.setVisibility(View.GONE);
                                }
                                isRequesting = false;
                            }
                        } else {
                            if (progressView != null) {
                                progressView.setVisibility(View.GONE);
                            }

                            /**
                             * 网络请求失败后切换回去
                             */
                            viewHolder.collectButton.setSelected(!isAdd);
                            isRequesting = false;
                        }
                    }
                }
            });

            // The icon comes from playingStates keyed by bind position, so a recycled holder shows
            // pause only for the row that owns playback.
            if (playingStates.get(position, false)) {
                viewHolder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_pause_white));
            } else {
                viewHolder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_play_white));
            }

            if (sound instanceof SoundPacketBean) {
                SoundPacketBean s = (SoundPacketBean) sound;
                if (s.getCollect_state() == 1) {
                    viewHolder.collectButton.setSelected(true);
                } else {
                    viewHolder.collectButton.setSelected(false);
                }
            }

            // Asset icon URLs are loaded as they are; other non-empty URLs go through
            // buildThumbnailUrl.
            String imgUrl = "";
            if (!TextUtils.isEmpty(sound.getIcon_url())) {
                imgUrl = AppConfig.buildThumbnailUrl(sound.getIcon_url());
                if (sound.getIcon_url().startsWith("file:///android_asset/")) {
                    imgUrl = sound.getIcon_url();
                }
            }
            com.bumptech.glide.Glide.with(activity)
                    .load(imgUrl)
                    .placeholder(R.drawable.img_default)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .error(R.drawable.img_default).into(viewHolder.icon);

            viewHolder.difficultView.setDifficult(sound.getDiffculty());
            if (sound instanceof SoundPacketBean) {
                SoundPacketBean s = (SoundPacketBean) sound;
                viewHolder.passTag.setVisibility(View.VISIBLE);
                if (fromType == ListSource.FROM_FREE_MODE || fromType == ListSource.FROM_CREATE) {
                } else {
                    viewHolder.passTag.setVisibility(View.VISIBLE);
                    // Music model 1 with a last course shows passed for course type 1 or 2 and not
                    // passed otherwise; without a last course the tag shows passed. Model 0 then
                    // hides the tag but keeps its space.
                    if (s.getMusic_model() == 1 && s.getLastCoure() != null) {
                        if (sound.getLastCoure().getCourse_type() == 1 || sound.getLastCoure().getCourse_type() == 2) {
                            viewHolder.passTag.setText(R.string.passed_course);
                            viewHolder.passTag.setBackgroundResource(R.drawable.pass_music);
                            viewHolder.passTag.setTextColor(Color.BLACK);
                        } else {
                            viewHolder.passTag.setText(R.string.not_passed_course);
                            viewHolder.passTag.setBackgroundResource(R.drawable.not_pass_music);
                            viewHolder.passTag.setTextColor(Color.WHITE);
                        }
                    } else {
                        viewHolder.passTag.setText(R.string.passed_course);
                        viewHolder.passTag.setBackgroundResource(R.drawable.pass_music);
                        viewHolder.passTag.setTextColor(Color.BLACK);
                    }
                    if (s.getMusic_model() == 0) {
                        viewHolder.passTag.setVisibility(View.INVISIBLE);
                    }
                }
                // Get type 0 shows a free tag. Types 2 and 3 show the getConsume cost while the
                // current get type is 0 and purchased otherwise, and type 3 also shows the VIP
                // head. Any other type hides the corner tag.
                if (s.getGet_type() == 0) {
                    viewHolder.cornerTag.setVisibility(View.VISIBLE);
                    viewHolder.cornerTag.setText(R.string.free);
                    viewHolder.cornerTag.setTextColor(activity.getResources().getColor(R.color.text_color_black));
                    viewHolder.cornerTag.setBackgroundResource(R.drawable.corner_bg_free);
                } else if (s.getGet_type() == 2 || s.getGet_type() == 3) {
                    viewHolder.cornerTag.setVisibility(View.VISIBLE);
                    if (s.getCurrentGetType() == 0) {
                        viewHolder.cornerTag.setText(activity.getString(R.string.integral_cost, s.getConsume()));
                        viewHolder.cornerTag.setBackgroundResource(R.drawable.corner_bg_integral);
                    } else {
                        viewHolder.cornerTag.setText(activity.getString(R.string.mall_purchased));

                        viewHolder.cornerTag.setBackgroundResource(R.drawable.corner_bg_integral);
                    }
                    viewHolder.cornerTag.setTextColor(activity.getResources().getColor(R.color.text_color_normal));
                    if (s.getGet_type() == 3) {
                        viewHolder.vipHead.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.cornerTag.setVisibility(View.GONE);
                }
                boolean needUpdate;
                // The update badge shows only for a packet that is free or obtained, fully cached,
                // and whose remote version differs from the local one, e.g. remote 3 and local 2.
                needUpdate = (s.getGet_type() == 0
                        || s.getCurrentGetType() == 1)
                        && s.isExitWholeCacheFile()
                        && s.getRemote_packet_version() != s.getPacket_version();

                if (needUpdate) {
                    viewHolder.updateView.setVisibility(View.VISIBLE);
                }
                viewHolder.typeTag.setVisibility(View.VISIBLE);
                viewHolder.typeTag.setText(s.showMusicType());
                // SoundPacketBean rows use the collect button instead of the more menu; the expand
                // checks below may override this.
                viewHolder.moreButton.setVisibility(View.GONE);
                viewHolder.collectButton.setVisibility(View.VISIBLE);
            } else {
                // Other packets, such as lead packets, show passed only for course type 1, and the
                // tag is hidden when the model is 0 or the packet is not fully cached.
                viewHolder.passTag.setVisibility(View.VISIBLE);
                if (sound.getMusic_model() == 1 && sound.getLastCoure() != null) {
                    if (sound.getLastCoure().getCourse_type() == 1) {
                        viewHolder.passTag.setText(R.string.passed_course);
                        viewHolder.passTag.setBackgroundResource(R.drawable.pass_music);
                        viewHolder.passTag.setTextColor(Color.BLACK);
                    } else {
                        viewHolder.passTag.setText(R.string.not_passed_course);
                        viewHolder.passTag.setBackgroundResource(R.drawable.not_pass_music);
                        viewHolder.passTag.setTextColor(Color.WHITE);
                    }
                } else {
                    viewHolder.passTag.setText(R.string.passed_course);
                    viewHolder.passTag.setBackgroundResource(R.drawable.pass_music);
                    viewHolder.passTag.setTextColor(Color.BLACK);
                }
                if (sound.getMusic_model() == 0 || sound.isExitWholeCacheFile() == false) {
                    viewHolder.passTag.setVisibility(View.INVISIBLE);
                }
            }

            // Expand "2" or a lead packet shows the lead corner tag and hides type, difficulty and
            // collect; lead packets get difficulty and the more menu back. isExpandedMode ends up
            // true here only if expand is "1".
            if (sound.getExpand().equals("2") || sound instanceof SoundPacketLeadBean) {
                viewHolder.typeTag.setVisibility(View.GONE);
                viewHolder.cornerTag.setVisibility(View.VISIBLE);
                viewHolder.cornerTag.setText(R.string.lead_sounds_list);
                viewHolder.cornerTag.setTextColor(activity.getResources().getColor(R.color.text_color_normal));
                viewHolder.cornerTag.setBackgroundResource(R.drawable.corner_bg_lead);
                viewHolder.difficultLayout.setVisibility(View.GONE);
                if (sound instanceof SoundPacketLeadBean) {
                    viewHolder.difficultLayout.setVisibility(View.VISIBLE);
                    viewHolder.moreButton.setVisibility(View.VISIBLE);
                    isExpandedMode = false;
                }
                viewHolder.collectButton.setVisibility(View.GONE);
                isExpandedMode = sound.getExpand().equals("1");
            }

            // Expand "1" leaves the more menu as the row's only extra control and hides the pass
            // tag; a row matching both blocks gets this one last, so it wins.
            if (sound.getExpand().equals("1")) {
                viewHolder.difficultLayout.setVisibility(View.GONE);
                viewHolder.typeTag.setVisibility(View.GONE);
                viewHolder.cornerTag.setVisibility(View.GONE);
                viewHolder.collectButton.setVisibility(View.GONE);
                viewHolder.moreButton.setVisibility(View.VISIBLE);
                isExpandedMode = sound.getExpand().equals("1");
                viewHolder.passTag.setVisibility(View.GONE);
            }

            // A new listener is made on each bind so the popup acts on this holder.
            viewHolder.moreButton.setOnClickListener(new MoreMenuClickListener(this, viewHolder));

            viewHolder.fileName.setText(sound.getPacket_name());
            viewHolder.artistName.setText(sound.getArtist());

            // Icon taps are debounced, log the same event as openPacket, and always open
            // SoundPacketDialog with 0 instead of -1.
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRapidClick()) {
                        return;
                    }
                    final SoundPacketBase sound = getItem(viewHolder.getAdapterPosition());
                    if (sound == null) {
                        return;
                    }
                    com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().logEventWithParams("music_packet", new String[]{"enter", getSourceTitle()}, new String[]{"name", sound.getArtist_id() == -1 ? "用户自建" : sound.getPacket_name()});
                    new SoundPacketDialog(activity, sound, 0, null, packetType).show();
                }
            });

            // Row taps are debounced and pass the item at the holder's current position to
            // openPacket.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRapidClick()) {
                        return;
                    }
                    SoundPacketBase sound = getItem(viewHolder.getAdapterPosition());
                    openPacket(sound);
                }
            });

            // Toggles by the position stored at bind time: a playing row is stopped and any other
            // row starts playRemoteSound. The icon changes at once, before any download or
            // playback.
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) viewHolder.playButton.getTag();
                    if (playingStates.get(position, false)) {
                        viewHolder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_play_white));
                        stopPlayer(position);
                    } else {
                        viewHolder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_pause_white));
                        playRemoteSound(viewHolder);
                    }
                }
            });
        }
        // The base class binding runs afterwards for packet rows and for every other type.
        super.onBindViewHolder(baseHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the packet row only for VIEW_TYPE_SOUND_PACKET; other types come from the base
        // class.
        if (viewType == VIEW_TYPE_SOUND_PACKET) {
            View v = inflater.inflate(R.layout.sounds_item, parent, false);
            SoundPacketViewHolder holder = new SoundPacketViewHolder(v);
            return holder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Caches the row's child views. titleView is never looked up here. shareButton and
     * deleteButton are set by MoreMenuClickListener from the popup's views, not from the row.
     */
    static class SoundPacketViewHolder extends RecyclerView.ViewHolder {
        TextView passTag;
        TextView fileName;
        LinearLayout difficultLayout;
        private View updateView;
        TextView artistName;
        ImageView icon;
        ImageView moreButton;
        TextView cornerTag;
        ImageView playButton;
        private View loadingView;
        ImageView collectButton;
        DifficultView difficultView;
        TextView typeTag;
        private View vipHead;
        View rootView;
        TextView titleView;
        TextView deleteButton;
        TextView shareButton;

        SoundPacketViewHolder(View itemView) {
            super(itemView);
            passTag = (TextView) itemView.findViewById(R.id.pass);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            difficultLayout = (LinearLayout) itemView.findViewById(R.id.difficult_ll);
            updateView = itemView.findViewById(R.id.update);
            artistName = (TextView) itemView.findViewById(R.id.artist);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            moreButton = (ImageView) itemView.findViewById(R.id.particulars);
            cornerTag = (TextView) itemView.findViewById(R.id.corner);
            playButton = (ImageView) itemView.findViewById(R.id.play_example);
            loadingView = itemView.findViewById(R.id.play_load_progress);
            collectButton = (ImageView) itemView.findViewById(R.id.collect);
            difficultView = (DifficultView) itemView.findViewById(R.id.difficult);
            typeTag = (TextView) itemView.findViewById(R.id.type);
            vipHead = itemView.findViewById(R.id.vip_head);
            rootView = itemView;
        }
    }

    /**
     * Wrap-content popup used by MoreMenuClickListener; because it is focusable and
     * outside-touchable, a touch outside closes it.
     */
    public static class ItemPopupWindow extends PopupWindow {
        public ItemPopupWindow(Context context, View contentViewt) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setFocusable(true);
            setContentView(contentViewt);
        }
    }
}
