package com.raltalor.purple.android.kiosk.purple;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.kiosk.entitlement.LoginMode;

/**
 * Builds the entitlement login screen, as an intent or as a fragment of the kiosk.
 */
public interface LoginIntentFactory {

    Intent createLoginIntent(LoginMode loginMode);

    /**
     * The screen where the user gets access through a subscription of the entitlement service.
     */
    Intent createSubscriptionsIntent();

    /**
     * @return The login fragment, with the mode's ordinal as its "loginMode" argument.
     */
    Fragment createFragment(LoginMode loginMode);
}
