/*
 * Resolves a font family name to an Android Typeface by trying a TrueType file, then an OpenType
 * file, under the fonts folder, keeping each attempt in a shared cache. A family for which neither
 * file gives a typeface is reported once, to both the logger and the engine's storytelling log,
 * and the caller gets null.
 */
package com.raltalor.purple.storytellingengine.android.styling;

import android.graphics.Typeface;

import com.raltalor.purple.storytellingengine.android.EngineComponents;
import com.raltalor.purple.storytellingengine.android.StorytellingLog.LogMessage;
import com.raltalor.purple.storytellingengine.android.StorytellingLog.LogMessage.LogLevel;
import com.raltalor.purple.storytellingengine.android.cache.Cache;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TypefaceLoader implements TypefaceProvider {

    private static final Logger logger = LoggerFactory.getLogger(TypefaceLoader.class);

    private final EngineComponents engineComponents;

    private final Cache<Typeface> typefaceCache;

    private final TypefaceFactory typefaceFactory;

    /**
     * Families already reported as missing, so repeated lookups of the same unknown font warn only
     * once.
     */
    private final List<String> missingFonts = new ArrayList<>();

    public TypefaceLoader(EngineComponents engineComponents, Cache<Typeface> typefaceCache, TypefaceFactory typefaceFactory) {
        this.engineComponents = engineComponents;
        this.typefaceCache = typefaceCache;
        this.typefaceFactory = typefaceFactory;
    }

    @Override
    public Typeface getTypeface(final String fontFamily) {
        // For "Roboto" this tries key "Roboto.ttf" with file "fonts/Roboto.ttf", then key
        // "Roboto.otf" with file "fonts/Roboto.otf".
        final String ttfFontKey = fontFamily + ".ttf";
        Typeface typeface = loadTypeface(ttfFontKey, "fonts/" + ttfFontKey);

        if (typeface == null) {
            logger.debug("Could not find ttf font for {}, trying otf", fontFamily);
            
            final String otfFontKey = fontFamily + ".otf";
            typeface = loadTypeface(otfFontKey, "fonts/" + otfFontKey);
        }

        if(typeface == null && !missingFonts.contains(fontFamily)) {
            logger.warn("Font {} is unavailable", fontFamily);

            missingFonts.add(fontFamily);

            engineComponents.getStorytellingLog().log(LogMessage.of(
                    "Font")
                    .level(LogLevel.WARN)
                    .message(String.format("Unknown font '%s'", fontFamily))
                    .build());
        }

        return typeface;
    }

    private Typeface loadTypeface(final String fontKey, final String fontFileName) {
        final Typeface typeface;

        // The created value is put into the cache even when it is null, under the key without the
        // folder prefix.
        if (!typefaceCache.containsKey(fontKey)) {
            typeface = createTypeface(fontFileName);
            typefaceCache.put(fontKey, typeface);
        } else {
            typeface = typefaceCache.get(fontKey);
        }

        return typeface;
    }

    private Typeface createTypeface(final String fontFileName) {
        Typeface typeface = null;
        // Any exception from the factory is logged and turned into a null result, which lets the
        // caller move on to the next file extension.
        try {
            typeface = typefaceFactory.create(fontFileName);
        } catch (Exception e) {
            logger.warn("Could not create typeface for {}: {}", fontFileName, e.getMessage());
        }
        return typeface;
    }
}
