package com.raltalor.purple.android.commons;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.raltalor.purple.android.app.ActionBarController;
import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.commons.utils.ActivityUtils;
import com.raltalor.purple.android.commons.utils.Navigator;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base fragment whose state saving is split into two operations: the state is saved
 * {@link #onDestroyView() when the views get destroyed} (unless the configuration changes) and written
 * into the outgoing bundle when {@link #onSaveInstanceState(Bundle) the instance state is saved}. The
 * snapshot is dropped when the views are created again.
 */
public abstract class BaseFragment extends Fragment implements ActionBarDelegate.Callbacks {

    private static final Logger LOG = LoggerFactory.getLogger(BaseFragment.class);

    private final AtomicBoolean firstCreate = new AtomicBoolean();
    private final ActionBarDelegate lifecycleHelper = new ActionBarDelegate(this, this);

    private Bundle savedState;
    private boolean firstActivityCreatedCalled;
    private boolean started;

    @Override
    public void onAttach(final Context context) {
        // Called before super.onAttach(), so initialization is finished before any framework
        // callback that follows attachment.
        initialize(context);
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        //calls onFirstActivityCreated() only once and checks that overrides called super
        super.onActivityCreated(savedInstanceState);
        // The views exist again, so a snapshot of the old ones is out of date.
        savedState = null;
        // Runs at most once per fragment instance. Later onActivityCreated() calls, for example
        // after the view is recreated from the back stack, skip it.
        if (firstCreate.compareAndSet(false, true)) {
            firstActivityCreatedCalled = false;
            onFirstActivityCreated(savedInstanceState);
            if (!firstActivityCreatedCalled) {
                throw new IllegalStateException("onFirstActivityCreated: super not called");
            }
        }
    }

    /**
     * When the activity of the fragment is created for the first time, this method is called. Override it to do
     * initialization work. Overrides must call super.
     */
    public void onFirstActivityCreated(final Bundle savedInstanceState) {
        firstActivityCreatedCalled = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart(), so isStarted() is still false while the superclass handles
        // the start.
        started = true;
        lifecycleHelper.onStart();
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop(), so isStarted() is already false while the superclass
        // stops.
        started = false;
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Forwards the result to all child fragments.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the list and its entries can be null, so both are checked. Children that are
        // BaseFragments forward the result further down in turn.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null) {
                    f.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // A snapshot is taken while the views still exist, so a later onSaveInstanceState() can
        // write it out without touching destroyed views. During a configuration change no snapshot
        // is taken here.
        if (!getActivity().isChangingConfigurations()) {
            final Bundle saveState = new Bundle();
            saveState(saveState);
            savedState = saveState;
        }
        onViewDestroyed();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A stored snapshot takes precedence over saving the current state.
        if (savedState != null) {
            outState.putAll(savedState);
        } else {
            final Bundle saveState = new Bundle();
            saveState(saveState);
            outState.putAll(saveState);
        }
    }

    @Override
    public void onDestroy() {
        lifecycleHelper.onDestroy();
        super.onDestroy();
    }

    public void navigateUp() {
        Navigator.navigateUp(this);
    }

    protected void setActivityTitle(final String title) {
        final AppCompatActivity activity = ActivityUtils.getAppCompatActivity(this);

        // Activities that do not implement ActionBarController, or a null activity, leave the
        // title unchanged.
        if (activity instanceof ActionBarController) {
            ((ActionBarController) activity).setActionBarTitle(title);
        }
    }

    /**
     * Query the started flag, that {@link #onStart()} and {@link #onStop()} toggle on and off respectively.
     *
     * @return the started flag as {@code true} or {@code false}.
     */
    protected boolean isStarted() {
        return started;
    }

    protected abstract void initialize(Context context);

    protected abstract void saveState(Bundle bundle);

    protected abstract void onViewDestroyed();

}
