/*
 * Routes action URLs. Each URL is rewritten, and it is then either opened by an external activity
 * when it names an external target, or offered to the registered handlers until one accepts it.
 * Handlers are kept in registration order and tried newest first. A null URL, or a URL no handler
 * accepts, gives false.
 */
package com.raltalor.purple.android.app.purple;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ActionUrlManagerDefaults;
import com.raltalor.purple.android.commons.UrlMapper;
import com.raltalor.purple.android.commons.util.UrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultActionUrlManager implements ActionUrlManager {
    private static final Logger log;

    static {
        log = LoggerFactory.getLogger(DefaultActionUrlManager.class);
    }

    private final Context context;
    /**
     * The LinkedHashSet keeps insertion order and ignores duplicates. Re-adding a handler
     * therefore does not move it to the front of the dispatch order.
     */
    private final Set<ActionUrlHandler> handlers;

    public DefaultActionUrlManager(Context context) {
        this.context = context;
        this.handlers = new LinkedHashSet<>();
    }

    @Override
    public void addActionUrlHandler(ActionUrlHandler actionUrlHandler) {
        this.handlers.add(actionUrlHandler);
    }

    @Override
    public void removeActionUrlHandler(ActionUrlHandler actionUrlHandler) {
        this.handlers.remove(actionUrlHandler);
    }

    @Override
    public boolean handleActionUrl(String url, Map<String, String> payload) {
        if (url == null) {
            return false;
        }
        String packageName = this.context.getPackageName();
        // The rewriting runs synchronously on the caller's thread: the package name is resolved
        // first, then the URL is normalized, then it is mapped.
        Uri actionUri = Uri.parse(io.reactivex.Observable.just(url).map(s -> UrlUtils.resolvePackageName(s, packageName)).map(UrlUtils::normalizeUrl).map(UrlMapper::mapUrl).blockingFirst());
        if (!TextUtils.isEmpty(UrlUtils.getExternalTarget(actionUri))) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", actionUri);
                // NEW_TASK is needed because this context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                log.debug("ActionUrl could not be handled externally: {}", actionUri.toString());
            }
            // Returns true even when no activity could open the URL, so the handlers never see
            // external targets.
            return true;
        }
        // most recently added handlers get the first chance
        List<ActionUrlHandler> handlers = new ArrayList<>(this.handlers);
        // Dispatch works on a copy, so a handler that adds or removes handlers during a call
        // affects only later calls.
        Collections.reverse(handlers);
        ActionUrl actionUrl = new ActionUrl(actionUri, payload);
        for (ActionUrlHandler handler : handlers) {
            if (handler.handleActionUrl(actionUrl)) {
                return true;
            }
        }
        log.warn("Action url {} was not handled", actionUrl);
        return false;
    }

    @Override
    public boolean handleActionUrl(String url) {
        return ActionUrlManagerDefaults.handleActionUrl(this, url);
    }
}
