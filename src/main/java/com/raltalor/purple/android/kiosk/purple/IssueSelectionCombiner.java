package com.raltalor.purple.android.kiosk.purple;

import io.reactivex.functions.BiFunction;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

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
            if (Intrinsics.areEqual(candidate.getId(), selectedFilter.getId())) {
                matchingFilter = candidate;
                break;
            }
        }
        return (R)new KioskFragmentViewModel.FilterSelection(list, matchingFilter != null ? matchingFilter : IssueFilter.Default.INSTANCE);
    }
}
