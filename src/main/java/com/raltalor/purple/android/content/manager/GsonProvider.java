package com.raltalor.purple.android.content.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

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
