package com.brarofen.nirvana.installer.install.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.brarofen.nirvana.installer.install.InstallCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PackageInstallerAdvancedImplTest {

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

  private int install(Application app) throws Exception {
    File apk = File.createTempFile("app", ".apk");
    try (FileOutputStream out = new FileOutputStream(apk)) {
      out.write(new byte[] {'P', 'K', 3, 4});
    }
    return new PackageInstallerAdvancedImpl(app).install(apk, callback);
  }

  @Test
  public void aSessionInstallReportsItsResultOnce() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PackageInstaller installer = app.getPackageManager().getPackageInstaller();
    install(app);
    assertEquals(1, installer.getAllSessions().size());
    // the manifest's receivers are registered too; the session's is the last
    int before = shadowOf(app).getRegisteredReceivers().size();
    String action = shadowOf(app).getRegisteredReceivers().get(before - 1).getIntentFilter()
        .getAction(0);

    // the committed session's result arrives, then a stray second one
    ShadowLooper.idleMainLooper();
    app.sendBroadcast(new Intent(action).putExtra(PackageInstaller.EXTRA_STATUS,
        PackageInstaller.STATUS_SUCCESS));
    ShadowLooper.idleMainLooper();
    assertEquals(1, results.size());
    assertEquals(before - 1, shadowOf(app).getRegisteredReceivers().size());
  }

  @Test
  public void theResultIsReadFromTheStatus() {
    Application app = RuntimeEnvironment.getApplication();
    PackageInstallerAdvancedImpl impl = new PackageInstallerAdvancedImpl(app);
    PackageInstallerAdvancedImpl.handleReceivedResult(impl, new Intent()
        .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), 1, callback);
    PackageInstallerAdvancedImpl.handleReceivedResult(impl, new Intent()
        .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT), 2,
        callback);
    Intent confirm = new Intent("confirm");
    PackageInstallerAdvancedImpl.handleReceivedResult(impl, new Intent()
        .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
        .putExtra(Intent.EXTRA_INTENT, confirm), 3, callback);
    assertEquals(Arrays.asList("success", "failure " + PackageInstaller.STATUS_FAILURE_CONFLICT,
        "failure " + PackageInstaller.STATUS_PENDING_USER_ACTION), results);
    assertEquals("confirm", shadowOf(app).getNextStartedActivity().getAction());
  }
}
