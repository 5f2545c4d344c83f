/*
 * Pause menu for a course. It blocks back-key and outside-touch dismissal, shows the current and
 * course names, and routes each button to a CourseStopListener method. Some buttons close the
 * dialog after their callback; others leave it open.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.electrodrumpad.R;

public class CourseStopDialog extends Dialog implements View.OnClickListener {
    private CourseStopListener listener;
    private TextView courseNameText;
    private TextView nameText;
    private Context context;

    /**
     * context is stored only after the private constructor has finished building the view.
     */
    public CourseStopDialog(Context context, CourseStopListener listener, String currName, String courseName){
        this(context, R.style.loading_dialog, listener, currName, courseName);
        this.context = context;
    }

    private CourseStopDialog(Context context, @StyleRes int theme, CourseStopListener listener, String currName, String courseName) {
        super(context, theme);
        setContentView(R.layout.dialog_course_stop);
        // With both of these off, the dialog closes only through its own buttons or a dismiss call
        // from code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.listener = listener;

        courseNameText = (TextView) findViewById(R.id.course_name);
        courseNameText.setText(currName);
        // The name view id comes from a different module's R class than the rest.
        nameText = (TextView) findViewById(com.lordavia.ad.ttcontent.R.id.name);
        nameText.setText(courseName);
        findViewById(R.id.course_list).setOnClickListener(this);
        findViewById(R.id.listen).setOnClickListener(this);
        findViewById(R.id.play_reset).setOnClickListener(this);
        findViewById(com.lordavia.core.R.id.back).setOnClickListener(this);
        findViewById(R.id.go_no).setOnClickListener(this);
        findViewById(R.id.record_video).setOnClickListener(this);
        findViewById(R.id.record_audio).setOnClickListener(this);
        findViewById(R.id.lightshow).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Course list, video recording and audio recording keep the dialog open. Listen, reset,
        // back and go_no dismiss after their callback, and lightshow dismisses without any
        // callback. A null listener still lets the dismissing buttons close the dialog.
        if (v.getId() == R.id.course_list) {
            if (listener != null) {
                listener.onCourseList();
            }
        } else if (v.getId() == R.id.listen) {
            if (listener != null) {
                listener.onListen();
            }
            dismiss();
        } else if (v.getId() == R.id.play_reset) {
            if (listener != null) {
                listener.onReset();
            }
            dismiss();
        } else if (v.getId() == com.lordavia.core.R.id.back) {
            if (listener != null) {
                listener.onBack();
            }
            dismiss();
        } else if (v.getId() == R.id.go_no) {
            if (listener != null) {
                listener.onGoNo();
            }
            dismiss();
        } else if (v.getId() == R.id.record_video) {
            if (listener != null) {
                listener.onRecordVideo();
            }
        } else if (v.getId() == R.id.record_audio) {
            if (listener != null) {
                listener.onRecordAudio();
            }
        } else if (R.id.lightshow == v.getId()) {
            dismiss();
        }
    }

    public interface CourseStopListener {
        void onCourseList();

        void onListen();

        void onReset();

        void onBack();

        void onGoNo();

        void onRecordVideo();

        void onRecordAudio();
    }
}
