/*
 * Base of each tracking service. It holds the collaborators its subclass is built with and keeps
 * the on/off switch in the preference pref_tracking_enabled. It also offers helpers that load
 * licence notices and fill parameters into event tokens. Every service reads the same preference
 * key, so one switch governs them all unless a subclass overrides isEnabled. PurpleTrackingManager
 * calls the abstract hooks: initialize once after construction, and the track methods only for
 * events the configuration names while the service is enabled.
 */
package com.raltalor.purple.android.app.tracking;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.config.AppInfo;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.revenue.RevenueEvent;
import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;
import com.raltalor.purple.android.app.tracking.view.ViewEvent;

import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notice;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A tracking service of the app. The user switches tracking on and off in the settings
 * (pref_tracking_enabled, on by default); a service gets no events while it is off.
 */
public abstract class BaseTrackingService {

    protected final Application application;
    protected final PreferenceStore preferenceStore;
    protected final AppInfo appInfo;
    protected final ActionUrlManager actionUrlManager;
    /**
     * The manager that dispatches to this service, for the subclass to call back into.
     */
    protected final TrackingManager trackingManager;
    protected final PushManager pushManager;

    protected BaseTrackingService(final Application application, final PreferenceStore preferenceStore, final AppInfo appInfo,
                                  final ActionUrlManager actionUrlManager, final TrackingManager trackingManager,
                                  final PushManager pushManager) {
        this.application = application;
        this.preferenceStore = preferenceStore;
        this.appInfo = appInfo;
        this.actionUrlManager = actionUrlManager;
        this.trackingManager = trackingManager;
        this.pushManager = pushManager;
    }

    /**
     * True until the user has stored a value.
     */
    public boolean isEnabled() {
        return preferenceStore.getBoolean(R.string.pref_tracking_enabled, true);
    }

    /**
     * The preference is written before onEnabledChanged runs, so the subclass already sees the new
     * value through isEnabled.
     */
    public void setEnabled(final boolean enabled) {
        preferenceStore.putBoolean(R.string.pref_tracking_enabled, enabled);
        onEnabledChanged(enabled);
    }

    /**
     * @return The notices of a licences resource (raw, in LicensesDialog's notices format).
     */
    protected List<Notice> loadLicenses(final Resources resources, final int rawId) {
        // The stream is closed on every path. Any read or parse failure is rethrown unchecked with
        // the resource's name, so getLicenses needs no checked exception.
        try (InputStream in = resources.openRawResource(rawId)) {
            return NoticesXmlParser.parse(in).getNotices();
        } catch (final Exception e) {
            throw new IllegalStateException("Cannot read the licences " + resources.getResourceName(rawId), e);
        }
    }

    /**
     * @return The token with each "{name}" in it replaced by the event's parameter of that name.
     */
    protected String buildToken(final String token, final Map<String, Object> parameters) {
        // A platform with no token in the config passes through as null rather than failing.
        if (token == null) {
            return null;
        }
        String built = token;
        // E.g. token "view_{screen}" with parameters {screen=home} gives "view_home". A null value
        // is inserted as "null". Placeholders with no matching parameter stay as they are. Order
        // follows the map's iteration, so a value that itself contains "{key}" may be replaced by
        // a later pass.
        for (final Map.Entry<String, Object> parameter : parameters.entrySet()) {
            built = built.replace("{" + parameter.getKey() + "}", String.valueOf(parameter.getValue()));
        }
        return built;
    }

    public abstract void initialize();

    public abstract String getName();

    public abstract String getDisplayName();

    public abstract String getVersion();

    public abstract Collection<Notice> getLicenses();

    public abstract void openUrl(Uri uri);

    public abstract void handleReferrerIntent(Intent intent);

    /**
     * Called by setEnabled after the preference is saved.
     */
    protected abstract void onEnabledChanged(boolean enabled);

    public abstract void trackSimpleEvent(SimpleEvent event, TrackingConfig config);

    public abstract void trackViewEvent(ViewEvent event, TrackingConfig config);

    public abstract void trackRevenue(RevenueEvent event, TrackingConfig config);

    public abstract void onAttributeChanged(String key, String value);

    public abstract void onFlagChanged(String key, boolean value);
}
