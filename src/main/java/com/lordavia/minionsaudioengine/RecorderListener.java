/*
 * Defines the callbacks for a recording flow: cancel, prepare, start, complete and a view
 * transition. Results come back through ResultListener. ProgressListener adds start and cancel
 * events, and ErrorListener reports an error code with a message.
 */
package com.lordavia.minionsaudioengine;

import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

public interface RecorderListener {
    void cancel();

    void onPrepared(ResultListener listener);

    void onStarted(ResultListener listener);

    interface ProgressListener extends ResultListener {
        void onStart();

        void onCancelled();
    }

    interface ErrorListener{
        void onError(int error, String msg);
    }

    /**
     * The file path and the needEncode flag describe the finished recording. Failures are reported
     * through the ErrorListener.
     */
    void onComplete(ErrorListener errorListener, String filePath, boolean needEncode);

    /**
     * onTransition requires API level 21 (Lollipop) or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void onTransition(View view, ResultListener transitionListener, String soundPicPath);

    interface ResultListener {
        void onSuccess();

        void onFailed();
    }
}
