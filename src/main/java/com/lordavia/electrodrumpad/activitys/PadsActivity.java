/*
 * Runs the pad-playing screen for one sound packet. It reads the packet from the intent, picks one
 * of four pad layouts by pad model, parses the packet on a worker thread, then wires each PadView
 * to the LoopManager and the SoundPlayer singleton. Touches enter through dispatchTouchEvent into
 * PadsLayout, which calls onPadDown and onPadUp; sample loading and loop callbacks report back
 * through PadsHandler messages or runOnUiThread, so view changes happen on the main thread.
 * Recording is a small state machine spread over recordType, isRecording, the countdown timer and
 * recordListener, and it ends in a save dialog. padViewMap, padGroups and hasChanges are shared
 * state that init, onNewIntent and exit all depend on.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.g;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.PadsPageAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.engine.LoopManager;
import com.lordavia.electrodrumpad.engine.SoundPacketEditor;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket;
import com.lordavia.electrodrumpad.entity.Conversion;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.UserConversion;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.fragment.BpmFragment;
import com.lordavia.electrodrumpad.service.PacketResCacheService;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.view.GuideBuilder;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.AudioDetailDialog;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.electrodrumpad.widget.FileSaveDialog;
import com.lordavia.electrodrumpad.widget.NoScrollViewPager;
import com.lordavia.electrodrumpad.widget.PadView;
import com.lordavia.electrodrumpad.widget.PadsLayout;
import com.lordavia.electrodrumpad.widget.PermissionTipDialog;
import com.lordavia.minionsaudioengine.AudioEngine;
import com.lordavia.minionsaudioengine.SampleLoader;
import com.lordavia.minionscore.utils.AppManager;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.minionscore.utils.entity.Audio;
import com.lordavia.minionscore.utils.entity.Video;
import com.lordavia.viewrecorder.ForbidViewRecordLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PadsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the serialized SoundPacketBase; onCreate reads it before init, and
     * onNewIntent reads it to decide between a full rebuild and a plain reload.
     */
    public static final String EXTRA_SOUND_PACKET_KEY = "EXTRA_SOUND_PACKET";
    /**
     * Request code for starting the screen recording.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 101;
    private static final int REQUEST_CODE_SPARE = 102;
    /**
     * 通知Pad可用
     */
    private static final int MSG_ENABLE_PAD = 1;
    /**
     * Message codes dispatched by PadsHandler.handleMessage; they only need to be distinct from
     * one another within that handler.
     */
    private static final int MSG_PACKET_ERROR = 2;
    private static final int MSG_PACKET_READY = 3;
    private static final int MSG_RELEASE_PADS = 4;
    private static final int MSG_PRESS_PADS = 5;
    private static final int MSG_DOWNLOAD_UNSUPPORTED = 6;
    /**
     * Posted with a delay by fetchIntegral and removed with removeMessages when record or the
     * tip's OK button is tapped, so a pending tip cannot appear once the user has already reached
     * the record menu.
     */
    private static final int MSG_SHOW_RECORD_TIP = 10;
    /**
     * Created in init before initViews and loadSoundPacket run, because both the loop listener and
     * the worker thread post to it.
     */
    private PadsHandler messageHandler;
    private NoScrollViewPager pagerView;
    /**
     * Current packet; its pad model (1, 2, 3, 4 or other) chooses the layout in init, the
     * container findPad searches and the branch onPadDown takes. onNewIntent replaces it.
     */
    private SoundPacketBase soundPacket;
    private PadsLayout padsLayout;
    private ImageButton volumeButton;

    /**
     * Step-pattern loop engine for the pads; a new one is built on every init, and it is reset
     * when a different packet is loaded or the activity is destroyed.
     */
    private LoopManager padEngine;
    private TextView soundNameView, countDownText;
    /**
     * Set by a volume change or by closing the BPM editor with a modified pattern; exit checks it
     * to decide whether to save through SoundPacketEditor before finishing.
     */
    private boolean hasChanges = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Filled only by setupPages, so they stay empty for pad models other than 1; each list is one
     * instrument row of six pads, and synthPads and vocalPads get debounce handling instead of
     * selection in onPadDown and onPadUp.
     */
    private List<View> vocalPads = new ArrayList<>(), leadPads = new ArrayList<>(), melodicPads = new ArrayList<>(),
            percussionPads = new ArrayList<>(), synthPads = new ArrayList<>(), loopPads = new ArrayList<>(),
            drumPads = new ArrayList<>(), bassPads = new ArrayList<>(); // 每个布局的所有PadView的集合
    /**
     * Rows are added in setupPages order; clearSelection walks all rows, while clearGroupSelection
     * and onPadUp touch only the row that holds a given pad.
     */
    private List<List<View>> padGroups = new ArrayList<>();  // 所有的PadView集合
    /**
     * Built lazily in stopRecording and reused by the save flow; showSaveDialog's callback relies
     * on it already existing.
     */
    private AdProgressDialog savingDialog;
    private BpmFragment bpmFragment;
    private ImageButton recordButton, loopButton, editButton;
    private LinearLayout countDownLayout;
    /**
     * 根视图在屏幕中的位置
     */
    private int[] rootLocation;

    private int recordType;// 录制的类型，1表示录音，2表示录屏
    private int pendingIndex;
    /**
     * Non-null while a tip dialog is open; showPermissionTip returns early while it is still
     * showing, and the confirm callback clears it so a later call can build a new one.
     */
    PermissionTipDialog permissionTipDialog;
    /**
     * 上次点击的时间
     */
    private long lastClickTime;
    /**
     * Three-second countdown built in initViews; it is started only when recordingReadyEnabled is
     * set, and onDestroy cancels it.
     */
    private RecordCountDownTimer recordCountDown;
    private boolean isCountingDown;
    /**
     * Counts down from 4 and is decremented before each display, so the first digit the user sees
     * is 3; onFinish puts it back to 4 for the next countdown.
     */
    private int countDownValue;
    /**
     * Read once from the recording-ready setting; when true the countdown runs before
     * startRecording, otherwise recording starts as soon as permission is granted.
     */
    private boolean recordingReadyEnabled;
    /**
     * True from startRecording until the user stops, the recording fails or saving completes;
     * exitWithConfirm and the course button read it to decide whether a recording must be ended.
     */
    private boolean isRecording = false;
    private boolean isSaving = false;

    /**
     * 录屏提示
     */
    private final String recordTipsTimeKey = "record_tips_time";
    /**
     * Tip bubble built in showTipPopup; its dismiss listener restores the window alpha that was
     * lowered to dim the screen.
     */
    PopupWindow recordPopup;
    /**
     * Record-type menu, inflated on the first record tap and reused for every later one.
     */
    private PopupWindow recordMenuPopup;

    private SharedPreferences integralPrefs;
    /**
     * Holds the recording-ready and pad-label switches, read once in initViews; later changes to
     * the settings only take effect after the next init.
     */
    private SharedPreferences settingsPrefs;
    private boolean firstLaunch = true;
    /**
     * Containers for pad models 2 and 3; init makes exactly one of these two or pagerView visible.
     */
    private View pads24Page;
    private View pads12Page;
    private View spareView;
    /**
     * The two ViewPager pages for pad models 1 and 4; findPad searches page A first and falls back
     * to page B.
     */
    private View pageAView;
    private View pageBView;
    /**
     * The window's own attributes object; showTipPopup lowers alpha through it and the popup's
     * dismiss listener sets alpha back to 1.
     */
    WindowManager.LayoutParams windowParams;

    private final int arrowSide = 0;
    private final int arrowLeft = 1;
    private final int arrowTopLeft = 2;
    private final int arrowBottom = 4;
    private final int arrowRight = 5;
    private final int arrowDropDown = 6;

    /**
     * Keyed by the packet's pad_location string, which is also the PadView's resource entry name;
     * only entries that matched a view in the current layout are added, and onNewIntent clears it
     * before a rebuild.
     */
    private Map<String, PadView> padViewMap = new HashMap<>();
    private ImageButton courseButton;
    private ImageButton abPlayButton;
    private View toolbarView;

    private View placeholderView;

    /**
     * From the pad-label setting; when false, labels stay invisible after setup and showLabel
     * leaves them hidden when an edit mode ends.
     */
    private boolean padLabelEnabled;

    /**
     * Registered in init and unregistered in onDestroy and before a rebuild in onNewIntent; only
     * the edit-finished action reloads the packet, any other action is ignored.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_EDIT_FINISHED_RELOAD_PAD".equals(intent.getAction())) {
                // 乐谱编辑完成，重新加载页面
                PadsActivity.this.loadSoundPacket();
            }
        }
    };

    /**
     * Keeps the A/B button icon in step with the current page whether it changed through
     * togglePage or setCurrentItem; position 1 is page B, anything else shows the A icon.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 1) {
                abPlayButton.setImageResource(R.drawable.icon_b);
            } else {
                abPlayButton.setImageResource(R.drawable.icon_a);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * The pad's resource entry name is the key SoundPlayer uses, so it must match the pad_location
     * string from the packet; every change marks the packet as changed.
     */
    private PadView.VolumeChangeListener volumeListener = new PadView.VolumeChangeListener() {
        @Override
        public void onVolumeChanged(PadView view, int volume) {
            String padName = getResources().getResourceEntryName(view.getId());
            SoundPlayer.getInstance().setSourceOffset(padName, volume);
            hasChanges = true;
        }
    };

    /**
     * Shared by audio and screen recording; onStart and onStop bracket ForbidViewRecordLayout
     * recording, and onSaved and onFailed both return the record button, isRecording and
     * recordType to idle.
     */
    private com.lordavia.minionsaudioengine.record.RecordListener recordListener = new com.lordavia.minionsaudioengine.record.SimpleRecordListener() {
        @Override
        public void onStart() {
            ForbidViewRecordLayout.beginRecord();
        }

        @Override
        public void onSaved() {
            // The save dialog opens only while the saving dialog is still up, which is the case
            // after stopRecording; recordType is passed here before it is cleared a few lines
            // below.
            if (savingDialog != null && savingDialog.isShowing()) {
                savingDialog.dismiss();
                showSaveDialog(recordType);
            }
            resetRecordIcon();
            isRecording = false;
            recordType = 0;
        }

        @Override
        public void onStop() {
            ForbidViewRecordLayout.endRecord();
        }

        @Override
        public void onFailed() {
            if (savingDialog != null && savingDialog.isShowing()) {
                savingDialog.dismiss();
            }
            // Re-enables the four buttons startRecording disabled, because a failed recording
            // never reaches the stop path in onRecordClicked that would normally do this.
            i.b(PadsActivity.this, R.string.record_failed, 0);
            editButton.setEnabled(true);
            courseButton.setEnabled(true);
            volumeButton.setEnabled(true);
            loopButton.setEnabled(true);
            resetRecordIcon();
            isRecording = false;
            recordType = 0;
        }
    };

    /**
     * Sample-loader callbacks; each event is posted to messageHandler so the pad views are only
     * touched on the main thread.
     */
    private SampleLoader.Listener loadListener = new SampleLoader.Listener() {
        @Override
        public void onSampleLoaded(String pad) {
            // The loaded pad's name rides in message.obj and is looked up in padViewMap by
            // enablePad.
            Message message = messageHandler.obtainMessage(MSG_ENABLE_PAD);
            message.obj = pad;
            message.sendToTarget();
        }

        @Override
        public void onError(String error) {
            // Any loader error ends in the blocking error dialog, whose only action finishes the
            // activity.
            messageHandler.sendEmptyMessage(MSG_DOWNLOAD_UNSUPPORTED);
        }

        @Override
        public void onAllLoaded() {
        }
    };

    /**
     * Defaults: audio recording type, no pending index, countdown not running and counter at 4 so
     * the first tick shows 3.
     */
    public PadsActivity() {
        recordType = 1;
        pendingIndex = -1;
        isCountingDown = false;
        countDownValue = 4;
    }

    /**
     * Pads are disabled in setupPages' counterpart setupPads and switched on one by one as their
     * samples load; a name with no mapped view is ignored.
     */
    private void enablePad(String pad) {
        PadView view = padViewMap.get(pad);
        if (view != null) {
            view.setEnabled(true);
        }
    }

    /**
     * Flips between the two ViewPager pages; the icon is set here and again by pageChangeListener
     * when the page changes.
     */
    private void togglePage() {
        if (pagerView.getCurrentItem() == 0) {
            pagerView.setCurrentItem(1);
            abPlayButton.setImageResource(R.drawable.icon_b);
        } else {
            pagerView.setCurrentItem(0);
            abPlayButton.setImageResource(R.drawable.icon_a);
        }
    }

    /**
     * Asks for confirmation only while recording; otherwise it goes straight to exit, which may
     * still save pending changes before finishing.
     */
    private void exitWithConfirm() {
        if (isRecording) {
            // The confirm text joins a localized prompt, a colon, the packet name and a question
            // mark; tapping outside cancels without leaving.
            Dialog dialog = new ConfirmDialog(this,
                    getResources().getString(R.string.is_finish) + ":" + soundPacket.getPacket_name() + "?",
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onYes() {
                            exit();
                        }

                        @Override
                        public void onNo() {
                        }
                    });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            exit();
        }
    }

    /**
     * Handles a press in priority order: in loop-edit mode it opens the BPM editor for the pad; a
     * pad with a step pattern toggles its loop; otherwise it plays. Pad model 1 uses selection,
     * where a non-synth, non-vocal pad becomes the only selected pad in its row and an already
     * selected pad does nothing on press. Synth and vocal pads ignore taps within 200 ms of the
     * last one, so taps at 1000 ms and 1150 ms play once.
     */
    private void onPadDown(PadView view) {
        String padName = getResources().getResourceEntryName(view.getId());
        if (loopButton.isSelected()) {
            findViewById(R.id.bpmRoot).setVisibility(View.VISIBLE);
            bpmFragment = BpmFragment.newInstance(padName, padEngine);
            // commitAllowingStateLoss lets the editor open even after state has been saved;
            // closeBpmEdit and onBackPressed later remove it through bpmFragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.bpmRoot, bpmFragment)
                    .commitAllowingStateLoss();
            // Stops other running loops of the same kind before this pad's pattern is edited.
            padEngine.stopSameType(padName);
            return;
        }
        // Any pad with at least one step acts as a loop toggle instead of a one-shot;
        // refreshBpmAnimation updates its loop indicator to match.
        if (padEngine.getPattern(padName).getSteps().size() > 0) {
            padEngine.toggleEnabled(padName);
            view.refreshBpmAnimation();
            return;
        }
        if (soundPacket.getPadModel() == 1) {
            if (!view.isSelected()) {
                if (!synthPads.contains(view) && !vocalPads.contains(view)) {
                    clearGroupSelection(view);
                    view.setSelected(true);
                } else {
                    // 防止连续快速点击
                    long currentTimeMillis = System.currentTimeMillis();
                    // lastClickTime is shared by every synth and vocal pad, so a tap on a
                    // different such pad within 200 ms is dropped as well.
                    if (currentTimeMillis - lastClickTime < 200L) {
                        return;
                    }
                    lastClickTime = currentTimeMillis;
                }
                padEngine.stopSameType(padName);
                // Model 1 passes true to setFileSource and keys by the resource entry name, while
                // the other models below pass false and key by getPad().
                SoundPlayer.getInstance().setFileSource(padName, true);
            }
        } else {
            if (synthPads.contains(view) || vocalPads.contains(view)) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastClickTime < 200L) {
                    return;
                }
                lastClickTime = currentTimeMillis;
            }
            // Outside model 1 every press plays, with no selection state; the pad's own getPad()
            // value is the key here.
            padEngine.stopSameType(view.getPad());
            SoundPlayer.getInstance().setFileSource(view.getPad(), false);
        }
    }

    /**
     * On release, nothing happens in loop-edit mode. In pad model 1 the Boolean tag marks a row
     * pad armed by an earlier press: the first release of a selected pad sets its tag TRUE, and
     * the next release of that pad calls setOutputPath, unselects it and sets the tag FALSE. So a
     * row pad pressed twice is turned on and then off; synth and vocal pads never change tag here.
     */
    private void onPadUp(PadView view) {
        if (loopButton.isSelected()) {
            return;
        }
        String padName = getResources().getResourceEntryName(view.getId());
        // A zero duration from getFileDuration leads to setOutputPath with the pad's getPad()
        // value, in every pad model.
        if (SoundPlayer.getInstance().getFileDuration(padName) == 0) {
            SoundPlayer.getInstance().setOutputPath(view.getPad());
        }
        if (soundPacket.getPadModel() == 1) {
            Object tag = view.getTag();
            if (tag != null && (Boolean) tag) {
                SoundPlayer.getInstance().setOutputPath(padName);
                view.setSelected(false);
                view.setTag(Boolean.FALSE);
            } else if (!synthPads.contains(view) && !vocalPads.contains(view) && view.isSelected()) {
                // Clearing every tag in the row first means only the pad just released stays
                // armed, so pressing another pad in the same row cancels the earlier pad's pending
                // off step.
                for (List<View> group : padGroups) {
                    if (group.contains(view)) {
                        for (View groupView : group) {
                            groupView.setTag(Boolean.FALSE);
                        }
                    }
                }
                view.setTag(Boolean.TRUE);
            }
        }
    }

    /**
     * Called either straight after permission is granted or from the countdown's onFinish.
     * recordType 1 starts audio capture through onPrepared; other types start screen capture of
     * layout_root through onTransition, which is refused below API 21 with state left idle. The
     * edit, course, volume and loop buttons stay disabled until the stop path in onRecordClicked
     * or onFailed re-enables them.
     */
    private void startRecording() {
        isCountingDown = false;
        countDownLayout.setVisibility(View.GONE);
        if (recordType == 1) {
            isRecording = true;
            SoundPlayer.getInstance().onPrepared(recordListener);
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                i.b(this, R.string.current_system_low, 0);
                return;
            }
            isRecording = true;
            // Locale.US keeps the timestamp digits in ASCII whatever the device language; the file
            // name is the app name, an underscore, the timestamp and an .mp4 suffix.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
            String fileName = AppManager.getInstance().getContext().getString(R.string.app_name_common) + "_"
                    + format.format(new Date()) + ".mp4";
            SoundPlayer.getInstance().onTransition(findViewById(R.id.layout_root), recordListener, fileName);
        }
        editButton.setEnabled(false);
        courseButton.setEnabled(false);
        volumeButton.setEnabled(false);
        loopButton.setEnabled(false);
        startRecordAnimation();
    }

    /**
     * Shows the processing dialog and asks SoundPlayer to finish; recordListener.onSaved then
     * opens the save dialog only because this dialog is still showing.
     */
    private void stopRecording() {
        // Built once with cancel disabled and an empty cancel listener, then reused for both the
        // processing and the saving stages.
        if (savingDialog == null) {
            savingDialog = new AdProgressDialog(this);
            savingDialog.setShowAds(false);
            savingDialog.setMessage(getString(R.string.saveing));
            savingDialog.setCanceledOnTouchOutside(false);
            savingDialog.setCancelable(false);
            savingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        savingDialog.setMessage(getString(R.string.in_processing));
        savingDialog.show();
        SoundPlayer.getInstance().onStarted(recordListener);
    }

    /**
     * Builds one first-run highlight for a target view. The tip's left edge sits at the target's
     * centre minus offsetX and its top 20 px below the target plus offsetY; for a target at x=500
     * with width 100 and offsetX 300, leftMargin is 500 + 50 - 300 = 250.
     */
    private GuideBuilder createGuide(int targetId, int layoutId, final int offsetX, final int offsetY) {
        return new GuideBuilder(this).setCancelableOutside(true).setWithShadow(true).setHighlightTarget(true)
                .setLineStyle(GuideBuilder.LineStyle.FULL_LINE)
                .addHighlight(targetId, layoutId, new GuideBuilder.OnPositionCallback() {
                    @Override
                    public void onPosition(float x, float y, RectF rect, GuideBuilder.MarginInfo marginInfo) {
                        marginInfo.leftMargin = x + rect.width() / 2.0F - offsetX;
                        marginInfo.topMargin = rect.bottom + 20.0F + offsetY;
                    }
                });
    }

    /**
     * Blocking dialog with its buttons hidden and cancel disabled; only its yes callback finishes
     * the activity.
     */
    private void showErrorDialog(int messageRes) {
        ConfirmDialog dialog = new ConfirmDialog(this, messageRes, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onYes() {
                PadsActivity.this.finish();
            }

            @Override
            public void onNo() {
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.hideButtons();
        dialog.show();
    }

    /**
     * Loop edit and volume edit are mutually exclusive: entering loop edit shows every pad's BPM
     * overlay, hides volume, play state and labels, and deselects the volume button.
     */
    private void toggleLoopEdit() {
        if (loopButton.isSelected()) {
            exitLoopEdit();
        } else {
            loopButton.setSelected(true);
            for (PadView view : padViewMap.values()) {
                view.setBpmEditVisibility(View.VISIBLE);
                view.setSetVolumeVisibility(View.GONE);
                view.updatePlayState(View.GONE);
                view.setLabelVisibility(View.GONE);
            }
            volumeButton.setSelected(false);
        }
    }

    /**
     * Entering volume edit shows every pad's volume control, hides the other overlays, deselects
     * the loop button and hides any open BPM editor container.
     */
    private void toggleVolumeEdit() {
        if (volumeButton.isSelected()) {
            exitVolumeEdit();
        } else {
            volumeButton.setSelected(true);
            for (PadView view : padViewMap.values()) {
                view.setSetVolumeVisibility(View.VISIBLE);
                view.setBpmEditVisibility(View.GONE);
                view.updatePlayState(View.GONE);
                view.setLabelVisibility(View.GONE);
            }
            loopButton.setSelected(false);
            findViewById(R.id.bpmRoot).setVisibility(View.GONE);
        }
    }

    /**
     * Labels come back only when the pad-label setting is on, so turning it off keeps them hidden
     * through every edit-mode exit.
     */
    private void showLabel(PadView view) {
        if (padLabelEnabled) {
            view.setLabelVisibility(View.VISIBLE);
        }
    }

    /**
     * Only one tip dialog exists at a time; the message is parsed as HTML before it is shown.
     */
    private void showPermissionTip(String message) {
        if (permissionTipDialog != null && permissionTipDialog.isShowing()) {
            return;
        }
        permissionTipDialog = new PermissionTipDialog(this);
        permissionTipDialog.setCallback(new PermissionTipDialog.PermissionTipCallback() {
            @Override
            public void onConfirm() {
                permissionTipDialog.dismiss();
                permissionTipDialog = null;
            }

            @Override
            public void onCancel() {
            }
        });
        permissionTipDialog.setDescription(Html.fromHtml(message));
        permissionTipDialog.show();
    }

    /**
     * Acts as a toggle: while recording it stops all loops, clears selection, re-enables the
     * buttons and hands off to stopRecording; otherwise it opens the record-type menu below the
     * anchor.
     */
    private void onRecordClicked(View anchor) {
        if (isRecording) {
            resetRecordIcon();
            isRecording = false;
            padEngine.stopAll();
            stopRecording();
            clearSelection();
            editButton.setEnabled(true);
            courseButton.setEnabled(true);
            volumeButton.setEnabled(true);
            loopButton.setEnabled(true);
            return;
        }
        // Each menu item sets recordType, asks for the media permission on API 33 and above or the
        // storage permission below it, and starts recording only if that permission is in the
        // granted list.
        if (recordMenuPopup == null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.pop_window_record, null);
            recordMenuPopup = new PopupWindow(popupView, -2, -2, true);
            recordMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_pw_bg));
            popupView.findViewById(R.id.ll_record_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordMenuPopup.dismiss();
                    recordType = 2;
                    Map<String, String> permissions = new HashMap<>();
                    if (Build.VERSION.SDK_INT >= 33) {
                        permissions.put("android.permission.READ_MEDIA_VIDEO",
                                buildTip(R.string.udc_desc_read_media_video));
                    } else {
                        permissions.put("android.permission.WRITE_EXTERNAL_STORAGE", null);
                    }
                    // Request code 20 is passed through, but the listener looks only at the
                    // granted list; a denial simply leaves the state idle.
                    checkAndRequestPermission2(20, permissions, new AdBaseActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(int requestCode, List<String> granted, List<String> denied,
                                             boolean permanentlyDenied) {
                            if (granted.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                                    || granted.contains("android.permission.READ_MEDIA_VIDEO")) {
                                // With the ready setting on, the countdown calls startRecording
                                // from its onFinish instead of starting at once.
                                if (recordingReadyEnabled) {
                                    recordCountDown.start();
                                } else {
                                    startRecording();
                                }
                            }
                        }
                    }, false);
                }
            });
            popupView.findViewById(R.id.ll_record_audio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordMenuPopup.dismiss();
                    recordType = 1;
                    Map<String, String> permissions = new HashMap<>();
                    if (Build.VERSION.SDK_INT >= 33) {
                        permissions.put("android.permission.READ_MEDIA_AUDIO",
                                buildTip(R.string.udc_desc_read_media_audio));
                    } else {
                        permissions.put("android.permission.WRITE_EXTERNAL_STORAGE", null);
                    }
                    checkAndRequestPermission2(20, permissions, new AdBaseActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(int requestCode, List<String> granted, List<String> denied,
                                             boolean permanentlyDenied) {
                            if (granted.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                                    || granted.contains("android.permission.READ_MEDIA_AUDIO")) {
                                if (recordingReadyEnabled) {
                                    recordCountDown.start();
                                } else {
                                    startRecording();
                                }
                            }
                        }
                    }, false);
                }
            });
        }
        recordMenuPopup.showAsDropDown(anchor);
    }

    /**
     * saveType is the recordType at save time: 1 leads to the audio detail dialog, anything else
     * to VideoDetailActivity. The ErrorListener passed to onComplete is called on both outcomes,
     * and a null path means the save failed.
     */
    private void showSaveDialog(final int saveType) {
        FileSaveDialog saveDialog = new FileSaveDialog(this, getResources(), FileSaveDialog.toFileType(saveType),
                soundPacket.getPacket_name());
        saveDialog.setCancelable(false);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setSaveListener(new FileSaveDialog.SaveListener() {
            @Override
            public void onSave(String name, boolean overwrite) {
                // savingDialog is already built here, because this dialog only opens from
                // recordListener.onSaved after stopRecording created it.
                savingDialog.setMessage(getString(R.string.saveing));
                savingDialog.show();
                SoundPlayer.getInstance().onComplete(new com.lordavia.minionsaudioengine.RecorderListener.ErrorListener() {
                    @Override
                    public void onError(int code, String path) {
                        savingDialog.dismiss();
                        if (path == null) {
                            i.b(PadsActivity.this, R.string.save_failed, 0);
                        } else {
                            try {
                                // Audio branch: a null share Uri counts as a failure and returns
                                // before the integral request below.
                                if (saveType == 1) {
                                    Uri uri = CacheDirs.getShareFileUri(new File(path));
                                    if (uri == null) {
                                        i.b(PadsActivity.this, R.string.save_failed, 0);
                                        return;
                                    }
                                    com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance()
                                            .logEvent("record", "record_type", "\u5f55\u5236\u97f3\u9891");
                                    showAudioDialog(uri);
                                } else {
                                    // Video branch: a null content Uri is treated the same way as
                                    // in the audio branch.
                                    if (CacheDirs.getShareContentUri(new File(path)) == null) {
                                        i.b(PadsActivity.this, R.string.save_failed, 0);
                                        return;
                                    }
                                    com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance()
                                            .logEvent("record", "record_type", "\u5f55\u5236\u89c6\u9891");
                                    // Opens the first entry FileUtils.getVideos returns for the
                                    // media store path, passing both the Video and its file path.
                                    List<Video> videos = FileUtils.getVideos(CacheDirs.getMediaStorePath(), null);
                                    Intent intent = new Intent(PadsActivity.this, VideoDetailActivity.class);
                                    intent.putExtra("VIDEODETAIL_VIDEO", (Parcelable) videos.get(0));
                                    intent.putExtra("VIDEODETAIL_PATH", videos.get(0).getFilePath());
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                Logger.error("insetToContentResolver error.", e);
                                i.b(PadsActivity.this, R.string.save_failed, 0);
                            }
                            // Runs after a successful save and after a caught exception, but not
                            // after the two early returns for a null Uri; both callbacks are
                            // empty.
                            IntegralUtils.requestIntegral(2, PadsActivity.this, new g() {
                                @Override
                                public void a(ConversionIntegrl integrl) {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            });
                        }
                    }
                }, name, overwrite);
            }

            @Override
            public void onCancel() {
                // Cancelling the name dialog asks SoundPlayer to cancel the pending save.
                SoundPlayer.getInstance().cancel();
            }
        });
        saveDialog.show();
    }

    /**
     * Shows details for the first audio entry FileUtils.getAudios returns for the media store
     * path; on a successful delete the message includes that audio's title.
     */
    private void showAudioDialog(Uri uri) {
        final List audios = FileUtils.getAudios(CacheDirs.getMediaStorePath(), null);
        Dialog dialog = new AudioDetailDialog(this, 1, (Audio) audios.get(0), new AudioDetailDialog.OnAudioActionListener() {
            @Override
            public void onAudioDeleted(Uri audioUri) {
                if (FileUtils.delete(audioUri, PadsActivity.this)) {
                    AppCompatActivity activity = PadsActivity.this;
                    i.d(activity, activity.getResources()
                            .getString(R.string.delete_succeed, ((Audio) audios.get(0)).getTitle()), 0);
                }
            }

            @Override
            public void onRingtoneSet() {
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }

    /**
     * Dims the window to 0.6 alpha, inflates a bubble pointing at anchor and places it by position
     * code: 6 drops below the anchor with a 10 px gap, 0 sits to its right, and 1, 2, 4 and 5 sit
     * above it. The OK button dismisses the bubble, drops any pending tip message and opens the
     * record menu as if record had been tapped.
     */
    private void showTipPopup(@StringRes int textRes, View anchor, BubbleStyle.ArrowDirection direction, int position) {
        windowParams.alpha = 0.6F;
        getWindow().setAttributes(windowParams);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View popupView = inflater.inflate(R.layout.first_tips, null);
        // measure(0, 0) uses unspecified specs so the wrap-content size is known before showing,
        // for the placement maths below.
        popupView.measure(0, 0);
        BubbleLinearLayout bubbleLayout = (BubbleLinearLayout) popupView.findViewById(R.id.bubbleLayout);
        bubbleLayout.setArrowTo(anchor);
        bubbleLayout.setArrowDirection(direction);
        ((TextView) popupView.findViewById(R.id.tips)).setText(textRes);
        popupView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordPopup.dismiss();
                messageHandler.removeMessages(MSG_SHOW_RECORD_TIP);
                onRecordClicked(recordButton);
            }
        });
        int measuredWidth = popupView.getMeasuredWidth();
        int measuredHeight = popupView.getMeasuredHeight();
        recordPopup = new PopupWindow(popupView, -2, -2);
        recordPopup.setOutsideTouchable(true);
        recordPopup.setTouchable(true);
        recordPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1.0F;
                getWindow().setAttributes(windowParams);
            }
        });
        recordPopup.setFocusable(false);
        // A non-null background lets the outside-touchable popup be dismissed by touches outside
        // it, which in turn restores the alpha.
        recordPopup.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The above-anchor y is the anchor's top minus popup height minus half the anchor height
        // minus 10; a top of 800, popup height 200 and anchor height 60 give 800 - 200 - 30 - 10 =
        // 560.
        if (position == 4) {
            recordPopup.showAtLocation(anchor, 0, 10, location[1] - measuredHeight - anchor.getHeight() / 2 - 10);
        } else if (position == 6) {
            recordPopup.showAsDropDown(anchor, 0, 10);
        } else if (position == 0) {
            recordPopup.showAtLocation(anchor, 0, location[0] + anchor.getWidth() + 10, location[1]);
        } else if (position == 1) {
            recordPopup.showAtLocation(anchor, 0, location[0] + measuredWidth,
                    location[1] - measuredHeight - anchor.getHeight() / 2 - 10);
        } else if (position == 5) {
            recordPopup.showAtLocation(anchor, 0, location[0] + measuredWidth,
                    location[1] - measuredHeight - anchor.getHeight() / 2 - 10);
        } else if (position == 2) {
            recordPopup.showAtLocation(anchor, 0, location[0],
                    location[1] - measuredHeight - anchor.getHeight() / 2 - 10);
        }
    }

    /**
     * The recording drawable must be an AnimationDrawable for this cast and start call to succeed.
     */
    private void startRecordAnimation() {
        recordButton.setImageResource(R.drawable.recording_icon);
        ((AnimationDrawable) recordButton.getDrawable()).start();
    }

    /**
     * Sets up the screen for the current packet and runs again from onNewIntent for a different
     * packet. Order matters: padEngine and messageHandler must exist before initViews registers
     * the loop listener and before loadSoundPacket can post messages, and the layout branch must
     * run before loadSoundPacket because findPad searches whichever containers it chose.
     */
    private void init() {
        padEngine = new LoopManager();
        messageHandler = new PadsHandler(this);
        initViews();
        courseButton = (ImageButton) findViewById(R.id.course);
        if (soundPacket.getArtist_id() == -1) {
            courseButton.setVisibility(View.GONE);
        }
        // Pad model 1 uses two paged layouts with instrument rows; 2 a single 24-pad page; 4 two
        // paged 12-pad layouts; any other model the single 12-pad page with the A/B button fixed
        // on A.
        if (soundPacket.getPadModel() == 1) {
            pads24Page.setVisibility(View.GONE);
            pagerView.setVisibility(View.VISIBLE);
            pads12Page.setVisibility(View.GONE);
            setupPages();
            courseButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        } else if (soundPacket.getPadModel() == 2) {
            courseButton.setVisibility(View.GONE);
            pads24Page.setVisibility(View.VISIBLE);
            pagerView.setVisibility(View.GONE);
            pads12Page.setVisibility(View.GONE);
            abPlayButton.setImageResource(R.drawable.icon_a_enabled);
            abPlayButton.setClickable(false);
            editButton.setVisibility(View.GONE);
        } else if (soundPacket.getPadModel() == 4) {
            pads24Page.setVisibility(View.GONE);
            pagerView.setVisibility(View.VISIBLE);
            pads12Page.setVisibility(View.GONE);
            setup12Pages();
        } else {
            pads24Page.setVisibility(View.GONE);
            pagerView.setVisibility(View.GONE);
            pads12Page.setVisibility(View.VISIBLE);
            abPlayButton.setImageResource(R.drawable.icon_a_enabled);
            abPlayButton.setClickable(false);
        }
        loadSoundPacket();
        // First-run flag: guides show once, after the record button is laid out so its on-screen
        // position is known; the flag is cleared before they appear.
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences("KEY_PADSFIRST", 0);
        boolean isFirst = preferences.getBoolean("Padsfirst", true);
        if (isFirst) {
            preferences.edit().putBoolean("Padsfirst", false).apply();
            recordButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so later layout passes do not start the guides again.
                    recordButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showGuides();
                }
            });
        }
        // On the first run checkIntegral skips the fetch, so the record tip never competes with
        // the guides.
        checkIntegral(isFirst);
        LocalBroadcasts.registerEditFinishedReloadPad(screenReceiver);
    }

    /**
     * 首次进入时依次显示各按钮的引导
     */
    private void showGuides() {
        // Each guide's next callback shows the following one: record, loop, volume, then one of
        // three tails. Model 1 shows course then A/B; a SoundPacketLeadBean shows course only; any
        // other packet shows edit, then course if it has an artist id. Only the record guide
        // shifts its tip, by 300 px left.
        GuideBuilder recordGuide = createGuide(R.id.record, R.layout.info_first, 300, 0);
        final GuideBuilder loopGuide = createGuide(R.id.loop, R.layout.info_two, 0, 0);
        final GuideBuilder courseGuide = createGuide(R.id.course, R.layout.info_three, 0, 0);
        final GuideBuilder volumeGuide = createGuide(R.id.setVolume, R.layout.info_four, 0, 0);
        final GuideBuilder abGuide = createGuide(R.id.a_b_play_12, R.layout.info_five, 0, 0);
        final GuideBuilder editGuide = createGuide(R.id.edit, R.layout.info_sex, 0, 0);
        recordGuide.setOnNextListener(new GuideBuilder.OnClickCallback() {
            @Override
            public void onClick() {
                loopGuide.show();
                loopGuide.setOnNextListener(new GuideBuilder.OnClickCallback() {
                    @Override
                    public void onClick() {
                        volumeGuide.show();
                        volumeGuide.setOnNextListener(new GuideBuilder.OnClickCallback() {
                            @Override
                            public void onClick() {
                                if (soundPacket.getPadModel() == 1) {
                                    courseGuide.show();
                                    courseGuide.setOnNextListener(new GuideBuilder.OnClickCallback() {
                                        @Override
                                        public void onClick() {
                                            abGuide.show();
                                        }
                                    });
                                } else if (soundPacket instanceof SoundPacketLeadBean) {
                                    courseGuide.show();
                                } else {
                                    editGuide.show();
                                    editGuide.setOnNextListener(new GuideBuilder.OnClickCallback() {
                                        @Override
                                        public void onClick() {
                                            if (soundPacket.getArtist_id() != -1) {
                                                courseGuide.show();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
        recordGuide.show();
    }

    /**
     * Unselects every pad in every row; padGroups is empty outside pad model 1, so there this does
     * nothing.
     */
    private void clearSelection() {
        Iterator<List<View>> iterator = padGroups.iterator();
        while (iterator.hasNext()) {
            for (View view : iterator.next()) {
                view.setSelected(false);
            }
        }
    }

    /**
     * Unselects only the row holding view; break stops after the first matching row, so pads
     * outside that row keep their state.
     */
    private void clearGroupSelection(View view) {
        for (List<View> group : padGroups) {
            if (!group.contains(view)) {
                continue;
            }
            for (View groupView : group) {
                groupView.setSelected(false);
            }
            break;
        }
    }

    /**
     * 判断是否是新的一天，是则记录当天日期
     */
    private boolean isNewDay() {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences("KEY_DATA_TIME", 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String savedDate = preferences.getString("compareDate", null);
        // The first call ever stores today's date and counts as a new day.
        if (savedDate == null) {
            preferences.edit().putString("compareDate", format.format(new Date())).apply();
            return true;
        }
        String today = format.format(new Date());
        try {
            Date lastDate = format.parse(savedDate);
            Date todayDate = format.parse(today);
            if (lastDate == null || todayDate == null) {
                preferences.edit().putString("compareDate", format.format(new Date())).apply();
                return true;
            }
            // Compares calendar days only: the same day returns false, a later day stores today
            // and returns true, and a stored date in the future also returns false.
            if (lastDate.getTime() < todayDate.getTime()) {
                preferences.edit().putString("compareDate", today).apply();
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void resetRecordIcon() {
        recordButton.setImageResource(R.drawable.record);
    }

    /**
     * Only non-VIP users, never on the first run, and at most once per calendar day reach
     * fetchIntegral.
     */
    private void checkIntegral(boolean isFirst) {
        if (!UserRepository.getInstance().isVip() && !isFirst && isNewDay()) {
            fetchIntegral();
        }
    }

    /**
     * With unsaved changes the activity finishes after saveAsync reports either success or an
     * error, so a failed save still closes the screen.
     */
    private void exit() {
        if (hasChanges) {
            SoundPacketEditor.saveAsync(new SoundPacketEditor.PacketCallback() {
                @Override
                public void onSuccess(SoundPacketBean bean) {
                    PadsActivity.this.finish();
                }

                @Override
                public void onError(String error) {
                    Logger.debug("exitActivity onError:" + error);
                    PadsActivity.this.finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Looks the id up in the container the pad model uses; models 1 and 4 search page A first,
     * then page B, model 3 the 12-pad page, model 2 the 24-pad page and any other model the whole
     * activity. Returns null when no view there has that id.
     */
    private PadView findPad(int id) {
        if (soundPacket.getPadModel() != 1 && soundPacket.getPadModel() != 4) {
            if (soundPacket.getPadModel() == 3) {
                return (PadView) pads12Page.findViewById(id);
            }
            if (soundPacket.getPadModel() == 2) {
                return (PadView) pads24Page.findViewById(id);
            }
            return (PadView) findViewById(id);
        }
        PadView view = (PadView) pageAView.findViewById(id);
        return view == null ? (PadView) pageBView.findViewById(id) : view;
    }

    /**
     * When the server answers code 0 and the user's conversion count is below the allowed count,
     * the record tip is posted 100 ms later; errors are only logged.
     */
    private void fetchIntegral() {
        UserRepository.getInstance().getConversionIntegral("mi").subscribe(new Observer<ResponseResult<ConversionIntegrl>>() {
            @Override
            public void onNext(ResponseResult<ConversionIntegrl> result) {
                // A non-zero result code drops the response without showing anything.
                if (result.getCode() != 0) return;
                UserConversion userConversion = result.getData().getUser_conversion();
                Conversion conversion = result.getData().getConversion();
                if (userConversion != null && conversion != null
                        && userConversion.getUser_conversion() < conversion.getChare_num()) {
                    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_RECORD_TIP, 100L);
                }
            }

            @Override
            public void onComplete() {
                Logger.debug("PadSActivity getIntegral onSubscribe.");
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("PadSActivity getIntegral onError.", e);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                Logger.debug("PadSActivity getIntegral onSubscribe.");
            }
        });
    }

    /**
     * True when no entry is -1; an empty array also gives true.
     */
    private boolean allValid(int[] values) {
        for (int value : values) {
            if (value == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaving loop edit hides the BPM container and overlays, restores each pad's play state and
     * shows labels only if the setting allows.
     */
    private void exitLoopEdit() {
        loopButton.setSelected(false);
        findViewById(R.id.bpmRoot).setVisibility(View.GONE);
        for (PadView view : padViewMap.values()) {
            view.setBpmEditVisibility(View.GONE);
            view.updatePlayState(View.VISIBLE);
            showLabel(view);
        }
    }

    /**
     * Leaving volume edit mirrors exitLoopEdit but leaves the BPM container as it is.
     */
    private void exitVolumeEdit() {
        volumeButton.setSelected(false);
        for (PadView view : padViewMap.values()) {
            view.setSetVolumeVisibility(View.GONE);
            view.updatePlayState(View.VISIBLE);
            showLabel(view);
        }
    }

    /**
     * Applies the parsed packet to the views: for each entry whose pad_location names a view in
     * the current layout it sets background, volume, label and loop steps, disables the pad until
     * its sample loads and records it in padViewMap. Entries without a matching view are skipped.
     * All mapped pads are then handed to PadsLayout for touch routing and the layout is shown.
     */
    private void setupPads() {
        List<SoundPacket.Packet> packets = soundPacket.getSoundPacketInfo().getData();
        padEngine.setBpm(soundPacket.getSoundPacketInfo().getBpm());
        for (SoundPacket.Packet packet : packets) {
            String padLocation = packet.getPad_location();
            // The pad_location string is resolved as an id resource name in this package, so the
            // packet's location names must match the layout's view ids.
            PadView view = findPad(getResources().getIdentifier(padLocation, "id", getPackageName()));
            if (view != null) {
                view.setPadBg(packet.getPadBgDrawable());
                view.setVolume(packet.getVolume());
                // Disabled until loadListener enables it, or until loadSoundPacket's same-packet
                // branch enables every pad while SoundPlayer is recording.
                view.setEnabled(false);
                view.setVolumeOnSeekBarChangeListener(volumeListener);
                if (packet.getKey_code() != null) {
                    view.setLabelText(packet.getKey_code());
                    Log.d("key_cod", packet.getKey_code());
                }
                // INVISIBLE keeps the label's space in the layout, unlike GONE.
                if (!padLabelEnabled) {
                    view.setLabelVisibility(View.INVISIBLE);
                    Log.d("key_cod", "" + packet.getKey_code());
                }
                view.setPadLooper(padEngine);
                // Only a non-empty beat index list creates a loop pattern, which makes onPadDown
                // toggle the loop instead of playing once.
                if (packet.getBpm_loop_index() != null && packet.getBpm_loop_index().length > 0) {
                    padEngine.setBeats(padLocation, packet.getBpm_loop_index());
                    view.refreshBpmPlayVisibility();
                }
                padViewMap.put(padLocation, view);
            }
        }
        // Press and release from PadsLayout go to onPadDown and onPadUp; each call to setupPages'
        // sibling setupPads passes the current map again.
        padsLayout.setPadsAndListener(padViewMap.values(), new PadsLayout.PadPressListener() {
            @Override
            public void onPadPressed(PadView view) {
                PadsActivity.this.onPadDown(view);
            }

            @Override
            public void onPadReleased(PadView view) {
                PadsActivity.this.onPadUp(view);
            }
        });
        // A loaded packet background replaces pad_root's background; a null one leaves the current
        // background in place.
        Drawable bgDrawable = soundPacket.getSoundPacketInfo().getBgDrawable();
        if (bgDrawable != null) {
            findViewById(R.id.pad_root).setBackground(bgDrawable);
        }
        padsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pad model 4 pages like setupPages but builds no instrument rows, so padGroups stays empty
     * and the selection logic in onPadDown never runs.
     */
    private void setup12Pages() {
        LayoutInflater layoutInflater = getLayoutInflater();
        pageAView = layoutInflater.inflate(R.layout.layout_pads_12, null);
        pageBView = layoutInflater.inflate(R.layout.layout_pads_12_b, null);
        List<View> pages = new ArrayList<>();
        pages.add(pageAView);
        pages.add(pageBView);
        pagerView.setAdapter(new PadsPageAdapter(pages));
        pagerView.setCurrentItem(0);
        pagerView.setScanScroll(false);
        pagerView.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 将所有的PadView放进集合里方便处理
     */
    private void setupPages() {
        LayoutInflater layoutInflater = getLayoutInflater();
        pageAView = layoutInflater.inflate(R.layout.layout_pads_a_new, null);
        pageBView = layoutInflater.inflate(R.layout.layout_pads_b_new, null);
        List<View> pages = new ArrayList<>();
        pages.add(pageAView);
        pages.add(pageBView);
        pagerView.setAdapter(new PadsPageAdapter(pages));
        pagerView.setCurrentItem(0);
        pagerView.setScanScroll(false);
        pagerView.addOnPageChangeListener(pageChangeListener);
        // Page A holds the drum, bass, loop and synth rows and page B the percussion, melodic,
        // lead and vocal rows, six pads each, 48 in all; the lookups work on the inflated pages
        // before they are attached.
        drumPads.add(pageAView.findViewById(R.id.drum0));
        drumPads.add(pageAView.findViewById(R.id.drum1));
        drumPads.add(pageAView.findViewById(R.id.drum2));
        drumPads.add(pageAView.findViewById(R.id.drum3));
        drumPads.add(pageAView.findViewById(R.id.drum4));
        drumPads.add(pageAView.findViewById(R.id.drum5));
        padGroups.add(drumPads);
        bassPads.add(pageAView.findViewById(R.id.bass0));
        bassPads.add(pageAView.findViewById(R.id.bass1));
        bassPads.add(pageAView.findViewById(R.id.bass2));
        bassPads.add(pageAView.findViewById(R.id.bass3));
        bassPads.add(pageAView.findViewById(R.id.bass4));
        bassPads.add(pageAView.findViewById(R.id.bass5));
        padGroups.add(bassPads);
        loopPads.add(pageAView.findViewById(R.id.loop0));
        loopPads.add(pageAView.findViewById(R.id.loop1));
        loopPads.add(pageAView.findViewById(R.id.loop2));
        loopPads.add(pageAView.findViewById(R.id.loop3));
        loopPads.add(pageAView.findViewById(R.id.loop4));
        loopPads.add(pageAView.findViewById(R.id.loop5));
        padGroups.add(loopPads);
        synthPads.add(pageAView.findViewById(R.id.synth0));
        synthPads.add(pageAView.findViewById(R.id.synth1));
        synthPads.add(pageAView.findViewById(R.id.synth2));
        synthPads.add(pageAView.findViewById(R.id.synth3));
        synthPads.add(pageAView.findViewById(R.id.synth4));
        synthPads.add(pageAView.findViewById(R.id.synth5));
        padGroups.add(synthPads);
        percussionPads.add(pageBView.findViewById(R.id.percission0));
        percussionPads.add(pageBView.findViewById(R.id.percission1));
        percussionPads.add(pageBView.findViewById(R.id.percission2));
        percussionPads.add(pageBView.findViewById(R.id.percission3));
        percussionPads.add(pageBView.findViewById(R.id.percission4));
        percussionPads.add(pageBView.findViewById(R.id.percission5));
        padGroups.add(percussionPads);
        melodicPads.add(pageBView.findViewById(R.id.melodic0));
        melodicPads.add(pageBView.findViewById(R.id.melodic1));
        melodicPads.add(pageBView.findViewById(R.id.melodic2));
        melodicPads.add(pageBView.findViewById(R.id.melodic3));
        melodicPads.add(pageBView.findViewById(R.id.melodic4));
        melodicPads.add(pageBView.findViewById(R.id.melodic5));
        padGroups.add(melodicPads);
        leadPads.add(pageBView.findViewById(R.id.lead0));
        leadPads.add(pageBView.findViewById(R.id.lead1));
        leadPads.add(pageBView.findViewById(R.id.lead2));
        leadPads.add(pageBView.findViewById(R.id.lead3));
        leadPads.add(pageBView.findViewById(R.id.lead4));
        leadPads.add(pageBView.findViewById(R.id.lead5));
        padGroups.add(leadPads);
        vocalPads.add(pageBView.findViewById(R.id.vocal0));
        vocalPads.add(pageBView.findViewById(R.id.vocal1));
        vocalPads.add(pageBView.findViewById(R.id.vocal2));
        vocalPads.add(pageBView.findViewById(R.id.vocal3));
        vocalPads.add(pageBView.findViewById(R.id.vocal4));
        vocalPads.add(pageBView.findViewById(R.id.vocal5));
        padGroups.add(vocalPads);
    }

    /**
     * If the packet URL equals SoundPlayer.getInstance().getCurrentPath(), the already loaded info is reused with no disk work.
     * Pads are enabled at once when SoundPlayer.getInstance().isRecording() is true; otherwise they are enabled one by one
     * through loadListener.
     */
    private void loadSoundPacket() {
        if (soundPacket.getPacket_url().equals(SoundPlayer.getInstance().getCurrentPath())) {
            soundPacket.setSoundPacketInfo(SoundPlayer.getInstance().getPacket().getSoundPacketInfo());
            setupPads();
            if (SoundPlayer.getInstance().isRecording()) {
                for (PadView view : padViewMap.values()) {
                    view.setEnabled(true);
                }
            } else {
                SoundPlayer.getInstance().setListener(loadListener);
            }
        } else {
            // Parsing runs on the app thread pool; the weak reference lets the task skip its work
            // if the activity has already been collected.
            final WeakReference activityRef = new WeakReference<>(this);
            MyApp.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) activityRef.get();
                    if (activity == null) {
                        return;
                    }
                    try {
                        // Without the whole cache file the packet is reported as an error and
                        // nothing is parsed.
                        if (!soundPacket.isExitWholeCacheFile()) {
                            messageHandler.sendEmptyMessage(MSG_PACKET_ERROR);
                        } else {
                            // Order: register the disk cache, parse the info, then load
                            // backgrounds and light shows; only after that does MSG_PACKET_READY
                            // let the main thread load samples and build the pads.
                            PacketResCacheService.getInstance().putDiskCache(soundPacket);
                            soundPacket.loadPacketInfo();
                            SoundPacketUtils.loadBackgrounds(activity, soundPacket);
                            SoundPacketUtils.loadLightShows(activity, soundPacket);
                            messageHandler.sendEmptyMessage(MSG_PACKET_READY);
                        }
                    } catch (Exception e) {
                        // On failure the packet's cache folder is deleted unless expand equals
                        // "1", and the error dialog follows either way.
                        if (!soundPacket.getExpand().equals("1")) {
                            FileUtils.delete(CacheDirs.getPacketDir(soundPacket));
                        }
                        Logger.error("LoadSoundPacket error.", e);
                        messageHandler.sendEmptyMessage(MSG_PACKET_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Binds views and settings and hooks the loop engine; it needs padEngine and messageHandler
     * from init, and every listener set here targets this activity.
     */
    private void initViews() {
        padsLayout = (PadsLayout) findViewById(R.id.rl_pads);
        integralPrefs = getSharedPreferences("Integral", 0);
        settingsPrefs = getSharedPreferences("settings", 0);
        // Both switches default to true when the setting has never been written.
        recordingReadyEnabled = settingsPrefs.getBoolean("recording_ready_sw", true);
        padLabelEnabled = settingsPrefs.getBoolean("pad_label_sw", true);
        countDownLayout = (LinearLayout) findViewById(R.id.count_down);
        soundNameView = (TextView) findViewById(R.id.sound_name);
        abPlayButton = (ImageButton) findViewById(R.id.a_b_play_12);
        abPlayButton.setOnClickListener(this);
        SoundPacket packet = soundPacket;
        if (packet != null && packet.getPacket_name() != null) {
            soundNameView.setText(soundPacket.getPacket_name());
        }
        countDownText = (TextView) findViewById(R.id.count_down_time);
        countDownLayout.setVisibility(View.GONE);
        // 3000 ms with 850 ms ticks gives ticks at about 3000, 2150, 1300 and 450 ms left, so
        // countDownValue goes 3, 2, 1, 0; 0 is not shown before onFinish starts recording.
        recordCountDown = new RecordCountDownTimer(3000L, 850L);
        pagerView = (NoScrollViewPager) findViewById(R.id.viewPager);
        pads24Page = findViewById(R.id.pads_24);
        pads12Page = findViewById(R.id.pads_12);
        windowParams = getWindow().getAttributes();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.course).setOnClickListener(this);
        volumeButton = (ImageButton) findViewById(R.id.setVolume);
        volumeButton.setOnClickListener(this);
        recordButton = (ImageButton) findViewById(R.id.record);
        recordButton.setOnClickListener(this);
        loopButton = (ImageButton) findViewById(R.id.loop);
        loopButton.setOnClickListener(this);
        editButton = (ImageButton) findViewById(R.id.edit);
        editButton.setOnClickListener(this);
        toolbarView = findViewById(R.id.layout_toolbar);
        // Both callbacks move work onto the main thread, one through messageHandler and the other
        // through runOnUiThread, before touching any PadView.
        padEngine.setLoopListener(new LoopManager.LoopListener() {
            @Override
            public void onTracksTriggered(List<String> pads) {
                Message message = messageHandler.obtainMessage(MSG_PRESS_PADS);
                message.obj = pads;
                message.sendToTarget();
            }

            @Override
            public void onTracksStopped(final List<String> pads) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String pad : pads) {
                            // Each stopped pad name is expected to map to a view in the current
                            // layout, so its loop indicator can be refreshed.
                            findPad(getResources().getIdentifier(pad, "id", getPackageName())).refreshBpmAnimation();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the BPM editor container but keeps bpmFragment attached; closeBpmEdit is the full
     * teardown.
     */
    public void hideBpmRoot() {
        findViewById(R.id.bpmRoot).setVisibility(View.GONE);
    }

    /**
     * Full teardown of the BPM editor: detaches beat listeners, stops the engine if nothing is
     * looping, removes the fragment, refreshes every pad's loop icon, and pushes the trigger steps
     * and BPM to SoundPlayer only when the pattern changed, marking hasChanges for exit.
     * bpmFragment must be non-null on entry.
     */
    public void closeBpmEdit() {
        padEngine.clearBeatListener();
        padEngine.stopIfIdle();
        getSupportFragmentManager().beginTransaction().remove(bpmFragment).commit();
        findViewById(R.id.bpmRoot).setVisibility(View.GONE);
        for (PadView view : padViewMap.values()) {
            view.refreshBpmPlayVisibility();
        }
        if (padEngine.isModified()) {
            SoundPlayer.getInstance().setBpm2(padEngine.getTriggerSteps(), padEngine.getBpm());
            hasChanges = true;
        }
        bpmFragment = null;
    }

    /**
     * Every touch first goes to PadsLayout with the window's screen origin, so several pads can be
     * hit at once, and then through normal dispatch too. Until the first focus change rootLocation
     * is null and PadsLayout gets no touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int[] location = rootLocation;
        if (location != null) {
            PadsLayout layout = padsLayout;
            if (layout != null) {
                layout.dispatchMultiTouchEvent(event, location);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only the screen-capture request is handled; -1 is Activity.RESULT_OK, and any other result
     * gets the no-record-screen message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            if (resultCode == -1) {
                handleScreenCapture(resultCode, data);
            } else {
                i.b(this, R.string.no_record_screen, 0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes an open BPM editor first; otherwise it only calls i.a with a string resource and
     * does not call super, so back does not finish the activity here.
     */
    @Override
    public void onBackPressed() {
        if (bpmFragment != null) {
            closeBpmEdit();
        } else {
            i.a(this, R.string.back1);
        }
    }

    /**
     * Routes toolbar taps by view id; record also drops any pending record tip before opening the
     * menu.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            exitWithConfirm();
        } else if (v.getId() == R.id.record) {
            messageHandler.removeMessages(MSG_SHOW_RECORD_TIP);
            onRecordClicked(v);
        } else if (v.getId() == R.id.loop) {
            toggleLoopEdit();
        } else if (v.getId() == R.id.edit) {
            Intent intent = new Intent(this, CreateSoundPacksActivity.class);
            intent.putExtra("EXTRA_EDIT_SOUNDPACKS", soundPacket);
            // expand equal to "1" picks EDIT_ME mode and any other value EDIT_APP; the same flag
            // decides cache deletion in loadSoundPacket.
            if (soundPacket.getExpand().equals("1")) {
                intent.putExtra("EXTRA_CONTAIN", SoundPacketEditor.EditMode.EDIT_ME.getCode());
            } else {
                intent.putExtra("EXTRA_CONTAIN", SoundPacketEditor.EditMode.EDIT_APP.getCode());
            }
            startActivity(intent);
        } else if (v.getId() == R.id.setVolume) {
            toggleVolumeEdit();
        } else if (v.getId() == R.id.course) {
            startActivity(new Intent(this, CourseListActivity.class).putExtra("EXTRA_SOUND_PACKET_BEAN", soundPacket)
                    .putExtra("EXTRA_MUSIC_IS_SELECT", false));
            // Opening the course list while recording stops SoundPlayer and returns the record
            // state to idle without going through the save flow.
            if (isRecording) {
                resetRecordIcon();
                isRecording = false;
                clearSelection();
                SoundPlayer.getInstance().stop();
            }
        } else if (v.getId() == R.id.a_b_play_12) {
            togglePage();
        }
    }

    /**
     * The packet must be set from the intent before init, which reads it straight away for layout
     * choice and loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pads);
        soundPacket = (SoundPacketBase) getIntent().getSerializableExtra(EXTRA_SOUND_PACKET_KEY);
        init();
    }

    /**
     * Stops the countdown, the loop engine and the sample engine, and unregisters the reload
     * receiver registered in init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordCountDown.cancel();
        padEngine.reset();
        SoundPlayer.getInstance().releaseEngine();
        LocalBroadcasts.unregister(screenReceiver);
    }

    /**
     * A packet with a different URL triggers a full rebuild: the engine is reset, the receiver
     * unregistered because init registers it again, and all pad collections cleared before init.
     * The same URL only swaps in the new object and reloads, and a missing extra is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SoundPacketBase newPacket = (SoundPacketBase) intent.getSerializableExtra(EXTRA_SOUND_PACKET_KEY);
        if (newPacket == null) {
            return;
        }
        if (!newPacket.getPacket_url().equals(soundPacket.getPacket_url())) {
            soundPacket = newPacket;
            padEngine.reset();
            LocalBroadcasts.unregister(screenReceiver);
            for (List<View> group : padGroups) {
                group.clear();
            }
            padGroups.clear();
            padViewMap.clear();
            init();
        } else {
            soundPacket = newPacket;
            loadSoundPacket();
        }
    }

    /**
     * Pauses loops before SoundPlayer; onResume restores them in the reverse order.
     */
    @Override
    protected void onPause() {
        super.onPause();
        padEngine.pause();
        SoundPlayer.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundPlayer.getInstance().onResume();
        padEngine.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen to the analytics tracker under a fixed screen name each time it
        // starts.
        com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker.getInstance().trackScreen("\u4e3b\u754c\u9762");
    }

    /**
     * On focus for API 19 and up, reapplies the decor view's system UI visibility flags; the
     * screen origin is read once, on the first focus change, and dispatchTouchEvent uses it from
     * then on.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        if (rootLocation == null) {
            rootLocation = new int[2];
            getWindow().getDecorView().getLocationOnScreen(rootLocation);
            Logger.debug("activity rootLocation:" + rootLocation[0] + "," + rootLocation[1]);
        }
    }

    private void handleScreenCapture(int resultCode, Intent data) {
    }

    /**
     * Inner, non-static timer so it can update the activity's countdown views and call
     * startRecording when it ends.
     */
    class RecordCountDownTimer extends CountDownTimer {
        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Resets the counter so the next countdown starts at 3 again; startRecording hides the
            // countdown and clears isCountingDown.
            countDownValue = 4;
            startRecording();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isCountingDown = true;
            countDownLayout.setVisibility(View.VISIBLE);
            countDownValue = countDownValue - 1;
            if (countDownValue != 0) {
                countDownText.setText("" + countDownValue);
            }
        }
    }

    /**
     * Static with a weak reference so queued or delayed messages do not keep a finished activity
     * alive.
     */
    private static class PadsHandler extends Handler {
        private WeakReference<PadsActivity> activityRef;

        public PadsHandler(PadsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null && activityRef.get() != null) {
                PadsActivity activity = activityRef.get();
                // Messages arriving after destruction, such as a delayed release or a late
                // packet-ready, are dropped here.
                if (activity.destroyed) {
                    return;
                }
                switch (msg.what) {
                    case MSG_ENABLE_PAD:
                        activity.enablePad(msg.obj.toString());
                        break;
                    case MSG_PACKET_ERROR:
                        activity.showErrorDialog(R.string.music_packet_error);
                        break;
                    // Runs on the main thread after the worker has parsed the packet: releases the
                    // old SoundPlayer packet, resets loops, starts sample loading with
                    // loadListener, then builds the pads, each disabled until its sample loads.
                    case MSG_PACKET_READY:
                        SoundPlayer.getInstance().release();
                        activity.padEngine.reset();
                        SoundPlayer.getInstance().loadPacket(activity.soundPacket, activity.loadListener);
                        activity.setupPads();
                        break;
                    case MSG_RELEASE_PADS:
                        // Un-presses the pads listed by the earlier MSG_PRESS_PADS message.
                        for (String pad : (List<String>) msg.obj) {
                            activity.findPad(activity.getResources().getIdentifier(pad, "id", activity.getPackageName()))
                                    .setPressed(false);
                        }
                        break;
                    // A loop step fires these pads: each is shown pressed, other loops of the same
                    // kind stop and its sample plays; a MSG_RELEASE_PADS message with the same
                    // list un-presses them 200 ms later.
                    case MSG_PRESS_PADS: {
                        List pads = (List) msg.obj;
                        for (String pad : (List<String>) pads) {
                            activity.findPad(activity.getResources().getIdentifier(pad, "id", activity.getPackageName()))
                                    .setPressed(true);
                            activity.padEngine.stopSameType(pad);
                            SoundPlayer.getInstance().setFileSource(pad, false);
                        }
                        // 稍后松开被按下的Pad
                        Message releaseMessage = new Message();
                        releaseMessage.what = MSG_RELEASE_PADS;
                        releaseMessage.obj = pads;
                        activity.messageHandler.sendMessageDelayed(releaseMessage, 200L);
                        break;
                    }
                    case MSG_DOWNLOAD_UNSUPPORTED:
                        activity.showErrorDialog(R.string.unsport_sound_packet_re_download);
                        break;
                    // Shown below the record button, position code 6, with the bubble's arrow
                    // pointing up.
                    case MSG_SHOW_RECORD_TIP:
                        activity.showTipPopup(R.string.record_tips, activity.recordButton, BubbleStyle.ArrowDirection.Up, 6);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
