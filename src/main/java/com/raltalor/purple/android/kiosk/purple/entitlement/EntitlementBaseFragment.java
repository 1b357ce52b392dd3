/*
 * Base for the kiosk's login screens. On attach it is injected from the kiosk component. Once the
 * view exists, it wires the name, password and status views and the login and logout buttons to
 * its presenter. Results are handled on the main thread, and each one redraws the status and
 * buttons from the service. The click subscriptions are cleared along with the view.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.presenter.Presenter;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.FragmentComponent;
import com.raltalor.purple.android.kiosk.purple.FragmentModule;
import com.raltalor.purple.android.kiosk.purple.KioskComponentHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the kiosk's entitlement screens, a login screen of the kiosk: injected from the kiosk's
 * component, it logs in with the name and password entered, or out, through its presenter, and
 * shows who is logged in or why a login was refused.
 */
public abstract class EntitlementBaseFragment extends LoginFragment implements ActionBarDelegate.Callbacks {

    private final CompositeDisposable viewDisposables = new CompositeDisposable();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final KioskContext kioskContext = KioskContext.of(context);
        // Injection runs only when the kiosk context is a KioskComponentHolder; otherwise
        // injectDependencies is never called and whatever a subclass injects stays unset.
        if (kioskContext instanceof KioskComponentHolder) {
            final FragmentActivity activity = getActivity();
            injectDependencies(((KioskComponentHolder) kioskContext).getKioskComponent().builder()
                    .activity(activity)
                    .module(new FragmentModule(activity, getChildFragmentManager()))
                    .build());
        }
    }

    /**
     * Subclasses override this to take their dependencies from the per-fragment component; it runs
     * from onAttach, before any view exists.
     */
    protected void injectDependencies(final FragmentComponent component) {
        // the base holds nothing injected
    }

    public abstract Presenter getPresenter();

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getPresenter must return a BaseEntitlementPresenter or this cast throws; its service
        // supplies the logged-in state and the user name.
        final BaseEntitlementPresenter<?> presenter = (BaseEntitlementPresenter<?>) getPresenter();
        final TextView login = view.findViewById(R.id.entitlement_login);
        final TextView password = view.findViewById(R.id.entitlement_password);
        final TextView status = view.findViewById(R.id.entitlement_status);
        final View loginButton = view.findViewById(R.id.entitlement_login_button);
        final View logoutButton = view.findViewById(R.id.entitlement_logout_button);
        // When logged in, the status shows the user name and only logout is enabled; when logged
        // out, the status is emptied and only login is enabled.
        final Runnable showState = () -> {
            final boolean loggedIn = presenter.service.isLoggedIn();
            status.setText(loggedIn ? getString(R.string.kiosk_logged_in_as, presenter.service.getUsername()) : null);
            loginButton.setEnabled(!loggedIn);
            logoutButton.setEnabled(loggedIn);
        };
        showState.run();
        // A login error goes to the status line as the EntitlementException's localized message,
        // or as the generic unknown-error text for any other error; the buttons keep their state.
        loginButton.setOnClickListener(v -> viewDisposables.add(presenter.login(login.getText().toString(), password.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    showState.run();
                    // The argument checks come first because getLoginMode reads the arguments
                    // unchecked; only a given mode other than MANUAL_LOGIN makes a successful
                    // login open the home action URL.
                    if (getArguments() != null && getArguments().containsKey(ARG_LOGIN_MODE) && getLoginMode() != LoginMode.MANUAL_LOGIN) {
                        KioskContext.of(v.getContext()).getActionUrlManager().handleActionUrl("purple://app/home/open");
                    }
                }, error -> status.setText(error instanceof EntitlementException
                        ? ((EntitlementException) error).getLocalizedMessage(v.getContext()) : getString(R.string.entitlement_error_unknown)))));
        // A failed logout only redraws the state; after a successful one, a parent fragment that
        // is an EntitlementListener is told the session was cleared.
        logoutButton.setOnClickListener(v -> viewDisposables.add(presenter.logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    showState.run();
                    if (getParentFragment() instanceof EntitlementListener) {
                        ((EntitlementListener) getParentFragment()).onSessionCleared();
                    }
                }, error -> showState.run())));
    }

    @Override
    public void onDestroyView() {
        // clear rather than dispose, so the composite still accepts the subscriptions of a view
        // created later.
        viewDisposables.clear();
        super.onDestroyView();
    }
}
