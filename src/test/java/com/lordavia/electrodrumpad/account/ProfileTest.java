/*
 * Registers a phone account, then edits the name, sex, birthday and avatar through the profile
 * screens and checks both the server's stored account and what the app shows afterwards. Native
 * graphics mode lets the avatar bitmap be drawn and compressed into a real PNG that the album pick
 * and crop can load.
 */
package com.lordavia.electrodrumpad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Edit the name, sex, birthday and avatar; they are saved on the server and shown again. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AccountJobTest {

    /**
     * Depth-first search returning the first Button in child order, or null when the tree holds
     * none.
     */
    private static Button button(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void editNameSexBirthdayAndAvatar() throws Exception {
        openLoginHub();
        registerByPhone("13800000041", "secret41");
        host.tap("user_name", null);
        host.tap("name_input", null);
        host.type("input", "");
        // An empty name keeps the confirm button disabled.
        assertFalse(host.find("ok").get(0).isEnabled());
        host.type("input", "Drummer41");
        host.tap("ok", null);
        host.pump(1000);
        host.tap("ll_sex", null);
        host.tap("woman", null);
        host.pump(1000);
        host.tap("time", null);
        // Accepts the date picker with its preselected date, which the server check below expects
        // to be today's.
        button(host.topWindow()).performClick();
        host.pump(1000);
        // A 64x64 solid-colour PNG written to a temp file serves as the picture chosen from the
        // album.
        File png = File.createTempFile("face", ".png");
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(255, 128, 0));
        try (FileOutputStream os = new FileOutputStream(png)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        host.tap("ll_user_img", null);
        host.tap("album", null);
        host.pick(png);
        host.pump(3000);
        host.tap("menu_crop", null);
        host.pump(4000);
        // The toast appears only after the crop has been uploaded, which is why the pump is long.
        assertEquals("Saved", toast());

        Calendar today = Calendar.getInstance();
        JsonObject account = JsonParser.parseString(server().account("13800000041")).getAsJsonObject();
        assertEquals("Drummer41", account.get("name").getAsString());
        // Choosing woman is stored as sex 1.
        assertEquals(1, account.get("sex").getAsInt());
        // Calendar months start at 0, so 1 is added, and no field is zero-padded: year Y, month 3,
        // day 5 gives "Y-3-5".
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE),
                account.get("birthday").getAsString());
        assertTrue(account.get("image").getAsString().contains("/user/"));

        host.tap("back", null);
        assertEquals("Drummer41", meName());
        host.tap("user_name", null);
        host.pump(1000);
        assertTrue(host.shows("\"Female\""));
        // After reopening, the avatar is drawn from a loaded bitmap.
        assertTrue(((ImageView) host.find("user_img").get(0)).getDrawable() instanceof BitmapDrawable);
    }
}
