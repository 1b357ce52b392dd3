package com.raltalor.purple.android.commons.presenter;

/**
 * Base presenter with {@link #view} reference.
 */
public abstract class BasePresenter<T> implements Presenter<T> {

    /**
     * The attached view, or <code>null</code> if none is attached.
     */
    protected T view;

    /**
     * Replaces any earlier view without clearing it first.
     */
    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void clearView() {
        this.view = null;
    }

    /**
     * Returns <code>true</code> if {@link #view} has been attached, otherwise <code>false</code>.
     */
    public boolean hasView() {
        return view != null;
    }

    /**
     * Returns the attached View.
     */
    public T getView() {
        return view;
    }

    /**
     * State and lifecycle hooks do nothing here. Subclasses override only the ones they need.
     */
    @Override
    public void saveState(PresenterState state) {
    }

    @Override
    public void restoreState(PresenterState state) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

}
