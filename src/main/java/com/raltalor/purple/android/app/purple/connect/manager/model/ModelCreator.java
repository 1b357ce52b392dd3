/*
 * Builds the parcel objects through the given function and the arrays through the stored class.
 */
package com.raltalor.purple.android.app.purple.connect.manager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Function;

import java.lang.reflect.Array;

/**
 * The {@link Parcelable.Creator} of a manager model: its constructor from a parcel.
 */
final class ModelCreator<T> implements Parcelable.Creator<T> {

    private final Class<T> type;
    private final Function<Parcel, T> fromParcel;

    ModelCreator(final Class<T> type, final Function<Parcel, T> fromParcel) {
        this.type = type;
        this.fromParcel = fromParcel;
    }

    @Override
    public T createFromParcel(final Parcel in) {
        return fromParcel.apply(in);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(final int size) {
        // Uses reflection on the stored class because T is erased at runtime; for example, a size
        // of 3 for Issue gives an Issue[3] filled with nulls.
        return (T[]) Array.newInstance(type, size);
    }
}
