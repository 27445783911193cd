/*
 * Resolves one per-installation id, trying the "SDID" entry of its own preference file first, then
 * the "OriginalId" entry in two other preference files, then an encrypted copy on external
 * storage, and otherwise handing off to the subclass's fetchId. Whatever is found is uppercased
 * and written back by persist. persist saves to preferences, and also to storage unless the id was
 * read from there. The constructor runs all of this through load, so sdId and idSource are set, or
 * a fetch is started, before getInstance returns. Which subclass getInstance returns depends on
 * IxriZaIdentifier.chinaVersion.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

/**
 * This is an abstract class to get the unique identifier of the game installation.
 */
public abstract class BaseIdentifier {

  public static final String ORIGINAL_ID_KEY = "OriginalId";

  public static final String SD_TYPE = "sd";
  public static final String CACHE_TYPE = "cache";
  public static final String UUID_TYPE = "uuid";
  public static final String ADID_TYPE = "adid";

  private static final String SDID_PREF_NAME = "OMTSDID";
  private static final String SDID_KEY = "SDID";

  private static final String SDK_PREF_NAME = "SdkOriginalId";

  private static final String REPORTS_PREF_NAME = "DataReports";

  private static String packageHash; // MD5 of the package name

  public volatile String sdId;
  private boolean loadedFromSd;
  private PrefStore prefs;
  /**
   * Stays "cache" unless the id came from storage; a subclass fetch may overwrite it.
   */
  public String idSource = CACHE_TYPE;
  public Context appContext;

  public BaseIdentifier(Context context) {
    this.appContext = context.getApplicationContext();
    packageHash = EncryptUtil.md5(context.getPackageName());
    prefs = new PrefStore(this.appContext, SDID_PREF_NAME);
    load();
  }

  public static BaseIdentifier getInstance(Context context) {
    if (IxriZaIdentifier.chinaVersion) {
      return AndroidIdSdIdProvider.getInstance(context);
    }
    return CachedIdentifier.getInstance(context);
  }

  public abstract String getSdId();

  public abstract void fetchId();

  /**
   * Sources are checked in a fixed order, and each later one is tried only while sdId is still
   * empty.
   */
  private void load() {
    this.sdId = prefs.getStringOrEmpty(SDID_KEY);
    if (TextUtils.isEmpty(sdId)) {
      // fall back to ids stored under other preference names
      String id = new PrefStore(appContext,
          SDK_PREF_NAME).getStringOrEmpty(ORIGINAL_ID_KEY);
      if (TextUtils.isEmpty(id)) {
        id = new PrefStore(appContext, REPORTS_PREF_NAME).getStringOrEmpty(ORIGINAL_ID_KEY);
      }
      if (!TextUtils.isEmpty(id)) {
        sdId = id.toUpperCase();
      }
    }
    if (TextUtils.isEmpty(sdId)) {
      sdId = SdCardUtil.readFromSdWithCheck("", packageHash, new SdCardUtil.DefaultEncryptor());
      // Remembered so that persist does not write back to storage an id it has just read from
      // there.
      loadedFromSd = !TextUtils.isEmpty(sdId);
      if (loadedFromSd) {
        idSource = SD_TYPE;
      }
    }
    if (TextUtils.isEmpty(sdId)) {
      // fetchId runs inside the superclass constructor, before any subclass instance fields are
      // initialised, so an override can rely only on state set here or on static state.
      this.fetchId();
    } else {
      // This copies an id found in a fallback source into the primary preference entry, so the
      // next load finds it at the first step.
      persist();
    }
  }

  public void persist() {
    // An empty id is never stored, which keeps load's emptiness checks meaningful.
    if (!TextUtils.isEmpty(sdId)) {
      sdId = sdId.toUpperCase();
      saveToPrefs();
      if (!loadedFromSd) {
        saveToSd();
      }
    }
  }

  private void saveToSd() {
    SdCardUtil.saveToSdWithCheck("", packageHash, sdId, new SdCardUtil.DefaultEncryptor());
  }

  private void saveToPrefs() {
    prefs.putString(SDID_KEY, sdId);
  }

  public String getId() {
    return sdId;
  }

  public String getIdSource() {
    return idSource;
  }

  /**
   * This reads preferences directly, so it can still be empty while an asynchronous fetch has not
   * yet called persist.
   */
  public String getStoredId() {
    return prefs.getStringOrEmpty(SDID_KEY);
  }
}
