package com.raltalor.purple.android.app;

import java.util.List;

/**
 * Keeps the entitlements of the signed-in user: the ids of the issues and subscriptions the
 * account gives access to.
 */
public interface EntitlementStore {

    /**
     * @param entitlements the new entitlements, null when signed out.
     */
    void updateEntitlements(List<String> entitlements);
}
