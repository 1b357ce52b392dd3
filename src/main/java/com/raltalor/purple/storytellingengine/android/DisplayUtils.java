package com.raltalor.purple.storytellingengine.android;

/**
 * Sizes of the display the engine draws on.
 */
public final class DisplayUtils {

    /**
     * The width and height of a texture that every device's graphics processor takes: a bitmap no
     * larger can be drawn on any hardware-accelerated canvas.
     */
    private static final int MAX_BITMAP_SIZE = 2048;

    private DisplayUtils() {
    }

    /**
     * @return The largest width or height of a bitmap that can be drawn on screen.
     */
    public static int getMaxBitmapSize() {
        return MAX_BITMAP_SIZE;
    }
}
