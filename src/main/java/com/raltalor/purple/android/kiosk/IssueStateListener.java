package com.raltalor.purple.android.kiosk;

/**
 * Told of each change of an issue's {@link IssueState}, on the main thread.
 */
public interface IssueStateListener {

    void onIssueStateChanged(String issueId, IssueState state);
}
