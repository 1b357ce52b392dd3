package com.raltalor.purple.storytellingengine.android.actionparsers;

import com.raltalor.purple.storytellingengine.android.parser.ElementParser;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.Widget;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContext;

import org.w3c.dom.Node;

/**
 * Parses widgets whose child elements are action attributes, parsed in the widget's context.
 *
 * @param <W> The type of the widgets.
 */
public abstract class ActionParser<W extends Widget> extends ElementParser<W> {

    protected ActionParser(final ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected void applyChild(final W widget, final Node child, final Object context) {
        applyActionAttribute(widget, child.getNodeName(), child, (WidgetContext) context);
    }

    /**
     * A child that is no action attribute of the widget is left out.
     */
    protected void applyActionAttribute(final W widget, final String attributeName, final Node node, final WidgetContext context) {
    }
}
