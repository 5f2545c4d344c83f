/*
 * Drives the app through the host helper, which taps views by id (with a list position or null),
 * types, picks files and pumps time, then checks the screens and the server's records through
 * SignedInJobTest's admin helpers. Each test calls startApp or startSignedIn first. Each signed-in
 * test uses its own phone number and its own ticket text, because ticket(text) returns the first
 * ticket whose first record matches that text exactly.
 */
package com.lordavia.electrodrumpad.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;

/** Help and FAQ from the server's questions, feedback with pictures, following a ticket. */
public class FeedbackTest extends SignedInJobTest {

    /** A small picture in the gallery, as a user would pick it. */
    private static File picture() throws Exception {
        File f = File.createTempFile("shot", ".png");
        // The try block closes the stream before the path is returned, so the PNG is complete when
        // the picker gets it; PNG is lossless, so the quality of 100 has no effect.
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void helpShowsTheServersQuestionsAndOpensTheirPages() throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("feedback", null);
        host.pump(1000);
        assertEquals(5, ((RecyclerView) host.find("more_questions_rv").get(0)).getAdapter().getItemCount());
        // Position 1 is the second question and the page expected is /faq/2.html, so list
        // positions count from zero while page numbers count from one.
        host.tap("more_questions_rv", 1);
        WebView page = (WebView) host.find("webview").get(0);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/faq/2.html"));
        host.back();
        host.tap("more_questions_tv", null);
        host.pump(1000);
        // After the pump the list must hold six entries, one more than the five of the first load.
        assertEquals(6, ((RecyclerView) host.find("more_questions_rv").get(0)).getAdapter().getItemCount());
    }

    @Test
    public void feedbackWithAPictureReachesTheServerAndEmptyTextIsRefused() throws Exception {
        startSignedIn("13800000441");
        host.tap("feedback", null);
        host.tap("feedback_new", null);
        host.tap("type_rl", 1);
        host.tap("submit", null);
        // A chosen type with no content must give this toast; the content is typed only
        // afterwards.
        assertEquals("Please describe the problem", toast());
        host.type("content_et", "The pads lag");
        host.type("contact_et", "13800000441");
        host.tap("add", null);
        host.pick(picture());
        host.tap("submit", null);
        host.pump(2000);
        assertEquals("FeedbackActivity", host.top().getClass().getSimpleName());
        JsonObject first = ticket("The pads lag").getAsJsonArray("records").get(0).getAsJsonObject();
        // The image path in the ticket's first record shows the picture was uploaded and its path
        // sent with the ticket text.
        String image = first.getAsJsonArray("issue_images").get(0).getAsString();
        assertTrue(image, image.startsWith("image_assets/prod/feedback/"));
    }

    @Test
    public void aTicketShowsSupportsReplyTakesRepliesAndCloses() throws Exception {
        startSignedIn("13800000451");
        host.tap("feedback", null);
        host.tap("feedback_new", null);
        host.tap("type_rl", 0);
        host.type("content_et", "Add more packs");
        host.tap("submit", null);
        host.pump(2000);
        String id = ticket("Add more packs").get("id").getAsString();
        // The form body is URL-encoded, so Coming+soon arrives as the reply text Coming soon.
        admin("/admin/repairs/" + id + "/reply", "issue_content=Coming+soon");
        host.tap("feedback_history_rv", 0);
        host.pump(1500);
        // Position 1 among the content_tv views is the second message, the support reply after the
        // user's own text.
        assertEquals("Coming soon", String.valueOf(((android.widget.TextView) host.find("content_tv").get(1)).getText()));
        host.type("content_et", "Thanks");
        host.tap("send", null);
        host.pump(1500);
        host.tap("send_img", null);
        host.pick(picture());
        host.pump(2000);
        JsonArray records = ticket("Add more packs").getAsJsonArray("records");
        // Records run in order: 0 is the ticket text, 1 the reply, 2 the typed Thanks, and 3 the
        // picture sent with send_img, holding one image.
        assertEquals("Thanks", records.get(2).getAsJsonObject().get("issue_content").getAsString());
        assertEquals(1, records.get(3).getAsJsonObject().getAsJsonArray("issue_images").size());
        host.tap("end_feedback", null);
        host.pump(1500);
        assertEquals("Solved", text("process_progress_tv"));
    }
}
