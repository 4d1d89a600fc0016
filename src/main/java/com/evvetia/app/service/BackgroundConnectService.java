/*
 * Each start takes a new try number before any work, and the analysis and the try then run on a
 * pool thread. When they end, the service stops that start. Destroying the service stops the
 * analysis and cancels the try, so a running try finds its number out of date and stops.
 */
package com.evvetia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brarofen.base.utils.ThreadPool;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.controller.AnalyzeWifiManager;
import com.evvetia.app.controller.TryWifiManager;
import com.evvetia.app.notification.NotifyManager;

/**
 * The one-click connect, started by the one-click button and by the notification's actions
 * (extras launch_from and wifi_state): analyses the networks around, then tries them. Stopping the
 * service ends the try.
 */
public class BackgroundConnectService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Only starts from the notification log the click, together with the Wi-Fi state the
        // notification showed.
        if (intent != null && UMengHelper.LaunchFrom.NOTIFICATION.equals(intent.getSerializableExtra("launch_from"))) {
            UMengHelper.logClickConnectWifiNotificationAction((WifiState) intent.getSerializableExtra("wifi_state"));
        }
        if (!WifiUtil.isWifiEnable()) {
            WifiUtil.enableWifi();
        }
        // newTry raises the shared counter, so any try still running becomes stale, and tryConnect
        // compares its number against this one.
        final int run = TryWifiManager.getInstance().newTry();
        NotifyManager.notifyAnalyzing(this);
        // Offline means neither Wi-Fi nor mobile data is connected, taken before the analysis
        // starts.
        final boolean offline = !WifiUtil.isWifiConnected() && !WifiUtil.isUsingMobile();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // When analyze returns false, no try is made, but the service still stops.
                if (AnalyzeWifiManager.getInstance().analyze(offline)) {
                    TryWifiManager.getInstance().tryConnect(AnalyzeWifiManager.getInstance().getAnalyzeResult(),
                            TryWifiManager.StartFrom.MAIN, run);
                }
                // stopSelf(startId) ends the service only if no later start has arrived since this
                // one.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyzeWifiManager.getInstance().stopAnalyze();
        // The cancel raises the try number, so a try still running stops at its next check and
        // then broadcasts the device's state.
        TryWifiManager.getInstance().cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
