/*
 * Stand-in (stubs/) for the support library's RenderScript (android.support.v8.renderscript), which
 * no registry serves: a bitmap's memory for a script, the framework's allocation underneath.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final android.renderscript.Allocation framework;

    private Allocation(final android.renderscript.Allocation framework) {
        this.framework = framework;
    }

    public static Allocation createFromBitmap(final RenderScript renderScript, final Bitmap bitmap) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(renderScript.framework, bitmap));
    }

    public void copyTo(final Bitmap bitmap) {
        framework.copyTo(bitmap);
    }

    public void destroy() {
        framework.destroy();
    }
}
