package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * Moves the stages at different speeds, in its duration (ms).
 */
public class ParallaxTransition extends Transition {

    private long duration;

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "parallax " + duration + "ms";
    }
}
