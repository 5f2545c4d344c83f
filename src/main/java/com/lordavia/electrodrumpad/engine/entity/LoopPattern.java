package com.lordavia.electrodrumpad.engine.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One loop pattern of a pad in the 16-step BPM sequencer: its number (0 = no pattern) and the
 * steps (1..16) on which the pad sounds. LoopManager keeps an array of these per pad.
 */
public class LoopPattern {
    private final int index;
    private final List<Integer> steps = new ArrayList<>();

    public LoopPattern(int index, int... steps) {
        this.index = index;
        for (int step : steps) {
            this.steps.add(step);
        }
    }

    /**
     * Adds a step; a step already in the pattern is kept once.
     */
    public void a(int step) {
        if (!steps.contains(step)) {
            steps.add(step);
        }
    }

    /**
     * The pattern number, 0 for the empty pattern.
     */
    public int b() {
        return index;
    }

    /**
     * The live list of steps.
     */
    public List<Integer> c() {
        return steps;
    }

    /**
     * Removes a step.
     */
    public void d(int step) {
        steps.remove(Integer.valueOf(step));
    }

    public List<Integer> getItems() {
        return steps;
    }

    public List<Integer> getSteps() {
        return steps;
    }
}
