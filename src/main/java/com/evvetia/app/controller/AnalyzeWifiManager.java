/*
 * Groups the current scan by SSID and security, then makes ApConnection candidates for each group:
 * one per matching saved configuration, one for a carrier or open network, and password candidates
 * from the server. When offline, or when the server call fails, the passwords come from offline_ap
 * instead. The list is sorted by ApConnection's own ordering and published only if the run counter
 * still holds this run's number. The singleton keeps the last published list, and readers get a
 * copy.
 */
package com.evvetia.app.controller;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.brarofen.base.utils.ThreadPool;
import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.common.db.DbHelper;
import com.evvetia.app.common.db.OfflineAp;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.common.util.Utils;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.models.AccessPoint;
import com.evvetia.app.models.ApConnection;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import o.ApiRequest;
import o.Logger;

/**
 * Finds how each scanned network can be joined: saved configurations, open networks, passwords
 * known to the app's server (online) or to the offline data, and the carrier's networks. A run
 * broadcasts ANALYZING, then ANALYZE_RESULT_AVAILABLE (extra offline) and CONNECT_NUM_CHANGE
 * (extra num, the networks a one-click try can join).
 */
public class AnalyzeWifiManager {
    public static final String ACTION_ANALYZING = "com.evvetia.app.ANALYZING";
    public static final String ACTION_ANALYZE_RESULT_AVAILABLE = "com.evvetia.app.ANALYZE_RESULT_AVAILABLE";
    public static final String ACTION_CONNECT_NUM_CHANGE = "com.evvetia.app.CONNECT_NUM_CHANGE";
    private static final String TAG = "AnalyzeWifiManager";
    private static final String URL = "http://api.evvetia.com/api/v1/analyze";
    /**
     * Local ranks: saved configuration 8, password 6, open network 5 (written where it is used),
     * carrier 4; how they order the list is up to ApConnection's comparison.
     */
    static final int RANK_CONFIGURED = 8;
    static final int RANK_PASSWORD = 6;
    static final int RANK_CARRIER = 4;

    private static AnalyzeWifiManager instance;
    /**
     * volatile so that a list published on a pool thread is visible to other threads; it is only
     * ever replaced whole, never changed in place.
     */
    private volatile List<ApConnection> result = new ArrayList<ApConnection>();
    /** Each run takes the next number; a run whose number is no longer current is dropped. */
    private volatile int run;

    /**
     * Lazy creation is synchronized so two threads cannot each make an instance.
     */
    public static synchronized AnalyzeWifiManager getInstance() {
        if (instance == null) {
            instance = new AnalyzeWifiManager();
        }
        return instance;
    }

    /**
     * Starts a run on the pool from the main thread's next turn, so that a screen that starts it while
     * it starts up registers its receiver first.
     */
    public void startAnalyze(final boolean offline) {
        // The number is taken at once on the caller's thread, so a stopAnalyze or another start
        // made before the task runs already drops this run.
        final int current = next();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                analyze(offline, current);
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ThreadPool.execute(task);
            }
        });
    }

    /** Drops the run in progress: it broadcasts no result. */
    public synchronized void stopAnalyze() {
        // The increment makes run differ from every number already handed out, so each run in
        // flight fails its check before publishing.
        run++;
    }

    private synchronized int next() {
        return ++run;
    }

    public List<ApConnection> getAnalyzeResult() {
        return new ArrayList<ApConnection>(result);
    }

    /** Runs an analysis on the calling thread; false when it was stopped. */
    public boolean analyze(boolean offline) {
        // This path goes through the same counter, so a later start or stop makes it return false
        // and leaves the published list unchanged.
        return analyze(offline, next());
    }

    private boolean analyze(boolean offline, int current) {
        Context context = AutoWifiApplication.getAppContext();
        context.sendBroadcast(new Intent(ACTION_ANALYZING));
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Keys are SSID and security, e.g. "HomeNet/2"; LinkedHashMap keeps the order in which
        // networks were first seen.
        Map<String, AccessPoint> aps = new LinkedHashMap<String, AccessPoint>();
        Map<String, Set<String>> bssids = new LinkedHashMap<String, Set<String>>();
        List<ScanResult> scans = wifiManager.getScanResults();
        for (ScanResult scan : scans == null ? Collections.<ScanResult>emptyList() : scans) {
            // Hidden networks with no SSID and ad-hoc ([IBSS]) networks are skipped.
            if (scan.SSID == null || scan.SSID.length() == 0 || scan.capabilities.contains("[IBSS]")) {
                continue;
            }
            String key = scan.SSID + '/' + WifiUtil.getSecurity(scan);
            // The first scan under a key creates the AccessPoint, and every scan, the first
            // included, updates it and adds its BSSID. Two BSSIDs broadcasting "HomeNet" with the
            // same security therefore give one AccessPoint with two BSSIDs.
            if (aps.get(key) == null) {
                aps.put(key, new AccessPoint(scan));
                bssids.put(key, new HashSet<String>());
            }
            aps.get(key).update(scan);
            bssids.get(key).add(scan.BSSID);
        }
        List<ApConnection> connections = new ArrayList<ApConnection>();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        for (AccessPoint ap : aps.values()) {
            for (WifiConfiguration config : configs == null ? Collections.<WifiConfiguration>emptyList() : configs) {
                // Saved SSIDs are quoted, hence removeDoubleQuotes; each saved configuration that
                // matches adds its own candidate.
                if (ap.ssid.equals(Utils.removeDoubleQuotes(config.SSID)) && ap.security == WifiUtil.getSecurity(config)) {
                    // A new AccessPoint carries the configuration, so the shared one in the map,
                    // which later candidates also use, gets no config.
                    AccessPoint configured = new AccessPoint();
                    configured.ssid = ap.ssid;
                    configured.security = ap.security;
                    configured.rssi = ap.rssi;
                    configured.config = config;
                    connections.add(connection(configured, ApConnection.Type.WIFICONFIG, null, RANK_CONFIGURED));
                }
            }
            // The carrier test comes first, so an open carrier network gets only the CARRIER
            // candidate and not an AUTO one as well.
            if (CarrierWifiController.isCarrierSsid(context, ap.ssid)) {
                connections.add(connection(ap, ApConnection.Type.CARRIER, "", RANK_CARRIER));
            } else if (ap.security == 0) {
                connections.add(connection(ap, ApConnection.Type.AUTO, "", 5));
            }
        }
        List<ApConnection> known = null;
        // known stays null when the server is not asked or fails; the broadcast's offline extra
        // reports the mode asked for, not the source that answered.
        if (!offline) {
            try {
                known = online(aps, bssids);
            } catch (Exception e) {
                Logger.w(TAG, "online analysis failed, using the offline data", e);
            }
        }
        if (known == null) {
            known = offline(context, aps, bssids);
        }
        connections.addAll(known);
        // Counted before the stop check, so a run that is dropped is still logged.
        UMengHelper.logFindPasswordNum(known.size());
        Collections.sort(connections);
        // run is volatile, so this read sees any later start or stop even without the lock.
        if (current != run) {
            return false;
        }
        result = connections;
        context.sendBroadcast(new Intent(ACTION_ANALYZE_RESULT_AVAILABLE).putExtra("offline", offline));
        // SSIDs go into a set, so a network with several joinable candidates counts once.
        Set<String> connectable = new HashSet<String>();
        for (ApConnection connection : connections) {
            if (TryWifiManager.isConnectable(connection)) {
                connectable.add(connection.getSSID());
            }
        }
        context.sendBroadcast(new Intent(ACTION_CONNECT_NUM_CHANGE).putExtra("num", connectable.size()));
        return true;
    }

    private static ApConnection connection(AccessPoint ap, ApConnection.Type type, String password, int rank) {
        ApConnection connection = new ApConnection();
        connection.ap = ap;
        connection.type = type;
        connection.password = password;
        connection.localRank = rank;
        return connection;
    }

    /** Asks the app's server for the passwords it knows of the networks and BSSIDs seen. */
    private static List<ApConnection> online(Map<String, AccessPoint> aps, Map<String, Set<String>> bssids)
            throws Exception {
        JSONArray request = new JSONArray();
        for (Map.Entry<String, AccessPoint> entry : aps.entrySet()) {
            // Open networks are left out of the request, since they have no password to look up.
            if (entry.getValue().security != 0) {
                request.put(new JSONObject().put("ssid", entry.getValue().ssid)
                        .put("security", entry.getValue().security)
                        .put("bssids", new JSONArray(bssids.get(entry.getKey()))));
            }
        }
        HttpPost post = new HttpPost(URL);
        post.setEntity(new StringEntity(new JSONObject().put("aps", request).toString(), "UTF-8"));
        // Each answer entry is matched back by its "ssid/security" key; entries for a pair that
        // was not seen are skipped.
        JSONArray answer = new JSONObject(ApiRequest.fetch(post)).getJSONArray("aps");
        List<ApConnection> known = new ArrayList<ApConnection>();
        for (int i = 0; i < answer.length(); i++) {
            JSONObject json = answer.getJSONObject(i);
            AccessPoint ap = aps.get(json.getString("ssid") + '/' + json.getInt("security"));
            if (ap == null) {
                continue;
            }
            // Only a type equal to MANUAL's int value gives MANUAL; any other value gives AUTO.
            ApConnection connection = connection(ap, json.getInt("type") == ApConnection.Type.MANUAL.toIntValue()
                    ? ApConnection.Type.MANUAL : ApConnection.Type.AUTO, json.getString("password"), RANK_PASSWORD);
            // Optional fields fall back to 0 or false when the server leaves them out.
            connection.serverRank = json.optInt("rank");
            connection.connectNum = json.optLong("connect_num");
            connection.needExtraAuth = json.optBoolean("need_extra_auth");
            connection.share = json.optBoolean("share");
            known.add(connection);
        }
        return known;
    }

    /** The offline data's passwords of the networks seen, those of a BSSID seen first. */
    private static List<ApConnection> offline(Context context, Map<String, AccessPoint> aps,
            Map<String, Set<String>> bssids) {
        List<ApConnection> known = new ArrayList<ApConnection>();
        DbHelper helper = OpenHelperManager.getHelper(context, DbHelper.class);
        try {
            for (Map.Entry<String, AccessPoint> entry : aps.entrySet()) {
                AccessPoint ap = entry.getValue();
                if (ap.security == 0) {
                    continue;
                }
                for (OfflineAp row : helper.getOfflineApDao().queryForEq("ssid", ap.ssid)) {
                    if (row.security == ap.security) {
                        ApConnection connection = connection(ap, ApConnection.Type.AUTO, row.password, RANK_PASSWORD);
                        // serverRank is 1 when the row's BSSID was seen in this scan and 0
                        // otherwise, so rows for the very access point nearby are marked apart
                        // from rows for other places with the same SSID.
                        connection.serverRank = bssids.get(entry.getKey()).contains(row.bssid) ? 1 : 0;
                        known.add(connection);
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "offline data not read", e);
        } finally {
            // Matches the getHelper above, whatever happened in the loop.
            OpenHelperManager.releaseHelper();
        }
        return known;
    }
}
