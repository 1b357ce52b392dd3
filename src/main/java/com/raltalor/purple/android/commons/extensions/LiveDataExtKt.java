package com.raltalor.purple.android.commons.extensions;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Metadata(d1 = "\0(\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0003\u001a6\u0010\0\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\"\u0004\b\0\u0010\u0003\"\u0004\b\u0001\u0010\u0002*\b\u0012\u0004\u0012\u0002H\u00030\u00012\u0012\u0010\u0004\u001a\u000e\u0012\u0004\u0012\u0002H\u0003\u0012\u0004\u0012\u0002H\u00020\u0005\u001a4\u0010\u0006\u001a\u00020\u0007\"\u0004\b\0\u0010\b*\b\u0012\u0004\u0012\u0002H\b0\u00012\u0006\u0010\t\u001a\u00020\n2\u0014\u0010\u000b\u001a\u0010\u0012\u0006\u0012\u0004\u0018\u0001H\b\u0012\u0004\u0012\u00020\u00070\u0005\u001a<\u0010\f\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\"\u0004\b\0\u0010\u0003\"\u0004\b\u0001\u0010\u0002*\b\u0012\u0004\u0012\u0002H\u00030\u00012\u0018\u0010\u0004\u001a\u0014\u0012\u0004\u0012\u0002H\u0003\u0012\n\u0012\b\u0012\u0004\u0012\u0002H\u00020\u00010\u0005\u001a!\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\b0\u0001\"\u0006\b\0\u0010\b\u0018\u0001*\b\u0012\u0004\u0012\u0002H\b0\u000eH\u0086\b\u001a)\u0010\u000f\u001a\b\u0012\u0004\u0012\u0002H\b0\u000e\"\u0006\b\0\u0010\b\u0018\u0001*\b\u0012\u0004\u0012\u0002H\b0\u00012\u0006\u0010\u0010\u001a\u00020\nH\u0086\b\u00a8\u0006\u0011", d2 = {"map", "Landroid/arch/lifecycle/LiveData;", "Y", "X", "func", "Lkotlin/Function1;", "observeWith", "", "T", "lifecycleOwner", "Landroid/arch/lifecycle/LifecycleOwner;", "observer", "switchMap", "toLiveData", "Lorg/reactivestreams/Publisher;", "toPublisher", "owner", "commons_release"})
public final class LiveDataExtKt {
    public static final <T> void observeWith(LiveData<T> $this$observeWith, LifecycleOwner lifecycleOwner, final Function1<? super T, Unit> observer) {
        $this$observeWith.observe(lifecycleOwner, new Observer<T>() {
            @Override
            public final void onChanged(T t) {
                observer.invoke(t);
            }
        });
    }
}
