/*
 * Shows light kits as list rows, each with a price or status label and a buy or download button.
 * It remembers one tapped kit as the selection and one kit id as the saved default. Tapping a
 * row's button either opens an unlock dialog or clears the kit's cache directory and queues a
 * DownloadTask on the app thread pool. The task's callback sends progress and completion messages
 * to ProgressHandler, which passes them to the view holders registered in its observer list.
 * downloadingBeans is shared by binding, clicks and task results; entries are added on click and
 * removed through the handler. setAsRingtone stores the selected kit's id and name in shared
 * preferences.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.commonsdk.biz.proguard.f6.a;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.LightKitBean;
import com.lordavia.electrodrumpad.observer.LightKitListenerList;
import com.lordavia.electrodrumpad.service.TokenLoader;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.LogUtils;
import com.lordavia.electrodrumpad.utils.NetworkUtils;
import com.lordavia.electrodrumpad.utils.ZipExtractor;
import com.lordavia.electrodrumpad.widget.RoundImageView;
import com.lordavia.electrodrumpad.widget.SoundDetailDialog;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.minionsaudioengine.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LightKitAdapter extends RecyclerView.Adapter<LightKitAdapter.ViewHolder> {

    private Context context;
    private List<LightKitBean> beans = new ArrayList<>();
    private ActionListener listener;

    /**
     * -1 means no row has been tapped yet; setAsRingtone checks for this value before anything
     * else.
     */
    private long selectedId = -1;
    /**
     * These three refer to the views of the tapped kit's row; because rows are recycled,
     * onBindViewHolder reassigns them whenever the selected id is bound again.
     */
    private View selectedBack;
    private LightKitBean selectedBean;
    private ImageView selectedIcon;
    /**
     * Check mark of the row showing the saved default, hidden by setAsRingtone before the new
     * default's mark is shown.
     */
    private ImageView currentIcon;
    SharedPreferences prefs;
    /**
     * Token captured at construction and by refreshUserId; a paid, unlocked kit only starts
     * downloading when this still equals the current token, so refreshUserId must follow any login
     * change.
     */
    private String userId;
    final ProgressHandler handler;
    /**
     * Kits with a download in flight, added in startDownload and removed on the handler thread
     * after success or after an exception in the task.
     */
    List<LightKitBean> downloadingBeans = new ArrayList<>();
    /**
     * Read with a default of 0, so until a default is saved the kit whose id is 0 is the one shown
     * as default.
     */
    private long ringtoneId;

    /**
     * Given to SoundDetailDialog. A shortage of points is forwarded to the adapter's
     * ActionListener. A successful exchange marks the bean unlocked, stores it through the DAO,
     * rebinds every row so its button turns into Download, and broadcasts the points change.
     */
    SoundDetailDialog.ExchangeListener unlockListener = new SoundDetailDialog.ExchangeListener() {
        @Override
        public void onInsufficientIntegral() {
            listener.onAction();
        }

        @Override
        public void onExchanged(LightKitBean soundBean) {
            // The flag is set before saving so the stored record carries the unlock.
            soundBean.setUser_unlock(true);
            List<LightKitBean> soundBeans = new ArrayList<>();
            soundBeans.add(soundBean);
            int count = SoundPacketDao.getInstance().saveLights(soundBeans);
            LogUtils.error("mylog", "count:" + count);
            LightKitAdapter.this.notifyDataSetChanged();
            LocalBroadcasts.sendIntegral();
        }
    };

    /**
     * Matches by id rather than by reference, so a reloaded bean object for the same kit still
     * counts as downloading; a null bean is never downloading.
     */
    private boolean isDownloading(LightKitBean lightKitBean) {
        if (lightKitBean != null) {
            for (LightKitBean downloadingBean : downloadingBeans) {
                if (downloadingBean.getId() == lightKitBean.getId())
                    return true;
            }
        }
        return false;
    }

    public LightKitAdapter(Context context, ActionListener listener) {
        this.context = context;
        this.listener = listener;
        handler = new ProgressHandler();
        userId = TokenLoader.getInstance().getToken();
        prefs = MyApp.getContext().getSharedPreferences(PrefKeys.LIGHTS_DATA_PREF, Context.MODE_PRIVATE);
        ringtoneId = prefs.getLong(PrefKeys.LIGHTS_DEFAULT_PREF, 0L);
    }

    /**
     * The bean is marked as downloading before the task is queued, so a second tap or a rebind
     * during the download sees it, and the holder is registered so progress reaches this row.
     */
    private void startDownload(LightKitBean lightKitBean, LightKitAdapter.ViewHolder viewHolder) {
        downloadingBeans.add(lightKitBean);
        handler.observer.addListener(viewHolder);
        MyApp.getThreadPool().execute(new DownloadTask(this, lightKitBean));
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public void addBean(LightKitBean bean) {
        beans.add(bean);
    }

    public void addBeans(List<LightKitBean> beans) {
        this.beans.addAll(beans);
        this.notifyDataSetChanged();
    }

    public void clearBeans() {
        this.beans.clear();
        this.notifyDataSetChanged();
    }

    /**
     * A recycled holder may still be registered for the kit it showed before, so it is
     * unregistered first and registered again only when the newly bound kit is downloading.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        handler.observer.removeListener(holder);
        LightKitBean bean = beans.get(position);
        // The holder keeps the kit id so its progress method can ignore updates meant for other
        // kits.
        holder.beanId = bean.getId();
        if (isDownloading(bean)) {
            handler.observer.addListener(holder);
        }

        if (ringtoneId == bean.getId()) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            currentIcon = holder.selectedIcon;
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        // Restores the selection highlight on rebinding and refreshes the selected-row references
        // to this holder's views.
        if (selectedId == bean.getId()) {
            selectedBack = holder.backView;
            selectedBean = bean;
            selectedIcon = holder.selectedIcon;
            holder.backView.setBackgroundResource(R.drawable.light_kit_item_bg_selected);
        } else {
            holder.backView.setBackgroundResource(R.drawable.light_kit_item_bg_unselected);
            // When the selected kit's holder has been recycled for another kit, its icon is
            // dropped so setAsRingtone won't mark the wrong row.
            if (selectedIcon == holder.selectedIcon) {
                selectedIcon = null;
            }
        }

        // A relative cover path gets the server prefix, a bundled asset URI is used as it is, and
        // an empty cover passes an empty string to Glide.
        String cover = "";
        if (!TextUtils.isEmpty(bean.getCover())) {
            cover = "https://assets.example" + bean.getCover();
            if (bean.getCover().startsWith("file:///android_asset/"))
                cover = bean.getCover();
        }
        Glide.with(context).load(cover)
                .placeholder(R.drawable.light_kit_icon_default)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .error(R.drawable.light_kit_icon_default).into(holder.coverIcon);
        holder.nameView.setText(bean.getName());
        holder.countView.setText(context.getResources().getString(R.string.lights_count) + bean.getLight_total());
        holder.authorView.setText(bean.getArtist_name());
        int color = context.getResources().getColor(R.color.yellow);
        String text = "";
        String btnText = "";
        int btnBgRes = 0;
        int btnImgRes = 0;
        // Paid kits show their price in red with Buy, unless the user is logged in and has
        // unlocked the kit; then they show Purchased in green with Download or Downloaded. Kits
        // with consume 0 show Free with Download or Downloaded. Negative consume shows the vip
        // label with a download button. For example, consume 30, unlocked and not yet unzipped,
        // gives Purchased in green with a Download button.
        if (bean.getConsume() > 0) {
            // A token of "NoUser" or an empty string is treated as logged out.
            if ("NoUser".equals(userId) || "".equals(userId)) {
                text = bean.getConsume() + context.getResources().getString(R.string.integral_title);
                color = context.getResources().getColor(R.color.red_01);
                btnText = context.getResources().getString(R.string.buy);
                btnImgRes = R.drawable.lights_buy;
                btnBgRes = R.drawable.light_kit_download_btn_01;
            } else {
                if (bean.isUser_unlock()) {
                    text = context.getResources().getString(R.string.mall_purchased);
                    color = context.getResources().getColor(R.color.green);
                    if (ZipExtractor.isLightKitDownloaded(bean)) {
                        btnText = context.getResources().getString(R.string.downloaded);
                        btnImgRes = R.drawable.lights_buyed;
                        btnBgRes = R.drawable.light_kit_download_btn_02;
                    } else {
                        btnText = context.getResources().getString(R.string.download);
                        btnImgRes = R.drawable.light_kit_download;
                        btnBgRes = R.drawable.light_kit_download_btn;
                    }
                } else {
                    text = bean.getConsume() + context.getResources().getString(R.string.integral_title);
                    color = context.getResources().getColor(R.color.red_01);
                    btnText = context.getResources().getString(R.string.buy);
                    btnImgRes = R.drawable.lights_buy;
                    btnBgRes = R.drawable.light_kit_download_btn_01;
                }
            }
        } else {
            if (bean.getConsume() != 0) {
                text = "vip";
                btnText = "下载";
                btnImgRes = R.drawable.light_kit_download;
                btnBgRes = R.drawable.light_kit_download_btn;
            } else {
                text = context.getResources().getString(R.string.sound_free);
                color = context.getResources().getColor(R.color.yellow);
                if (ZipExtractor.isLightKitDownloaded(bean)) {
                    btnText = context.getResources().getString(R.string.downloaded);
                    btnImgRes = R.drawable.lights_buyed;
                    btnBgRes = R.drawable.light_kit_download_btn_02;
                } else {
                    btnText = context.getResources().getString(R.string.download);
                    btnImgRes = R.drawable.light_kit_download;
                    btnBgRes = R.drawable.light_kit_download_btn;
                }
            }
        }

        holder.typeView.setTextColor(color);
        holder.typeView.setText(text);
        holder.downloadStatus.setText(btnText);
        holder.downloadIcon.setImageResource(btnImgRes);
        holder.downloadLayout.setBackgroundResource(btnBgRes);

        // The click follows the same branches as the label. Paid kits first go through the login
        // check. Unlocked ones download only when the token is unchanged and the kit is neither
        // downloaded nor downloading. Locked ones open the exchange dialog, unless the network
        // check returns true, in which case nothing happens.
        holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getConsume() > 0) {
                    if (!UserRepository.getInstance().clearIfNotLoggedIn(context)) {
                        if (bean.isUser_unlock()) {
                            if (!TextUtils.isEmpty(userId) && userId.equals(TokenLoader.getInstance().getToken())
                                    && !ZipExtractor.isLightKitDownloaded(bean) && !isDownloading(bean)) {
                                // The kit's directory is deleted and recreated so files left from
                                // an earlier attempt are gone before unzipping starts.
                                File dir = CacheDirs.getLightDir(bean.getId(), true);
                                FileUtils.delete(dir);
                                dir.mkdir();
                                // The label changes at once because the first progress message
                                // only arrives later through the handler.
                                holder.downloadStatus.setText(context.getResources().getString(R.string.downloading_01));
                                startDownload(bean, holder);
                            }
                        } else {
                            if (NetworkUtils.checkNetworkOrToast(context)) {
                                return;
                            }
                            SoundDetailDialog dialog = new SoundDetailDialog(context, bean, unlockListener);
                            dialog.show();
                        }
                    }
                } else {
                    // A downloaded free kit needs no action, and a tap while it is downloading is
                    // ignored, so no second task starts.
                    if (ZipExtractor.isLightKitDownloaded(bean)) {
                        LogUtils.debug("lightKitBean isExist consume=0");
                    } else {
                        if (isDownloading(bean)) {
                            return;
                        }
                        File dir = CacheDirs.getLightDir(bean.getId(), true);
                        FileUtils.delete(dir);
                        dir.mkdir();
                        holder.downloadStatus.setText(context.getResources().getString(R.string.downloading_01));
                        startDownload(bean, holder);
                    }
                }

            }
        });
        // A row tap moves the highlight in place, without notifying the adapter: only the
        // previously remembered background is reset before this row's is set.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = bean.getId();
                selectedBean = bean;
                selectedIcon = holder.selectedIcon;
                if (selectedBack != null)
                    selectedBack.setBackgroundResource(R.drawable.light_kit_item_bg_unselected);
                selectedBack = holder.backView;
                selectedBack.setBackgroundResource(R.drawable.light_kit_item_bg_selected);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_light_kit_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns true only after saving, and only when a kit is selected, its files are unzipped and
     * it is free or unlocked. Each refusal passes a message resource to i.a and returns false.
     * With an id selected but no bean, it returns false without any message.
     */
    public boolean setAsRingtone() {
        if (selectedId == -1) {
            i.a(context, R.string.current_unselected_lights);
        } else if (selectedBean != null) {
            if (ZipExtractor.isLightKitDownloaded(selectedBean)) {
                if (selectedBean.getConsume() == 0 || selectedBean.isUser_unlock()) {
                    ringtoneId = selectedId;
                    if (currentIcon != null) {
                        currentIcon.setVisibility(View.INVISIBLE);
                    }
                    currentIcon = selectedIcon;
                    if (currentIcon != null) {
                        currentIcon.setVisibility(View.VISIBLE);
                    }
                    // The id and the name are written by two separate edits, and both go through
                    // apply.
                    prefs.edit().putLong(PrefKeys.LIGHTS_DEFAULT_PREF, ringtoneId).apply();
                    prefs.edit().putString(PrefKeys.LIGHTS_DEFAULT_NAME_PREF, selectedBean.getName()).apply();
                    i.a(context, R.string.set_phone_ringing_succeed);
                    return true;
                } else {
                    i.a(context, R.string.set_default_unbuy);
                }
            } else {
                i.a(context, R.string.set_default_undownload);
            }
        }
        return false;
    }

    public void refreshUserId() {
        userId = TokenLoader.getInstance().getToken();
    }

    /**
     * Called when the exchange dialog reports too few points.
     */
    public interface ActionListener {
        void onAction();
    }

    /**
     * Holds one row's views and implements a, so the holder can be registered in the handler's
     * observer list to receive download progress.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements a {
        private long beanId;
        private TextView nameView;
        private TextView countView;
        private TextView authorView;
        private TextView typeView;
        private ConstraintLayout itemLayout;
        private TextView downloadStatus;
        private LinearLayout downloadLayout;
        private ImageView downloadIcon;
        private RoundImageView coverIcon;
        private View backView;
        private ImageView selectedIcon;
        private ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_item);
            backView = itemView.findViewById(R.id.view_back);
            coverIcon = (RoundImageView) itemView.findViewById(R.id.iv_lightKitIcon);
            nameView = (TextView) itemView.findViewById(R.id.tv_light_kit_name);
            countView = (TextView) itemView.findViewById(R.id.tv_light_count);
            authorView = (TextView) itemView.findViewById(R.id.tv_light_author);
            typeView = (TextView) itemView.findViewById(R.id.tv_light_type);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.ll_download);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            downloadStatus = (TextView) itemView.findViewById(R.id.tv_downloadStatus);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_light_kit_selected);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        /**
         * Updates for other kit ids are ignored because holders are recycled. A progress of 100
         * switches the button to Downloaded and resets the bar to 0; any other value, for example
         * 45, shows the downloading text and sets the bar to 45.
         */
        @Override
        public void a(LightKitBean lightKitBean, int downloadProgress) {
            if (this.beanId == lightKitBean.getId()) {
                if (downloadProgress == 100) {
                    downloadStatus.setText(R.string.downloaded);
                    downloadIcon.setImageResource(R.drawable.lights_buyed);
                    downloadLayout.setBackgroundResource(R.drawable.light_kit_download_btn_02);
                    progressBar.setProgress(0);
                } else {
                    downloadStatus.setText(R.string.downloading_01);
                    progressBar.setProgress(downloadProgress);
                }
            }

        }
    }

    /**
     * Built by the adapter's constructor with the no-argument Handler constructor, so messages
     * sent from pool threads are handled on the looper of the thread that created the adapter.
     */
    static class ProgressHandler extends Handler {
        LightKitListenerList observer = new LightKitListenerList();

        private ProgressHandler() {
        }

        // what: 0 表示下载进度（arg1），1 表示下载完成
        @Override
        public void handleMessage(Message msg) {
            // arg1 is read for both kinds of message, but completion ignores it and always reports
            // 100.
            LightKitBean bean = (LightKitBean) msg.obj;
            int what = msg.arg1;
            switch (msg.what) {
                case 0:
                    observer.notifyKitChanged(bean, what);
                    break;
                case 1:
                    observer.notifyKitChanged(bean, 100);
                    break;
            }
        }
    }

    /**
     * Runs on a pool thread. The kit with id 0 is unpacked from the bundled asset zip and every
     * other kit through unzipLightKit. An exception, including a missing directory, is handled on
     * the handler thread by dropping the bean from downloadingBeans and rebinding all rows so the
     * button returns to its earlier state.
     */
    static class DownloadTask implements Runnable {
        final LightKitAdapter adapter;
        final LightKitBean bean;

        DownloadTask(LightKitAdapter adapter, LightKitBean bean) {
            this.adapter = adapter;
            this.bean = bean;
        }

        @Override
        public void run() {
            try {
                File dir = CacheDirs.getLightDir(bean.getId(), true);
                if (dir == null) {
                    throw new Exception("无法获取文件路径");
                }
                DownloadCallback callback = new DownloadCallback(this);
                if (bean.getId() == 0) {
                    ZipExtractor.unzipQuietly("file:///android_asset/lights.zip", dir.getAbsolutePath(), callback);
                } else {
                    ZipExtractor.unzipLightKit(bean, dir.getAbsolutePath(), callback);
                }
            } catch (Exception e) {
                // Posted rather than run directly, so the shared list and the adapter are only
                // touched on the handler's thread.
                adapter.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.downloadingBeans.remove(bean);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Turns the unzip callbacks into handler messages: progress goes out as what 0 with the
         * percentage in arg1, and success as what 1.
         */
        static class DownloadCallback implements TaskCallback {
            final DownloadTask task;

            DownloadCallback(DownloadTask task) {
                this.task = task;
            }

            @Override
            public void onProgress(int progress) {
                Logger.debug("progress:" + progress);
                Message msg = new Message();
                msg.obj = task.bean;
                msg.what = 0;
                msg.arg1 = progress;
                task.adapter.handler.sendMessage(msg);
            }

            @Override
            public void onSuccess() {
                // The completion message is queued before the removal runnable on the same
                // handler, so listeners see 100 while the bean is still in downloadingBeans.
                Message msg = new Message();
                msg.obj = task.bean;
                msg.what = 1;
                task.adapter.handler.sendMessage(msg);
                // Removed on the handler thread after the completion message is queued; removal
                // matches the same bean instance that was added.
                task.adapter.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.adapter.downloadingBeans.remove(task.bean);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
            }
        }
    }
}
