/*
 * Asks for a file name and, for audio, an output format and a fade in/out choice, then reports the
 * result through SaveListener. The name field starts as the given base name plus a timestamp. On
 * save, audio and video names get an extension and are checked against files already in the
 * media-store folder; a clash keeps the dialog open. fileType decides which controls are shown,
 * which extension is added and which listing is checked, and toFileType maps an external 1/2 code
 * onto these types.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.minionscore.utils.entity.Audio;
import com.lordavia.minionscore.utils.entity.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 保存文件对话框
 */

public class FileSaveDialog extends Dialog {
    /**
     * TYPE_AUDIO_FORMAT saves like TYPE_AUDIO but starts with fade unchecked. TYPE_VIDEO and
     * TYPE_OTHER hide both the format and fade controls.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_AUDIO_FORMAT = 11;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_OTHER = 3;
    public static final int TYPE_DEFAULT = TYPE_AUDIO;

    private final int fileType;

    private CheckBox fadeCheckBox;
    private EditText fileNameInput;
    private Spinner formatSpinner;


    /**
     * Spinner labels, mp3 then wav. The selected label itself becomes the file extension, so these
     * strings must be bare extensions.
     */
    private ArrayList<String> formatList;

    private SaveListener saveListener;

    public void setSaveListener(SaveListener saveListener){
        this.saveListener = saveListener;
    }

    /**
     * resources is used only to read the format labels; context builds the spinner adapter.
     */
    public FileSaveDialog(Context context, Resources resources, int fileType, String fileName) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.file_save);
        this.fileType = fileType;
        fadeCheckBox = (CheckBox) findViewById(R.id.rbFadeInOut);
        fadeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Logger.debug("checke:" + b);
            }
        });
        fileNameInput = (EditText) findViewById(R.id.filename);
        // Appends a 14-digit yyyyMMddHHmmss stamp, so a base of "beat" becomes "beat_" followed by
        // the digits. Locale.US keeps the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String date = dateFormat.format(new Date());
        fileNameInput.setText(fileName + "_" + date);
        formatList = new ArrayList<>();
        formatList.add(resources.getString(R.string.mp3));
        formatList.add(resources.getString(R.string.wav));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.audio_type_spinner_item, formatList);
        adapter.setDropDownViewResource(R.layout.audio_type_spinner_dropdown_item);
        formatSpinner = (Spinner) findViewById(R.id.ringtone_type);
        formatSpinner.setAdapter(adapter);
        formatSpinner.setSelection(0);
        formatIndex = 0;
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        // Video and other files have no format or fade choice, so fade is forced off and onSave
        // receives false.
        if (fileType == TYPE_VIDEO || fileType == TYPE_OTHER) {
            findViewById(R.id.ll_type).setVisibility(View.GONE);
            fadeCheckBox.setVisibility(View.GONE);
            fadeCheckBox.setChecked(false);
        }

        if (fileType == TYPE_AUDIO_FORMAT)
            fadeCheckBox.setChecked(false);
    }

    /**
     * An empty name is rejected first and the dialog stays open. With no listener the dialog
     * simply closes. For audio, the selected label is added as the extension, so "beat" with wav
     * selected becomes "beat.wav". For video, ".mp4" is added. TYPE_OTHER passes the name as
     * typed, with no clash check.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = fileNameInput.getText().toString();
            if (TextUtils.isEmpty(name)) {
                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(getContext(), R.string.file_not_empty, 0);
                return;
            }
            if (saveListener != null) {
                if (fileType == TYPE_AUDIO || fileType == TYPE_AUDIO_FORMAT) {
                    name = name + "." + formatList.get(formatSpinner.getSelectedItemPosition());
                    // The exact, case-sensitive match is made against each existing audio's
                    // getArtist value.
                    for (Audio audio : FileUtils.listAudios(CacheDirs.getMediaStorePath(), null)){
                        if (name.equals(audio.getArtist())) {
                            com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(getContext(), R.string.file_is_same,0);
                            return;
                        }
                    }
                } else if (fileType == TYPE_VIDEO) {
                    name = name + ".mp4";
                    // Video names are matched against each video's title in the same folder.
                    for (Video video : FileUtils.listVideos(CacheDirs.getMediaStorePath(), null)){
                        if (name.equals(video.getTitle())) {
                            com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(getContext(), R.string.file_is_same,0);
                            return;
                        }
                    }
                }
                saveListener.onSave(name, fadeCheckBox.isChecked());
            }
            dismiss();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveListener.onCancel();
            dismiss();
        }
    };

    public interface SaveListener {
        void onSave(String fileName, boolean fadeInOut);
        void onCancel();
    }

    private int formatIndex;
    /**
     * Maps 1 to TYPE_AUDIO, 2 to TYPE_VIDEO and anything else, including 0, to TYPE_OTHER. It
     * never returns TYPE_AUDIO_FORMAT or TYPE_NONE.
     */
    public static int toFileType(int type) {
        int fileType = FileSaveDialog.TYPE_OTHER;
        if (type == 1)
            fileType = FileSaveDialog.TYPE_AUDIO;
        else if (type == 2)
            fileType = FileSaveDialog.TYPE_VIDEO;
        return fileType;
    }
}
