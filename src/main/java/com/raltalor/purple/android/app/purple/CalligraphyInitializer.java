/*
 * Sets Calligraphy's process-wide default font to a bundled Roboto file, looked up through the
 * fontPath attribute, and then reports success right away.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class CalligraphyInitializer extends InitializationTask {

    @Override
    protected void execute(final InitializationCallback callback) {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("app_fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        callback.onSuccess();
    }

}
