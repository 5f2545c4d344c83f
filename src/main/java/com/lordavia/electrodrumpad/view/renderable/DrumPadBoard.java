/*
 * Shows a MIDI track as an 8x8 grid of pads framed by 32 edge pads, and plays the track back over
 * time. loadTrack splits the track's events into timed steps on a queue. update spends its
 * deltaSeconds, as whole milliseconds, against the delay of the step at the head of that queue and
 * applies the step's note events through pressPad and releasePad. Those turn a note name into a
 * MIDI number with noteToMidi and then into a grid cell with gridPosition, and light the pad in a
 * palette color chosen by velocity. Drawing goes through an off-screen frame bitmap that is
 * rebuilt only when needsRedraw allows it: once at the start, then on frames where update applied
 * a step.
 */
package com.lordavia.electrodrumpad.view.renderable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.lordavia.electrodrumpad.music.MusicEvent;
import com.lordavia.electrodrumpad.music.MusicTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DrumPadBoard extends com.bytedance.sdk.commonsdk.biz.proguard.bd.b {

    /**
     * Names run from C1 to B6, sharps only, one per semitone from 36 up to 107, so "C3" is 60 and
     * "A3" is 69. A flat name such as "Db1", or any octave outside 1..6, has no entry, and
     * pressPad and releasePad then ignore the event.
     */
    public static final HashMap<String, Integer> noteToMidi = new HashMap<>();
    /**
     * Indexed by note velocity through paletteColor; index 0 is also the fallback for velocities
     * that are zero, negative or past the end of the array.
     */
    public static final int[] padPalette = new int[]{
            Color.rgb(201, 201, 201), Color.rgb(208, 208, 208), Color.rgb(221, 221, 221),
            Color.rgb(237, 140, 173), Color.rgb(208, 28, 40), Color.rgb(172, 32, 45), Color.rgb(188, 30, 45),
            Color.rgb(247, 221, 188), Color.rgb(238, 115, 58), Color.rgb(199, 114, 49), Color.rgb(193, 105, 55),
            Color.rgb(216, 195, 116), Color.rgb(237, 255, 121), Color.rgb(208, 232, 82), Color.rgb(205, 215, 66),
            Color.rgb(181, 248, 177), Color.rgb(144, 254, 95), Color.rgb(124, 224, 40), Color.rgb(147, 252, 90),
            Color.rgb(140, 255, 207), Color.rgb(37, 255, 102), Color.rgb(50, 255, 94), Color.rgb(14, 216, 34),
            Color.rgb(128, 246, 196), Color.rgb(66, 255, 124), Color.rgb(59, 244, 117), Color.rgb(35, 174, 59),
            Color.rgb(158, 254, 226), Color.rgb(21, 249, 154), Color.rgb(21, 233, 131), Color.rgb(16, 212, 130),
            Color.rgb(142, 248, 246), Color.rgb(24, 255, 213), Color.rgb(31, 252, 209), Color.rgb(23, 177, 143),
            Color.rgb(153, 251, 252), Color.rgb(33, 255, 255), Color.rgb(28, 208, 233), Color.rgb(25, 180, 228),
            Color.rgb(142, 205, 220), Color.rgb(48, 212, 205), Color.rgb(45, 194, 214), Color.rgb(50, 183, 224),
            Color.rgb(128, 140, 212), Color.rgb(66, 253, 246), Color.rgb(37, 101, 250), Color.rgb(27, 13, 246),
            Color.rgb(198, 188, 249), Color.rgb(121, 101, 224), Color.rgb(137, 74, 214), Color.rgb(108, 54, 210),
            Color.rgb(246, 118, 205), Color.rgb(243, 127, 226), Color.rgb(241, 70, 226), Color.rgb(177, 30, 220),
            Color.rgb(234, 118, 183), Color.rgb(236, 35, 193), Color.rgb(223, 12, 141), Color.rgb(213, 11, 110),
            Color.rgb(241, 80, 62), Color.rgb(232, 134, 71), Color.rgb(175, 166, 61), Color.rgb(124, 188, 78),
            Color.rgb(63, 239, 94), Color.rgb(32, 204, 154), Color.rgb(35, 94, 224), Color.rgb(39, 128, 248),
            Color.rgb(57, 255, 228), Color.rgb(89, 92, 249), Color.rgb(231, 231, 231), Color.rgb(156, 155, 153),
            Color.rgb(233, 53, 36), Color.rgb(197, 246, 131), Color.rgb(204, 255, 90), Color.rgb(119, 255, 76),
            Color.rgb(104, 255, 138), Color.rgb(82, 255, 228), Color.rgb(89, 255, 251), Color.rgb(33, 142, 227),
            Color.rgb(100, 70, 226), Color.rgb(135, 56, 243), Color.rgb(212, 82, 240), Color.rgb(131, 78, 47),
            Color.rgb(237, 112, 68), Color.rgb(109, 237, 56), Color.rgb(169, 254, 91), Color.rgb(93, 250, 109),
            Color.rgb(154, 228, 153), Color.rgb(109, 231, 194), Color.rgb(107, 235, 238), Color.rgb(149, 205, 228),
            Color.rgb(119, 177, 217), Color.rgb(156, 157, 221), Color.rgb(189, 69, 218), Color.rgb(235, 51, 225),
            Color.rgb(240, 141, 60), Color.rgb(252, 253, 173), Color.rgb(135, 239, 80), Color.rgb(243, 238, 120),
            Color.rgb(192, 179, 51), Color.rgb(77, 255, 157), Color.rgb(90, 253, 222), Color.rgb(123, 141, 207),
            Color.rgb(75, 133, 233), Color.rgb(255, 221, 196), Color.rgb(235, 54, 45), Color.rgb(242, 132, 157),
            Color.rgb(247, 173, 136), Color.rgb(253, 242, 212), Color.rgb(181, 246, 154), Color.rgb(140, 255, 113),
            Color.rgb(48, 67, 123), Color.rgb(249, 255, 225), Color.rgb(139, 222, 194), Color.rgb(172, 201, 245),
            Color.rgb(185, 183, 248), Color.rgb(148, 148, 148), Color.rgb(176, 176, 176), Color.rgb(254, 254, 254),
            Color.rgb(240, 84, 43), Color.rgb(135, 25, 36), Color.rgb(111, 255, 103), Color.rgb(41, 178, 64),
            Color.rgb(185, 206, 85), Color.rgb(134, 129, 27), Color.rgb(241, 181, 61), Color.rgb(224, 108, 61),
            Color.rgb(25, 26, 28)
    };

    static {
        // Twelve entries per octave, rising by one from 36. gridPosition reads the C1, G#3, D#6,
        // E6 and B6 entries as its boundaries, so those names must stay in the map.
        noteToMidi.put("C1", 36);
        noteToMidi.put("C#1", 37);
        noteToMidi.put("D1", 38);
        noteToMidi.put("D#1", 39);
        noteToMidi.put("E1", 40);
        noteToMidi.put("F1", 41);
        noteToMidi.put("F#1", 42);
        noteToMidi.put("G1", 43);
        noteToMidi.put("G#1", 44);
        noteToMidi.put("A1", 45);
        noteToMidi.put("A#1", 46);
        noteToMidi.put("B1", 47);

        noteToMidi.put("C2", 48);
        noteToMidi.put("C#2", 49);
        noteToMidi.put("D2", 50);
        noteToMidi.put("D#2", 51);
        noteToMidi.put("E2", 52);
        noteToMidi.put("F2", 53);
        noteToMidi.put("F#2", 54);
        noteToMidi.put("G2", 55);
        noteToMidi.put("G#2", 56);
        noteToMidi.put("A2", 57);
        noteToMidi.put("A#2", 58);
        noteToMidi.put("B2", 59);

        noteToMidi.put("C3", 60);
        noteToMidi.put("C#3", 61);
        noteToMidi.put("D3", 62);
        noteToMidi.put("D#3", 63);
        noteToMidi.put("E3", 64);
        noteToMidi.put("F3", 65);
        noteToMidi.put("F#3", 66);
        noteToMidi.put("G3", 67);
        noteToMidi.put("G#3", 68);
        noteToMidi.put("A3", 69);
        noteToMidi.put("A#3", 70);
        noteToMidi.put("B3", 71);

        noteToMidi.put("C4", 72);
        noteToMidi.put("C#4", 73);
        noteToMidi.put("D4", 74);
        noteToMidi.put("D#4", 75);
        noteToMidi.put("E4", 76);
        noteToMidi.put("F4", 77);
        noteToMidi.put("F#4", 78);
        noteToMidi.put("G4", 79);
        noteToMidi.put("G#4", 80);
        noteToMidi.put("A4", 81);
        noteToMidi.put("A#4", 82);
        noteToMidi.put("B4", 83);

        noteToMidi.put("C5", 84);
        noteToMidi.put("C#5", 85);
        noteToMidi.put("D5", 86);
        noteToMidi.put("D#5", 87);
        noteToMidi.put("E5", 88);
        noteToMidi.put("F5", 89);
        noteToMidi.put("F#5", 90);
        noteToMidi.put("G5", 91);
        noteToMidi.put("G#5", 92);
        noteToMidi.put("A5", 93);
        noteToMidi.put("A#5", 94);
        noteToMidi.put("B5", 95);

        noteToMidi.put("C6", 96);
        noteToMidi.put("C#6", 97);
        noteToMidi.put("D6", 98);
        noteToMidi.put("D#6", 99);
        noteToMidi.put("E6", 100);
        noteToMidi.put("F6", 101);
        noteToMidi.put("F#6", 102);
        noteToMidi.put("G6", 103);
        noteToMidi.put("G#6", 104);
        noteToMidi.put("A6", 105);
        noteToMidi.put("A#6", 106);
        noteToMidi.put("B6", 107);

    }

    /**
     * Board size in pixels; layoutPads divides each dimension into ten cells, and b sizes the
     * frame bitmap from these values.
     */
    private int width;
    private int height;
    private Bitmap padBitmap;
    private Bitmap cornerBitmap;
    private Bitmap edgeBitmap;

    /**
     * Gap added around each cell; at 0, a cell is width / 10 rounded.
     */
    private int margin = 0;
    /**
     * Indexed [row][col] with row 0 at the top; pressPad stores an entry in an AbstractPad
     * variable, so each entry is an AbstractPad.
     */
    private com.bytedance.sdk.commonsdk.biz.proguard.k6.a[][] pads;
    /**
     * Indexed [side][i]: side 0 runs along the top, 1 down the right, 2 along the bottom and 3
     * down the left, eight pads each, lined up with the grid's columns or rows.
     */
    private com.bytedance.sdk.commonsdk.biz.proguard.k6.b[][] edgePads;

    /**
     * Set by update to whether it applied a step this frame; needsRedraw returns it once dirty has
     * been used up.
     */
    private boolean playing = false;
    /**
     * Starts true so that the first b call draws the pads even before any track plays.
     */
    private boolean dirty = true;
    /**
     * Steps in track order; only the head is counted down, and a step leaves the queue once its
     * delay has been used up.
     */
    private final LinkedList<Step> pendingSteps = new LinkedList<>();

    /**
     * Off-screen image of the whole board, created lazily in b and replaced on each redraw, so
     * frames with no changes just copy it.
     */
    private Bitmap frameBitmap;
    private Canvas frameCanvas;

    /**
     * Passes null as the superclass bitmap and builds every pad here; pad sizes and positions are
     * fixed from w and h at this point, since nothing in the class calls layoutPads again.
     */
    public DrumPadBoard(float x, float y, int w, int h, Bitmap padBitmap, Bitmap cornerBitmap, Bitmap edgeBitmap) {
        super(null, x, y);
        this.width = w;
        this.height = h;
        this.padBitmap = padBitmap;
        this.cornerBitmap = cornerBitmap;
        this.edgeBitmap = edgeBitmap;
        layoutPads();
    }

    /**
     * Uses up the dirty flag: the first call returns true and clears it, and later calls return
     * playing. Calling this anywhere besides b would swallow the initial redraw.
     */
    public boolean needsRedraw() {
        if (dirty) {
            dirty = false;
            return true;
        }
        return playing;
    }

    // Maps a MIDI note to its (column, row) on the 8x8 grid; (-1, -1) if no pad shows it.
    private static Pair<Integer, Integer> gridPosition(int midiNote) {
        // With noteToMidi as filled above, these are 100, 107, 36, 99 and 68. Notes 100..107
        // (E6..B6) and anything outside 36..99 get (-1, -1), which leaves exactly 64 notes, one
        // for each of the 64 pads.
        Integer pitchA6Boundary = noteToMidi.get("E6");
        Integer pitchD6Boundary = noteToMidi.get("B6");
        Integer pitchLowerBoundary = noteToMidi.get("C1");
        Integer pitchUpperBoundary = noteToMidi.get("D#6");
        Integer pitchPivot = noteToMidi.get("G#3");
        // This fails only if one of these names is missing from noteToMidi, and then every note is
        // treated as off the grid.
        if (pitchA6Boundary != null && pitchD6Boundary != null && pitchLowerBoundary != null
                && pitchUpperBoundary != null && pitchPivot != null) {
            if (midiNote < pitchA6Boundary || midiNote > pitchD6Boundary) {
                if (midiNote >= pitchLowerBoundary && midiNote <= pitchUpperBoundary) {
                    // Notes from G#3 (68) upward go to the right half and lower ones to the left
                    // half; each half holds 32 notes in rows four wide.
                    midiNote -= pitchPivot;
                    if (midiNote >= 0) {
                        // right half of the grid, columns 4..7
                        int col = midiNote % 4;
                        col += 4;
                        // Rows fill from the bottom up: 68 gives column 4, row 7; 71 gives column
                        // 7, row 7; 72 starts row 6; and 99 (offset 31) lands at column 7, row 0.
                        int row = midiNote / 4;
                        row = 7 - row;
                        return new Pair<>(col, row);
                    } else {
                        // left half of the grid, columns 0..3
                        int col = (midiNote = (midiNote + pitchPivot) - pitchLowerBoundary) % 4;
                        // The statement above set midiNote to its offset from C1, so 36 maps to
                        // column 0, row 7, and 67 (offset 31) maps to column 3, row 0.
                        int row = midiNote / 4;
                        row = 7 - row;
                        return new Pair<>(col, row);
                    }
                } else {
                    return new Pair<>(-1, -1);
                }
            }
            return new Pair<>(-1, -1);
        }
        return new Pair<>(-1, -1);
    }

    /**
     * Velocity is used directly as the palette index, so velocity 5 picks padPalette[5]. Zero,
     * negative or too-large values fall back to padPalette[0] instead of throwing.
     */
    private static int paletteColor(int velocity) {
        if (velocity <= 0 || padPalette.length <= velocity) {
            return padPalette[0];
        }
        return padPalette[velocity];
    }

    /**
     * Splits each dimension into ten equal cells: the 8x8 grid fills cells 1..8 and the edge pads
     * sit in cells 0 and 9. For a width of 800 and a margin of 0, paddingX is 80, so grid column 0
     * starts at x = 80, column 7 at x = 640, and the right edge strip at x = 720.
     */
    private void layoutPads() {
        double paddingX, paddingY;
        paddingX = (width - margin) / 10.0 - margin;
        paddingY = (height - margin) / 10.0 - margin;

        pads = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a[8][8];
        // A negative size is clamped to 0; otherwise it is rounded to the nearest pixel, so each
        // cell can differ from an exact tenth by up to half a pixel.
        int paddingXI = (paddingX >= 0) ? (int) Math.round(paddingX) : 0;
        int paddingYI = (paddingY >= 0) ? (int) Math.round(paddingY) : 0;
        int padCellWidth = paddingXI + margin;
        int padCellHeight = paddingYI + margin;
        for (int row = 0; row < 8; ++row) {
            for (int col = 0; col < 8; ++col) {
                // The four central cells use cornerBitmap instead of padBitmap, each with a
                // different last argument (0, 90, -90, 180); every other cell passes 0.
                if (3 == row && 3 == col) {
                    pads[row][col] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(this.cornerBitmap, col * padCellWidth + margin + padCellWidth, row * padCellHeight + margin + padCellHeight, paddingXI, paddingYI, 0);
                } else if (3 == row && 4 == col) {
                    pads[row][col] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(this.cornerBitmap, col * padCellWidth + margin + padCellWidth, row * padCellHeight + margin + padCellHeight, paddingXI, paddingYI, 90);
                } else if (4 == row && 3 == col) {
                    pads[row][col] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(this.cornerBitmap, col * padCellWidth + margin + padCellWidth, row * padCellHeight + margin + padCellHeight, paddingXI, paddingYI, -90);
                } else if (4 == row && 4 == col) {
                    pads[row][col] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(this.cornerBitmap, col * padCellWidth + margin + padCellWidth, row * padCellHeight + margin + padCellHeight, paddingXI, paddingYI, 180);
                } else {
                    pads[row][col] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(this.padBitmap, col * padCellWidth + margin + padCellWidth, row * padCellHeight + margin + padCellHeight, paddingXI, paddingYI, 0);
                }
            }
        }

        // Edge pads share the grid's cell size. Each side is shifted by one cell so its eight pads
        // line up with the grid's rows or columns, and the four corner cells are left empty.
        edgePads = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b[4][8];
        for (int side = 0; side < 8; ++side) {
            edgePads[0][side] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(this.edgeBitmap, margin + (side + 1) * padCellWidth, margin, paddingXI, paddingYI);
        }
        for (int side = 0; side < 8; ++side) {
            edgePads[1][side] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(this.edgeBitmap, margin + padCellWidth * 9, margin + (side + 1) * padCellHeight, paddingXI, paddingYI);
        }
        for (int side = 0; side < 8; ++side) {
            edgePads[2][side] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(this.edgeBitmap, margin + (side + 1) * padCellWidth, margin + padCellHeight * 9, paddingXI, paddingYI);
        }
        for (int side = 0; side < 8; ++side) {
            edgePads[3][side] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(this.edgeBitmap, margin, margin + (side + 1) * padCellHeight, paddingXI, paddingYI);
        }
    }

    /**
     * Applies the color to all 64 grid pads and all 32 edge pads; it relies on layoutPads having
     * filled both arrays, which the constructor ensures.
     */
    public void setIdleColor(int color) {
        for (com.bytedance.sdk.commonsdk.biz.proguard.k6.a[] padRow : pads) {
            for (com.bytedance.sdk.commonsdk.biz.proguard.k6.a pad : padRow) {
                pad.setIdleColor(color);
            }
        }
        for (com.bytedance.sdk.commonsdk.biz.proguard.k6.b[] edgeRow : edgePads) {
            for (com.bytedance.sdk.commonsdk.biz.proguard.k6.b edgePad : edgeRow) {
                edgePad.setIdleColor(color);
            }
        }
    }

    /**
     * One group of note events plus the wait that followed it in the track. update counts delayMs
     * down in place, and started records that the events were already applied, so the step is not
     * replayed when it is finally removed.
     */
    private static class Step {
        private List<MusicEvent> events;
        private int delayMs;
        private boolean started;

        public Step(List<MusicEvent> events, int delayMs) {
            this.events = events;
            this.delayMs = delayMs;
        }
    }

    /**
     * Draws every grid pad and then every edge pad inside save/restore, so the translation by the
     * inherited a_4 and b_3 values does not carry over to later drawing on the same canvas.
     */
    private void drawPads(Canvas canvas) {
        canvas.save();
        canvas.translate(a_4, b_3);
        for (int row = 0; row < 8; ++row) {
            for (int col = 0; col < 8; ++col) {
                pads[row][col].b(canvas);
            }
        }
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 8; ++j) {
                edgePads[i][j].b(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void b(Canvas canvas) {
        // The first call creates the frame even if nothing needs drawing, so the final drawBitmap
        // always has a bitmap to draw.
        if (frameBitmap == null) {
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);
        }
        // On a redraw, a new ARGB_8888 bitmap, which starts fully transparent, replaces the old
        // one, so pads are painted onto a clear frame and not over the previous one.
        if (needsRedraw()) {
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);
            drawPads(frameCanvas);
        }
        // Drawn at 0,0; any offset for the board comes only from the translation inside drawPads.
        canvas.drawBitmap(frameBitmap, 0, 0, null);
    }

    /**
     * Turns off all 64 grid pads but leaves the edge pads as they are.
     */
    public void releaseAll() {
        for (int col = 0; col < 8; ++col) {
            for (int row = 0; row < 8; ++row) {
                pads[row][col].deactivate();
            }
        }
    }

    /**
     * Truncates deltaSeconds to whole milliseconds (0.0167 s becomes 16 ms) and spends them on the
     * head of the queue. With steps of 30 and 50 ms and 16 ms frames: frame one plays step one and
     * leaves it 14 ms; frame two uses those 14 ms, drops step one without replaying it, then plays
     * step two and leaves it 48 ms.
     */
    @Override
    public void update(float deltaSeconds, float secondsToNextBeat) {
        // With nothing queued, playing is cleared.
        if (pendingSteps.size() == 0) {
            playing = false;
            return;
        }
        // elapsed time in milliseconds
        int arrivedBeat;
        arrivedBeat = (int) (1000 * deltaSeconds);
        boolean stuff = false;
        // A negative deltaSeconds skips the loop, and playing ends up false.
        while (pendingSteps.size() > 0 && arrivedBeat >= 0) {
            Step nextBeat = pendingSteps.peekFirst();

            // A null entry is discarded, and the loop moves on to the next step.
            if (nextBeat == null) {
                pendingSteps.pollFirst();
                continue;
            }
            // The test is strictly less than: a step whose remaining delay equals the elapsed time
            // stays queued at 0 ms and is removed only on a later frame that has time left over.
            boolean leftoverTime = nextBeat.delayMs < arrivedBeat;
            if (leftoverTime) {
                arrivedBeat -= nextBeat.delayMs;
                if (!nextBeat.started) {
                    playStep(nextBeat);
                    stuff = true;
                }
                pendingSteps.pollFirst();
            } else {
                // While a step stays at the head, its events are applied again on every frame, not
                // only on the first one.
                nextBeat.delayMs -= arrivedBeat;
                nextBeat.started = true;
                playStep(nextBeat);
                stuff = true;
                break;
            }
        }
        // playing is true only for frames that applied a step, and that is what keeps needsRedraw
        // returning true during playback.
        if (stuff) {
            playing = true;
        } else {
            playing = false;
        }
    }

    /**
     * Events run in track order, so a TURN_OFF that follows a TURN_ON for the same note in one
     * step leaves that pad off. DELAY events never reach this method, because loadTrack uses them
     * up to split steps.
     */
    private void playStep(@Nullable Step step) {
        if (step == null) return;
        for (MusicEvent event : step.events) {
            switch (event.getType()) {
                case TURN_ON:
                    pressPad(event.getNote(), event.getVelocity());
                    break;
                case TURN_OFF:
                    releasePad(event.getNote());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Note names not in noteToMidi, and notes with no grid cell, are ignored. gridPosition returns
     * (column, row), so the pair is swapped when indexing pads[row][col].
     */
    public void releasePad(String note) {
        final Integer iNote = noteToMidi.get(note);
        if (iNote != null) {
            final Pair<Integer, Integer> colRowPair = gridPosition(iNote);
            if (colRowPair.first == -1 || colRowPair.second == -1) {
                // off the screen note
            } else {
                pads[colRowPair.second][colRowPair.first].deactivate();
            }
        }
    }

    public void pressPad(String note, int velocity) {
        final Integer iNote = noteToMidi.get(note);
        if (iNote != null) {
            final Pair<Integer, Integer> colRowPair = gridPosition(iNote);
            if (colRowPair.first == -1 || colRowPair.second == -1) {
                // off the screen note
            } else {
                AbstractPad pad = pads[colRowPair.second][colRowPair.first];
                // A velocity of 0 counts as a release, so a note-on with zero velocity turns the
                // pad off instead of lighting it in the fallback color.
                if (velocity == 0) {
                    pad.deactivate();
                } else {
                    pad.setColor(paletteColor(velocity));
                    pad.activate();
                }
            }
        }
    }

    /**
     * An empty track is ignored and any current playback keeps running. Otherwise TURN_ON and
     * TURN_OFF events collect in a list until a DELAY closes that list into a Step with the
     * delay's value. For example, ON C1, DELAY 100, OFF C1 gives Step([ON C1], 100) and then
     * Step([OFF C1], 0).
     */
    public void loadTrack(MusicTrack track) {
        if (track.size() <= 0) {
            return;
        }

        // Grid pads are released only when an unfinished queue is replaced; pads still lit after a
        // track has run out stay lit.
        if (pendingSteps.size() > 0) {
            releaseAll();
            pendingSteps.clear();
        }

        List<MusicEvent> notesList = new ArrayList<>();
        for (MusicEvent event : track) {
            switch (event.getType()) {
                case DELAY:
                    final int delayMs = event.getDelay();
                    // A DELAY with no events before it still makes a Step, one with an empty list
                    // that only waits.
                    pendingSteps.add(new Step(notesList, delayMs));
                    notesList = new ArrayList<>();
                    break;
                case TURN_ON:
                case TURN_OFF:
                    notesList.add(event);
                    break;
            }
        }
        // Events with no DELAY after them form a last step with no wait.
        if (notesList.size() > 0) {
            pendingSteps.add(new Step(notesList, 0));
        }
    }
}
