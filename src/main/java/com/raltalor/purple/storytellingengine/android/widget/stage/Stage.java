package com.raltalor.purple.storytellingengine.android.widget.stage;

import com.raltalor.purple.storytellingengine.android.widget.Widget;

/**
 * A stage: a page of the document, the widget its transitions are parsed in.
 */
public class Stage extends Widget {
}
