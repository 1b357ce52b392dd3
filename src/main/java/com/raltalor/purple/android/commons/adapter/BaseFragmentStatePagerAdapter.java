package com.raltalor.purple.android.commons.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A {@link FragmentStatePagerAdapter} that removes saved fragment states which cannot be restored by the
 * {@link FragmentManager} instead of failing in {@link #restoreState(Parcelable, ClassLoader)}.
 */
@Metadata(d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b&\u0018\0 \u000b2\u00020\u0001:\u0001\u000bB\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\b2\b\u0010\t\u001a\u0004\u0018\u00010\nH\u0016R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\f", d2 = {"Lcom/raltalor/purple/android/commons/adapter/BaseFragmentStatePagerAdapter;",
        "Landroid/support/v4/app/FragmentStatePagerAdapter;", "fragmentManager",
        "Landroid/support/v4/app/FragmentManager;", "(Landroid/support/v4/app/FragmentManager;)V", "restoreState", "",
        "state", "Landroid/os/Parcelable;", "loader", "Ljava/lang/ClassLoader;", "Companion", "commons_release"})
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
                    this.fragmentManager.getFragment(bundle, fragmentKey);
                } catch (IllegalStateException e) {
                    Companion.getLogger().warn("Error during restoreState with key {}: {}", fragmentKey, e.getMessage());
                    bundle.remove(fragmentKey);
                }
            }
        }
        super.restoreState(state, loader);
    }

    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/commons/adapter/BaseFragmentStatePagerAdapter$Companion;",
            "Lmu/KLogging;", "()V", "commons_release"})
    public static final class Companion
    extends mu.KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
