/*
 * Returns an order-check result to a PayDesk: it closes the desk's progress dialog, which
 * onOrderResult showed just before subscribeOrder, and then passes the result to the desk's
 * caller.
 */
package com.lordavia.pay.core;

import com.lordavia.pay.core.dto.PayResult;

class DeskResultCallback implements PayCenter.PayResultCallback {
    final PayDesk payDesk;

    DeskResultCallback(PayDesk payDesk) {
        this.payDesk = payDesk;
    }

    @Override
    public void onResult(PayResult result) {
        payDesk.progressDialog.dismiss();
        payDesk.callback.onResult(result);
    }
}
