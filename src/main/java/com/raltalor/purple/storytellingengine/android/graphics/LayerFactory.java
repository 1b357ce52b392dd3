package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a {@link ShadowLayerDrawable}: the shadow below the cutout color, each only if there
 * is one.
 */
final class LayerFactory {

    private LayerFactory() {
    }

    static Drawable[] createLayers(final ShadowDrawable shadow, final CutoutColorDrawable cutout) {
        final List<Drawable> layers = new ArrayList<>();
        if (shadow != null) {
            layers.add(shadow);
        }
        if (cutout != null) {
            layers.add(cutout);
        }
        return layers.toArray(new Drawable[0]);
    }
}
