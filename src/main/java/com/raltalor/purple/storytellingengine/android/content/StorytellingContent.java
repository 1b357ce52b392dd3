package com.raltalor.purple.storytellingengine.android.content;

import org.w3c.dom.Document;

/**
 * A content the storytelling engine shows: its storytelling document.
 */
public interface StorytellingContent {

    Document getDocument();
}
