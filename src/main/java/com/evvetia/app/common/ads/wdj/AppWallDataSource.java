/*
 * Loads advertised apps page by page from a remote ads API into one shared, growing list. fetch
 * builds a query from online settings, asks only for the apps still missing up to a configured
 * cap, and queues a Volley string request. The response is parsed with Gson and appended. Whether
 * the request succeeds, fails or returns unparsable text, the fetching flag is cleared and the
 * single registered listener is told to reread getData.
 */
package com.evvetia.app.common.ads.wdj;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.StringRequest;
import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.common.prefs.Preferences;
import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.Logger;

public class AppWallDataSource {
    private final static String TAG = "AppWallDataSource";

    /**
     * Lazily created with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile AppWallDataSource instance = null;

    private List<App> data;

    /**
     * True while a request is in flight, so overlapping fetch calls do nothing.
     */
    private boolean fetching;

    private RequestQueue requestQueue;

    private OnDataChangedListener onDataChangedListener;

    private AppWallDataSource() {
        data = new ArrayList<App>();
        fetching = false;

        final File cacheDir = AutoWifiApplication.getAppContext().getCacheDir();
        // Responses are cached on disk under the app cache dir, and two network dispatcher threads
        // serve the queue.
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir),
                new BasicNetwork(new HttpClientStack(new PhoenixHttpClient())), 2);
    }

    public static AppWallDataSource getInstance() {
        if (instance == null) {
            synchronized (AppWallDataSource.class) {
                if (instance == null) {
                    instance = new AppWallDataSource();
                }
            }
        }
        return instance;
    }

    public void setOnDataChangedListener(
            final OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    private void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    /**
     * Returns early while a request is pending or once the list already holds the configured
     * number of apps.
     */
    public synchronized void fetch() {
        if (fetching) {
            return;
        }

        final int adsAppCount = Preferences.getOnlineSetting("ads_app_count", 30);
        if (data.size() >= adsAppCount) {
            return;
        }

        String ch = AutoWifiApplication.getSource();
        String page = Preferences.getOnlineSetting("ads_page", "mobile");
        String area = Preferences.getOnlineSetting("ads_area", "allapps");

        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("http").authority("apps.brarofen.com").path("/api/v1/ads");
        // Paging example: with 10 apps held and a cap of 30, start is 10 and max is 20.
        builder.appendQueryParameter("start", Integer.toString(data.size()));
        builder.appendQueryParameter("max", Integer.toString(adsAppCount - data.size()));
        builder.appendQueryParameter("u", AutoWifiApplication.getUDID());
        builder.appendQueryParameter("page", page);
        builder.appendQueryParameter("area", area);
        builder.appendQueryParameter("ch", ch);
        builder.appendQueryParameter("pos", "m/autowifi");
        builder.appendQueryParameter("path", "category.json");
        builder.appendQueryParameter("opt_fields",
                "imprUrl,icons.px256,title,tagline,packageName,apks.downloadUrl.url,apks.size,apks.md5");

        Logger.d(TAG, "Request HTTP URL: %s", builder.build().toString());
        requestQueue.add(new StringRequest(builder.build().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this on the main thread by default; clearing the flag here lets
                // the next fetch proceed.
                fetching = false;
                try {
                    // Parsed apps are appended after those loaded earlier rather than replacing
                    // them.
                    Collections.addAll(data, new Gson().fromJson(response, App[].class));
                    notifyDataChanged();
                } catch (final JsonSyntaxException e) {
                    Logger.d(TAG, "parse response failed", e);
                    // The listener is still notified after a parse failure, so callers learn the
                    // fetch ended even though nothing was added.
                    notifyDataChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fetching = false;
                Logger.e(TAG, "http error", error);
                notifyDataChanged();
            }
        }));
        // Set after the request is queued; the method's lock keeps a second fetch from running
        // before this line.
        fetching = true;
        requestQueue.start();
    }

    /**
     * Returns the live list itself, so callers see later appends without calling again.
     */
    public List<App> getData() {
        return data;
    }

    /**
     * Gson fills these public fields by matching JSON keys, which mirror the paths listed in
     * opt_fields.
     */
    public static class App {
        public AppIcons icons;
        public AppApk[] apks;
        public String title;
        public String tagline;
        public String packageName;
        public String imprUrl;
    }

    public static class AppApk {
        public AppApkUrl downloadUrl;
        public String md5;
        public String size;
        public float bytes;
    }

    public static class AppIcons {
        public String px256;
    }

    public static class AppApkUrl {
        public String url;
    }

    public interface OnDataChangedListener {
        void onChanged();
    }
}
