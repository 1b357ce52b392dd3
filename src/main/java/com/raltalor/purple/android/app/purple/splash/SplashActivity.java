package com.raltalor.purple.android.app.purple.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.raltalor.purple.android.app.purple.AppStatusInitializer;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.status.AccessDeniedDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusResult;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.commons.ActionBarConfigProvider;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The launcher: it waits for the app's initialization, then opens the kiosk with the link it was
 * given (the kiosk handles it as an action url), or the kiosk home. A status that does not let the
 * app run shows its dialog; a failed initialization shows the app status dialog, whose retry runs
 * the initialization again.
 */
public class SplashActivity extends PurpleBaseActivity implements ActionBarConfigProvider {

    private static final Logger logger = LoggerFactory.getLogger(SplashActivity.class);

    public AppInitializationManager initializationManager;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void setComponent(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (getSupportFragmentManager().findFragmentByTag(AppStatusDialog.TAG) == null) {
            awaitInitialization(initializationManager.awaitInitialization());
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void awaitInitialization(final Completable initialization) {
        disposables.add(initialization
                .andThen(appStatus.observeStatus().take(1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStatus, this::onInitializationFailed));
    }

    private void onStatus(final AppStatusResult result) {
        logger.debug("App initialized, status {}", result);
        switch (result.getResponseCode()) {
            case FORBIDDEN:
                final AccessDeniedDialog accessDeniedDialog = new AccessDeniedDialog();
                accessDeniedDialog.setCancelable(false);
                accessDeniedDialog.show(getSupportFragmentManager(), AccessDeniedDialog.TAG);
                break;
            case UPDATE_REQUIRED:
                final ForceUpdateDialog forceUpdateDialog = ForceUpdateDialog.newInstance(result.getUpdateUrl());
                forceUpdateDialog.setCancelable(false);
                forceUpdateDialog.show(getSupportFragmentManager(), ForceUpdateDialog.TAG);
                break;
            default:
                final Intent intent = PurpleKioskActivity.createIntent(this);
                intent.setData(getIntent().getData());
                startActivity(intent);
                finish();
                break;
        }
    }

    private void onInitializationFailed(final Throwable error) {
        logger.warn("App initialization failed: {}", error.getMessage());
        final AppStatusResult result = error instanceof AppStatusInitializer.AppGuardResponseException
                ? ((AppStatusInitializer.AppGuardResponseException) error).getResponse()
                : AppStatusResult.ofStatusCode(-1);
        final AppStatusDialog dialog = AppStatusDialog.newInstance(result);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), AppStatusDialog.TAG);
    }

    /**
     * The retry of the app status dialog runs the initialization again.
     */
    @Override
    public void onDialogResult(final DialogFragment dialogFragment, final int resultCode) {
        if (dialogFragment instanceof AppStatusDialog && resultCode == 1) {
            awaitInitialization(Completable.fromAction(initializationManager::initialize)
                    .subscribeOn(Schedulers.io())
                    .onErrorComplete()
                    .andThen(initializationManager.awaitInitialization()));
        }
    }
}
