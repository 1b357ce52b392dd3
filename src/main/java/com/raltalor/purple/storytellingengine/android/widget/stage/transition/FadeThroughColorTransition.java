/*
 * Holds a fade-through-colour transition's colour and times, each set on its own, and prints them
 * in toString.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * Fades out to its colour and in again, in its times (ms).
 */
public class FadeThroughColorTransition extends Transition {

    private long fadeInTime;
    private long fadeOutTime;
    private String color;

    public void setFadeInTime(final long fadeInTime) {
        this.fadeInTime = fadeInTime;
    }

    public void setFadeOutTime(final long fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        // For example, colour "black", out 300 and in 200 give "fadeThrough black out 300ms in
        // 200ms"; unset times print as 0.
        return "fadeThrough " + color + " out " + fadeOutTime + "ms in " + fadeInTime + "ms";
    }
}
