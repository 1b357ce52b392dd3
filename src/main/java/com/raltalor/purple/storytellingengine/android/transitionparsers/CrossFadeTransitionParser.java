/*
 * Parses a crossFadeTransition element into a CrossFadeTransition whose duration and offset come
 * from time-valued attributes. Every other attribute name is passed up to the shared transition
 * attribute handling. Both attribute entry points cast to the cross-fade type and to Stage, so
 * they expect the element this parser created and a stage as context.
 */
package com.raltalor.purple.storytellingengine.android.transitionparsers;

import com.raltalor.purple.storytellingengine.android.Element;
import com.raltalor.purple.storytellingengine.android.parser.ElementParser;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.CrossFadeTransition;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class CrossFadeTransitionParser extends TransitionParser {

	public CrossFadeTransitionParser(final ParserContext parserContext) {
		super(parserContext);
	}

	@Override
	protected List<String> getTagNames() {
		return Collections.singletonList("crossFadeTransition");
	}

	@Override
	protected Element parseTransition(final Node node) {
		return createTransition(node);
	}

	/**
	 * Ignores the node and returns a fresh instance. Subclasses can override it to supply a
	 * subtype.
	 */
	protected CrossFadeTransition createTransition(final Node node) {
		return new CrossFadeTransition();
	}

	@Override
	protected void applyAttribute(final Element element, final String name, final String value, final Object context) {
		applyTimingAttribute((CrossFadeTransition) element, name, value, (Stage) context);
	}

	@Override
	protected void applyTransitionAttribute(final Transition element, final String name, final String value, final Stage context) {
		applyTimingAttribute((CrossFadeTransition) element, name, value, context);
	}

	protected void applyTimingAttribute(final CrossFadeTransition transition, final String name, final String value, final Stage stage) {
		if ("duration".equals(name)) {
			transition.setDuration(ElementParser.parseTime(value));
		} else if ("offset".equals(name)) {
			transition.setOffset(ElementParser.parseTime(value));
		} else {
			// Calls the superclass method directly rather than this class's override, which would
			// route straight back here and recurse without end.
			super.applyTransitionAttribute(transition, name, value, stage);
		}
	}

	@Override
	protected void bindToTransition(final Object bindingContext, final Element element) {
		onTransitionBound((Stage) bindingContext, (CrossFadeTransition) element);
	}

	/**
	 * Empty hook, run after the transition is bound to a stage, for subclasses to override.
	 */
	protected void onTransitionBound(final Stage bindingContext, final CrossFadeTransition transition) {
	}
}
