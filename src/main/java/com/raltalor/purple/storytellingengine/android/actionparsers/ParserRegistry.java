package com.raltalor.purple.storytellingengine.android.actionparsers;

import java.util.HashMap;
import java.util.Map;

/**
 * The parsers of the storytelling document's tags, by tag name.
 */
public final class ParserRegistry {

    private static final Map<String, Object> PARSERS = new HashMap<>();

    private ParserRegistry() {
    }

    public static synchronized void register(final String tagName, final Object parser) {
        PARSERS.put(tagName, parser);
    }

    /**
     * @return The parser of the tag, or null.
     */
    public static synchronized Object get(final String tagName) {
        return PARSERS.get(tagName);
    }
}
