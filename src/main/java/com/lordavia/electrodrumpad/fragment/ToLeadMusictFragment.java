package com.lordavia.electrodrumpad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.activitys.ToLeadMusicActivity;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.utils.QrScanHelper;

/**
 * Import of a community ("lead") pack by its code: typed in, or read from a QR code, either passed
 * in the arguments under ToLeadMusicActivity.EXTRA_QR_RESULT_KEY or scanned here (the scan result
 * comes back through ToLeadMusicActivity.onActivityResult to fetchSoundPack).
 */
public class ToLeadMusictFragment extends Fragment {
    private EditText codeEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_to_lead_music, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        codeEdit = view.findViewById(R.id.lead_code);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrScanHelper.requestPermissionsAndScan((BaseActivity) getActivity(), ToLeadMusicActivity.REQUEST_SCAN_QR);
            }
        });
        view.findViewById(R.id.import_lead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchSoundPack(codeEdit.getText().toString().trim());
            }
        });
        String code = getArguments() == null ? null : getArguments().getString(ToLeadMusicActivity.EXTRA_QR_RESULT_KEY);
        if (!TextUtils.isEmpty(code)) {
            fetchSoundPack(code);
        }
    }

    /**
     * Shows the code and opens the community pack it names. Only packs already imported on this
     * device (packet_lead_table, looked up by their uuid) are found: the backend offers no look-up
     * of a pack by its code.
     */
    public void fetchSoundPack(String code) {
        if (codeEdit != null) {
            codeEdit.setText(code);
        }
        if (TextUtils.isEmpty(code)) {
            i.b(getActivity(), R.string.h4_lead_code_empty, Toast.LENGTH_SHORT);
            return;
        }
        SoundPacketLeadBean packet = SoundPacketDao.getInstance().queryLeadPacketByUuid(code);
        if (packet == null) {
            i.b(getActivity(), R.string.h4_lead_not_found, Toast.LENGTH_SHORT);
            return;
        }
        SoundPacketUtils.openLeadPads(getActivity(), packet);
        getActivity().finish();
    }
}
