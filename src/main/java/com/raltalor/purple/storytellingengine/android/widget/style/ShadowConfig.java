package com.raltalor.purple.storytellingengine.android.widget.style;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;

/**
 * The shadow and the cutout of a widget's box, as its style rule gives them: "background-color"
 * and "corner-radius" of the box, "spread" (the cutout's inset), "shadow-color", "shadow-opacity"
 * (0 to 1), "shadow-blur", "shadow-offset-x" and "shadow-offset-y". An opacity above 0 enables
 * the shadow; a number the rule does not give is 0.
 */
public class ShadowConfig {

    private final CSSStyleDeclaration style;

    public ShadowConfig(final CSSStyleDeclaration style) {
        this.style = style;
    }

    public boolean isShadowEnabled() {
        return getShadowOpacity() > 0;
    }

    public int getCornerRadius() {
        return (int) getNumber("corner-radius");
    }

    public float getSpread() {
        return getNumber("spread");
    }

    public String getBackgroundColor() {
        return style.getPropertyValue("background-color");
    }

    public float getShadowOffsetX() {
        return getNumber("shadow-offset-x");
    }

    public float getShadowOffsetY() {
        return getNumber("shadow-offset-y");
    }

    public float getShadowBlur() {
        return getNumber("shadow-blur");
    }

    public String getShadowColor() {
        return style.getPropertyValue("shadow-color");
    }

    public float getShadowOpacity() {
        return getNumber("shadow-opacity");
    }

    /**
     * @return The number of the property's value in its own unit ("4px" is 4).
     */
    private float getNumber(final String property) {
        final CSSValue value = style.getPropertyCSSValue(property);
        if (value instanceof CSSPrimitiveValue) {
            final CSSPrimitiveValue number = (CSSPrimitiveValue) value;
            return number.getFloatValue(number.getPrimitiveType());
        }
        return 0;
    }
}
