/*
 * Tests each action url against a fixed series of patterns and acts on the first that matches: it
 * starts an activity, writes a feedback mail or shows a dynamic resource in the kiosk, then
 * returns true. A url no pattern matches gives false, as do a missing resource and an unset
 * feedback address. Uris go through ActionUrlRouter with this handler, and the handler registers
 * itself with the manager once its fields are set.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ActionUrlRouter;
import com.raltalor.purple.android.app.ResourceProvider;
import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.manager.PurpleManagerConnectActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.kiosk.KioskContext;

import java.io.File;
import java.util.regex.Matcher;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's own action urls (purple://app/...); it registers with the action url manager when it
 * is created. The composer connect url opens the composer connect screen. The feedback url writes a mail to the app's feedback address, the "feedback_mail"
 * setting (a mailto link with its subject and body). The settings and info urls open the settings and
 * the about screen, as the menu's footer does; a dynamic resource url shows the app's resource of
 * that name (for the locale) as web content, a screen of the kiosk labelled with the url's label.
 */
public class PurpleActionUrlHandler implements ActionUrlHandler {

    private static final Logger logger = LoggerFactory.getLogger(PurpleActionUrlHandler.class);

    private final Application application;
    private final SettingsProvider settingsProvider;
    private final ResourceProvider resourceProvider;
    /**
     * Held as a provider, so the kiosk context is fetched only when a dynamic resource url is
     * handled, not when the handler is built.
     */
    private final Provider<KioskContext> kioskContextProvider;

    public PurpleActionUrlHandler(final Application application, final ActionUrlManager actionUrlManager, final SettingsProvider settingsProvider,
                                  final ResourceProvider resourceProvider, final Provider<KioskContext> kioskContextProvider) {
        this.application = application;
        this.settingsProvider = settingsProvider;
        this.resourceProvider = resourceProvider;
        this.kioskContextProvider = kioskContextProvider;
        // Runs last, after every field is assigned, so the handler is complete before the manager
        // can offer it urls.
        actionUrlManager.addActionUrlHandler(this);
    }

    @Override
    public boolean handleActionUrl(final ActionUrl actionUrl) {
        // Each pattern is tested against the url's string form in this order, and the first match
        // decides; feedback returns whatever sendFeedbackMail returns.
        if (PATTERN_OPEN_FEEDBACK.matcher(actionUrl.toString()).matches()) {
            return sendFeedbackMail();
        }
        if (PATTERN_OPEN_COMPOSER_CONNECT.matcher(actionUrl.toString()).matches()) {
            // The flag is needed because the activity is started from the application context
            // rather than from an activity.
            application.startActivity(ComposerConnectActivity.Companion.createStartIntent(application).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        if (PATTERN_OPEN_MANAGER_CONNECT.matcher(actionUrl.toString()).matches()) {
            application.startActivity(new Intent(application, PurpleManagerConnectActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        if (PATTERN_OPEN_SETTINGS.matcher(actionUrl.toString()).matches()) {
            application.startActivity(SettingsActivity.newIntent(application).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        if (PATTERN_OPEN_APP_INFO.matcher(actionUrl.toString()).matches()) {
            application.startActivity(AppInfoActivity.newIntent(application).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        // Group 1 is the resource name; it is resolved for the current locale, and if no file is
        // found the url counts as unhandled.
        final Matcher dynamicResource = PATTERN_OPEN_DYNAMIC_RESOURCE.matcher(actionUrl.toString());
        if (dynamicResource.matches()) {
            final File resource = resourceProvider.getLocalizedFile(dynamicResource.group(1));
            if (resource == null) {
                logger.warn("No resource {}", dynamicResource.group(1));
                return false;
            }
            // The resource is shown as a file uri, with the url itself as the first argument and
            // the payload's "label" entry as the title.
            kioskContextProvider.get().navigateTo(DynamicContentFragment.newInstance(actionUrl.toString(),
                    Uri.fromFile(resource).toString(), actionUrl.getPayload().get("label"), true, false));
            return true;
        }
        // No pattern matched, so the url is left for whatever else the caller tries.
        return false;
    }

    @Override
    public boolean handleActionUrl(final Uri uri) {
        // The router receives this handler so it can call back into the ActionUrl overload.
        return ActionUrlRouter.route(this, uri);
    }

    private boolean sendFeedbackMail() {
        // A null or empty setting ends here with false.
        final String mailto = settingsProvider.getValue("feedback_mail");
        if (TextUtils.isEmpty(mailto)) {
            logger.warn("No feedback address set");
            return false;
        }
        // The mailto setting is split into its parts; to, cc and bcc each go out as a one-element
        // array, and cc and bcc only when present.
        final MailtoParser mail = new MailtoParser(Uri.parse(mailto));
        // SENDTO with a bare mailto uri offers mail apps only; the address and texts travel as
        // extras.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail.getTo()});
        if (mail.getCc() != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{mail.getCc()});
        }
        if (mail.getBcc() != null) {
            intent.putExtra(Intent.EXTRA_BCC, new String[]{mail.getBcc()});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mail.getBody());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without a mail app the failure is only logged, and the method still returns true.
        try {
            application.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            logger.warn("No app to send the feedback mail");
        }
        return true;
    }
}
