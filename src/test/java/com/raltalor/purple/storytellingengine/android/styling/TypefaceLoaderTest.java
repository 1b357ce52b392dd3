/*
 * Checks how TypefaceLoader looks up a font family through a factory that records each file name
 * it is asked for. The calls show that the .ttf is tried before the .otf, that a found typeface is
 * cached, and that a family with no usable file is warned about once.
 */
package com.raltalor.purple.storytellingengine.android.styling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import com.raltalor.purple.storytellingengine.android.EngineComponents;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.ThreadProvider;
import com.raltalor.purple.storytellingengine.android.cache.Cache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypefaceLoaderTest {

    @Test
    public void fontIsTheFamilysTtfThenOtfCachedAndAMissingOneIsReportedOnce() {
        final StorytellingLog log = new StorytellingLog();
        final List<String> created = new ArrayList<>();
        // Only the log is used; the context and thread providers are null.
        final EngineComponents engine = new EngineComponents() {
            @Override
            public StorytellingLog getStorytellingLog() {
                return log;
            }

            @Override
            public ContextProvider getContextProvider() {
                return null;
            }

            @Override
            public ThreadProvider getThreadProvider() {
                return null;
            }
        };
        // The factory returns SERIF only for the Serif .otf, returns null for every other name,
        // and throws for the Broken .ttf.
        final TypefaceLoader fonts = new TypefaceLoader(engine, new Cache<>(), fileName -> {
            created.add(fileName);
            if (fileName.equals("fonts/Broken.ttf")) {
                throw new IllegalStateException("not a font");
            }
            return fileName.equals("fonts/Serif.otf") ? Typeface.SERIF : null;
        });
        assertSame(Typeface.SERIF, fonts.getTypeface("Serif"));
        // The second call adds no file name, so the typeface came from the cache.
        assertSame(Typeface.SERIF, fonts.getTypeface("Serif"));
        assertNull(fonts.getTypeface("Missing"));
        assertNull(fonts.getTypeface("Missing"));
        // The Broken .ttf exception is not passed on: the .otf is tried and the family counts as
        // unknown.
        assertNull(fonts.getTypeface("Broken"));
        // Missing's second call adds no names, so a family that was not found is remembered too.
        assertEquals("[fonts/Serif.ttf, fonts/Serif.otf, fonts/Missing.ttf, fonts/Missing.otf, fonts/Broken.ttf, fonts/Broken.otf]", created.toString());
        assertEquals("[WARN Font: Unknown font 'Missing', WARN Font: Unknown font 'Broken']", log.getMessages().toString());
    }
}
