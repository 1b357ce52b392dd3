/*
 * Callbacks that IssuesPresenter drives: loading on and off, the loaded list or an empty state,
 * and a request to present the current issue.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

import java.util.List;

/**
 * The view definition for the {@link IssuesPresenter}
 */
public interface IssuesView {

    void showIssues(List<IssueInfo> issues);

    void showLoading();

    void hideLoading();

    void presentCurrentIssue();

    void showEmpty();

}
