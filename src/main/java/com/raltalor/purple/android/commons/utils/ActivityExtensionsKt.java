/*
 * Returns true when the global setting "always_finish_activities" holds any nonzero value, and
 * false when it is zero or unset.
 */
package com.raltalor.purple.android.commons.utils;

import android.content.Context;
import android.provider.Settings;

@SuppressWarnings("all")
public final class ActivityExtensionsKt {

	public static final boolean isFinishActivitiesOptionEnabled(Context receiver) {
		return Settings.Global.getInt(receiver.getContentResolver(), "always_finish_activities", 0) != 0;
	}
}
