/*
 * Downloads an image over HTTP on a new background thread for each request and hands the result to
 * a static Handler, which updates the target ImageView. The worker thread never touches the view
 * itself. It posts a message that carries either a Pair of view and bitmap or just the view, and
 * the Handler chooses the outcome by the message's what code.
 */
package com.lordavia.electrodrumpad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.widget.ImageView;

import com.lordavia.electrodrumpad.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AvatarLoader {
    public static final int WHAT_IMAGE_LOADED = 1;
    public static final int WHAT_LOAD_ERROR = 2;
    public static final int WHAT_NOT_FOUND = 3;

    private static ImageView imageView;
    private static Context context;

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that first loads
     * this class, so that thread must be the main thread for the view updates below to run on the
     * UI thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_IMAGE_LOADED: {
                    @SuppressWarnings("unchecked")
                    Pair<ImageView, Bitmap> result = (Pair<ImageView, Bitmap>) msg.obj;
                    result.first.setImageBitmap(result.second);
                    break;
                }
                // Decode failures and I/O errors land here, while non-200 responses go to the next
                // case; both show the same drawable, set as the background rather than as the
                // image bitmap.
                case WHAT_LOAD_ERROR: {
                    ((ImageView) msg.obj).setBackgroundResource(R.drawable.head_portrait);
                    break;
                }
                case WHAT_NOT_FOUND: {
                    ((ImageView) msg.obj).setBackgroundResource(R.drawable.head_portrait);
                    break;
                }
            }
        }
    };

    public static void loadImage(final String url, final ImageView imageView, Context context) {
        AvatarLoader.context = context;
        AvatarLoader.imageView = imageView;
        // Each call starts its own thread, and that thread reads the final imageView parameter
        // rather than the static field, so overlapping calls each reply to their own view.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL myurl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    int code = conn.getResponseCode();
                    // Only status 200 is read; any other code, such as 404 or 500, posts
                    // WHAT_NOT_FOUND.
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        // decodeStream gives null when the bytes are not a decodable image, and
                        // that case is reported as a load error.
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        if (bm != null) {
                            Message msg = Message.obtain();
                            msg.obj = new Pair<ImageView, Bitmap>(imageView, bm);
                            msg.what = WHAT_IMAGE_LOADED;
                            handler.sendMessage(msg);
                        } else {
                            handler.obtainMessage(WHAT_LOAD_ERROR, imageView).sendToTarget();
                        }
                        is.close();
                    } else {
                        handler.obtainMessage(WHAT_NOT_FOUND, imageView).sendToTarget();
                    }
                } catch (IOException e) {
                    // A malformed URL also ends up here, because MalformedURLException is an
                    // IOException.
                    e.printStackTrace();
                    handler.obtainMessage(WHAT_LOAD_ERROR, imageView).sendToTarget();
                }
            }
        }.start();
    }
}
