package com.raltalor.purple.android.kiosk.purple;

import android.net.Uri;

import com.raltalor.purple.android.kiosk.purple.model.entities.IssueContent;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

/**
 * Tells where a content file of an issue is downloaded from.
 */
public interface UriProvider {

    Uri getUri(IssueInfo issue, IssueContent content);
}
