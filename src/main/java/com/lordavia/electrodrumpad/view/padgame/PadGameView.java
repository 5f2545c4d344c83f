/*
 * Runs a scrolling drum game inside a RelativeLayout. Each course bar becomes a column of pad
 * tiles that slides across four horizontal lanes toward a judge line near the leading edge. On the
 * first layout pass, layoutPads measures the view, derives the tile size, crossing time and
 * margin, and draws the lanes, judge line and a hidden flash overlay. setCourse must supply the
 * course and packets before restart calls buildBars. buildBars turns each bar's tunes into tiles
 * through groupTunes, buildGroupOrSingle and the two build methods, then wraps each column in a
 * four-stage AnimatorSet. startAnimations passes each set to the PadEventListener, while pause2,
 * resume2, clearAll and restart act on the same animator list and the stopped flag.
 */
package com.lordavia.electrodrumpad.view.padgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.SplashActivity;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket.Packet;
import com.lordavia.electrodrumpad.entity.Course;
import com.lordavia.electrodrumpad.entity.CourseBar;
import com.lordavia.electrodrumpad.entity.PadAnimator;
import com.lordavia.electrodrumpad.utils.SoundEngineHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏主体view
 */
public class PadGameView extends RelativeLayout {

    /**
     * Text size in dp. It goes through dpToPx before reaching TextView.setTextSize, which reads
     * its argument as scaled pixels.
     */
    private static float textSizeDp = 4f;
    private Context context;
    /**
     * Copied from the measured size in layoutPads. buildBars returns early while width is still 0.
     */
    private int width, height;//控件宽高
    /**
     * Set to height / rowCount with integer division, so a view 400 px tall gives 100 px tiles and
     * lanes.
     */
    private int padSize;//块宽
    private int rowCount = 4;//行数
    private int paddingDp = 0;//view间距
    /**
     * Replaced in layoutPads by width * durationScale. A 1080 px wide view gives 1620 ms for a
     * full crossing at speedTime 1.
     */
    private float animDuration = 2000f;//动画执行时间
    private int dropDuration = 1200;
    private float durationScale = 1.5f;//动画执行系数
    private List<PadAnimator> animators;
    private List<ImageView> padImages;
    /**
     * Replaced in layoutPads by width / 5 (1080 gives 216). This is the judge line's distance from
     * the leading edge.
     */
    private int leftMargin = 80;//序列起始偏移
    private PadEventListener listener;
    private Course course;
    private Packet[] packets;
    private List<PadButton> padBtns;
    /**
     * Set only by the first bar built after a reset, and put back to 0 by clearAll and restart.
     */
    private long padLoadTime = 0;
    private boolean showText = true;//是否显示文字
    /**
     * Every stage duration is divided by this, so 2 halves all delays and crossing times.
     */
    private float speedTime = 1;//移动速度
    private int stage = 1;
    /**
     * Scales padSize both for the judge line width and for the point where a column enters the hit
     * stage.
     */
    private float hitRangeRate = 1;//击中范围
    /**
     * Set by pause2. It is cleared by resume2, startAnimations, clearAll and restart.
     */
    private boolean stopped = false;//控件是否停止
    /**
     * Makes onLayout build the lanes only once. Later size changes do not rebuild them.
     */
    private boolean needsLayout = true;
    private View judgeLine;
    private View flashView;
    /**
     * Half-size highlight images, one per lane. The digit is the lane row counted from the top.
     */
    private ImageView clickImage0;
    private ImageView clickImage1;
    private ImageView clickImage2;
    private ImageView clickImage3;
    private boolean ready=true;

    public PadGameView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构建带有快捷提示键的打击键
     */
    private void buildBars() {
        // Nothing is built until setCourse has supplied a course and the view has been measured by
        // layoutPads.
        if (course == null) return;
        if (width == 0) return;
        // The running total is added to before use, so each bar's delay includes its own time.
        // Bars of 500 and 300 ms start after 500 and 800 ms.
        int time = 0;
        RelativeLayout gridlayout;
        // i starts at 1 and advances only for bars that are kept. It is used both as the PadButton
        // index and as the array index read for nextTunes.
        int i = 1;
        for (CourseBar bar : course.getData()) {
            String nextTunes = null;
            // A bar whose first tune is "-1" gets no column, no animator and no index, and its
            // time is not added to the running total.
            if (bar.getTunes()[0].equals("-1")) {
                continue;
            }
            // nextTunes stays null for the final element, so that bar's last stage reports no
            // score hit.
            if (course.getData().length > i)
                nextTunes = course.getData()[i].getTunes()[0];

            time += bar.getTime();
            final List<View> list = groupTunes(bar.getTunes());
            // Each column is one tile wide and full height. Its tiles are placed into lanes by
            // their top margins.
            gridlayout = new RelativeLayout(context);
            LayoutParams params = new
                    LayoutParams(padSize, ViewGroup.LayoutParams.MATCH_PARENT);
            gridlayout.setLayoutParams(params);
            addView(gridlayout);
            for (View view : list) {
                // groupTunes returns null for lanes with no tunes, and those lanes are skipped
                // here.
                if (view == null) continue;
                gridlayout.addView(view);
            }
            boolean isSpecialBar = bar.getTunes().length > 1;
            // Kept GONE here and handed to the listener through onAnimationReady. This class does
            // not change its visibility again.
            gridlayout.setVisibility(View.GONE);
            PadButton padButton = new PadButton(i, bar.getTunes(), gridlayout);
            padBtns.add(padButton);
            Animator objectAnimator = createBarAnimator(gridlayout, time, padButton, nextTunes);
            PadAnimator padAnimator = new
                    PadAnimator(gridlayout, objectAnimator, isSpecialBar, bar.getTime(), bar.getTunes());
            animators.add(padAnimator);
            i++;
        }
        // The click images are added after every column, so RelativeLayout draws them above the
        // tiles.
        addClickImages();
    }

    /**
     * 创建移动动画
     *
     * @param startTime 游戏动画开始时间。单位毫秒
     */
    private Animator
    createBarAnimator(final View view, final int startTime, final PadButton button, final String tunes) {
        // This first stage holds the column at translationX = width, which is off screen, for
        // startTime / speedTime ms. It works only as a delay.
        ObjectAnimator firstAnim = ObjectAnimator.
                ofFloat(view, "translationX", width, width);
        firstAnim.setDuration((long) (startTime / getSpeedTime()));

        // Rates are fractions of width rounded to three places. With width 1080, leftMargin 216
        // and padSize 100: rateHit 0.293, rateHitExit 0.092, rateFinish 0.2.
        double rateHit = new BigDecimal((float) (leftMargin + padSize) / width).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        double rateHitExit = new BigDecimal((float) (padSize - 1) / width).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        double rateFinish = new BigDecimal((float) leftMargin / width).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

        ObjectAnimator secondAnim;
        // Moves the column from the far edge to the judge zone's trailing side. The RTL branch
        // mirrors the same path with negated values.
        if (SplashActivity.lastLayoutDirection == ViewCompat.LAYOUT_DIRECTION_LTR)
            secondAnim = ObjectAnimator.ofFloat(view, "translationX", width, leftMargin + padSize * hitRangeRate);
        else
            secondAnim = ObjectAnimator.ofFloat(view, "translationX", -width, -leftMargin - padSize * hitRangeRate);
        secondAnim.setInterpolator(new LinearInterpolator());

        // animDuration / speedTime is truncated to a long before scaling. Continuing the example:
        // 1620 * (1 - 0.293) = 1145.34, which gives 1145 ms.
        secondAnim.setDuration((long) ((long) (animDuration / getSpeedTime()) * (1 - rateHit)));

        ObjectAnimator thirdAnim;
        if (SplashActivity.lastLayoutDirection == ViewCompat.LAYOUT_DIRECTION_LTR) {
            // Crosses the judge zone and stops one pixel short of leftMargin. Its duration in the
            // example is 1620 * 0.092, giving 149 ms.
            thirdAnim = ObjectAnimator.ofFloat(view, "translationX", leftMargin + padSize * hitRangeRate, leftMargin - 1);
        } else {
            thirdAnim = ObjectAnimator.ofFloat(view, "translationX", -leftMargin - padSize * hitRangeRate, -leftMargin + 1);
        }
        thirdAnim.setInterpolator(new LinearInterpolator());
        thirdAnim.setDuration((long) ((long) (animDuration / getSpeedTime()) * (rateHitExit)));

        // The listener hears onPadBarStart with the bar's start delay as the column enters the
        // judge zone.
        thirdAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (listener != null)
                    listener.onPadBarStart(button, startTime);
            }
        });
        ObjectAnimator fourAnim;
        if (SplashActivity.lastLayoutDirection == ViewCompat.LAYOUT_DIRECTION_LTR) {
            // The final stage slides from the judge line to translationX 0. In the example it
            // lasts 1620 * 0.2 = 324 ms.
            fourAnim = ObjectAnimator.ofFloat(view, "translationX", leftMargin - 1, 0);
        } else {
            fourAnim = ObjectAnimator.ofFloat(view, "translationX", -leftMargin + 1, 0);
        }
        fourAnim.setInterpolator(new LinearInterpolator());
        fourAnim.setDuration((long) ((long) (animDuration / getSpeedTime()) * (rateFinish)));
        // This stage starts with onPadStart. At its end it reports a score of 0 or 1, chosen by a
        // substring test on the next bar's first tune, and then calls onBarsFinished.
        fourAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (listener != null)
                    listener.onPadStart(button);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    if (tunes != null && !tunes.equals("-1")) {
                        listener.onScoreHit(tunes.contains("") ? 0 : 1);
                    }
                    listener.onBarsFinished();
                }
            }
        });
        // playSequentially runs the four stages one after another, so pause, resume and cancel on
        // the set act on whichever stage is current.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(firstAnim, secondAnim, thirdAnim, fourAnim);
        // Taken from the first bar only: its delay plus the second and third stage times, which is
        // when it leaves the judge zone. Example: 500 + 1145.34 + 149.04, cast to 1794.
        if (padLoadTime == 0) {
            padLoadTime = (int) (startTime / getSpeedTime() +
                    animDuration / getSpeedTime() * (1 - rateHit) +
                    animDuration / getSpeedTime() * rateHitExit
            );
        }
        return animatorSet;
    }

    /**
     * 将dp转换为像素
     */
    private int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 4 dp at density 2.625 gives 10.5 +
        // 0.5, which becomes 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Scans every packet without stopping, so the last match wins, and null comes back when none
     * matches. packets must have been set through setCourse before any tile is built.
     */
    private Packet findPacket(String tune) {
        Packet target = null;
        for (Packet pk : packets) {
            if (pk.getPad_location().equals(tune)) {
                target = pk;
            }
        }
        return target;
    }

    /**
     * 初始化变量
     */
    private void init(Context context) {
        // Called by every constructor, so the three lists exist before any build or reset touches
        // them.
        this.context = context;
        animators = new ArrayList<>();
        padImages = new ArrayList<>();
        padBtns = new ArrayList<>();
    }

    /**
     * build a group view by tunes
     */

    private View buildGroupView(List<String> list) {
        int txtPadding = dpToPx(paddingDp);
        // Counts how many tunes match each lane's pair of substrings. A single tune can add to
        // more than one count.
        int count0 = 0, count1 = 0, count2 = 0, count3 = 0;
        for (String tune : list) {
            if (tune.contains("") || tune.contains(""))
                count0++;
            if (tune.contains("") || tune.contains(""))
                count1++;
            if (tune.contains("") || tune.contains(""))
                count2++;
            if (tune.contains("") || tune.contains(""))
                count3++;

        }
        String kb = null;//knock back
        String cs = null;//close strike
        int col = 0;
        // The checks run in order and overwrite each other, so the last count above 1 sets kb, cs
        // and col. count0 maps to row 3 and count3 to row 0. If both count1 and count2 exceed 1,
        // col ends up as 1.
        if (count0 > 1) {
            kb = "";
            cs = "";
            col = 3;
        }
        if (count1 > 1) {
            kb = "";
            cs = "";
            col = 2;
        }
        if (count2 > 1) {
            kb = "";
            cs = "";
            col = 1;
        }
        if (count3 > 1) {
            kb = "";
            cs = "";
            col = 0;
        }
        List<TextView> tempViews = new ArrayList<>();
        FrameLayout frameLayout = new FrameLayout(context);
        LayoutParams params = new
                LayoutParams(padSize, padSize);
        // The top margin padSize * col moves the whole frame down into its lane row.
        params.setMargins(txtPadding, txtPadding + padSize * col, txtPadding, txtPadding);
        frameLayout.setLayoutParams(params);
        LinearLayout linearLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params2 = new
                RelativeLayout.LayoutParams(padSize, padSize);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(params2);
        frameLayout.addView(linearLayout);
        int sum = list.size();
        String tune;
        for (int i = 0; i < sum; i++) {
            tune = list.get(i);
            // Only tunes containing kb or cs become stacked keys. If no count exceeded 1, both
            // stay null and only the icon is added.
            if ((kb != null && tune.contains(kb)) || (cs != null && tune.contains(cs))) {
                Packet packet = findPacket(tune);
                // A tune without a pad in the packet gets no key, as in buildSingleView.
                if (packet == null) {
                    continue;
                }
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                if (showText) {
                    textView.setTextSize(dpToPx(textSizeDp));
                    textView.setTextColor(Color.WHITE);
                    if (packet.getKey_code() != null) {
                        textView.setText(packet.getKey_code());
                    } else {
                        textView.setText(keyLabel(tune));
                    }
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                // The params are copied from the inner layout's tile size. Weight 1 lets
                // LinearLayout share the tile's height between the stacked keys.
                LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(linearLayout.getLayoutParams());
                lParam.setMargins(txtPadding, txtPadding, txtPadding, txtPadding);
                lParam.weight = 1;//equal height
                textView.setLayoutParams(lParam);
                Drawable drawable = SoundPacketUtils.copyDrawable(getContext(), packet.getPadBgDrawable());
                textView.setBackground(drawable);
                tempViews.add(textView);
            }
        }
        for (TextView tv : tempViews) {
            linearLayout.addView(tv);
        }
        // The icon is added last with FrameLayout's default params, so it fills the frame and is
        // drawn over the keys.
        View iconImage = new View(context);
        RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        paramsImage.width = padSize;
        paramsImage.height = padSize;
        iconImage.setBackgroundResource(R.drawable.pad_icon_0);
        frameLayout.addView(iconImage);
        return frameLayout;
    }

    private View buildSingleView(String str) {
        int col = 0;

        int txtPadding = dpToPx(paddingDp);
        TextView textView = new TextView(context);
        Packet packet = findPacket(str);
        // Returns null when no packet matches, and groupTunes passes that null on to buildBars,
        // which skips it.
        if (packet == null || packet.getPad_location() == null) {
            return null;
        }
        // Later matches overwrite earlier ones, so the last test that matches decides the row. The
        // tests run from row 3 down to row 0.
        if (str.contains("") || str.contains("")) {
            col = 3;
        }
        if (str.contains("") || str.contains("")) {
            col = 2;
        }
        if (str.contains("") || str.contains("")) {
            col = 1;
        }
        if (str.contains("") || str.contains("")) {
            col = 0;
        }
        Drawable drawable = SoundPacketUtils.copyDrawable(getContext(), packet.getPadBgDrawable());
        textView.setBackground(drawable);
        // The tile is sized both through setWidth/setHeight and through its layout params, one
        // tile square.
        textView.setWidth(padSize);
        textView.setHeight(padSize);
        textView.setGravity(Gravity.CENTER);
        if (showText) {
            textView.setTextSize(dpToPx(textSizeDp));
            textView.setTextColor(Color.WHITE);
            if (packet.getKey_code() != null) {
                textView.setText(packet.getKey_code());
            } else {
                textView.setText(keyLabel(str));
            }
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(padSize, padSize);
        params.setMargins(txtPadding, txtPadding + padSize * col, txtPadding, txtPadding);
        textView.setLayoutParams(params);
        return textView;
    }

    private void buildBackground() {
        // Draws one strip per row, stacked by a top margin of i * padSize. Rows 0 and 2 use one
        // colour and rows 1 and 3 the other.
        for (int i = 0; i < rowCount; i++) {

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = new View(context);
            addView(view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.height = padSize;
            params.width = width;
            params.setMargins(0, i * padSize, 0, 0);

            int color;
            if (i == 0 || i == 2)
                color = getResources().getColor(R.color.poadgame1);
            else
                color = getResources().getColor(R.color.poadgame2);
            gradientDrawable.setColor(color);
            view.setLayoutParams(params);
            view.setBackground(gradientDrawable);
        }
        // The judge line is padSize * hitRangeRate wide, full height, and leftMargin from the
        // leading side. It is added after the strips so it is drawn on top of them.
        judgeLine = new View(context);
        addView(judgeLine);
        RelativeLayout.LayoutParams judgeParams = (RelativeLayout.LayoutParams) judgeLine.getLayoutParams();
        judgeParams.width = (int) (padSize * hitRangeRate);
        judgeParams.height = height;

        if (SplashActivity.lastLayoutDirection == ViewCompat.LAYOUT_DIRECTION_LTR)
            judgeParams.setMargins(leftMargin, 0, 0, 0);
        else
            judgeParams.setMargins(0, 0, leftMargin, 0);

        judgeLine.setBackgroundResource(R.drawable.pad_view);
        judgeLine.setLayoutParams(judgeParams);

    }

    private List<View> groupTunes(String[] tunes) {
        List<String> list0 = new ArrayList<>();
        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        List<String> list3 = new ArrayList<>();
        List<View> listV = new ArrayList<>();
        // The else-if chain puts each tune into the first lane it matches. This differs from the
        // counts in buildGroupView, where one tune can count for several lanes. Tunes that match
        // no lane are dropped.
        for (String tune : tunes) {
            if (tune.contains("") || tune.contains("")) {
                list0.add(tune);
            } else if (tune.contains("") || tune.contains("")) {
                list1.add(tune);
            } else if (tune.contains("") || tune.contains("")) {
                list2.add(tune);
            } else if (tune.contains("") || tune.contains("")) {
                list3.add(tune);
            }
        }
        // Always returns four entries in lane-list order, and any of them may be null.
        View iView;
        iView = buildGroupOrSingle(tunes, list0);
        listV.add(iView);
        iView = buildGroupOrSingle(tunes, list1);
        listV.add(iView);
        iView = buildGroupOrSingle(tunes, list2);
        listV.add(iView);
        iView = buildGroupOrSingle(tunes, list3);
        listV.add(iView);
        return listV;
    }

    /**
     * build view by count ones
     */
    private View buildGroupOrSingle(String[] tunes, List<String> list) {
        View iView;
        // Two or more tunes in a lane build a stacked group, one builds a single tile, and none
        // gives null.
        if (list.size() > 1) {
            iView = buildGroupView(list);
        } else if (list.size() == 1) {
            String sTune = list.get(0);
            iView = buildSingleView(sTune);
        } else {
            iView = null;
        }
        return iView;
    }

    /**
     * 打击键提示
     */
    private String keyLabel(String sTune) {
        // Used only when a packet has no key code. Any tune that matches no branch is returned
        // unchanged as its own label.
        if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        } else if (sTune.equals("")) {
            return "";
        }
        return sTune;
    }

    /**
     * 重置引擎
     */
    private void resetSoundEngine() {
        SoundEngineHelper.reset();
    }

    /**
     * 布局打击块
     */
    private void layoutPads() {
        // The sound engine is reset first. The size fields must be derived before buildBackground
        // uses them. Example: 1080x400 gives padSize 100, animDuration 1620 and leftMargin 216.
        resetSoundEngine();
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        padSize = height / rowCount;
        animDuration = width * durationScale;
        leftMargin = width / 5;
        buildBackground();
        // A full-size tinted overlay, added after the lanes and judge line so it covers them. It
        // stays hidden until showPadsAfterDelay, and it is passed to PadsLoadedListener.
        flashView = new View(context);
        addView(flashView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flashView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        flashView.setBackgroundResource(R.color.tran_red);
        flashView.setLayoutParams(layoutParams);
        flashView.setVisibility(View.GONE);
    }

    private void addClickImages() {
        // Centres a half-tile image on the judge line. Example: 216 + 100 * 1 / 2 - 25 gives 241.
        // The top margin i * padSize + padSize / 4 centres it within lane i.
        int margin = (int) (leftMargin + padSize * hitRangeRate / 2 - (padSize / 4));
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                clickImage0 = new ImageView(context);
                addView(clickImage0);
                RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) clickImage0.getLayoutParams();
                paramsImage.width = padSize / 2;
                paramsImage.height = padSize / 2;
                if (SplashActivity.lastLayoutDirection == ViewCompat.LAYOUT_DIRECTION_LTR)
                    paramsImage.setMargins(margin, i * (padSize) + padSize / 4, 0, 0);
                else
                    paramsImage.setMargins(0, i * (padSize) + padSize / 4, margin, 0);
                clickImage0.setBackgroundResource(R.drawable.pad_click_nice);
                clickImage0.setScaleType(ImageView.ScaleType.FIT_XY);
                clickImage0.setLayoutParams(paramsImage);
                // padImages receives the four images in lane order, top to bottom, and
                // PadsLoadedListener gets them in that order.
                padImages.add(clickImage0);
                clickImage0.setVisibility(View.GONE);
            } else if (i == 1) {
                clickImage1 = new ImageView(context);
                addView(clickImage1);
                RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) clickImage1.getLayoutParams();
                paramsImage.width = padSize / 2;
                paramsImage.height = padSize / 2;
                if (SplashActivity.lastLayoutDirection == ViewCompat.LAYOUT_DIRECTION_LTR)
                    paramsImage.setMargins(margin, i * (padSize) + padSize / 4, 0, 0);
                else
                    paramsImage.setMargins(0, i * (padSize) + padSize / 4, margin, 0);
                clickImage1.setBackgroundResource(R.drawable.pad_click_nice);
                clickImage1.setLayoutParams(paramsImage);
                clickImage1.setVisibility(View.GONE);
                clickImage1.setScaleType(ImageView.ScaleType.FIT_XY);
                padImages.add(clickImage1);
            } else if (i == 2) {
                clickImage2 = new ImageView(context);
                addView(clickImage2);
                RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) clickImage2.getLayoutParams();
                paramsImage.width = padSize / 2;
                paramsImage.height = padSize / 2;
                if (SplashActivity.lastLayoutDirection == ViewCompat.LAYOUT_DIRECTION_LTR)
                    paramsImage.setMargins(margin, i * (padSize) + padSize / 4, 0, 0);
                else
                    paramsImage.setMargins(0, i * (padSize) + padSize / 4, margin, 0);
                clickImage2.setBackgroundResource(R.drawable.pad_click_nice);
                clickImage2.setLayoutParams(paramsImage);
                clickImage2.setVisibility(View.GONE);
                clickImage2.setScaleType(ImageView.ScaleType.FIT_XY);
                padImages.add(clickImage2);

            } else {
                clickImage3 = new ImageView(context);
                addView(clickImage3);
                RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) clickImage3.getLayoutParams();
                paramsImage.width = padSize / 2;
                paramsImage.height = padSize / 2;
                if (SplashActivity.lastLayoutDirection == ViewCompat.LAYOUT_DIRECTION_LTR)
                    paramsImage.setMargins(margin, i * (padSize) + padSize / 4, 0, 0);
                else
                    paramsImage.setMargins(0, i * (padSize) + padSize / 4, margin, 0);
                clickImage3.setBackgroundResource(R.drawable.pad_click_nice);
                clickImage3.setLayoutParams(paramsImage);
                clickImage3.setScaleType(ImageView.ScaleType.FIT_XY);
                clickImage3.setVisibility(View.GONE);
                padImages.add(clickImage3);
            }
        }
    }

    public float getHitRangeRate() {
        return hitRangeRate;
    }

    /**
     * Returns the field itself, so clearAll and restart also empty the list a caller holds.
     */
    public List<PadButton> getPadBtns() {
        return padBtns;
    }

    /**
     * Stays 0 until buildBars has built at least one bar.
     */
    public long getPadLoadTime() {
        return padLoadTime;
    }

    public float getSpeedTime() {
        return speedTime;
    }

    public boolean getisStop() {
        return stopped;
    }

    /**
     * 与传入课程数据有关的准备
     */
    public void setCourse(Course course, Packet[] packets) {
        // Only stores the data. Columns are built when restart calls buildBars.
        this.course = course;
        this.packets = packets;

    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * One per kept bar. index is the 1-based count of kept bars, and view is the column that
     * slides.
     */
    public static class PadButton {
        public int index;
        public String[] tunes;
        public View view;

        public PadButton(int i, String[] tunes, View gridlayout) {
            this.index = i;
            this.tunes = tunes;
            this.view = gridlayout;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout pass builds the lanes. restart calls layoutPads directly.
        if (needsLayout) {
            layoutPads();
            needsLayout = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Tears everything down without rebuilding. needsLayout stays false, so the lanes remain empty
     * until restart.
     */
    public void clearAll() {
        padLoadTime = 0;
        stopped = false;
        removeAllViews();
        // Bars still running would go on calling the listener.
        for (PadAnimator padAnimator : animators) {
            padAnimator.getObjectAnimator().cancel();
        }
        animators.clear();
        padImages.clear();
        padBtns.clear();
    }

    /**
     * The same teardown as clearAll, followed by a rebuild. It needs a measured view and prior
     * setCourse data, and the click images and flash view are recreated.
     */
    public void restart() {
        padLoadTime = 0;
        stopped = false;
        removeAllViews();
        // Bars still running would go on calling the listener.
        for (PadAnimator padAnimator : animators) {
            padAnimator.getObjectAnimator().cancel();
        }
        animators.clear();
        padImages.clear();
        padBtns.clear();
        layoutPads();
        buildBars();
    }

    public void resume2() {

        // Acts only after pause2. Animator.resume needs API 19, so on older devices only the flag
        // changes.
        if (stopped) {

            stopped = false;

            if (Build.VERSION.SDK_INT >= 19) {

                for (PadAnimator object : animators) {
                    object.getObjectAnimator().resume();

                }
            }
        }
    }

    public void setHitRangeRate(float hitRangeRate) {
        this.hitRangeRate = hitRangeRate;
    }

    public void setSpeedTime(float speedTime) {
        this.speedTime = speedTime;
    }

    /**
     * The sets are not started here. Each one gets a listener that removes its column from the
     * layout when the set ends, and is then handed with its column to onAnimationReady. The loop
     * stops at the first null entry.
     */
    public void startAnimations() {
        for (PadAnimator objectAnimator : animators) {
            if (objectAnimator == null) break;
            final View view = objectAnimator.getView();
            final Animator animator = objectAnimator.getObjectAnimator();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    removeView(view);
                }


            });

            stopped = false;
            if (listener != null)
                listener.onAnimationReady(animator, view);
        }
    }

    /**
     * Callbacks from the game. onAnimationReady fires once for each built bar. onPadBarStart fires
     * as a column enters the judge zone, onPadStart as it leaves, and onScoreHit followed by
     * onBarsFinished when the final stage ends.
     */
    public interface PadEventListener {

        void onAnimationReady(Animator animator, View view);

        void onScoreHit(int state);

        void onPadStart(PadButton button);

        void onPadBarStart(PadButton button, int startTime);

        void onBarsFinished();
    }

    public interface PadsLoadedListener {
        /**
         * Receives the four click images in lane order and the flash overlay.
         */
        void onPadsLoaded(List<ImageView> padImages, View flashView);
    }

    public void setEventListener(PadEventListener listener) {
        this.listener = listener;
    }

    public void pause2() {
        // Acts only while running. Animator.pause needs API 19, so on older devices only the flag
        // changes.
        if (!stopped) {

            stopped = true;

            if (Build.VERSION.SDK_INT >= 19) {

                for (PadAnimator objectAnimator : animators) {
                    objectAnimator.getObjectAnimator().pause();
                }
            }
        }
    }

    public void showPadsAfterDelay(final PadsLoadedListener listener) {
        // The overlay is shown at once. After a 300 ms sleep the listener is called on the new
        // thread, not on the UI thread.
        flashView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    listener.onPadsLoaded(padImages, flashView);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void showPadsForTunes(final PadsLoadedListener listener, String tunes) {
        // Shows the click image of each lane that the tunes string matches. This method never
        // hides an image, and the images must already exist from buildBars.
        if (tunes.contains("") || tunes.contains("")) {
            clickImage3.setVisibility(View.VISIBLE);
        }
        if (tunes.contains("") || tunes.contains("")) {
            clickImage2.setVisibility(View.VISIBLE);
        }
        if (tunes.contains("") || tunes.contains("")) {
            clickImage1.setVisibility(View.VISIBLE);
        }
        if (tunes.contains("") || tunes.contains("")) {
            clickImage0.setVisibility(View.VISIBLE);
        }
        // The same delayed callback as showPadsAfterDelay: a 300 ms sleep, then onPadsLoaded on
        // the new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    listener.onPadsLoaded(padImages, flashView);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public PadGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PadGameView, 0, 0);
        try {
            // Reads the view's first styled attribute into showText, defaulting to true. The
            // one-argument constructor skips this and keeps the field's default of true.
            showText = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
        init(context);
    }

    public PadGameView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PadGameView, 0, 0);
        try {
            showText = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PadGameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PadGameView, 0, 0);
        try {
            showText = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
        init(context);
    }

}
