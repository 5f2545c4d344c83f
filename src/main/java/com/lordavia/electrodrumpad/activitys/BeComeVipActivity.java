package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.VipPriceAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.VipPrice;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.entity.http.VipProducts;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.PayManager;
import com.lordavia.pay.core.dto.PayResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * VIP purchase screen: lists the VIP products of the server, and pays for the selected one through
 * the pay desk (the server creates the order of the chosen channel). Only a payment the server
 * confirms counts; the user data are then reloaded so the VIP state comes from the server.
 */
public class BeComeVipActivity extends BaseActivity implements View.OnClickListener {

    private VipPriceAdapter priceAdapter;
    private TextView descriptionText;
    private View payButton;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_vip);
        initViews();
        loadProducts();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        payButton = findViewById(R.id.vip_pay_btn);
        payButton.setOnClickListener(this);
        // The pay button is enabled once the products are loaded.
        payButton.setEnabled(false);
        descriptionText = findViewById(R.id.vip_description_tv);
        loadingView = findViewById(R.id.load);
        RecyclerView priceView = findViewById(R.id.vip_price_rv);
        priceView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        priceAdapter = new VipPriceAdapter(this);
        priceAdapter.setListener(new VipPriceAdapter.PriceSelectListener() {
            @Override
            public void onPriceSelected(VipPrice selectedPrice) {
                descriptionText.setText(selectedPrice.getDescription());
            }
        });
        priceView.setAdapter(priceAdapter);
    }

    /**
     * Asks the server for the VIP products of this channel (international or not). An empty list
     * or an error leaves the pay button disabled.
     */
    private void loadProducts() {
        loadingView.setVisibility(View.VISIBLE);
        ApiRequestService.getInstance().getVipProducts(MyApp.isInternationalChannel() ? 1 : 0)
                .subscribe(new Observer<ResponseResult<VipProducts>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("BeComeVipActivity getVipProducts onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<VipProducts> result) {
                        if (destroyed) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        List<VipPrice> prices = result.getData() == null ? null : result.getData().getVip_products();
                        if (result.getCode() != 0 || prices == null || prices.isEmpty()) {
                            i.a(BeComeVipActivity.this, R.string.h6_vip_products_failed);
                            return;
                        }
                        priceAdapter.setPrices(prices);
                        descriptionText.setText(priceAdapter.getSelectedPrice().getDescription());
                        payButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.warn("BeComeVipActivity getVipProducts onError.", e);
                        if (destroyed) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        i.a(BeComeVipActivity.this, R.string.h6_vip_products_failed);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("BeComeVipActivity getVipProducts onComplete.");
                    }
                });
    }

    /**
     * Opens the pay desk for the selected product; a user who is not logged in is sent to the
     * login screen first.
     */
    private void pay() {
        if (UserRepository.getInstance().clearIfNotLoggedIn(this)) {
            return;
        }
        VipPrice price = priceAdapter.getSelectedPrice();
        if (price == null) {
            return;
        }
        PayCenter.getInstance().startPayDesk(this, new PayCenter.PayResultCallback() {
            @Override
            public void onResult(PayResult payResult) {
                onPayResult(payResult);
            }
        }, price.getId(), price.getHuawei_product_id(), PayManager.PayMode.PURCHASE);
    }

    /**
     * A confirmed payment reloads the user data (the VIP state comes from the server); any other
     * answer says the payment failed and unlocks nothing.
     */
    private void onPayResult(PayResult payResult) {
        Logger.debug("BeComeVipActivity pay result: " + payResult.getCode() + " " + payResult.getMessage());
        if (destroyed) {
            return;
        }
        if (payResult.getResult() == PayResult.ResultStatus.SUCCESS) {
            i.a(this, R.string.h6_vip_pay_success);
            LocalBroadcasts.sendRefreshUserData();
            finish();
        } else {
            i.a(this, R.string.pay_error);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.vip_pay_btn) {
            pay();
        }
    }
}
