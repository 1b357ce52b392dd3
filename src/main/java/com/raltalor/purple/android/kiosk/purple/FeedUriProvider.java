package com.raltalor.purple.android.kiosk.purple;

import android.net.Uri;

import com.raltalor.purple.android.kiosk.purple.model.entities.IssueContent;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

import okhttp3.HttpUrl;

/**
 * Downloads each content file from the url the kiosk feed gives for it; a relative url is taken
 * from the kiosk service.
 */
public class FeedUriProvider implements UriProvider {

    private final HttpUrl baseUrl;

    public FeedUriProvider(final HttpUrl baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public Uri getUri(final IssueInfo issue, final IssueContent content) {
        return Uri.parse(baseUrl.resolve(content.getUrl()).toString());
    }
}
