package com.lordavia.electrodrumpad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lordavia.electrodrumpad.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network access runs on a new thread for each call. The view is only touched from the handler.
 */
public class AvatarLoader {
    public static final int WHAT_IMAGE_LOADED = 1;
    public static final int WHAT_LOAD_ERROR = 2;
    public static final int WHAT_NOT_FOUND = 3;

    private static ImageView imageView;
    private static Context context;

    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_IMAGE_LOADED: {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    imageView.setImageBitmap(bitmap);
                    break;
                }
                case WHAT_LOAD_ERROR: {
                    // Both failure cases show the same placeholder, set as the background rather
                    // than as the image.
                    imageView.setBackgroundResource(R.drawable.head_portrait);
                    break;
                }
                case WHAT_NOT_FOUND: {
                    imageView.setBackgroundResource(R.drawable.head_portrait);
                    break;
                }
            }
        }
    };

    public static void loadImage(final String url, ImageView imageView, Context context) {
        AvatarLoader.context = context;
        AvatarLoader.imageView = imageView;
        new Thread() {
            @Override
            public void run() {
                try {
                    URL myurl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
                    conn.setRequestMethod("GET");
                    // Only connecting is capped, at 10,000 ms. No read timeout is set here.
                    conn.setConnectTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        Message msg = Message.obtain();
                        msg.obj = bm;
                        msg.what = WHAT_IMAGE_LOADED;
                        handler.sendMessage(msg);
                        is.close();
                    } else {
                        // Any status other than 200 shows the placeholder.
                        handler.sendEmptyMessage(WHAT_NOT_FOUND);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only IOException is caught. That includes a malformed URL, since
                    // MalformedURLException is an IOException.
                    handler.sendEmptyMessage(WHAT_LOAD_ERROR);
                }
            }
        }.start();
    }
}
