package com.raltalor.purple.android.commons.extensions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.TypedValue;

import kotlin.Metadata;

@Metadata(d1 = "\0$\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u001a\f\u0010\0\u001a\u0004\u0018\u00010\u0001*\u00020\u0002\u001a\r\u0010\u0003\u001a\u00020\u0001*\u00020\u0002H\u0086\u0010\u001a\u0016\u0010\u0004\u001a\u00020\u0005*\u00020\u00022\b\b\u0001\u0010\u0006\u001a\u00020\u0005H\u0007\u001a\u0014\u0010\u0007\u001a\u00020\u0005*\u00020\u00022\b\b\u0001\u0010\u0006\u001a\u00020\u0005\u001a,\u0010\b\u001a\u0002H\t\"\u0004\b\0\u0010\t*\u00020\n2\u0012\u0010\u000b\u001a\u000e\u0012\u0004\u0012\u00020\n\u0012\u0004\u0012\u0002H\t0\fH\u0086\b\u00a2\u0006\u0002\u0010\r\u00a8\u0006\u000e", d2 = {"getActivity", "Landroid/app/Activity;", "Landroid/content/Context;", "getActivityContext", "resolveColorAttr", "", "attr", "resolveDimensionAttr", "use", "R", "Landroid/content/res/TypedArray;", "block", "Lkotlin/Function1;", "(Landroid/content/res/TypedArray;Lkotlin/jvm/functions/Function1;)Ljava/lang/Object;", "commons_release"})
public final class ContextExtKt {
    public static final int resolveDimensionAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        Resources resources = context.getResources();
        return (int) value.getDimension(resources.getDisplayMetrics());
    }

    /**
     * Resolves the {@link Activity} of its context receiver or throws {@link IllegalArgumentException}
     * if no activity was found.
     */
    public static final Activity getActivity(Context context) {
        Context $this$getActivity = context;
        while (true) {
            if ($this$getActivity instanceof Activity) {
                return (Activity) $this$getActivity;
            } else if (!($this$getActivity instanceof ContextWrapper)) {
                throw new IllegalArgumentException("Not an activity context");
            } else {
                Context baseContext = ((ContextWrapper) $this$getActivity).getBaseContext();
                $this$getActivity = baseContext;
            }
        }
    }
}
