/*
 * Asks for camera plus image storage permission and, once both are granted, opens the scanner for
 * QR and Data Matrix codes through ScanUtil. The permission request uses
 * BaseActivity.PERMISSION_REQUEST_CODE, while ScanUtil.startScan gets the caller's own
 * requestCode.
 */
package com.lordavia.electrodrumpad.utils;

import android.Manifest;
import android.os.Build;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrScanHelper {
    /**
     * 申请权限并启动扫码页面
     */
    public static void requestPermissionsAndScan(BaseActivity activity, final int requestCode) {
        Map<String, String> reqPermissions = new HashMap<>();
        // API 33 and above ask for READ_MEDIA_IMAGES with a tip text; older versions ask for
        // WRITE_EXTERNAL_STORAGE with a null tip.
        if (Build.VERSION.SDK_INT >= 33) {
            reqPermissions.put(Manifest.permission.READ_MEDIA_IMAGES, activity.buildTip(R.string.udc_desc_read_media_photo));
        } else {
            reqPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
        }
        // The camera tip joins two strings with <br/> tags, so it is meant to be read as HTML.
        reqPermissions.put(Manifest.permission.CAMERA, activity.getString(R.string.udc_label_camera) + "<br/>" + activity.getString(R.string.qr_permission_tip) + "<br/><br/>");
        activity.checkAndRequestPermission2(BaseActivity.PERMISSION_REQUEST_CODE, reqPermissions, new AdBaseActivity.PermissionListener() {
            @Override
            public void onPermissionResult(int code, List<String> grantedPermissions, List<String> deniedPermissions, boolean permissionGranted) {
                // Either storage permission together with CAMERA is enough; if any needed one is
                // denied the callback ends with no scan and no message.
                if ((grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) && grantedPermissions.contains(Manifest.permission.CAMERA)) {
                    // 所需权限都已可用
                    HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE, HmsScanBase.DATAMATRIX_SCAN_TYPE).create();

                    ScanUtil.startScan(activity, requestCode, options);
                }
            }
        }, false);
    }
}
