/*
 * Lets a widget carry separate action lists for its "activate" and "deactivate" attributes. For
 * either name, each child element of the attribute node is handed to the parser registered under
 * that element's tag name. The resulting actions replace the widget's list for that attribute. Any
 * other attribute name falls through to the parent's handling.
 */
package com.raltalor.purple.storytellingengine.android.actionparsers;

import com.raltalor.purple.storytellingengine.android.parser.ElementParser;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.Widget;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.action.Action;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ActivatableWidgetParser<W extends Widget> extends ActionParser<W> {

	protected ActivatableWidgetParser(ParserContext parserContext) {
		super(parserContext);
	}

	@Override
	protected void applyActionAttribute(W widget, String attributeName, Node node, WidgetContext context) {
		if ("activate".equals(attributeName)) {
			widget.setActivateActions(parseActions(node.getChildNodes(), widget));
		} else if ("deactivate".equals(attributeName)) {
			widget.setDeactivateActions(parseActions(node.getChildNodes(), widget));
		} else {
			super.applyActionAttribute(widget, attributeName, node, context);
		}
	}

	/**
	 * Builds the list in document order. Text, comment and other non-element children are skipped,
	 * and a parser that returns null adds nothing: three child elements where one parses to null
	 * give a list of two actions.
	 */
	private List<Action> parseActions(final NodeList nodes, W widget) {
		int nodesCount = nodes.getLength();
		List<Action> actions = new ArrayList<>(nodesCount);
		for (int index = 0; index < nodesCount; index++) {
			Node node = nodes.item(index);
			int nodeType = node.getNodeType();
			switch (nodeType) {
				case Node.ELEMENT_NODE:
					String nodeName = node.getNodeName();
					ElementParser elementParser = (ElementParser) ParserRegistry.get(nodeName);
					Action action = (Action) elementParser.parse(node, widget);
					if (action != null) {
						actions.add(action);
					}
					break;
			}
		}
		return actions;
	}

}
