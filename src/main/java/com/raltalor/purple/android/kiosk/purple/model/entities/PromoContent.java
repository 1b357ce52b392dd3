package com.raltalor.purple.android.kiosk.purple.model.entities;

/**
 * The product the kiosk promotes. It is not stored: a catalogue read back from the database has
 * none.
 */
public class PromoContent extends ProductDetails {
}
