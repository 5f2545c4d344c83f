/*
 * Displays a static details layout whose only wired control is the back view, which finishes the
 * activity; onCreate registers the activity itself as that view's click listener, and onClick
 * matches on its id.
 */
package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;
import android.view.View;

import com.lordavia.electrodrumpad.R;

public class AboutUsDetailsActivity extends BaseActivity implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_details);
        findViewById(R.id.back).setOnClickListener(this);
    }

}
