package com.cpiz.android.bubbleview;

/**
 * Stand-in for BubbleView's BubbleStyle (com.cpiz.android.bubbleview, not served by Maven
 * Central): where a bubble's arrow points.
 */
public interface BubbleStyle {

    enum ArrowDirection {
        None, Left, Up, Right, Down
    }
}
