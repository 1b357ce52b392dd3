/*
 * Settings contract with two ways to address a key. An int key is resolved as a string resource by
 * the shown implementations, and a String key is used as is. Not every type has both forms: int
 * values use only String keys, and boolean values use only int keys.
 */
package com.raltalor.purple.android.commons.preferences;

public interface Preferences
{
  boolean contains(String key);
  
  int getInt(String key, int defaultValue);
  
  long getLong(int key, long defaultValue);
  
  long getLong(String key, long defaultValue);
  
  String getString(int key, String defaultValue);
  
  String getString(String key, String defaultValue);
  
  void putBoolean(int key, boolean value);
  
  void putInt(String key, int value);
  
  void putLong(int key, long value);
  
  void putLong(String key, long value);
  
  void putString(int key, String value);
  
  void putString(String key, String value);
  
  void remove(String key);
  
  void remove(int key);
  
  boolean getBoolean(int key, boolean defaultValue);
}
