/*
 * Holds a widget's activate and deactivate action lists. Each starts as the immutable empty list,
 * so a widget with no actions can be iterated without a null check. The setters keep the given
 * list itself.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import com.raltalor.purple.storytellingengine.android.Element;
import com.raltalor.purple.storytellingengine.android.widget.action.Action;

import java.util.Collections;
import java.util.List;

/**
 * A widget of the document, with the actions run when it is activated and deactivated.
 */
public class Widget extends Element {

    /**
     * Adding to this default list throws UnsupportedOperationException, so a list has to be set
     * before anything is added.
     */
    private List<Action> activateActions = Collections.emptyList();
    private List<Action> deactivateActions = Collections.emptyList();

    public List<Action> getActivateActions() {
        return activateActions;
    }

    public void setActivateActions(final List<Action> activateActions) {
        this.activateActions = activateActions;
    }

    public List<Action> getDeactivateActions() {
        return deactivateActions;
    }

    public void setDeactivateActions(final List<Action> deactivateActions) {
        this.deactivateActions = deactivateActions;
    }
}
