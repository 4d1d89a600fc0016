/*
 * The process-wide entry point. onCreate stores the context in several static holders and tracks
 * open activities through lifecycle callbacks, and the static helpers then work through that
 * stored context. init, getUDID and stopApplication rely on onCreate having run first, since
 * appContext is null until then. stopApplication uses the tracked activities to finish every
 * screen still open.
 */
package com.evvetia.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.brarofen.p4.configs.Config;
import com.brarofen.udid.UDIDUtil;
import com.evvetia.app.common.util.AppUtils;
import com.evvetia.app.notification.NotifyManager;
import com.evvetia.app.service.AutoWifiNotificationService;
import com.evvetia.app.service.WifiHelperIntentService;

import java.util.ArrayList;
import java.util.List;

import o.AppContextProvider;
import o.ConfigUtil;

/**
 * The application: holds the app context, the device id and the channel, starts what the app needs
 * (init) and ends it (stopApplication).
 */
public class AutoWifiApplication extends Application {

    private static Context appContext;
    /**
     * Holds activities that have been created but not yet destroyed. Entries are added in
     * onActivityCreated and removed in onActivityDestroyed.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        AppContextProvider.setContext(this);
        super.onCreate();
        appContext = this;
        Config.setContext(this);
        NotifyManager.register();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Fetches the online settings, brings the offline password data up to date, starts the
     * notification service and reads the installed apps and the market's downloads.
     */
    public static void init() {
        // The order is settings, offline data, the notification service, then the app lists. Each
        // step only starts work and does not wait for the one before it to finish.
        ConfigUtil.update(appContext);
        WifiHelperIntentService.startUpdateOfflineDataService(appContext);
        appContext.startService(new Intent(appContext, AutoWifiNotificationService.class));
        AppUtils.init(appContext);
    }

    public static String getUDID() {
        return UDIDUtil.getUdid(appContext);
    }

    public static String getSource() {
        return Config.getChannel();
    }

    /** Stops the app's services, removes its notifications and ends its activities. */
    public static void stopApplication() {
        try {
            // GET_SERVICES makes the package info list every service component the manifest
            // declares.
            ServiceInfo[] services = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services) {
                // Every declared service gets a stop request, whether or not it is running.
                appContext.stopService(new Intent().setClassName(appContext, service.name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, only the service step is skipped. Notifications
            // and activities are still cleared.
            e.printStackTrace();
        }
        ((NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        // The loop runs over a copy, so it does not depend on onActivityDestroyed removing entries
        // from the live list.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
