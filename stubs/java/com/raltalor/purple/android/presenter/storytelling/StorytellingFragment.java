package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluejamesbond.text.IDocumentLayout;
import com.bluejamesbond.text.LollipopSpannableDocumentLayout;
import com.bluejamesbond.text.MarshmallowSpannableDocumentLayout;
import com.bluejamesbond.text.SpannableDocumentLayout;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.content.PackageFileSystem;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.storytellingengine.android.EngineComponents;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.StorytellingState;
import com.raltalor.purple.storytellingengine.android.StyleSheetConfig;
import com.raltalor.purple.storytellingengine.android.ThreadProvider;
import com.raltalor.purple.storytellingengine.android.actionparsers.ParserRegistry;
import com.raltalor.purple.storytellingengine.android.cache.Cache;
import com.raltalor.purple.storytellingengine.android.graphics.CutoutColorDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;
import com.raltalor.purple.storytellingengine.android.parser.ElementParser;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.styling.StyleSheetLoader;
import com.raltalor.purple.storytellingengine.android.styling.TypefaceLoader;
import com.raltalor.purple.storytellingengine.android.transitionparsers.CrossFadeTransitionParser;
import com.raltalor.purple.storytellingengine.android.transitionparsers.FadeThroughColorTransitionParser;
import com.raltalor.purple.storytellingengine.android.transitionparsers.ParallaxTransitionParser;
import com.raltalor.purple.storytellingengine.android.transitionparsers.SwitchTransitionParser;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.style.ShadowConfig;
import com.raltalor.purple.storytellingengine.android.widget.text.DocumentContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Stand-in (stubs/): the storytelling renderer is not part of this project. This plain fragment
 * shows the loaded bundle's pages by name; a tapped page is the current one. It starts at the
 * page of the content's stored reading state. It runs the engine's parts on the storytelling
 * document: each page is parsed (its activate and deactivate transitions, shown under its name)
 * and gets the font of its style rule ("page" or "page.class" in the package's styles.css), and
 * its box the rule's shadow and cutout color (a {@link ShadowLayerDrawable} as its background). A
 * page's own text is laid out in the screen's width by the hyphenated document layout of the SDK
 * and shown line by line, a soft hyphen where a line breaks shown as "-".
 */
public class StorytellingFragment extends Fragment implements EngineComponents {

    static final String ARG_CONTENT_ID = "ARG_CONTENT_ID";

    static final String STYLE_SHEET = "styles.css";

    ContentBundle contentBundle;
    int currentPage;
    final StorytellingLog log = new StorytellingLog();
    final ThreadProvider threads = new ThreadProvider();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final Serializable state = KioskContext.of(context).getAppQueue().getState(getArguments().getString(ARG_CONTENT_ID));
        if (state instanceof Integer) {
            currentPage = (Integer) state;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final LinearLayout pages = new LinearLayout(inflater.getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        if (contentBundle != null) {
            final ParserContext parserContext = new ParserContext();
            new PageParser(parserContext).register();
            new CrossFadeTransitionParser(parserContext).register();
            new FadeThroughColorTransitionParser(parserContext).register();
            new ParallaxTransitionParser(parserContext).register();
            new SwitchTransitionParser(parserContext).register();
            final PackageFileSystem files = contentBundle.getFileSystem();
            final StyleSheetLoader styles = new StyleSheetLoader(new Cache<>(), new StyleSheetConfig(STYLE_SHEET, false), files);
            final TypefaceLoader fonts = new TypefaceLoader(this, new Cache<>(),
                    fileName -> files.exists(fileName) ? Typeface.createFromFile(files.resolvePath(fileName)) : null);
            final NodeList nodes = contentBundle.getDocument().getElementsByTagName("page");
            final List<View> pageViews = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                final int index = i;
                final Element node = (Element) nodes.item(i);
                final Stage stage = (Stage) ((ElementParser) ParserRegistry.get("page")).parse(node, new WidgetContext());
                final TextView page = new TextView(inflater.getContext());
                page.setText(node.getAttribute("name"));
                final CSSStyleDeclaration style = styles.findRule("page", node.getAttribute("class"));
                if (style != null && !style.getPropertyValue("font-family").isEmpty()) {
                    page.setTypeface(fonts.getTypeface(style.getPropertyValue("font-family")));
                }
                if (style != null) {
                    final ShadowConfig box = new ShadowConfig(style);
                    page.setBackground(new ShadowLayerDrawable(ShadowDrawable.create(this, box), CutoutColorDrawable.create(this, box)));
                    page.getBackground().setVisible(true, false); // the page is shown: its shadow is made
                }
                page.setSelected(i == currentPage);
                page.setOnClickListener(view -> {
                    pageViews.get(currentPage).setSelected(false);
                    currentPage = index;
                    view.setSelected(true);
                });
                pages.addView(page);
                pageViews.add(page);
                final String text = getText(node);
                if (!text.isEmpty()) {
                    final TextView body = new TextView(inflater.getContext());
                    body.setTypeface(page.getTypeface());
                    final DocumentContent document = new DocumentContent(text);
                    final IDocumentLayout.Listener show = layout -> body.setText(getLines(layout));
                    final IDocumentLayout layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? new MarshmallowSpannableDocumentLayout(inflater.getContext(), body.getPaint(), document, show)
                            : new LollipopSpannableDocumentLayout(inflater.getContext(), body.getPaint(), document, show);
                    layout.layout(getResources().getDisplayMetrics().widthPixels);
                    pages.addView(body);
                }
                if (!stage.getActivateActions().isEmpty() || !stage.getDeactivateActions().isEmpty()) {
                    final TextView actions = new TextView(inflater.getContext());
                    actions.setText("activate " + stage.getActivateActions() + ", deactivate " + stage.getDeactivateActions());
                    pages.addView(actions);
                }
            }
        }
        return pages;
    }

    /**
     * @return The element's own text (not its children's), trimmed.
     */
    private static String getText(final Element element) {
        final StringBuilder text = new StringBuilder();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString().trim();
    }

    /**
     * @return The layout's lines, each on a line of its own.
     */
    private static String getLines(final Layout layout) {
        final List<String> lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            final String line = SpannableDocumentLayout.getLine(layout, i).toString().trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return TextUtils.join("\n", lines);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        threads.quit();
    }

    @Override
    public StorytellingLog getStorytellingLog() {
        return log;
    }

    @Override
    public ContextProvider getContextProvider() {
        return this::getContext;
    }

    @Override
    public ThreadProvider getThreadProvider() {
        return threads;
    }

    /**
     * @return Where the reader is: the index of the current page.
     */
    public StorytellingState getState() {
        return new StorytellingState(currentPage);
    }

    /**
     * @return The name of the current page.
     */
    public Map<String, String> getShareParams() {
        return Collections.singletonMap("PAGE_NAME", contentBundle.getPageNames().get(currentPage));
    }
}
