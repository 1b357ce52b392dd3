package com.raltalor.purple.android.kiosk.purple;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.detail.IssueDetailRequest;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The catalogue of the kiosk: its publications, one publication, or the details of an issue. It
 * lists the issues of the catalogue (of the publication, if one is given).
 */
public class CatalogScreen extends Fragment {

    private final CompositeDisposable viewDisposables = new CompositeDisposable();

    public static final String ARG_PUBLICATION_ID = "publicationId";
    public static final String ARG_ISSUE_ID = "issueId";

    public static CatalogScreen create() {
        final CatalogScreen screen = new CatalogScreen();
        screen.setArguments(new Bundle());
        return screen;
    }

    public static CatalogScreen create(final String publicationId) {
        final CatalogScreen screen = create();
        screen.getArguments().putString(ARG_PUBLICATION_ID, publicationId);
        return screen;
    }

    public static CatalogScreen create(final IssueDetailRequest request) {
        final CatalogScreen screen = create(request.getIssue().getPublicationId());
        screen.getArguments().putString(ARG_ISSUE_ID, request.getIssue().getId());
        return screen;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_catalog, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ArrayAdapter<String> issues = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.list_issues)).setAdapter(issues);
        final KioskContext kioskContext = KioskContext.of(view.getContext());
        if (kioskContext != null) {
            viewDisposables.add(kioskContext.getKioskManager().getKiosk()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(catalog -> {
                        issues.clear();
                        issues.addAll(listIssues(catalog, getArguments() != null ? getArguments().getString(ARG_PUBLICATION_ID) : null));
                    }));
        }
    }

    @Override
    public void onDestroyView() {
        viewDisposables.clear();
        super.onDestroyView();
    }

    private static List<String> listIssues(final Catalog catalog, final String publicationId) {
        final List<String> names = new ArrayList<>();
        for (final KioskCategory publication : catalog.getCategories()) {
            if (publicationId == null || publicationId.equals(publication.getId())) {
                for (final Issue issue : publication.getIssues()) {
                    names.add(publication.getDisplayName() + ": " + issue.getDisplayName());
                }
            }
        }
        return names;
    }
}
