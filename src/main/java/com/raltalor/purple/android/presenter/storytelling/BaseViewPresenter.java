package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.raltalor.purple.android.commons.presenter.Presenter;
import com.raltalor.purple.android.commons.presenter.PresenterFactory;
import com.raltalor.purple.android.commons.presenter.PresenterHolder;
import com.raltalor.purple.android.commons.presenter.PresenterRegistry;
import com.raltalor.purple.android.kiosk.purple.PresenterOwner;
import com.raltalor.purple.android.commons.BaseFragment;

/**
 * A base fragment, enabling the handling of startup and shutdown
 * of a presenter using the lifecycle of the fragment.
 *
 * @param <V> The type of the view to manage.
 * @param <T> The type of the Presenter to handle.
 */
public abstract class BaseViewPresenter<V, T extends Presenter<V>>
        extends BaseFragment
        implements PresenterOwner<V, T> {

    private final PresenterHolder<V, T> delegate = new PresenterHolder<>();
    private final PresenterFactory<T> callback = this::createPresenter;
    private PresenterRegistry host;

    @Override
    public void onAttach(Context context) {
        // bindContext runs before super.onAttach, as its contract documents.
        bindContext(context);
        super.onAttach(context);
        // the presenters are kept by the attached activity
        if (!(context instanceof PresenterRegistry)) {
            // Attaching to any context that is not a PresenterRegistry fails immediately, because
            // init and release both need the host.
            throw new IllegalStateException(String.format("%s must be attached to an Activity that implements %s",
                    getClass().getSimpleName(), PresenterRegistry.class.getSimpleName()));
        }
        this.host = (PresenterRegistry) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on onAttach having set host, which the fragment lifecycle guarantees before
        // onCreate.
        delegate.init(host, savedInstanceState, callback);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // allow subclasses to initialize the ui
        onViewReady(view, savedInstanceState);
        // allow the presenter to attach to the view
        delegate.attachView(getViewInstance());
    }

    protected void onViewReady(View view, Bundle savedInstanceState) {
        // empty base implementation
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.resume();
    }

    @Override
    public void onPause() {
        // The presenter pauses before the fragment does, the mirror of resume running after
        // super.onResume.
        delegate.pause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.stop();
    }

    @Override
    public void onDestroyView() {
        // The presenter detaches while the fragment's view still exists.
        delegate.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The presenter is released to the same host that supplied it in onCreate.
        delegate.release(host);
        super.onDestroy();
    }

    /**
     * Provides the view of the {@link BaseViewPresenter} (V).
     * The default implementation returns the {@link BaseViewPresenter} instance itself.
     * The subclass can override this method to return another view object.
     *
     * @return The instance of the view
     */
    public V getViewInstance() {
        // The cast is unchecked, so a subclass that does not implement V must override this.
        // Otherwise a ClassCastException occurs where the view is used.
        return (V) this;
    }

    /**
     * @return The presenter of this screen.
     */
    public T getPresenterInstance() {
        return delegate.getPresenter();
    }

    /**
     * The method to bind the context to the view.
     * Called when the fragment is attached, before the super implementation runs.
     *
     * @param context The context to bind
     */
    protected abstract void bindContext(Context context);

}
