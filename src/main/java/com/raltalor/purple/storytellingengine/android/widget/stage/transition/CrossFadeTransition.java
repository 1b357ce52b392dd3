package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * Fades the stages into each other, in its duration (ms), after its offset (ms).
 */
public class CrossFadeTransition extends Transition {

    private long duration;
    private long offset;

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public void setOffset(final long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "crossFade " + duration + "ms after " + offset + "ms";
    }
}
