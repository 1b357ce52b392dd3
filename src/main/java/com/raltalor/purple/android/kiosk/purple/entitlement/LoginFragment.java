/*
 * Login fragment that keeps its LoginMode in its arguments, stored as the enum's ordinal under
 * ARG_LOGIN_MODE.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.kiosk.entitlement.LoginMode;

/**
 * The entitlement login screen of the kiosk.
 */
public class LoginFragment extends Fragment {

    public static final String ARG_LOGIN_MODE = "loginMode";

    public static LoginFragment newInstance(final LoginMode loginMode) {
        final Bundle args = new Bundle();
        args.putInt(ARG_LOGIN_MODE, loginMode.ordinal());
        final LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public LoginMode getLoginMode() {
        // Reordering LoginMode changes what stored ordinals mean, and a fragment created without
        // arguments throws here.
        return LoginMode.values()[getArguments().getInt(ARG_LOGIN_MODE)];
    }
}
