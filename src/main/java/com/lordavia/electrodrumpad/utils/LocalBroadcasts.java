/*
 * Gives app components a shared set of in-process broadcast actions, with a register helper and a
 * send helper for each action, all routed through LocalBroadcastManager on the application
 * context. A sender posts an Intent that carries only an action, and every receiver whose filter
 * names that action is called. A receiver stays registered until unregister is called with it, and
 * that call removes every filter it was registered with.
 */
package com.lordavia.electrodrumpad.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordavia.electrodrumpad.application.MyApp;

/**
 * 应用内本地广播管理
 */

public class LocalBroadcasts {
    /**
     * Computed when the class is first loaded, so MyApp.getContext() must already return a
     * non-null context by then; a null there makes class initialization fail and leaves none of
     * these constants usable.
     */
    public static final String PACKAGE_NAME = MyApp.getContext().getPackageName();

    /**
     * Receivers match only the exact full string, here the package name followed by .COMMENTED, so
     * code that builds its own Intent must use these constants rather than the bare suffix.
     */
    public static final String ACTION_COMMENTED = PACKAGE_NAME + ".COMMENTED";//评论
    public static final String ACTION_DELETE_VIDEO = PACKAGE_NAME + ".DELETE_VIDEO";//删除本地视频
    public static final String ACTION_DELETE_AUDIO= PACKAGE_NAME + ".DELETE_AUDIO";//删除本地音频
    public static final String ACTION_REMOVE_AD = PACKAGE_NAME + ".ACTION_REMOVE_AD"; //移除广告
    public static final String ACTION_REMOVE_LOGO = PACKAGE_NAME + ".ACTION_REMOVE_LOGO"; //移除Logo
    public static final String ACTION_INTEGRAL = PACKAGE_NAME + ".ACTION_INTEGRAL"; //刷新积分
    public static final String ACTION_REFRESH_COLLECT_SOUNDPACKS = PACKAGE_NAME + ".ACTION_REFRESH_COLLECT_SOUNDPACKS"; //刷新收藏的曲库
    public static final String ACTION_REFRESH_SOUNDPACKS = PACKAGE_NAME + ".ACTION_REFRESH_SOUNDPACKS";
    public static final String ACTION_PRACTICE_COMPLETE = PACKAGE_NAME + ".ACTION_PRACTICE_COMPLETE"; //完成练习
    /**
     * No helper below covers this action; to use it, pass it to register inside an IntentFilter
     * and to send inside an Intent.
     */
    public static final String ACTION_STOP_LIST_LISTEN = PACKAGE_NAME + ".ACTION_STOP_LIST_LISTEN" ;
    public static final String ACTION_STOP_COLLECT_LISTEN = PACKAGE_NAME + ".ACTION_STOP_COLLECT_LISTEN" ;
    public static final String ACTION_UNLOCK_SUCCESS = PACKAGE_NAME + ".ACTION_UNLOCK_SUCCESS" ; //解锁成功
    public static final String ACTION_REFRESH_LEVEL_SOUNDPACKS = PACKAGE_NAME + ".ACTION_REFRESH_LEVEL_SOUNDPACKS" ; //通过等级更新曲库
    public static final String ACTION_RELOAD_REFRESH_SOUNDPACKS = PACKAGE_NAME + ".ACTION_RELOAD_REFRESH_SOUNDPACKS" ;
    public static final String ACTION_REFRESH_LIGHTS = PACKAGE_NAME + ".ACTION_REFRESH_LIGHTS" ; //更新灯光特效
    public static final String ACTION_REFRESH_MY_SOUNDPACKS = PACKAGE_NAME + ".ACTION_REFRESH_MY_SOUNDPACKS" ; //刷新我的鼓点
    public static final String ACTION_REFRESH_LEAD_SOUNDPACKS = PACKAGE_NAME + ".ACTION_REFRESH_LEAD_SOUNDPACKS" ;
    public static final String ACTION_REFRESH_LEAD_SOUNDPACKS_NO_INDEX = PACKAGE_NAME + ".ACTION_REFRESH_LEAD_SOUNDPACKS_NO_INDEX" ;

    public static final String ACTION_REFRESH_USERDATE = PACKAGE_NAME + ".ACTION_REFRESH_USERDATE" ;//刷新用户信息广播
    public static final String ACTION_REFRESH_USEIMGRDATE = PACKAGE_NAME + ".ACTION_REFRESH_USEIMGRDATE" ;//刷新头像广播

    /**
     * Unlike the other actions this one has no package prefix; senders and receivers still agree
     * because both of its helpers use this constant.
     */
    public static final String ACTION_EDIT_FINISHED_RELOAD_PAD = "ACTION_EDIT_FINISHED_RELOAD_PAD";

    /**
     * Each register helper wraps one action in a new IntentFilter. A single receiver can go
     * through several of these calls to hear several actions, and one unregister later drops them
     * all.
     */
    public static void registerEditFinishedReloadPad(BroadcastReceiver broadcastReceiver) {
        register(broadcastReceiver, new IntentFilter(ACTION_EDIT_FINISHED_RELOAD_PAD));
    }
    public static void registerIntegral(BroadcastReceiver broadcastReceiver) {
        register(broadcastReceiver, new IntentFilter(ACTION_INTEGRAL));
    }
    public static void registerCommented(BroadcastReceiver broadcastReceiver) {
        register(broadcastReceiver, new IntentFilter(ACTION_COMMENTED));
    }//评论
    public static void registerDeleteAudio(BroadcastReceiver broadcastReceiver) {
        register(broadcastReceiver, new IntentFilter(ACTION_DELETE_AUDIO));
    }//删除本地音频
    public static void registerDeleteVideo(BroadcastReceiver broadcastReceiver) {
        register(broadcastReceiver, new IntentFilter(ACTION_DELETE_VIDEO));
    }//删除本地视频

    /**
     * Registration goes through the application context, so it is tied to the process and not to
     * an Activity; callers must unregister in their own teardown, or the manager keeps holding the
     * receiver.
     */
    public static void register(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        Context context = MyApp.getContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void registerRemoveAd(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver, new IntentFilter(ACTION_REMOVE_AD));
    }//移除广告
    public static void registerUnlockSuccess(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver, new IntentFilter(ACTION_UNLOCK_SUCCESS));
    }
    public static void registerRemoveLogo(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REMOVE_LOGO));
    }
    public static void registerPracticeComplete(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_PRACTICE_COMPLETE));
    }
    public static void registerRefreshCollectSoundpacks(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REFRESH_COLLECT_SOUNDPACKS));
    }
    /**
     * LEAD and LEAD_NO_INDEX are separate strings, so a receiver that wants both needs both
     * register calls.
     */
    public static void registerRefreshLeadSoundpacks(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REFRESH_LEAD_SOUNDPACKS));
    }
    public static void registerRefreshLeadSoundpacksNoIndex(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REFRESH_LEAD_SOUNDPACKS_NO_INDEX));
    }
    public static void registerRefreshLevelSoundpacks(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REFRESH_LEVEL_SOUNDPACKS));
    }
    public static void registerRefreshLights(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REFRESH_LIGHTS));
    }
    public static void registerRefreshMySoundpacks(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REFRESH_MY_SOUNDPACKS));
    }
    public static void registerRefreshSoundpacks(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REFRESH_SOUNDPACKS));
    }
    /**
     * USERDATE and USEIMGRDATE are different actions; registering for user data does not deliver
     * avatar refreshes.
     */
    public static void registerRefreshUserData(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REFRESH_USERDATE));
    }
    public static void registerRefreshUserImage(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_REFRESH_USEIMGRDATE));
    }
    public static void registerReloadRefreshSoundpacks(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_RELOAD_REFRESH_SOUNDPACKS));
    }
    public static void registerStopCollectListen(BroadcastReceiver broadcastReceiver){
        register(broadcastReceiver,new IntentFilter(ACTION_STOP_COLLECT_LISTEN));
    }
    /**
     * Each send helper posts an Intent with only the action set, so receivers get no extras to
     * read.
     */
    public static void sendDeleteAudio() {
        Intent intent = new Intent();
        intent.setAction(ACTION_DELETE_AUDIO);
        send(intent);
    }
    public static void sendDeleteVideo() {
        Intent intent = new Intent();
        intent.setAction(ACTION_DELETE_VIDEO);
        send(intent);
    }
    public static void sendEditFinishedReloadPad() {
        Intent intent = new Intent();
        intent.setAction(ACTION_EDIT_FINISHED_RELOAD_PAD);
        send(intent);
    }
    public static void sendIntegral() {
        Intent intent = new Intent();
        intent.setAction(ACTION_INTEGRAL);
        send(intent);
    }
    /**
     * LocalBroadcastManager queues the intent and delivers it later on the main thread, not inside
     * this call; with no matching receiver nothing is queued.
     */
    public static void send(Intent intent) {
        Context context = MyApp.getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public static void sendCommented() {
        Intent intent = new Intent();
        intent.setAction(ACTION_COMMENTED);
        send(intent);
    }//评论
    public static void sendPracticeComplete() {
        Intent intent = new Intent();
        intent.setAction(ACTION_PRACTICE_COMPLETE);
        send(intent);
    }
    public static void sendRemoveAd() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REMOVE_AD);
        send(intent);
    }
    public static void sendRefreshCollectSoundpacks() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_COLLECT_SOUNDPACKS);
        send(intent);
    }
    public static void sendRefreshLeadSoundpacks() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_LEAD_SOUNDPACKS);
        send(intent);
    }
    public static void sendRefreshLeadSoundpacksNoIndex() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_LEAD_SOUNDPACKS_NO_INDEX);
        send(intent);
    }
    public static void sendRefreshLevelSoundpacks() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_LEVEL_SOUNDPACKS);
        send(intent);
    }
    public static void sendRefreshLights() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_LIGHTS);
        send(intent);
    }
    public static void sendRefreshMySoundpacks() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_MY_SOUNDPACKS);
        send(intent);
    }
    public static void sendRefreshSoundpacks() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_SOUNDPACKS);
        send(intent);
    }
    public static void sendReloadRefreshSoundpacks() {
        Intent intent = new Intent();
        intent.setAction(ACTION_RELOAD_REFRESH_SOUNDPACKS);
        send(intent);
    }
    public static void sendRemoveLogo() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REMOVE_LOGO);
        send(intent);
    }
    public static void sendStopCollectListen() {
        Intent intent = new Intent();
        intent.setAction(ACTION_STOP_COLLECT_LISTEN);
        send(intent);
    }
    public static void sendUnlockSuccess() {
        Intent intent = new Intent();
        intent.setAction(ACTION_UNLOCK_SUCCESS);
        send(intent);
    }
    public static void sendRefreshUserData() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_USERDATE);
        send(intent);
    }
    public static void sendRefreshUserImage(){
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_USEIMGRDATE);
        send(intent);
    }
    /**
     * Removes the receiver from every action it was registered for through these helpers; a
     * receiver that was never registered is ignored.
     */
    public static void unregister(BroadcastReceiver broadcastReceiver) {
        Context context = MyApp.getContext();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }
}
