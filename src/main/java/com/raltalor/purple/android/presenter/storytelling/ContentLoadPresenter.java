package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.presenter.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A presenter that loads a content bundle for its view; its loads end with the presenter.
 *
 * @param <V> The type of the view.
 */
public abstract class ContentLoadPresenter<V> extends BasePresenter<V> {

    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * @return The bundle, loaded on subscription.
     */
    public Observable<ContentBundle> loadContent() {
        return createBundleObservable();
    }

    protected abstract Observable<ContentBundle> createBundleObservable();

    protected void onLoadError(Throwable throwable) {
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
