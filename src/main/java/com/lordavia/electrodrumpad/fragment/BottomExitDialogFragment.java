/*
 * Shows a dialog anchored to the bottom of the screen that asks the user either to rate the app or
 * to exit. Its two buttons change roles depending on whether the user has already rated: before
 * rating, the confirm button opens rating and cancel finishes the activity; after rating, confirm
 * finishes the activity and cancel only closes the dialog. In the rated case only, an ad can be
 * loaded into a container, unless a check, an in-app VIP status or an account VIP status rules it
 * out. The ad object's destroy, pause and resume follow the fragment's lifecycle.
 */
package com.lordavia.electrodrumpad.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.sdk.commonsdk.biz.proguard.c5.j;
import com.bytedance.sdk.commonsdk.biz.proguard.u5.a;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.IntegralUtils;

/**
 * BottomExit DialogFragment
 */
public class BottomExitDialogFragment extends DialogFragment {

    /**
     * Holder for the ad view, found in onViewCreated; refreshExitAd uses it and must therefore run
     * after it is set.
     */
    protected ViewGroup adContainer;
    /**
     * Stays null unless refreshExitAd actually builds an ad, which is why every lifecycle callback
     * checks it first.
     */
    private AbstractStrategyAd adView;

    /**
     * Read only inside refreshExitAd, so it takes effect only when set before the view is created.
     */
    private boolean adHidden = false;

    public static BottomExitDialogFragment newInstance() {
        BottomExitDialogFragment frag = new BottomExitDialogFragment();
        return frag;
    }


    /**
     * Returns in order on the a.b().m() check, a valid in-app VIP status or an account VIP,
     * leaving adContainer at whatever visibility the layout gives it. Only after those does it
     * look up the "exit_menu" strategy: a missing or non-showing strategy hides the container;
     * otherwise it builds the ad unless adHidden is set.
     */
    private void refreshExitAd(){
        boolean noAd = a.b().m();
        if (noAd) {
            return;
        }

        //内购会员
        boolean iapVipValid = IntegralUtils.getVipStatus() == IntegralUtils.VipStatus.VIP_VALID;
        if(iapVipValid){
            return;
        }

        boolean isVip = UserRepository.getInstance().isVip();
        // 购买会员，直接返回
        if (isVip) {
            return;
        }

        AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
        if (adStrategy == null || !adStrategy.isShow()) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        if (!adHidden) {
            adContainer.setVisibility(View.VISIBLE);
            // Builds the ad object from the strategy, then passes the container to it, so the ad
            // is placed inside adContainer.
            adView = j.a(adStrategy);
            adView.i(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_exit, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    /**
     * The window exists only once the dialog has been created, so it is sized here: full width,
     * content height, pinned to the bottom centre.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
        Button fullVersionBtn = view.findViewById(R.id.btn_sure);
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.ad_container);

        // The rated state decides both the button roles and whether the ad is loaded at all.
        if (!MarketUtils.hasRated(getActivity())) {
            fullVersionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rating only closes the dialog; the activity stays open.
                    MarketUtils.rateApp(getActivity());

                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

        } else {
            // Relabels the buttons to match their swapped roles in the already-rated case.
            fullVersionBtn.setText(R.string.sure_exit_app);
            cancelButton.setText(android.R.string.cancel);
            fullVersionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The rating prompt is hidden because the user has already rated.
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

            refreshExitAd();

        }

    }

    /**
     * Call before the dialog's view is created; a later call does not change an ad that is already
     * showing.
     */
    public void setAdHidden(boolean adHidden) {
        this.adHidden = adHidden;
    }

    /**
     * Adds the dialog under a fixed tag and commits while allowing state loss, so the commit does
     * not throw if the host's state has already been saved.
     */
    public void showIn(@NonNull FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, "BottomExitDialogFragment");
        transaction.commitAllowingStateLoss();
        transaction.show(this);
    }


}
