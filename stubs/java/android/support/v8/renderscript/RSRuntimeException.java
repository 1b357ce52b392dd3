/*
 * Stand-in (stubs/) for the support library's RenderScript (android.support.v8.renderscript), which
 * no registry serves: the error RenderScript reports, e.g. when it cannot make its context.
 */
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {

    public RSRuntimeException(final String message) {
        super(message);
    }
}
