/*
 * Offers a sound kit in exchange for points. It shows the kit name and cost, fetches the user's
 * point balance from the server, and sets the confirm button to a login prompt, a disabled
 * not-enough state or confirm exchange. Confirming sends an exchange request for the kit id; on
 * success the dialog closes and the listener receives the kit. A local broadcast receiver
 * registered in the constructor refetches the balance whenever points change, and the dismiss
 * listener unregisters it. Back and outside touches are disabled, so the dialog closes only
 * through its own buttons or a successful exchange.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.billing.IntegralChangeReceiver;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.entity.LightKitBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 音效详情对话框
 */

public class SoundDetailDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ExchangeListener listener;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView okButton;
    private TextView contentView;
    private TextView integralView;
    private TextView soundNameView;
    /**
     * Last balance from the server, 0 until the first successful fetch. While it is 0, a kit with
     * any cost keeps confirm in its disabled not-enough state.
     */
    private int integral;
    private TextView notEnoughButton;
    /**
     * True when no user file exists; confirm then stays enabled and shows the login label.
     */
    private boolean loggedOut = true;
    private TextView getIntegralView;
    private LightKitBean kit;


    public SoundDetailDialog(Context context, LightKitBean kit, ExchangeListener listener) {
        this(context, R.style.loading_dialog, kit, listener);
    }

    /**
     * Logged out, confirm is enabled with the login label. Logged in with a balance below
     * kit.getConsume(), confirm is disabled and the not-enough button is shown. Otherwise confirm
     * is enabled and the not-enough button is made INVISIBLE, which keeps its layout space. For
     * example, a balance of 40 against a cost of 50 gives the disabled state, and 50 enables it.
     */
    private void refreshButtons() {
        if (loggedOut) {
            okButton.setEnabled(true);
            okButton.setText(R.string.no_login);
        } else {
            if (integral < kit.getConsume()) {
                okButton.setEnabled(false);
                okButton.setText(R.string.integral_not_enough_button);
                notEnoughButton.setVisibility(View.VISIBLE);
            } else {
                notEnoughButton.setVisibility(View.INVISIBLE);
                okButton.setEnabled(true);
                okButton.setText(R.string.confirm_exchange);
            }
        }

    }

    /**
     * Requests the balance with the "mi" argument. A non-zero response code only logs, leaving the
     * old balance and buttons in place. onNext touches views, so the repository's observable must
     * deliver on the main thread.
     */
    private void loadIntegral() {
        UserRepository.getInstance().getConversionIntegral("mi")
                .subscribe(new Observer<ResponseResult<ConversionIntegrl>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("ExchangFxDialog loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<ConversionIntegrl> conversionIntegrlResponseResult) {
                        if (conversionIntegrlResponseResult.getCode() != 0) {
                            Logger.warn("SounDetailDialog 获取积分失败");
                        } else {
                            integral = conversionIntegrlResponseResult.getData().getNum();
                            integralView.setText("" + integral);
                            refreshButtons();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.warn("SounDetailDialog loadData onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("SounDetailDialog loadData onSubscribe.");
                    }
                });
    }

    /**
     * Sends the unlock request for the kit id. A non-zero code or an error leaves the dialog open
     * so the user can retry. Success dismisses the dialog and then hands this kit to the listener.
     */
    private void exchange(long id) {
        UserRepository.getInstance().requestByLongId(id).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("ExchangFxDialog getIntegralTotalServer onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> stringResponseResult) {
                if (stringResponseResult.getCode() != 0) {
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(context, R.string.fx_has_lock);
                    Logger.warn("getIntegralTotalServer 解锁失败");
                } else {
                    dismiss();
                    listener.onExchanged(kit);
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(context, R.string.mall_purchased);
                }
            }

            @Override
            public void onError(Throwable e) {
                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(context, R.string.fx_has_lock_error);
                Logger.warn("SounDetailDialog getIntegralTotalServer onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("SounDetailDialog getIntegralTotalServer onSubscribe.");
            }
        });
    }

    /**
     * Confirm starts disabled until refreshButtons sets its state from loggedOut and the balance.
     */
    public SoundDetailDialog(Context context, @StyleRes int themeResId, LightKitBean kit, ExchangeListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.kit = kit;
        setContentView(R.layout.dialog_sound_detail);
        soundNameView = findViewById(R.id.sound_name);
        contentView = findViewById(R.id.content);
        integralView = findViewById(R.id.integral);
        notEnoughButton = findViewById(R.id.not_enough);
        getIntegralView = findViewById(R.id.get_integral);
        getIntegralView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.text_progress);
        okButton = findViewById(R.id.ok);
        okButton.setEnabled(false);
        // With no user file, the not-enough button is removed and the get-points view is shown.
        // refreshButtons changes the not-enough button only in the logged-in branch, so it stays
        // GONE here.
        if (UserRepository.getInstance().hasNoUserFile()) {
            notEnoughButton.setVisibility(View.GONE);
            getIntegralView.setVisibility(View.VISIBLE);
        }


        setCanceledOnTouchOutside(false);
        setCancelable(false);


        loadIntegral();
        soundNameView.setText(this.kit.getName());
        // The kit's cost is formatted into the message string resource.
        contentView.setText(this.context.getString(R.string.download_need_integral_light, this.kit.getConsume()));
        loggedOut = UserRepository.getInstance().hasNoUserFile();
        refreshButtons();


        notEnoughButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        // The receiver is registered at construction and unregistered only on dismiss. Each
        // points-change broadcast triggers a fresh loadIntegral.
        IntegralChangeReceiver receiver = new IntegralChangeReceiver();
        receiver.setListener(new IntegralChangeReceiver.Listener() {
            @Override
            public void onIntegralChanged() {
                loadIntegral();
            }
        });
        LocalBroadcasts.registerIntegral(receiver);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LocalBroadcasts.unregister(receiver);
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) {
            // When clearIfNotLoggedIn returns false the exchange is sent; when it returns true the
            // dialog closes without a request.
            if (!UserRepository.getInstance().clearIfNotLoggedIn(context)){
                exchange(kit.getId());
            } else {
                dismiss();
            }
        } else if (view.getId() == R.id.close) {
            dismiss();
        } else if (view.getId() == R.id.not_enough) {
            // Dismisses first, then tells the listener the points are short.
            dismiss();
            listener.onInsufficientIntegral();
        }
    }

    /**
     * The dialog calls both methods without a null check, so a listener is required.
     */
    public interface ExchangeListener {
        void onInsufficientIntegral();
        void onExchanged(LightKitBean kit);
    }
}
