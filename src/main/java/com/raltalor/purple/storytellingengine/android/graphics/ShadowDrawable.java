/*
 * Draws a drop shadow for its bounds, shifted by the configured offsets times the current scale.
 * The heavy work runs off the UI thread. requestShadow posts MESSAGE_GENERATE to a handler on a
 * background thread, and generateShadow builds a bitmap and stores it in the volatile
 * shadowBitmap. It then posts MESSAGE_INVALIDATE, plus MESSAGE_FADE_IN for a first bitmap, to the
 * main-thread handler; handleMessage serves both handlers. In REAL mode the bitmap is the tinted,
 * blurred alpha of the content drawable, and in FAKE mode it is a padded rounded rectangle blurred
 * with RenderScript at reduced size; FAKE mode without a blur radius fills a rounded rect directly
 * in draw.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.Property;

import com.raltalor.purple.storytellingengine.android.DisplayUtils;
import com.raltalor.purple.storytellingengine.android.EngineComponents;
import com.raltalor.purple.android.commons.utils.ColorUtils2;
import com.raltalor.purple.storytellingengine.android.utils.DimensionUtils;
import com.raltalor.purple.storytellingengine.android.widget.style.ShadowConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShadowDrawable extends Drawable implements Handler.Callback {

    private static final Logger LOG = LoggerFactory.getLogger(ShadowDrawable.class);


    /**
     * INVALIDATE and FADE_IN are sent to mainHandler and GENERATE and CLEAR to generateHandler, so
     * handleMessage runs on the thread of whichever handler delivered the code.
     */
    private static final int MESSAGE_INVALIDATE = 1;

    private static final int MESSAGE_GENERATE = 2;

    private static final int MESSAGE_CLEAR = 3;

    private static final int MESSAGE_FADE_IN = 4;

    public enum ShadowMode {
        REAL, // Uses the contents alpha and applies blur to it.
        FAKE  // Uses a blurred rounded rect.
    }


    private final Paint shadowPaint;

    private final Paint bitmapPaint;

    private final Paint strokePaint;

    private final RectF shadowBounds = new RectF();

    private final Rect tempRect = new Rect();

    private final Context context;

    private final Handler generateHandler;

    private final Handler mainHandler;

    private final ShadowConfig config;

    private final float offsetX;

    private final float offsetY;

    private final float blurRadius;

    private final int cornerRadius;

    /**
     * Written by the generation thread and read by draw on the UI thread; volatile so draw sees
     * the latest reference.
     */
    private volatile Bitmap shadowBitmap;

    /**
     * The factor the REAL-mode bitmap was rendered at; draw divides the bitmap size by it to get
     * back to bounds units.
     */
    private float shadowBitmapScale = 1;

    private Drawable content;

    /**
     * Current fade level, 0..255, as read and written by AlphaProperty.
     */
    private int shadowAlpha;

    private ObjectAnimator alphaAnimator;

    /**
     * Display scale applied to offsets, corner radius and blur padding; set by setScale.
     */
    private float scale = 1;

    private ShadowMode shadowMode = ShadowMode.FAKE;

    private final boolean noBlur;

    private final boolean noColor;


    public static ShadowDrawable create(final EngineComponents engineComponents, final ShadowConfig config) {
        if (config.isShadowEnabled()) {
            return new ShadowDrawable(engineComponents, config);
        }
        return null;
    }

    private ShadowDrawable(final EngineComponents engineComponents, final ShadowConfig config) {
        this.context = engineComponents.getContextProvider().getContext();

        this.config = config;
        offsetX = this.config.getShadowOffsetX();
        offsetY = this.config.getShadowOffsetY();
        blurRadius = DimensionUtils.toPixels(context, this.config.getShadowBlur());
        cornerRadius = this.config.getCornerRadius();

        // noBlur is true when the spread is zero, and noColor is true when no background color
        // string is set; draw skips everything only when both hold.
        noBlur = this.config.getSpread() == 0;
        noColor = TextUtils.isEmpty(this.config.getBackgroundColor());


        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);

        final String color = config.getShadowColor();
        // Opacity 0..1 becomes a 0..255 alpha truncated toward zero, so 0.5 gives 127; it goes
        // into the color and again through setAlpha, so it applies even when no shadow color is
        // set.
        final int alpha = (int) (this.config.getShadowOpacity() * 255);
        if (!TextUtils.isEmpty(color)) {
            shadowPaint.setColor(ColorUtils.setAlphaComponent(ColorUtils2.parseColor(color), alpha));
        }
        shadowPaint.setAlpha(alpha);


        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);


        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(2);


        // Both handlers use this object as their callback, and generation is serialized on the one
        // background looper.
        final HandlerThread thread = engineComponents.getThreadProvider().getHandlerThread("ShadowGenerationThread");
        generateHandler = new Handler(thread.getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper(), this);

        // Blurred shadows start fully transparent and appear through the fade-in that follows the
        // first generated bitmap.
        if (blurRadius > 0) {
            setShadowAlpha(0);
        }
        // Drawables start visible, so this call reports a change and clears any shadow; generation
        // stays off until the owner makes the drawable visible.
        setVisible(false, false);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Reads the volatile field once so the whole draw uses one bitmap even if the generator
        // swaps it meanwhile.
        final Bitmap shadowBitmap = this.shadowBitmap;

        // If no shadow is enabled at all then don't draw anything
        if (noBlur && noColor) {
            return;
        }

        final float scaledOffsetX = offsetX * scale;
        final float scaledOffsetY = offsetY * scale;

        copyBoundsTo(shadowBounds);
        shadowBounds.offset(scaledOffsetX, scaledOffsetY);

        if (shadowMode == ShadowMode.REAL) {
            if (shadowBitmap != null) {
                final float extraWidth = shadowBounds.width();
                final float extraHeight = shadowBounds.height();
                // Dividing by the render scale gives the bitmap's size in bounds units, and a
                // negative inset of half the excess grows the rect evenly; with bounds 100 wide
                // and a 124 px bitmap at scale 1, the rect extends 12 px on each side.
                final float excessWidht = shadowBitmap.getWidth() / shadowBitmapScale - extraWidth;
                final float excessHeight = shadowBitmap.getHeight() / shadowBitmapScale - extraHeight;
                final float dstLeft = -(excessWidht / 2);
                final float dstTop = -(excessHeight / 2);
                shadowBounds.inset(dstLeft, dstTop);
                canvas.drawBitmap(shadowBitmap, null, shadowBounds, bitmapPaint);
            }
        } else if (shadowMode == ShadowMode.FAKE) {
            if (blurRadius > 0) {
                if (shadowBitmap != null) {
                    // Matches the padding createSourceBitmap adds, three scaled blur radii per
                    // side, so the blurred rect lines up with the bounds.
                    final float blurCompensation = blurRadius * scale * 3;
                    shadowBounds.inset(-blurCompensation, -blurCompensation);
                    canvas.drawBitmap(shadowBitmap, null, shadowBounds, bitmapPaint);
                }
            } else {
                // Without blur no bitmap is needed: the shadow is a plain rounded rect filled with
                // shadowPaint, whose alpha setShadowAlpha adjusts.
                final float rx = cornerRadius * scale;
                final float ry = cornerRadius * scale;
                canvas.drawRoundRect(shadowBounds, rx, ry, shadowPaint);
            }
        }
    }

    @Override
    public void setAlpha(final int alpha) {
        setShadowAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        // Only shadowPaint is filtered. It fills the unblurred rect and tints bitmaps from later
        // generations, while bitmaps already built are drawn with bitmapPaint.
        shadowPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        super.setBounds(left, top, right, bottom);
        // New bounds change the shadow's size, so a regeneration is queued; requestShadow ignores
        // this while the drawable is hidden.
        requestShadow();
    }

    @Override
    public boolean setVisible(final boolean visible, final boolean restart) {
        final boolean changed = super.setVisible(visible, restart);
        // Acts only on a real visibility change: showing queues a generation and hiding queues a
        // clear of the bitmap.
        if (changed) {
            if (visible) {
                requestShadow();
            } else {
                clearShadow();
            }
        }
        return changed;
    }


    @Override
    public boolean handleMessage(final Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case MESSAGE_INVALIDATE:
                invalidateSelf();
                break;
            case MESSAGE_GENERATE:
                generateShadow();
                break;
            case MESSAGE_CLEAR:
                // Runs on the generation thread, after any generation already queued or running
                // there has finished.
                shadowBitmap = null;
                break;
            case MESSAGE_FADE_IN:
                // Animates from 0 to 255 through AlphaProperty, which passes each frame to
                // setShadowAlpha.
                alphaAnimator = ObjectAnimator.ofInt(this, new AlphaProperty(), 0, 255);
                alphaAnimator.start();
                break;
            default:
                // Unknown codes return false so the Handler can process them itself.
                handled = false;
                break;
        }
        return handled;
    }

    public void setContent(final Drawable content) {
        if (this.content != content) {
            this.content = content;
            requestShadow();
        }
    }

    public void setScale(final float scale) {
        // Does not regenerate; draw applies the new value to offsets and padding on the next
        // frame, and the invalidate is posted through the main handler rather than called
        // directly.
        this.scale = scale;
        mainHandler.sendEmptyMessage(MESSAGE_INVALIDATE);
    }

    public void cancelShadow() {
        // Drops pending fade-in, invalidate and generate messages and stops a running fade; a
        // queued MESSAGE_CLEAR and a generation already running still go ahead.
        mainHandler.removeMessages(MESSAGE_FADE_IN);
        mainHandler.removeMessages(MESSAGE_INVALIDATE);
        generateHandler.removeMessages(MESSAGE_GENERATE);
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
    }

    private void setShadowAlpha(final int alpha) {
        shadowAlpha = alpha;
        // With blur, the fade acts on bitmapPaint; without blur it scales the configured opacity,
        // so opacity 0.5 (127) at alpha 128 gives (int)(127 * 0.502) = 63.
        if (blurRadius > 0) {
            bitmapPaint.setAlpha(alpha);
        } else {
            final int finalAlpha = (int) ((int) (config.getShadowOpacity() * 255) * (alpha / 255f));
            shadowPaint.setAlpha(finalAlpha);
        }
        invalidateSelf();
    }

    private void copyBoundsTo(final RectF bounds) {
        // Copying into the reused Rect avoids an allocation on each draw.
        copyBounds(tempRect);
        bounds.set(tempRect);
    }

    private void requestShadow() {
        if (!isVisible()) {
            return;
        }

        if (!hasShadow()) {
            return;
        }

        if (generateHandler == null) {
            return;
        }

        // Removing before sending collapses repeated requests, such as a burst of setBounds calls,
        // into one pending generation.
        generateHandler.removeMessages(MESSAGE_GENERATE);
        generateHandler.sendEmptyMessage(MESSAGE_GENERATE);
    }


    private void clearShadow() {
        if (!hasShadow()) {
            return;
        }

        if (generateHandler == null) {
            return;
        }

        // The clear goes to the same looper as generation, so a generation that is already running
        // cannot overtake it.
        generateHandler.removeMessages(MESSAGE_GENERATE);
        generateHandler.sendEmptyMessage(MESSAGE_CLEAR);
    }

    private void generateShadow() {
        LOG.debug("generateShadow -> start for {}", this);
        final long start = System.currentTimeMillis();

        Bitmap result = null;

        if (shadowMode == ShadowMode.REAL) {
            // REAL mode needs content; without it result stays null and the previous bitmap is
            // kept.
            if (content != null) {
                final Rect bounds = getBounds();
                final int width = bounds.width();
                final int height = bounds.height();
                // The longer side is capped at the smaller of 1024 and the device limit and is
                // never scaled up; 2048x1000 gives scale 0.5 and a 1024x500 bitmap. This local
                // scale hides the scale field.
                final int maxBuffer = Math.min(1024, DisplayUtils.getMaxBitmapSize());
                final float scale;
                if (width <= height) {
                    scale = Math.min(1f, (float) maxBuffer / height);
                } else {
                    scale = Math.min(1f, (float) maxBuffer / width);
                }
                final int scaledWidth = (int) (width * scale);
                final int scaledHeight = (int) (height * scale);

                final Bitmap contentBitmap = createBitmap(scaledWidth, scaledHeight);
                final Canvas canvas = new Canvas(contentBitmap);
                // Scaling and then translating maps the top-left corner of the bounds to the
                // bitmap origin.
                canvas.scale(scale, scale);
                canvas.translate(-bounds.left, -bounds.top);

                // content is drawn through mutate(), with its bounds set to this drawable's
                // bounds.
                final Drawable shadowBaseDrawable = content.mutate();
                shadowBaseDrawable.setBounds(bounds);
                shadowBaseDrawable.draw(canvas);

                final Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                alphaPaint.setDither(true);
                if (blurRadius > 0) {
                    // The blur radius is scaled with the bitmap so the blur keeps its size once
                    // draw stretches the bitmap back up.
                    alphaPaint.setMaskFilter(new BlurMaskFilter(blurRadius * scale, BlurMaskFilter.Blur.NORMAL));
                }
                final int[] offsetXY = new int[2];
                // extractAlpha returns an alpha-only bitmap that the blur, when set, makes larger
                // than the source; draw centers it on the bounds.
                final Bitmap alpha = contentBitmap.extractAlpha(alphaPaint, offsetXY);

                final Bitmap shadowBitmap = createBitmap(alpha.getWidth(), alpha.getHeight());
                final Canvas shadowCanvas = new Canvas(shadowBitmap);
                shadowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Drawing an alpha-only bitmap paints it in shadowPaint's color and alpha, which
                // tints the shadow.
                shadowCanvas.drawBitmap(alpha, 0, 0, shadowPaint);
                shadowBitmapScale = scale;
                result = shadowBitmap;
            }
        } else {
            if (hasShadow()) {
                final Bitmap sourceBitmap = createSourceBitmap();
                setContentAlpha(sourceBitmap);

                // Blurs at reduced size with a fixed RenderScript radius of 5. Scaling by 5 /
                // (blurRadius * scale) makes 5 px here match the full radius once draw stretches
                // the result: blurRadius 10 at scale 1 halves a 160x110 source to 80x55. A radius
                // under 5 makes this factor greater than 1.
                final float downscale = 5f / (blurRadius * scale);
                final Bitmap blurSourceBitmap = scaleBitmap(sourceBitmap, downscale);

                final int blurSourceBitmapHeight = blurSourceBitmap.getHeight();
                final int blurSourceBitmapWidth = blurSourceBitmap.getWidth();
                final int maxBuffer = Math.min(1024, DisplayUtils.getMaxBitmapSize());
                // upscale is at most 1, so this step only shrinks a bitmap whose longer side
                // exceeds 1024 or the device cap.
                final float upscale = Math.min(1f, maxBuffer / (float) (blurSourceBitmapWidth <= blurSourceBitmapHeight ? blurSourceBitmapHeight : blurSourceBitmapWidth));
                final Bitmap scaledBitmap = scaleBitmap(blurSourceBitmap, upscale);

                // ScriptIntrinsicBlur is in the framework from API 17; older devices use the
                // support library copy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    result = blurWithRenderScript(scaledBitmap, 5f);
                } else {
                    result = blurWithSupportRenderScript(scaledBitmap, 5f);
                }
            }
        }

        if (result != null) {
            // Only a first bitmap, after creation or after a clear, triggers the fade-in; later
            // regenerations swap the bitmap in without one.
            final boolean firstShadowGenreated = shadowBitmap == null;
            shadowBitmap = result;
            if (firstShadowGenreated) {
                scheduleFadeIn();
            }
            // Invalidation goes through the main handler because this code runs on the generation
            // thread.
            mainHandler.sendEmptyMessage(MESSAGE_INVALIDATE);
        }
        final long end = System.currentTimeMillis();
        LOG.debug("generateShadow duration: {} ms", (end - start));
    }

    private Bitmap createBitmap(final int width, final int height) {
        LOG.debug("createBitmap[width={}, height={}]", width, height);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private boolean hasShadow() {
        // Tests the config's blur value, so an enabled shadow with zero blur never generates a
        // bitmap.
        return config.isShadowEnabled() && config.getShadowBlur() > 0;
    }

    private Bitmap createSourceBitmap() {
        // Pads the bounds by three scaled blur radii on each side so the blur tail has room;
        // blurRadius 4 at scale 1 turns 100x50 bounds into a 124x74 bitmap.
        final float compensation = blurRadius * scale * 3;
        final RectF sourceBounds = new RectF();
        copyBoundsTo(sourceBounds);

        sourceBounds.right += (compensation * 2);
        sourceBounds.bottom += (compensation * 2);
        // Only the size matters here: both pads are added to right and bottom, and the rect is
        // then moved to the origin.
        sourceBounds.offsetTo(0, 0);

        final int sourceBitmapWidth = (int) sourceBounds.width();
        final int sourceBitmapHeight = (int) sourceBounds.height();

        return createBitmap(sourceBitmapWidth, sourceBitmapHeight);
    }

    private void setContentAlpha(final Bitmap sourceBitmap) {
        final float blurCompensation = blurRadius * scale * 3;
        final Canvas canvas = new Canvas(sourceBitmap);
        final RectF sourceBitmapRect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // Insetting by the same padding centers the rounded rect, giving 12..112 by 12..62 in the
        // example above.
        sourceBitmapRect.inset(blurCompensation, blurCompensation);
        final float rx = cornerRadius * scale;
        final float ry = cornerRadius * scale;
        canvas.drawRoundRect(sourceBitmapRect, rx, ry, shadowPaint);
    }

    private Bitmap scaleBitmap(final Bitmap source, final float scale) {
        final int sourceBitmapHeight = source.getHeight();
        final int sourceBitmapWidth = source.getWidth();

        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // Uses filtered scaling; the new size is the source size times scale, as the platform
        // rounds it.
        return Bitmap.createBitmap(source, 0, 0, sourceBitmapWidth, sourceBitmapHeight, matrix, true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurWithRenderScript(final Bitmap bitmap, final float blurRadius) {
        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blurScript = null;
        Bitmap result;
        try {
            // A RenderScript context is created on each call, and every object created is
            // destroyed in finally whether or not the blur succeeds.
            renderScript = RenderScript.create(context);
            // U8_4 matches the ARGB_8888 bitmaps that createBitmap returns.
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            input = Allocation.createFromBitmap(renderScript, bitmap);
            blurScript.setRadius(blurRadius);
            blurScript.setInput(input);

            result = createBitmap(bitmap.getWidth(), bitmap.getHeight());
            output = Allocation.createFromBitmap(renderScript, result);
            blurScript.forEach(output);
            output.copyTo(result);
            renderScript.finish();
        } catch (final RSRuntimeException e) {
            // Fall back to the unblurred bitmap
            result = bitmap;
            LOG.warn("Error during renderscript blur: {}", e.getMessage());
        } finally {
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }

            if (blurScript != null) {
                blurScript.destroy();
            }

            if (renderScript != null) {
                renderScript.destroy();
            }
        }
        return result;
    }

    /**
     * Runs the same steps as blurWithRenderScript with the support library classes, and falls back
     * the same way.
     */
    private Bitmap blurWithSupportRenderScript(final Bitmap bitmap, final float blurRadius) {
        android.support.v8.renderscript.RenderScript renderScript = null;
        android.support.v8.renderscript.Allocation input = null;
        android.support.v8.renderscript.Allocation output = null;
        android.support.v8.renderscript.ScriptIntrinsicBlur blurScript = null;
        Bitmap result;
        try {
            renderScript = android.support.v8.renderscript.RenderScript.create(context);
            blurScript = android.support.v8.renderscript.ScriptIntrinsicBlur.create(renderScript, android.support.v8.renderscript.Element.U8_4(renderScript));
            input = android.support.v8.renderscript.Allocation.createFromBitmap(renderScript, bitmap);
            blurScript.setRadius(blurRadius);
            blurScript.setInput(input);

            result = createBitmap(bitmap.getWidth(), bitmap.getHeight());
            output = android.support.v8.renderscript.Allocation.createFromBitmap(renderScript, result);
            blurScript.forEach(output);
            output.copyTo(result);
            renderScript.finish();
        } catch (final android.support.v8.renderscript.RSRuntimeException e) {
            // Fall back to the unblurred bitmap
            result = bitmap;
            LOG.warn("Error during support renderscript blur: {}", e.getMessage());
        } finally {
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blurScript != null) {
                blurScript.destroy();
            }
            if (renderScript != null) {
                renderScript.destroy();
            }
        }
        return result;
    }

    private void scheduleFadeIn() {
        mainHandler.sendEmptyMessage(MESSAGE_FADE_IN);
    }

    public void setShadowMode(ShadowMode shadowMode) {
        // draw uses the new mode at once and generateShadow on its next run; no regeneration is
        // queued here.
        this.shadowMode = shadowMode;
    }

    /**
     * Exposes shadowAlpha to ObjectAnimator so the fade-in drives setShadowAlpha.
     */
    private static class AlphaProperty extends Property<ShadowDrawable, Integer> {
        AlphaProperty() {
            super(Integer.class, "AlphaProperty");
        }

        @Override
        public Integer get(ShadowDrawable drawable) {
            return drawable.shadowAlpha;
        }

        @Override
        public void set(ShadowDrawable drawable, Integer value) {
            drawable.setShadowAlpha(value);
        }
    }

}
