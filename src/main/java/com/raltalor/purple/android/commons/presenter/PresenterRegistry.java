/*
 * Maps ids to presenters; PresenterHolder passes null to putPresenter on release.
 */
package com.raltalor.purple.android.commons.presenter;

public interface PresenterRegistry {
    <T extends Presenter> T getPresenter(final long id);

    void putPresenter(final long id, final Presenter presenter);

    long nextId();
}
