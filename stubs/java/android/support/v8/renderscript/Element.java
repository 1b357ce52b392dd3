/*
 * Stand-in (stubs/) for the support library's RenderScript (android.support.v8.renderscript), which
 * no registry serves: the type of an allocation's cells, the framework's element underneath.
 */
package android.support.v8.renderscript;

public class Element {

    final android.renderscript.Element framework;

    private Element(final android.renderscript.Element framework) {
        this.framework = framework;
    }

    /**
     * @return Four unsigned bytes a cell: a pixel of an ARGB_8888 bitmap.
     */
    public static Element U8_4(final RenderScript renderScript) {
        return new Element(android.renderscript.Element.U8_4(renderScript.framework));
    }
}
