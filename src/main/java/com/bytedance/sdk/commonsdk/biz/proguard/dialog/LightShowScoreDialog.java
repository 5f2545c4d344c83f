/*
 * Score dialog for a light show round. It is built on the same dialog_course_score layout as
 * CourseScoreDialog and makes the same decisions, keyed on LightShowActivity.PlayMode instead of
 * the course mode. The constructor fills the score text, stars, face, and error and speed bars,
 * then uses showRetry to pick the practice or final-round set of tips and buttons. onClick routes
 * taps to a LightShowScoreListener and a retry listener installed by their setters. Taps that
 * arrive while a listener is null are ignored, except for the retry dismiss and the login step.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.LightShowActivity;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;

public class LightShowScoreDialog extends Dialog implements View.OnClickListener {
    /**
     * Result kinds for showResult; RESULT_SAD, RESULT_FAIL and any other value share the sad face.
     */
    private static final int RESULT_HAPPY = 0;
    private static final int RESULT_SAD = 1;
    private static final int RESULT_FAIL = 2;
    private LightShowScoreListener scoreListener;
    private TextView resultText;
    private TextView nextButton;
    private TextView retryButton;
    private TextView retryButton2;
    private TextView unlockText;
    private ImageView ratingOne;
    private ImageView ratingTwo;
    private ImageView ratingThree;
    private ImageView faceImage;
    /**
     * Passed to onSelect by next and live course taps: true after a practice round, false after
     * the final round.
     */
    private boolean nextEnabled = true;
    private boolean locked = false;
    private LightShowActivity.PlayMode courseType;
    private View.OnClickListener retryListener;
    private TextView freedomButton;
    private LinearLayout liveLayout;
    private TextView liveCourseButton;
    private LinearLayout stepLayout;
    private TextView firstText;
    private ProgressBar errorBar;
    private ProgressBar speedBar;
    private TextView loginButton;
    private LinearLayout loginLayout;
    private Context context;
    private final int mode;

    /**
     * Adds the loading_dialog theme and delegates everything else to the private constructor.
     */
    public LightShowScoreDialog(Context context, int score, int minScore, int myMinScore, boolean showRetry,
                             boolean showNext, boolean canClose, int mode, LightShowActivity.PlayMode c, int maxErrorType,
                             int sumTime, int sumError, int quitFlag, int loginType) {
        this(context, R.style.loading_dialog, score, minScore, myMinScore, showRetry, showNext, canClose, mode,
                c, maxErrorType, sumTime, sumError, quitFlag, loginType);
    }

    private LightShowScoreDialog(Context context, @StyleRes int theme, int score, int minScore, int myMinScore, boolean showRetry,
                              boolean showNext, boolean canClose, int mode, LightShowActivity.PlayMode c, int maxErrorType,
                              int sumTime, int sumError, int quitFlag, int loginType) {
        super(context, theme);
        this.mode = mode;
        this.context = context;
        courseType = c;
        // The content must be in place before the view lookups that follow.
        setContentView(R.layout.dialog_course_score);

        locked = showNext;

        resultText = (TextView) findViewById(R.id.practice_result);
        freedomButton = (TextView) findViewById(R.id.live_freedom);
        stepLayout = (LinearLayout) findViewById(R.id.step);
        liveLayout = (LinearLayout) findViewById(R.id.live);
        loginLayout = findViewById(R.id.login_ll);
        loginButton = findViewById(R.id.login);

        // Starting state before scoring: the step panel is visible, and the live panel and login
        // prompt are gone.
        stepLayout.setVisibility(View.VISIBLE);
        liveLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);

        firstText =  findViewById(R.id.is_first);

        errorBar = (ProgressBar) findViewById(R.id.bar_error);
        // The error bar shows sumError out of maxErrorType; 10 errors with a max of 20 show half
        // full.
        errorBar.setMax(maxErrorType);
        errorBar.setProgress(sumError);
        speedBar = (ProgressBar) findViewById(R.id.bar_speed);
        // The speed bar runs down from 6000 by sumTime, so a sumTime of 4500 leaves progress 1500.
        // ProgressBar clamps values outside 0 to 6000.
        speedBar.setMax(60*100);
        speedBar.setProgress(60*100 - sumTime);
        unlockText = (TextView) findViewById(R.id.unlock_need);
        TextView practiceTip = (TextView) findViewById(R.id.practice_tip);
        firstText.setVisibility(View.INVISIBLE);
        TextView scoreTip = (TextView) findViewById(R.id.score_tip);
        retryButton = (TextView) findViewById(R.id.retry);
        retryButton2 = (TextView) findViewById(R.id.retry_2);
        retryButton.setOnClickListener(this);
        retryButton2.setOnClickListener(this);
        freedomButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.next_course);
        ratingOne = (ImageView) findViewById(R.id.rating_one);
        ratingTwo = (ImageView) findViewById(R.id.rating_two);
        ratingThree = (ImageView) findViewById(R.id.rating_three);
        liveCourseButton =  findViewById(R.id.live_crse);
        faceImage = (ImageView) findViewById(R.id.face);
        nextButton.setOnClickListener(this);
        liveCourseButton.setOnClickListener(this);


        resultText.setText(context.getString(R.string.score, score));
        // Uses whichever of score and minScore is higher: score 90 with minScore 75 shows 90.
        scoreTip.setText(context.getString(R.string.score_tip, score > minScore ? score : minScore, myMinScore));

        // The login row shows only in LIVE play mode, with no user file and a loginType other than
        // 1.
        if (courseType == LightShowActivity.PlayMode.LIVE && UserRepository.getInstance().hasNoUserFile() && loginType != 1) {
            loginLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }

        if (showRetry) {//练习
            // A minScore below myMinScore hides next and shows the tip; a pass further down makes
            // next visible again anyway.
            if (minScore < myMinScore) {
                practiceTip.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                practiceTip.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }

            // With myMinScore 100, scores from 100 up pass, 76 to 99 fall in the sad band
            // (strictly above 75.0), and 75 or less fail. In this branch, only a pass with mode 1
            // broadcasts the soundpack refresh.
            if (score >= myMinScore) { // 通过
                scoreTip.setVisibility(View.GONE);
                showResult(RESULT_HAPPY, score);
                practiceTip.setText(R.string.practice_success);
                nextButton.setVisibility(View.VISIBLE);

                if (mode == 1) {
                    LocalBroadcasts.sendRefreshLevelSoundpacks();
                }
            } else if (score > myMinScore * 0.75) {
                showResult(RESULT_SAD, score);
                faceImage.setBackgroundResource(R.drawable.sad);
                practiceTip.setText(R.string.practice_faild);
            } else {
                showResult(RESULT_FAIL, score);
                faceImage.setBackgroundResource(R.drawable.sad);
                practiceTip.setText(R.string.practice_faild2);
            }

            // The needed-points text goes in first and is overwritten by the complete text when
            // score or minScore has reached myMinScore.
            unlockText.setText(context.getString(R.string.unlock_need, myMinScore));
            if (score >= myMinScore || minScore >= myMinScore) unlockText.setText(R.string.unlock_complete);

            // The live panel replaces the step panel, and retry is hidden, only for STEP play mode
            // after a pass by either score with quitFlag equal to 1.
            if (courseType == LightShowActivity.PlayMode.STEP && (minScore >= myMinScore || score >= myMinScore) && quitFlag == 1) {//只有单步练习会显示
                stepLayout.setVisibility(View.GONE);
                liveLayout.setVisibility(View.VISIBLE);
                liveCourseButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
            }

        } else { // 最后通关
            // In the final round, a pass by either score hides the score tip and broadcasts the
            // refresh, independent of mode.
            if (score >= myMinScore || minScore >= myMinScore) {
                scoreTip.setVisibility(View.GONE);
                LocalBroadcasts.sendRefreshLevelSoundpacks();
            }

            // Combined with the block above, every final-round path leaves the score tip hidden.
            if (minScore >= myMinScore) {
                practiceTip.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                scoreTip.setVisibility(View.GONE);
                practiceTip.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            }

            // A pass here also shows the course-complete text in the unlock view.
            if (score >= myMinScore) { // 通过
                showResult(RESULT_HAPPY, score);
                practiceTip.setText(R.string.practice_success_all);
                nextButton.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.course_complete);
            } else if (score > myMinScore * 0.75) {
                showResult(RESULT_SAD, score);
                practiceTip.setText(R.string.practice_faild);
            } else {
                showResult(RESULT_FAIL, score);
                practiceTip.setText(R.string.practice_faild2);
            }
            // A score under the mark replaces the unlock text with the completion requirement,
            // with myMinScore formatted as a String.
            if (score < myMinScore) unlockText.setText(context.getString(R.string.unlock_need_complete, myMinScore + ""));

            // The final round relabels next as free mode, and nextEnabled false makes its tap
            // report false.
            nextButton.setText(R.string.free_mode);
            // Sent for mode 1 whether or not the round passed, in addition to the broadcast above.
            if (mode == 1) {
                LocalBroadcasts.sendRefreshLevelSoundpacks();
            }
            nextEnabled = false;
        }
    }

    /**
     * The face follows the result kind, while the stars follow the score alone in steps at 85, 70
     * and 50, so a score of 50 gives one star and 49 gives none.
     */
    private void showResult(int type, int score) { // 根据评分评估结果
        switch (type) {
            case RESULT_HAPPY:
                faceImage.setBackgroundResource(R.drawable.happy);
                break;
            case RESULT_SAD:
            case RESULT_FAIL:
            default:
                faceImage.setBackgroundResource(R.drawable.sad);
        }

        if (score >= 85) {
            ratingOne.setBackgroundResource(R.drawable.rating_star_two);
            ratingTwo.setBackgroundResource(R.drawable.rating_star_two);
            ratingThree.setBackgroundResource(R.drawable.rating_star_two);
        } else if (score >= 70) {
            ratingOne.setBackgroundResource(R.drawable.rating_star_two);
            ratingTwo.setBackgroundResource(R.drawable.rating_star_two);
            ratingThree.setBackgroundResource(R.drawable.rating_star_default_two);
        } else if (score >= 50) {
            ratingOne.setBackgroundResource(R.drawable.rating_star_two);
            ratingTwo.setBackgroundResource(R.drawable.rating_star_default_two);
            ratingThree.setBackgroundResource(R.drawable.rating_star_default_two);
        } else {
            ratingOne.setBackgroundResource(R.drawable.rating_star_default_two);
            ratingTwo.setBackgroundResource(R.drawable.rating_star_default_two);
            ratingThree.setBackgroundResource(R.drawable.rating_star_default_two);
        }
    }

    /**
     * Listener for next, live course and freedom taps.
     */
    public void setScoreListener(LightShowScoreListener lightshowscoreListener) {
        this.scoreListener = lightshowscoreListener;
    }

    /**
     * Called with the tapped view before the dialog closes on retry.
     */
    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retry || v.getId() == R.id.retry_2) {
            if (retryListener != null) {
                retryListener.onClick(v);
            }
            dismiss();
        } else if (v.getId() == R.id.next_course || v.getId() == R.id.live_crse) {
            if (scoreListener != null) {
                scoreListener.onSelect(nextEnabled);
            }
        } else if (v.getId() == R.id.live_freedom) {
            if (scoreListener != null) {
                scoreListener.onSelect(false);
            }
        } else if (v.getId() == R.id.login) {
            loginLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            SharedPreferences sh = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
            SharedPreferences.Editor userdata = sh.edit();
            userdata.putBoolean("synchronous_login", true);
            userdata.commit();

            if (UserRepository.getInstance().getUser() == null) {
                UserRepository.startLoginActivity(getContext());
            }
        }
    }

    /**
     * next is true only when the next or live course button was tapped after a practice round.
     */
    public interface LightShowScoreListener {
        void onSelect(boolean next);
    }

}
