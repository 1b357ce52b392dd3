/*
 * Supplies a per-device id and exposes it as the single setting "device_id". The id is resolved
 * once per instance and cached. It is the platform ANDROID_ID when that passes isInvalidId,
 * otherwise an id stored in preferences, otherwise a new random one that is stored for later
 * lookups. runInitialization registers this object as a settings listener once the returned
 * Completable runs.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;
import android.app.Application;
import android.provider.Settings;

import com.raltalor.purple.android.app.IdentityManager;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.preferences.Preferences;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class DeviceIdentity implements SettingsProvider.SettingsListener, IdentityManager {
    private final Application application;
    /**
     * Null until the first getDeviceId call and never reset after that.
     */
    private String cachedDeviceId;
    private final SettingsProvider settingsProvider;
    private final Preferences preferences;

    DeviceIdentity(Application application, Preferences preferences, SettingsProvider settingsProvider) {
        this.application = application;
        this.preferences = preferences;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public io.reactivex.Completable runInitialization() {
        // Nothing happens until the Completable is subscribed; a null settingsProvider skips
        // registration.
        return io.reactivex.Completable.fromAction(() -> {
            if (DeviceIdentity.this.settingsProvider != null) {
                DeviceIdentity.this.settingsProvider.addListener(DeviceIdentity.this);
            }
        });
    }

    @Override
    public synchronized String getDeviceId() {
        if (this.cachedDeviceId == null) {
            this.cachedDeviceId = resolveDeviceId();
        }
        return this.cachedDeviceId;
    }

    @Override
    public String resolve(String settingName) {
        // Only "device_id" maps to a value; any other name yields null.
        return getValues().get(settingName);
    }

    @Override
    public Map<String, String> getValues() {
        return Collections.singletonMap("device_id", getDeviceId());
    }

    // Falls back to a stored id, then to a newly generated and stored one, when ANDROID_ID is unusable
    @SuppressLint({"HardwareIds"})
    private String resolveDeviceId() {
        String androidId = Settings.Secure.getString(this.application.getContentResolver(), "android_id");
        if (isInvalidId(androidId)) {
            androidId = loadStoredDeviceId();
            if (isInvalidId(androidId)) {
                androidId = generateRandomId();
                storeDeviceId(androidId);
            }
        }
        return androidId;
    }

    private String loadStoredDeviceId() {
        return this.preferences.getString(R.string.pref_device_id, null);
    }

    private void storeDeviceId(String deviceId) {
        this.preferences.putString(R.string.pref_device_id, deviceId);
    }

    /**
     * Returns 64 random bits as hex with leading zeros, so the result is always 16 characters.
     */
    private static String generateRandomId() {
        SecureRandom secureRandom = new SecureRandom();
        return String.format(Locale.US, "%016x", new BigInteger(64, secureRandom));
    }

    private static boolean isInvalidId(CharSequence charSequence) {
        // Rejects null, one specific fixed value, and anything shorter than 15 characters. An
        // empty string is therefore rejected, while a 16-character generated hex id passes.
        return charSequence == null || "9774d56d682e549c".equals(charSequence) || charSequence.length() < 15;
    }
}
