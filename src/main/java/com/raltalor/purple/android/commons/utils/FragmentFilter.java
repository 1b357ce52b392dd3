/*
 * Single-method predicate that decides whether a support-library Fragment is accepted.
 */
package com.raltalor.purple.android.commons.utils;

import android.support.v4.app.Fragment;

public interface FragmentFilter
{
  boolean accept(Fragment fragment);
}
