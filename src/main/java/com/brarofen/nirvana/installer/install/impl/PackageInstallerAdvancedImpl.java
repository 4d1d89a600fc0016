package com.brarofen.nirvana.installer.install.impl;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.brarofen.nirvana.installer.install.InstallCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import common.IoUtils;

/**
 * Installs an APK through a PackageInstaller session. The session's result comes back as a
 * broadcast to a receiver registered for that session alone.
 */
public class PackageInstallerAdvancedImpl {

  private static final String ACTION_INSTALL_RESULT =
      "com.brarofen.nirvana.installer.INSTALL_RESULT.";

  final Context context;

  public PackageInstallerAdvancedImpl(Context context) {
    this.context = context.getApplicationContext();
  }

  /** Opens a session, writes the APK into it and commits it; returns the session id. */
  public int install(File apk, InstallCallback callback) throws IOException {
    PackageInstaller installer = context.getPackageManager().getPackageInstaller();
    int sessionId = installer.createSession(
        new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
    PackageInstaller.Session session = installer.openSession(sessionId);
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(apk);
      out = session.openWrite(apk.getName(), 0, apk.length());
      IoUtils.copy(in, out);
      session.fsync(out);
    } finally {
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
    }

    String action = ACTION_INSTALL_RESULT + sessionId;
    // One-shot receiver for this session alone; it forwards the broadcast with the session id
    // and callback.
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Unregistering first means only the first broadcast delivered here is handled.
        PackageInstallerAdvancedImpl.this.context.unregisterReceiver(this);
        handleReceivedResult(PackageInstallerAdvancedImpl.this, intent, sessionId, callback);
      }
    };
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(receiver, new IntentFilter(action));
    }
    Intent result = new Intent(action).setPackage(context.getPackageName());
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, result,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    session.commit(pendingIntent.getIntentSender());
    session.close();
    return sessionId;
  }

  /**
   * Reads the session's status. When the user must confirm, the installer's screen is opened and
   * the install counts as not done.
   */
  static void handleReceivedResult(PackageInstallerAdvancedImpl impl, Intent intent, int sessionId,
      InstallCallback callback) {
    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
        PackageInstaller.STATUS_FAILURE);
    String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
    if (status == PackageInstaller.STATUS_SUCCESS) {
      callback.onInstallSuccess(packageName);
      return;
    }
    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
      Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
      if (confirm != null) {
        impl.context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
    }
    callback.onInstallFailure(packageName, status,
        intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
  }
}
