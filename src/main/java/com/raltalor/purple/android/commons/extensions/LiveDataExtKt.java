/*
 * Adapts a Kotlin function to a LiveData Observer, so a caller can observe with a lambda; each
 * emitted value is passed to the function while the lifecycle owner keeps the observer active.
 */
package com.raltalor.purple.android.commons.extensions;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LiveDataExtKt {
    public static final <T> void observeWith(LiveData<T> liveData, LifecycleOwner lifecycleOwner, final Function1<? super T, Unit> observer) {
        liveData.observe(lifecycleOwner, new Observer<T>() {
            @Override
            public final void onChanged(T t) {
                observer.invoke(t);
            }
        });
    }
}
