/*
 * Draws an 8×8 grid of pads in a square centred in the view, framed by four rows of eight edge
 * pads, and lights grid pads from a list of music events. The pads are built once, on the first
 * changed layout, and keep that geometry afterwards. setLightFrame stores a copy of the events and
 * requests a redraw. Each onDraw switches every grid pad off, then replays the stored events in
 * order through turnOn and turnOff, so a frame shows only what the latest list says. Note names
 * reach grid cells through DrumPadRenderable's note table and position lookup.
 */
package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.music.MusicEvent;
import com.lordavia.electrodrumpad.view.renderable.AbstractPad;
import com.lordavia.electrodrumpad.view.renderable.DrumPadRenderable;

import java.util.ArrayList;
import java.util.List;

public class LightFrameView extends View {
    /**
     * Events for the current frame, replaced as a whole by setLightFrame and replayed on every
     * draw; a later event for the same note overrides an earlier one.
     */
    private List<MusicEvent> frameItems = new ArrayList<>();

    private Canvas canvas;
    private Bitmap bitmap;

    /**
     * Indexed [row][column] and filled by createCells; drawing, turnOn, turnOff and turnOffAll all
     * read it, so createCells must have run first.
     */
    private com.bytedance.sdk.commonsdk.biz.proguard.k6.a[][] cells;
    /**
     * Four rows of eight: index 0 is the top row, 1 the right column, 2 the bottom row and 3 the
     * left column, as placed in createCells.
     */
    private com.bytedance.sdk.commonsdk.biz.proguard.k6.b[][] edgeCells;
    /**
     * Set once createCells finishes, so later layout passes never rebuild the pads or change their
     * size.
     */
    private boolean initialized = false;
    /**
     * Shift that centres the square on the longer axis; applied by translating the canvas rather
     * than stored in each pad.
     */
    private float offsetY;
    private float offsetX;

    public LightFrameView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
    }

    public LightFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
    }

    public LightFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LightFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
    }

    private void drawCells(Canvas canvas) {

        //先都熄灭
        turnOffAll();
        applyFrameItems();
        canvas.save();
        // Pad coordinates are relative to the square's top-left corner, and save/restore keeps
        // this translation from reaching later drawing.
        canvas.translate(offsetX, offsetY);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                cells[i][j].b(canvas);
            }

        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
                edgeCells[i][j].b(canvas);
            }
        }
        canvas.restore();
    }

    private void applyFrameItems() {
        for (MusicEvent item : frameItems) {
            // Event types other than TURN_ON and TURN_OFF are skipped.
            switch (item.getType()) {
                case TURN_ON:
                    turnOn(item.getNote(), item.getVelocity());
                    break;
                case TURN_OFF:
                    turnOff(item.getNote());
                    break;
            }
        }
    }


    private void createCells() {
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        //以宽高较小者为边长，居中
        int l = Math.min(measuredWidth, measuredHeight);
        // Example: 1080×1920 gives l 1080, offsetX 0 and offsetY 420.
        offsetX = (measuredWidth - l) / 2f;
        offsetY = (measuredHeight - l) / 2f;
        Bitmap rect = BitmapFactory.decodeResource(getResources(), R.drawable.phantom);
        Bitmap rect_ = BitmapFactory.decodeResource(getResources(), R.drawable.phantom_);
        Bitmap group = BitmapFactory.decodeResource(getResources(), R.drawable.chainled);
        int mOffColor = getContext().getResources().getColor(R.color.frame_off_color);

        // All margins are zero, so every margin term below drops out and each side splits into ten
        // equal slots.
        double ratioTopBorder = 0;
        double ratioMarginH = 0;
        double ratioMarginW = 0;

        double startY = ratioTopBorder;
        // With all ratios 0 this is l/10, e.g. 1080 gives 108.
        double gridWidth = (l - ratioMarginW * l) / 10.0 - ratioMarginW;
        double gridHeight = (l - ratioMarginH * l) / 10.0 - ratioMarginH;

        cells = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a[8][8];
        double startX = measuredWidth * (ratioMarginW / 2);
        int sizeW = gridWidth >= 0 ? (int) Math.round(gridWidth) : 0;
        int sizeH = gridHeight >= 0 ? (int) Math.round(gridHeight) : 0;
        // With zero margins the step equals the pad size, and pad (i, j) sits in slot (j + 1, i +
        // 1), leaving slots 0 and 9 for the edge rows; with l 1080, pad (0,0) is at 108,108 and
        // pad (7,7) at 864,864.
        int disx = sizeW + (int) (measuredWidth * ratioMarginW);
        int disy = sizeH + (int) (measuredHeight * ratioMarginH);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                // The four centre pads use the second bitmap with rotations 0, 90, -90 and 180;
                // every other pad uses the first bitmap unrotated.
                if(3 == i && 3 == j) {
                    cells[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(rect_, (int) startX + (j + 1) * disx, (int) startY + (i + 1) * disy, sizeW, sizeH, 0);
                } else if (3 == i && 4 == j) {
                    cells[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(rect_, (int) startX + (j + 1) * disx, (int) startY + (i + 1) * disy, sizeW, sizeH, 90);
                } else if (4 == i && 3 == j) {
                    cells[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(rect_, (int) startX + (j + 1) * disx, (int) startY + (i + 1) * disy, sizeW, sizeH, -90);
                } else if (4 == i && 4 == j) {
                    cells[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(rect_, (int) startX + (j + 1) * disx, (int) startY + (i + 1) * disy, sizeW, sizeH, 180);
                } else {
                    cells[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(rect, (int) startX + (j + 1) * disx, (int) startY + (i + 1) * disy, sizeW, sizeH, 0);
                }
                cells[i][j].setIdleColor(mOffColor);
            }
        }

        edgeCells = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b[4][8];
        // Position of slot 9, the far edge: 9 × 108 = 972 when l is 1080.
        int sizeW9 = sizeW * 9 + (int) (measuredWidth * ratioMarginW * 9);
        int sizeH9 = sizeH * 9 + (int) (measuredHeight * ratioMarginH * 9);
        for (int i = 0; i < 8; i++) {
            // Edge rows cover slots 1 to 8 only, so the four corner slots stay empty.
            edgeCells[0][i] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(group, (int) startX + (i + 1) * disx, (int) startY, sizeW, sizeH);
            edgeCells[0][i].setIdleColor(mOffColor);
        }

        for (int i = 0; i < 8; i++) {
            edgeCells[1][i] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(group, (int) startX + sizeW9, (int) startY + (i + 1) * disy, sizeW, sizeH);
            edgeCells[1][i].setIdleColor(mOffColor);
        }

        for (int i = 0; i < 8; i++) {
            edgeCells[2][i] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(group, (int) startX + (i + 1) * disx, (int) startY + sizeH9, sizeW, sizeH);
            edgeCells[2][i].setIdleColor(mOffColor);
        }

        for (int i = 0; i < 8; i++) {
            edgeCells[3][i] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(group, (int) startX, (int) startY + (i + 1) * disy, sizeW, sizeH);
            edgeCells[3][i].setIdleColor(mOffColor);
        }

        initialized = true;
    }

    /**
     * 关闭所有
     */
    public void turnOffAll() {
        // Only the 64 grid pads are switched off; edge pads keep their state.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                cells[i][j].deactivate();
            }
        }
    }

    public void turnOff(String note) {
        // Unknown note names give null and are ignored, and a -1 in either coordinate means the
        // note has no grid cell.
        Integer number = DrumPadRenderable.noteNumbers.get(note);
        if (number != null) {
            Pair<Integer, Integer> pair = DrumPadRenderable.positionOfNote(number);
            if (pair.first != -1 && pair.second != -1) {
                // pair.first is the column and pair.second the row, matching the [row][column]
                // order of cells.
                cells[pair.second][pair.first].deactivate();
            }
        }
    }

    public void turnOn(String note, int velocity) {
        Integer number = DrumPadRenderable.noteNumbers.get(note);
        if (number != null) {
            Pair<Integer, Integer> pair = DrumPadRenderable.positionOfNote(number);
            if (pair.first != -1 && pair.second != -1) {
                AbstractPad focusPad = cells[pair.second][pair.first];
                // Velocity 0 counts as note off, as in MIDI note-on messages; any other velocity
                // picks the pad colour before activating it.
                if (velocity == 0) {
                    focusPad.deactivate();
                } else {
                    focusPad.setColor(DrumPadRenderable.velocityColor(velocity));
                    focusPad.activate();
                }
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCells(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Measured size is known here, so the pads are built on the first changed layout; onDraw
        // relies on this having already happened.
        if (changed && !initialized)
            createCells();
    }

    public void setLightFrame(List<MusicEvent> frame) {
        // Copying the list means later changes to the caller's list do not reach drawing;
        // invalidate schedules onDraw to replay the copy.
        frameItems.clear();
        frameItems.addAll(frame);
        invalidate();
    }
}
