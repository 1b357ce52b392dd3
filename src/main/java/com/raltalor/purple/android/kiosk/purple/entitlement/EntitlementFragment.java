/*
 * Fragment that inflates the entitlement screen layout and exposes an EntitlementPresenter taken
 * from an injected provider. The provider field is filled by
 * EntitlementFragment_MembersInjector.injectPresenter during injection, so the presenter getters
 * work only after injectDependencies has run.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.presenter.Presenter;
import com.raltalor.purple.android.kiosk.purple.FragmentComponent;

import javax.inject.Provider;

public class EntitlementFragment extends EntitlementBaseFragment {

    /**
     * Package-private so the members injector can assign it; it stays null until injection runs.
     */
    Provider<EntitlementPresenter> presenterProvider;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kiosk_entitlement, container, false);
    }

    /**
     * An empty arguments Bundle means getArguments() returns a Bundle rather than null.
     */
    public static EntitlementFragment newInstance() {
        final EntitlementFragment f = new EntitlementFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public ActionBarDelegate.ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected void injectDependencies(final FragmentComponent component) {
        // The base class injection runs first, then this fragment's own fields are injected
        // through the component.
        super.injectDependencies(component);
        component.inject(this);
    }

    @Override
    public Presenter getPresenter() {
        return getEntitlementPresenter();
    }

    /**
     * Calls the provider on each use; whether repeated calls return the same presenter depends on
     * how the provider is bound.
     */
    public EntitlementPresenter getEntitlementPresenter() {
        return presenterProvider.get();
    }
}
