package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.FragmentActivity;

/**
 * The kiosk's object graph; {@link KioskComponentImpl} builds it. The component of a kiosk
 * fragment is built from the kiosk's with {@link #builder()}.
 */
public interface KioskComponent extends FragmentComponent {

    void inject(PurpleKioskContext kioskContext);

    void inject(PurpleKioskFragment fragment);

    /** The view model of the kiosk's issue list. */
    KioskFragmentViewModel kioskFragmentViewModel();

    /**
     * @return A builder of the component of a fragment of the activity.
     */
    Builder builder();

    interface Builder {

        Builder activity(FragmentActivity activity);

        Builder module(FragmentModule module);

        KioskComponent build();
    }
}
