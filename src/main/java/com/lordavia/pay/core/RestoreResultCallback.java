/*
 * Collects restore results. Each call increments PayCenter's completedCount and keeps the latest
 * success, and once the count reaches the list size, one result is reported. For example, with
 * three purchases that come back fail, success, fail, the success is reported; three failures
 * report the third failure.
 */
package com.lordavia.pay.core;

import com.lordavia.pay.core.dto.PayResult;

import java.util.List;

class RestoreResultCallback implements PayCenter.PayResultCallback {
    final RestoreCallback restoreCallback;
    final List purchases;

    RestoreResultCallback(RestoreCallback restoreCallback, List purchases) {
        this.restoreCallback = restoreCallback;
        this.purchases = purchases;
    }

    @Override
    public void onResult(PayResult result) {
        restoreCallback.payCenter.completedCount++;
        if (result.getResult() == PayResult.ResultStatus.SUCCESS) {
            restoreCallback.payCenter.successOrder = result;
        }
        if (restoreCallback.payCenter.completedCount >= purchases.size()) {
            if (restoreCallback.payCenter.successOrder != null) {
                restoreCallback.callback.onResult(restoreCallback.payCenter.successOrder);
            } else {
                restoreCallback.callback.onResult(result);
            }
        }
    }
}
