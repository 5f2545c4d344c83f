/*
 * Implements ConsentApi by building HTML compliance text from permission lists and showing consent
 * and rationale dialogs as Observables that emit one boolean and complete. Consent flags and
 * policy locations live in one lazily created PreferenceStore, which ConsentSubscriber's click
 * listeners also write through getPrefs. fetchUpdateDataLegacy chains a once-a-day version check,
 * a download and unzip of a new policy package whose first top-level HTML file becomes the local
 * policy URL, and a step that saves the new version and clears the agreed flag.
 */
package com.lordavia.userdatacollection.core.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentApi;
import com.bytedance.sdk.commonsdk.biz.proguard.consent.PreferenceStore;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import com.bytedance.sdk.commonsdk.biz.proguard.util.HighlightCallback;
import com.lordavia.userdatacollection.core.R;
import com.lordavia.userdatacollection.core.entiy.CheckVersionResponse;
import com.lordavia.userdatacollection.core.entiy.UpdateData;
import com.lordavia.userdatacollection.core.widget.ComplianceDialog;
import com.lordavia.userdatacollection.core.widget.RationaleDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 抽象层默认实现
 */
public class DefaultUserDataCollection implements ConsentApi {
    private PreferenceStore prefs;
    public static final String PREFS_NAME = "udc_default_prefers";
    public static final String KEY_COMPLIANCE_HAS_SHOWN = "udc_compliance_has_shown";
    public static final String KEY_USER_HAS_AGREED = "udc_user_has_agreed";
    public static final String KEY_COLLECTION_ENABLED = "udc_collection_enabled";
    public static final String KEY_PRIVACY_POLICY_URL = "udc_privacy_policy_url";
    public static final String KEY_PRIVACY_POLICY_VERSION = "udc_privacy_policy_version";
    public static final String KEY_PRIVACY_POLICY_LOCAL = "udc_privacy_policy_local";
    public static final String KEY_USER_AGREEMENT_URL = "udc_user_agreement_url";
    public static final String KEY_USER_AGREEMENT_VERSION = "udc_user_agreement_version";
    public static final String KEY_USER_AGREEMENT_LOCAL = "udc_user_agreement_local";
	
	/**
	 * Holds the time in milliseconds of the last version check, written after the check succeeds
	 * and also after it fails with an IOException.
	 */
	private static final String KEY_PRIVACY_POLICY_LAST_CHECK_TIME ="udc_privacy_policy_last_check_time";
    /**
     * Uses the system property when it is set. The value ends with a slash, which Retrofit
     * requires for the relative POST path to resolve under /config/.
     */
    private static final String CONFIG_BASE_URL = System.getProperty("electrodrumpad.backend", "https://config-api.example") + "/config/";
    /**
     * Built from the url of the first fetchUpdateDataLegacy call that passes the daily limit;
     * later calls reuse it, so a different url passed later has no effect.
     */
    private VersionService versionService;
    /**
     * Each zip read copies at most 16 * 1024 = 16384 bytes into the output file.
     */
    private static final int BUFFER_SIZE=16*1024; // 缓冲区大小
	
	@Override
	public Observable<Boolean> requestPermissions(final Activity activity, boolean forceShow, final List<String> list) {
		// Delegates with requestPermissions set to true, so agreeing also starts the runtime
		// permission check.
		return requestPermissionsWithOptions(activity , forceShow ,list ,true);
	}

	@Override
	public Observable<Boolean> requestPermissionsWithOptions(final Activity activity , boolean forceShow, final List<String> list, final boolean requestPermissions) {
        // ConsentSubscriber is the ObservableOnSubscribe, so its work runs again for each
        // subscription and not at all before one.
        return Observable.create(new ConsentSubscriber(this, activity, forceShow, list, requestPermissions));
    }

    @Override
    public Observable<Boolean> requestPermissionsArray(final Activity activity, final String[] permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                // This rationale dialog emits false for its negative button and true for its
                // positive one, and it writes no preferences.
                RationaleDialog.Builder builder = new RationaleDialog.Builder(activity);
                builder.setMessage(HighlightCallback.buildRationale(activity ,permissions));
                builder.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                }).setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public Observable<Boolean> requestPermissionsOnly(Activity activity, List<String> list) {
        // The short text leaves out compliance notes 1 and 3, which buildComplianceText adds, and
        // nothing is stored whichever button is pressed.
        String complianceText = buildShortComplianceText(activity, list);
        return showComplianceDialog(activity, complianceText);
    }


    @Override
    public Observable<Boolean> requestPermissionsWithMap(Activity activity ,Map<String ,String> fgMap) {
        // Permissions whose map text is non-empty use that text verbatim, and the rest fall back
        // to buildPermissionDescription. Example: {CAMERA: "", RECORD_AUDIO: "mic text"} appends
        // "mic text" and leaves [CAMERA] in remain, so the standard camera section follows it.
        StringBuilder builder = new StringBuilder();

        builder.append(activity.getString(R.string.udc_note_welcome));

        builder.append(activity.getString(R.string.udc_note_compliance_2));

        builder.append("<br/>");

        Set<String> permissions = fgMap.keySet();

        // This is a copy of the keys, so removing entries inside the loop leaves the key set being
        // iterated untouched.
        List<String> remain =  new ArrayList(permissions);

        for(String permission : permissions) {
            String txt = fgMap.get(permission);
            if(!TextUtils.isEmpty(txt)) {
                builder.append(txt);
                remain.remove(permission);
            }
        }

        // If every key had text, remain is empty but not null, and buildPermissionDescription then
        // adds nothing.
        String complianceText = builder.append(buildPermissionDescription(activity, remain)).toString();
        return showComplianceDialog(activity, complianceText);
    }

    @Override
    public void setConsentGranted(Context context, boolean z) {
        // This is the same key the agree and refuse listeners write, so a call here overrides
        // their stored choice.
        getPrefs(context).putBoolean(KEY_COLLECTION_ENABLED, z);
    }

    @Override
    public boolean isConsentGranted(Context context) {
        // Reads false until something writes the flag, so a fresh install reads as not granted.
        return getPrefs(context).getBoolean(KEY_COLLECTION_ENABLED, false);
    }

    @Override
    public boolean isUpdateRequired(Context context) {
        // Returns the stored agreed flag, or false when it was never written. saveVersionInfo
        // clears this flag after it saves a new policy version.
        return getPrefs(context).getBoolean(KEY_USER_HAS_AGREED, false);
    }

    @Override
    public String getDialogTitle(Context context) {
        // Returns the stored user agreement URL, or the URL string resource when none is stored.
        return getPrefs(context).getString(KEY_USER_AGREEMENT_URL, context.getString(R.string.udc_user_agreement_url));
    }

    @Override
    public String getPolicyTitle(Context context) {
        // Returns the stored privacy policy URL, or the URL string resource when none is stored.
        return getPrefs(context).getString(KEY_PRIVACY_POLICY_URL, context.getString(R.string.udc_privacy_policy_url));
    }

    @Override
    public String getUserAgreementUrl(Context context) {
        // Falls back to the user agreement page bundled in the app's assets.
        return getPrefs(context).getString(KEY_USER_AGREEMENT_LOCAL, "file:///android_asset/user_agreement/useragreement.html");
    }

    @Override
    public String getPrivacyUrl(Context context) {
		return getPrefs(context).getString(KEY_PRIVACY_POLICY_LOCAL, "file:///android_asset/privacy_policy/privacy_policy_cn.html");
	}
	
	@Override
    public Observable<UpdateData> fetchUpdateData(Context context ,int versionCode ,String platform) {
		// Passes CONFIG_BASE_URL, so this call is subject to the same once-a-day limit.
		return fetchUpdateDataLegacy(context , CONFIG_BASE_URL ,versionCode ,platform);
	}
	 
    /**
     * Joins the welcome text, notes 1 and 2, the permission sections and note 3 in that order; a
     * null list includes all six sections.
     */
    final String buildComplianceText(Context context, List<String> list) {
        return context.getString(R.string.udc_note_welcome)
                + context.getString(R.string.udc_note_compliance_1)
                + context.getString(R.string.udc_note_compliance_2)
                + buildPermissionDescription(context, list)
                + context.getString(R.string.udc_note_compliance_3);
    }
	
	/**
	 * The store built from the first context passed is cached and reused for every later call,
	 * whatever context those calls pass.
	 */
	final PreferenceStore getPrefs(Context context) {
        if (prefs == null) {
            prefs = new SharedPreferenceStore(context, PREFS_NAME);
        }
        return prefs;
    }

    @Nullable
    private File getPrivacyPolicyDir(Context context) {
        File targetDir;
        File fileDir;
        // getExternalStorageState reports "mounted" when external storage is available for reading
        // and writing.
        if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
            targetDir = context.getExternalFilesDir("privacy_policy");
            if (targetDir != null && targetDir.exists() && targetDir.isDirectory()) {
                return targetDir;
            }
        }
        fileDir = new File(context.getFilesDir(), "appvendor");
        targetDir = new File(fileDir, "privacy_policy");
        if (!(targetDir.exists() || targetDir.mkdirs() || targetDir.isDirectory()) || !targetDir.isDirectory()) {
            return null;
        }
        return targetDir;
    }

	@Override
	public Observable<UpdateData> fetchUpdateDataLegacy(final Context context ,String url ,final int versionCode ,final String platform) {
        Observable<UpdateData> versionCheckObservable;
		
		// Example: a check 10 hours ago gives 36,000,000 ms, which is below 86,400,000 (24 * 60 *
		// 60 * 1000), so an error Observable is returned without a request. The default of 0 lets
		// the first check through.
		long lastTime = getPrefs(context).getLong(KEY_PRIVACY_POLICY_LAST_CHECK_TIME ,0);
		if(System.currentTimeMillis() -lastTime <24*60*60*1000) {
			Log.e("UDCollection" , "updatePrivacyPolicyVersion 每天检查一次后不再检查");
            // The limit is reported through onError, so a subscriber sees it only in its error
            // handler.
            return Observable.create(emitter -> emitRateLimitError(emitter));
		}
		
			
        if (versionService == null) {
            versionService = createVersionService(url);
        }
        final String app_id = context.getApplicationContext().getPackageName();
		// A stored policy version takes precedence; the versionCode argument is only the default.
		final String version_code = getPrefs(context).getString(KEY_PRIVACY_POLICY_VERSION ,Integer.toString(versionCode));
		Log.e("UDCollection" ,"version_code :"+version_code);
        versionCheckObservable = Observable.create(new ObservableOnSubscribe<UpdateData>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateData> emitter) throws Exception {
                try {
                    // execute() runs the request synchronously and blocks whichever thread
                    // subscribes.
                    CheckVersionResponse response = versionService.checkVersion(app_id ,version_code ,platform).execute().body();
					
					Log.e("UDCollection" , response==null ? "data==null" :"CheckVersionResponse needUpdate:"+response.data.needUpdate+" , download_url:"+response.data.download_url);
                    emitter.onNext(response.data);
                    emitter.onComplete();
					// The check time is stored after onComplete here and also after an
					// IOException, so a failed check still waits a day before the next one.
					getPrefs(context).putLong(KEY_PRIVACY_POLICY_LAST_CHECK_TIME ,System.currentTimeMillis());
                } catch (IOException e) {
                    emitter.onError(e);
					getPrefs(context).putLong(KEY_PRIVACY_POLICY_LAST_CHECK_TIME ,System.currentTimeMillis());
                }
            }
        });

        return versionCheckObservable.flatMap(new Function<UpdateData,ObservableSource<UpdateData>>() {
             // Downloads and unzips only when needUpdate is set, then stores the first .html file
             // among the target directory's top-level entries, in listFiles order, as
             // KEY_PRIVACY_POLICY_LOCAL. When needUpdate is false it emits an error, which ends
             // the chain before saveVersionInfo runs.
             private void downloadPolicy(final UpdateData data ,final Context context ,ObservableEmitter emitter) throws Exception {
                if (data.needUpdate) {
                    Response<ResponseBody> response = versionService.downloadPolicyZip(data.download_url).execute();
                    File targetDir = getPrivacyPolicyDir(context);
                    if (targetDir == null) {
                        emitter.onError(new Exception("Create privacy policy download folder error!"));
                    } else {
                        // A null body or any exception during extraction yields null, which is
                        // reported here as a download error.
                        File[] files = unzipPolicyPackage(response.body(), targetDir);
                        if (files == null || files.length == 0) {
                            emitter.onError(new Exception("Download file error!"));
                        } else {
                            for (int i = 0; i < files.length; i++) {
                                File file = files[i];
                                if (file.isFile() && file.getName().endsWith(".html")) {
									getPrefs(context).putString(KEY_PRIVACY_POLICY_LOCAL ,"file://"+file.getAbsolutePath());
                                    break;
                                }
                            }
                            // Emitted even when no .html file was found; in that case the
                            // previously stored local URL stays.
                            emitter.onNext(data);
                        }
                    }
                } else {
                    emitter.onError(new Exception("No updated"));
                }
                emitter.onComplete();
            }

            @Override
            public ObservableSource<UpdateData> apply(final UpdateData data) throws Exception {
                return Observable.create(emitter -> downloadPolicy(data, context, emitter));
            }

        }).flatMap(new Function<UpdateData,ObservableSource<UpdateData>>() {
            // Stores the new version, which the next check sends, and clears the agreed flag, so
            // isUpdateRequired returns false until AgreeClickListener sets it again.
            private void saveVersionInfo(UpdateData data, Context context, ObservableEmitter emitter) throws Exception {
                if (data.needUpdate) {
                    PreferenceStore prefs = getPrefs(context);
                    prefs.putString(KEY_PRIVACY_POLICY_VERSION, Integer.toString(data.version_code));
                    prefs.putBoolean(KEY_USER_HAS_AGREED, false);
                    emitter.onNext(data);
                } else {
                    emitter.onError(new Exception("No updated"));
                }
                emitter.onComplete();
            }

            @Override
            public ObservableSource<UpdateData> apply(final UpdateData data) throws Exception {
                return Observable.create(new ObservableOnSubscribe<UpdateData>() {
                    @Override
                    public void subscribe(ObservableEmitter<UpdateData> emitter) throws Exception {
                        saveVersionInfo(data, context, emitter);
                    }
                });
            }
        });
    }

    @Nullable
    private File[] unzipPolicyPackage(ResponseBody body, File targetDir) throws IOException {
        File[] files;
        if (body == null) {
            return null;
        }

        InputStream is = null;
        ZipInputStream zis = null;
        OutputStream os = null;

        try {
            is = body.byteStream();
            zis = new ZipInputStream(new BufferedInputStream(is));
            // entries must resolve to a path inside the target folder
            String targetPath = targetDir.getCanonicalPath() + File.separator;

            while (true) {
                ZipEntry entry = zis.getNextEntry();
                if (entry == null) {
                    break;
                }

                File outFile = new File(targetDir, entry.getName());
                // Each entry is resolved against targetDir and compared by canonical path; an
                // entry named ../x.html resolves outside and is only logged. The trailing
                // separator on targetPath stops a sibling folder such as privacy_policy2 from
                // matching the prefix.
                if (outFile.getCanonicalPath().startsWith(targetPath)) {
                    if (entry.isDirectory()) {
                        outFile.mkdirs();
                    } else {
                        File parentFile = outFile.getParentFile();
                        if (!(parentFile == null || parentFile.exists())) {
                            parentFile.mkdirs();
                        }
                        // The existing file is deleted so the new content replaces it entirely.
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        byte[] buf = new byte[BUFFER_SIZE];
                        // Only one output stream is open at a time: the previous entry's stream is
                        // closed here, and the last one is closed in finally.
                        if (os != null) {
                            os.close();
                        }
                        os = new FileOutputStream(outFile);
                        while (true) {
                            // read returns -1 at the end of the current entry, not of the whole
                            // archive, so each file receives only its own bytes.
                            int len = zis.read(buf, 0, BUFFER_SIZE);
                            if (len <= 0) {
                                break;
                            }
                            os.write(buf, 0, len);
                        }
                        os.flush();
                    }
                } else {
                    Log.e("DefaultUserDataCs", "ZipInputStream read SecurityException");
                }
            }

            // Only the direct children of targetDir are listed, so files inside subfolders are not
            // returned.
            files = targetDir.listFiles();
        } catch (Exception e2) {
            e2.printStackTrace();
            files = null;
        } finally {
            // The streams are closed even after a failure; an IOException from close escapes the
            // method, as its signature declares.
            if (is != null) {
                is.close();
            }
            if (zis != null) {
                zis.close();
            }
            if (os != null) {
                os.close();
            }
        }
        return files;
    }

    /**
     * Used when the daily limit blocks a check.
     */
    private static void emitRateLimitError(ObservableEmitter emitter) throws Exception {
        emitter.onError(new Exception("No updated:每天仅请求一次"));
        emitter.onComplete();
    }

    interface VersionService {
        @FormUrlEncoded
        @POST("v2/privacy-policy/check_version")
        Call<CheckVersionResponse> checkVersion(@Field("app_id") String app_id ,@Field("version_code") String version_code ,@Field("platform") String platform);

        @GET
        @Streaming
        Call<ResponseBody> downloadPolicyZip(@Url String url);
    }
	
	private VersionService createVersionService(String url) {
        // Gson converts the check response into CheckVersionResponse.
        VersionService build = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build().create(VersionService.class);
        return build;
    }

    /**
     * Appends one section per recognised permission group: label, <br/>, description, then two
     * <br/>. A null list selects all six groups and an empty list selects none. Location matches
     * fine or coarse location, storage matches read or write, and sections always come in this
     * fixed order.
     */
    protected String buildPermissionDescription(Context context, List<String> list) {
        StringBuilder sb = new StringBuilder();
        int refe = R.string.udc_label_access_fine_location;
        if (list == null || list.contains("android.permission.ACCESS_FINE_LOCATION") || list.contains("android.permission.ACCESS_COARSE_LOCATION")) {
            sb.append(context.getString(refe));
            sb.append("<br/>");
            sb.append(context.getString(R.string.udc_desc_access_fine_location));
            sb.append("<br/>");
            sb.append("<br/>");
        }

        if (list == null || list.contains("android.permission.WRITE_EXTERNAL_STORAGE") || list.contains("android.permission.READ_EXTERNAL_STORAGE")) {
            sb.append(context.getString(R.string.udc_label_write_external_storage));
            sb.append("<br/>");
            sb.append(context.getString(R.string.udc_desc_write_external_storage));
            sb.append("<br/>");
            sb.append("<br/>");
        }
        if (list == null || list.contains("android.permission.QUERY_ALL_PACKAGES")) {
            sb.append(context.getString(R.string.udc_label_query_install_packages));
            sb.append("<br/>");
            sb.append(context.getString(R.string.udc_desc_query_install_packages));
            sb.append("<br/>");
            sb.append("<br/>");
        }

        if (list == null || list.contains("android.permission.CAMERA")) {
            sb.append(context.getString(R.string.udc_label_camera));
            sb.append("<br/>");
            sb.append(context.getString(R.string.udc_desc_camera));
            sb.append("<br/>");
            sb.append("<br/>");
        }

        if (list == null || list.contains("android.permission.RECORD_AUDIO")) {
            sb.append(context.getString(R.string.udc_label_record_audio));
            sb.append("<br/>");
            sb.append(context.getString(R.string.udc_desc_record_audio));
            sb.append("<br/>");
            sb.append("<br/>");
        }
        if (list == null || list.contains("android.permission.READ_PHONE_STATE")) {
            sb.append(context.getString(R.string.udc_label_read_phone_state));
            sb.append("<br/>");
            sb.append(context.getString(R.string.udc_desc_read_phone_state));
            sb.append("<br/>");
            sb.append("<br/>");
        }
        return sb.toString();
    }

    /**
     * The dialog is not cancelable, so only its two buttons end the stream. If building or showing
     * it throws, the exception is printed and the Observable emits false, as if the user declined.
     */
    private Observable<Boolean> showComplianceDialog(final Activity activity, final String msg) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    new ComplianceDialog.Builder(activity)
                            .setTitle(R.string.udc_label_permission_tip_title)
                            .setCancelable(false)
                            .setMessage(msg)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    emitter.onNext(false);
                                    emitter.onComplete();
                                }
                            })
                            .setPositiveButton(R.string.udc_label_request_permission, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    emitter.onNext(true);
                                    emitter.onComplete();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        });
    }



    private String buildShortComplianceText(Context context, List<String> list) {
        return context.getString(R.string.udc_note_welcome)
                + context.getString(R.string.udc_note_compliance_2) + "<br/>"
                + buildPermissionDescription(context, list);
    }

    @Override
    public String formatText(Context context, String permission, Map<String, String> txtMap) {
        String txt = txtMap.get(permission);
        if (TextUtils.isEmpty(txt)) {
            List<String> permissions = new ArrayList<>();
            permissions.add(permission);
            txt = buildPermissionDescription(context, permissions);
        }
        String pattern = "<[^>]*>";
        String pattern1 = "\\s*|\t|\r|\n";
        // Example: "<b>Camera</b> takes photos" becomes "Cameratakesphotos", because every
        // whitespace character is removed first and then anything between < and >.
        return txt.replaceAll(pattern1, "").replaceAll(pattern, "");
    }
}
