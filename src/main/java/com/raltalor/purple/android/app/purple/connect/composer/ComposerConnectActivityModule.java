package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.kiosk.purple.KioskModule;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * The bindings of the composer connect screen that the app's component does not have.
 */
public class ComposerConnectActivityModule {

    /**
     * A new Retrofit builder for a composer's kiosk feed (the kiosk's XML); the composer's address
     * and client are set by {@link ComposerConnectUtil#createKioskAPI}.
     */
    public Retrofit.Builder provideRetrofitBuilder() {
        return new Retrofit.Builder()
                .addConverterFactory(SimpleXmlConverterFactory.create(KioskModule.createSerializer(KioskModule.getDatePattern())));
    }
}
