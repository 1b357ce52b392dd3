/*
 * Checks ColorUtils2's colour parsing and per-channel scaling against android.graphics.Color
 * values. Parsing accepts rgb(), rgba() and hex forms of 3, 4, 6 or 8 digits, as well as colour
 * names. Any unreadable input gives 0, which is transparent black.
 */
package com.raltalor.purple.android.commons.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtils2Test {

    @Test
    public void parsesEachColourForm() {
        assertEquals(Color.rgb(10, 20, 30), ColorUtils2.parseColor("rgb(10, 20, 30)"));
        assertEquals(Color.argb(128, 10, 20, 30), ColorUtils2.parseColor("rgba(10,20,30,128)"));
        // Three digits double each digit: #abc gives 0xaa, 0xbb, 0xcc with full alpha.
        assertEquals(Color.rgb(0xaa, 0xbb, 0xcc), ColorUtils2.parseColor("#abc"));
        // the CSS forms carry alpha last
        assertEquals(Color.argb(0x44, 0x11, 0x22, 0x33), ColorUtils2.parseColor("#1234"));
        assertEquals(Color.rgb(0x11, 0x22, 0x33), ColorUtils2.parseColor("#112233"));
        // In eight digits the last pair, 0x80, is the alpha.
        assertEquals(Color.argb(0x80, 0x11, 0x22, 0x33), ColorUtils2.parseColor("#11223380"));
        assertEquals(Color.RED, ColorUtils2.parseColor("red"));
    }

    @Test
    public void unreadableColoursGiveTransparent() {
        assertEquals(0, ColorUtils2.parseColor(null));
        assertEquals(0, ColorUtils2.parseColor(""));
        // Five digits match no form, so the result is 0.
        assertEquals(0, ColorUtils2.parseColor("#12345"));
        assertEquals(0, ColorUtils2.parseColor("notacolour"));
    }

    @Test
    public void brightnessAndAlphaAreClampedPerChannel() {
        // Each colour channel is multiplied and alpha is kept: 200×0.8=160, 100×0.8=80, 0 stays 0,
        // alpha 255.
        assertEquals(Color.argb(255, 160, 80, 0), ColorUtils2.scaleBrightness(Color.rgb(200, 100, 0), 0.8f));
        // 200×2=400 and 150×2=300 are clamped to 255, while alpha 10 is left alone.
        assertEquals(Color.argb(10, 255, 255, 0), ColorUtils2.scaleBrightness(Color.argb(10, 200, 150, 0), 2f));
        // Alpha is set to 255×0.5=127.5, truncated to 127.
        assertEquals(Color.argb(127, 1, 2, 3), ColorUtils2.withAlpha(Color.rgb(1, 2, 3), 0.5f));
        // The new alpha comes from the factor, not from the old alpha: 255×3 is clamped to 255
        // even though the input alpha was 0.
        assertEquals(Color.argb(255, 1, 2, 3), ColorUtils2.withAlpha(Color.argb(0, 1, 2, 3), 3f));
    }
}
