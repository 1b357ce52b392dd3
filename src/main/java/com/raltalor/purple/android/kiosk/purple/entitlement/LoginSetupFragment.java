package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.support.v4.app.Fragment;

/**
 * The screen that sets up the entitlement login before the user logs in.
 */
public class LoginSetupFragment extends Fragment {
}
