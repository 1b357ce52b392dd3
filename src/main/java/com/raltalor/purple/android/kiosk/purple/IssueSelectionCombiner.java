package com.raltalor.purple.android.kiosk.purple;

import io.reactivex.functions.BiFunction;

import java.util.Iterator;
import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1={"\0\u0004\n\u0002\b\b\u0010\0\u001a\u0002H\u0001\"\u0004\b\0\u0010\u0002\"\u0004\b\u0001\u0010\u0003\"\u0004\b\u0002\u0010\u00012\u0006\u0010\u0004\u001a\u0002H\u00022\u0006\u0010\u0005\u001a\u0002H\u0003H\n\u00a2\u0006\u0004\b\u0006\u0010\u0007"}, d2={"<anonymous>", "R", "T1", "T2", "t1", "t2", "apply", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"})
public final class IssueSelectionCombiner<T1, T2, R>
implements BiFunction<T1, T2, R> {
    @Override
    public final R apply(T1 object, T2 object2) {
        List list = (List)object;
        IssueFilter selectedFilter = (IssueFilter)object2;
        Iterator iterator = list.iterator();
        // Keep the filter from the list that has the selected filter's id, else use the default filter.
        IssueFilter matchingFilter = null;
        while (iterator.hasNext()) {
            IssueFilter candidate = (IssueFilter)iterator.next();
            if (Intrinsics.areEqual((Object)candidate.getId(), (Object)selectedFilter.getId())) {
                matchingFilter = candidate;
                break;
            }
        }
        return (R)new KioskFragmentViewModel.FilterSelection(list, (IssueFilter)(matchingFilter != null ? matchingFilter : IssueFilter.Default.INSTANCE));
    }
}
