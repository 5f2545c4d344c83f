package com.lordavia.electrodrumpad.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.minionscore.utils.Logger;

/**
 * Contact screen of the me tab: shows the support address and opens the mail app with a message
 * to it.
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
    private static final String SUPPORT_EMAIL = "support@vendor.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send_email).setOnClickListener(this);
        ((TextView) findViewById(R.id.contact_email)).setText(SUPPORT_EMAIL);
    }

    /**
     * Without a mail app the start call throws and open_mail_faild is shown.
     */
    private void sendEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.advice_problem));
            startActivity(intent);
        } catch (Exception e) {
            Logger.error("ContactUsActivity mail:", e);
            com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(this, R.string.open_mail_faild, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.send_email) {
            sendEmail();
        }
    }
}
