/*
 * Keeps a presenter alive across an Android component's recreation by storing it in a
 * PresenterRegistry under an id that is saved in the instance-state Bundle. The lifecycle methods
 * forward to the presenter, so init must run before any of them. release destroys the presenter
 * only if no state was saved since the last resume; otherwise the presenter stays registered for
 * the recreated component.
 */
package com.raltalor.purple.android.commons.presenter;

import android.os.Bundle;

public class PresenterHolder<V, T extends Presenter<V>> {
    private static final String STATE_PRESENTER_INDEX = "STATE_PRESENTER_INDEX";
    private boolean stateSaved;
    private T presenter;
    private long presenterId;

    public void init(final PresenterRegistry presenterRegistry,
                     final Bundle savedInstanceState,
                     final PresenterFactory<T> presenterFactory) {
        // A fresh start takes a new id, while a recreation reads the saved id back, getting 0 if
        // the key is absent.
        if (savedInstanceState == null) {
            this.presenterId = presenterRegistry.nextId();
        } else {
            this.presenterId = savedInstanceState.getLong(STATE_PRESENTER_INDEX);
        }
        this.presenter = presenterRegistry.getPresenter(this.presenterId);
        // With no presenter registered, a new one is created and given the state saved in the
        // Bundle, or null when there is no Bundle.
        if (this.presenter == null) {
            this.presenter = presenterFactory.create();
            presenterRegistry.putPresenter(this.presenterId, this.presenter);

            // retrieve the previous state of this presenter, if available
            final PresenterState state = PresenterStateStore.restore(savedInstanceState, this.presenterId);

            this.presenter.restoreState(state);
        }
    }

    public void attachView(final V view) {
        this.presenter.attachView(view);
    }

    public void start() {
        this.presenter.onStart();
    }

    public void resume() {
        // Clearing the flag means a later release with no intervening saveState destroys the
        // presenter.
        this.stateSaved = false;
        this.presenter.onResume();
    }

    public void pause() {
        this.presenter.onPause();
    }

    public void stop() {
        this.presenter.onStop();
    }

    public void detachView() {
        this.presenter.clearView();
    }

    public void saveState(final Bundle outState) {
        this.stateSaved = true;

        outState.putLong(STATE_PRESENTER_INDEX, this.presenterId);
        final PresenterState state = new PresenterState();
        this.presenter.saveState(state);
        PresenterStateStore.save(outState, state, presenterId);
    }

    public void release(final PresenterRegistry presenterRegistry) {
        // After saveState the presenter stays in the registry, so a holder initialised from that
        // Bundle finds it again by id.
        if (!stateSaved) {
            presenterRegistry.putPresenter(this.presenterId, null);
            this.presenter.onDestroy();
        }
    }

    public T getPresenter() {
        return this.presenter;
    }
}
