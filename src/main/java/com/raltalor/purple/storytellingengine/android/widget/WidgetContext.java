package com.raltalor.purple.storytellingengine.android.widget;

/**
 * The context widgets are parsed in.
 */
public class WidgetContext {
}
