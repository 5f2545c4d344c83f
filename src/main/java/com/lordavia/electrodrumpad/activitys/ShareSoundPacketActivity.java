package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.fragment.ShareSoundPacketFragment;

/**
 * Shows the QR code of a community sound pack for sharing. The pack comes in the extra
 * "EXTRA_SOUND_PACKET_LEAD_BEAN"; without it the screen closes.
 */
public class ShareSoundPacketActivity extends BaseActivity {
    public static final String EXTRA_SOUND_PACKET_LEAD_BEAN = "EXTRA_SOUND_PACKET_LEAD_BEAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        SoundPacketLeadBean soundPacket = (SoundPacketLeadBean) getIntent().getSerializableExtra(EXTRA_SOUND_PACKET_LEAD_BEAN);
        if (soundPacket == null) {
            finish();
            return;
        }
        // After a restart the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root, ShareSoundPacketFragment.newInstance(soundPacket)).commit();
        }
    }
}
