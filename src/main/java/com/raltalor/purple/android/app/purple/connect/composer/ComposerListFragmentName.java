/*
 * Supplies the fixed debug message logged when the activity switches to the composer list, as a
 * no-argument function the logger calls only when debug output is enabled.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ComposerListFragmentName extends Lambda implements Function0 {
    public static final ComposerListFragmentName INSTANCE = new ComposerListFragmentName();

    @Override
    public Object invoke() {
        return getFragmentName();
    }

    public final String getFragmentName() {
        return "switchToComposerListFragment";
    }

    ComposerListFragmentName() {
        super(0);
    }
}
