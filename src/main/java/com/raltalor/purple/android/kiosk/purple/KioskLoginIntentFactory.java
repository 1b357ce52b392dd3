/*
 * Builds the login screen as an EntitlementFragment carrying the login mode, and has the kiosk
 * context wrap that fragment into an intent; the subscriptions intent goes through the same path
 * in manual login mode.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginFragment;

/**
 * Shows the login in the kiosk activity.
 */
public class KioskLoginIntentFactory implements LoginIntentFactory {

    private final KioskContext kioskContext;

    public KioskLoginIntentFactory(final KioskContext kioskContext) {
        this.kioskContext = kioskContext;
    }

    @Override
    public Intent createLoginIntent(final LoginMode loginMode) {
        // The fragment is built first and then handed to createKioskIntent, so the intent and
        // createFragment always produce the same screen for a mode.
        return kioskContext.createKioskIntent(createFragment(loginMode));
    }

    @Override
    public Intent createSubscriptionsIntent() {
        // There is no separate subscriptions screen: it is the login screen in MANUAL_LOGIN mode.
        return createLoginIntent(LoginMode.MANUAL_LOGIN);
    }

    @Override
    public Fragment createFragment(final LoginMode loginMode) {
        final EntitlementFragment fragment = EntitlementFragment.newInstance();
        // The mode is passed as its ordinal, so reordering the LoginMode constants changes what an
        // argument means; getArguments() must not be null here, so newInstance() has to set a
        // Bundle.
        fragment.getArguments().putInt(LoginFragment.ARG_LOGIN_MODE, loginMode.ordinal());
        return fragment;
    }
}
