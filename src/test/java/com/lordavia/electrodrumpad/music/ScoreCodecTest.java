/*
 * Checks how ScoreCodec parses light score text into a track's events and formats them back,
 * including which key codes and colours survive.
 */
package com.lordavia.electrodrumpad.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The light score text that light shows are saved in and replayed from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScoreCodecTest {

    /**
     * Copies the track's events into a list so the tests can index them.
     */
    private static List<MusicEvent> events(MusicTrack track) {
        List<MusicEvent> list = new ArrayList<>();
        for (MusicEvent e : track) {
            list.add(e);
        }
        return list;
    }

    @Test
    public void keyCodesMapToNotesBothWays() {
        List<MusicEvent> parsed = events(ScoreCodec.parse("开81色6\n开15色6\n开85色6\n关18\n等250\n"));
        assertEquals("C1", parsed.get(0).getNote());
        assertEquals("C6", parsed.get(1).getNote());
        assertEquals("G#3", parsed.get(2).getNote());
        assertEquals(MusicTrack.EventType.TURN_OFF, parsed.get(3).getType());
        assertEquals("D#6", parsed.get(3).getNote());
        assertEquals(250, parsed.get(4).getDelay());
        assertEquals(5, parsed.get(0).getVelocity());

        // The input has a CRLF ending and no final newline, yet format writes every line ending in
        // a plain newline, so both are normalised.
        assertEquals("开81色6\n开15色6\n开85色6\n关18\n等250\n", ScoreCodec.format(ScoreCodec.parse(
                "开81色6\r\n开15色6\n开85色6\n关18\n等250")));
    }

    @Test
    public void colourOneTurnsOffAndUnknownKeysAreDropped() {
        // Only the first line survives: colour 1 makes it a TURN_OFF of C2 with velocity 0, while
        // keys 19 and 20 and the plain text line are dropped.
        List<MusicEvent> parsed = events(ScoreCodec.parse("开51色1\n开19色6\n关20\nnoise\n"));
        assertEquals(1, parsed.size());
        assertEquals(MusicTrack.EventType.TURN_OFF, parsed.get(0).getType());
        assertEquals("C2", parsed.get(0).getNote());
        assertEquals(0, parsed.get(0).getVelocity());
        assertNull(events(ScoreCodec.parse("等7")).get(0).getNote());
    }
}
