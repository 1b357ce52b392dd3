package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;

/**
 * Injects the kiosk's screens that are shown in the kiosk fragment; a kiosk fragment's
 * {@link KioskComponent} is one.
 */
public interface FragmentComponent {

    void inject(EntitlementFragment fragment);
}
