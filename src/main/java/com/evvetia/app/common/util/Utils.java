/*
 * Static helpers shared by the app: an Activity liveness check, SSID quote handling, debug text
 * dumps of maps, Volley responses and Intents, plain-text sharing, string encryption, gzip
 * round-tripping, comma-list matching and a share chooser fed by online settings. encryptString
 * and decryptString use the same key chain and entity name, so text from one can be read back by
 * the other. zipString and unzipString pair up the same way, and both use the platform default
 * charset. WifiUtil relies on the quote helpers to compare and build network names.
 */
package com.evvetia.app.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.R;
import com.evvetia.app.common.prefs.Preferences;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.brarofen.base.utils.SystemUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import o.Base64Utils;
import o.LogHelper;

public class Utils {
  private static final String TAG = LogHelper.makeTag(Utils.class);

  /**
   * UI上下文是否正常被系统管理，某些情况下Activity已经不存活了
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static boolean isActivityStateGood(Activity activity) {
    // Null or finishing activities are never good. Below API 17 isDestroyed cannot be called, so
    // the activity is assumed alive. If the method still fails to link, the catch falls through to
    // true, so callers get a permissive answer instead of a crash.
    try {
      if (activity == null || activity.isFinishing()) {
        return false;
      }
      if (!SystemUtil.aboveApiLevel(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
        return true;
      }
      return !activity.isDestroyed(); // isDestroyed only works after Api Level 17
    } catch (NoSuchMethodError ex) {
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * Strips one pair of surrounding quotes only when the length is above 1 and both ends are
   * quotes: quoted Home becomes Home, while a lone quote or a string quoted on one side only comes
   * back unchanged. Null is returned as null.
   */
  public static String removeDoubleQuotes(String string) {
    if (string != null) {
      int length = string.length();
      if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
        return string.substring(1, length - 1);
      }
    }
    return string;
  }

  /**
   * Reverse of removeDoubleQuotes, producing the quoted SSID form that WifiConfiguration uses.
   * String concatenation turns a null input into the word null wrapped in quotes.
   */
  public static String convertToQuotedString(String string) {
    return "\"" + string + "\"";
  }

  public static <K, V> String mapToString(Map<K, V> map) {
    StringBuilder sb = new StringBuilder();
    if (map != null) {
      for (K k : map.keySet()) {
        // Each entry becomes one indented key: value line, in the order the map's key set
        // iterates.
        sb.append(String.format("  %s: %s\n", k, map.get(k)));
      }
    }
    return sb.toString();
  }

  /**
   * response must be non-null. Headers are dumped through mapToString, and only the body length is
   * printed, which is 0 when data is null.
   */
  public static String networkResposneToString(NetworkResponse response) {
    StringBuilder sb = new StringBuilder();
    sb.append("NetworkResponse: {\n");
    sb.append("  StatusCode: ").append(response.statusCode);
    sb.append("  Headers: \n");
    sb.append(Utils.mapToString(response.headers));
    sb.append("  Content Length: ").append(response.data == null ? 0 : response.data.length).append("\n");
    sb.append("}");
    return sb.toString();
  }

  public static void share(Context context, String chooserTitle, String subject, String content) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TITLE, chooserTitle);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, content);
    // NEW_TASK is needed so the send can start from a non-Activity context such as the application
    // context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Debug dump of the action, the categories and every extra with its runtime class name. A null
   * extra prints as null (null).
   */
  public static String intentToString(Intent intent) {
    if (intent == null) {
      return "null";
    }
    StringBuilder builder = new StringBuilder();
    builder.append("Action: ").append(intent.getAction());
    Bundle bundle = intent.getExtras();
    builder.append("\nCategories: ");
    if (intent.getCategories() != null) {
      for (String s : intent.getCategories()) {
        builder.append(s).append(" ");
      }
    }
    builder.append("\nExtra: \n");
    if (bundle != null) {
      for (String key : bundle.keySet()) {
        Object value = bundle.get(key);
        if (value == null) {
          builder.append(String.format("    %s %s (%s)\n", key, "null", "null"));
        } else {
          builder.append(String.format("    %s %s (%s)\n", key, value.toString(), value.getClass().getName()));
        }
      }
    }
    return builder.toString();
  }

  /**
   * Empty or null input gives an empty string rather than ciphertext. A null result means the
   * native library is unavailable or one of the caught exceptions was thrown. The key comes from a
   * key chain backed by the app's shared preferences.
   */
  public static String encryptString(String value) {
    if (TextUtils.isEmpty(value)) return "";
    Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(AutoWifiApplication.getAppContext()), new SystemNativeCryptoLibrary());
    if (!crypto.isAvailable()) {
      return null;
    }

    try {
      // The entity name offline is tied to the ciphertext and must match the name in
      // decryptString, or decryption fails. getBytes uses the default charset, as does new String
      // in decryptString.
      byte[] encrypted = crypto.encrypt(value.getBytes(), new Entity("offline"));
      // NO_WRAP keeps the Base64 output on a single line with no line breaks.
      return Base64Utils.encode(encrypted, Base64.NO_WRAP);
    } catch (CryptoInitializationException e) {
      e.printStackTrace();
    } catch (KeyChainException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String decryptString(String cipherString) {
    // Mirrors encryptString: empty input returns an empty string, and null signals an unavailable
    // library or any decrypt exception caught below.
    if (TextUtils.isEmpty(cipherString)) return "";
    byte[] base64CipherText = Base64Utils.decode(cipherString, Base64.NO_WRAP);
    Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(AutoWifiApplication.getAppContext()), new SystemNativeCryptoLibrary());
    if (!crypto.isAvailable()) {
      return null;
    }

    try {
      byte[] bytes = crypto.decrypt(base64CipherText, new Entity("offline"));
      return new String(bytes);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (CryptoInitializationException e) {
      e.printStackTrace();
    } catch (KeyChainException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Gzips the default-charset bytes of str, and str must be non-null. The output buffer is only
   * presized to the character count. The gzip stream must be closed before toByteArray, because
   * close writes the final block and trailer, so reading earlier would give a truncated stream.
   */
  public static byte[] zipString(String str) throws IOException {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream(str.length());

    GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
    gzipOut.write(str.getBytes());
    gzipOut.close();
    byte[] bytes = byteOut.toByteArray();

    byteOut.close();
    return bytes;
  }

  public static String unzipString(byte[] compressed) throws IOException {
    ByteArrayInputStream byteIn = new ByteArrayInputStream(compressed);
    // The inflater's input buffer and the read buffer are both 32 bytes, so large payloads are
    // read in many small steps.
    GZIPInputStream gzipIn = new GZIPInputStream(byteIn, 32);

    // collect all bytes first so multi-byte characters are not split across buffers
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    byte[] buffer = new byte[32];
    int bytesRead;
    while ((bytesRead = gzipIn.read(buffer)) != -1) {
      out.write(buffer, 0, bytesRead);
    }
    gzipIn.close();
    byteIn.close();
    return new String(out.toByteArray());
  }

  /**
   * Splits on commas and compares each trimmed element case-insensitively: item b matches the list
   * "a, B ,c". list must be non-null. An empty list string splits into one empty element, which
   * matches only an empty item.
   */
  public static boolean isListContainItem(String item, String list) {
    return isListContainItem(item, list.split(","));
  }

  public static boolean isListContainItem(String item, String[] list) {
    for (String element : list) {
      if (item.equalsIgnoreCase(element.trim())) {
        return true;
      }
    }
    return false;
  }

  /**
   * The title and content fall back to bundled string resources when no online setting exists. The
   * link URL is read without a local default.
   */
  public static void showShareChooseDialog(Context context) {
    ShareProvider.showShareChooserDialog(context, ShareProvider.getWechatUrlShareIntent(
        Preferences.getOnlineSetting("share_dialog_title", context.getString(R.string.share_dialog_title)),
        Preferences.getOnlineSetting("share_content", context.getString(R.string.share_content)),
        Preferences.getOnlineSetting("share_dialog_link_url")
    ));
  }
}
