/*
 * A plain Activity that only sets the pay_process layout as its content when created.
 */
package com.lordavia.pay.core;

import android.app.Activity;
import android.os.Bundle;

public class BaseProcessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_process);
    }
}
