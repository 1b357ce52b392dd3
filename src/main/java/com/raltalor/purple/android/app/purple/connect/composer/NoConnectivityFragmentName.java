/*
 * Supplies the fixed debug message logged when the activity switches to the no-connectivity
 * screen, as a no-argument function the logger calls only when debug output is enabled.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoConnectivityFragmentName extends Lambda implements Function0 {
    public static final NoConnectivityFragmentName INSTANCE = new NoConnectivityFragmentName();

    @Override
    public Object invoke() {
        return getFragmentName();
    }

    public final String getFragmentName() {
        return "switchToNoConnectivityFragment";
    }

    NoConnectivityFragmentName() {
        super(0);
    }
}
