package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.presenter.Presenter;

/**
 * A screen that owns a presenter: it creates the presenter and is (or hands out) the view the
 * presenter works with.
 *
 * @param <V> The type of the view.
 * @param <T> The type of the presenter.
 */
public interface PresenterOwner<V, T extends Presenter<V>> {

    T createPresenter();

    V getViewInstance();
}
