/*
 * Runs whole recording jobs on the Alien A pack. Each test records a short performance through the
 * record menu, saves it, then checks the file written under the media store path, the screens that
 * open on it and the intents handed to other apps. perform() and until() are shared by all tests.
 * until() polls because encoding and muxing run in real time, while the assertions read results
 * through FileUtils, ShadowToast and the host's screen text. The points test first registers a new
 * user in the app, taking the code from the server's last message to that phone.
 */
package com.lordavia.electrodrumpad.pads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.entity.Audio;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Record a performance as audio or video, manage the recordings, make a music video of one. */
public class RecordJobTest extends PadsHost {

    /** Plays two pads between starting and stopping a recording of that kind (the record menu's entry). */
    private void perform(String kind) throws Exception {
        // Tapping record again at the end stops the recording, and the pads are played a second
        // apart so both fall inside it.
        host.tap("record", null);
        host.tap(kind, null);
        host.pump(4000);
        touch("A_1_1");
        host.pump(1000);
        touch("A_2_1");
        host.pump(1000);
        host.tap("record", null);
        host.pump(3000);
    }

    /** Lets the app run until the condition holds: its encoders and muxer work in real time (at most 15 s). */
    private void until(BooleanSupplier done) {
        // Thirty rounds of 500 ms give the 15 s ceiling. The loop stops early once the condition
        // holds and never fails on timeout, which leaves failure to the caller's assertions.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            host.pump(500);
        }
    }

    @Test
    public void anAudioRecordingIsSavedUnderItsNameWithThePadsInIt() throws Exception {
        openPack("Alien A");
        perform("ll_record_audio");
        host.type("filename", "My take");
        host.tap("ringtone_type", 1);
        host.tap("save", null);
        host.pump(3000);
        assertTrue(host.screen(), host.shows("tvFileName MaterialTextView \"My take.wav\""));
        List<Audio> audios = FileUtils.listAudios(CacheDirs.getMediaStorePath(), null);
        assertEquals(1, audios.size());
        byte[] wav = Files.readAllBytes(new File(audios.get(0).getFilePath()).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // Skips a 44-byte WAV header and reads 16-bit little-endian samples; the peak must exceed
        // 1000 out of 32767, so a silent file fails.
        ByteBuffer pcm = ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        int loud = 0;
        while (pcm.remaining() >= 2) {
            loud = Math.max(loud, Math.abs(pcm.getShort()));
        }
        assertTrue("the pads are heard in the file: " + loud, loud > 1000);
    }

    @Test
    public void aVideoRecordingGoesThroughTheMuxerAndOpensInTheVideoDetail() throws Exception {
        openPack("Alien A");
        perform("ll_record_video");
        host.type("filename", "My clip");
        host.tap("save", null);
        // The video only shows up in the listing after the muxer finishes, so the test polls the
        // listing.
        until(() -> !FileUtils.listVideos(CacheDirs.getMediaStorePath(), null).isEmpty());
        assertEquals("VideoDetailActivity", host.top().getClass().getSimpleName());
        File clip = new File(FileUtils.listVideos(CacheDirs.getMediaStorePath(), null).get(0).getFilePath());
        assertEquals("My clip.mp4", clip.getName());
        // A size above 4096 bytes is taken as a sign that both frames and sound were written.
        assertTrue("frames and sound muxed", clip.length() > 4096);
    }

    @Test
    public void recordingsArePlayedRenamedSetAsRingtoneAndDeleted() throws Exception {
        openPack("Alien A");
        perform("ll_record_audio");
        host.type("filename", "Take one");
        host.tap("save", null);
        host.view("tvFileName"); // the saved recording's detail
        host.back();
        host.tap("back", null);
        host.pump(1000);
        host.tap("text_hotel", null);
        host.tap("cl_record", null);
        host.pump(1000);
        assertEquals("RecordActivity", host.top().getClass().getSimpleName());
        // Only the year's first digit is matched, so any date from 2000 to 2999 passes.
        assertTrue(host.screen(), host.shows("Created: 2")); // the recording's date, this century
        host.tap("audioListView", 0);
        host.pump(1200);
        // About 1.2 s after playback starts, the current time reads 00:01.
        assertTrue(host.screen(), host.shows("tvCurrentTime MaterialTextView \"00:01\""));
        host.type("edit_file_name", "Best take");
        host.back();
        host.pump(1000);
        // The rename takes effect when back leaves the field, and the check below confirms that
        // the file on disk was renamed too.
        assertTrue(host.shows("fileName MaterialTextView \"Best take.mp3\""));
        Audio renamed = FileUtils.listAudios(CacheDirs.getMediaStorePath(), null).get(0);
        assertEquals("Best take.mp3", new File(renamed.getFilePath()).getName());

        host.tap("audioListView", 0);
        host.tap("butSetPhoneRinging", null);
        // Compares the system's default ringtone URI with the recording's content URI.
        assertEquals(renamed.getUri(), android.media.RingtoneManager.getActualDefaultRingtoneUri(host.top(),
                android.media.RingtoneManager.TYPE_RINGTONE));

        host.tap("audioListView", 0);
        host.tap("btnDelete", null);
        host.tap("yes", null);
        host.pump(1000);
        // Deletion is checked both on disk and in the list's text.
        assertFalse(new File(renamed.getFilePath()).exists());
        assertFalse(host.screen().contains("Best take.mp3"));
    }

    @Test
    public void aRecordingIsSavedAsAMusicVideoFromItsDetail() throws Exception {
        openPack("Alien A");
        perform("ll_record_audio");
        host.type("filename", "For mv");
        host.tap("save", null);
        until(() -> !host.find("butSaveAsVideo").isEmpty());
        host.tap("butSaveAsVideo", null);
        host.pump(1000);
        assertEquals("AudioToMVActivity", host.top().getClass().getSimpleName());
        assertTrue(host.shows("tvTitle MaterialTextView \"Save as video\""));
        // The toast count is taken before saving, so until() waits for a toast that appears after
        // the tap.
        int toasts = ShadowToast.shownToastCount();
        host.tap("butSave", null);
        until(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(host.news().contains("toast: Saved"));
        File[] made = CacheDirs.getVideosDir(host.top()).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, made.length);
        assertTrue("picture frames and sound muxed", made[0].length() > 4096);
        host.tap("other", null);
        assertTrue(String.join("\n", host.news()).contains("android.intent.action.SEND"));
    }

    @Test
    public void sharingARecordedVideoEarnsPoints() throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("user_name", null);
        host.tap("reg", null);
        host.tap("reg", null);
        host.tap("check_agree", null);
        host.type("phone_input", "13800000077");
        host.tap("get_code", null);
        host.pump(1000);
        // The code is taken from the server's last message to that number; if none was sent,
        // find() fails and group(1) throws.
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("code is (\\d+)")
                .matcher(String.valueOf(server().lastMessage("13800000077")));
        code.find();
        host.type("code_input", code.group(1));
        host.type("password_input", "secret12");
        host.type("password_input_two", "secret12");
        host.tap("register_tv", null);
        host.pump(3000);
        host.tap("skip", null);
        host.pump(1000);
        host.tap("back", null);
        host.tap("text_clothes", null);
        reopenPack("Alien A");
        perform("ll_record_video");
        host.tap("save", null);
        host.pump(3000);
        assertTrue(host.shows("Share your video to earn points"));
        host.tap("butShare", null);
        host.tap("share_system", null);
        host.pump(2000);
        assertTrue(String.join("\n", host.news()).contains("android.intent.action.SEND video/*"));
        assertTrue(host.screen(), host.shows("Thanks for sharing: +10 points"));
    }
}
