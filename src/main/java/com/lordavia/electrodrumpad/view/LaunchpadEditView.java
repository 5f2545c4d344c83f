/*
 * A square pad grid view that redraws itself continuously through a DrumPadRenderable and, in edit
 * mode, turns touches into grid or edge pad callbacks. The renderer is created on the first
 * layout, centered in the larger dimension, and dropped by releaseRenderer when the view leaves
 * the window. Several public methods use it without a null check, so they need a layout to have
 * happened first. Touches are tracked per pointer id in pressedPads, and a callback fires only
 * when a pointer enters a different cell, with at most two pointers at once.
 */
package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.music.MusicTrack;
import com.lordavia.electrodrumpad.view.renderable.DrumPadRenderable;

import java.util.HashMap;
import java.util.Map;

public final class LaunchpadEditView extends View {
    private DrumPadRenderable renderer;
    private boolean paused;
    private DrumPadRenderable.OnFinishListener playLightListener;
    private PadEditListener padListener;
    private boolean editMode = false;
    /**
     * Maps a pointer id to the last {row, col} cell it touched, in a 10x10 layout where rows and
     * columns 0 and 9 are the edge strips; an entry is removed on pointer up and all are cleared
     * on cancel.
     */
    Map<Integer, Integer[]> pressedPads = new HashMap<>();

    public LaunchpadEditView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public LaunchpadEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public LaunchpadEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LaunchpadEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    private DrumPadRenderable createRenderer() {
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        // The board is a square of the smaller side, offset by half the leftover space so it is
        // centered; for example, 1080x1400 gives a 1080 square at y offset 160.
        int pad = Math.min(w, h);
        Bitmap phantom = BitmapFactory.decodeResource(getResources(), R.drawable.phantom);
        Bitmap phantom_ = BitmapFactory.decodeResource(getResources(), R.drawable.phantom_);
        Bitmap chainLed = BitmapFactory.decodeResource(getResources(), R.drawable.chainled);
        // playLightListener is read only here, so setOnPlayLightListener reaches the renderer only
        // if it is called before the first layout.
        return new DrumPadRenderable((w - pad) / 2f, (h - pad) / 2f, pad, pad, phantom, phantom_, chainLed, playLightListener);
    }

    private void releaseRenderer() {
        if (renderer == null) return;
        renderer.a();
        // Nulled so a later layout, such as after the view is attached again, builds a fresh
        // renderer.
        renderer = null;
    }

    private void pointerDown(int id, float x, float y) {
        updatePointer(id, (int) x, (int) y);
    }

    private void pointersMove(int[] ids, float[] xs, float[] ys) {
        for (int i = 0; i < ids.length; i++) {
            updatePointer(ids[i], (int) xs[i], (int) ys[i]);
        }
    }

    private void updatePointer(int pointerId, int x, int y) {
        int side = Math.min(getWidth(), getHeight());
        // Column is the x offset inside the centered square divided by the cell width; floor turns
        // touches just left of the square into -1 instead of truncating them to 0. With 100 px
        // cells, x = 250 inside the square gives column 2.
        int col = (int) Math.floor((x - (getWidth() - side) / 2f) / renderer.getCellWidth());
        int row = (int) Math.floor((y - (getHeight() - side) / 2f) / renderer.getCellHeight());

        Integer[] padPosition = pressedPads.get(pointerId);

        // A callback fires only when the pointer is new or has moved to another cell, so sliding
        // within one pad reports it once.
        if (padPosition == null || padPosition[0] != row || padPosition[1] != col) {
            pressedPads.put(pointerId, new Integer[]{row, col});
            // The cell is recorded even with no listener, so a listener set mid-gesture sees only
            // later cell changes.
            if (padListener == null) return;
            // Inner cells 1..8 become grid indexes 0..7 and edge strips report their index shifted
            // by one; corners and anything outside the 10x10 report nothing. Example: row 0, col 3
            // gives onEdgePadTouched(0, 2).
            if (row > 0 && row < 9 && col > 0 && col < 9)
                padListener.onGridPadTouched(row - 1, col - 1);
            else if (row == 0 && col > 0 && col < 9)
                padListener.onEdgePadTouched(0,col - 1);
            else if (col == 9 && row > 0 && row < 9)
                padListener.onEdgePadTouched(1,row -1);
            else if (row == 9 && col > 0 && col < 9)
                padListener.onEdgePadTouched(2,col -1);
            else if (col == 0 && row > 0 && row < 9)
                padListener.onEdgePadTouched(3,row - 1);
        }

    }

    private void pointerUp(int pointerId) {
        pressedPads.remove(pointerId);
    }

    public boolean isPlaying() {
        // Needs the renderer, so this is valid only after the first layout.
        return renderer.hasPendingSteps();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseRenderer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float currentFrameTime = com.bytedance.sdk.commonsdk.biz.proguard.k6.c.a();
        if (renderer != null) {
            renderer.update(currentFrameTime, 10);
            renderer.b(canvas);
        }

        // While not paused, each draw schedules the next one, so the renderer is updated and drawn
        // every frame.
        if (!paused) invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The renderer is built on the first layout without one. Later size changes keep the
        // size it was built with.
        if (renderer == null) {
            renderer = createRenderer();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        int pointerId;
        int pointerIndex;
        // Returning false outside edit mode means this view gets no further events of the gesture.
        if (!editMode) return false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Gestures with more than two pointers are refused; declining ACTION_DOWN also
                // gives up the rest of that gesture.
                if (pointerCount > 2) return false;
                pointerId = event.getPointerId(event.getActionIndex());
                pointerDown(pointerId, event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerCount > 2) return false;
                pointerId = event.getPointerId(event.getActionIndex());
                pointerIndex = event.findPointerIndex(pointerId);
                pointerDown(pointerId, event.getX(pointerIndex), event.getY(pointerIndex));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount > 2) return false;
                int[] pointerIds = new int[pointerCount];
                float[] allX = new float[pointerCount];
                float[] allY = new float[pointerCount];
                // A MOVE event carries every active pointer, so all of them are rechecked for cell
                // changes.
                for (int i = 0; i < pointerCount; i++) {
                    pointerIds[i] = event.getPointerId(i);
                    allX[i] = event.getX(i);
                    allY[i] = event.getY(i);
                }
                pointersMove(pointerIds, allX, allY);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                pointerId = event.getPointerId(event.getActionIndex());
                pointerUp(pointerId);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops every tracked pointer, so the next touch on any pad fires again.
                pressedPads.clear();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCurrentPad(String key) {
        renderer.selectKey(key);
    }

    public void setOffColor(int velocity) {
        renderer.setPadColor(velocity);
    }

    public void setOnPlayLightListener(DrumPadRenderable.OnFinishListener listener) {
        playLightListener = listener;
    }

    public void setPause(boolean p) {
        paused = p;
        // Resuming must invalidate, because the per-frame draw loop stops scheduling itself while
        // paused.
        if (!p) {
            invalidate();
            renderer.g();
        } else {
            renderer.f();
        }
    }

    public void setPadLabel(String label) {
        renderer.releaseNote(label);
    }

    public void setPadSound(String note, int velocity) {
        renderer.pressNote(note, velocity);
    }

    public void setMusic(MusicTrack track) {
        applyMusic(track,false);
    }

    public void applyMusic(MusicTrack track,boolean clearPads){
        // Before the first layout the track is ignored, unlike the other setters, which need a
        // renderer.
        if(renderer == null)return;
        if(clearPads)renderer.releaseAllPads();
        renderer.loadSong(track);
        invalidate();
    }

    /**
     * The listener is replaced on every call, so turning edit mode off with null also drops it.
     */
    public void setEditMode(boolean editMode,PadEditListener listener) {
        this.editMode = editMode;
        padListener = listener;
    }

    public void resetPads(){
        renderer.reset();
    }

    public interface PadEditListener{
        //edge 0,1,2,3 top,right,bottom,left
        void onEdgePadTouched(int edge,int index);
        void onGridPadTouched(int row, int col);
    }

    public com.bytedance.sdk.commonsdk.biz.proguard.k6.a obtainPadEffect(int row, int col,int velocity) {
        // Invalidates after toggling so the change shows even while the draw loop is paused.
        com.bytedance.sdk.commonsdk.biz.proguard.k6.a padEffect = renderer.togglePad(row, col,velocity);
        invalidate();
        return padEffect;
    }

    public com.bytedance.sdk.commonsdk.biz.proguard.k6.b obtainPadGroup(int index, int edge, int velocity){
        // Same as obtainPadEffect, but for a side pad chosen by edge and index.
        com.bytedance.sdk.commonsdk.biz.proguard.k6.b padGroup = renderer.toggleSidePad(index,edge,velocity);
        invalidate();
        return padGroup;
    }

    public void clearPads() {
        renderer.releaseAllPads();
    }
}
