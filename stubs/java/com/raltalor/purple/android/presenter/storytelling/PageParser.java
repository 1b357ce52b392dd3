package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.storytellingengine.android.actionparsers.ActivatableWidgetParser;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Stand-in (stubs/), part of the plain {@link StorytellingFragment}: parses a "page" of the
 * storytelling document into a stage with its activate and deactivate actions.
 */
class PageParser extends ActivatableWidgetParser<Stage> {

    PageParser(final ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("page");
    }

    @Override
    protected Stage createElement(final Node node) {
        return new Stage();
    }
}
