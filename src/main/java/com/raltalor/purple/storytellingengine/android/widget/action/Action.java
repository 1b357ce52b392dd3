package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * An action a widget runs when it is activated or deactivated.
 */
public interface Action {
}
