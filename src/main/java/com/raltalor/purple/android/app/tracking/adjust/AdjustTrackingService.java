/*
 * Connects the app's tracking layer to the Adjust SDK. initialize builds an AdjustConfig from the
 * app token resource and the release mode, and the event methods turn simple and revenue events
 * into AdjustEvent objects keyed by a token picked per platform. Every SDK call in this class goes
 * through the three protected methods startAdjust, setAdjustEnabled and sendEvent, so a subclass
 * can replace them without touching the event logic. State comes from fields of
 * BaseTrackingService (application, appInfo, actionUrlManager) plus a license list that is loaded
 * lazily.
 */
package com.raltalor.purple.android.app.tracking.adjust;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.config.AppInfo;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.BaseTrackingService;
import com.raltalor.purple.android.app.tracking.TrackingConfig;
import com.raltalor.purple.android.app.tracking.TrackingEvent;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.revenue.RevenueEvent;
import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;
import com.raltalor.purple.android.app.tracking.view.ViewEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnDeeplinkResponseListener so that initialize can register this instance on the
 * AdjustConfig. Deep links that Adjust delivers then arrive at launchReceivedDeeplink.
 */
public class AdjustTrackingService extends BaseTrackingService implements OnDeeplinkResponseListener {

    private static final Logger logger = LoggerFactory.getLogger(AdjustTrackingService.class);

    /**
     * Null until the first getLicenses call. After that it holds the loaded list, which later
     * calls reuse.
     */
    private List<de.psdev.licensesdialog.model.Notice> licenses;

    public AdjustTrackingService(final Application application,
                                 final PreferenceStore preferenceStore,
                                 final AppInfo appInfo,
                                 final ActionUrlManager actionUrlManager,
                                 final TrackingManager trackingManager,
                                 final PushManager pushManager) {
        super(application, preferenceStore, appInfo, actionUrlManager, trackingManager, pushManager);
    }

    @Override
    public void initialize() {
        // When isEnabled is false the method returns without building a config, so Adjust is not
        // started from here.
        if (isEnabled()) {
            String appToken = application.getString(AdjustResources.Strings.tracking_adjust_app_token);
            if (!TextUtils.isEmpty(appToken)) {
                // The release mode picks the environment and the log level together. RELEASE gives
                // production with WARN, and any other mode gives sandbox with DEBUG.
                boolean release = appInfo.getReleaseMode() == ReleaseMode.RELEASE;
                String environment = release ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
                AdjustConfig config = new AdjustConfig(application, appToken, environment);
                config.setLogLevel(release ? LogLevel.WARN : LogLevel.DEBUG);
                config.setOnDeeplinkResponseListener(this);
                startAdjust(config);
            } else {
                logger.warn("Invalid app token for Adjust");
            }
        }
    }

    @Override
    public String getName() {
        return "adjust";
    }

    @Override
    public String getDisplayName() {
        return "Tracking (Adjust)";
    }

    @Override
    public String getVersion() {
        // Both version strings are read from resources on each call. For example, "4.1" and
        // "abc123" are formatted as "4.1 (abc123)".
        return String.format("%s (%s)", application.getString(AdjustResources.Strings.tracking_adjust_version),
                application.getString(AdjustResources.Strings.tracking_adjust_scm_version));
    }

    @Override
    public Collection<de.psdev.licensesdialog.model.Notice> getLicenses() {
        // Loads the list once. Later calls return a view of the same cached list.
        if (licenses == null) {
            licenses = loadLicenses(application.getResources(),
                    AdjustResources.Licenses.licenses_tracker_adjust);
        }
        // The unmodifiable wrapper stops callers from changing the cached list. Each call creates
        // a new wrapper around that same list.
        return Collections.unmodifiableCollection(licenses);
    }

    @Override
    public void openUrl(final Uri uri) {
        Adjust.appWillOpenUrl(uri);
    }

    @Override
    public void handleReferrerIntent(final Intent intent) {
        // A new receiver is created for each intent, and its onReceive is called directly with the
        // application context, so the receiver does not need to be registered for broadcasts.
        AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
        adjustReferrerReceiver.onReceive(application, intent);
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        // Passes the service's enabled state on to the SDK through the protected setAdjustEnabled
        // method.
        setAdjustEnabled(enabled);
    }

    @Override
    public void trackSimpleEvent(SimpleEvent event, TrackingConfig config) {
        // A null or empty token means no event is sent. resolveToken returns null for every app
        // name other than android or kindle.
        String token = resolveToken(config, event);
        if (!TextUtils.isEmpty(token)) {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            sendEvent(adjustEvent);
        }
    }

    @Override
    public void trackViewEvent(ViewEvent event, TrackingConfig config) {
        // not implemented
    }

    @Override
    public void trackRevenue(RevenueEvent event, TrackingConfig config) {
        String token = resolveToken(config, event);
        if (!TextUtils.isEmpty(token)) {
            // The event is sent only when revenue is non-null and currency is non-empty. A revenue
            // event missing either one is dropped, not sent without its amount. For example, 2.99
            // with "EUR" is sent, while 2.99 with "" is not.
            final Double revenue = event.getRevenue();
            final String currency = event.getCurrency();
            if (revenue != null && !TextUtils.isEmpty(currency)) {
                AdjustEvent adjustEvent = new AdjustEvent(token);
                adjustEvent.setRevenue(revenue, currency);
                sendEvent(adjustEvent);
            }
        }
    }

    // Callbacks

    @Override
    public void onAttributeChanged(final String key, final String value) {
    }

    @Override
    public void onFlagChanged(final String key, final boolean value) {
    }

    @Override
    public boolean launchReceivedDeeplink(final Uri uri) {
        // The return value tells the SDK whether to open the link itself. If ActionUrlManager
        // handled the URL this returns false, so the link is not opened twice. Otherwise it
        // returns true.
        return !actionUrlManager.handleActionUrl(uri.toString());
    }

    // Isolated

    protected void startAdjust(AdjustConfig config) {
        // Adjust.onCreate starts the SDK with the finished config. initialize calls this only when
        // the token check passes.
        Adjust.onCreate(config);
    }

    protected void setAdjustEnabled(boolean enabled) {
        Adjust.setEnabled(enabled);
    }

    protected void sendEvent(AdjustEvent adjustEvent) {
        Adjust.trackEvent(adjustEvent);
    }

    // Helpers

    private String resolveToken(final TrackingConfig config, final TrackingEvent event) {
        // Picks the platform by comparing appInfo.getAppName without case. "android" reads
        // "token_android" and "kindle" reads "token_kindle", and each is combined with the event
        // parameters by buildToken. Any other name leaves token null. The cast throws
        // ClassCastException if the map holds a value that is not a String under that key.
        String token = null;
        final String appName = appInfo.getAppName();
        if ("android".equalsIgnoreCase(appName)) {
            final String appToken = (String) config.getTokens().get("token_android");
            token = buildToken(appToken, event.getParameters());
        } else if ("kindle".equalsIgnoreCase(appName)) {
            final String appToken = (String) config.getTokens().get("token_kindle");
            token = buildToken(appToken, event.getParameters());
        }
        return token;
    }
}
