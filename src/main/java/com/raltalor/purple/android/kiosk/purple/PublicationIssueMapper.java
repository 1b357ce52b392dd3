package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.database.Publication;

import io.reactivex.functions.Function;

import java.util.Iterator;
import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1={"\0\u0012\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\f\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u0003H\n\u00a2\u0006\u0002\b\u0005"}, d2={"<anonymous>",
        "Lcom/raltalor/purple/android/kiosk/purple/IssueFilter;", "publications", "",
        "Lcom/raltalor/purple/android/kiosk/purple/model/database/Publication;", "apply"})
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
            if (Intrinsics.areEqual((Object)candidate.getPublicationId(), (Object)this.publicationId)) {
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

    PublicationIssueMapper(String string2) {
        this.publicationId = string2;
    }
}
