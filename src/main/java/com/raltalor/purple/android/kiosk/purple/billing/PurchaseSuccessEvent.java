package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * Event emitted when billing was successful.
 */
public class PurchaseSuccessEvent extends BillingEvent {

	private final PurchaseKind mPurchaseKind;

	public PurchaseSuccessEvent(String productId) {
		this(productId, null);
	}

	public PurchaseSuccessEvent(String productId, PurchaseKind purchaseKind) {
		super(productId);
		mPurchaseKind = purchaseKind;
	}

	/**
	 * Returns the {@link PurchaseKind} of the purchased product.
	 *
	 * @see PurchaseKind
	 *
	 * @return The kind of the purchased product, may be {@code null}.
	 */
	public PurchaseKind getPurchaseKind() {
		return mPurchaseKind;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		PurchaseSuccessEvent that = (PurchaseSuccessEvent) o;
		return mPurchaseKind == that.mPurchaseKind;
	}

	@Override
	public int hashCode() {
		return (mPurchaseKind != null ? mPurchaseKind.hashCode() : 0);
	}

	@Override
	public String toString() {
		return String.format("OnPurchaseSuccessEvent{mPurchaseKind=%s}", mPurchaseKind);
	}
}
