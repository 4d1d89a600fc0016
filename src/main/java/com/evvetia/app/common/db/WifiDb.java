/*
 * Brings the offline_ap table up to date. It reads the highest stored version, asks the server for
 * the rows after it, and writes each returned row. The helper comes from OpenHelperManager and is
 * released in finally, so each getHelper is matched by exactly one releaseHelper.
 */
package com.evvetia.app.common.db;

import android.content.Context;

import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.common.util.UMengHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

import o.ApiRequest;
import o.Logger;

/** The offline password data, brought up to date from the app's server. */
public class WifiDb {
    private static final String TAG = "WifiDb";
    private static final String URL = "http://api.evvetia.com/api/v1/offline_data?version=";

    /** Asks for the rows newer than the newest held and stores them; on failure keeps what it has. */
    public static void updateOfflineData() {
        Context context = AutoWifiApplication.getAppContext();
        DbHelper helper = OpenHelperManager.getHelper(context, DbHelper.class);
        try {
            Dao<OfflineAp, Integer> dao = helper.getOfflineApDao();
            long version = dao.queryRawValue("SELECT MAX(version) FROM offline_ap");
            // The request carries the highest held version, e.g. 12 gives
            // "...offline_data?version=12".
            JSONArray aps = new JSONObject(ApiRequest.fetch(new HttpGet(URL + version)))
                    .getJSONArray("aps");
            for (int i = 0; i < aps.length(); i++) {
                JSONObject json = aps.getJSONObject(i);
                OfflineAp ap = new OfflineAp();
                ap.id = json.getInt("id");
                ap.version = json.getInt("version");
                ap.ssid = json.getString("ssid");
                // bssid is optional; when the key is absent, optString with a null fallback stores
                // null.
                ap.bssid = json.optString("bssid", null);
                ap.security = json.getInt("security");
                ap.password = json.getString("password");
                // id is the primary key, so a row sent again replaces the stored one instead of
                // adding a copy.
                dao.createOrUpdate(ap);
            }
            // The count is the number of rows received, and includes any that replaced rows
            // already held.
            Logger.i(TAG, "offline data: %d new rows after version %d", aps.length(), version);
            UMengHelper.logUpdateOfflineData();
        } catch (Exception e) {
            Logger.w(TAG, "offline data not updated", e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
