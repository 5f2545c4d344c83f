/*
 * Result dialog shown after a course round. The constructor inflates dialog_course_score and fills
 * in the score, star rating, face, and error and speed bars. It then uses score, minScore and
 * myMinScore to pick which tips and buttons show. showRetry chooses between a practice branch and
 * a final-round branch, which differ in texts, broadcasts and whether the next button reports
 * true. Taps go to onClick, which forwards them to the ScoreListener and retry listener installed
 * by the setters; taps that arrive while a listener is null are dropped, except for the retry
 * dismiss and the login handling.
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
import com.lordavia.electrodrumpad.activitys.CourseActivity;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;

public class CourseScoreDialog extends Dialog implements View.OnClickListener {
    /**
     * Result kinds passed to showResult. Only RESULT_HAPPY gives a different face; the other two
     * and any unknown value fall through to the sad one.
     */
    private static final int RESULT_HAPPY = 0;
    private static final int RESULT_SAD = 1;
    private static final int RESULT_FAIL = 2;
    private ScoreListener scoreListener;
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
     * Value handed to ScoreListener.onSelect by the next and live course buttons. It stays true in
     * the practice branch and is cleared in the final-round branch.
     */
    private boolean nextEnabled = true;
    private boolean locked = false;
    private CourseActivity.CourseMode courseType;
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
     * Public entry that fixes the theme to R.style.loading_dialog and forwards every other
     * argument unchanged.
     */
    public CourseScoreDialog(Context context, int score, int minScore, int myMinScore, boolean showRetry,
                             boolean showNext, boolean canClose, int mode, CourseActivity.CourseMode c, int maxErrorType,
                             int sumTime, int sumError, int quitFlag, int loginType) {
        this(context, R.style.loading_dialog, score, minScore, myMinScore, showRetry, showNext, canClose, mode,
                c, maxErrorType, sumTime, sumError, quitFlag, loginType);
    }

    private CourseScoreDialog(Context context, @StyleRes int theme, int score, int minScore, int myMinScore, boolean showRetry,
                              boolean showNext, boolean canClose, int mode, CourseActivity.CourseMode c, int maxErrorType,
                              int sumTime, int sumError, int quitFlag, int loginType) {
        super(context, theme);
        this.mode = mode;
        this.context = context;
        courseType = c;
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.dialog_course_score);

        locked = showNext;

        resultText = (TextView) findViewById(R.id.practice_result);
        freedomButton = (TextView) findViewById(R.id.live_freedom);
        stepLayout = (LinearLayout) findViewById(R.id.step);
        liveLayout = (LinearLayout) findViewById(R.id.live);
        loginLayout = findViewById(R.id.login_ll);
        loginButton = findViewById(R.id.login);

        // Default layout: the step area is shown, and the live area and login prompt are hidden.
        // Later branches may flip these.
        stepLayout.setVisibility(View.VISIBLE);
        liveLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);

        firstText =  findViewById(R.id.is_first);

        errorBar = (ProgressBar) findViewById(R.id.bar_error);
        // The error bar fills in proportion to sumError over maxErrorType; for example, 3 errors
        // out of a max of 12 fills a quarter.
        errorBar.setMax(maxErrorType);
        errorBar.setProgress(sumError);
        speedBar = (ProgressBar) findViewById(R.id.bar_speed);
        // The speed bar is scaled to 6000 and counts down by sumTime. A sumTime of 1500 gives
        // progress 4500, so less time fills more of the bar. ProgressBar clamps progress outside 0
        // to 6000.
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
        // The tip shows the larger of this score and minScore next to myMinScore; with score 70
        // and minScore 80 it shows 80.
        scoreTip.setText(context.getString(R.string.score_tip, score > minScore ? score : minScore, myMinScore));

        // The login prompt appears only in LIVE mode, when the repository reports no user file and
        // loginType is not 1.
        if (courseType == CourseActivity.CourseMode.LIVE && UserRepository.getInstance().hasNoUserFile() && loginType != 1) {
            loginLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }

        if (showRetry) {//练习
            // The next button starts hidden while minScore is below myMinScore; a passing score
            // just below turns it back on.
            if (minScore < myMinScore) {
                practiceTip.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                practiceTip.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }

            // Scores fall into three bands against myMinScore. With myMinScore 80, a score of 80
            // or more passes, 61 to 79 is the sad band (strictly above 60.0), and 60 or less
            // fails. In this branch only the pass path refreshes level soundpacks, and only when
            // mode is 1.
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

            // The unlock text defaults to the points still needed. It is replaced by the complete
            // text once either this score or minScore reaches myMinScore.
            unlockText.setText(context.getString(R.string.unlock_need, myMinScore));
            if (score >= myMinScore || minScore >= myMinScore) unlockText.setText(R.string.unlock_complete);

            // Swaps the step area for the live area and hides retry only in STEP mode, after a
            // pass by either score, with quitFlag 1.
            if (courseType == CourseActivity.CourseMode.STEP && (minScore >= myMinScore || score >= myMinScore) && quitFlag == 1) {//只有单步练习会显示
                  stepLayout.setVisibility(View.GONE);
                  liveLayout.setVisibility(View.VISIBLE);
                  liveCourseButton.setVisibility(View.VISIBLE);
                  retryButton.setVisibility(View.GONE);
            }

        } else { // 最后通关
            // Final-round branch. A pass by either score hides the score tip and sends the
            // soundpack refresh, whatever mode is.
            if (score >= myMinScore || minScore >= myMinScore) {
                scoreTip.setVisibility(View.GONE);
                LocalBroadcasts.sendRefreshLevelSoundpacks();
            }

            // Together with the check above, this leaves the score tip hidden in every final-round
            // case.
            if (minScore >= myMinScore) {
                    practiceTip.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
            } else {
                scoreTip.setVisibility(View.GONE);
                practiceTip.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            }

            // Same three bands as in practice, but a pass here also switches the unlock text to
            // the course-complete message.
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
            // Below the pass mark, the unlock text asks for myMinScore, passed as a String built
            // by concatenation.
            if (score < myMinScore) unlockText.setText(context.getString(R.string.unlock_need_complete, myMinScore + ""));

            // The next button is relabelled to free mode, and nextEnabled becomes false, so
            // tapping it reports false to the listener.
            nextButton.setText(R.string.free_mode);
            // This refresh does not depend on the pass result, so with mode 1 it is sent even when
            // the round fails.
            if (mode == 1) {
                LocalBroadcasts.sendRefreshLevelSoundpacks();
            }
            nextEnabled = false;
        }
    }

    /**
     * Sets the face by result kind, then the three stars by score alone: 85 and up lights three,
     * 70 to 84 lights two, 50 to 69 lights one, and below 50 lights none. A score of 72 lights
     * two.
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
     * Receives onSelect from the next, live course and freedom buttons.
     */
    public void setScoreListener(ScoreListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    /**
     * Runs before the dialog dismisses on either retry button.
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
            // Hides the prompt and saves synchronous_login as true in the private userdata
            // preferences. commit writes synchronously before the next step, and login opens only
            // when no user is loaded.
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
     * Receives true only from the next or live course button after a practice round; the freedom
     * button and the final-round next button give false.
     */
    public interface ScoreListener {
        void onSelect(boolean next);
    }

}
