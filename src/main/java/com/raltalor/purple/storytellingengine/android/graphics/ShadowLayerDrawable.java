/*
 * Stacks a shadow layer and a cutout color layer, as arranged by LayerFactory.createLayers, and
 * forwards scale, color and cancel calls to whichever of the two is non-null, so either may be
 * absent. Scale changes go to both layers together, so the shadow offsets and the cutout's rounded
 * mask stay in step.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

public class ShadowLayerDrawable extends LayerDrawable {

    private final ShadowDrawable shadow;

    private final CutoutColorDrawable cutout;

    public ShadowLayerDrawable(final ShadowDrawable shadow, final CutoutColorDrawable cutout) {
        super(LayerFactory.createLayers(shadow, cutout));
        this.shadow = shadow;
        this.cutout = cutout;
    }

    public int getCutoutColor() {
        return cutout != null ? cutout.getColor() : Color.TRANSPARENT;
    }

    public void setCutoutColor(final int color) {
        if (cutout != null) {
            cutout.setColor(color);
        }
    }

    public void cancelShadow() {
        if (shadow != null) {
            shadow.cancelShadow();
        }
    }

    public void setScale(final float scale) {
        if (shadow != null) {
            shadow.setScale(scale);
        }

        if (cutout != null) {
            cutout.setScale(scale);
        }
    }

    public ShadowDrawable getShadow() {
        return shadow;
    }
}
