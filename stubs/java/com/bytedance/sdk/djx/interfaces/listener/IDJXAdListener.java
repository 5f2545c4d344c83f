/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): hears the ads of the drama
 * player. The stand-in's unlock ad (a rewarded ad that loads at once) calls request, request
 * success, show, play start, play complete and reward verify.
 */
package com.bytedance.sdk.djx.interfaces.listener;

import java.util.Map;

public abstract class IDJXAdListener {
    public void onDJXAdFillFail(Map<String, Object> map) {
    }

    public void onDJXAdClicked(Map<String, Object> map) {
    }

    public void onDJXAdRequest(Map<String, Object> map) {
    }

    public void onDJXAdRequestFail(int code, String msg, Map<String, Object> map) {
    }

    public void onDJXAdRequestSuccess(Map<String, Object> map) {
    }

    public void onDJXAdShow(Map<String, Object> map) {
    }

    public void onSkippedVideo(Map<String, Object> map) {
    }

    public void onDJXAdPlayComplete(Map<String, Object> map) {
    }

    public void onDJXAdPlayContinue(Map<String, Object> map) {
    }

    public void onDJXAdPlayPause(Map<String, Object> map) {
    }

    public void onDJXAdPlayStart(Map<String, Object> map) {
    }

    public void onRewardVerify(Map<String, Object> map) {
    }
}
