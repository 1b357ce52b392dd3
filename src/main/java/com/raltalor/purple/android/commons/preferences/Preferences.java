package com.raltalor.purple.android.commons.preferences;

/**
 * Key/value store keyed either by strings or by string resource ids. The resource-id overloads
 * resolve the id to its string first, so both forms address the same entry.
 */
public abstract interface Preferences
{
  public abstract boolean contains(String paramString);
  
  public abstract int getInt(String paramString, int paramInt);
  
  public abstract long getLong(int paramInt, long paramLong);
  
  public abstract long getLong(String paramString, long paramLong);
  
  public abstract String getString(int paramInt, String paramString);
  
  public abstract String getString(String paramString1, String paramString2);
  
  public abstract void putBoolean(int paramInt, boolean paramBoolean);
  
  public abstract void putInt(String paramString, int paramInt);
  
  public abstract void putLong(int paramInt, long paramLong);
  
  public abstract void putLong(String paramString, long paramLong);
  
  public abstract void putString(int paramInt, String paramString);
  
  public abstract void putString(String paramString1, String paramString2);
  
  public abstract void remove(String paramString);
  
  public abstract void remove(int paramInt);
  
  public abstract boolean getBoolean(int resource, boolean defaultValue);
}
