/*
 * Supplies a presenter when PresenterHolder finds none registered.
 */
package com.raltalor.purple.android.commons.presenter;

public interface PresenterFactory<T extends Presenter> {
    T create();
}
