/*
 * Simple XML maps the document onto these fields; strict = false lets the reader skip elements and
 * attributes this class does not declare instead of failing on them.
 */
package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.commons.bundle.Navigation;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The app menu document (app_menu.xml): a header, the navigations and a footer.
 * <pre>
 * &lt;appmenu&gt;
 *     &lt;header&gt;..&lt;/header&gt;
 *     &lt;navigation id="appmenu"&gt;&lt;item title=".." url="purple://.."/&gt;..&lt;/navigation&gt;
 *     &lt;footer&gt;..&lt;/footer&gt;
 * &lt;/appmenu&gt;
 * </pre>
 */
@Root(name = "appmenu", strict = false)
public class AppMenuDto {

    /**
     * Optional, so a document without a header is still read; the field then stays null.
     */
    @Element(name = "header", required = false)
    private String navigationHeader;

    @Element(name = "footer", required = false)
    private String navigationFooter;

    /**
     * Inline: each navigation element sits directly under appmenu, with no wrapping element around
     * the list.
     */
    @ElementList(inline = true, entry = "navigation", required = false)
    private List<Navigation> navigations = new ArrayList<>();

    public String getNavigationHeader() {
        return navigationHeader;
    }

    public String getNavigationFooter() {
        return navigationFooter;
    }

    public List<Navigation> getNavigations() {
        return navigations;
    }
}
