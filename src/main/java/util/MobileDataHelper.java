/*
 * Wraps the telephony service, looked up once in the constructor; both methods read or set its
 * data-enabled state directly.
 */
package util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Reads and flips the platform's mobile-data switch. */
public class MobileDataHelper {

  private final TelephonyManager telephonyManager;

  public MobileDataHelper(Context context) {
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public boolean isMobileDataEnabled() {
    return telephonyManager.isDataEnabled();
  }

  public void setMobileDataEnabled(boolean enabled) {
    telephonyManager.setDataEnabled(enabled);
  }
}
