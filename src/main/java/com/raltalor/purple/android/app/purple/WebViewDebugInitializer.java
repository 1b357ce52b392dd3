/*
 * Startup step that turns on WebView remote debugging when the app is debuggable and runs on
 * KitKat or later, and reports success in either case. The work runs on the main thread, and any
 * error reaches the callback through WebViewInitErrorConsumer.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.WebView;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WebViewDebugInitializer extends InitializationTask {

    private final Application application;

    public WebViewDebugInitializer(final Application application) {
        this.application = application;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void execute(final InitializationCallback callback) {
        Completable.fromAction(() -> {
            boolean isDebuggable;
            // FLAG_DEBUGGABLE is a bit in the application flags, so a nonzero result of the AND
            // means the app is debuggable.
            isDebuggable = (0 != (this.application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && isDebuggable) {
                // relax the VM policy only while enabling WebView debugging
                StrictMode.VmPolicy oldVmPolicy = StrictMode.getVmPolicy();
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                WebView.setWebContentsDebuggingEnabled(true);
                // The earlier policy is restored right after the call, so the empty, relaxed
                // policy applies only to this one call.
                StrictMode.setVmPolicy(oldVmPolicy);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(WebViewInitCompleteAction.of(callback), WebViewInitErrorConsumer.of(callback));
    }

}
