package com.raltalor.purple.android.app.errors;

import io.reactivex.Observable;

/**
 * The errors to show to the user, as they happen.
 */
public interface ErrorProvider {

    Observable<? extends AppError> getErrors();
}
