package com.brarofen.nirvana.installer.install;

/** Hears the result of one install. */
public interface InstallCallback {

  void onInstallSuccess(String packageName);

  void onInstallFailure(String packageName, int status, String message);
}
