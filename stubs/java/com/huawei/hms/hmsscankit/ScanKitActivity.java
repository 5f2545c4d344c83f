/*
 * Decodes the picked picture with ZXing and only ever tries QR and Data Matrix: a request for
 * ALL_SCAN_TYPE, or for any other type, falls back to these two formats, unlike HMS Scan Kit,
 * whose full-type scan also reads other 1D and 2D codes; the HmsScan it returns carries nothing
 * but the decoded text.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for HMS Scan Kit's scanner screen (com.huawei.hms:scan, not served by Maven Central):
 * instead of the camera it asks for a picture, reads the QR or Data Matrix code in it with ZXing
 * and answers RESULT_OK with the {@link HmsScan} under {@link ScanUtil#RESULT}; a picture without a
 * code, or no picture, answers RESULT_CANCELED.
 */
public class ScanKitActivity extends Activity {
    static final String EXTRA_SCAN_TYPES = "ScanKitActivity.scanTypes";
    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) return;
        String value = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            value = decode(data.getData());
        }
        if (value != null) {
            setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, new HmsScan(value)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Reads the code in the picture, or null when there is none.
     */
    private String decode(Uri uri) {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats(getIntent().getIntArrayExtra(EXTRA_SCAN_TYPES)));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    private static List<BarcodeFormat> formats(int[] scanTypes) {
        List<BarcodeFormat> formats = new ArrayList<>();
        if (scanTypes != null) {
            for (int type : scanTypes) {
                if (type == HmsScanBase.QRCODE_SCAN_TYPE) formats.add(BarcodeFormat.QR_CODE);
                if (type == HmsScanBase.DATAMATRIX_SCAN_TYPE) formats.add(BarcodeFormat.DATA_MATRIX);
            }
        }
        if (formats.isEmpty()) {
            formats.add(BarcodeFormat.QR_CODE);
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        return formats;
    }
}
