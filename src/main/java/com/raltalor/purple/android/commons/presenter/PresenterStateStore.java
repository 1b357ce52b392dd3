package com.raltalor.purple.android.commons.presenter;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to save/restore Presenter states.
 * <p>
 * This implementation is able to distinguish between different Presenter instances using
 * their ids as an additional identifier within the state key.
 * </p>
 */
public final class PresenterStateStore {

    private static final String stateKeyPrefix = PresenterState.class.getName();

    private static final Logger logger = LoggerFactory.getLogger(PresenterStateStore.class);

    private PresenterStateStore() {
    }

    /**
     * Restores the {@link PresenterState} for the given presenterId from the given bundle.
     * <p>
     * The bundle must have been previously filled with the state by the {@link #save(Bundle, PresenterState, long)} method.
     * </p>
     */
    public static PresenterState restore(Bundle bundle, long presenterId) {
        // Returns null for a null bundle, a missing key or a value of the wrong type.
        PresenterState state = null;
        HashMap<String, Object> stateMap = null;
        if (bundle != null) {
            try {
                // The key must match save(): the prefix, a dash and the id, e.g.
                // "...PresenterState-7". Locale.ENGLISH keeps the digits ASCII whatever the device
                // locale.
                String stateKey = String.format(Locale.ENGLISH, "%s-%d", stateKeyPrefix, presenterId);
                stateMap = (HashMap<String, Object>) bundle.getSerializable(stateKey);
            } catch (ClassCastException e) {
                logger.warn("Error restoring presenter state: {}", e.getMessage());
            }
        }
        if (stateMap != null) {
            state = new PresenterState();
            state.fromMap(stateMap);
        }
        return state;
    }

    /**
     * Saves the given {@link PresenterState} of the given Presenter id in the given bundle.
     * <p>
     * The {@link PresenterState} can be restored by calling {@link #restore(Bundle, long)}.
     * </p>
     */
    public static void save(Bundle bundle, PresenterState state, long presenterId) {
        String stateKey = String.format(Locale.ENGLISH, "%s-%d", stateKeyPrefix, presenterId);
        // Unlike restore(), this needs a non-null bundle and state.
        bundle.putSerializable(stateKey, state.toMap());
    }

}
