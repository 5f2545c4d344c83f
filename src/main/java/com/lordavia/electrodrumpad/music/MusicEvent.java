/*
 * Holds one step of a MusicTrack: a note turned on with a velocity, a note turned off, or a delay,
 * with the kind fixed by which constructor runs.
 */
package com.lordavia.electrodrumpad.music;

public class MusicEvent {
    private MusicTrack.EventType type;
    private String note;
    private int velocity;
    private int delay;

    /**
     * Only velocities 1 to 127 make a TURN_ON; 0, negatives and values of 128 or more give a
     * TURN_OFF with velocity left at 0. For example, ScoreCodec's score 1 maps to velocity 0 and
     * so yields an off event.
     */
    public MusicEvent(String note, int velocity) {
        if(velocity > 0 && velocity < 128){
            type = MusicTrack.EventType.TURN_ON;
            this.velocity = velocity;
            this.note = note;
        }else{
            type = MusicTrack.EventType.TURN_OFF;
            this.note = note;
        }
    }
    public MusicEvent(int delay){
        type = MusicTrack.EventType.DELAY;
        this.delay = delay;
    }
    public MusicEvent(String note){
        type = MusicTrack.EventType.TURN_OFF;
        this.note = note;
    }

    public int getDelay() {
        return delay;
    }

    public String getNote() {
        return note;
    }

    public int getVelocity() {
        return velocity;
    }

    public void setType(MusicTrack.EventType type) {
        this.type = type;
    }

    public MusicTrack.EventType getType() {
        return type;
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }
}
