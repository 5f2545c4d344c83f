/*
 * Maps each finger to the PadView under it and turns touches into onPadPressed and onPadReleased
 * calls on a PadPressListener. onTouchEvent copies event data and hands it to hit-tests that run
 * on a single shared background thread. pressPad and releasePad then post visual state and
 * listener calls to the UI thread, with an 80 ms delayed un-press that a quick re-press cancels.
 * dispatchMultiTouchEvent, fed with events and their screen offset from outside, schedules a
 * delayed cancel through CancelHandler that releases every tracked pad. rootLocation is captured
 * on the first window focus change, and pointer and move handling do nothing until it exists;
 * setPadsAndListener must be called before touches arrive.
 */
package com.lordavia.electrodrumpad.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.lordavia.electrodrumpad.R;
import com.lordavia.minionscore.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PadsLayout extends RelativeLayout {
    /**
     * Pad to its pending delayed un-press. It is read and written only inside runnables posted to
     * the UI thread.
     */
    Map<PadView, Runnable> pendingReleases;
    /**
     * Pointer id to the pad that finger currently holds. The background runnables update it, and
     * pressPad and releasePad read it to see whether another finger holds a pad.
     */
    Map<Integer, PadView> pointerToPad;
    /**
     * This layout's screen position. It is added to event coordinates that are local to this
     * layout so they can be compared with pad screen positions.
     */
    int[] rootLocation;
    /**
     * Static and single-threaded, so every layout instance shares one queue and all hit-tests and
     * map changes run in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    private CancelHandler cancelHandler;
    private PadPressListener padListener;
    private Collection<PadView> padViews;
    /**
     * The one message code every cancel uses, so a newer cancel can replace a pending one.
     */
    private int messageWhat = 1;
    private boolean multiTouchTipShown = false;

    /**
     * 保存最多的多点触摸数
     */
    private int maxPointerCount = 0;


    public PadsLayout(Context context) {
        super(context);
        initLayout();
    }

    public PadsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public PadsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PadsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    private void initLayout() {
        pointerToPad = new HashMap<>();
        pendingReleases = new HashMap<>();
        requestDisallowInterceptTouchEvent(true);
        // Handler() binds to the looper of the constructing thread, so cancels are handled on that
        // thread, normally the UI thread.
        cancelHandler = new CancelHandler(this);
    }

    private void runOnExecutor(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * rootLocation here is the screen offset of the view that produced the event, and it may
     * differ from the field. Example: a cancel with 2 pointers sets the maximum to 2 and fires
     * after 50 ms; a later pointer-down with 4 pointers passes the check and schedules a new
     * cancel after 10 ms.
     */
    public void dispatchMultiTouchEvent(final MotionEvent event, int rootLocation[]) {
        Logger.debug("dispatchMultiTouchEvent pointerCount:" + event.getPointerCount() + ",event.getActionMasked():" + event.getActionMasked() + ",event.getAction():" + event.getAction());
        int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_CANCEL) {
            sendCancelDelayed(event, rootLocation, 50);
        } else if (actionMasked == MotionEvent.ACTION_DOWN) {
            //重置最大的多点触摸数
            if (event.getPointerCount() == 1) {
                maxPointerCount = 0;
            }
        } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            //当多点触摸超过3个点，且之前有多点触摸过两个点则重新取消原来的触摸点
            if (event.getPointerCount() > 3 && maxPointerCount >= 2) {
                sendCancelDelayed(event, rootLocation, 10);
            }
        }
    }

    /**
     * Pointer ids and coordinates are copied, with the offset added to make them screen values,
     * because the handler runs after this event's dispatch has returned. If the count does not
     * exceed the maximum, nothing is scheduled.
     */
    private void sendCancelDelayed(final MotionEvent event, int rootLocation[], int delayMillis) {
        int pointerCount = event.getPointerCount();

        //保存最大的多点触摸数
        if (pointerCount > maxPointerCount) {
            maxPointerCount = pointerCount;

            final PointerSnapshot pointerSnapshot = new PointerSnapshot();
            pointerSnapshot.pointerIds = new int[event.getPointerCount()];
            pointerSnapshot.xs = new float[event.getPointerCount()];
            pointerSnapshot.ys = new float[event.getPointerCount()];

            //记录触摸点参数
            for (int i = 0; i < pointerCount; i++) {
                int id = event.getPointerId(i);
                pointerSnapshot.pointerIds[i] = id;
                pointerSnapshot.xs[i] = event.getX(i) + rootLocation[0];
                pointerSnapshot.ys[i] = event.getY(i) + rootLocation[1];
            }
            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = pointerSnapshot;
            //只保留最新的取消事件
            if (cancelHandler.hasMessages(msg.what)) {
                cancelHandler.removeMessages(messageWhat);
            }
            cancelHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * x and y are local to this layout. DOWN presses the pad under the finger, or swaps if the
     * finger was already mapped to another pad. UP drops the mapping and releases the pad now
     * under the finger. A point outside every pad drops the mapping and releases any earlier pad.
     */
    private void handlePointerChange(final int action, final int pointerId, final float x, final float y) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                PadView newPad;
                if (rootLocation == null) return;

                PadView oldPad = pointerToPad.get(pointerId);
                newPad = findPadAt(rootLocation[0] + x, rootLocation[1] + y);
                if (newPad == null) {
                    pointerToPad.remove(pointerId);
                    if (oldPad != null)
                        releasePad(oldPad);
                    Logger.debug("不在pad区域");
                    return;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    if (oldPad == null) {
                        pressPad(newPad);
                        pointerToPad.put(pointerId, newPad);
                    } else if (oldPad != newPad) {
                        pointerToPad.remove(pointerId);
                        releasePad(oldPad);
                        pressPad(newPad);
                        pointerToPad.put(pointerId, newPad);
                    }
                } else {
                    pointerToPad.remove(pointerId);
                    releasePad(newPad);
                }
            }
        });

    }

    /**
     * Takes screen coordinates. The bounds are strict, so a point exactly on a pad edge misses it,
     * and for overlapping pads the first one in the collection's iteration order wins.
     */
    private PadView findPadAt(float x, float y) {
        int[] loc = new int[2];
        if (padViews == null) return null;
        for (PadView pv : padViews) {
            pv.getLocationOnScreen(loc);
            if (x > loc[0] && x < loc[0] + pv.getWidth()) {
                if (y > loc[1] && y < loc[1] + pv.getHeight()) {
                    return pv;
                }
            }
        }
        return null;
    }

    /**
     * The coordinates are already in screen space. If fewer pads are tracked than the snapshot has
     * points, each point is hit-tested again. Example: A is tracked and the points lie on A, B and
     * C, so B and C are pressed, then all three are released.
     */
    private void handleCancel(final int[] pointerIds, final float[] rawXs, final float[] rawYs) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                PadView newPad;
                List<PadView> needToReleaseList = new ArrayList<>(pointerToPad.values());
                if (needToReleaseList.size() < rawXs.length) {//处理还有手指没有抬起的情况，重新获得当前坐标的pad，查看是否在此列表中，没有就添加上
                    for (int i = 0; i < rawXs.length; i++) {
                        float rawX = rawXs[i];
                        float rawY = rawYs[i];
                        Logger.debug("pointerId:" + pointerIds[i] + ",cancel rawX:" + rawX + ",rawY:" + rawY + ",rootLocation[0]:" + rootLocation[0] + ",rootLocation[1]:" + rootLocation[1]);

                        newPad = findPadAt(rawX, rawY);

                        if (newPad != null && !needToReleaseList.contains(newPad)) {
                            pressPad(newPad);
                            needToReleaseList.add(newPad);
                        }
                    }
                }
                //开始给这些键发送取消
                pointerToPad.clear();//清掉所有的pad记录，忽略它们的所有触摸信息。如果单从这个点看，它们就像是没有点过一样
                for (PadView pad : needToReleaseList) {
                    releasePad(pad);
                }
            }
        });
    }

    /**
     * Each pointer is checked on its own. Sliding a finger from pad A to pad B releases A and
     * presses B. A finger that moves onto a pad from empty space presses it, and one that leaves
     * all pads releases its old pad.
     */
    private void handleMove(final int[] pointerIds, final float[] rawXs, final float[] rawYs) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                PadView oldPad, newPad;
                if (rootLocation == null) return;
                for (int i = 0; i < pointerIds.length; i++) {
                    int id = pointerIds[i];
                    float rawX = rawXs[i];
                    float rawY = rawYs[i];

                    newPad = findPadAt(rootLocation[0] + rawX, rootLocation[1] + rawY);

                    oldPad = pointerToPad.get(id);

                    //当前点下去的不在pad区域
                    if (newPad == null) {
                        pointerToPad.remove(id);
                        if (oldPad != null) {
                            releasePad(oldPad);
                        }
                    } else if (oldPad != null) {
                        if (oldPad != newPad) {
                            pointerToPad.remove(id);
                            releasePad(oldPad);
                            pressPad(newPad);
                            pointerToPad.put(id, newPad);
                        }
                    } else {//该手指原先没有对应的pad
                        pressPad(newPad);
                        pointerToPad.put(id, newPad);
                    }
                }
            }
        });
    }

    private void pressPad(final PadView pad) {
        // Disabled pads are ignored. A pad that another finger holds, or that was let go less than
        // 80 ms ago, reports onPadPressed only once; a pad lit by the loop's flash is not held.
        if (!pad.isEnabled()) return;
        // Captured on the calling thread before the caller stores the new mapping, so it reflects
        // only other fingers. padListener must be set, since it is called without a check.
        final boolean held = pointerToPad.containsValue(pad);
        post(new Runnable() {
            @Override
            public void run() {
                // Removing and cancelling the pending un-press keeps the pad drawn as pressed and
                // suppresses a second onPadPressed.
                if (pendingReleases.containsKey(pad)) {
                    pad.removeCallbacks(pendingReleases.remove(pad));
                    return;
                }
                if (held) return;
                pad.setPressed(true);
                padListener.onPadPressed(pad);
            }
        });
    }

    /**
     * onPadReleased is posted on every call, even while another finger still holds the pad.
     * Callers remove the pointer's mapping first, so the containsValue check below sees only other
     * fingers.
     */
    private void releasePad(final PadView pad) {
        if (!pad.isEnabled()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                padListener.onPadReleased(pad);
            }
        });

        //when a pad is released, wait for a while on ui thread then clear pressed state
        if (!pointerToPad.containsValue(pad)) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pad.setPressed(false);
                    pendingReleases.remove(pad);
                }
            };
            // The pending entry is stored on the UI thread and the un-press is queued on the pad's
            // own handler, so pressPad's runnable can find it and cancel it within the 80 ms.
            post(new Runnable() {
                @Override
                public void run() {
                    pendingReleases.put(pad, runnable);
                    pad.postDelayed(runnable, 80);
                }
            });
        }
    }

    /**
     * The collection is kept by reference and iterated on the background thread. Its order decides
     * which pad wins where pads overlap.
     */
    public void setPadsAndListener(Collection<PadView> padViews, PadPressListener padListener) {
        this.padViews = padViews;
        this.padListener = padListener;
    }

    /**
     * Pointer-down and pointer-up are folded into DOWN and UP for the acting pointer. MOVE copies
     * every pointer. Returning true keeps the rest of the gesture coming to this layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handlePointerChange(action, event.getPointerId(event.getActionIndex()), event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                handlePointerChange(action, event.getPointerId(event.getActionIndex()), event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                int pointerId = event.getPointerId(event.getActionIndex());
                handlePointerChange(MotionEvent.ACTION_DOWN, pointerId, event.getX(event.findPointerIndex(pointerId)), event.getY(event.findPointerIndex(pointerId)));
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerId = event.getPointerId(event.getActionIndex());
                handlePointerChange(MotionEvent.ACTION_UP, pointerId, event.getX(event.findPointerIndex(pointerId)), event.getY(event.findPointerIndex(pointerId)));
                break;
            }
            case MotionEvent.ACTION_MOVE:
                int[] pointerIds = new int[pointerCount];
                float[] rawXs = new float[pointerCount];
                float[] rawYs = new float[pointerCount];
                for (int i = 0; i < pointerCount; i++) {
                    pointerIds[i] = event.getPointerId(i);
                    rawXs[i] = event.getX(i);
                    rawYs[i] = event.getY(i);
                }
                handleMove(pointerIds, rawXs, rawYs);
                break;

            case MotionEvent.ACTION_CANCEL:
                // The flag limits the call below to once per layout instance. CANCEL here releases
                // nothing; releasing is done by the dispatchMultiTouchEvent path.
                if (!multiTouchTipShown) {
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(getContext(), R.string.multi_touch_tip, 1);
                    multiTouchTipShown = true;
                }
                break;
        }
        return true;
    }


    /**
     * Parallel arrays with index i describing the same pointer, holding screen coordinates.
     */
    private static class PointerSnapshot {
        int[] pointerIds = null;
        float[] xs = null;
        float[] ys = null;
    }

    /**
     * Static and holding only a weak reference, so a pending delayed cancel does not keep the
     * layout alive.
     */
    private static class CancelHandler extends Handler {
        private WeakReference<PadsLayout> layoutRef;

        public CancelHandler(PadsLayout layout) {
            layoutRef = new WeakReference<PadsLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            // A layout that has already been collected drops the message.
            if (layoutRef == null || layoutRef.get() == null) return;
            PadsLayout layout = layoutRef.get();
            PointerSnapshot ss = (PointerSnapshot) msg.obj;
            layout.handleCancel(ss.pointerIds, ss.xs, ss.ys);
        }
    }

    public interface PadPressListener {
        void onPadPressed(PadView pad);

        void onPadReleased(PadView pad);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Captured only once, on the first focus change, and not updated if the layout moves
        // later.
        if (rootLocation == null) {
            rootLocation = new int[2];
            getLocationOnScreen(rootLocation);
        }
    }
}
