package com.raltalor.purple.android.kiosk.purple.purchase;

import android.os.Bundle;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.KioskInfoScreen;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

import java.util.Map;

/**
 * Offers an issue for purchase.
 */
public class IssuePurchaseScreen extends KioskInfoScreen {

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

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.purchase);
    }

    @Override
    protected CharSequence getText() {
        return getArguments().getString(ARG_ISSUE_ID);
    }

    @Override
    protected Map<Integer, String> getActions() {
        final Map<Integer, String> actions = super.getActions();
        if (getArguments().getString(ARG_PRODUCT_ID) != null) {
            actions.put(R.string.purchase, "purple://kiosk/products/" + getArguments().getString(ARG_PRODUCT_ID) + "/purchase");
        }
        return actions;
    }
}
