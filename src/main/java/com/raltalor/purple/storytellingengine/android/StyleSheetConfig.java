package com.raltalor.purple.storytellingengine.android;

/**
 * The style sheet of a content: its path in the package, and whether it is used as a whole
 * (a parsed style sheet) or only for rules looked up by tag and class.
 */
public class StyleSheetConfig {

    private final String path;
    private final boolean styleSheetEnabled;

    public StyleSheetConfig(final String path, final boolean styleSheetEnabled) {
        this.path = path;
        this.styleSheetEnabled = styleSheetEnabled;
    }

    public String getPath() {
        return path;
    }

    public boolean isStyleSheetEnabled() {
        return styleSheetEnabled;
    }
}
