/*
 * Declares the contract for terms-of-use consent, policy titles and links, update checks and
 * runtime permission requests. The update and permission methods return RxJava Observables, so
 * callers get their results by subscribing, while the consent, text and URL methods return
 * directly. Permission requests need an Activity, and the other methods take only a Context.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.consent;

import android.app.Activity;
import android.content.Context;

import com.lordavia.userdatacollection.core.entiy.UpdateData;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * 用户授权、权限与升级相关接口
 */
public interface ConsentApi {
  /**
   * Interface fields are implicitly public static final, so these three action strings are shared
   * constants, and no method declared here takes them as a parameter.
   */
  public String CONFIRM_ACTION = "ent_confirm";
  public String CANCEL_ACTION = "ent_cancel";
  public String GOTO_SETTINGS_ACTION = "ent_goto_set";


  /**
   * 是否同意使用条款
   */
  boolean isConsentGranted(Context context);

  /**
   * 设置是否同意使用条款
   */
  void setConsentGranted(Context context, boolean granted);

  /**
   * 获取政策title
   */
  String getPolicyTitle(Context context);

  /**
   * 获取用户协议url
   */
  String getUserAgreementUrl(Context context);

  /**
   * 获取隐私条款url
   */
  String getPrivacyUrl(Context context);

  /**
   * 获取Dialog的标题
   */
  String getDialogTitle(Context context);

  /**
   * 获取升级信息
   */
  Observable<UpdateData> fetchUpdateData(Context context, int versionNum, String channel);

  /**
   * 获取升级信息, 请用 fetchUpdateData(Context context, int versionNum,String channel);
   */
  @Deprecated
  Observable<UpdateData> fetchUpdateDataLegacy(Context context, String pkgName, int versionCode, String channel);

  boolean isUpdateRequired(Context context);

  /**
   * 请求权限
   */
  Observable<Boolean> requestPermissionsWithMap(Activity activity, Map<String, String> rationaleMap);

  /**
   * Takes the default-rationale flag and permission list of requestPermissions, plus one extra
   * boolean, forceNew.
   */
  Observable<Boolean> requestPermissionsWithOptions(Activity activity, boolean shouldShowDefaultRationale, List<String> permissions, boolean forceNew);


  /**
   * 请求权限
   */
  Observable<Boolean> requestPermissionsArray(Activity activity, String[] permissions);


  /**
   * 请求权限
   */
  Observable<Boolean> requestPermissions(Activity activity, boolean shouldShowDefaultRationale, List<String> permissions);

  /**
   * 请求权限 ,只根据Permission 选择描述
   */
  Observable<Boolean> requestPermissionsOnly(Activity activity, List<String> permissions);

  /**
   * 替换文本中的可替换部分
   */
  String formatText(Context context, String sourceText, Map<String, String> replaceMap);

}
