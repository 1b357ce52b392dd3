package com.raltalor.purple.android.app.options;

import com.raltalor.purple.android.app.errors.ErrorReporter;

/**
 * Options of test builds; they report the app's configuration errors.
 */
public interface DeveloperOptions extends ErrorReporter {
}
