package com.raltalor.purple.android.app.errors;

/**
 * An error the app shows to the user.
 */
public interface AppError {

    /**
     * @return The kind of error; one dialog is shown per kind.
     */
    String getType();

    String getMessage();
}
