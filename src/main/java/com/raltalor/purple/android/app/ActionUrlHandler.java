package com.raltalor.purple.android.app;

import android.net.Uri;

import java.util.regex.Pattern;

/**
 * Handles the action urls it knows. The patterns name the action urls of the kiosk and of the app;
 * each matches the whole url, query included.
 */
public interface ActionUrlHandler {

    Pattern PATTERN_ACTION_OPEN_KIOSK = Pattern.compile("purple://kiosk/open([?#].*)?");
    Pattern PATTERN_OPEN_HOME = Pattern.compile("purple://app/home/open([?#].*)?");
    Pattern PATTERN_OPEN_SUBSCRIPTIONS = Pattern.compile("purple://kiosk/subscriptions/open([?#].*)?");
    Pattern PATTERN_OPEN_CHANNEL_FEED = Pattern.compile("purple://kiosk/feed/open([?#].*)?");
    Pattern PATTERN_CHANGE_KIOSK_CATEGORY = Pattern.compile("purple://kiosk/category/chooser/open([?#].*)?");
    /** Group 1: the publication id. */
    Pattern PATTERN_OPEN_PUBLICATION = Pattern.compile("purple://kiosk/publication/([^/?#]+)/open([?#].*)?");
    /** Group 1: the issue id, or "alias/" and the alias (see {@link #PATTERN_BY_ALIAS}). */
    Pattern PATTERN_OPEN_ISSUE = Pattern.compile("purple://kiosk/issue/(.*)/open.*");
    /** Group 1: the issue id; group 2: the page. */
    Pattern PATTERN_OPEN_ISSUE_AND_PAGE = Pattern.compile("purple://kiosk/issue/(.*)/page/(.*)/open.*");
    /** Group 1: the url-encoded external id of the issue. */
    Pattern PATTERN_OPEN_ISSUE_BY_EXTERNAL_ID = Pattern.compile("purple://kiosk/issue/external/([^/?#]+)/open.*");
    Pattern PATTERN_OPEN_ISSUE_DETAIL = Pattern.compile("purple://kiosk/issue/(.*)/preview([?#].*)?");
    Pattern PATTERN_OPEN_ISSUE_PURCHASE = Pattern.compile("purple://kiosk/issue/(.*)/purchase([?#].*)?");
    /** Group 1: the product id. */
    Pattern PATTERN_PURCHASE = Pattern.compile("purple://kiosk/products/(.*)/purchase([?#].*)?");
    /** An issue named by its alias; group 1: the url-encoded alias. */
    Pattern PATTERN_BY_ALIAS = Pattern.compile("alias/(.*)");
    Pattern PATTERN_KIOSK_ENTITLEMENT_OPEN = Pattern.compile("purple://kiosk/entitlement/open([?#].*)?");
    /** Query: login_name, token, roles (comma-separated), success_url. */
    Pattern PATTERN_KIOSK_ENTITLEMENT_LOGIN = Pattern.compile("purple://kiosk/entitlement/login([?#].*)?");
    /** Query: success_url. */
    Pattern PATTERN_KIOSK_ENTITLEMENT_LOGOUT = Pattern.compile("purple://kiosk/entitlement/logout([?#].*)?");
    /** Mails the app's feedback address. */
    Pattern PATTERN_OPEN_FEEDBACK = Pattern.compile("purple://app/feedback/mail/open([?#].*)?");
    Pattern PATTERN_OPEN_BOOKMARKS = Pattern.compile("purple://app/bookmarks/open([?#].*)?");
    Pattern PATTERN_OPEN_COMPOSER_CONNECT = Pattern.compile("purple://app/composer/connect/open([?#].*)?");
    Pattern PATTERN_OPEN_APP_MENU = Pattern.compile("purple://app/menu/open([?#].*)?");
    Pattern PATTERN_CLOSE_APP_MENU = Pattern.compile("purple://app/menu/close([?#].*)?");
    Pattern PATTERN_TOGGLE_APP_MENU = Pattern.compile("purple://app/menu/toggle([?#].*)?");
    Pattern PATTERN_OPEN_MANAGER_CONNECT = Pattern.compile("purple://app/manager/connect/open([?#].*)?");
    Pattern PATTERN_OPEN_SETTINGS = Pattern.compile("purple://app/settings/open([?#].*)?");
    Pattern PATTERN_OPEN_APP_INFO = Pattern.compile("purple://app/info/open([?#].*)?");
    /** Group 1: the name of the app's resource that the web content shows. */
    Pattern PATTERN_OPEN_DYNAMIC_RESOURCE = Pattern.compile("purple://app/resource/dynamic/([^?#]+)([?#].*)?");

    /**
     * @return true if the url was handled here.
     */
    boolean handleActionUrl(ActionUrl actionUrl);

    /**
     * @return true if the url was handled here.
     */
    boolean handleActionUrl(Uri uri);
}
