/*
 * Base fragment that injects its dependencies from the hosting activity's component and caches
 * view lookups. initialize casts the context to ComponentHolder and passes its
 * PurpleActivityComponent to performInjection, which each subclass implements. The public fields
 * are read through getters that throw while unset. The view cache lives until onDestroyView clears
 * it.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.view.View;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.BaseFragment;

import de.psdev.asyncotto.EventBus;

import java.util.HashMap;

public abstract class PurpleAppBaseFragment extends BaseFragment {
    /**
     * Raw map from an Integer id to a View, created on the first lookup.
     */
    private HashMap viewCache;

    public EventBus eventBus;

    public TrackingManager trackingManager;

    public ConnectSettings viewModelFactory;

    /**
     * Throws instead of returning null while trackingManager has not been injected;
     * getViewModelFactory behaves the same way for its field.
     */
    public final TrackingManager getTrackingManager() {
        TrackingManager trackingManager = this.trackingManager;
        if (trackingManager == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("trackingManager");
        }
        return trackingManager;
    }

    public final ConnectSettings getViewModelFactory() {
        ConnectSettings viewModelFactory = this.viewModelFactory;
        if (viewModelFactory == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        }
        return viewModelFactory;
    }

    @Override
    protected final void initialize(Context context) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        // The context must implement ComponentHolder; any other context fails here with
        // ClassCastException.
        ComponentHolder componentHolder = (ComponentHolder) context;
        PurpleActivityComponent component = componentHolder.getComponent();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(component, "(context as HasPurpleAct…).purpleActivityComponent");
        performInjection(component);
    }

    protected abstract void performInjection(PurpleActivityComponent purpleActivityComponent);

    // Looks up views by id once and keeps them until the view is destroyed
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null stored for an id that was not found counts as a miss, so that id is searched
        // again on the next call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View root = getView();
        // With no root view, nothing is cached and null is returned.
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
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
        // Clearing after super drops views from the destroyed hierarchy, so lookups after a new
        // view is created start fresh.
        clearViewCache();
    }
}
