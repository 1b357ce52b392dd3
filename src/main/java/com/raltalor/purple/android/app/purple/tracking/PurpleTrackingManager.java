/*
 * Routes the app's events, opened links, referrer intents, user flags and attributes to a fixed
 * list of tracking services, built and initialized in the constructor. For each event and service,
 * getConfig looks up per-service, per-event tokens in tracking.json. It fetches that file from the
 * app status provider and parses it again only when the file or its modification time has changed.
 * A service is skipped when it has no entry for the event or tracking is switched off. The parsed
 * configuration and the identity of the file it came from are shared state, read and replaced only
 * inside the synchronized getConfig.
 */
package com.raltalor.purple.android.app.purple.tracking;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppStatusProvider;
import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.options.DeveloperOptions;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.BaseTrackingService;
import com.raltalor.purple.android.app.tracking.TrackingConfig;
import com.raltalor.purple.android.app.tracking.TrackingEvent;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.adjust.AdjustTrackingService;
import com.raltalor.purple.android.app.tracking.revenue.RevenueEvent;
import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;
import com.raltalor.purple.android.app.tracking.view.ViewEvent;
import com.raltalor.purple.android.app.errors.ErrorReporter;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands the app's events to its tracking services (Adjust). Which event a service tracks, and
 * under which tokens, is the tracking configuration of the app's resources: the file tracking.json,
 * {"&lt;service name&gt;": {"&lt;event name&gt;": {"token_android": .., ..}}}. An event the
 * configuration does not name is not tracked by that service.
 */
public class PurpleTrackingManager implements TrackingManager {

    private static final Logger logger = LoggerFactory.getLogger(PurpleTrackingManager.class);

    /**
     * The name asked of the app status provider, and also the source named in the error reported
     * when parsing fails.
     */
    static final String CONFIG_FILE = "tracking.json";

    private final AppStatusProvider appStatusProvider;
    private final DeveloperOptions developerOptions;
    private final List<BaseTrackingService> services;

    /**
     * configFile and configModified identify the file that config was parsed from; a change in
     * either makes getConfig parse again.
     */
    private File configFile;
    private long configModified;
    /**
     * Starts empty, so lookups made before any file exists return null and nothing is tracked.
     */
    private Map<String, Map<String, Map<String, Object>>> config = Collections.emptyMap();

    public PurpleTrackingManager(final Application application, final AppStatusProvider appStatusProvider, final PreferenceStore preferenceStore,
                                 final AppConfig appConfig, final ActionUrlManager actionUrlManager, final PushManager pushManager,
                                 final DeveloperOptions developerOptions) {
        this.appStatusProvider = appStatusProvider;
        this.developerOptions = developerOptions;
        // Passes this manager to the service as its TrackingManager. Each service is initialized
        // here, once, in list order.
        this.services = Collections.<BaseTrackingService>singletonList(
                new AdjustTrackingService(application, preferenceStore, appConfig, actionUrlManager, this, pushManager));
        for (final BaseTrackingService service : services) {
            service.initialize();
        }
    }

    @Override
    public void track(final Object event) {
        // A plain event object is tracked under its class's simple name with no parameters, e.g.
        // an instance of a class Foo becomes SimpleEvent "Foo".
        final TrackingEvent trackingEvent = event instanceof TrackingEvent ? (TrackingEvent) event : new SimpleEvent(event.getClass().getSimpleName());
        logger.debug("track {}", trackingEvent);
        for (final BaseTrackingService service : services) {
            // The config is looked up before isEnabled is checked, so a changed tracking.json is
            // parsed again even while tracking is off.
            final TrackingConfig eventConfig = getConfig(service, trackingEvent.getName());
            if (eventConfig == null || !service.isEnabled()) {
                continue;
            }
            // ViewEvent extends SimpleEvent, so it must be tested before SimpleEvent or screen
            // views would reach trackSimpleEvent; a TrackingEvent matching none of the three types
            // is dropped.
            if (trackingEvent instanceof RevenueEvent) {
                service.trackRevenue((RevenueEvent) trackingEvent, eventConfig);
            } else if (trackingEvent instanceof ViewEvent) {
                service.trackViewEvent((ViewEvent) trackingEvent, eventConfig);
            } else if (trackingEvent instanceof SimpleEvent) {
                service.trackSimpleEvent((SimpleEvent) trackingEvent, eventConfig);
            }
        }
    }

    @Override
    public void track(final Uri uri) {
        for (final BaseTrackingService service : services) {
            service.openUrl(uri);
        }
    }

    @Override
    public void setFlag(final String name, final boolean value) {
        for (final BaseTrackingService service : services) {
            service.onFlagChanged(name, value);
        }
    }

    @Override
    public void setAttribute(final String name, final String value) {
        for (final BaseTrackingService service : services) {
            service.onAttributeChanged(name, value);
        }
    }

    @Override
    public void handleReferrerIntent(final Intent intent) {
        for (final BaseTrackingService service : services) {
            service.handleReferrerIntent(intent);
        }
    }

    @Override
    public Map<String, String> getVersionInfo() {
        // LinkedHashMap keeps the services' order; two services sharing a display name would leave
        // only the later version.
        final Map<String, String> versions = new LinkedHashMap<>();
        for (final BaseTrackingService service : services) {
            versions.put(service.getDisplayName(), service.getVersion());
        }
        return versions;
    }

    @Override
    public Collection<de.psdev.licensesdialog.model.Notice> getLicenses() {
        // Concatenated in service order; duplicate notices are kept.
        final List<de.psdev.licensesdialog.model.Notice> licenses = new ArrayList<>();
        for (final BaseTrackingService service : services) {
            licenses.addAll(service.getLicenses());
        }
        return licenses;
    }

    /**
     * @return How the service tracks the event, or null if it does not track it.
     */
    private synchronized TrackingConfig getConfig(final BaseTrackingService service, final String eventName) {
        // If the provider has no such file, every lookup returns null and no service tracks
        // anything.
        final File file = appStatusProvider.getFile(CONFIG_FILE);
        if (file == null) {
            config = Collections.emptyMap();
        } else if (!file.equals(configFile) || file.lastModified() != configModified) {
            // Recorded before parsing, so a file that fails to parse is not retried, and its error
            // is not reported again, until the file changes.
            configFile = file;
            configModified = file.lastModified();
            try (Reader reader = new FileReader(file)) {
                config = new Gson().fromJson(reader, new TypeToken<Map<String, Map<String, Map<String, Object>>>>() {
                }.getType());
            } catch (final Exception e) {
                // After a parse failure no events are tracked until a new file arrives; the error
                // goes to the developer options.
                config = Collections.emptyMap();
                developerOptions.reportError(new ErrorReporter.FailureEvent(CONFIG_FILE, e));
            }
        }
        // Two-level lookup, e.g. for event "app_start" the map config[service name]["app_start"];
        // either level missing yields null, otherwise a new TrackingConfig wraps the tokens map.
        final Map<String, Map<String, Object>> serviceConfig = config.get(service.getName());
        final Map<String, Object> tokens = serviceConfig != null ? serviceConfig.get(eventName) : null;
        return tokens != null ? new TrackingConfig(tokens) : null;
    }
}
