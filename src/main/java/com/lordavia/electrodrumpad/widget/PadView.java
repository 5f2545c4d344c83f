/*
 * Builds one drum pad by inflating R.layout.pad_view into itself and exposing setters for its
 * background, label, hand and hit-point markers, volume dial and the two bpm icons. The pad key
 * comes from the view's resource entry name and is used to ask the LoopManager about this pad's
 * pattern. setPadLooper must be called before updatePlayState, refreshBpmPlayVisibility or
 * refreshBpmAnimation, because all three dereference padLooper without a check. Visibility and
 * spin of the bpm play icon are decided from the pattern size, the looper's enabled flag for this
 * pad and the bpmEditVisible flag.
 */
package com.lordavia.electrodrumpad.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.engine.LoopManager;

public class PadView extends RelativeLayout {
    //控件列表
    /**
     * pad背景
     */
    private ImageView padBg;
    /**
     * 击中点
     */
    private ImageView pointView;
    /**
     * 手型
     */
    private ViewGroup handView;
    /**
     * 设置bpm图标
     */
    private ImageView bpmEditView;
    /**
     * bpm设置时pad上显示的播放动画图标
     */
    private ImageView bpmPlayView;
    /**
     * pad名称
     */
    private TextView labelText;
    /**
     * 监听器
     */
    private VolumeChangeListener volumeListener;
    /**
     * 默认的pad背景为自定义drawable
     */
    private Drawable padBgDrawable;
    /**
     * 默认的pad背景为自定义资源
     */
    private int padBgResId = -1;
    /**
     * 音量容器
     */
    private View volumeRoot;
    /**
     * 当前pad名称（统一的标识）
     */
    private String pad;
    /**
     * 设置bpm图标是否显示
     */
    private boolean bpmEditVisible = false;
    /**
     * Kept so startBpmAnimation can load the animation and the background lookups can resolve
     * resources in the app's own package.
     */
    private Context context;
    private LoopManager padLooper;
    private CircleSeekBar volumeSeekBar;
    private TextView volumeText;

    /**
     * Reads index 0 of the PadView styleable as a drawable. It must run after initViews, since
     * setPadBg writes into padBg, and the constructors keep that order.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PadView);
        // When the attribute is absent the drawable is null, and setPadBg ignores null, so the
        // layout's own image stays.
        setPadBg(ta.getDrawable(0));
        ta.recycle();
    }

    private void initViews(Context context) {
        // The view must already carry a resource id here (the attribute constructors get it from
        // android:id), because that id's entry name becomes the key passed to the looper.
        pad = getResources().getResourceEntryName(getId());
        // With attachToRoot true the inflated children are added straight into this layout, so the
        // findViewById calls below look them up inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.pad_view, this, true);
        padBg = (ImageView) findViewById(R.id.padBg);
        pointView = (ImageView) findViewById(R.id.point);
        handView = (ViewGroup) findViewById(R.id.hand);
        bpmEditView = (ImageView) findViewById(R.id.bpmEdit);
        volumeSeekBar = (CircleSeekBar) findViewById(R.id.volumeSeekBar);
        volumeText = (TextView) findViewById(R.id.volume);
        labelText =
                (TextView) findViewById(R.id.pad_label);
        bpmPlayView =
                (ImageView) findViewById(R.id.bpmPlay);
        volumeRoot = findViewById(R.id.volumeRoot);

    }

    /**
     * The animation is loaded again on each call. A LinearInterpolator replaces the default
     * accelerate/decelerate curve so the icon turns at a constant speed.
     */
    private void startBpmAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.round);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        bpmPlayView.startAnimation(animation);
    }

    public void stopBpmAnimation() {
        bpmPlayView.clearAnimation();
    }

    /**
     * State 0 shows the play icon only if this pad's pattern has items, and starts the spin
     * whenever the looper is not enabled for the pad. Any other state hides the icon and stops it.
     * Example: state 0, 3 pattern items, looper disabled gives a visible, spinning icon.
     */
    public void updatePlayState(int state) {
        if (state == 0) {
            if (padLooper.getPattern(pad).getItems().size() > 0) {
                bpmPlayView.setVisibility(View.VISIBLE);
            } else {
                bpmPlayView.setVisibility(View.GONE);
            }
            if (!padLooper.isEnabled(pad)) {
                startBpmAnimation();
            }
        } else {
            bpmPlayView.setVisibility(View.GONE);
            bpmPlayView.clearAnimation();
        }
    }

    public PadView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }


    public PadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
        initAttributes(context, attrs);
    }

    public PadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews(context);
        initAttributes(context, attrs);
    }

    public String getPad() {
        return pad;
    }

    /**
     * Unlike updatePlayState, this leaves the icon untouched while the bpm edit icon is shown, and
     * it never stops a running spin. Example: 2 items, edit icon hidden, looper disabled gives
     * visible and spinning; 0 items gives gone.
     */
    public void refreshBpmPlayVisibility() {
        if (padLooper.getPattern(pad).getItems().size() > 0) {
            if (!bpmEditVisible) {
                bpmPlayView.setVisibility(View.VISIBLE);
                if (!padLooper.isEnabled(pad)) {
                    startBpmAnimation();
                }
            }
        } else {
            bpmPlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Spins while the looper is disabled for this pad and stops while it is enabled.
     */
    public void refreshBpmAnimation() {
        if (!padLooper.isEnabled(pad)) {
            startBpmAnimation();
        } else {
            bpmPlayView.clearAnimation();
        }
    }

    public void setBpmEditVisibility(int visibility) {
        bpmEditView.setVisibility(visibility);
        // Records the flag that refreshBpmPlayVisibility checks before showing the play icon.
        bpmEditVisible = visibility == VISIBLE;
    }

    /**
     * Passes the enabled state to the background and label so their drawables and text can show
     * it. PadsLayout also skips press and release for disabled pads.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        padBg.setEnabled(enabled);
        labelText.setEnabled(enabled);
    }

    public void setHandVisibility(int visibility) {
        handView.setVisibility(visibility);
    }

    public void setLabelText(String text) {
        labelText.setText(text);
    }

    /**
     * Any value other than VISIBLE, INVISIBLE included, collapses the label to GONE.
     */
    public void setLabelVisibility(int visibility) {
        if (visibility == VISIBLE)
            labelText.setVisibility(VISIBLE);
        else
            labelText.setVisibility(GONE);
    }

    /**
     * A null drawable is ignored. padBgDrawable and padBgResId record which source set the image
     * last, and -1 means no resource.
     */
    public void setPadBg(Drawable bg) {
        if (bg != null) {
            this.padBgDrawable = bg;
            this.padBgResId = -1;
            padBg.setImageDrawable(bg);
        }
    }

    /**
     * Clears the drawable field so that only the resource id is recorded as the current source.
     */
    public void setPadBgResource(int resId) {
        this.padBgResId = resId;
        this.padBgDrawable = null;
        padBg.setImageResource(resId);
    }

    /**
     * Resolves a drawable by name, for example "kick" looks up "kick_selector" in this app's
     * package. Null or empty input leaves the background as it is.
     */
    public void setPadBgResource(String pad) {
        if (TextUtils.isEmpty(pad)) return;
        int resId = getResources().getIdentifier(pad + "_selector", "drawable", context.getPackageName());
        setPadBgResource(resId);
    }

    /**
     * Same lookup as setPadBgResource(String), but with the "_selector_3" suffix.
     */
    public void setPadBgResource3(String pad) {
        if (TextUtils.isEmpty(pad)) return;
        int resId = getResources().getIdentifier(pad + "_selector_3", "drawable", context.getPackageName());
        setPadBgResource(resId);
    }

    public void setPadLooper(LoopManager padLooper) {
        this.padLooper = padLooper;
    }

    public void setPointVisibility(int visibility) {
        pointView.setVisibility(visibility);
    }

    public void setSetVolumeVisibility(int visibility) {
        volumeRoot.setVisibility(visibility);
    }

    /**
     * Moves the dial and updates the number text together, so the two stay in step.
     */
    public void setVolume(int i) {
        volumeSeekBar.setCurProcess(i);
        volumeText.setText(String.valueOf(i));
    }

    /**
     * The listener must not be null, because the progress callback calls it with no check. Calling
     * again replaces the stored listener and installs a new callback.
     */
    public void setVolumeOnSeekBarChangeListener(VolumeChangeListener volumeListener) {
        this.volumeListener = volumeListener;

        volumeSeekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(CircleSeekBar seekBar, int progres) {
                // Keeps the number text in step with the dial before the listener is told.
                volumeText.setText(String.valueOf(progres));
                PadView.this.volumeListener.onVolumeChanged(PadView.this, progres);
            }
        });
    }

    /**
     * amount is the dial's progress value as the CircleSeekBar reports it.
     */
    public interface VolumeChangeListener {
        void onVolumeChanged(PadView view, int amount);
    }


}
