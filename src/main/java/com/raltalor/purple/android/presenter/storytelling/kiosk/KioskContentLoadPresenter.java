/*
 * Loads the content bundle for one content id off the main thread and delivers it to the attached
 * view. Failures are logged, shown on the view and posted as a ContentLoadErrorEvent carrying the
 * id and alias. The presenter also writes the reader's state to the state store under the same
 * content id.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.app.AppQueue;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.ContentBundleLoader;
import com.raltalor.purple.android.content.PackageFileSystem;
import com.raltalor.purple.android.presenter.storytelling.ContentLoadPresenter;
import com.raltalor.purple.android.presenter.storytelling.tracking.event.content.ContentLoadErrorEvent;
import com.raltalor.purple.storytellingengine.android.StorytellingState;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import de.psdev.asyncotto.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskContentLoadPresenter extends ContentLoadPresenter<KioskContentView> {

    private static final Logger logger = LoggerFactory.getLogger(KioskContentLoadPresenter.class);

    private final String contentId;

    private final String contentAlias;

    private final PackageFileSystem contentRepository;

    private final AppQueue stateStore;

    private final EventBus eventBus;

    public KioskContentLoadPresenter(String contentId, String contentAlias, PackageFileSystem contentRepository, AppQueue stateStore, EventBus eventBus) {
        this.contentId = contentId;
        this.contentAlias = contentAlias;
        this.contentRepository = contentRepository;
        this.stateStore = stateStore;
        this.eventBus = eventBus;
    }

    @Override
    public void attachView(KioskContentView view) {
        super.attachView(view);
        // Each attach starts a new load. Loading runs on the io scheduler, and the result is
        // delivered on the main thread because loadContent touches views. The subscription is kept
        // in disposables.
        disposables.add(loadContent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::loadContent, this::onLoadError));
    }

    @Override
    protected Observable<ContentBundle> createBundleObservable() {
        // The defer makes the loader run at subscription time, and so on the io thread, instead of
        // when the observable is built.
        return Observable.defer(() -> ContentBundleLoader.load(contentRepository));
    }

    @Override
    protected void onLoadError(Throwable throwable) {
        super.onLoadError(throwable);
        logger.warn("Error loading content bundle: {}", throwable.getMessage(), throwable);
        // The error arrives asynchronously, so the view may already have been detached.
        if (view != null) {
            view.showError();
        }
        if (eventBus != null) {
            eventBus.post(new ContentLoadErrorEvent(contentId, contentAlias));
        }
    }

    public void saveState(StorytellingState state) {
        try {
            // The state is stored under contentId, and the writer for that same id is then closed.
            stateStore.saveState(contentId, state.getData());
            stateStore.getWriter(contentId).close();
        } catch (IOException e) {
            // An IOException only logs a warning, so the caller's onStop carries on. The exception
            // fills the placeholder and, as the final argument, is also logged with its stack
            // trace.
            logger.warn("Could not serialize state: {}", e, e);
        }
    }
}
