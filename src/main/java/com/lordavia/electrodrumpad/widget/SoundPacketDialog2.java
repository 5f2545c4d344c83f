/*
 * Runs a points exchange for one sound pack inside a dialog. The constructor fills in the pack
 * name and price and, for a user with a user file, starts loadIntegral; its result sets integral
 * and integralLoaded, and refreshButtons then picks the OK state. An OK tap passes onClick's
 * checks before calling unlock, which posts the exchange. On a zero code, unlock calls
 * checkUnlocked, which reads the pack back and only then marks the pack and sends the broadcasts.
 * The requesting flag, shared by both requests, stops a second exchange from starting while one is
 * in flight.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unlocks a points sound pack, opened from the unlock button of {@link SoundPacketDialog}. It shows
 * the pack's price and the user's points; confirming asks the server to take the points. On
 * success the pack is stored as owned (lock_status 1) and the unlock broadcast turns the parent's
 * unlock button into download. A logged-out user is sent to the login screen instead.
 */
public class SoundPacketDialog2 extends Dialog implements View.OnClickListener {
    /**
     * Used for strings, for the login check in onClick and for the calls made after each step.
     */
    private final Activity activity;
    private final SoundPacketBean packet;
    private TextView integralView;
    private TextView okButton;
    private TextView notEnoughButton;
    /**
     * Last points count from the server; it has meaning only once integralLoaded is true.
     */
    private int integral;
    private boolean integralLoaded;
    /**
     * True from the start of unlock until checkUnlocked answers or either request fails.
     */
    private boolean requesting;

    public SoundPacketDialog2(Activity activity, SoundPacketBean packet, SoundPacketDialog parent, int displayMode) {
        super(activity, R.style.loading_dialog);
        this.activity = activity;
        this.packet = packet;
        setContentView(R.layout.dialog_sound_detail);
        ((TextView) findViewById(R.id.sound_name)).setText(packet.getPacket_name());
        ((TextView) findViewById(R.id.content)).setText(activity.getString(R.string.sound_need_integral, packet.getConsume()));
        integralView = findViewById(R.id.integral);
        notEnoughButton = findViewById(R.id.not_enough);
        okButton = findViewById(R.id.ok);
        // Starts as the exchange label; the no-login branch or loadIntegral's result may replace
        // it.
        okButton.setText(R.string.confirm_exchange);
        // Controls of the shared layout that this dialog does not use are hidden. The not-enough
        // button appears only when refreshButtons finds too few points.
        findViewById(R.id.get_integral).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.text_progress).setVisibility(View.GONE);
        notEnoughButton.setVisibility(View.GONE);
        okButton.setOnClickListener(this);
        notEnoughButton.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        // Touches outside the dialog leave it open; the close view dismisses it.
        setCanceledOnTouchOutside(false);
        // Points are loaded only when a user file exists. Otherwise OK shows the no-login label,
        // and tapping it reaches clearIfNotLoggedIn in onClick.
        if (!UserRepository.getInstance().hasNoUserFile()) {
            loadIntegral();
        } else {
            okButton.setText(R.string.no_login);
        }
    }

    /**
     * Reads the user's points from the server; OK is refused until they are known.
     */
    private void loadIntegral() {
        UserRepository.getInstance().getConversionIntegral("mi").subscribe(new Observer<ResponseResult<ConversionIntegrl>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<ConversionIntegrl> result) {
                // A nonzero code or missing data is only logged and leaves integralLoaded false,
                // so a later OK tap takes the integral_not_enough branch instead of exchanging.
                if (result.getCode() == 0 && result.getData() != null) {
                    integral = result.getData().getNum();
                    integralLoaded = true;
                    integralView.setText(String.valueOf(integral));
                    refreshButtons();
                } else {
                    Logger.warn("SoundPacketDialog2 loading points failed: " + result.getCode());
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("SoundPacketDialog2 loading points failed.", e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void refreshButtons() {
        // Equal counts are enough. With a price of 50, 50 points enable OK, while 30 points
        // disable it, switch its text and show the not-enough button.
        boolean enough = integral >= packet.getConsume();
        okButton.setEnabled(enough);
        okButton.setText(enough ? R.string.confirm_exchange : R.string.integral_not_enough_button);
        notEnoughButton.setVisibility(enough ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close || v.getId() == R.id.not_enough) {
            dismiss();
        } else if (v.getId() == R.id.ok) {
            // Checked first on every OK tap; when it returns true the dialog closes without
            // touching the points.
            if (UserRepository.getInstance().clearIfNotLoggedIn(activity)) {
                dismiss();
            } else if (!integralLoaded || integral < packet.getConsume()) {
                i.a(activity, R.string.integral_not_enough);
            } else {
                unlock();
            }
        }
    }

    /**
     * Unlocks through the music sync (E35), as the app's local unlocks are synced: the server takes
     * the points only when the user has enough. The pack is then read back from the server (E26),
     * which stores the user's real unlock state, so the server's check decides.
     */
    private void unlock() {
        // A tap while a request is running is dropped.
        if (requesting) return;
        requesting = true;
        // LinkedHashMap keeps the keys in insertion order in the JSON. lock_status 1 marks the
        // pack as unlocked in the posted record.
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("is_collect", packet.getCollect_state());
        bean.put("lock_status", 1);
        bean.put("sound_id", packet.getRemote_id());
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("userSoundBeans", bean);
        List<JSONObject> beans = new ArrayList<>();
        beans.add(new JSONObject(item));
        // beans.toString() gives a JSON array holding one object, shaped like
        // [{"userSoundBeans":{"is_collect":…,"lock_status":1,"sound_id":…}}].
        UserRepository.getInstance().requestByName(beans.toString()).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<String> result) {
                // A zero code does not yet mean the points were taken; the read-back decides that.
                // Any other code clears requesting so OK can be tried again.
                if (result.getCode() == 0) {
                    checkUnlocked();
                } else {
                    requesting = false;
                    i.a(activity, R.string.fx_has_lock);
                }
            }

            @Override
            public void onError(Throwable e) {
                requesting = false;
                Logger.warn("SoundPacketDialog2 unlock failed.", e);
                i.a(activity, R.string.fx_has_lock_error);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Reads the pack back from the server; it is opened only when the server holds it as unlocked.
     */
    private void checkUnlocked() {
        UserRepository.getInstance().getMusic(packet.getRemote_id()).subscribe(new Observer<ResponseResult<SoundPacketBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<SoundPacketBean> result) {
                // Cleared for both outcomes, so a failed read-back lets the user try again.
                requesting = false;
                // Only a currentGetType of 1 from the server counts as success. The local packet
                // is updated to match before the broadcasts go out.
                if (result.getData() != null && result.getData().getCurrentGetType() == 1) {
                    packet.setCurrentGetType(1);
                    LocalBroadcasts.sendUnlockSuccess();
                    LocalBroadcasts.sendIntegral();
                    LocalBroadcasts.sendRefreshSoundpacks();
                    i.a(activity, R.string.mall_purchased);
                    dismiss();
                } else {
                    // Any other answer, including no data, is treated as too few points, and the
                    // dialog stays open.
                    i.a(activity, R.string.integral_not_enough);
                }
            }

            @Override
            public void onError(Throwable e) {
                requesting = false;
                Logger.warn("SoundPacketDialog2 unlock check failed.", e);
                i.a(activity, R.string.fx_has_lock_error);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
