/*
 * Keeps the server's push registration in step with the device: setting the listener, setting the
 * roles and a token refresh each start a registration on an I/O thread. Each attempt sends the
 * token with the comma-joined roles, unless that exact pair is already stored as registered, and
 * stores the pair only after the server answers with success. Incoming push data goes to whichever
 * listener was set last.
 */
package com.raltalor.purple.android.app.purple.push;

import android.app.Application;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.push.PushListener;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Registers the device's push token, with the user's roles, at the app's server, again whenever
 * the token or the roles change; hands the push messages to the listener.
 */
public class PurplePushManager implements PushManager {

    private static final Logger logger = LoggerFactory.getLogger(PurplePushManager.class);

    /** The token and roles last registered. */
    private static final String PREF_PUSH_REGISTRATION = "push_registration";

    private final Application application;
    private final AppConfig appConfig;
    private final PushRegistrationAPI registrationApi;
    private final Preferences preferences;
    private final SettingsProvider settingsProvider;

    private volatile PushListener listener;
    /**
     * Empty until setRoles runs, so a registration before that sends an empty roles field.
     */
    private volatile String roles = "";

    public PurplePushManager(final Application application, final AppConfig appConfig, final PushRegistrationAPI registrationApi,
                             final Preferences preferences, final SettingsProvider settingsProvider) {
        this.application = application;
        this.appConfig = appConfig;
        this.registrationApi = registrationApi;
        this.preferences = preferences;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public void registerPushListener(final PushListener listener) {
        this.listener = listener;
        updateRegistration();
    }

    @Override
    public void setRoles(final Iterable<String> roles) {
        final List<String> names = new ArrayList<>();
        for (final String role : roles) {
            names.add(role);
        }
        // For roles "editor" and "reader" this yields "editor,reader"; an empty iterable yields an
        // empty string.
        this.roles = TextUtils.join(",", names);
        updateRegistration();
    }

    @Override
    public void onTokenRefresh() {
        updateRegistration();
    }

    @Override
    public void onMessageReceived(final Map<String, String> data) {
        // Read once into a local, so the null check and the call see the same listener even if
        // another thread replaces it meanwhile.
        final PushListener pushListener = listener;
        if (pushListener != null) {
            pushListener.onPushReceived(data);
        } else {
            logger.warn("Push message without a listener: {}", data);
        }
    }

    private void updateRegistration() {
        // Runs off the caller's thread and is not awaited; a failure is only logged and leaves the
        // stored pair unchanged, so the next trigger tries again.
        Completable.fromAction(this::register)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> logger.warn("Could not register for push messages: {}", error.getMessage()));
    }

    /**
     * Synchronized so that overlapping attempts do not interleave the stored-pair check, the
     * request and the store.
     */
    private synchronized void register() throws Exception {
        final String token = FirebaseInstanceId.getInstance().getToken();
        // With no token there is nothing to register; a later token refresh starts a new attempt.
        if (token == null) {
            return;
        }
        // For token T and roles "editor,reader" the stored pair is "T|editor,reader"; a change in
        // either part makes it differ and forces a new request.
        final String registration = token + "|" + roles;
        if (registration.equals(preferences.getString(PREF_PUSH_REGISTRATION, null))) {
            return;
        }
        final Response<Void> response = registrationApi.register(token, roles).execute();
        if (!response.isSuccessful()) {
            throw new IllegalStateException("Push registration answered " + response.code());
        }
        preferences.putString(PREF_PUSH_REGISTRATION, registration);
        logger.debug("Registered for push messages of {} (device {})", appConfig.getAppId(), settingsProvider.getValue("device_id"));
    }
}
