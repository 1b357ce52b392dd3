package com.raltalor.purple.android.app.purple.kiosk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppMenuBaseActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.MainScreen;

/**
 * The kiosk activity, the app's main screen: it shows the kiosk's fragment, which shows the kiosk's
 * screens and handles the link the activity was started with, and the app menu in its drawer (the
 * toolbar's button opens it).
 */
public class PurpleKioskActivity extends PurpleAppMenuBaseActivity implements MainScreen {

    public KioskContext kioskContext;

    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, PurpleKioskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void setComponent(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateSkipLifecycle();
        setUpDrawer();
        configureActionBar();
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            final Fragment kiosk = Fragment.instantiate(this, kioskContext.getKioskFragmentClass().getName());
            getSupportFragmentManager().beginTransaction().add(R.id.container, kiosk).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomePressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The drawer's button follows whether the menu is enabled.
     */
    @Override
    protected void refreshMenu() {
        drawerToggle.setDrawerIndicatorEnabled(appMenuEnabled);
        invalidateOptionsMenu();
    }

    /**
     * The kiosk's screens show their own loading; the activity has none to hide.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void loadUrl(final String url) {
        openInBrowser(url);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        final Fragment kiosk = getSupportFragmentManager().findFragmentById(R.id.container);
        if (kiosk instanceof KioskBaseFragment) {
            ((KioskBaseFragment) kiosk).onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        kioskContext.onActivityResult(requestCode, resultCode, data);
    }
}
