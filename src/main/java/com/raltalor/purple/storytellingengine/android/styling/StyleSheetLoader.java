/*
 * Loads one CSS file from the configured path in one of two parsed forms and answers style lookups
 * against it. The constructor parses one form eagerly: the CSSFactory StyleSheet when style sheets
 * are enabled, otherwise the CSSOM document. The other form is parsed lazily on first use. The
 * StyleSheet form is shared through a cache keyed by the resolved resource name, while the CSSOM
 * document is held only by this instance and is what findRule scans.
 */
package com.raltalor.purple.storytellingengine.android.styling;

import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.raltalor.purple.storytellingengine.android.StyleSheetConfig;
import com.raltalor.purple.storytellingengine.android.cache.Cache;
import com.steadystate.css.parser.CSSOMParser;

import cz.vutbr.web.Config;
import cz.vutbr.web.css.CSSException;
import cz.vutbr.web.css.CSSFactory;
import cz.vutbr.web.css.StyleSheet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StyleSheetLoader {

	private static final Logger logger = LoggerFactory.getLogger(StyleSheetLoader.class);

	static {
		// Turns off the CSSFactory library's logging flag once, when the class loads, before any
		// sheet is parsed here.
		Config.LOGGING_ENABLED = false;
	}

	private final Cache<StyleSheet> styleSheetCache;

	private final String path;

	private CSSStyleSheet document;

	private StyleSheet styleSheet;

	private final ResourceLoader resourceLoader;

	public StyleSheetLoader(Cache<StyleSheet> styleSheetCache, StyleSheetConfig styleSheetConfig, ResourceLoader resourceLoader) {
		this.styleSheetCache = styleSheetCache;
		this.resourceLoader = resourceLoader;
		// The path must be set before initialize runs, because both parse methods read it.
		path = styleSheetConfig.getPath();
		initialize(styleSheetConfig);
	}

	public synchronized CSSStyleDeclaration findRule(final String elementName, final String elementClass) {
		return findRuleInDocument(getDocument(), elementName, elementClass);
	}

	public synchronized StyleSheet getStyleSheet() {
		// A null result is not remembered, so while the file is absent or fails to parse, every
		// call tries again.
		if (styleSheet == null) {
			styleSheet = parseStyleSheet();
		}
		return styleSheet;
	}

	private void initialize(StyleSheetConfig styleSheetConfig) {
		boolean styleSheetEnabled = styleSheetConfig.isStyleSheetEnabled();
		if (styleSheetEnabled) {
			getStyleSheet();
		} else {
			getDocument();
		}
	}

	private String resolveSheetName() {
		try {
			return resourceLoader.resolveName(path);
		} catch (FileNotFoundException ignored) {
			// handled below
		}
		return path;
	}

	private StyleSheet parseStyleSheet() {
		StyleSheet sheet = null;
		String sheetName = resolveSheetName();
		// A cache hit skips reading the file entirely. Only a successful parse is put into the
		// cache, so a failure leaves no entry.
		if (styleSheetCache.containsKey(sheetName)) {
			sheet = styleSheetCache.get(sheetName);
		} else if (!TextUtils.isEmpty(path)) {
			if (resourceLoader.exists(path)) {
				try (InputStream stream = resourceLoader.openStream(path)) {
					final String css = IOUtils.toString(stream, Charsets.UTF_8);
					sheet = CSSFactory.parseString(css, null);
					styleSheetCache.put(sheetName, sheet);
				} catch (IOException | CSSException e) {
					logger.error("error: {}", e.getMessage(), e);
					sheet = null;
				}
			}
		}
		return sheet;
	}

	private synchronized CSSStyleSheet getDocument() {
		if (document == null) {
			document = parseDocument();
		}
		return document;
	}


	private CSSStyleSheet parseDocument() {
		CSSStyleSheet document = null;
		if (!TextUtils.isEmpty(path)) {
			if (resourceLoader.exists(path)) {
				try (InputStream cssStream = resourceLoader.openStream(path)) {
					document = new CSSOMParser().parseStyleSheet(
							new InputSource(new InputStreamReader(cssStream, "UTF-8")), null, null);
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
					document = null;
				}
			}
		}
		return document;
	}

	private CSSStyleDeclaration findRuleInDocument(CSSStyleSheet stylesheet, String tagName, String tagClass) {
		if (stylesheet != null) {
			final CSSRuleList rules = stylesheet.getCssRules();
			final int size = rules.getLength();
			// Rules are tested in document order and the first match wins. Rules that are not
			// plain style rules, such as @media or @import, are skipped.
			for (int index = 0; index < size; index++) {
				final CSSRule rule = rules.item(index);
				if (rule.getType() == CSSRule.STYLE_RULE) {
					final CSSStyleRule cssStyle = (CSSStyleRule) rule;
					final CSSStyleDeclaration match = matchRule(tagName, tagClass, cssStyle);
					if (match != null) {
						return match;
					}
				}
			}
		}
		return null;
	}

	private CSSStyleDeclaration matchRule(final String tagName, final String tagClass, final CSSStyleRule cssStyle) {
		final String cssSelector = cssStyle.getSelectorText();
		// An exact selector such as "button" matches only when no class is asked for.
		// "button.primary" splits into two parts and matches tag "button" with class "primary".
		// ".primary" (empty first part) or "a.b.c" (three parts) never match a non-empty tag name.
		if (cssSelector.equals(tagName) && TextUtils.isEmpty(tagClass)) {
			return cssStyle.getStyle();
		} else if (cssSelector.contains(".")) {
			final String[] subSelectors = cssSelector.split("\\.");
			if (subSelectors.length == 2 && subSelectors[0].equals(tagName) && subSelectors[1].equals(tagClass)) {
				return cssStyle.getStyle();
			}
		}
		return null;
	}
}
