/*
 * Parses a fadeThroughColorTransition element into a FadeThroughColorTransition, reading
 * fadeInTime and fadeOutTime as times and color as a string. Both attribute entry points cast to
 * the fade type and to Stage before delegating to applyFadeAttribute. Names it does not know are
 * passed up to the shared transition handling.
 */
package com.raltalor.purple.storytellingengine.android.transitionparsers;

import com.raltalor.purple.storytellingengine.android.Element;
import com.raltalor.purple.storytellingengine.android.parser.ElementParser;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.FadeThroughColorTransition;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class FadeThroughColorTransitionParser extends TransitionParser {

	public FadeThroughColorTransitionParser(final ParserContext parserContext) {
		super(parserContext);
	}

	@Override
	protected List<String> getTagNames() {
		return Collections.singletonList("fadeThroughColorTransition");
	}

	@Override
	protected Element parseTransition(final Node node) {
		return createTransition(node);
	}

	/**
	 * The node is unused. The instance starts with its constructor's defaults and is then filled
	 * in by the attribute methods.
	 */
	protected FadeThroughColorTransition createTransition(final Node node) {
		return new FadeThroughColorTransition();
	}

	@Override
	protected void applyAttribute(final Element element, final String name, final String value, final Object context) {
		applyFadeAttribute((FadeThroughColorTransition) element, name, value, (Stage) context);
	}

	@Override
	protected void applyTransitionAttribute(final Transition element, final String name, final String value, final Stage stage) {
		applyFadeAttribute((FadeThroughColorTransition) element, name, value, stage);
	}

	protected void applyFadeAttribute(final FadeThroughColorTransition transition, final String name, final String value, final Stage context) {
		if ("fadeInTime".equals(name)) {
			transition.setFadeInTime(ElementParser.parseTime(value));
		} else if ("fadeOutTime".equals(name)) {
			transition.setFadeOutTime(ElementParser.parseTime(value));
		} else if ("color".equals(name)) {
			// The colour is stored as the raw attribute text, with no parsing or validation here.
			transition.setColor(value);
		} else {
			// The direct super call avoids re-entering this class's applyTransitionAttribute
			// override, which would loop back into this method.
			super.applyTransitionAttribute(transition, name, value, context);
		}
	}

	@Override
	protected void bindToTransition(final Object stage, final Element element) {
		onTransitionBound((Stage) stage, (FadeThroughColorTransition) element);
	}

	protected void onTransitionBound(Stage stage, FadeThroughColorTransition transition) {
		// overwrite this
	}
}
