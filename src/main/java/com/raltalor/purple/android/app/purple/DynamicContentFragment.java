package com.raltalor.purple.android.app.purple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarDelegate.ActionBarConfig;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.commons.utils.FragmentFilter;
import com.raltalor.purple.android.commons.view.ActionBarConfigProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts a WebFragment in a child container for the arguments given to newInstance. It removes the
 * menu item matching its action url each time it starts.
 */
public class DynamicContentFragment extends PurpleAppBaseFragment implements WebFragment.WebFragmentListener, FragmentFilter, ActionBarConfigProvider {

    private static final Logger logger = LoggerFactory.getLogger(DynamicContentFragment.class);
    MenuController menuController;
    private String actionUrl;

    /**
     * Creates a new instance of this fragment, which shows a {@link WebFragment} displaying the given targetUrl
     * and removes the menu item of the actionUrl when started.
     *
     * @param actionUrl the action url used to identify the corresponding menu item
     *                  and navigation source
     * @param targetUrl the target url to which to navigate
     * @param label     the default label displayed in the title bar
     * @param titleBar  the flag if the title bar should be shown or not
     * @param controls  the flag if controls should supported when displaying the url
     * @return a new fragment instance
     */
    public static Fragment newInstance(final String actionUrl, final String targetUrl,
                                       final String label, final boolean titleBar, final boolean controls) {
        DynamicContentFragment fragment = new DynamicContentFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARG_TARGET_URL", targetUrl);
        arguments.putString("ARG_ACTION_URL", actionUrl);
        arguments.putBoolean("ARG_TITLE_BAR", titleBar);
        arguments.putBoolean("ARG_CONTROLS", controls);
        // The label is stored only when non-null. loadWebFragment checks for the key and passes
        // null when it is absent.
        if (label != null) {
            arguments.putString("ARG_LABEL", label);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleActivityComponent component) {
        component.injectDynamicContentFragment(this);
    }

    @Override
    protected void saveState(final Bundle output) {
        // pass
    }

    @Override
    protected void onViewDestroyed() {
        // pass
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.actionUrl = getArguments().getString("ARG_ACTION_URL");
        // Runs after super.onCreate, which restores child fragments. A restored WebFragment only
        // gets its listener back, so the page is not loaded again.
        Fragment webFragment = getChildFragmentManager().findFragmentById(R.id.container_web_fragment);
        if (webFragment instanceof WebFragment) {
            ((WebFragment) webFragment).setListener(this);
        } else {
            loadWebFragment();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic_content, container, false);
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the item stays removed even after the menu is rebuilt in
        // between.
        this.menuController.removeItem(this.actionUrl);
    }

    @Override
    public void onCloseRequested() {
        getActivity().onBackPressed();
    }

    @Override
    public void onReloadRequested() {
        logger.debug("Reload requested for {}", this.actionUrl);
        // Replaces the child with a new WebFragment built from the same arguments.
        loadWebFragment();
    }


    @Override
    public boolean accept(final Fragment fragment) {
        Bundle oldArguments = getArguments();
        Bundle newArguments = fragment.getArguments();
        return oldArguments != null && newArguments != null && com.google.common.base.Objects.equal(oldArguments.getString("ARG_ACTION_URL"), newArguments.getString("ARG_ACTION_URL"));
    }

    private void loadWebFragment() {
        Bundle arguments = getArguments();
        WebFragment webFragment = WebFragment.newInstance(
                arguments.getString("ARG_TARGET_URL"),
                arguments.containsKey("ARG_LABEL") ? arguments.getString("ARG_LABEL") : null,
                arguments.getBoolean("ARG_TITLE_BAR"),
                arguments.getBoolean("ARG_CONTROLS"),
                false);
        // The listener is set before the asynchronous commit, so the new child has it from the
        // start.
        webFragment.setListener(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container_web_fragment, webFragment);
        transaction.commit();
    }
}
