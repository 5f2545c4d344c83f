package com.bytedance.sdk.commonsdk.biz.proguard.z6;

/**
 * Playback state of an audio player: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 completed, 6 error, 7 stopped; with the player it belongs to.
 */
public class a {
    private int state;
    private Object player;

    public a() {
    }

    /** Copy of another state. */
    public a(a other) {
        this.state = other.state;
        this.player = other.player;
    }

    /** The state code. */
    public int d() {
        return state;
    }

    /** Sets the player this state belongs to. */
    public void f(Object player) {
        this.player = player;
    }

    /** Sets the state code. */
    public void h(int state) {
        this.state = state;
    }
}
