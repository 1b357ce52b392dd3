package com.raltalor.purple.android.presenter.storytelling;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingState;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in (stubs/): the storytelling renderer is not part of this project. This plain fragment
 * shows the loaded bundle's pages by name.
 */
public class StorytellingFragment extends Fragment {

    ContentBundle contentBundle;
    int currentPage;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final LinearLayout pages = new LinearLayout(inflater.getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        if (contentBundle != null) {
            for (final String name : contentBundle.getPageNames()) {
                final TextView page = new TextView(inflater.getContext());
                page.setText(name);
                pages.addView(page);
            }
        }
        return pages;
    }

    /**
     * @return Where the reader is: the index of the current page.
     */
    public StorytellingState getState() {
        return new StorytellingState(currentPage);
    }

    /**
     * @return The name of the current page.
     */
    public Map<String, String> getShareParams() {
        return Collections.singletonMap("PAGE_NAME", contentBundle.getPageNames().get(currentPage));
    }
}
