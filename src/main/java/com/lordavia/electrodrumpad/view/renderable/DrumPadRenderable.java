/*
 * Drives an 8 by 8 grid of note pads and a 32-pad border from timed music tracks, and draws them
 * through a cached bitmap. Static tables link note names to numbers, numbers to grid cells through
 * positionOfNote, and velocities to colours. loadSong splits a track into segments that each end
 * at a delay and queues them in pendingSteps. Each update call spends the elapsed time on those
 * segments and presses or releases pads through pressNote and releaseNote. The draw method b
 * rebuilds the cache only when shouldRedraw reports a change, and it notifies the listener while
 * the queue is empty.
 */
package com.lordavia.electrodrumpad.view.renderable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.music.MusicEvent;
import com.lordavia.electrodrumpad.music.MusicTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Pad state lives in pads and sidePads, which layout builds once from the constructor; togglePad
 * and toggleSidePad index them directly, so callers must stay within 8 by 8 and 4 by 8.
 */
public class DrumPadRenderable extends com.bytedance.sdk.commonsdk.biz.proguard.bd.b {
    /**
     * Maps note names to note numbers, filled in the static block for every semitone from C1 (36)
     * to B6 (107), one higher per semitone; pressNote and releaseNote look names up here and
     * ignore any name that is missing.
     */
    public static final HashMap<String, Integer> noteNumbers = new HashMap();
    /**
     * noteGrid[column][row] is the name of the note that positionOfNote places at that column and
     * row, e.g. noteGrid[0][7] is C1 and positionOfNote(36) returns (0, 7).
     */
    public static final String[][] noteGrid;
    /**
     * Maps selection keys to a grid pad; layout and selectKey read it to tint the selected pad.
     */
    private static Map<String, Pair<Integer, Integer>> gridPositions;
    /**
     * Notified from b on each frame drawn while no steps are queued; may be null.
     */
    public final OnFinishListener listener;
    /**
     * Queue of segments built by loadSong and consumed front first by update; an empty queue means
     * playback is finished.
     */
    private final LinkedList<Segment> pendingSteps = new LinkedList<>();
    /**
     * Colour per velocity: velocityColor uses entries 1 to 127 directly and entry 0 for anything
     * else.
     */
    public static final int[] palette = new int[128];
    /**
     * Gap in pixels around and between cells in layout; it starts at 0 and is never changed in
     * this class, so cells touch.
     */
    private int margin = 0;
    /**
     * Size of the whole component in pixels; layout divides it into ten cells per axis, and b
     * sizes the cache bitmap to it.
     */
    private int width;
    private int height;
    /**
     * Images handed to the pads: tileBitmap for ordinary grid pads, highlightBitmap for the four
     * centre pads, sideBitmap for the border pads.
     */
    private Bitmap tileBitmap;
    private Bitmap highlightBitmap;
    private Bitmap sideBitmap;

    /**
     * Pad size plus margin, i.e. the stride between neighbouring cells; set by layout and exposed
     * through the getters.
     */
    private int cellWidth;
    private int cellHeight;
    private Bitmap spareBitmap;
    /**
     * Offscreen canvas and bitmap holding the last rendered pad frame; created lazily and replaced
     * whenever shouldRedraw returns true.
     */
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;

    /**
     * pads[row][column] for the 8 by 8 grid: in layout the first index sets y and the second sets
     * x.
     */
    private com.bytedance.sdk.commonsdk.biz.proguard.k6.a[][] pads;
    /**
     * sidePads[side][index]: side 0 is the top row, 1 the right column, 2 the bottom row and 3 the
     * left column, each holding 8 pads.
     */
    private com.bytedance.sdk.commonsdk.biz.proguard.k6.b[][] sidePads;
    /**
     * Set by update when a segment was played during that step, and cleared otherwise.
     */
    private boolean needsRedraw = false;
    /**
     * One-shot flag that forces the next shouldRedraw call to return true; it starts true so the
     * first frame renders, and selectKey and togglePad set it again.
     */
    private boolean initialDraw = true;


    static {
        palette[0] = Color.rgb(201, 201, 201);
        palette[1] = Color.rgb(208, 208, 208);
        palette[2] = Color.rgb(221, 221, 221);
        palette[3] = Color.rgb(237, 140, 173);
        palette[4] = Color.rgb(208, 28, 40);
        palette[5] = Color.rgb(172, 32, 45);
        palette[6] = Color.rgb(188, 30, 45);
        palette[7] = Color.rgb(247, 221, 188);
        palette[8] = Color.rgb(238, 115, 58);
        palette[9] = Color.rgb(199, 114, 49);
        palette[10] = Color.rgb(193, 105, 55);
        palette[11] = Color.rgb(216, 195, 116);
        palette[12] = Color.rgb(237, 255, 121);
        palette[13] = Color.rgb(208, 232, 82);
        palette[14] = Color.rgb(205, 215, 66);
        palette[15] = Color.rgb(181, 248, 177);
        palette[16] = Color.rgb(144, 254, 95);
        palette[17] = Color.rgb(124, 224, 40);
        palette[18] = Color.rgb(147, 252, 90);
        palette[19] = Color.rgb(140, 255, 207);
        palette[20] = Color.rgb(37, 255, 102);
        palette[21] = Color.rgb(50, 255, 94);
        palette[22] = Color.rgb(14, 216, 34);
        palette[23] = Color.rgb(128, 246, 196);
        palette[24] = Color.rgb(66, 255, 124);
        palette[25] = Color.rgb(59, 244, 117);
        palette[26] = Color.rgb(35, 174, 59);
        palette[27] = Color.rgb(158, 254, 226);
        palette[28] = Color.rgb(21, 249, 154);
        palette[29] = Color.rgb(21, 233, 131);
        palette[30] = Color.rgb(16, 212, 130);
        palette[31] = Color.rgb(142, 248, 246);
        palette[32] = Color.rgb(24, 255, 213);
        palette[33] = Color.rgb(31, 252, 209);
        palette[34] = Color.rgb(23, 177, 143);
        palette[35] = Color.rgb(153, 251, 252);
        palette[36] = Color.rgb(33, 255, 255);
        palette[37] = Color.rgb(28, 208, 233);
        palette[38] = Color.rgb(25, 180, 228);
        palette[39] = Color.rgb(142, 205, 220);
        palette[40] = Color.rgb(48, 212, 205);
        palette[41] = Color.rgb(45, 194, 214);
        palette[42] = Color.rgb(50, 183, 224);
        palette[43] = Color.rgb(128, 140, 212);
        palette[44] = Color.rgb(66, 253, 246);
        palette[45] = Color.rgb(37, 101, 250);
        palette[46] = Color.rgb(27, 13, 246);
        palette[47] = Color.rgb(198, 188, 249);
        palette[48] = Color.rgb(121, 101, 224);
        palette[49] = Color.rgb(137,74,214);
        palette[50] = Color.rgb(108,54,210);
        palette[51] = Color.rgb(246,118,205);
        palette[52] = Color.rgb(243,127,226);
        palette[53] = Color.rgb(241,70,226);
        palette[54] = Color.rgb(177,30,220);
        palette[55] = Color.rgb(234,118,183);
        palette[56] = Color.rgb(236,35,193);
        palette[57] = Color.rgb(223,12,141);
        palette[58] = Color.rgb(213,11,110);
        palette[59] = Color.rgb(241,80,62);
        palette[60] = Color.rgb(232,134,71);
        palette[61] = Color.rgb(175,166,61);
        palette[62] = Color.rgb(124,188,78);
        palette[63] = Color.rgb(63,239,94);
        palette[64] = Color.rgb(32,204,154);
        palette[65] = Color.rgb(35,94,224);
        palette[66] = Color.rgb(39,128,248);
        palette[67] = Color.rgb(57,255,228);
        palette[68] = Color.rgb(89,92,249);
        palette[69] = Color.rgb(231,231,231);
        palette[70] = Color.rgb(156,155,153);
        palette[71] = Color.rgb(233,53,36);
        palette[72] = Color.rgb(197,246,131);
        palette[73] = Color.rgb(204,255,90);
        palette[74] = Color.rgb(119,255,76);
        palette[75] = Color.rgb(104,255,138);
        palette[76] = Color.rgb(82,255,228);
        palette[77] = Color.rgb(89,255,251);
        palette[78] = Color.rgb(33,142,227);
        palette[79] = Color.rgb(100,70,226);
        palette[80] = Color.rgb(135,56,243);
        palette[81] = Color.rgb(212,82,240);
        palette[82] = Color.rgb(131,78,47);
        palette[83] = Color.rgb(237,112,68);
        palette[84] = Color.rgb(109,237,56);
        palette[85] = Color.rgb(169,254,91);
        palette[86] = Color.rgb(93,250,109);
        palette[87] = Color.rgb(154,228,153);
        palette[88] = Color.rgb(109,231,194);
        palette[89] = Color.rgb(107,235,238);
        palette[90] = Color.rgb(149,205,228);
        palette[91] = Color.rgb(119, 177, 217);
        palette[92] = Color.rgb(156,157,221);
        palette[93] = Color.rgb(189,69,218);
        palette[94] = Color.rgb(235,51,225);
        palette[95] = Color.rgb(240,141,60);
        palette[96] = Color.rgb(252,253,173);
        palette[97] = Color.rgb(135,239,80);
        palette[98] = Color.rgb(243,238,120);
        palette[99] = Color.rgb(192,179,51);
        palette[100] = Color.rgb(77,255,157);
        palette[101] = Color.rgb(90,253,222);
        palette[102] = Color.rgb(123,141,207);
        palette[103] = Color.rgb(75,133,233);
        palette[104] = Color.rgb(255,221,196);
        palette[105] = Color.rgb(235,54,45);
        palette[106] = Color.rgb(242,132,157);
        palette[107] = Color.rgb(247,173,136);
        palette[108] = Color.rgb(253,242,212);
        palette[109] = Color.rgb(181,246,154);
        palette[110] = Color.rgb(140,255,113);
        palette[111] = Color.rgb(48, 67, 123);
        palette[112] = Color.rgb(249,255,225);
        palette[113] = Color.rgb(139,222,194);
        palette[114] = Color.rgb(172,201,245);
        palette[115] = Color.rgb(185,183,248);
        palette[116] = Color.rgb(148,148,148);
        palette[117] = Color.rgb(176,176,176);
        palette[118] = Color.rgb(254,254,254);
        palette[119] = Color.rgb(240,84,43);
        palette[120] = Color.rgb(135,25,36);
        palette[121] = Color.rgb(111,255,103);
        palette[122] = Color.rgb(41,178,64);
        palette[123] = Color.rgb(185,206,85);
        palette[124] = Color.rgb(134,129,27);
        palette[125] = Color.rgb(241,181,61);
        palette[126] = Color.rgb(224,108,61);
        palette[127] = Color.rgb(25,26,28);

        // Arrays 0 to 3 are pad columns 0 to 3 and hold C1 to G3; arrays 4 to 7 are columns 4 to 7
        // and hold G#3 to D#6. Within each array the entries run from row 0 at the top to row 7 at
        // the bottom, with pitch rising by four semitones per row going up.
        noteGrid = new String[][]{
                {"E3", "C3", "G#2", "E2", "C2", "G#1", "E1", "C1"},
                {"F3", "C#3", "A2", "F2", "C#2", "A1", "F1", "C#1"},
                {"F#3", "D3", "A#2", "F#2", "D2", "A#1", "F#1", "D1"},
                {"G3", "D#3", "B2", "G2", "D#2", "B1", "G1", "D#1"},
                {"C6", "G#5", "E5", "C5", "G#4", "E4", "C4", "G#3"},
                {"C#6", "A5", "F5", "C#5", "A4", "F4", "C#4", "A3"},
                {"D6", "A#5", "F#5", "D5", "A#4", "F#4", "D4", "A#3"},
                {"D#6", "B5", "G5", "D#5", "B4", "G4", "D#4", "B3"}
        };

        gridPositions = new HashMap<>(); // key -> (row, column) of the pad in the grid
        // Keys follow letter_row_column. A and B use grid rows 3 down to 0 as the middle number
        // goes from 1 to 4, and C and D use rows 7 down to 4. A and C take columns 0 to 2 and B
        // and D take columns 5 to 7 as the last number goes from 1 to 3, e.g. "C_4_3" maps to (4,
        // 2).
        gridPositions.put("A_1_1", new Pair<Integer, Integer>(3, 0));
        gridPositions.put("A_1_2", new Pair<Integer, Integer>(3, 1));
        gridPositions.put("A_1_3", new Pair<Integer, Integer>(3, 2));
        gridPositions.put("A_2_1", new Pair<Integer, Integer>(2, 0));
        gridPositions.put("A_2_2", new Pair<Integer, Integer>(2, 1));
        gridPositions.put("A_2_3", new Pair<Integer, Integer>(2, 2));
        gridPositions.put("A_3_1", new Pair<Integer, Integer>(1, 0));
        gridPositions.put("A_3_2", new Pair<Integer, Integer>(1, 1));
        gridPositions.put("A_3_3", new Pair<Integer, Integer>(1, 2));
        gridPositions.put("A_4_1", new Pair<Integer, Integer>(0, 0));
        gridPositions.put("A_4_2", new Pair<Integer, Integer>(0, 1));
        gridPositions.put("A_4_3", new Pair<Integer, Integer>(0, 2));

        gridPositions.put("B_1_1", new Pair<Integer, Integer>(3, 5));
        gridPositions.put("B_1_2", new Pair<Integer, Integer>(3, 6));
        gridPositions.put("B_1_3", new Pair<Integer, Integer>(3, 7));
        gridPositions.put("B_2_1", new Pair<Integer, Integer>(2, 5));
        gridPositions.put("B_2_2", new Pair<Integer, Integer>(2, 6));
        gridPositions.put("B_2_3", new Pair<Integer, Integer>(2, 7));
        gridPositions.put("B_3_1", new Pair<Integer, Integer>(1, 5));
        gridPositions.put("B_3_2", new Pair<Integer, Integer>(1, 6));
        gridPositions.put("B_3_3", new Pair<Integer, Integer>(1, 7));
        gridPositions.put("B_4_1", new Pair<Integer, Integer>(0, 5));
        gridPositions.put("B_4_2", new Pair<Integer, Integer>(0, 6));
        gridPositions.put("B_4_3", new Pair<Integer, Integer>(0, 7));

        gridPositions.put("C_1_1", new Pair<Integer, Integer>(7, 0));
        gridPositions.put("C_1_2", new Pair<Integer, Integer>(7, 1));
        gridPositions.put("C_1_3", new Pair<Integer, Integer>(7, 2));
        gridPositions.put("C_2_1", new Pair<Integer, Integer>(6, 0));
        gridPositions.put("C_2_2", new Pair<Integer, Integer>(6, 1));
        gridPositions.put("C_2_3", new Pair<Integer, Integer>(6, 2));
        gridPositions.put("C_3_1", new Pair<Integer, Integer>(5, 0));
        gridPositions.put("C_3_2", new Pair<Integer, Integer>(5, 1));
        gridPositions.put("C_3_3", new Pair<Integer, Integer>(5, 2));
        gridPositions.put("C_4_1", new Pair<Integer, Integer>(4, 0));
        gridPositions.put("C_4_2", new Pair<Integer, Integer>(4, 1));
        gridPositions.put("C_4_3", new Pair<Integer, Integer>(4, 2));

        gridPositions.put("D_1_1", new Pair<Integer, Integer>(7, 5));
        gridPositions.put("D_1_2", new Pair<Integer, Integer>(7, 6));
        gridPositions.put("D_1_3", new Pair<Integer, Integer>(7, 7));
        gridPositions.put("D_2_1", new Pair<Integer, Integer>(6, 5));
        gridPositions.put("D_2_2", new Pair<Integer, Integer>(6, 6));
        gridPositions.put("D_2_3", new Pair<Integer, Integer>(6, 7));
        gridPositions.put("D_3_1", new Pair<Integer, Integer>(5, 5));
        gridPositions.put("D_3_2", new Pair<Integer, Integer>(5, 6));
        gridPositions.put("D_3_3", new Pair<Integer, Integer>(5, 7));
        gridPositions.put("D_4_1", new Pair<Integer, Integer>(4, 5));
        gridPositions.put("D_4_2", new Pair<Integer, Integer>(4, 6));
        gridPositions.put("D_4_3", new Pair<Integer, Integer>(4, 7));

        // Consecutive semitones get consecutive numbers, so the offsets in positionOfNote are
        // plain subtractions, e.g. A1 minus C1 is 45 - 36 = 9.
        noteNumbers.put("C1", 36);
        noteNumbers.put("C#1", 37);
        noteNumbers.put("D1", 38);
        noteNumbers.put("D#1", 39);

        noteNumbers.put("E1", 40);
        noteNumbers.put("F1", 41);
        noteNumbers.put("F#1", 42);
        noteNumbers.put("G1", 43);

        noteNumbers.put("G#1", 44);
        noteNumbers.put("A1", 45);
        noteNumbers.put("A#1", 46);
        noteNumbers.put("B1", 47);

        noteNumbers.put("C2", 48);
        noteNumbers.put("C#2", 49);
        noteNumbers.put("D2", 50);
        noteNumbers.put("D#2", 51);

        noteNumbers.put("E2", 52);
        noteNumbers.put("F2", 53);
        noteNumbers.put("F#2", 54);
        noteNumbers.put("G2", 55);

        noteNumbers.put("G#2", 56);
        noteNumbers.put("A2", 57);
        noteNumbers.put("A#2", 58);
        noteNumbers.put("B2", 59);

        noteNumbers.put("C3", 60);
        noteNumbers.put("C#3", 61);
        noteNumbers.put("D3", 62);
        noteNumbers.put("D#3", 63);

        noteNumbers.put("E3", 64);
        noteNumbers.put("F3", 65);
        noteNumbers.put("F#3", 66);
        noteNumbers.put("G3", 67);

        noteNumbers.put("G#3", 68);
        noteNumbers.put("A3", 69);
        noteNumbers.put("A#3", 70);
        noteNumbers.put("B3", 71);

        noteNumbers.put("C4", 72);
        noteNumbers.put("C#4", 73);
        noteNumbers.put("D4", 74);
        noteNumbers.put("D#4", 75);

        noteNumbers.put("E4", 76);
        noteNumbers.put("F4", 77);
        noteNumbers.put("F#4", 78);
        noteNumbers.put("G4", 79);

        noteNumbers.put("G#4", 80);
        noteNumbers.put("A4", 81);
        noteNumbers.put("A#4", 82);
        noteNumbers.put("B4", 83);

        noteNumbers.put("C5", 84);
        noteNumbers.put("C#5", 85);
        noteNumbers.put("D5", 86);
        noteNumbers.put("D#5", 87);

        noteNumbers.put("E5", 88);
        noteNumbers.put("F5", 89);
        noteNumbers.put("F#5", 90);
        noteNumbers.put("G5", 91);

        noteNumbers.put("G#5", 92);
        noteNumbers.put("A5", 93);
        noteNumbers.put("A#5", 94);
        noteNumbers.put("B5", 95);

        noteNumbers.put("C6", 96);
        noteNumbers.put("C#6", 97);
        noteNumbers.put("D6", 98);
        noteNumbers.put("D#6", 99);

        noteNumbers.put("E6", 100);
        noteNumbers.put("F6", 101);
        noteNumbers.put("F#6", 102);
        noteNumbers.put("G6", 103);

        noteNumbers.put("G#6", 104);
        noteNumbers.put("A6", 105);
        noteNumbers.put("A#6", 106);
        noteNumbers.put("B6", 107);
    }

    /**
     * Key into gridPositions for the tinted pad; null or empty means no pad is selected.
     */
    private String selectedKey;

    /**
     * Passes null and the position to the superclass, stores the size and bitmaps, then builds
     * every pad through layout, so the pad arrays exist before any other method runs.
     */
    public DrumPadRenderable(float initX, float initY, int width, int height, Bitmap tileBitmap,
                             Bitmap highlightBitmap, Bitmap sideBitmap, OnFinishListener listener) {
        super(null, initX, initY);
        this.width = width;
        this.height = height;
        this.tileBitmap = tileBitmap;
        this.highlightBitmap = highlightBitmap;
        this.sideBitmap = sideBitmap;
        this.listener = listener;
        layout();
    }

    /**
     * Applies one segment's events in order: TURN_ON presses a pad with its velocity and TURN_OFF
     * releases it. DELAY events are skipped because loadSong already turned them into segment
     * durations. update may call this on several frames for the same segment.
     */
    private void playSegment(@Nullable Segment segment) {
        if (segment == null) return;
        for (MusicEvent evt : segment.events) {
            switch (evt.getType()) {
                case TURN_ON:
                    pressNote(evt.getNote(), evt.getVelocity());
                    break;
                case TURN_OFF:
                    releaseNote(evt.getNote());
                    break;
                case DELAY:
                    break;
            }
        }
    }

    /**
     * Builds a MusicTrack constructed with 120 and adds one event per known note name; the names
     * come out in HashMap iteration order, not in pitch order.
     */
    public static MusicTrack buildFullSong() {
        MusicTrack soundTrack = new MusicTrack(120);
        for (String key : noteNumbers.keySet()) {
            soundTrack.addEvent(new MusicEvent(key));
        }
        return soundTrack;
    }

    /**
     * Translates the canvas by the inherited offsets, draws all 64 grid pads and then the 32
     * border pads, and restores the canvas so the translation does not affect later drawing.
     */
    private void drawPads(Canvas canvas) {
        canvas.save();
        canvas.translate(a_4, b_3);
        for (int i = 0; 8 > i; i++) {
            for (int j = 0; 8 > j; j++) {
                pads[i][j].b(canvas);
            }
        }
        for (int i = 0; 4 > i; i++) {
            for (int j = 0; 8 > j; j++) {
                sidePads[i][j].b(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Velocities 1 to 127 select their own palette entry, while 0, negative values and 128 or more
     * fall back to entry 0, e.g. velocityColor(64) is palette[64] and velocityColor(200) is
     * palette[0].
     */
    public static int velocityColor(int velocity) {
        return (0 < velocity && 128 > velocity) ? DrumPadRenderable.palette[velocity] : DrumPadRenderable.palette[0];
    }

    /**
     * Returns noteGrid[l][k], so l is the column and k the row as produced by positionOfNote;
     * noteName(7, 0) is C1.
     */
    public static String noteName(int k, int l) {
        return noteGrid[l][k];
    }

    /**
     * The name must be a key of noteNumbers, since the Integer looked up here is unboxed when
     * passed on to positionOfNote.
     */
    public static Pair<Integer, Integer> positionOf(String name) {
        Integer noteNumber = noteNumbers.get(name);
        return positionOfNote(noteNumber);
    }

    /**
     * Returns (column, row), or (-1, -1) for any note outside C1..D#6 (36 to 99), which includes
     * E6..B6. Notes from G#3 (68) up fill columns 4 to 7, four per row, starting at the bottom;
     * lower notes fill columns 0 to 3 the same way starting from C1. E.g. note 72 is offset 4 from
     * 68, giving column 4 % 4 + 4 = 4 and row 7 - 4 / 4 = 6; note 45 is offset 9 from 36, giving
     * column 1 and row 5; note 99 gives column 7 and row 0.
     */
    public static Pair<Integer, Integer> positionOfNote(int noteNumber) {
        Integer e6Note = noteNumbers.get("E6");
        Integer b6Note = noteNumbers.get("B6");
        Integer c1Note = noteNumbers.get("C1");
        Integer dSharp6Note = noteNumbers.get("D#6");

        Integer gSharp3Note = noteNumbers.get("G#3");
        // If any of the five reference lookups is missing, the not-found pair is returned.
        if (e6Note == null || b6Note == null || c1Note == null || dSharp6Note == null || gSharp3Note == null) {
            return new Pair<>(-1, -1);
        } else
            if (e6Note > noteNumber || b6Note < noteNumber) { // outside of E6..B6
                if (c1Note <= noteNumber && dSharp6Note >= noteNumber) { // inside of C1..D#6
                    int offset = noteNumber - gSharp3Note;
                    if (offset >= 0) { // G#3 and above map to columns 4-7
                        return new Pair<>(offset % 4 + 4, 7 - offset / 4);
                    } else {
                        offset = noteNumber - c1Note;
                        return new Pair<>(offset % 4, 7 - offset / 4);
                    }
                } else {
                    return new Pair<>(-1, -1);
                }
            } else {
                return new Pair<>(-1, -1);
            }
    }

    /**
     * Splits the width and height into ten cells each: cells 1 to 8 hold the grid and cells 0 and
     * 9 hold the border. With margin 0 and width 1000, pw is 100, so cellWidth is 100 and pad (i,
     * j) sits at x = 100 * (j + 1), y = cellHeight * (i + 1). Negative sizes are clamped to 0.
     */
    private void layout() {
        int w = width - margin;
        int h = height - margin;
        double pw = w / 10.0D - margin;
        double ph = h / 10.0D - margin;
        Pair<Integer, Integer> dimmedPadPos = null;
        if (!TextUtils.isEmpty(this.selectedKey)) {
            dimmedPadPos = this.gridPositions.get(this.selectedKey);
        }
        // A new array replaces the old one here, so any earlier pad state is discarded.
        this.pads = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a[8][8];

        int padWidth = pw >= 0.0 ? (int) Math.round(pw) : 0;
        int padHeight = ph >= 0.0 ? (int) Math.round(ph) : 0;

        cellWidth = padWidth + margin;
        cellHeight = padHeight + margin;

        for (int i = 0; 8 > i; i++) {
            for (int j = 0; 8 > j; j++) {
                // The centre 2 by 2 block uses highlightBitmap and passes 0, 90, -90 and 180 as
                // the last constructor argument; every other grid pad uses tileBitmap with 0.
                if (3 == i && 3 == j) {
                    pads[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(highlightBitmap, cellWidth * (j + 1) + margin, cellHeight * (i + 1) + margin, padWidth, padHeight, 0);
                } else if (3 == i && 4 == j) {
                    pads[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(highlightBitmap, cellWidth * (j + 1) + margin, cellHeight * (i + 1) + margin, padWidth, padHeight, 90);
                } else if (4 == i && 3 == j) {
                    pads[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(highlightBitmap, cellWidth * (j + 1) + margin, cellHeight * (i + 1) + margin, padWidth, padHeight, -90);
                } else if (4 == i && 4 == j) {
                    pads[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(highlightBitmap, cellWidth * (j + 1) + margin, cellHeight * (i + 1) + margin, padWidth, padHeight, 180);
                } else {
                    pads[i][j] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.a(tileBitmap, cellWidth * (j + 1) + margin, cellHeight * (i + 1) + margin, padWidth, padHeight, 0);
                }
                if (null != dimmedPadPos) {
                    pads[dimmedPadPos.first][dimmedPadPos.second].setIdleColor(MyApp.getContext().getResources().getColor(R.color.colorAccent));
                }
            }
        }

        // Border pads reuse the grid cell size. The top and bottom rows sit at y = margin and y =
        // cellHeight * 9 and span cells 1 to 8. The left and right columns sit at x = margin and x
        // = cellWidth * 9 and span rows 1 to 8, which leaves the four corner cells empty.
        this.sidePads = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b[4][8];
        for (int i = 0; 8 > i; i++) {
            sidePads[0][i] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(sideBitmap, cellWidth * (i + 1) + margin, margin, padWidth, padHeight);
        }
        for (int i = 0; 8 > i; i++) {
            sidePads[1][i] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(sideBitmap, cellWidth * (9) + margin, cellHeight * (i + 1) + margin, padWidth, padHeight);
        }
        for (int i = 0; 8 > i; i++) {
            sidePads[2][i] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(sideBitmap, cellWidth * (i + 1) + margin, cellHeight * (9) + margin, padWidth, padHeight);
        }
        for (int i = 0; 8 > i; i++) {
            sidePads[3][i] = new com.bytedance.sdk.commonsdk.biz.proguard.k6.b(sideBitmap, margin, cellHeight * (i + 1) + margin, padWidth, padHeight);
        }
    }

    /**
     * Unknown names, and notes without a grid cell, are ignored. Velocity 0 releases the pad as
     * releaseNote does; any other velocity colours the pad through velocityColor and activates it.
     * The position is (column, row), hence pads[second][first].
     */
    public void pressNote(String name, int velocity) {
        Integer noteNumber = noteNumbers.get(name);
        if (null != noteNumber) {
            Pair<Integer, Integer> position = positionOfNote(noteNumber);
            if (position.first != -1 && position.second != -1) {
                AbstractPad pad = pads[position.second][position.first];
                if (velocity == 0) {
                    pad.deactivate();
                } else {
                    pad.setColor(velocityColor(velocity));
                    pad.activate();
                }
            }
        }
    }

    /**
     * Groups the track's on/off events into segments, each closed by the following delay event.
     */
    public void loadSong(MusicTrack track) {
        // An empty track returns at once and leaves any queued steps playing.
        if (track.size() <= 0) return;

        // A new track replaces the queue, and pads lit by the old one are released first; this
        // release happens only when steps remain, so pads keep their last state if the queue had
        // already drained.
        if (pendingSteps.size() > 0) {
            releaseAllPads();
            pendingSteps.clear();
        }

        // Example: ON C1, ON D1, DELAY 500, OFF C1 gives a segment of duration 500 holding both
        // ONs, plus a trailing segment of duration 0 holding the OFF. Two DELAYs in a row queue an
        // empty segment that only waits.
        List<MusicEvent> activeAreas = new ArrayList<>();
        for (MusicEvent event : track) {
            switch (event.getType()) {
                case TURN_ON:
                case TURN_OFF:
                    activeAreas.add(event);
                    break;
                case DELAY:
                    int delaying = event.getDelay();
                    pendingSteps.add(new Segment(activeAreas, delaying));
                    activeAreas = new ArrayList<>();
                    break;
            }
        }
        // Events after the last DELAY still get played, in a segment of duration 0 that update
        // plays on its next step.
        if (activeAreas.size() > 0) {
            pendingSteps.add(new Segment(activeAreas, 0));
        }
    }

    /**
     * Stores the key and, once pads exist, gives the mapped pad the accent colour as its idle
     * colour; an unknown or empty key changes nothing on screen. Setting initialDraw makes the
     * next frame rebuild the cache so the new colour appears.
     */
    public void selectKey(String key) {
        this.selectedKey = key;
        if (pads == null) return;
        Pair<Integer, Integer> dimmedPadPos = TextUtils.isEmpty(this.selectedKey) ? null : this.gridPositions.get(this.selectedKey);
        if (dimmedPadPos != null) {
            pads[dimmedPadPos.first][dimmedPadPos.second].setIdleColor(MyApp.getContext().getResources().getColor(R.color.colorAccent));
        }
        this.initialDraw = true;
    }

    /**
     * Sets the idle colour of all 64 grid pads and all 32 border pads, replacing any accent tint
     * from selectKey; the cached frame picks this up only when shouldRedraw next returns true.
     */
    public void setPadColor(int padColor) {
        for (int i = 0; 8 > i; i++) {
            for (int j = 0; 8 > j; j++) {
                pads[i][j].setIdleColor(padColor);
            }
        }
        for (int i = 0; 4 > i; i++) {
            for (int j = 0; 8 > j; j++) {
                sidePads[i][j].setIdleColor(padColor);
            }
        }
    }

    /**
     * Empties the queue and releases the grid pads, while border pads keep their state; with the
     * queue empty, b starts notifying the listener.
     */
    public void reset() {
        pendingSteps.clear();
        releaseAllPads();
    }

    /**
     * The first index picks the row and the second the column, as placed by layout. Returns the
     * toggled pad: activating colours it through velocityColor(vc), and initialDraw forces the
     * next frame to redraw.
     */
    public com.bytedance.sdk.commonsdk.biz.proguard.k6.a togglePad(int xPos, int yPos, int vc) {
        if (pads[xPos][yPos].isActive()) {
            pads[xPos][yPos].deactivate();
        } else {
            pads[xPos][yPos].activate();
            pads[xPos][yPos].setColor(velocityColor(vc));
        }
        initialDraw = true;
        return pads[xPos][yPos];
    }

    /**
     * Toggles a border pad in the same way; xPos picks the side (0 to 3) and yPos picks the pad
     * along it (0 to 7).
     */
    public com.bytedance.sdk.commonsdk.biz.proguard.k6.b toggleSidePad(int xPos, int yPos, int vc) {
        if (sidePads[xPos][yPos].isActive()) {
            sidePads[xPos][yPos].deactivate();
        } else {
            sidePads[xPos][yPos].activate();
            sidePads[xPos][yPos].setColor(velocityColor(vc));
        }
        return sidePads[xPos][yPos];
    }

    /**
     * Covers all 64 grid pads; the swapped loop indices still reach every pad because the grid is
     * square. Border pads are left as they are.
     */
    public void releaseAllPads() {
        for (int i = 0; 8 > i; i++) {
            for (int j = 0; 8 > j; j++) {
                pads[j][i].deactivate();
            }
        }
    }

    /**
     * The cache is created on the first frame. When shouldRedraw reports a change, a fresh bitmap
     * is made and the pads are drawn into it; otherwise the previous frame is reused. shouldRedraw
     * clears initialDraw, so calling it anywhere else would use up a pending redraw.
     */
    @Override
    public void b(Canvas canvas) {
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
        if (shouldRedraw()) {
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            drawPads(cacheCanvas);
        }
        canvas.drawBitmap(cacheBitmap, 0, 0, null);

        // This fires on every frame drawn while the queue is empty, not just once when playback
        // ends.
        if (pendingSteps.size() == 0 && listener != null) listener.onFinish();
    }

    /**
     * Draws every pad straight onto the given canvas with the same translation as drawPads, then
     * paints the cached frame over them at the origin.
     */
    public void drawNote(MusicEvent event, Canvas canvas) {
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
        canvas.save();
        canvas.translate(a_4, b_3);
        for (int i = 0; 8 > i; i++) {
            for (int j = 0; 8 > j; j++) {
                pads[i][j].b(canvas);
            }
        }
        for (int i = 0; 4 > i; i++) {
            for (int j = 0; 8 > j; j++) {
                sidePads[i][j].b(canvas);
            }
        }
        canvas.restore();
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
    }

    public int getMargin() {
        return margin;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    /**
     * Spends dt * 1000, truncated to an int, on the queue. A segment shorter than the remaining
     * time is finished: its duration is deducted, it is played if no earlier frame started it, and
     * it is removed. Otherwise its duration shrinks by the remaining time, it is played again and
     * the loop stops. E.g. a segment of 500 with dt 0.016 drops to 484 and plays on each frame;
     * once it reaches 10, a step of 16 removes it and hands the other 6 to the next segment.
     */
    @Override
    public void update(float dt, float T) {
        if (pendingSteps.size() == 0) {
            needsRedraw = false;
            return;
        }
        int deltaTime = (int) (dt * 1000);
        boolean updated = false;
        while (pendingSteps.size() > 0 && deltaTime >= 0) {
            // A null entry is dropped without using up any time.
            Segment segment = pendingSteps.peekFirst();
            if (segment == null) {
                pendingSteps.pollFirst();
            } else {
                // The comparison is strict: a segment whose duration equals the remaining time
                // stays queued at 0 and is removed on the next step that has time left.
                if (segment.duration < deltaTime) {
                    deltaTime -= segment.duration;
                    if (!segment.started) {
                        playSegment(segment);
                        updated = true;
                    }
                    pendingSteps.pollFirst();
                } else {
                    segment.duration -= deltaTime;
                    segment.started = true;
                    playSegment(segment);
                    updated = true;
                    break;
                }
            }
        }
        // needsRedraw reflects only this step, so a step that plays nothing lets b reuse the
        // cached bitmap.
        if (updated) needsRedraw = true;
        else needsRedraw = false;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * One group of events from loadSong, together with how long the queue waits on it. started
     * records that update has already played it, so finishing it does not play it again; duration
     * counts down as update uses up time.
     */
    private static class Segment {
        private boolean started;
        private List<MusicEvent> events;
        private int duration;

        public Segment(List<MusicEvent> events, int duration) {
            this.events = events;
            this.duration = duration;
        }
    }

    /**
     * True while segments from loadSong remain; it becomes false once update removes the last one
     * or reset clears the queue.
     */
    public boolean hasPendingSteps() {
        return pendingSteps.size() > 0;
    }

    /**
     * This call has a side effect: a pending initialDraw is reported once and cleared, after which
     * the result follows needsRedraw from the last update.
     */
    public boolean shouldRedraw() {
        if (initialDraw) {
            initialDraw = false;
            return true;
        } else {
            return needsRedraw;
        }
    }

    /**
     * Deactivates the pad for a known note that has a grid cell and ignores all other names, using
     * the same lookup path as pressNote.
     */
    public void releaseNote(String name) {
        Integer noteNumber = noteNumbers.get(name);
        if (null != noteNumber) {
            Pair<Integer, Integer> position = positionOfNote(noteNumber);
            if (position.first != -1 && position.second != -1) {
                pads[position.second][position.first].deactivate();
            }
        }
    }

    /**
     * Callback that b invokes on each frame drawn while no segments are queued.
     */
    public interface OnFinishListener {
        void onFinish();
    }
}
