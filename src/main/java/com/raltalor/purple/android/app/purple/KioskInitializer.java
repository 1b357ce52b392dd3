/*
 * Startup step that first validates the kiosk context and then initializes it, relaying the
 * kiosk's own success or error callback to the initialization callback. A ConfigurationException
 * from either call is reported as an error instead of propagating, and a failed validation means
 * initialize is never called.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.exceptions.ConfigurationException;
import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.kiosk.KioskContext;

public class KioskInitializer extends InitializationTask {

    private final KioskContext kioskContext;

    public KioskInitializer(final KioskContext kioskContext) {
        this.kioskContext = kioskContext;
    }

    @Override
    protected void execute(final InitializationCallback callback) {
        try {
            this.kioskContext.validate();
            this.kioskContext.initialize(new KioskContext.KioskCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(final Exception exception) {
                    callback.onError(exception);
                }
            });
        } catch (final ConfigurationException exception) {
            callback.onError(exception);
        }
    }

}
