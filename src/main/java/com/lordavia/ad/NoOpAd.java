/*
 * A RewardAd whose show and callback hooks all do nothing, so showing or configuring it has no
 * effect beyond what the RewardAd constructor does.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.base.AdLoadConfig;
import com.lordavia.ad.base.RewardAd;

public class NoOpAd extends RewardAd {
	public NoOpAd(Context context, String adPosition) {
		super(context, adPosition);
	}

	@Override
	public void show(Activity activity) {

	}

	@Override
	public void setCallback(AdLoadConfig bundle) {

	}

	@Override
	protected void updateCallback(AdLoadConfig callback) {

	}
}
