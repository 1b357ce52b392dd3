/*
 * Implements Preferences directly on top of a SharedPreferences instance. An int key is resolved
 * to its string resource, and that string is used as the real key, so the int and String forms of
 * a key reach the same entry. Each write opens a new editor for one key and calls apply(). That
 * updates the in-memory value at once and writes it to disk in the background.
 */
package com.raltalor.purple.android.commons.preferences;

import android.content.SharedPreferences;
import android.content.res.Resources;

public class PlainPreferences
  implements Preferences
{
  private final SharedPreferences prefs;
  private final Resources resources;
  
  public PlainPreferences(Resources resources, SharedPreferences prefs)
  {
    this.resources = resources;
    this.prefs = prefs;
  }
  
  @Override
  public synchronized boolean contains(String key)
  {
    return this.prefs.contains(key);
  }
  
  @Override
  public synchronized void putString(int key, String value)
  {
    putString(resourceString(key), value);
  }
  
  @Override
  public synchronized void putString(String key, String value)
  {
    this.prefs.edit().putString(key, value).apply();
  }
  
  @Override
  public synchronized void putBoolean(int key, boolean value)
  {
    storeBoolean(resourceString(key), value);
  }
  
  /**
   * String-key boolean write used by putBoolean(int); it is not part of the Preferences interface.
   */
  public synchronized void storeBoolean(String key, boolean value)
  {
    this.prefs.edit().putBoolean(key, value).apply();
  }
  
  @Override
  public synchronized void putInt(String key, int value)
  {
    this.prefs.edit().putInt(key, value).apply();
  }
  
  @Override
  public synchronized void putLong(int key, long value)
  {
    putLong(resourceString(key), value);
  }
  
  @Override
  public synchronized void putLong(String key, long value)
  {
    this.prefs.edit().putLong(key, value).apply();
  }
  
  @Override
  public synchronized String getString(int key, String defaultValue)
  {
    return getString(resourceString(key), defaultValue);
  }
  
  @Override
  public synchronized String getString(String key, String defaultValue)
  {
    return this.prefs.getString(key, defaultValue);
  }
  
  /**
   * String-key boolean read used by getBoolean(int); it is not part of the Preferences interface.
   */
  public synchronized boolean loadBoolean(String key, boolean defaultValue)
  {
    return this.prefs.getBoolean(key, defaultValue);
  }

  @Override
  public synchronized boolean getBoolean(int resource, boolean defaultValue) {
    return loadBoolean(resourceString(resource), defaultValue);
  }

  @Override
  public synchronized int getInt(String key, int defaultValue)
  {
    return this.prefs.getInt(key, defaultValue);
  }
  
  @Override
  public synchronized long getLong(int key, long defaultValue)
  {
    return getLong(resourceString(key), defaultValue);
  }
  
  @Override
  public synchronized long getLong(String key, long defaultValue)
  {
    return this.prefs.getLong(key, defaultValue);
  }
  
  @Override
  public synchronized void remove(String key)
  {
    this.prefs.edit().remove(key).apply();
  }
  
  @Override
  public void remove(int key) {
    this.prefs.edit().remove(resourceString(key)).apply();
  }

  /**
   * Resources.getString throws Resources.NotFoundException for an id that does not exist, so every
   * int-key method can throw it.
   */
  private String resourceString(int id)
  {
    return this.resources.getString(id);
  }
}
