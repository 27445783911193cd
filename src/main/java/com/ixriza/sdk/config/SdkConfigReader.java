/*
 * Loads an AES-encrypted SDK configuration, taken from a Base64 string resource or else from an
 * asset, and decrypts it to text. It also looks up string manifest meta-data for the application,
 * an activity, a receiver or a service. readStream serves only the asset branch of the config
 * reader. The four meta-data lookups share one pattern: a failed package manager query is printed
 * and becomes a null result, and so does a missing meta-data bundle.
 */
package com.ixriza.sdk.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 读取加密配置文本文件SDK配置文本文件的内容
 */
public class SdkConfigReader {

  private static final String TAG = "SdkConfigReader";

  /**
   * Reads the SDK config and returns it decrypted as UTF-8 text. The string resource
   * ixriza_config_text (Base64) is used when it exists; otherwise the raw bytes of the asset
   * IxriZaSdkConfig.txt are used. A missing asset throws IOException from open before the emptiness
   * check is reached.
   */
  public static String readEncryptedConfig(Context context) throws Exception {
    // Key and IV are each 16 UTF-8 bytes; a 16-byte key selects AES-128, and CBC needs an IV of
    // exactly one 16-byte block.
    byte[] configKey = "YOUR_AES_KEY_16B".getBytes("UTF-8");
    byte[] configIv = "YOUR_AES_IV_16BY".getBytes("UTF-8");

    byte[] configBinary;
    // getIdentifier returns 0 when the app package has no string resource of that name, which
    // sends control to the asset branch.
    int configTextId =
        context.getResources()
            .getIdentifier("ixriza_config_text", "string", context.getPackageName());
    if (configTextId != 0) {
      String configBase64 = context.getResources().getString(configTextId);
      // Base64.decode throws IllegalArgumentException on malformed input; an empty string decodes
      // to an empty array, which the check below rejects.
      configBinary = Base64.decode(configBase64, Base64.DEFAULT);
    } else {
      InputStream inputStream = context.getAssets().open("IxriZaSdkConfig.txt");
      try {
        configBinary = readStream(inputStream);
      } finally {
        // Closing in finally releases the asset stream even when reading throws.
        inputStream.close();
      }
    }

    if (configBinary == null || configBinary.length == 0) {
      throw new IllegalArgumentException("找不到onemt_config_text字符串或OneMTSdkConfig配置文件，解密失败！");
    }

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    SecretKeySpec secretKeySpec = new SecretKeySpec(configKey, "AES");
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(configIv));
    // doFinal removes the PKCS5 padding; input that is not a multiple of 16 bytes, or was
    // encrypted with another key, usually fails here with IllegalBlockSizeException or
    // BadPaddingException.
    byte[] configBytes = cipher.doFinal(configBinary);

    return new String(configBytes, "UTF-8");
  }

  /**
   * Copies the whole stream into memory in 100-byte chunks until read returns -1 at end of stream;
   * a 250-byte asset takes reads of 100, 100 and 50 bytes.
   */
  private static byte[] readStream(InputStream inputStream) throws IOException {
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[100];
    int len = 0;
    while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
      outStream.write(buffer, 0, len);
    }
    return outStream.toByteArray();
  }

  /**
   * Bundle.getString returns null when the key is absent or its value is not a String, so an
   * integer meta-data value also yields null here and in the three lookups below.
   */
  public static String getReceiverMetaData(Context context, ComponentName component,
      String metaKey) {
    ActivityInfo ai = null;
    try {
      ai = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (ai != null && ai.metaData != null) {
      return ai.metaData.getString(metaKey);
    } else {
      return null;
    }
  }

  public static String getActivityMetaData(Activity activity, String metaKey) {
    ActivityInfo ai = null;
    try {
      ai = activity.getPackageManager()
          .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (ai != null && ai.metaData != null) {
      return ai.metaData.getString(metaKey);
    } else {
      return null;
    }
  }

  public static String getApplicationMetaData(Context context, String metaKey) {
    ApplicationInfo ai = null;
    try {
      ai = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (ai != null && ai.metaData != null) {
      return ai.metaData.getString(metaKey);
    } else {
      return null;
    }
  }

  public static String getServiceMetaData(Context context, ComponentName component,
      String metaKey) {
    ServiceInfo ai = null;
    try {
      ai = context.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (ai != null && ai.metaData != null) {
      return ai.metaData.getString(metaKey);
    } else {
      return null;
    }
  }
}
