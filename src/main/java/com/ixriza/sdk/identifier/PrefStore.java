/*
 * Wraps one named SharedPreferences file with typed getters and setters. Every write uses commit,
 * so it returns only after the value is written. Missing keys read as -1 from the *Default
 * getters, as an empty string from getStringOrEmpty, and as false from getFlag.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

  private SharedPreferences prefs;

  public PrefStore(Context context, String name) {
    // Private mode keeps the file readable only by this app.
    this(context, name, Context.MODE_PRIVATE);
  }

  public PrefStore(Context context, String name, int mode) {
    prefs = context.getSharedPreferences(name, mode);
  }

  public int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  /**
   * A stored -1 cannot be told apart from a missing key. Use contains when the difference matters.
   */
  public int getIntDefault(String key) {
    return getInt(key, -1);
  }

  public void putInt(String key, int value) {
    // commit blocks the calling thread on disk I/O, unlike apply.
    prefs.edit().putInt(key, value).commit();
  }

  public long getLong(String key, long defaultValue) {
    return prefs.getLong(key, defaultValue);
  }

  public long getLongDefault(String key) {
    return getLong(key, -1);
  }

  public void putLong(String key, long value) {
    prefs.edit().putLong(key, value).commit();
  }

  public float getFloat(String key, float defaultValue) {
    return prefs.getFloat(key, defaultValue);
  }

  public float getFloatDefault(String key) {
    return getFloat(key, -1f);
  }

  public void putFloat(String key, float value) {
    prefs.edit().putFloat(key, value).commit();
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }

  public void putBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).commit();
  }

  public String getString(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }

  /**
   * This returns "" instead of null when the key is absent, so callers can test with
   * TextUtils.isEmpty alone.
   */
  public String getStringOrEmpty(String key) {
    return getString(key, "");
  }

  public void putString(String key, String value) {
    prefs.edit().putString(key, value).commit();
  }

  public void remove(String key) {
    prefs.edit().remove(key).commit();
  }

  public void clear() {
    prefs.edit().clear().commit();
  }

  public boolean getFlag(String key) {
    return getBoolean(key, false);
  }

  public boolean contains(String key) {
    return prefs.contains(key);
  }

  /**
   * Exposes the underlying file for operations this wrapper does not cover.
   */
  public SharedPreferences getPreferences() {
    return prefs;
  }
}
