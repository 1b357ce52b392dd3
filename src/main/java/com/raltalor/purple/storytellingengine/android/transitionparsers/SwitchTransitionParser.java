/*
 * Maps the switchTransition tag to a new SwitchTransition and, on binding, passes the stage and
 * the transition to an overridable hook. This class overrides no attribute method, so every
 * attribute on the element is handled by the inherited TransitionParser logic.
 */
package com.raltalor.purple.storytellingengine.android.transitionparsers;

import com.raltalor.purple.storytellingengine.android.Element;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.SwitchTransition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class SwitchTransitionParser extends TransitionParser {

	public SwitchTransitionParser(final ParserContext parserContext) {
		super(parserContext);
	}

	@Override
	protected List<String> getTagNames() {
		return Collections.singletonList("switchTransition");
	}

	@Override
	protected Element parseTransition(final Node node) {
		return createTransition(node);
	}

	protected SwitchTransition createTransition(final Node node) {
		return new SwitchTransition();
	}

	@Override
	protected void bindToTransition(final Object bindingContext, final Element element) {
		// The casts assume a Stage context and an element created by this parser's
		// createTransition.
		onTransitionBound((Stage) bindingContext, (SwitchTransition) element);
	}

	protected void onTransitionBound(final Stage stage, final SwitchTransition transition) {
		// overwrite this
	}
}
