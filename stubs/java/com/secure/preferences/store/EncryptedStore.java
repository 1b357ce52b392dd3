/*
 * Stand-in for the encrypted key/value store that SecurePreferences uses (the library is served by
 * no registry). Written from SecurePreferences' calls only: a private SharedPreferences file named
 * after the store, whose values are encrypted with AES-GCM under a key derived from the password
 * and salt (PBKDF2); with encryptKeys the keys are stored as their HMAC. The same store name,
 * password and salt open the same data again.
 */
package com.secure.preferences.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedStore {

    private static final int ITERATIONS = 10000;
    private static final int IV_LENGTH = 12;

    private final SharedPreferences prefs;
    private final SecretKeySpec cipherKey;
    private final SecretKeySpec macKey;
    private final boolean encryptKeys;
    private final SecureRandom random = new SecureRandom();

    public EncryptedStore(Context context, String storeName, String password, String salt, boolean encryptKeys) {
        this.prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] keys = factory.generateSecret(new PBEKeySpec(password.toCharArray(),
                    salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, 512)).getEncoded();
            cipherKey = new SecretKeySpec(Arrays.copyOfRange(keys, 0, 32), "AES");
            macKey = new SecretKeySpec(Arrays.copyOfRange(keys, 32, 64), "HmacSHA256");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot derive the store key", e);
        }
    }

    public boolean containsKey(String key) {
        return prefs.contains(storedKey(key));
    }

    public void putString(String key, String value) {
        if (value == null) {
            removeKey(key);
        } else {
            prefs.edit().putString(storedKey(key), encrypt(value)).apply();
        }
    }

    /**
     * @return the value, or null when the key is absent or its value does not open with this key.
     */
    public String getString(String key) {
        String stored = prefs.getString(storedKey(key), null);
        return stored == null ? null : decrypt(stored);
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void removeKey(String key) {
        prefs.edit().remove(storedKey(key)).apply();
    }

    private String storedKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(macKey);
            return Base64.encodeToString(mac.doFinal(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot hash the key", e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, cipherKey, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt the value", e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, cipherKey, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
