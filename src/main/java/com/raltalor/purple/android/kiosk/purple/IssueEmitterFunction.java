package com.raltalor.purple.android.kiosk.purple;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

@Metadata(d1={"\0\u0014\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\u0010\0\u001a\u00020\u00012,\u0010\u0002\u001a( \u0007*\u0013\u0018\u00010\u0003\u00a2\u0006\f\b\u0004\u0012\b\b\u0005\u0012\u0004\b\b(\u00060\u0003\u00a2\u0006\f\b\u0004\u0012\b\b\u0005\u0012\u0004\b\b(\u0006\u00a2\u0006\u0002\b\b"}, d2={"<anonymous>",
        "", "p1", "Lcom/raltalor/purple/android/kiosk/purple/IssueFilter;", "Lkotlin/ParameterName;", "name", "p0",
        "kotlin.jvm.PlatformType", "invoke"})
final class IssueEmitterFunction
extends FunctionReference
implements Function1 {
    @Override
    public final String getName() {
        return "onNext";
    }

    @Override
    public final String getSignature() {
        return "onNext(Ljava/lang/Object;)V";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(io.reactivex.subjects.BehaviorSubject.class);
    }

    public final void emitIssue(IssueFilter issueFilter) {
        ((io.reactivex.subjects.BehaviorSubject)this.receiver).onNext(issueFilter);
    }

    @Override
    public Object invoke(Object object) {
        this.emitIssue((IssueFilter)object);
        return Unit.INSTANCE;
    }

    IssueEmitterFunction(io.reactivex.subjects.BehaviorSubject subject) {
        super(1, subject);
    }
}
