package com.raltalor.purple.android.kiosk.purple;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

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
