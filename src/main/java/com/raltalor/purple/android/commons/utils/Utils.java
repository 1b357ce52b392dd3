package com.raltalor.purple.android.commons.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

/**
 * Helpers for stored state.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @param serialized a bundle as stored: its parcel bytes, Base64-encoded.
     * @return The bundle.
     */
    public static Bundle deserializeBundle(final String serialized) {
        final byte[] bytes = Base64.decode(serialized, Base64.DEFAULT);
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readBundle(Utils.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
