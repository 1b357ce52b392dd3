package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.actionparsers.ParserRegistry;

import java.util.List;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the elements of its tags: creates the element of a node, applies its attributes and its
 * child elements, then binds it to the context it was parsed in.
 *
 * @param <T> The type of the elements.
 */
public abstract class ElementParser<T> {

    protected final ParserContext parserContext;

    protected ElementParser(final ParserContext parserContext) {
        this.parserContext = parserContext;
    }

    protected abstract List<String> getTagNames();

    protected abstract T createElement(Node node);

    /**
     * Makes this the parser of its tags in the {@link ParserRegistry}.
     */
    public void register() {
        for (final String tagName : getTagNames()) {
            ParserRegistry.register(tagName, this);
        }
    }

    public T parse(final Node node, final Object context) {
        final T element = createElement(node);
        final NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            applyAttribute(element, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue(), context);
        }
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                applyChild(element, children.item(i), context);
            }
        }
        bind(context, element);
        return element;
    }

    protected void applyAttribute(final T element, final String name, final String value, final Object context) {
    }

    protected void applyChild(final T element, final Node child, final Object context) {
    }

    protected void bind(final Object context, final T element) {
    }

    /**
     * @return The time in milliseconds of a value in milliseconds ("300", "300ms") or seconds ("1.5s").
     */
    public static long parseTime(final String value) {
        final String time = value.trim().toLowerCase(Locale.ROOT);
        if (time.endsWith("ms")) {
            return Long.parseLong(time.substring(0, time.length() - 2).trim());
        } else if (time.endsWith("s")) {
            return Math.round(Double.parseDouble(time.substring(0, time.length() - 1).trim()) * 1000);
        }
        return Long.parseLong(time);
    }
}
