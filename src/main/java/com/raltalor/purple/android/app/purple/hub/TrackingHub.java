/*
 * attach sends the installation's attributes to the tracking manager: the device id first, then
 * the kiosk's version info when there is a kiosk context, then the presenters' version info. Each
 * version entry becomes its own attribute. The constructor only stores its arguments; nothing is
 * sent until attach is called.
 */
package com.raltalor.purple.android.app.purple.hub;

import android.app.Application;

import com.raltalor.purple.android.app.AppStatusProvider;
import com.raltalor.purple.android.app.IdentityManager;
import com.raltalor.purple.android.app.options.DeveloperOptions;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

import java.util.Map;

/**
 * Tells the tracking services what the app installation is: its device id, and the versions of
 * its kiosk and presenters, as attributes.
 */
public class TrackingHub {

    private final Application application;
    private final AppStatusProvider appStatusProvider;
    private final IdentityManager identityManager;
    private final KioskContext kioskContext;
    private final PresenterManager presenterManager;
    private final TrackingManager trackingManager;
    private final DeveloperOptions developerOptions;

    public TrackingHub(final Application application, final AppStatusProvider appStatusProvider, final IdentityManager identityManager,
                       final KioskContext kioskContext, final PresenterManager presenterManager, final TrackingManager trackingManager,
                       final DeveloperOptions developerOptions) {
        this.application = application;
        this.appStatusProvider = appStatusProvider;
        this.identityManager = identityManager;
        this.kioskContext = kioskContext;
        this.presenterManager = presenterManager;
        this.trackingManager = trackingManager;
        this.developerOptions = developerOptions;
    }

    /**
     * Sets the attributes of the installation.
     */
    public void attach() {
        // The device id is set before any version attribute.
        trackingManager.setAttribute("device_id", identityManager.getDeviceId());
        // The kiosk context may be null; in that case only the presenters' versions are set.
        if (kioskContext != null) {
            setVersions(kioskContext.getVersionInfo());
        }
        // Set after the kiosk's versions, so when both maps have the same key this call is the
        // later one for that attribute.
        setVersions(presenterManager.getVersionInfo());
    }

    private void setVersions(final Map<String, String> versions) {
        for (final Map.Entry<String, String> version : versions.entrySet()) {
            // Every key gets the "version_" prefix; an entry with key "abc" becomes the attribute
            // "version_abc" with the entry's value. An empty map sets nothing.
            trackingManager.setAttribute("version_" + version.getKey(), version.getValue());
        }
    }
}
