/*
 * Stand-in (stubs/) for the support library's RenderScript (android.support.v8.renderscript), which
 * no registry serves: the RenderScript context, the framework's own (android.renderscript) underneath.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    final android.renderscript.RenderScript framework;

    private RenderScript(final android.renderscript.RenderScript framework) {
        this.framework = framework;
    }

    public static RenderScript create(final Context context) {
        try {
            return new RenderScript(android.renderscript.RenderScript.create(context));
        } catch (final android.renderscript.RSRuntimeException e) {
            throw new RSRuntimeException(e.getMessage());
        }
    }

    public void finish() {
        framework.finish();
    }

    public void destroy() {
        framework.destroy();
    }
}
