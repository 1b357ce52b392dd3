package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

import com.raltalor.purple.storytellingengine.android.Element;
import com.raltalor.purple.storytellingengine.android.widget.action.Action;

/**
 * A transition of a stage, an action its activation or deactivation runs.
 */
public abstract class Transition extends Element implements Action {
}
