/*
 * Tracks per-app install and download state in a static map keyed by package name, and wraps a
 * download client whose tagged events update that map and are passed on to registered observers.
 * init must run first: it seeds the map from installed packages, stores the application context
 * and builds the client that startDownload and install use. Each download event and stored record
 * is mapped back to its app through the file name, which startDownload sets to package-md5.apk.
 * startDownload picks, from the app's current state, whether to do nothing, reset a stale task,
 * install a finished file or queue a new download.
 */
package com.evvetia.app.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.evvetia.app.activity.MarketActivity;
import com.brarofen.download.listener.NetworkStatusStub;
import com.brarofen.download.rpc.DownloadConstants;
import com.brarofen.download.rpc.InnerDownloadRequest;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lib.DownloadClient;
import lib.DownloadFileValidator;
import lib.DownloadInfo;
import lib.DownloadListener;
import lib.DownloadStatusHelper;
import o.Logger;
import lib.Md5Policy;
import lib.NetworkHelper;
import lib.SizeConfirmedListener;

public class AppUtils {

	public final static String TAG = "AppUtils";

	public enum AppDownloadStatus {
		None, Downloading, Downloaded
	}

	public static class AppStatus {
		public String packageName = null;
		public AppDownloadStatus downloadStatus = AppDownloadStatus.None;
		public long id;
		public String path;
		public boolean installed = false;
	}

	/**
	 * Entries are created lazily through getAppStatus and are not removed anywhere in this class.
	 */
	public static final Map<String, AppStatus> APP_STATUS_MAP = new HashMap<String, AppStatus>();

	public static interface AppStatusChangedObserver {
		void onStatusChanged();

		void onProgressChanged(DownloadInfo info);
	}

	/**
	 * Callers register here directly; notifyStatusChanged and the progress callback iterate it on
	 * the thread that delivers the event.
	 */
	public static final List<AppStatusChangedObserver> APP_STATUS_CHANGED_OBSERVER_LIST = new LinkedList<AppStatusChangedObserver>();

	/**
	 * Returns the existing entry, or, only when createIfNull is true, inserts and returns a new
	 * one with packageName set; otherwise returns null for an unknown package.
	 */
	public static AppStatus getAppStatus(String packageName,
			boolean createIfNull) {
		AppStatus app = null;
		if (APP_STATUS_MAP.containsKey(packageName)) {
			app = APP_STATUS_MAP.get(packageName);
		} else if (createIfNull) {
			app = new AppStatus();
			app.packageName = packageName;
			APP_STATUS_MAP.put(packageName, app);
		}

		return app;
	}

	private static Context appCtx;

	private static DownloadClient downloadClient;

	private AppUtils() {
	}

	public static void init(Context context) {
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			// Every installed package gets an entry marked installed before any download state is
			// merged in.
			AppStatus app = getAppStatus(packageInfo.packageName, true);
			app.installed = true;
		}

		// Set before the client is built, because the network stub below reads appCtx in its field
		// initializer.
		appCtx = context.getApplicationContext();

		downloadClient = new DownloadClient(context,
				new DownloadFileValidator() {
					@Override
					public boolean isDownloadFileValid(DownloadInfo downloadInfo) {
						// the file is named <package>-<md5 the market lists>.apk
						return downloadInfo.md5 != null
								&& downloadInfo.filePath.endsWith("-" + downloadInfo.md5 + ".apk");
					}
				}, new Md5Policy() {
					@Override
					public boolean needToCalculateMd5(DownloadInfo downloadInfo) {
						return true;
					}
				}, new NetworkStatusStub() {
					final ConnectivityManager connectivityManager = (ConnectivityManager) appCtx
							.getSystemService(Context.CONNECTIVITY_SERVICE);

					@Override
					public NetworkStatus getCurrentNetWorkStatus() {
						NetworkInfo info = connectivityManager
								.getActiveNetworkInfo();
						// A null active network means nothing is connected; network types other
						// than mobile and wifi also fall through to no connection.
						if (info == null) {
							return NetworkStatus.NETWORK_NO_CONNECTION;
						} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
							return NetworkStatus.NETWORK_MOBILE_CONNECTED;
						} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							// a wifi network may still be treated as a mobile
							// connection
							if (NetworkHelper.shouldUseMobileNetwork(appCtx)) {
								return NetworkStatus.NETWORK_MOBILE_CONNECTED;
							} else {
								return NetworkStatus.NETWORK_WIFI_CONNECTED;
							}
						}

						return NetworkStatus.NETWORK_NO_CONNECTION;
					}
				}, new SizeConfirmedListener() {

					@Override
					public void onSizeConfirmed(DownloadInfo downloadInfo) {
					}
				});

		downloadClient.setListener(new DownloadListener() {

			@Override
			public void onStatusChanged(DownloadInfo downloadInfo) {
				// Only downloads tagged "AppUtils" are handled, matching the tag set in
				// startDownload and the tag queried at startup.
				if (!"AppUtils".equals(downloadInfo.tag)) {
					return;
				}

				// Passing true opens the installer as soon as a download reports finished.
				processDownloadInfo(downloadInfo, true);

				notifyStatusChanged();
			}

			@Override
			public void onProgressChanged(DownloadInfo downloadInfo) {
				if (!"AppUtils".equals(downloadInfo.tag)) {
					return;
				}

				for (AppStatusChangedObserver observer : APP_STATUS_CHANGED_OBSERVER_LIST) {
					observer.onProgressChanged(downloadInfo);
				}
			}

			@Override
			public void onConfigSizeAchieved(long id, long configSize) {
			}

			@Override
			public void onMimeTypeAchieved(long id, String mimeType) {
			}

		});

		List<String> tags = new LinkedList<String>();
		tags.add("AppUtils");

		// Restores state for downloads recorded in earlier sessions; false here means no install
		// prompt at startup, and observers are notified once afterwards.
		List<DownloadInfo> downloadInfos = downloadClient
				.getDownloadInfos(tags);
		for (DownloadInfo downloadInfo : downloadInfos) {
			processDownloadInfo(downloadInfo, false);
		}

		notifyStatusChanged();
	}

	private static void processDownloadInfo(DownloadInfo downloadInfo,
			boolean notifyInstall) {
		File file = new File(downloadInfo.filePath);
		// The package name is the text before the first dash, e.g. "com.example.app-abc123.apk"
		// gives "com.example.app".
		String packageName = file.getName().split("-")[0];
		AppStatus app = getAppStatus(packageName, true);
		app.id = downloadInfo.id;
		// The id is always updated, but a status that is neither downloaded nor downloading leaves
		// downloadStatus as it was.
		int status = downloadInfo.getStatus();
		if (DownloadStatusHelper.isDownloaded(status)) {
			app.downloadStatus = AppDownloadStatus.Downloaded;
			app.path = file.getAbsolutePath();
			if (notifyInstall) {
				install(app.path);
			}
		} else if (DownloadStatusHelper.isDownloading(status)) {
			app.downloadStatus = AppDownloadStatus.Downloading;
		}
	}

	public static void startDownload(MarketActivity.App app) {
		AppStatus appStatus = getAppStatus(app.packageName, true);

		// An app in state None skips the switch and goes straight to queuing a download.
		switch (appStatus.downloadStatus) {
		case Downloading: {
			// If the client no longer runs this id, the task is cancelled and the entry reset so a
			// fresh task is queued; if it is still running, nothing is added.
			if (!downloadClient.isDownloading(appStatus.id)) {
				downloadClient.cancel(appStatus.id);
				appStatus.id = 0;
				appStatus.downloadStatus = AppDownloadStatus.None;
				appStatus.path = null;
			} else {
				return;
			}
			break;
		}
		case Downloaded: {
			File file = new File(appStatus.path);
			// A finished file that still exists is installed and nothing is queued; if it is gone,
			// the app is downloaded again.
			if (file.isFile() && install(file.getAbsolutePath())) {
				return;
			}
			break;
		}
		}

		// Uses the first listed apk and names the file package-md5.apk, the pattern both the
		// validator and processDownloadInfo rely on.
		downloadClient.addTask(new InnerDownloadRequest.Builder(
				app.apks[0].downloadUrl.url, DownloadConstants.ResourceType.APP).setVisible(true)
				.setTag("AppUtils").setTitle(app.title).setIconUrl(app.icons.px256).setDescription(app.tagline)
				.setFileName(app.packageName + "-" + app.apks[0].md5 + ".apk")
				.setDirectory(Environment.getExternalStorageDirectory()
						+ File.separator + Environment.DIRECTORY_DOWNLOADS)
				.build());
	}

	/**
	 * Returns false without starting anything when the path is not a regular file, and true once
	 * the installer activity has been requested.
	 */
	public static boolean install(String path) {
		File apkFile = new File(path);
		if (!apkFile.isFile()) {
			Logger.error(TAG, "file{" + path + "} is not valid file");
			return false;
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// Starting an activity from the application context rather than an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appCtx.startActivity(intent);
		
		return true;
	}

	/**
	 * Calls every registered observer in list order on the calling thread.
	 */
	public static void notifyStatusChanged() {
		for (AppStatusChangedObserver observer : APP_STATUS_CHANGED_OBSERVER_LIST) {
			observer.onStatusChanged();
		}
	}
}
