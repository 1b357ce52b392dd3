/*
 * Helpers that parse color strings into packed ARGB ints, scale or replace channels of such ints,
 * and tint drawables. parseColor tries rgb(), rgba(), then 8-, 6-, 4- and 3-digit hex, and hands
 * anything else to Color.parseColor. Empty or unparseable input gives 0 after a warning. The tint
 * helpers wrap the drawable with DrawableCompat and return the wrapper.
 */
package com.raltalor.purple.android.commons.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColorUtils2
{
  private static final Logger log = LoggerFactory.getLogger(ColorUtils2.class);
  /**
   * Each component is one to three decimal digits, and whitespace is allowed around it.
   */
  private static final Pattern RGB_PATTERN = Pattern.compile("^rgb\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*\\)$");
  /**
   * The alpha component is an integer like the others, not a 0 to 1 fraction. For example,
   * rgba(0,0,0,1) gives alpha 1 out of 255.
   */
  private static final Pattern RGBA_PATTERN = Pattern.compile("^rgba\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*\\)$");
  
  /**
   * Accepts only 3, 4, 6 or 8 hex digits; since those lengths are exclusive, exactly one of the
   * length-specific patterns matches inside this branch.
   */
  private static final Pattern HEX_PATTERN = Pattern.compile("^#([A-Fa-f0-9]{8}|[A-Fa-f0-9]{6}|[A-Fa-f0-9]{4}|[A-Fa-f0-9]{3})$");
  private static final Pattern HEX6_PATTERN = Pattern.compile("^#([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})$");
  private static final Pattern HEX3_PATTERN = Pattern.compile("^#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])$");
  /**
   * Alpha is the last pair (group 4). For example, #FF000080 is red with alpha 0x80.
   */
  private static final Pattern HEX8_PATTERN = Pattern.compile("^#([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})$");
  /**
   * Like HEX8, alpha is the last digit; each digit is doubled later.
   */
  private static final Pattern HEX4_PATTERN = Pattern.compile("^#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])$");
  
  public static int parseColor(String colorString)
  {
    int result = 0;
    // Null or empty input returns 0, which is transparent black.
    if (TextUtils.isEmpty(colorString))
    {
      log.warn("parseColor with null value");
    }
    else
    {
      Matcher rgbMatcher = RGB_PATTERN.matcher(colorString);
      Matcher rgbaMatcher = RGBA_PATTERN.matcher(colorString);
      Matcher hex8Matcher = HEX8_PATTERN.matcher(colorString);
      Matcher hex6Matcher = HEX6_PATTERN.matcher(colorString);
      Matcher hex4Matcher = HEX4_PATTERN.matcher(colorString);
      Matcher hex3Matcher = HEX3_PATTERN.matcher(colorString);
      if (rgbMatcher.matches())
      {
        result = parseRgb(rgbMatcher);
      }
      else if (rgbaMatcher.matches())
      {
        result = parseRgba(rgbaMatcher);
      }
      else if (HEX_PATTERN.matcher(colorString).matches())
      {
        if (hex8Matcher.matches())
        {
          result = parseHex8(hex8Matcher);
        }
        else if (hex6Matcher.matches())
        {
          result = parseHex6(hex6Matcher);
        }
        else if (hex4Matcher.matches())
        {
          result = parseHex4(hex4Matcher);
        }
        else if (hex3Matcher.matches())
        {
          result = parseHex3(hex3Matcher);
        }
      }
      else
      {
        // Eight-digit hex never reaches this fallback. So #80FF0000 is read above as red 0x80,
        // green 0xFF, blue 0x00 and alpha 0x00, which is fully transparent, and not as Android's
        // alpha-first #AARRGGBB.
        try
        {
          result = Color.parseColor(colorString);
        }
        catch (IllegalArgumentException ex)
        {
          log.warn("Could not parse color: {}", colorString, ex.getMessage());
        }
      }
    }
    return result;
  }
  
  /**
   * Multiplies each RGB channel by brightness, truncates and clamps to 0..255; alpha is untouched.
   * For example, channel 200 at 1.5 gives 300, which is clamped to 255.
   */
  public static int scaleBrightness(int color, float brightness)
  {
    int a = Color.alpha(color);
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    r = Math.max(Math.min(255, (int)(r * brightness)), 0);
    g = Math.max(Math.min(255, (int)(g * brightness)), 0);
    b = Math.max(Math.min(255, (int)(b * brightness)), 0);
    return Color.argb(a, r, g, b);
  }
  
  /**
   * Alpha runs from 0 to 1 and is mapped to 0..255 by truncation, so 0.5 gives 127. Values outside
   * the range are clamped, and the color's old alpha is dropped.
   */
  public static int withAlpha(int color, float alpha)
  {
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    return Color.argb(Math.max(Math.min(255, (int)(alpha * 255.0F)), 0), r, g, b);
  }
  
  /**
   * The tint is set on the wrapper, so callers must use the returned drawable instead of the
   * argument.
   */
  public static Drawable tintDrawable(Context context, Drawable drawable, int colorResId)
  {
    Drawable wrapped = DrawableCompat.wrap(drawable);
    DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorResId));
    return wrapped;
  }
  
  public static Drawable tintDrawableWithMode(Context context, Drawable drawable, int colorResId, PorterDuff.Mode mode)
  {
    Drawable wrapped = DrawableCompat.wrap(drawable);
    // The mode is set before the tint color is applied.
    DrawableCompat.setTintMode(wrapped, mode);
    DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorResId));
    return wrapped;
  }
  
  public static Drawable tintDrawableWithColorList(Context context, Drawable drawable, int colorResId)
  {
    Drawable wrapped = DrawableCompat.wrap(drawable);
    // A color state list resource lets the tint follow the drawable's state.
    DrawableCompat.setTintList(wrapped, ContextCompat.getColorStateList(context, colorResId));
    return wrapped;
  }
  
  private static int parseRgb(MatchResult result)
  {
    Integer red = Integer.valueOf(result.group(1));
    Integer green = Integer.valueOf(result.group(2));
    Integer blue = Integer.valueOf(result.group(3));
    return Color.rgb(red, green, blue);
  }
  
  private static int parseRgba(MatchResult result)
  {
    Integer red = Integer.valueOf(result.group(1));
    Integer green = Integer.valueOf(result.group(2));
    Integer blue = Integer.valueOf(result.group(3));
    Integer alpha = Integer.valueOf(result.group(4));
    return Color.argb(alpha, red, green, blue);
  }
  
  private static int parseHex8(MatchResult result)
  {
    String alpha = result.group(4);
    
    String red = result.group(1);
    String green = result.group(2);
    String blue = result.group(3);
    return Color.argb(Integer.parseInt(alpha, 16), Integer.parseInt(red, 16), Integer.parseInt(green, 16), Integer.parseInt(blue, 16));
  }
  
  private static int parseHex6(MatchResult result)
  {
    String red = result.group(1);
    String green = result.group(2);
    String blue = result.group(3);
    return Color.rgb(Integer.parseInt(red, 16), Integer.parseInt(green, 16), Integer.parseInt(blue, 16));
  }
  
  private static int parseHex4(MatchResult result)
  {
    String alpha = result.group(4);
    
    String red = result.group(1);
    String green = result.group(2);
    String blue = result.group(3);
    // Each digit is doubled to form a byte. For example, #F80C gives red 0xFF, green 0x88, blue
    // 0x00 and alpha 0xCC.
    return Color.argb(Integer.parseInt(String.format("%s%s", alpha, alpha), 16), Integer.parseInt(String.format("%s%s", red, red), 16), Integer.parseInt(String.format("%s%s", green, green), 16), Integer.parseInt(String.format("%s%s", blue, blue), 16));
  }
  
  private static int parseHex3(MatchResult result)
  {
    String red = result.group(1);
    String green = result.group(2);
    String blue = result.group(3);
    // Each digit is doubled. For example, #F80 becomes 0xFFFF8800, fully opaque.
    return Color.rgb(Integer.parseInt(String.format("%s%s", red, red), 16), Integer.parseInt(String.format("%s%s", green, green), 16), Integer.parseInt(String.format("%s%s", blue, blue), 16));
  }
  
  private ColorUtils2() {}
}
