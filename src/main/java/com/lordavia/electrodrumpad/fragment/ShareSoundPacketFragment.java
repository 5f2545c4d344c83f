/*
 * Shows a QR image for one sound packet and lets the user save that image to the gallery or share
 * it. onViewCreated reads the packet from the arguments that newInstance sets. loadQrCode then
 * builds the bitmap on the app thread pool. Saving and sharing first copy what qrLayout has drawn,
 * on the main thread, and then write it out on the pool. Every worker result comes back as a
 * FragmentHandler message, so view changes and the share dialog run on the main thread that
 * created the handler, and only while the fragment is still added.
 */
package com.lordavia.electrodrumpad.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.WriterException;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.ShareUtils;
import com.lordavia.electrodrumpad.widget.SharePopup;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ShareSoundPacketFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the packet and onViewCreated reads it back.
     */
    private static final String soundPacketArgKey = "ARG_EXTRA_SOUND_PACKET_LEAD_BEAN";

    private ImageView qrImageView;
    private ProgressBar loadingProgressBar;
    private View qrLoadFailedView;
    private SoundPacketLeadBean soundPacket;
    /**
     * Pixel size handed to the QR bitmap builder, read from R.dimen.qr_large_size.
     */
    private int qrSize;
    private View qrLayout;
    /**
     * Created in onViewCreated on the main thread, so its messages are handled there; the
     * background runnables post all their results through it.
     */
    private FragmentHandler messageHandler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_soundpacket, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the method returns before calling super or wiring any view, and every
        // view field stays null; newInstance is what supplies the arguments.
        if (args == null) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        messageHandler = new FragmentHandler(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.saveToGallery).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        qrImageView = (ImageView) view.findViewById(R.id.qrImage);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.qrLoading);
        qrLoadFailedView = view.findViewById(R.id.qr_load_failed);
        soundPacket = (SoundPacketLeadBean) args.getSerializable(soundPacketArgKey);
        qrSize = getResources().getDimensionPixelSize(R.dimen.qr_large_size);
        ((TextView) view.findViewById(R.id.title)).setText(soundPacket.getPacket_name());
        ((TextView) view.findViewById(R.id.qrTip)).setText(
                getString(R.string.scan_qr_play_sound, soundPacket.getPacket_name()));
        qrLayout = view.findViewById(R.id.qrLayout);
        // Starts the QR build last, after every view field that its result message touches has
        // been assigned.
        loadQrCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the ShareImage cache folder that shareQrImage writes its JPEG files into.
        FileUtils.delete(FileUtils.getCacheDir(getContext(), "ShareImage"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.bytedance.sdk.commonsdk.biz.proguard.h6.e.a().p(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else if (v.getId() == R.id.saveToGallery) {
            saveQrToGallery();
        } else if (v.getId() == R.id.share) {
            shareQrImage();
        }
    }

    /**
     * Copies qrLayout's drawing cache on the calling (main) thread. Returns null when the layout
     * has no drawing cache, for instance while it is GONE.
     */
    private Bitmap snapshotQrLayout() {
        qrLayout.buildDrawingCache();
        Bitmap drawingCache = qrLayout.getDrawingCache();
        // The copy is taken before setDrawingCacheEnabled(false), because turning the cache off
        // discards the cached bitmap that getDrawingCache returned.
        Bitmap snapshot = drawingCache == null ? null : Bitmap.createBitmap(drawingCache);
        qrLayout.setDrawingCacheEnabled(false);
        return snapshot;
    }

    private void shareQrImage() {
        // The snapshot is taken here on the main thread; only the encoding and file writing move
        // to the pool.
        final Bitmap snapshot = snapshotQrLayout();
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream = null;
                try {
                    // Uses qrLayout as drawn when share was tapped. While the QR is still loading
                    // or has failed, the layout is GONE and has no drawing cache, so snapshot is
                    // null, createBitmap throws and the catch below reports failure.
                    Bitmap bitmap = Bitmap.createBitmap(snapshot);
                    // The name is the packet name, an underscore, the current time in milliseconds
                    // and .jpg; for example, a packet "Beats" at 12345 ms gives "Beats_12345.jpg".
                    String fileName = soundPacket.getPacket_name() + "_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(FileUtils.getCacheDir(getContext(), "ShareImage"), fileName);
                    outputStream = new FileOutputStream(file);
                    // Writes the image as JPEG at quality 100; the absolute path is then posted as
                    // MSG_SHARE_IMAGE so the share UI opens on the main thread.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    Message msg = messageHandler.obtainMessage(FragmentHandler.MSG_SHARE_IMAGE);
                    msg.obj = file.getAbsolutePath();
                    msg.sendToTarget();
                } catch (Exception ex) {
                    Logger.warn("loadQrImage error", ex);
                    messageHandler.obtainMessage(FragmentHandler.MSG_SHARE_FAILED).sendToTarget();
                } finally {
                    // The stream is closed whether or not writing succeeded; a failure to close is
                    // only logged and doesn't change the message already sent.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            Logger.warn("share outputStream.close() error.", e);
                        }
                    }
                }
            }
        });
    }

    private void saveQrToGallery() {
        final Bitmap snapshot = snapshotQrLayout();
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null snapshot, taken while the QR is still loading or has failed, makes
                    // createBitmap throw, and the catch below turns that into MSG_SAVE_FAILED.
                    Bitmap bitmap = Bitmap.createBitmap(snapshot);

                    String fileName = soundPacket.getPacket_name() + "_" + System.currentTimeMillis() + ".jpg";
                    Uri imageUri = FileUtils.saveBitmapToGallery(bitmap, fileName,
                            getActivity(), CacheDirs.getMediaStorePath());

                    // A null Uri from the gallery save counts as a failure; otherwise the Uri
                    // rides in msg.obj, though the handler only shows the success message.
                    if (imageUri == null) {
                        messageHandler.obtainMessage(FragmentHandler.MSG_SAVE_FAILED).sendToTarget();
                    } else {
                        Message msg = messageHandler.obtainMessage(FragmentHandler.MSG_SAVE_SUCCEED);
                        msg.obj = imageUri;
                        msg.sendToTarget();
                    }
                } catch (Exception ex) {
                    Logger.warn("loadQrImage error", ex);
                    messageHandler.obtainMessage(FragmentHandler.MSG_SAVE_FAILED).sendToTarget();
                }
            }
        });
    }

    private void showShareDialog(String imgPath) {
        // If either flag is set, the image goes through ShareUtils with the OTHER channel;
        // otherwise a SharePopup with its own success and error callbacks is shown dimmed.
        if (MyApp.isSystemShareBuild() || MyApp.isSystemShareChannel()) {
            ShareUtils.share(getActivity(), ShareUtils.ShareChannel.OTHER,
                    ShareUtils.ShareType.IMAGE, getResources().getString(R.string.to_share, ""), imgPath);
        } else {
            SharePopup popup = new SharePopup(getActivity(), imgPath, new com.bytedance.sdk.commonsdk.biz.proguard.m7.a() {
                @Override
                public void a(String s) {
                    // Reports share_success through the same call the handler uses for its
                    // messages.
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(getContext(), R.string.share_success, Toast.LENGTH_LONG);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String s) {
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(getContext(), R.string.share_failed, Toast.LENGTH_LONG);
                }
            }, ShareUtils.ShareType.IMAGE);
            popup.showDimmed();
        }
    }

    /**
     * Packs the packet as a Serializable argument; onViewCreated does nothing unless the fragment
     * was built this way or given equivalent arguments.
     */
    public static ShareSoundPacketFragment newInstance(SoundPacketLeadBean soundPacket) {
        ShareSoundPacketFragment fragment = new ShareSoundPacketFragment();
        Bundle args = new Bundle();
        args.putSerializable(soundPacketArgKey, soundPacket);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadQrCode() {
        // Only the spinner shows while the QR is built; MSG_QR_LOADED later hides it and shows
        // qrLayout, while MSG_QR_FAILED shows the failed view instead.
        qrLoadFailedView.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        qrLayout.setVisibility(View.GONE);
        // The logo is decoded on the main thread and passed into the worker along with the lead
        // code and qrSize.
        final Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.app_electro_drum_pad);
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The returned bitmap goes to the handler in msg.obj; a WriterException posts
                    // MSG_QR_FAILED with no payload.
                    Bitmap bitmap = com.bytedance.sdk.commonsdk.biz.proguard.bb.a.b(soundPacket.getLead_code(), qrSize, logo);
                    Message msg = messageHandler.obtainMessage(FragmentHandler.MSG_QR_LOADED);
                    msg.obj = bitmap;
                    msg.sendToTarget();
                } catch (WriterException ex) {
                    Logger.warn("loadQrImage error", ex);
                    Message msg = messageHandler.obtainMessage(FragmentHandler.MSG_QR_FAILED);
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * Carries worker results back to the main thread. It holds only a weak reference, so a queued
     * message doesn't keep a finished fragment in memory, and it ignores messages once that
     * reference is cleared.
     */
    private static class FragmentHandler extends Handler {
        private static final int MSG_QR_LOADED = 1;
        private static final int MSG_QR_FAILED = 2;

        /**
         * Codes 3 to 6 belong to saving and sharing; of these only MSG_SAVE_SUCCEED and
         * MSG_SHARE_IMAGE carry an object, a Uri and a file path String.
         */
        public static final int MSG_SAVE_FAILED = 3;
        public static final int MSG_SAVE_SUCCEED = 4;
        public static final int MSG_SHARE_FAILED = 5;
        public static final int MSG_SHARE_IMAGE = 6;

        private WeakReference<ShareSoundPacketFragment> fragmentRef;

        public FragmentHandler(ShareSoundPacketFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            ShareSoundPacketFragment fragment = fragmentRef.get();
            // Results that arrive after the fragment is detached or removed are dropped.
            if (fragment.isDetached() || !fragment.isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_QR_FAILED:
                    fragment.qrLoadFailedView.setVisibility(View.VISIBLE);
                    fragment.loadingProgressBar.setVisibility(View.GONE);
                    break;
                case MSG_QR_LOADED:
                    fragment.loadingProgressBar.setVisibility(View.GONE);
                    fragment.qrImageView.setImageBitmap((Bitmap) msg.obj);
                    // qrLayout becomes visible only here, and that is what later gives save and
                    // share a drawing cache to snapshot.
                    fragment.qrLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_SAVE_FAILED:
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(fragment.getContext(), R.string.save_failed, Toast.LENGTH_LONG);
                    break;
                case MSG_SAVE_SUCCEED:
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(fragment.getContext(), R.string.save_succeed, Toast.LENGTH_LONG);
                    break;
                case MSG_SHARE_FAILED:
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(fragment.getContext(), R.string.share_failed, Toast.LENGTH_LONG);
                    break;
                case MSG_SHARE_IMAGE:
                    // msg.obj is the absolute path of the JPEG written by shareQrImage.
                    fragment.showShareDialog(msg.obj.toString());
                    break;
            }
        }
    }
}
