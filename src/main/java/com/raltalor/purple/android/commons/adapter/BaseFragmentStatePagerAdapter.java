/*
 * Before the pager restores its saved fragments, each fragment entry in the saved bundle is first
 * test-restored through the fragment manager. Any entry that throws IllegalStateException is
 * logged and removed, so the superclass only sees entries that restore. The static Companion
 * supplies the logger.
 */
package com.raltalor.purple.android.commons.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A {@link FragmentStatePagerAdapter} that removes saved fragment states which cannot be restored by the
 * {@link FragmentManager} instead of failing in {@link #restoreState(Parcelable, ClassLoader)}.
 */
public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    public static final Companion Companion = new Companion(null);

    public BaseFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            List<String> keys = new ArrayList<>(bundle.keySet());
            List<String> fragmentKeys = new ArrayList<>();
            // fragment states are stored under keys starting with "f"
            for (String key : keys) {
                if (key.startsWith("f")) {
                    fragmentKeys.add(key);
                }
            }
            for (String fragmentKey : fragmentKeys) {
                try {
                    // The returned fragment is discarded; the call only checks whether this entry
                    // can be restored.
                    this.fragmentManager.getFragment(bundle, fragmentKey);
                } catch (IllegalStateException e) {
                    Companion.getLogger().warn("Error during restoreState with key {}: {}", fragmentKey, e.getMessage());
                    // Dropping the entry leaves that page without restored state instead of
                    // failing the whole restore.
                    bundle.remove(fragmentKey);
                }
            }
        }
        // This also runs when state is null, leaving that case to the superclass.
        super.restoreState(state, loader);
    }

    public static final class Companion
    extends mu.KLogging {
        private Companion() {
        }

        /**
         * The argument is ignored; this only delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
