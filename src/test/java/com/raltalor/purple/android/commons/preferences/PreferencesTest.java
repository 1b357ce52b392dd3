/*
 * Exercises the two preference stores under Robolectric. PlainPreferences is built on the app's
 * default SharedPreferences and the app resources. Entries can be addressed by key or by a string
 * resource id, which stands for the key its string names. SecurePreferences wraps a
 * PlainPreferences, must be initialized with a password before use, and keeps its salt in the
 * plain delegate. Its values round-trip only when it is reopened with the same password.
 */
package com.raltalor.purple.android.commons.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltalor.purple.android.app.purple.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Context context;
    /**
     * Shared by each test as the plain store and as the delegate that holds SecurePreferences'
     * salt.
     */
    private PlainPreferences plain;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Resources are passed so that resource ids can be turned into their string keys.
        plain = new PlainPreferences(context.getResources(), PreferenceManager.getDefaultSharedPreferences(context));
    }

    @Test
    public void plainPreferencesStoreByKeyAndByResourceId() {
        plain.putString(R.string.pref_settings_default_storage, "sdcard");
        plain.putLong("last_sync", 42L);
        plain.putInt("count", 7);
        plain.putBoolean(R.string.pref_tracking_enabled, true);

        // a resource id addresses the entry named by its string
        assertEquals("sdcard", plain.getString("pref_settings_default_storage", null));
        assertEquals(42L, plain.getLong("last_sync", 0));
        assertEquals(7, plain.getInt("count", 0));
        assertTrue(plain.getBoolean(R.string.pref_tracking_enabled, false));

        plain.remove(R.string.pref_settings_default_storage);
        assertFalse(plain.contains("pref_settings_default_storage"));
        // After removal, the default passed in is returned, here "none".
        assertEquals("none", plain.getString(R.string.pref_settings_default_storage, "none"));
    }

    @Test
    public void securePreferencesEncryptAndReopenWithTheSamePassword() {
        // Writes go through the plain delegate given here, so the salt lands there too.
        SecurePreferences secure = new SecurePreferences(context, plain);
        secure.init("secret");
        secure.putString(R.string.pref_settings_default_storage, "token-123");
        secure.putLong("expiry", 99L);
        secure.putInt("logins", 3);
        secure.putBoolean(R.string.pref_tracking_enabled, true);

        // the salt is kept in the plain delegate, the values nowhere in plain text
        String salt = plain.getString("salt", null);
        assertTrue(salt != null && !salt.isEmpty());
        // Reads the raw file named "default" to look for plain-text values. The checks below
        // require that neither the value nor the key name shows up in it.
        SharedPreferences file = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        assertFalse(file.getAll().toString().contains("token-123"));
        assertFalse(file.contains("pref_settings_default_storage"));

        // A second instance on the same delegate stands in for the app starting again.
        SecurePreferences reopened = new SecurePreferences(context, plain);
        reopened.init("secret");
        // Initializing with an existing salt must reuse it, not replace it, or the values written
        // earlier could not be read.
        assertEquals(salt, plain.getString("salt", null));
        assertEquals("token-123", reopened.getString("pref_settings_default_storage", null));
        assertEquals(99L, reopened.getLong("expiry", 0));
        assertEquals(3, reopened.getInt("logins", 0));
        assertTrue(reopened.getBoolean(R.string.pref_tracking_enabled, false));
        assertTrue(reopened.contains("expiry"));

        reopened.remove("expiry");
        // A removed entry answers with the default, here -1.
        assertEquals(-1L, reopened.getLong("expiry", -1));
    }

    @Test
    public void securePreferencesWithAnotherPasswordReadNothing() {
        SecurePreferences secure = new SecurePreferences(context, plain);
        secure.init("secret");
        secure.putString("token", "abc");

        SecurePreferences other = new SecurePreferences(context, plain);
        other.init("wrong");
        // With a different password the entry is not readable, so the default comes back rather
        // than a garbled string.
        assertEquals("default", other.getString("token", "default"));
        assertNotEquals("abc", other.getString("token", null));
    }

    @Test
    public void securePreferencesRefuseUseBeforeInit() {
        SecurePreferences secure = new SecurePreferences(context, plain);
        // Any read or write before init throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> secure.getString("token", null));
        assertThrows(IllegalStateException.class, () -> secure.putString("token", "abc"));
        // The failed calls wrote no salt either.
        assertNull(plain.getString("salt", null));
    }

    @Test
    public void securePreferencesRejectAStoredValueThatIsNoNumber() {
        SecurePreferences secure = new SecurePreferences(context, plain);
        secure.init("secret");
        secure.putString("count", "many");
        // Numbers are parsed from the stored string, so a stored non-number surfaces as
        // NumberFormatException instead of the default 0.
        assertThrows(NumberFormatException.class, () -> secure.getInt("count", 0));
    }
}
