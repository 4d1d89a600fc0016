/*
 * Checks that PackageInstallerAdvancedImpl passes each status from the package installer's result
 * on to InstallCallback. Success goes to onInstallSuccess, while failure and pending-user-action
 * go to onInstallFailure with their status. Pending-user-action also starts the confirming
 * activity carried in the result. Each install leaves one receiver, which the helper feeds a
 * single result and then checks is gone.
 */
package com.brarofen.nirvana.installer.install.impl;

import static android.content.pm.PackageInstaller.EXTRA_STATUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.brarofen.nirvana.installer.install.InstallCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageInstallerAdvancedImplTest {

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Records the callback calls in the order they happen, so the final assertion checks both the
   * kind of each call and the sequence over the three installs.
   */
  private final List<String> results = new ArrayList<>();

  private final InstallCallback callback = new InstallCallback() {
    @Override
    public void onInstallSuccess(String packageName) {
      results.add("success");
    }

    @Override
    public void onInstallFailure(String packageName, int status, String message) {
      results.add("failure " + status);
    }
  };

  /**
   * Installs, then plays the package installer: the session's status goes to the receiver of the
   * result intent that the commit sent (Robolectric's commit sends it without a status).
   */
  private void installAndReport(Intent status) throws Exception {
    new PackageInstallerAdvancedImpl(app).install(File.createTempFile("app", ".apk"), callback);
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // Copying the last broadcast keeps the action and any component that the receiver matches on.
    // Only the status extras are added on top.
    Intent result = new Intent(sent.get(sent.size() - 1)).putExtras(status);
    shadowOf(app).getReceiversForIntent(result).get(0).onReceive(app, result);
    // a second result finds no receiver
    assertFalse(shadowOf(app).hasReceiverForIntent(result));
  }

  @Test
  public void theCallbackHearsTheStatusThatTheInstallerSends() throws Exception {
    installAndReport(new Intent().putExtra(EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
    installAndReport(new Intent().putExtra(EXTRA_STATUS, PackageInstaller.STATUS_FAILURE));
    // EXTRA_INTENT carries the activity the installer would show; the later check on the "confirm"
    // action proves the impl started it.
    installAndReport(new Intent().putExtra(EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
        .putExtra(Intent.EXTRA_INTENT, new Intent("confirm")));
    // Pending user action reaches onInstallFailure with its own status, so three installs give one
    // success and two failures.
    assertEquals(Arrays.asList("success", "failure " + PackageInstaller.STATUS_FAILURE,
        "failure " + PackageInstaller.STATUS_PENDING_USER_ACTION), results);
    // the user is asked to confirm
    assertEquals("confirm", shadowOf(app).getNextStartedActivity().getAction());
  }
}
