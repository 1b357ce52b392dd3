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
  
  public abstract void putBoolean2(int paramInt, boolean paramBoolean);
  
  public abstract void putInt2(String paramString, int paramInt);
  
  public abstract void putLong2(int paramInt, long paramLong);
  
  public abstract void putLong3(String paramString, long paramLong);
  
  public abstract void putString2(int paramInt, String paramString);
  
  public abstract void putString3(String paramString1, String paramString2);
  
  public abstract void remove2(String paramString);
  
  public abstract void remove3(int paramInt);
  
  public abstract boolean getBoolean(int resource, boolean defaultValue);
}
