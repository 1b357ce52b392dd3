package com.raltalor.purple.android.commons.presenter;

/**
 * The Presenter in an MVP pattern.
 * The bound view is of generic type T.
 */
public interface Presenter<T> {

    /**
     * Attach the View of generic type T the Presenter will work with.
     */
    void attachView(T view);

    /**
     * Clear the attached View.
     */
    void clearView();

    /**
     * Fills the given {@link PresenterState} with the state that should be saved.
     */
    void saveState(PresenterState state);

    /**
     * Restores this Presenter from the given {@link PresenterState}, which may be <code>null</code>.
     */
    void restoreState(PresenterState state);

    /**
     * Called when this Presenter is started.
     */
    void onStart();

    /**
     * Called when this Presenter is resumed.
     */
    void onResume();

    /**
     * Called when this Presenter is paused.
     */
    void onPause();

    /**
     * Called when this Presenter is stopped.
     */
    void onStop();

    /**
     * Called when this Presenter is destroyed.
     */
    void onDestroy();

}
