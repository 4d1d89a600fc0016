package o;

import com.brarofen.upgradesdk.UpgradeResponse;

/** Hears the answer of an upgrade check, on the main thread; null when the check failed. */
public interface UpgradeCallback {
  void onResponse(UpgradeResponse result);
}
