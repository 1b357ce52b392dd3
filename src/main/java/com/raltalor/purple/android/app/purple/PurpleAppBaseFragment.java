package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.view.View;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.BaseFragment;

import de.psdev.asyncotto.EventBus;

import java.util.HashMap;

@kotlin.Metadata(d1 = "\u00006\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b&\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u0018H\u0004J\u0010\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0019\u001a\u00020\u001aH$R\u001e\u0010\u0003\u001a\u00020\u00048\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\bR\u001e\u0010\t\u001a\u00020\n8\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000eR\u001e\u0010\u000f\u001a\u00020\u00108\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0011\u0010\u0012\"\u0004\b\u0013\u0010\u0014\u00a8\u0006\u001b", d2 = {"Lcom/raltalor/purple/android/app/purple/PurpleAppBaseFragment;", "Lcom/raltalor/purple/android/commons/StabbedBaseFragment;", "()V", "eventBus", "Lde/psdev/asyncotto/EventBus;", "getEventBus", "()Lde/psdev/asyncotto/EventBus;", "setEventBus", "(Lde/psdev/asyncotto/EventBus;)V", "trackingManager", "Lcom/raltalor/purple/android/app/tracking/TrackingManager;", "getTrackingManager", "()Lcom/raltalor/purple/android/app/tracking/TrackingManager;", "setTrackingManager", "(Lcom/raltalor/purple/android/app/tracking/TrackingManager;)V", "viewModelFactory", "Lcom/raltalor/purple/android/app/purple/PurpleAppViewModelFactory;", "getViewModelFactory", "()Lcom/raltalor/purple/android/app/purple/PurpleAppViewModelFactory;", "setViewModelFactory", "(Lcom/raltalor/purple/android/app/purple/PurpleAppViewModelFactory;)V", "performInjection", "", "context", "Landroid/content/Context;", "component", "Lcom/raltalor/purple/android/app/purple/PurpleActivityComponent;", "app-purple_release"})
public abstract class PurpleAppBaseFragment extends BaseFragment {
    private HashMap viewCache;

    public EventBus eventBus;

    public TrackingManager trackingManager;

    public ConnectSettings viewModelFactory;

    public final TrackingManager getTrackingManager() {
        TrackingManager trackingManager = this.trackingManager;
        if (trackingManager == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("trackingManager");
        }
        return trackingManager;
    }

    public final ConnectSettings getViewModelFactory() {
        ConnectSettings connectSettings = this.viewModelFactory;
        if (connectSettings == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        }
        return connectSettings;
    }

    @Override
    protected final void initialize(Context context) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        ComponentHolder componentHolder = (ComponentHolder) context;
        PurpleActivityComponent component = componentHolder.getComponent();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) component, "(context as HasPurpleAct…).purpleActivityComponent");
        performInjection(component);
    }

    protected abstract void performInjection(PurpleActivityComponent purpleActivityComponent);

    // Looks up views by id once and keeps them until the view is destroyed
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
