/*
 * Stand-in (stubs/) for the support library's RenderScript (android.support.v8.renderscript), which
 * no registry serves: the Gaussian blur script, the framework's intrinsic underneath.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private final android.renderscript.ScriptIntrinsicBlur framework;

    private ScriptIntrinsicBlur(final android.renderscript.ScriptIntrinsicBlur framework) {
        this.framework = framework;
    }

    public static ScriptIntrinsicBlur create(final RenderScript renderScript, final Element element) {
        return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(renderScript.framework, element.framework));
    }

    public void setRadius(final float radius) {
        framework.setRadius(radius);
    }

    public void setInput(final Allocation input) {
        framework.setInput(input.framework);
    }

    public void forEach(final Allocation output) {
        framework.forEach(output.framework);
    }

    public void destroy() {
        framework.destroy();
    }
}
