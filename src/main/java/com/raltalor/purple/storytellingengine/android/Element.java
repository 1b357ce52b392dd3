package com.raltalor.purple.storytellingengine.android;

/**
 * An element of a storytelling document, as its parser made it.
 */
public abstract class Element {
}
