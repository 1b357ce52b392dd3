/*
 * Fills its bounds with a solid color. When the corner radius is positive and the canvas fits the
 * device's maximum bitmap size, it draws through an offscreen ARGB buffer instead, composites a
 * mask bitmap onto that buffer with the CLEAR transfer mode, and then copies the buffer to the
 * real canvas. The mask is opaque everywhere except a rounded rectangle inset by half the scaled
 * spread. The buffer and the mask are cached per canvas size, and setScale drops both so the next
 * draw rebuilds them at the new scale.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.DisplayUtils;
import com.raltalor.purple.storytellingengine.android.EngineComponents;
import com.raltalor.purple.android.commons.utils.ColorUtils2;
import com.raltalor.purple.storytellingengine.android.widget.style.ShadowConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CutoutColorDrawable extends ColorDrawable {

    private static final Logger LOG = LoggerFactory.getLogger(CutoutColorDrawable.class);

    /**
     * Shared by every instance; it only copies the finished buffer onto the real canvas.
     */
    private static final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Because of the CLEAR mode set in the static block below, anything drawn with this paint
     * removes pixels from its destination rather than adding them.
     */
    private static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    static {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private Bitmap cutoutBitmap;

    private Bitmap buffer;

    private Canvas bufferCanvas;

    private final float spread;

    private float scale = 1;

    private int cornerRadius;


    private CutoutColorDrawable(final int color, final int cornerRadius, final float spread) {
        super(color);
        this.cornerRadius = cornerRadius;
        this.spread = spread;
    }

    public static CutoutColorDrawable create(final EngineComponents engineComponents, final ShadowConfig config) {
        final int cornerRadius = config.getCornerRadius();
        final float spread = config.getSpread();
        final String colorString = config.getBackgroundColor();
        final int color;
        // TextUtils.isEmpty is true for null as well as for an empty string, so a missing
        // background color gives a transparent fill.
        if (!TextUtils.isEmpty(colorString)) {
            color = ColorUtils2.parseColor(colorString);
        } else {
            color = Color.TRANSPARENT;
        }
        return new CutoutColorDrawable(color, cornerRadius, spread);
    }


    @Override
    public void draw(final Canvas canvas) {
        final int maxBuffer = DisplayUtils.getMaxBitmapSize();
        final boolean smallEnough = canvas.getWidth() <= maxBuffer && canvas.getHeight() <= maxBuffer;

        // A zero or negative radius, or a canvas larger than the bitmap limit, skips the buffer
        // and draws the plain color directly.
        if (cornerRadius > 0 && smallEnough) {
            if (buffer == null || buffer.getWidth() != canvas.getWidth() || buffer.getHeight() != canvas.getHeight()) {
                buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
            }
            // The buffer is reused across frames and still holds the last frame's pixels; the
            // color fill alone overwrites only the area inside the bounds.
            buffer.eraseColor(Color.TRANSPARENT);
            super.draw(bufferCanvas);

            if (cutoutBitmap == null || cutoutBitmap.getWidth() != canvas.getWidth() || cutoutBitmap.getHeight() != canvas.getHeight()) {
                cutoutBitmap = createMaskBitmap(canvas.getWidth(), canvas.getHeight());
            }

            bufferCanvas.drawBitmap(cutoutBitmap, 0, 0, maskPaint);

            canvas.drawBitmap(buffer, 0, 0, drawPaint);
        } else {
            super.draw(canvas);
        }
    }

    private Bitmap createMaskBitmap(final int width, final int height) {
        final Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        final Canvas canvas = new Canvas(mask);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Example: spread 8 and scale 2 give an offset of 8, and a cornerRadius of 12 gives radii
        // of 24, so on a 200x100 mask the cleared rounded rect spans 8..192 by 8..92.
        final float offset = spread * scale / 2;
        final float rx = cornerRadius * scale;
        final float ry = cornerRadius * scale;
        canvas.drawRoundRect(new RectF(0 + offset, 0 + offset, width - offset, height - offset), rx, ry, paint);

        return mask;
    }

    private void clearBuffer() {
        buffer = null;
    }

    private void clearCutoutBitmap() {
        cutoutBitmap = null;
    }

    public void setScale(final float scale) {
        // Changes of 0.01 or less are ignored so tiny scale jitter does not discard both cached
        // bitmaps; going from 1.0 to 1.005 keeps them.
        if (Math.abs(this.scale - scale) > 0.01f) {
            this.scale = scale;
            clearCutoutBitmap();
            clearBuffer();
            invalidateSelf();
        }
    }
}
