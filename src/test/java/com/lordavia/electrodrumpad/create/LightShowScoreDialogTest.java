/*
 * Checks the text that the light-show score dialog puts in its unlock_need view, with a pass mark
 * of 70 passed to its constructor. Below the mark the text is a prompt that names 70. When the
 * score or the best score is past it, the text reads unlocked, or complete when the retry flag is
 * false.
 */
package com.lordavia.electrodrumpad.create;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.widget.TextView;
import com.bytedance.sdk.commonsdk.biz.proguard.dialog.LightShowScoreDialog;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.LightShowActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The light-show practice score: the next step reads unlocked only once the pass mark is reached. */
@RunWith(RobolectricTestRunner.class)
public class LightShowScoreDialogTest {

    @Test
    public void onlyAPassingScoreUnlocksTheNextStep() {
        assertEquals("Score 70 to unlock the next step", unlockText(0, 0));
        assertEquals("Next step unlocked", unlockText(80, 0));
        // A score of 10 still unlocks, because the best score of 90 is past the mark of 70.
        assertEquals("Next step unlocked", unlockText(10, 90));
    }

    @Test
    public void theLastStepReadsCompleteOnlyOnAPass() {
        // With showRetry false the text uses course-completion wording instead of next-step
        // wording.
        assertEquals("Course complete!", unlockText(80, 0, false));
        assertEquals("Score 70 to complete the course", unlockText(60, 0, false));
    }

    private static String unlockText(int score, int bestScore) {
        return unlockText(score, bestScore, true);
    }

    private static String unlockText(int score, int bestScore, boolean showRetry) {
        // The dialog's layout inflates under AppTheme through the wrapper. The 70 here is the pass
        // mark that the expected texts name.
        LightShowScoreDialog dialog = new LightShowScoreDialog(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), score, bestScore, 70,
                showRetry, false, true, 0, LightShowActivity.PlayMode.STEP, 10, 0, 0, 0, 1);
        // The view is read straight after construction, without showing the dialog.
        return ((TextView) dialog.findViewById(R.id.unlock_need)).getText().toString();
    }
}
