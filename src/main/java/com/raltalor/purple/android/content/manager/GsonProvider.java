package com.raltalor.purple.android.content.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(d1={"\0\n\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u0001H\n\u00a2\u0006\u0002\b\u0003"}, d2={"<anonymous>", "Lcom/google/gson/Gson;", "kotlin.jvm.PlatformType", "invoke"})
final class GsonProvider
extends Lambda
implements Function0 {
    public static final GsonProvider INSTANCE = new GsonProvider();

    public final Gson createGson() {
        return new GsonBuilder().create();
    }

    @Override
    public Object invoke() {
        return this.createGson();
    }

    GsonProvider() {
        super(0);
    }
}
