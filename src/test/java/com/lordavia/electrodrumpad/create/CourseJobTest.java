package com.lordavia.electrodrumpad.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.host.JobTest;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.minionsaudioengine.SoundPoolPlayer;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** A guided course and the light-show course. */
public class CourseJobTest extends JobTest {

    /** The repository outlives the test's app in this runner: start as a new install, logged out. */
    @Before
    public void loggedOut() {
        UserRepository.getInstance().deleteUserFile();
    }

    /** Taps the pack of that name in the catalogue's first list: its dialog. */
    private void tapPack(String name) {
        RecyclerView list = (RecyclerView) host.find("audioListView").get(0);
        for (int n = 0; n < list.getAdapter().getItemCount(); n++) {
            list.scrollToPosition(n);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.fileName);
            if (title != null && name.contentEquals(title.getText())) {
                host.tap("audioListView", n);
                return;
            }
        }
        throw new IllegalArgumentException("no pack " + name);
    }

    /** Lets the platform's sound pool report every sample of the pack loaded, as Android does once decoded. */
    private static void samplesLoaded() throws Exception {
        Field f = SoundPoolPlayer.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(SoundPlayer.getInstance());
        for (SoundElement e : SoundPlayer.getInstance().getAllElements()) {
            shadowOf(pool).notifyPathLoaded(e.getPath().replace("SE://local_file/", ""), true);
        }
    }

    /** Plays the course as a player who hits each step's pads while its marker is in the hit range, until the score shows. */
    private void play(boolean hitting) throws Exception {
        // Frames come with the clock, as on a device, instead of running the markers' animations to their end at once.
        ShadowChoreographer.setPaused(true);
        Set<String> hit = new HashSet<>();
        for (int t = 0; t < 3000 && host.find("practice_result").isEmpty(); t++) {
            Object btn = field(host.top(), "currentBtn");
            if (hitting && btn != null) {
                for (String tune : (String[]) field(btn, "tunes")) {
                    if (!"-1".equals(tune) && hit.add(field(btn, "index") + tune)) {
                        touch(host.find(tune).get(0));
                    }
                }
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        host.pump(500);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Touches the pad as a finger would: down, then up. */
    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        host.top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.top().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the first lesson of the course pack Alien A: from its dialog to the pads, the course list, the lesson. */
    private void openFirstLesson() throws Exception {
        tapPack("Alien A");
        if (!host.find("sound_download").isEmpty()) {
            host.tap("sound_download", null);
            host.pump(3000);
        }
        host.tap("start", null);
        host.pump(2000);
        host.tap("course", null);
        host.pump(1000);
        host.tap("rootView", 0);
        host.pump(1500);
        samplesLoaded();
    }

    @Test
    public void aPlayedCourseIsScoredRecordedAndUnlocksTheNext() throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("user_name", null);
        host.tap("reg", null);
        host.tap("reg", null);
        host.tap("check_agree", null);
        host.type("phone_input", "13800000027");
        host.tap("get_code", null);
        host.pump(500);
        host.type("code_input", server().lastMessage("13800000027").replaceAll(".*code is (\\d+).*", "$1"));
        host.type("password_input", "secret12");
        host.type("password_input_two", "secret12");
        host.tap("register_tv", null);
        host.pump(2000);
        host.tap("skip", null);
        host.pump(3000);
        host.tap("back", null); // closes the welcome-points dialog
        host.tap("text_clothes", null);
        host.pump(1000);
        openFirstLesson();
        play(true);
        assertTrue(host.shows("practice_result MaterialTextView \"Score: 100\""));
        assertTrue(host.shows("unlock_need MaterialTextView \"Next step unlocked\""));
        String account = server().account("13800000027");
        assertTrue(account, account.contains("\"40\":[100,100,1]") && account.contains("\"41\":[0,0,1]"));
    }

    @Test
    public void aCourseWithoutHitsScoresNothingAndUnlocksNothing() throws Exception {
        startApp();
        openFirstLesson();
        play(false);
        assertTrue(host.shows("practice_result MaterialTextView \"Score: 0\""));
        assertTrue(host.shows("unlock_need MaterialTextView \"Score 70 to unlock the next step\""));
        assertEquals(0, SoundPacketDao.getInstance().queryUserCourse(40, -1).getBest_score());
        assertEquals(null, SoundPacketDao.getInstance().queryUserCourse(41, -1));
    }
    /** The light-show course of a pack in the light-show format (res.info version 2), played from its start. */
    @Test
    public void aPlayedLightShowCourseIsScoredAndReachesTheServer() throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("user_name", null);
        host.tap("reg", null);
        host.tap("reg", null);
        host.tap("check_agree", null);
        host.type("phone_input", "13800000028");
        host.tap("get_code", null);
        host.pump(500);
        host.type("code_input", server().lastMessage("13800000028").replaceAll(".*code is (\\d+).*", "$1"));
        host.type("password_input", "secret12");
        host.type("password_input_two", "secret12");
        host.tap("register_tv", null);
        host.pump(2000);
        host.tap("skip", null);
        host.pump(3000);
        host.tap("back", null); // closes the welcome-points dialog
        host.tap("text_clothes", null);
        host.pump(1000);
        tapPack("Alien Lights");
        host.tap("sound_download", null);
        host.pump(3000);
        host.tap("start", null);
        host.pump(2000);
        host.tap("course", null);
        host.pump(1000);
        host.tap("rootView", 0);
        host.pump(1500);
        assertEquals(host.screen(), "LightShowActivity", host.top().getClass().getSimpleName());
        samplesLoaded();
        ShadowChoreographer.setPaused(true);
        Set<String> hit = new HashSet<>();
        // The pads of the note whose marker is in the hit range (the game view's current hint), each once.
        for (int t = 0; t < 3000 && host.find("practice_result").isEmpty(); t++) {
            Object btn = field(host.top(), "currentPadHint");
            for (String tune : btn == null ? new String[0] : (String[]) field(btn, "tunes")) {
                if (!"-1".equals(tune) && hit.add(field(btn, "index") + tune)) {
                    touch(host.find(tune).get(0));
                }
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        host.pump(500);
        assertTrue(host.shows("practice_result MaterialTextView \"Score: 100\""));
        String account = server().account("13800000028");
        assertTrue(account, account.contains("\"60\":[100,100,1]") && account.contains("\"61\":[0,0,1]"));
    }
}
