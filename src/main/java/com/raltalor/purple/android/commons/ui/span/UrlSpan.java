/*
 * Clickable text span that opens a fixed URL through ActivityUtils.openUrl when tapped, using the
 * activity it was given; the success flag that openUrl returns is ignored.
 */
package com.raltalor.purple.android.commons.ui.span;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import com.raltalor.purple.android.commons.utils.ActivityUtils;

public class UrlSpan extends ClickableSpan
{
  private final Activity activity;
  private final String url;
  
  public UrlSpan(Activity activity, String url)
  {
    this.activity = activity;
    this.url = url;
  }
  
  @Override
  public void onClick(View widget)
  {
    ActivityUtils.openUrl(this.activity, this.url);
  }
}
