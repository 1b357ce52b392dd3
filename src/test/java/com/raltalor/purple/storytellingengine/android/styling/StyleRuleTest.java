package com.raltalor.purple.storytellingengine.android.styling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltalor.purple.storytellingengine.android.StyleSheetConfig;
import com.raltalor.purple.storytellingengine.android.cache.Cache;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Style rules, without Robolectric: under its class loader cssparser 0.9.18 fails on every style
 * sheet (its CSSOMHandler ends the document with an empty node stack).
 */
public class StyleRuleTest {

    /** The files of a package holding one style sheet. */
    private static ResourceLoader sheet(final String css) {
        return new ResourceLoader() {
            @Override
            public String resolveName(final String path) throws FileNotFoundException {
                return "/package/" + path;
            }

            @Override
            public boolean exists(final String path) {
                return path.equals("styles.css");
            }

            @Override
            public InputStream openStream(final String path) {
                return new ByteArrayInputStream(css.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    @Test
    public void ruleIsFoundByTagWithoutClassAndByTagAndClass() {
        final StyleSheetLoader styles = new StyleSheetLoader(new Cache<>(), new StyleSheetConfig("styles.css", false),
                sheet("p { color: red; }\np.note { color: blue; }\nh1 b { color: green; }"));
        assertEquals("red", styles.findRule("p", null).getPropertyValue("color"));
        assertEquals("red", styles.findRule("p", "").getPropertyValue("color"));
        assertEquals("blue", styles.findRule("p", "note").getPropertyValue("color"));
        assertNull(styles.findRule("p", "other"));
        assertNull(styles.findRule("h1", null));
    }
}
