/*
 * Adapts the ElementParser hooks to stage transitions. Creating an element is handed to the
 * subclass's parseTransition. Each attribute goes to applyTransitionAttribute with the element
 * cast to Transition and the context cast to Stage. Binding goes to bindToTransition, which does
 * nothing unless a subclass overrides it.
 */
package com.raltalor.purple.storytellingengine.android.transitionparsers;

import com.raltalor.purple.storytellingengine.android.Element;
import com.raltalor.purple.storytellingengine.android.parser.ElementParser;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import org.w3c.dom.Node;

/**
 * Parses the transitions of a stage: the stage is the context they are parsed in and bound to.
 */
public abstract class TransitionParser extends ElementParser<Element> {

    protected TransitionParser(final ParserContext parserContext) {
        super(parserContext);
    }

    /**
     * The returned element has to be a Transition, because applyAttribute casts it to one.
     */
    protected abstract Element parseTransition(Node node);

    @Override
    protected Element createElement(final Node node) {
        return parseTransition(node);
    }

    @Override
    protected void applyAttribute(final Element element, final String name, final String value, final Object context) {
        // Throws ClassCastException when the element is not a Transition or the context is not a
        // Stage.
        applyTransitionAttribute((Transition) element, name, value, (Stage) context);
    }

    /**
     * An attribute no transition knows is left out.
     */
    protected void applyTransitionAttribute(final Transition element, final String name, final String value, final Stage context) {
    }

    @Override
    protected void bind(final Object context, final Element element) {
        bindToTransition(context, element);
    }

    /**
     * Empty by default, so a transition is bound to nothing unless a subclass overrides this.
     */
    protected void bindToTransition(final Object bindingContext, final Element element) {
    }
}
