/*
 * Pairs a URL with an integer progress value passed through setProgress.
 */
package com.raltalor.purple.android.app.purple;

public interface ProgressCallback {
    String getUrl();

    void setProgress(int i);
}
