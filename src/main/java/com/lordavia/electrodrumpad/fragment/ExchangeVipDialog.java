/*
 * Shows a modal dialog that lets the user spend an integral balance on one of up to three VIP
 * offers fetched from UserRepository. The constructor binds the views and keeps the slots and the
 * exchange button disabled. It then calls loadVipList, whose success callback stores the balance
 * and offer list, enables the controls, fills the slots and preselects the first offer. A slot
 * click swaps selectedVip and calls updateExchangeState, which compares the balance with that
 * offer's cost. A local integral broadcast reloads everything while the dialog is open, and
 * dismissal unregisters that receiver.
 */
package com.lordavia.electrodrumpad.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.activitys.SuperActivity;
import com.lordavia.electrodrumpad.billing.IntegralChangeReceiver;
import com.lordavia.electrodrumpad.entity.Advertisement;
import com.lordavia.electrodrumpad.entity.VipList;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ExchangeVipDialog extends Dialog {
    TextView integralText;
    TextView integralButton;
    RelativeLayout firstLayout;
    RelativeLayout secondLayout;
    RelativeLayout thirdLayout;
    TextView firstCost;
    TextView secondCost;
    TextView thirdCost;
    TextView exchangeButton;
    TextView firstItem;
    TextView secondItem;
    TextView thirdItem;
    /**
     * Used for string resources and for the cast to SuperActivity, though the constructor only
     * asks for a BaseActivity.
     */
    private Context         context;
    /**
     * Offer the exchange button acts on; it is set to the first entry on each successful load and
     * replaced by slot clicks, so updateExchangeState needs it non-null.
     */
    private VipList selectedVip;

    public ExchangeVipDialog(BaseActivity context) {
        super(context, R.style.loading_dialog);
        this.context = context;
        setContentView(R.layout.exchange_vip_dialog);
        // Back and outside touches do nothing; only the close view, the get-integral button or a
        // load error dismisses the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        integralText = findViewById(R.id.integral);
        integralButton = findViewById(R.id.get_integral);

        firstLayout = findViewById(R.id.select_first);
        secondLayout = findViewById(R.id.select_second);
        thirdLayout = findViewById(R.id.select_third);

        firstCost = findViewById(R.id.first_cost);
        secondCost = findViewById(R.id.second_cost);
        thirdCost = findViewById(R.id.third_cost);

        exchangeButton = findViewById(R.id.exchange);

        // The slots and exchange stay disabled until onNext sees a zero result code, so the click
        // handlers below, which index vipList, do not fire before a successful response.
        firstLayout.setEnabled(false);
        secondLayout.setEnabled(false);
        thirdLayout.setEnabled(false);
        exchangeButton.setEnabled(false);

        firstItem = findViewById(R.id.first_item);
        secondItem = findViewById(R.id.second_item);
        thirdItem = findViewById(R.id.third_item);

        // Any integral-change broadcast re-runs loadVipList, so the balance, costs and button
        // state follow changes made elsewhere while the dialog is open.
        final IntegralChangeReceiver receiver = new IntegralChangeReceiver();
        receiver.setListener(new IntegralChangeReceiver.Listener() {
            @Override
            public void onIntegralChanged() {
                loadVipList();
            }
        });
        LocalBroadcasts.registerIntegral(receiver);
        // Unregistering on dismiss ties the receiver's lifetime to the dialog, so later broadcasts
        // no longer reload into a closed dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LocalBroadcasts.unregister(receiver);
            }
        });

        loadVipList();

        integralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then switches the owning activity to tab 1; the cast throws
                // ClassCastException if that activity is not a SuperActivity.
                dismiss();
                ((SuperActivity)context).selectTab(1);
            }
        });
        // The first slot starts highlighted, matching the first offer that loadVipList preselects.
        firstLayout.setSelected(true);
        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-evaluates affordability for the new offer, then clears the other two
                // highlights so exactly one slot shows as selected.
                selectedVip = vipList.get(0);
                updateExchangeState();
                firstLayout.setSelected(true);
                secondLayout.setSelected(false);
                thirdLayout.setSelected(false);
            }
        });
        secondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedVip = vipList.get(1);
                updateExchangeState();
                secondLayout.setSelected(true);
                firstLayout.setSelected(false);
                thirdLayout.setSelected(false);
            }
        });
        thirdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedVip = vipList.get(2);
                updateExchangeState();
                thirdLayout.setSelected(true);
                firstLayout.setSelected(false);
                secondLayout.setSelected(false);
            }
        });
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralUtils.exchangeVip(selectedVip, integral, ExchangeVipDialog.this);
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Balance from the last successful load; shown in integralText and compared with offer costs.
     */
    private int integral;
    /**
     * Offer list from the last successful load; slot i maps to index i.
     */
    private List<VipList> vipList;

    /**
     * Called once from the constructor and again on every integral broadcast, so each call redoes
     * the whole refresh.
     */
    private void loadVipList() {
        UserRepository.getInstance().getAdvertisement("mi")
                .subscribe(new Observer<ResponseResult<Advertisement>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("ExchangFxDialog onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<Advertisement> rr) {
                        // A non-zero code only logs, and the controls keep their previous state,
                        // which is disabled on the first load.
                        if (rr.getCode() != 0) {
                            Logger.warn("ExchangeVipDialog 获取积分失败");
                            return;
                        }
                        // Enabling happens on any zero-code response, before the offer list is
                        // looked at.
                        firstLayout.setEnabled(true);
                        secondLayout.setEnabled(true);
                        thirdLayout.setEnabled(true);
                        exchangeButton.setEnabled(true);
                        integral = rr.getData().getNum();
                        integralText.setText(integral + "");
                        vipList = rr.getData().getVip_list();
                        if(vipList == null) {
                            return;
                        }
                        // Each reload resets the choice to the first offer, so a slot picked
                        // earlier is replaced.
                        selectedVip = vipList.get(0);
                        updateExchangeState();
                        // A slot is shown only when the list reaches its index and that entry is
                        // non-null; for example, a two-entry list fills the first two slots and
                        // sets the third to GONE.
                        if(vipList.size() >= 1 && vipList.get(0) != null) {
                            firstLayout.setVisibility(View.VISIBLE);
                            VipList vip = vipList.get(0);
                            firstItem.setText(vip.getVip_days()+"");
                            firstCost.setText(vip.getIntegral()+"");
                        }else{
                            firstLayout.setVisibility(View.GONE);
                        }
                        if(vipList.size() >= 2 && vipList.get(1) != null) {
                            secondLayout.setVisibility(View.VISIBLE);
                            VipList vip = vipList.get(1);
                            secondItem.setText(vip.getVip_days()+"");
                            secondCost.setText(vip.getIntegral()+"");
                        }else{
                            secondLayout.setVisibility(View.GONE);
                        }
                        if(vipList.size() >= 3 && vipList.get(2) != null) {
                            thirdLayout.setVisibility(View.VISIBLE);
                            VipList vip = vipList.get(2);
                            thirdItem.setText(vip.getVip_days()+"");
                            thirdCost.setText(vip.getIntegral()+"");
                        }else{
                            thirdLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure closes the dialog and then calls clearIfNotLoggedIn with the
                        // activity context before logging.
                        dismiss();
                        UserRepository.getInstance().clearIfNotLoggedIn(context);
                        Logger.error("ExchangeVipDialog onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("SounDetailDialog onSubscribe.");
                    }
                });
    }

    /**
     * Enables exchange only when the balance covers the selected cost: balance 50 against cost 80
     * disables it, while 80 against 80 enables it. Both branches label the button with the cost
     * followed by the integral_title string and hide integralButton.
     */
    public void updateExchangeState() {
        if (integral < selectedVip.getIntegral()) {
            exchangeButton.setEnabled(false);
            exchangeButton.setText(selectedVip.getIntegral() + context.getResources().getString(R.string.integral_title));
            exchangeButton.setEnabled(false);
            integralButton.setVisibility(View.INVISIBLE);
        }else{
            integralButton.setVisibility(View.INVISIBLE);
            exchangeButton.setEnabled(true);
            exchangeButton.setText(selectedVip.getIntegral() + context.getResources().getString(R.string.integral_title));
            exchangeButton.setEnabled(true);
        }
    }

}
