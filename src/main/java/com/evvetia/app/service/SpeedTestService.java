/*
 * A started service that times one HTTP GET of the URL held in the online setting, stores the
 * measured rate and announces it by broadcast. startTestSpeed queues the work, and IntentService
 * runs onHandleIntent on its worker thread, so the blocking download stays off the main thread.
 * Any failure, from the request itself to a non-200 answer, is logged and ends the run with
 * nothing stored or broadcast.
 */
package com.evvetia.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.UMengHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import java.io.InputStream;

import common.IoUtils;
import o.Logger;

/**
 * Measures the connection's speed by downloading the file of the online setting test_speed_url,
 * keeps it (Preferences.setSpeed) and broadcasts ACTION_TEST_SPEED_OVER (extra speed, bytes per
 * second).
 */
public class SpeedTestService extends IntentService {
    public static final String ACTION_TEST_SPEED_OVER = "com.evvetia.app.ACTION_TEST_SPEED_OVER";
    private static final String TAG = "SpeedTestService";

    public SpeedTestService() {
        super(TAG);
    }

    public static void startTestSpeed(Context context) {
        context.startService(new Intent(context, SpeedTestService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = Preferences.getOnlineSetting(UMengHelper.ONLINE_CONFIG.TEST_SPEED_URL);
        if (url == null) {
            Logger.w(TAG, "no speed test url");
            return;
        }
        InputStream in = null;
        try {
            // The clock starts before the request is sent, so the rate includes connection and
            // header time as well as the body.
            long start = SystemClock.elapsedRealtimeNanos();
            HttpResponse response = new PhoenixHttpClient().execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IllegalStateException("speed test answered " + response.getStatusLine().getStatusCode());
            }
            in = response.getEntity().getContent();
            byte[] buffer = new byte[8192];
            long bytes = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes += n;
            }
            // Clamped to one nanosecond so the division below can never be by zero. For example,
            // 4,000,000 bytes over 2,000,000,000 ns gives 4,000,000 × 1,000,000,000 /
            // 2,000,000,000 = 2,000,000 bytes per second.
            long nanos = Math.max(1, SystemClock.elapsedRealtimeNanos() - start);
            long speed = bytes * 1000000000L / nanos;
            Preferences.setSpeed(speed);
            sendBroadcast(new Intent(ACTION_TEST_SPEED_OVER).putExtra("speed", speed));
        } catch (Exception e) {
            Logger.w(TAG, "speed test failed", e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
