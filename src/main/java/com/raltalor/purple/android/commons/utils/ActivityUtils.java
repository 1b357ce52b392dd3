/*
 * Static helpers for the status bar color, for starting activities with animations, for hiding the
 * soft keyboard and for opening URLs in a Custom Tab. startActivityWithTransition maps a
 * TransitionType to an enter animation and pairs it with a fade-out exit. getExitAnimation returns
 * the matching slide-out animation for the reverse direction. On API 16 and later an animation is
 * passed both through ActivityOptions and through overridePendingTransition; on older versions
 * only the latter is used.
 */
package com.raltalor.purple.android.commons.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.commons.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActivityUtils
{
  private static final Logger log = LoggerFactory.getLogger(ActivityUtils.class);
  
  @TargetApi(21)
  public static void setStatusBarColor(Activity activity, int statusbarColor)
  {
    // Below API 21 the window has no status bar color, and the method does nothing.
    if (Build.VERSION.SDK_INT >= 21)
    {
      // Each RGB channel is darkened to 80% and alpha is kept. For example, 0xFF6200EE gives red
      // 98*0.8=78 and blue 238*0.8=190, which is 0xFF4E00BE.
      statusbarColor = ColorUtils2.scaleBrightness(statusbarColor, 0.8F);
      
      activity.getWindow().setStatusBarColor(statusbarColor);
    }
  }
  
  @TargetApi(16)
  public static void startActivityWithFade(Activity activity, Intent intent)
  {
    if (Build.VERSION.SDK_INT >= 16)
    {
      ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out);
      
      activity.startActivity(intent, activityOptions.toBundle());
      activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    else
    {
      activity.startActivity(intent);
      activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }
  
  @TargetApi(16)
  public static void startActivityWithAnimation(Activity activity, Intent intent, int enterAnimResId, int exitAnimResId)
  {
    if (Build.VERSION.SDK_INT >= 16)
    {
      ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(activity, enterAnimResId, exitAnimResId);
      
      activity.startActivity(intent, activityOptions.toBundle());
      activity.overridePendingTransition(enterAnimResId, exitAnimResId);
    }
    else
    {
      activity.startActivity(intent);
      activity.overridePendingTransition(enterAnimResId, exitAnimResId);
    }
  }
  
  /**
   * Throws UnsupportedOperationException when the host is not an AppCompatActivity, including a
   * detached fragment whose getActivity() is null.
   */
  public static AppCompatActivity getAppCompatActivity(Fragment fragment)
  {
    if (!(fragment.getActivity() instanceof AppCompatActivity)) {
      throw new UnsupportedOperationException("Not an AppCompatActivity");
    }
    return (AppCompatActivity)fragment.getActivity();
  }
  
  public static void startActivityWithTransition(Activity activity, Intent intent, TransitionType transition)
  {
    switch (transition)
    {
    // NONE still starts the activity with the platform fade, the same animations that FADE uses.
    case NONE: 
      startActivityWithFade(activity, intent);
      break;
    case FADE: 
      startActivityWithAnimation(activity, intent, android.R.anim.fade_in, android.R.anim.fade_out);
      
      break;
    case SLIDE_IN_LEFT: 
      startActivityWithAnimation(activity, intent, R.anim.slide_in_left, android.R.anim.fade_out);
      
      break;
    case SLIDE_IN_TOP: 
      startActivityWithAnimation(activity, intent, R.anim.slide_in_top, android.R.anim.fade_out);
      
      break;
    case SLIDE_IN_RIGHT: 
      startActivityWithAnimation(activity, intent, R.anim.slide_in_right, android.R.anim.fade_out);
      
      break;
    case SLIDE_IN_BOTTOM: 
      startActivityWithAnimation(activity, intent, R.anim.slide_in_bottom, android.R.anim.fade_out);
      
      break;
    // Any other constant starts no activity.
    default:
      break;
    }
  }
  
  public static int getExitAnimation(TransitionType transition)
  {
    // Stays -1 for NONE and any constant not listed, so callers must check it before using it as
    // an animation resource.
    int exitAnim = -1;
    switch (transition)
    {
    case FADE: 
      exitAnim = android.R.anim.fade_out;
      break;
    case SLIDE_IN_LEFT: 
      exitAnim = R.anim.slide_out_left;
      break;
    case SLIDE_IN_TOP: 
      exitAnim = R.anim.slide_out_top;
      break;
    case SLIDE_IN_RIGHT: 
      exitAnim = R.anim.slide_out_right;
      break;
    case SLIDE_IN_BOTTOM: 
      exitAnim = R.anim.slide_out_bottom;
    }
    return exitAnim;
  }
  
  public static void hideKeyboard(Activity activity)
  {
    View view = activity.getCurrentFocus();
    // With no focused view there is no window token to use, so the keyboard is left as it is.
    if (view != null) {
      hideSoftInput(activity, view);
    }
  }
  
  public static void hideSoftInput(Activity activity, View view)
  {
    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
  
  /**
   * Returns true once the Custom Tab launch has started. It returns false, after logging, only
   * when no activity can handle the intent; other exceptions propagate.
   */
  public static boolean openUrl(Activity activity, String url)
  {
    try
    {
      CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
      // The toolbar takes the app's action bar color, and the page title is shown in it.
      builder.setToolbarColor(ContextCompat.getColor(activity, R.color.app_actionbar_background_color)).setShowTitle(true).build().launchUrl(activity, Uri.parse(url));
    }
    catch (ActivityNotFoundException ex)
    {
      log.warn("Could not open url: {}", ex.getMessage());
      return false;
    }
    return true;
    
  }
  
  private ActivityUtils() {}
}
