package com.raltalor.purple.android.kiosk.purple.purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

/**
 * Offers an issue for purchase.
 */
public class IssuePurchaseScreen extends Fragment {

    public static final String ARG_ISSUE_ID = "issueId";
    public static final String ARG_PRODUCT_ID = "productId";

    public static IssuePurchaseScreen create(final Issue issue) {
        final Bundle args = new Bundle();
        args.putString(ARG_ISSUE_ID, issue.getId());
        args.putString(ARG_PRODUCT_ID, issue.getProductId());
        final IssuePurchaseScreen screen = new IssuePurchaseScreen();
        screen.setArguments(args);
        return screen;
    }
}
