package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * Switches to the stage at once.
 */
public class SwitchTransition extends Transition {

    @Override
    public String toString() {
        return "switch";
    }
}
