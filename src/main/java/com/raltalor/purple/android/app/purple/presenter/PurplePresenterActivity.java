package com.raltalor.purple.android.app.purple.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;

/**
 * The reader: it shows a content. Only its intent is part of the app yet.
 */
public class PurplePresenterActivity extends PurpleBaseActivity {

    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";
    public static final String EXTRA_ANCHOR_ID = "EXTRA_ANCHOR_ID";
    public static final String EXTRA_TRANSITION = "EXTRA_TRANSITION";

    public static Intent createIntent(final Context context, final String contentId, final Integer articleId,
                                      final String anchorId, final Bundle extras, final TransitionType transitionType) {
        final Intent intent = new Intent(context, PurplePresenterActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
        if (articleId != null) {
            intent.putExtra(EXTRA_ARTICLE_ID, articleId.intValue());
        }
        intent.putExtra(EXTRA_ANCHOR_ID, anchorId);
        intent.putExtra(EXTRA_TRANSITION, transitionType);
        return intent;
    }

    /**
     * @return The intent that opens a version of a content, under its name.
     */
    public static Intent createIntent(final Activity activity, final String contentId, final int version, final String displayName) {
        final Bundle extras = new Bundle();
        extras.putInt("EXTRA_CONTENT_VERSION", version);
        extras.putString("EXTRA_TITLE", displayName);
        return createIntent(activity, contentId, null, null, extras, TransitionType.FADE);
    }

    /**
     * @return The intent that opens a version of a content in the presenter of the name.
     */
    public static Intent newIntent(final Activity activity, final String contentId, final int version, final String displayName,
                                   final String presenterName) {
        return createIntent(activity, contentId, version, displayName).putExtra("EXTRA_PRESENTER_NAME", presenterName);
    }

    @Override
    protected void setComponent(final PurpleActivityComponent component) {
        component.inject(this);
    }
}
