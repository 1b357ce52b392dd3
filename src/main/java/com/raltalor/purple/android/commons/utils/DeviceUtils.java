/*
 * Checks whether Build.MANUFACTURER equals "Amazon", ignoring case.
 */
package com.raltalor.purple.android.commons.utils;

import android.os.Build;

public final class DeviceUtils
{
  public static boolean isAmazonDevice()
  {
    return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
  }
}
