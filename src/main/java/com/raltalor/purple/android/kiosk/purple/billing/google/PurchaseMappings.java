/*
 * Translates the billing library's ItemType into the app's own purchase type and kind enums;
 * toPurchaseType falls back to UNKNOWN and toPurchaseKind to null for any other item type.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google;

import com.github.jberkel.pay.me.model.ItemType;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType;

public final class PurchaseMappings {

	private PurchaseMappings() {
		// hide utility class constructor
	}

	public static PurchaseType toPurchaseType(ItemType itemType) {
		PurchaseType result;
		switch (itemType) {
			case INAPP:
				result = PurchaseType.SINGLE_PURCHASE;
				break;
			case SUBS:
				result = PurchaseType.SUBSCRIPTION;
				break;
			default:
				result = PurchaseType.UNKNOWN;
				break;
		}
		return result;
	}

	public static PurchaseKind toPurchaseKind(ItemType itemType) {
		PurchaseKind result;
		switch (itemType) {
			case INAPP:
				result = PurchaseKind.INAPP;
				break;
			case SUBS:
				result = PurchaseKind.SUBSCRIPTION;
				break;
			// This null is passed on by onIabPurchaseFinished, so PurchaseSuccessEvent can carry
			// no kind.
			default:
				result = null;
				break;
		}
		return result;
	}
}
