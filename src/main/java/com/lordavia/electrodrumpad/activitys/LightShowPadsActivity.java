package com.lordavia.electrodrumpad.activitys;

/**
 * Free-play pads screen for packets of packet_info_version 2 (the version the pack editor
 * writes). It takes the same "EXTRA_SOUND_PACKET" extra as PadsActivity and plays the pads the
 * same way: the pad model, samples, loops and recording all come from PadsActivity.
 */
public class LightShowPadsActivity extends PadsActivity {
}
