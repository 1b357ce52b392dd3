package com.raltalor.purple.android.commons.utils;

import android.content.Context;
import android.provider.Settings;

import kotlin.Metadata;

@Metadata(d1 = "\0\f\n\0\n\u0002\u0010\u000b\n\u0002\u0018\u0002\n\0\u001a\n\u0010\0\u001a\u00020\u0001*\u00020\u0002\u00a8\u0006\u0003", d2 = {"isFinishActivitiesOptionEnabled", "", "Landroid/content/Context;", "commons_release"})
@SuppressWarnings("all")
public final class ActivityExtensionsKt {

	public static final boolean isFinishActivitiesOptionEnabled(Context receiver) {
		return Settings.Global.getInt(receiver.getContentResolver(), "always_finish_activities", 0) != 0;
	}
}
