package com.evvetia.app.controller;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.brarofen.base.utils.ThreadPool;
import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.common.db.DbHelper;
import com.evvetia.app.common.db.RemainTime;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.TimestampUtils;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.common.util.Utils;
import com.evvetia.app.common.util.WifiUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

import java.sql.SQLException;

import o.ApiRequest;
import o.Logger;

/**
 * The free carrier Wi-Fi (ChinaNet) campaign: whether it runs (the free_chinanet_* online
 * settings), the login at the carrier's portal once its network is joined, and the day's free time
 * kept in RemainTime and counted down. Progress goes out as local broadcasts: SDK_CONNECT_* and
 * COUNTDOWN_* (extra millis_until_finished).
 */
public class CarrierWifiController {
    public static final String CARRIER_SSID = "ChinaNet";
    private static final String TAG = "CarrierWifiController";
    private static final String PORTAL = "http://api.evvetia.com/api/v1/chinanet/";

    private static CarrierWifiController instance;
    private CountDownTimer timer;
    private volatile long sessionMillis;
    private volatile long millisLeft;

    /** One controller for the app: it works on the application's context. */
    public static synchronized CarrierWifiController getInstance(Context context) {
        if (instance == null) {
            instance = new CarrierWifiController();
        }
        return instance;
    }

    public static boolean isCarrierSsid(Context context, String ssid) {
        return ssid != null && CARRIER_SSID.equals(Utils.removeDoubleQuotes(ssid));
    }

    /** The campaign is on and today lies between its start and end dates. */
    public static boolean isActived() {
        long today = TimestampUtils.getServerDate();
        return Boolean.parseBoolean(Preferences.getOnlineSetting(UMengHelper.ONLINE_CONFIG.FREE_CHINANET_ACTIVE))
                && today >= Long.parseLong(Preferences.getOnlineSetting(UMengHelper.ONLINE_CONFIG.FREE_CHINANET_START_DATE, "0"))
                && today <= Long.parseLong(Preferences.getOnlineSetting(UMengHelper.ONLINE_CONFIG.FREE_CHINANET_END_DATE, "0"));
    }

    /** The campaign gives time today, and the days so far have not used up its total. */
    public static boolean isActivedToday() {
        if (!isActived() || !Boolean.parseBoolean(
                Preferences.getOnlineSetting(UMengHelper.ONLINE_CONFIG.FREE_CHINANET_ACTIVE_TODAY))) {
            return false;
        }
        int daily = Preferences.getOnlineSetting(UMengHelper.ONLINE_CONFIG.FREE_CHINANET_DURATION, 3600);
        int total = Preferences.getOnlineSetting(UMengHelper.ONLINE_CONFIG.FREE_CHINANET_DURATION_TOTAL, Integer.MAX_VALUE);
        long used = 0;
        DbHelper helper = OpenHelperManager.getHelper(AutoWifiApplication.getAppContext(), DbHelper.class);
        try {
            for (RemainTime day : helper.getRemainTimeDao()) {
                used += Math.max(0, daily - Math.min(day.local, day.remote));
            }
        } catch (SQLException e) {
            Logger.w(TAG, "remaining time not read", e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return used < total;
    }

    /**
     * Logs in at the portal once the carrier's network is joined and starts the countdown of the
     * day's time left; false when the portal refuses or no time is left.
     */
    public boolean login() {
        if (!isActivedToday()) {
            send(new Intent("com.evvetia.app.SDK_CONNECT_FAIL"));
            return false;
        }
        try {
            state(0);
            state(1);
            WifiInfo info = WifiUtil.getWifiInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            String body = ApiRequest.fetch(new HttpPost(PORTAL + "login?udid="
                    + AutoWifiApplication.getUDID() + "&ip=" + (ip & 0xff) + '.' + (ip >> 8 & 0xff) + '.'
                    + (ip >> 16 & 0xff) + '.' + (ip >>> 24)));
            state(2);
            long remote = new JSONObject(body).getLong("remain");
            RemainTime today = remainTime(remote, -1);
            long left = Math.min(today.local, today.remote);
            if (left <= 0) {
                send(new Intent("com.evvetia.app.SDK_CONNECT_FAIL"));
                return false;
            }
            send(new Intent("com.evvetia.app.SDK_CONNECT_SUCCESS"));
            startCountdown(left * 1000);
            return true;
        } catch (Exception e) {
            if (e instanceof HttpResponseException) {
                state(2); // the portal answered, not with 200
            }
            Logger.w(TAG, "carrier login failed", e);
            send(new Intent("com.evvetia.app.SDK_CONNECT_FAIL"));
            return false;
        }
    }

    /** Stops the countdown, keeps the time left and logs out at the portal. */
    public void disconnect() {
        synchronized (this) {
            if (timer == null) {
                return;
            }
            timer.cancel();
            timer = null;
        }
        send(new Intent("com.evvetia.app.COUNTDOWN_ON_STOP").putExtra("millis_until_finished", millisLeft));
        end();
    }

    private void startCountdown(final long millis) {
        sessionMillis = millis;
        millisLeft = millis;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (CarrierWifiController.this) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new CountDownTimer(millis, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            millisLeft = millisUntilFinished;
                            send(new Intent("com.evvetia.app.COUNTDOWN_ON_TICK").putExtra("millis_until_finished", millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            synchronized (CarrierWifiController.this) {
                                timer = null;
                            }
                            millisLeft = 0;
                            send(new Intent("com.evvetia.app.COUNTDOWN_ON_FINISH").putExtra("millis_until_finished", 0L));
                            end();
                        }
                    }.start();
                }
            }
        });
    }

    /** Keeps the local time left and reports the time used to the portal, off the main thread. */
    private void end() {
        final long left = millisLeft / 1000;
        final long used = (sessionMillis - millisLeft) / 1000;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    remainTime(-1, left);
                    new PhoenixHttpClient().execute(new HttpPost(PORTAL + "logout?udid="
                            + AutoWifiApplication.getUDID() + "&used=" + used)).getEntity().consumeContent();
                } catch (Exception e) {
                    Logger.w(TAG, "carrier logout failed", e);
                }
            }
        });
    }

    /** Today's row with the given remote or local time set (-1 keeps it); a new day starts full. */
    private RemainTime remainTime(long remote, long local) throws SQLException {
        DbHelper helper = OpenHelperManager.getHelper(AutoWifiApplication.getAppContext(), DbHelper.class);
        try {
            Dao<RemainTime, Integer> dao = helper.getRemainTimeDao();
            RemainTime today = dao.queryForId((int) TimestampUtils.getServerDate());
            if (today == null) {
                today = new RemainTime();
                today.date = (int) TimestampUtils.getServerDate();
                today.local = today.remote =
                        Preferences.getOnlineSetting(UMengHelper.ONLINE_CONFIG.FREE_CHINANET_DURATION, 3600);
            }
            if (remote >= 0) {
                today.remote = remote;
            }
            if (local >= 0) {
                today.local = local;
            }
            dao.createOrUpdate(today);
            return today;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private void state(int type) {
        send(new Intent("com.evvetia.app.SDK_CONNECT_STATE_CHANGE").putExtra("state_type", type));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(AutoWifiApplication.getAppContext()).sendBroadcast(intent);
    }
}
