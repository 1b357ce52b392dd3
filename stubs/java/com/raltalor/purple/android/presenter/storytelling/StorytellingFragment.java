package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.storytellingengine.android.StorytellingState;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/): the storytelling renderer is not part of this project. This plain fragment
 * shows the loaded bundle's pages by name; a tapped page is the current one. It starts at the
 * page of the content's stored reading state.
 */
public class StorytellingFragment extends Fragment {

    static final String ARG_CONTENT_ID = "ARG_CONTENT_ID";

    ContentBundle contentBundle;
    int currentPage;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final Serializable state = KioskContext.of(context).getAppQueue().getState(getArguments().getString(ARG_CONTENT_ID));
        if (state instanceof Integer) {
            currentPage = (Integer) state;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final LinearLayout pages = new LinearLayout(inflater.getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        if (contentBundle != null) {
            final List<String> names = contentBundle.getPageNames();
            for (int i = 0; i < names.size(); i++) {
                final int index = i;
                final TextView page = new TextView(inflater.getContext());
                page.setText(names.get(i));
                page.setSelected(i == currentPage);
                page.setOnClickListener(view -> {
                    pages.getChildAt(currentPage).setSelected(false);
                    currentPage = index;
                    view.setSelected(true);
                });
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
