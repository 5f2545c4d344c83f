/*
 * Turns a permission array into one HTML string. The loop first reduces the requested permissions
 * to five flags. Then a label and description pair is appended for each set flag, in a fixed
 * order: location, storage, camera, audio, phone. Html.fromHtml renders the result.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.util;

import android.Manifest;
import android.app.Activity;
import android.text.Html;

import com.lordavia.userdatacollection.core.R;

/**
 * Builds the rationale shown before permissions are requested: the intro line, then each requested
 * permission group with its name highlighted in bold and what it is used for. Location covers fine
 * or coarse and storage covers write or read; each group appears once.
 */
public final class HighlightCallback {
    private HighlightCallback() {
    }

    public static CharSequence buildRationale(Activity activity, String[] permissions) {
        StringBuilder sb = new StringBuilder(activity.getString(R.string.udc_note_compliance_2));
        // Collecting flags before appending is what removes duplicates: fine plus coarse location,
        // or one permission passed twice, still sets a single flag.
        boolean location = false, storage = false, camera = false, audio = false, phone = false;
        // A null array skips the loop and returns the intro text alone; permissions outside these
        // five groups are ignored in the same way.
        if (permissions != null) {
            for (String permission : permissions) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                    location = true;
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    storage = true;
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    camera = true;
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    audio = true;
                } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    phone = true;
                }
            }
        }
        // Output order follows these checks, not the array: {CAMERA, ACCESS_COARSE_LOCATION}
        // yields the location entry before the camera entry.
        if (location) {
            append(activity, sb, R.string.udc_label_access_fine_location, R.string.udc_desc_access_fine_location);
        }
        if (storage) {
            append(activity, sb, R.string.udc_label_write_external_storage, R.string.udc_desc_write_external_storage);
        }
        if (camera) {
            append(activity, sb, R.string.udc_label_camera, R.string.udc_desc_camera);
        }
        if (audio) {
            append(activity, sb, R.string.udc_label_record_audio, R.string.udc_desc_record_audio);
        }
        if (phone) {
            append(activity, sb, R.string.udc_label_read_phone_state, R.string.udc_desc_read_phone_state);
        }
        // The single-argument Html.fromHtml is deprecated from API 24 but still turns the <br/>
        // tags into line breaks.
        return Html.fromHtml(sb.toString());
    }

    private static void append(Activity activity, StringBuilder sb, int labelId, int descId) {
        // Each entry is the label, a line break, the description, then a blank line; the strings
        // go in unescaped, so any markup they hold is rendered too.
        sb.append(activity.getString(labelId)).append("<br/>").append(activity.getString(descId)).append("<br/><br/>");
    }
}
