/*
 * Supplies the generic type Gson needs to read JSON into a list of PurchaseRecord.
 */
package com.raltalor.purple.android.kiosk.purple.billing;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The types Gson reads purchase records as.
 */
public final class PurchaseRecordTypes {

    private PurchaseRecordTypes() {
    }

    public static Type listType() {
        // The anonymous subclass keeps the element type, which a plain List class loses at
        // runtime.
        return new TypeToken<List<PurchaseRecord>>() {
        }.getType();
    }
}
