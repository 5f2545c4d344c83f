/*
 * Prepares the pad game for the current course when run, after loading the sound packet pads and
 * restarting padGameView with the course and packets. If SoundPlayer's checkFiles accepts the
 * activity's pad locations, it marks the pads ready, resets course state, switches each pad on or
 * off to match the course, and shows the points for the current bar. Otherwise it only registers
 * the activity's audioCallback with SoundPlayer and leaves the pads untouched.
 */
package com.lordavia.electrodrumpad.activitys;

import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.lordavia.electrodrumpad.widget.PadView;

/**
 * Sets up the pad game for the current course and enables only the pads the course uses.
 */
class LightShowLoader implements Runnable {
    final LightShowActivity outerActivity;
    final LightShowActivity target;

    LightShowLoader(LightShowActivity activity, LightShowActivity target) {
        this.outerActivity = activity;
        this.target = target;
    }

    @Override
    public void run() {
        target.loadSoundPacketPads();
        target.padGameView.setCourse(target.course, target.packets);
        target.padGameView.restart();
        // The pad setup below runs only when checkFiles accepts padLocations; padsReady stays
        // unchanged otherwise.
        if (SoundPlayer.getInstance().checkFiles(target.padLocations)) {
            target.padsReady = true;
            target.resetCourseState();
            for (PadView padView : target.padViewsByLocation.values()) {
                String padName = target.getResources().getResourceEntryName(padView.getId());
                // A pad is matched by its XML id name, so a pad whose id name is absent from the
                // course's pads_location list is disabled.
                if (!target.courseBase.getPads_location().contains(padName)) {
                    padView.setEnabled(false);
                } else {
                    padView.setEnabled(true);
                }
            }
            // barIndex must point inside courseBars, or this lookup throws.
            target.showPadPoints(target.courseBars[target.barIndex].getTunes());
        } else {
            SoundPlayer.getInstance().setListener(target.audioCallback);
        }
    }
}
