/*
 * Reads facts about installed packages and the running process through the application context
 * from AutoWifiApplication.getAppContext(), so no caller has to pass a Context except for
 * getProcessName. Each lookup asks PackageManager for one package and turns a missing package into
 * a fallback value: null, false or 0. Exceptions are printed and swallowed, never thrown. The
 * helpers keep no state between calls and may be called in any order.
 */
package com.evvetia.app.common.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.evvetia.app.AutoWifiApplication;

import java.util.List;

import o.BitmapUtil;

public final class AppInfoHelper {
    private static final String RECENT_APP_KEY_SPLITOR = "/";

    private AppInfoHelper() {
    }
    
    /**
     * Joins the two names with "/" into one string key, e.g. "com.x" and "Main" give "com.x/Main".
     */
    private static String createKey(String packageName, String runningTaskClassName) {
        return packageName + RECENT_APP_KEY_SPLITOR + runningTaskClassName;
    }

    /**
     * Returns the package of the first activity that resolves the intent, with no match flags. It
     * returns null when nothing resolves or the query throws a RuntimeException.
     */
    public static String findIntentPackageName(Intent intent) {
        Context context = AutoWifiApplication.getAppContext();
        PackageManager pm = context.getPackageManager();

        String packageName = null;

        try {
            List<ResolveInfo> candidates = pm.queryIntentActivities(intent, 0);
            if (!candidates.isEmpty()) {
                ResolveInfo resolveInfo = candidates.iterator().next();
                if (resolveInfo != null) {
                    packageName = resolveInfo.activityInfo.packageName;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Only NameNotFoundException marks a package as absent; activities and services are requested
     * but never read.
     */
    public static boolean isAppInstalled(String packageName) {
        Context context = AutoWifiApplication.getAppContext();
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        } catch (NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for an empty name or an unknown package. Otherwise the loaded icon drawable
     * goes through BitmapUtil.drawableToBitmap, and whatever that gives back is returned.
     */
    public static Bitmap getAppIcon(String packageName) {
        Context context = AutoWifiApplication.getAppContext();
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                if (info != null) {
                    Drawable icon = info.loadIcon(pm);
                    bitmap = BitmapUtil.drawableToBitmap(icon);
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Returns null for an empty name or an unknown package, and also when the package declares no
     * version name.
     */
    public static String getAppVersionName(String packageName) {
        Context context = AutoWifiApplication.getAppContext();
        String versionName = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null) {
                    versionName = info.versionName;
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }
    
    /**
     * Returns 0 for an empty name or an unknown package, so 0 cannot tell "missing" apart from a
     * real code of 0.
     */
    public static int getAppVersionCode(String packageName) {
        Context context = AutoWifiApplication.getAppContext();
        int versionCode = 0;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null) {
                    versionCode = info.versionCode;
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * Unlike the other lookups, this also catches RuntimeException, so any failure while reading
     * the label gives null instead of crashing.
     */
    public static String getAppName(String packageName) {
        Context context = AutoWifiApplication.getAppContext();
        String appName = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                if (info != null) {
                    appName = context.getPackageManager().getApplicationLabel(info).toString();
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return appName;
    }

    /**
     * Telephony.Sms.getDefaultSmsPackage exists only from KitKat on. The annotation does not check
     * this at runtime, so callers must run on that level or later.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getDefaultSMSApp() {
        Context context = AutoWifiApplication.getAppContext();
        return Sms.getDefaultSmsPackage(context);
    }

    /**
     * Returns the name of the current process, or an empty string if it is not found.
     */
    public static String getProcessName(Context cxt) {
        // Matches this process's pid against the running process list and returns the first
        // entry's name.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

}
