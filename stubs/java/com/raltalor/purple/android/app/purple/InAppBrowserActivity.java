package com.raltalor.purple.android.app.purple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the app's in-app browser while its own InAppBrowserActivity (src/main/java, still on
 * the pom's leave-out list) is not in the build: just the start form the menu activity calls, an
 * intent that names the page. It goes when the real activity joins the build.
 */
public class InAppBrowserActivity extends Activity {

    public static Intent createIntent(final Context context, final String url, final String title, final boolean showTitleBar,
                                      final boolean showControls, final boolean allowOpenExternal) {
        return new Intent(context, InAppBrowserActivity.class).putExtra("EXTRA_URL", url);
    }
}
