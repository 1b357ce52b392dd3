/*
 * Parses a parallaxTransition element into a ParallaxTransition, reading only duration here, as a
 * time value. Other attributes go to the shared transition handling. Binding hands the stage and
 * the transition to an overridable hook that does nothing by default.
 */
package com.raltalor.purple.storytellingengine.android.transitionparsers;

import com.raltalor.purple.storytellingengine.android.Element;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.ParallaxTransition;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class ParallaxTransitionParser extends TransitionParser {

	public ParallaxTransitionParser(final ParserContext context) {
		super(context);
	}

	@Override
	protected List<String> getTagNames() {
		return Collections.singletonList("parallaxTransition");
	}

	@Override
	protected Element parseTransition(final Node node) {
		return createTransition(node);
	}

	protected ParallaxTransition createTransition(final Node node) {
		return new ParallaxTransition();
	}

	@Override
	protected void applyAttribute(final Element element, final String name, final String value, final Object context) {
		// The casts assume the element came from createTransition and the context is a Stage.
		// Anything else throws ClassCastException.
		applyParallaxAttribute((ParallaxTransition) element, name, value, (Stage) context);
	}

	@Override
	protected void applyTransitionAttribute(final Transition element, final String name, final String value, final Stage stage) {
		applyParallaxAttribute((ParallaxTransition) element, name, value, stage);
	}

	protected void applyParallaxAttribute(final ParallaxTransition transition, final String name, final String value, final Stage context) {
		// Only the exact name "duration" is intercepted. The check is case-sensitive, so
		// "Duration" falls through to the superclass.
		if ("duration".equals(name)) {
			transition.setDuration(parseTime(value));
		} else {
			// Direct super call, so this class's override is not re-entered.
			super.applyTransitionAttribute(transition, name, value, context);
		}
	}

	@Override
	protected void bindToTransition(final Object stage, final Element element) {
		onTransitionBound((Stage) stage, (ParallaxTransition) element);
	}

	protected void onTransitionBound(Stage stage, ParallaxTransition transition) {
		// overwrite this
	}
}
