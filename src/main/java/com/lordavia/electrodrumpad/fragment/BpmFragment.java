/*
 * Edits one pad's loop pattern and the shared tempo through a LoopManager passed in at creation.
 * Sixteen beat views toggle beats in the pad's pattern. The minus and plus BPM buttons auto-repeat
 * while held, with the delay shrinking on each repeat. Pattern buttons shift which pattern the pad
 * uses and redraw its selection. A weakly referenced handler carries both the repeat ticks and the
 * beat highlights that the engine reports, and the engine is started once the view is wired.
 */
package com.lordavia.electrodrumpad.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.engine.LoopManager;
import com.lordavia.minionscore.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BpmFragment extends Fragment implements View.OnClickListener {
    /**
     * Arguments key for the pad id; the engine is not stored in the arguments.
     */
    private static final String PAD_KEY = "KEY_PAD";

    /**
     * Message kinds in handler: a held-button repeat tick and a beat-highlight request.
     */
    private static final int MSG_BEAT_TICK = 1;
    private static final int MSG_HIGHLIGHT = 2;

    /**
     * Cached copy of the pad's current pattern; re-read from the engine whenever the pattern is
     * shifted.
     */
    private com.lordavia.electrodrumpad.engine.entity.LoopPattern pattern;
    /**
     * Set only by newInstance, so it is absent in an instance the system recreates without that
     * call.
     */
    private LoopManager engine;
    private String padId;
    private TextView bpmText;
    private TextView patternText;
    private BpmHandler handler;
    /**
     * Indexed 0 to 4 in the order the engine's pattern index uses.
     */
    private List<View> patternViews;

    /**
     * This is the auto-repeat delay in ms while a BPM button is held. It starts at 100, shrinks
     * with each repeat and is reset to 100 on ACTION_UP or ACTION_CANCEL.
     */
    private long tickDelay = 100;


    /**
     * Gets the beat number from the view's resource entry name, e.g. "beat_7" becomes 7, then
     * toggles that view's selection and adds the beat to, or removes it from, the pad's pattern.
     */
    private View.OnClickListener beatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = getResources().getResourceEntryName(view.getId());
            int beat = Integer.parseInt(name.replace("beat_", ""));
            if (view.isSelected()) {
                view.setSelected(false);
                engine.removeBeat(padId, beat);
            } else {
                view.setSelected(true);
                engine.addBeat(padId, beat);
            }
        }
    };


    /**
     * A press changes the BPM once at once, then schedules repeats. Example: tickDelay 100 becomes
     * 98 here, the first repeat fires after 98 ms, and later repeats use 98, 97, 96 and so on down
     * to 5.
     */
    private View.OnTouchListener bpmTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    adjustBpm(v);
                    Message msg = new Message();
                    msg.what = MSG_BEAT_TICK;
                    msg.obj = v;
                    // The floor of 5 ms is applied here on ACTION_DOWN and in the repeat path in
                    // the handler.
                    if (tickDelay > 5) {
                        tickDelay = tickDelay - 2;
                    }
                    handler.sendMessageDelayed(msg, tickDelay);
                    Logger.debug("ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.debug("ACTION_MOVE");
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel restores the starting delay and drops any pending tick, so
                    // the BPM stops changing at once.
                    tickDelay = 100;
                    if (handler.hasMessages(MSG_BEAT_TICK)) {
                        handler.removeMessages(MSG_BEAT_TICK);
                    }
                    Logger.debug("ACTION_UP");
                    break;
            }
            // Consumes every event, so this view keeps receiving the rest of the gesture,
            // including the release.
            return true;
        }
    };

    /**
     * The pad id travels in the arguments, but the engine is held only in a field of this
     * instance.
     */
    public static BpmFragment newInstance(String padId, LoopManager engine) {
        BpmFragment fragment = new BpmFragment();
        Bundle args = new Bundle();
        args.putString(PAD_KEY, padId);
        fragment.setArguments(args);
        fragment.setEngine(engine);
        return fragment;
    }

    private void setEngine(LoopManager engine) {
        this.engine = engine;
    }

    /**
     * Does nothing once the view or activity is gone. Otherwise it re-reads the pattern, selects
     * the pattern view whose position equals the engine's index (an index outside 0 to 4 selects
     * none), updates the label and reselects the 16 beat views.
     */
    private void refreshBeats() {
        if (getView() == null || getActivity() == null) {
            return;
        }
        pattern = engine.getPattern(padId);
        for (int i = 0; i < patternViews.size(); i++) {
            if (i == engine.getPatternIndex(padId)) {
                patternViews.get(i).setSelected(true);
            } else {
                patternViews.get(i).setSelected(false);
            }
        }
        patternText.setText(getPatternText());

        for (int i = 1; i <= 16; i++) {
            // Beat views are found by the name beat_1 to beat_16, so the layout must define all
            // sixteen ids.
            View view = getView().findViewById(getResources().getIdentifier("beat_" + i, "id", getActivity().getPackageName()));

            if (pattern.c().contains(i)) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Shows the "no" string when pattern.b() is 0; otherwise formats the pattern string with that
     * value.
     */
    private String getPatternText() {
        return pattern.b() == 0 ? getResources().getString(R.string.no) : getResources().getString(R.string.pattern,pattern.b());
    }

    /**
     * Holds the fragment through a WeakReference so that queued messages do not keep a dead
     * fragment in memory.
     */
    private static class BpmHandler extends Handler {

        private WeakReference<BpmFragment> fragmentRef;

        public BpmHandler(BpmFragment context) {
            fragmentRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Ignores messages once the fragment is collected, detached, removed or without an
            // activity, because every branch below uses its views or resources.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            BpmFragment fragment = fragmentRef.get();
            if (fragment.isDetached()) {
                return;
            }
            if (!fragment.isAdded()) {
                return;
            }
            if (fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_BEAT_TICK:
                    View v = (View) msg.obj;
                    fragment.adjustBpm(v);
                    Message msg1 = new Message();
                    msg1.what = MSG_BEAT_TICK;
                    msg1.obj = v;
                    // Post-decrement: this tick uses the current delay, and the next one is 1 ms
                    // shorter, down to a floor of 5 ms.
                    fragment.handler.sendMessageDelayed(msg1, fragment.tickDelay > 5 ? fragment.tickDelay-- : fragment.tickDelay);
                    break;
                case MSG_HIGHLIGHT:
                    // arg1 is the beat number; it gets the focus background and the other fifteen
                    // get none, so a value outside 1 to 16 clears all of them.
                    int beat = msg.arg1;
                    for (int i = 1; i <= 16; i++) {
                        View view = fragment.getView();
                        // Stops if the view is gone between messages.
                        if (view == null) {
                            return;
                        }
                        View beatView = view.findViewById(fragment.getResources().getIdentifier("beat_" + i, "id", fragment.getActivity().getPackageName()));
                        if (i == beat) {
                            beatView.setBackgroundResource(R.drawable.bpm_box_focus);
                        } else {
                            beatView.setBackground(null);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Only the two BPM button ids change the tempo; any other view is ignored. The label is
     * refreshed from the engine, so it shows whatever value the engine settled on.
     */
    private void adjustBpm(View v) {
        if (v.getId() == R.id.minsBpm) {
            engine.decreaseBpm();
            bpmText.setText(String.valueOf(engine.getBpm()));
        } else if (v.getId() == R.id.addBpm) {
            engine.increaseBpm();
            bpmText.setText(String.valueOf(engine.getBpm()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.minsPattern) {
            engine.shiftPattern(padId, false);
            refreshBeats();
        } else if (v.getId() == R.id.addPattern) {
            engine.shiftPattern(padId, true);
            refreshBeats();
        } else if (v.getId() == R.id.save) {
            if (getActivity() != null) {
                // Saving leaves through the back action; beat and pattern changes have already
                // been applied to the engine as they were made.
                getActivity().onBackPressed();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bpm, container, false);

        // Consumes touches on the root, so touches on empty parts of this screen do not reach
        // views behind it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Created here, before onViewCreated registers the beat listener that posts to it.
        handler = new BpmHandler(this);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        padId = (getArguments() != null ? getArguments().getString(PAD_KEY) : null);
        // Without a pad id, an engine (as in a fragment the system made again) or an activity the
        // view is left unwired and the engine is not started.
        if (padId == null || engine == null || getActivity() == null) {
            return;
        }
        // Read before the beat views are wired, because their initial selection comes from it.
        pattern = engine.getPattern(padId);

        super.onViewCreated(view, savedInstanceState);
        for (int i = 1; i <= 16; i++) {
            View beatView = view.findViewById(getResources().getIdentifier("beat_" + i, "id", getActivity().getPackageName()));
            beatView.setOnClickListener(beatClickListener);
            if (pattern.c().contains(i)) {
                beatView.setSelected(true);
            } else {
                beatView.setSelected(false);
            }
        }
        bpmText = (TextView) view.findViewById(R.id.bpm);
        patternText = (TextView) view.findViewById(R.id.pattern);
        view.findViewById(R.id.minsBpm).setOnTouchListener(bpmTouchListener);
        view.findViewById(R.id.addBpm).setOnTouchListener(bpmTouchListener);
        view.findViewById(R.id.minsPattern).setOnClickListener(this);
        view.findViewById(R.id.addPattern).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        bpmText.setText(String.valueOf(engine.getBpm()));
        patternText.setText(getPatternText());


        // The engine's beat callback only posts a message, so the highlight is drawn on the thread
        // that created handler.
        engine.setBeatListener(new LoopManager.BeatListener() {
            @Override
            public void onBeat(int beat) {
                Message message = handler.obtainMessage(MSG_HIGHLIGHT);
                message.arg1 = beat;
                message.sendToTarget();
            }
        });
        patternViews = new ArrayList<>();
        patternViews.add(view.findViewById(R.id.pattern1));
        patternViews.add(view.findViewById(R.id.pattern2));
        patternViews.add(view.findViewById(R.id.pattern3));
        patternViews.add(view.findViewById(R.id.pattern4));
        patternViews.add(view.findViewById(R.id.pattern5));
        // Must follow the building of patternViews, which refreshBeats iterates.
        refreshBeats();

        // Started only after the beat listener and views are ready, so the first beats it reports
        // can be highlighted.
        engine.start(true);
    }


}
