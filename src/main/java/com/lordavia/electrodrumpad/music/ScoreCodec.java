/*
 * Converts between a MusicTrack and a line-based text score in which each line is a note-on with
 * key code and score, a note-off with key code, or a delay. parse turns key codes into note names
 * arithmetically through codeToNoteName, while format turns names back into codes through the
 * NOTE_CODES table. Velocity is shifted down by one on parse and up by one on format, so note-on
 * lines with scores 2 to 128 keep their numbers through a parse and format round trip.
 */
package com.lordavia.electrodrumpad.music;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScoreCodec {

    /**
     * Maps a note name to a key code and is used only by format; 64 entries from C1 to D#6,
     * written with sharps only.
     */
    private static Map<String, Integer> NOTE_CODES = new HashMap<>();

    static {
        NOTE_CODES.put("C1",81);
        NOTE_CODES.put("C#1",82);
        NOTE_CODES.put("D1",83);
        NOTE_CODES.put("D#1",84);

        NOTE_CODES.put("E1",71);
        NOTE_CODES.put("F1",72);
        NOTE_CODES.put("F#1",73);
        NOTE_CODES.put("G1",74);

        NOTE_CODES.put("G#1",61);
        NOTE_CODES.put("A1",62);
        NOTE_CODES.put("A#1",63);
        NOTE_CODES.put("B1",64);

        NOTE_CODES.put("C2",51);
        NOTE_CODES.put("C#2",52);
        NOTE_CODES.put("D2",53);
        NOTE_CODES.put("D#2",54);

        NOTE_CODES.put("E2",41);
        NOTE_CODES.put("F2",42);
        NOTE_CODES.put("F#2",43);
        NOTE_CODES.put("G2",44);

        NOTE_CODES.put("G#2",31);
        NOTE_CODES.put("A2",32);
        NOTE_CODES.put("A#2",33);
        NOTE_CODES.put("B2",34);

        NOTE_CODES.put("C3",21);
        NOTE_CODES.put("C#3",22);
        NOTE_CODES.put("D3",23);
        NOTE_CODES.put("D#3",24);

        NOTE_CODES.put("E3",11);
        NOTE_CODES.put("F3",12);
        NOTE_CODES.put("F#3",13);
        NOTE_CODES.put("G3",14);

        NOTE_CODES.put("G#3",85);
        NOTE_CODES.put("A3",86);
        NOTE_CODES.put("A#3",87);
        NOTE_CODES.put("B3",88);

        NOTE_CODES.put("C4",75);
        NOTE_CODES.put("C#4",76);
        NOTE_CODES.put("D4",77);
        NOTE_CODES.put("D#4",78);

        NOTE_CODES.put("E4",65);
        NOTE_CODES.put("F4",66);
        NOTE_CODES.put("F#4",67);
        NOTE_CODES.put("G4",68);

        NOTE_CODES.put("G#4",55);
        NOTE_CODES.put("A4",56);
        NOTE_CODES.put("A#4",57);
        NOTE_CODES.put("B4",58);

        NOTE_CODES.put("C5",45);
        NOTE_CODES.put("C#5",46);
        NOTE_CODES.put("D5",47);
        NOTE_CODES.put("D#5",48);

        NOTE_CODES.put("E5",35);
        NOTE_CODES.put("F5",36);
        NOTE_CODES.put("F#5",37);
        NOTE_CODES.put("G5",38);

        NOTE_CODES.put("G#5",25);
        NOTE_CODES.put("A5",26);
        NOTE_CODES.put("A#5",27);
        NOTE_CODES.put("B5",28);

        NOTE_CODES.put("C6",15);
        NOTE_CODES.put("C#6",16);
        NOTE_CODES.put("D6",17);
        NOTE_CODES.put("D#6",18);
    }

    /**
     * An unmapped name makes get return null, and the unboxing then throws NullPointerException.
     */
    private static int noteNameToCode(String note) {
        return NOTE_CODES.get(note);
    }

    /**
     * Subtracts 11, then reads the tens digit as a row flipped by 7 - row and the units digit as a
     * column. Columns 0-3 give semitones 0-31 and columns 4-7 add 32 for 32-63, counted up from
     * C1. Codes need tens and units digits of 1-8, or null is returned. Example: 11 gives 0, row
     * 7, column 0, semitone 28, octave 28/12+1 = 3, and 28%12 = 4, so "E3". Likewise 85 gives 74,
     * row 0, column 4, semitone 32, so "G#3".
     */
    private static String codeToNoteName(int code) {

        String note = null;

        StringBuilder sb = new StringBuilder();
        code -= 11;
        int row = code / 10;
        int col = code % 10;

        row = 7 - row;
        if(col > 7 || col < 0 || row < 0 || row > 7){
            return null;
        }
        int semitone;
        int octave;
        if(col < 4){
            semitone = row * 4 + col;
            octave = semitone / 12 + 1;
            semitone = semitone % 12;
        }else{
            col = col - 4;
            semitone = row * 4 + col +32;
            octave = semitone / 12 + 1;
            semitone = semitone % 12;
        }

        switch (semitone) {
            case 0:
                sb.append("C");
                break;
            case 1:
                sb.append("C#");
                break;
            case 2:
                sb.append("D");
                break;
            case 3:
                sb.append("D#");
                break;
            case 4:
                sb.append("E");
                break;
            case 5:
                sb.append("F");
                break;
            case 6:
                sb.append("F#");
                break;
            case 7:
                sb.append("G");
                break;
            case 8:
                sb.append("G#");
                break;
            case 9:
                sb.append("A");
                break;
            case 10:
                sb.append("A#");
                break;
            case 11:
                sb.append("B");
                break;
        }
        sb.append(octave);
        note = sb.toString();
        return note;
    }

    /**
     * Every track gets tempo 120 regardless of the text. Lines are split on \n and trimmed, which
     * also strips a trailing \r. Each line is tried as on, then off, then delay using find, so a
     * marker may sit anywhere in the line, and lines matching none are skipped.
     */
    public static MusicTrack parse(String scoreText) {
        Pattern turnOnPattern = Pattern.compile("开(\\d+)色(\\d+)");
        Pattern turnOffPattern = Pattern.compile("关(\\d+)");
        Pattern delayPattern = Pattern.compile("等(\\d+)");
        String[] parts = scoreText.split("\n");
        MusicTrack track = new MusicTrack(120);
        for (int n = 0; n < parts.length; n++) {
            String part = parts[n];
            part = part.trim();
            Matcher m = turnOnPattern.matcher(part);
            if (m.find()) {
                String keyCodeStr = m.group(1);
                String velocityStr = m.group(2);
                int keyCode = 11;
                int velocityCode = 0;
                if(keyCodeStr != null) {
                    // A digit run beyond int range makes parseInt throw NumberFormatException,
                    // which ends the whole parse.
                    keyCode = Integer.parseInt(keyCodeStr);
                }
                if(velocityStr != null) {
                    velocityCode = Integer.parseInt(velocityStr);
                }

                // "开11色100" becomes E3 at velocity 99, a TURN_ON, while "开11色1" gives velocity 0,
                // which MusicEvent turns into a TURN_OFF. Codes that codeToNoteName rejects are
                // logged and dropped.
                String note = codeToNoteName(keyCode);
                int velocity = scoreToVelocity(velocityCode);
                if(note != null) {
                    track.addEvent(new MusicEvent(note, velocity));
                }else{
                    Log.e("zt","no note on by key"+keyCode);
                }
            } else {
                m = turnOffPattern.matcher(part);
                if (m.find()) {
                    String keyStr = m.group(1);
                    int keyCode = 11;
                    if(keyStr != null) {
                        keyCode = Integer.parseInt(keyStr);
                    }
                    String note = codeToNoteName(keyCode);
                    if(note!=null) {
                        track.addEvent(new MusicEvent(note));
                    }else{
                        Log.e("zt","no note off by key"+keyCode);
                    }
                } else {
                    m = delayPattern.matcher(part);
                    if (m.find()) {
                        String keyStr = m.group(1);
                        int delay = 11;
                        if(keyStr != null) {
                            delay = Integer.parseInt(keyStr);
                        }
                        // Delay values are stored as written, with no conversion by tempo.
                        track.addEvent(new MusicEvent(delay));
                    }
                }
            }

        }

        return track;
    }

    /**
     * Writes one line per event, each ending in \n, so an empty track gives an empty string. Names
     * go through noteNameToCode and velocities gain one; for example, E3 at velocity 99 is written
     * as "开11色100".
     */
    public static String format(MusicTrack track) {
        StringBuilder sb = new StringBuilder();
        for (MusicEvent e : track) {
            switch (e.getType()) {
                case TURN_ON:
                    int keyCode = noteNameToCode(e.getNote());
                    int velocityScore = velocityToScore(e.getVelocity());
                    sb.append("开");
                    sb.append(keyCode);
                    sb.append("色");
                    sb.append(velocityScore);
                    break;
                case TURN_OFF:
                    keyCode = noteNameToCode(e.getNote());
                    sb.append("关");
                    sb.append(keyCode);
                    break;
                case DELAY:
                    sb.append("等");
                    sb.append(e.getDelay());
                    break;
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Score 1 maps to velocity 0, and velocityToScore undoes the shift.
     */
    private static int scoreToVelocity(int score) {
        return score - 1;
    }

    private static int velocityToScore(int velocity) {
        return velocity + 1;
    }
}
