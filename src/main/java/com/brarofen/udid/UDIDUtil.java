/*
 * Returns an id stored in private shared preferences, creating and saving it on first use.
 */
package com.brarofen.udid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** This installation's id, made once and kept across starts. */
public class UDIDUtil {

  private static final String PREFS = "udid";
  private static final String KEY = "udid";

  /**
   * Synchronized so that two first calls racing each other cannot create and store two different
   * ids.
   */
  public static synchronized String getUdid(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String udid = prefs.getString(KEY, null);
    if (udid == null) {
      // A random UUID with its hyphens removed, which leaves 32 hex characters.
      udid = UUID.randomUUID().toString().replace("-", "");
      prefs.edit().putString(KEY, udid).commit();
    }
    return udid;
  }
}
