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
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.utils.QrScanHelper;
import com.lordavia.electrodrumpad.widget.SoundPacketDialog;

import org.json.JSONException;
import org.json.JSONObject;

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
     * Shows the code and opens the community pack it names: a pack already imported on this device
     * (packet_lead_table, looked up by its uuid) opens at once; else the code itself describes the
     * pack (the backend offers no look-up of a pack by its code), and the pack dialog downloads it.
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
        if (packet != null) {
            SoundPacketUtils.openLeadPads(getActivity(), packet);
            getActivity().finish();
            return;
        }
        packet = parseCode(code);
        if (packet == null) {
            i.b(getActivity(), R.string.h4_lead_not_found, Toast.LENGTH_SHORT);
            return;
        }
        SoundPacketLeadBean saved = SoundPacketDao.getInstance().queryLeadPacketByUuid(packet.getUuid());
        if (saved != null && saved.isExitWholeCacheFile()) {
            SoundPacketUtils.openLeadPads(getActivity(), saved);
            getActivity().finish();
            return;
        }
        // Display mode 2: the dialog's start button closes this screen before the pads open.
        new SoundPacketDialog(getActivity(), packet, -1, null, 2).show();
    }

    /**
     * Reads a pack's code: a JSON object with the pack's uuid, packet_name and packet_url (CDN path
     * or asset URL), and optionally artist, artist_id, icon_url, listen_url, type, pad_model,
     * music_model, diffculty, has_course and updated_at. The code is kept as the pack's lead code,
     * which the share screen shows again as a QR code. Returns null for anything else.
     */
    private static SoundPacketLeadBean parseCode(String code) {
        try {
            JSONObject o = new JSONObject(code);
            if (TextUtils.isEmpty(o.optString("uuid")) || TextUtils.isEmpty(o.optString("packet_name"))
                    || TextUtils.isEmpty(o.optString("packet_url"))) {
                return null;
            }
            return new SoundPacketLeadBean(0, o.getString("uuid"), code, o.getString("packet_name"),
                    o.optString("artist"), o.optInt("artist_id", 0), 0, 0, o.getString("packet_url"),
                    o.optString("icon_url"), o.optString("type"), o.optString("listen_url"),
                    o.optInt("pad_model", SoundPacketBase.PADMODEL_24), "0", o.optInt("music_model", 0),
                    o.optInt("diffculty", 1), o.optInt("has_course", 0), o.optString("updated_at"), 0);
        } catch (JSONException e) {
            return null;
        }
    }
}
