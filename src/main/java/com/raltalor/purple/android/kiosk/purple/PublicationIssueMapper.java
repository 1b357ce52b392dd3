package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.database.Publication;

import io.reactivex.functions.Function;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class PublicationIssueMapper<T, R>
implements Function<T, R> {
    final String publicationId;

    @Override
    public Object apply(Object object) {
        return this.selectPublication((List)object);
    }

    public final IssueFilter selectPublication(List<? extends Publication> publications) {
        Intrinsics.checkParameterIsNotNull(publications, "publications");
        Iterator iterator = publications.iterator();
        // Filter by the publication with the requested id, or fall back to the default filter.
        Publication publication = null;
        while (iterator.hasNext()) {
            Publication candidate = (Publication)iterator.next();
            if (Intrinsics.areEqual(candidate.getPublicationId(), this.publicationId)) {
                publication = candidate;
                break;
            }
        }
        IssueFilter issueFilter;
        if (publication != null) {
            String id = publication.getPublicationId();
            Intrinsics.checkExpressionValueIsNotNull(id, "publication.publicationId");
            issueFilter = new IssueFilter.ByPublication(id, publication);
        } else {
            issueFilter = IssueFilter.Default.INSTANCE;
        }
        return issueFilter;
    }

    PublicationIssueMapper(String publicationId) {
        this.publicationId = publicationId;
    }
}
