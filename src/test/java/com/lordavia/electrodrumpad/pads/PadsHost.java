package com.lordavia.electrodrumpad.pads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement;
import com.lordavia.electrodrumpad.host.JobTest;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.minionsaudioengine.SoundPoolPlayer;
import java.lang.reflect.Field;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The pads screen as a user reaches it (catalogue, download, play), with the parts of the platform that Robolectric
 * leaves to the test: the sound pool's load reports, a finger on a pad.
 */
public abstract class PadsHost extends JobTest {

    /**
     * The app's singletons outlive the test's app in this runner: start as a new install would, logged out and with
     * no sound engine yet.
     */
    @Before
    public void newProcess() throws Exception {
        UserRepository.getInstance().deleteUserFile();
        Field f = SoundPlayer.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the app, opens the pack of that name from the catalogue (downloading it first): its pads screen. */
    protected void openPack(String name) throws Exception {
        startApp();
        reopenPack(name);
    }

    /** From the main screen, opens the pack of that name (a downloaded pack opens at once, others through its dialog). */
    protected void reopenPack(String name) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecyclerView list = (RecyclerView) host.find("audioListView").get(0);
        int title = host.top().getResources().getIdentifier("fileName", "id", host.top().getPackageName());
        for (int n = 0; n < list.getAdapter().getItemCount(); n++) {
            list.scrollToPosition(n);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            TextView text = holder == null ? null : holder.itemView.findViewById(title);
            if (text != null && name.contentEquals(text.getText())) {
                host.tap("audioListView", n);
                break;
            }
        }
        if (!host.find("sound_download").isEmpty()) {
            host.tap("sound_download", null);
            host.pump(3000);
        }
        if (!host.find("start").isEmpty()) {
            host.tap("start", null);
        }
        host.pump(2000);
        samplesLoaded();
        dismissGuides();
    }

    /** The sound pool reports every sample of the open pack decoded, as Android's does once it has loaded them. */
    protected void samplesLoaded() throws Exception {
        for (SoundElement e : SoundPlayer.getInstance().getAllElements()) {
            shadowOf(pool()).notifyPathLoaded(path(e.getName()), true);
        }
        host.pump(300);
    }

    /** Taps through the first-visit guides that lie over the pads screen. */
    protected void dismissGuides() {
        ViewGroup decor = (ViewGroup) host.top().getWindow().getDecorView();
        for (int i = 0; i < 10; i++) {
            View last = decor.getChildAt(decor.getChildCount() - 1);
            if (!last.getClass().getSimpleName().equals("HighlightView")) {
                break;
            }
            last.performClick();
            host.pump(200);
        }
    }

    /** The sample file of a pad of the open pack. */
    protected static String path(String pad) {
        return SoundPlayer.getInstance().getElement(pad).getPath().replace("SE://local_file/", "");
    }

    /** How often the sound pool was asked to play that pad's sample. */
    protected static int plays(String pad) throws Exception {
        return shadowOf(pool()).getPathPlaybacks(path(pad)).size();
    }

    protected static SoundPool pool() throws Exception {
        Field f = SoundPoolPlayer.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(SoundPlayer.getInstance());
    }

    /**
     * Draws the top window once after letting time pass, as the display's next frames would (Robolectric draws none):
     * scrolling views such as the pads pager finish their animation on a frame.
     */
    protected void frame() {
        host.pump(500);
        View root = host.topWindow();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888)));
        host.pump(100);
    }

    /** Puts a finger on the pad with that id; returns whether the pad lit up while held. */
    protected boolean touch(String pad) {
        View v = host.find(pad).get(0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        Activity a = host.top();
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.pump(100);
        boolean lit = v.isPressed();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.pump(200);
        return lit;
    }
}
