/*
 * Supplies a Context to the injection graph by asking ActivityModule to derive it from an Activity
 * taken from the provider. get and both provideContext methods resolve the activity at call time
 * and pass the module's result through Preconditions.checkNotNull. That call throws
 * NullPointerException with the given message when the result is null. create is a static
 * shorthand for the constructor.
 */
package com.raltalor.purple.android.commons;

import android.app.Activity;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityContextFactory implements Factory {

    private final ActivityModule module;

    private final Provider<Activity> activityProvider;

    public ActivityContextFactory(final ActivityModule module, Provider<Activity> activityProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
    }

    @Override
    public Object get() {
        // Each call pulls an activity from the provider again. Nothing is cached in this class.
        return provideContext(module, activityProvider.get());
    }

    public static ActivityContextFactory create(final ActivityModule module,
                                                Provider<Activity> activityProvider) {
        return new ActivityContextFactory(module, activityProvider);
    }

    /**
     * Lets a caller pass the module and the activity directly, with no provider involved. The
     * instance methods delegate here.
     */
    public static Context provideContext(ActivityModule instance, Activity activity) {
        return Preconditions.checkNotNull(instance.provideContext(activity), "Cannot return null from a non-@Nullable @Provides method");
    }

    public Context provideContext() {
        return provideContext(module, activityProvider.get());
    }

}
