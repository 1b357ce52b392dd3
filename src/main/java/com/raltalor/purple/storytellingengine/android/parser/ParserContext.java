package com.raltalor.purple.storytellingengine.android.parser;

/**
 * What the parsers of one storytelling document share.
 */
public class ParserContext {
}
