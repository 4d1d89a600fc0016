/*
 * Shows a market screen with three lists of recommended apps, fixed entries and games, and lets
 * the user download or install each one. Static state is shared by every instance: Volley request
 * and image queues, the three item lists, and a weak reference to the newest activity. initHttp
 * builds the queues once, then fills the lists: remote app ads, fixed entries parsed from an
 * online setting, and remote game recommendations. Each response refreshes the adapter of the
 * current activity, and download status and progress callbacks update the install buttons of
 * visible cards.
 */
package com.evvetia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.R;
import com.evvetia.app.activity.base.BaseFragmentActivity;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.AppUtils;
import com.evvetia.app.common.util.UMengHelper;
import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import lib.DownloadInfo;
import o.ChannelUtils;
import o.LruImageCache;
import o.Logger;

public class MarketActivity extends BaseFragmentActivity implements AppUtils.AppStatusChangedObserver {

    private static final String TAG = "MarketActivity";

    /**
     * Opens the market only when the ads preference allows it, and fades in with the same pair of
     * animations that finish uses on the way out.
     */
    public static void show(Activity parent) {
        if (Preferences.allowToShowAds() == false) return;
        Intent intent = new Intent(parent, MarketActivity.class);
        parent.startActivity(intent);
        parent.overridePendingTransition(R.anim.market_fade_in, R.anim.market_fade_out);
    }

    /**
     * Weak, so a response that arrives after the screen is gone finds null instead of holding a
     * dead activity; each onCreate replaces it with the newest instance.
     */
    private static WeakReference<MarketActivity> currentMarketActivity;
    /**
     * Created once, when the class is first used, so the online settings it reads are fixed for
     * the life of the process.
     */
    private static final DataSource dataSource = new DataSource();

    static class DataSource {

        /**
         * Online settings with local defaults; the counts cap how many entries the two remote
         * fetches may collect.
         */
        private final int MAX_APP_CNT = Preferences.getOnlineSetting("ads_app_count", 4);
        private final int MAX_GAME_CNT = Preferences.getOnlineSetting("ads_game_count", 10);
        /**
         * A JSON array of App entries; its default "[]" yields no fixed entries.
         */
        private final String CONST_APPS = Preferences.getOnlineSetting("ads_game_const", "[]");
        private final String GAME_LABEL = Preferences.getOnlineSetting("ads_game_label", "热门游戏");
        final DecimalFormat df = new DecimalFormat("#.##");
        /**
         * Package names of the fixed entries; fetchGames skips any game whose package is in this
         * set.
         */
        private final Set<String> constPackageNames = new HashSet<>();

        private DataSource() {
        }

        /**
         * Reaches the list through the weak reference, so it does nothing if no activity exists or
         * the adapter is not built yet.
         */
        private void notifyDataChanged() {
            if (currentMarketActivity == null) return;
            MarketActivity marketActivity = currentMarketActivity.get();
            if (marketActivity != null && marketActivity.contentAdapter != null) {
                marketActivity.contentAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Asks only for the missing entries: with a cap of 4 and 1 app already held, start is 1
         * and max is 3. Once the cap is reached, no request is sent.
         */
        private void fetchApps(final Context context) {
            if (apps.size() >= MAX_APP_CNT) return;
            String channel = ChannelUtils.getChannel(context);
            String page = Preferences.getOnlineSetting("ads_page", "recommend");
            String area = Preferences.getOnlineSetting("ads_area", "messential");
            Uri.Builder uri = new Uri.Builder();
            uri.scheme("https").authority("apps.brarofen.com").path("/api/v1/ads");
            uri.appendQueryParameter("start", Integer.toString(apps.size()));
            uri.appendQueryParameter("max", Integer.toString(MAX_APP_CNT - apps.size()));
            uri.appendQueryParameter("u", AutoWifiApplication.getUDID());
            uri.appendQueryParameter("page", page);
            uri.appendQueryParameter("area", area);
            uri.appendQueryParameter("ch", channel);
            uri.appendQueryParameter("pos", "m/autowifi");
            uri.appendQueryParameter("path", "category.json");
            // Limits the response to the fields that App and its nested classes map.
            uri.appendQueryParameter("opt_fields", "imprUrl,icons.px256,title,tagline,packageName,apks.downloadUrl.url,apks.size,apks.md5");
            StringRequest request = new StringRequest(uri.build().toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Gson maps the JSON array straight onto App; a parse error is only logged
                        // and leaves the list as it was.
                        App[] rspApps = new Gson().fromJson(response, App[].class);
                        Collections.addAll(apps, rspApps);
                        notifyDataChanged();
                    } catch (JsonSyntaxException e) {
                        Logger.debug(TAG, "parse response failed", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger.error(TAG, "http error", volleyError);
                }
            });
            requestQueue.add(request);
        }

        /**
         * Synchronous, and runs only while consts is empty. Because initHttp calls it before the
         * game request is queued, constPackageNames is filled before any game response is
         * filtered.
         */
        private void fetchConsts() {
            if (consts.size() > 0) return;
            App[] rspApps = new Gson().fromJson(CONST_APPS, App[].class);
            if (rspApps == null || rspApps.length == 0) return;
            for (App app : rspApps) {
                constPackageNames.add(app.packageName);
            }
            Collections.addAll(consts, rspApps);
            notifyDataChanged();
        }

        /**
         * Pages the same way as fetchApps: start is the number of games held and count is the
         * remaining room under MAX_GAME_CNT.
         */
        private void fetchGames(final Context context) {
            if (games.size() >= MAX_GAME_CNT) return;
            String udid = AutoWifiApplication.getUDID();
            String channel = ChannelUtils.getChannel(context);
            Uri.Builder uri = new Uri.Builder().scheme("https").authority("games.brarofen.com")
                    .path("/api/v1/game/launcher/recommendation/get");
            uri.appendQueryParameter("start", Integer.toString(games.size()));
            uri.appendQueryParameter("u", udid);
            uri.appendQueryParameter("ch", channel);
            uri.appendQueryParameter("pos", "m/autowifi");
            uri.appendQueryParameter("count", Integer.toString(MAX_GAME_CNT - games.size()));
            StringRequest request = new StringRequest(uri.build().toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GameResponse gameResponse = new Gson().fromJson(response, GameResponse.class);
                        // Each case carries its package name and reason outside the nested App, so
                        // they are copied into it below.
                        GameResponseCase[] cases = gameResponse.case0;
                        if (cases == null || cases.length <= 0) return;
                        for (GameResponseCase grc : cases) {
                            if (constPackageNames.contains(grc.packageName)) continue;
                            App info = grc.appLiteInfo;
                            info.packageName = grc.packageName;
                            info.tagline = grc.reason;
                            for (AppApk apk : info.apks) {
                                if (TextUtils.isEmpty(apk.size)) {
                                    // Fills a missing size from the byte count in megabytes with
                                    // at most two decimals, so 1572864 bytes becomes "1.5M" and
                                    // 5242880 becomes "5M".
                                    apk.size = String.format("%sM", df.format(apk.bytes / 1024.0f / 1024.0f));
                                }
                            }
                            games.add(info);
                        }
                        notifyDataChanged();
                    } catch (JsonSyntaxException e) {
                        Logger.debug(TAG, "parse game response failed", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger.error(TAG, "http error", volleyError);
                }
            });
            requestQueue.add(request);
        }

    }

    /**
     * Static, so the fetched data outlives a single activity; later visits show it at once, and
     * the fetch methods only top it up.
     */
    private final static List<App> apps = new ArrayList<App>();
    private final static List<App> consts = new ArrayList<App>();
    private final static List<App> games = new ArrayList<App>();
    /**
     * Maps each card view to its binding. Weak keys let discarded views drop out, and
     * onProgressChanged walks the values to find cards for a package.
     */
    private final WeakHashMap<View, AppViewProvider.TagData> observers = new WeakHashMap<View, AppViewProvider.TagData>();

    private ListView contentList;
    private ListAdapter contentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initHttp, whose callbacks refresh the list through this reference.
        currentMarketActivity = new WeakReference<MarketActivity>(this);
        setContentView(R.layout.activity_market);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        bar.setTitle(R.string.back);
        // Builds the shared queues and starts the fetches on the first visit; later visits return
        // early and keep the data already held.
        initHttp(this);
        initListView();
        // Logs the page view to analytics.
        UMengHelper.logShowMarketPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.market, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop in onPause, so queued requests and image loads only run while the
        // screen is in front.
        requestQueue.start();
        AppUtils.APP_STATUS_CHANGED_OBSERVER_LIST.add(this);
        // Refreshes because install or download states may have changed while the screen was
        // paused.
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        requestQueue.stop();
        AppUtils.APP_STATUS_CHANGED_OBSERVER_LIST.remove(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same fade pair that show uses on entry.
        overridePendingTransition(R.anim.market_fade_in, R.anim.market_fade_out);
    }

    private static Handler handler;
    private static RequestQueue requestQueue;
    private static final int IMAGE_CACHE_CAPACITY = 10 * 1024 * 1024; // 10M
    private static ImageLoader.ImageCache imageCache;
    private static ImageLoader imageLoader;

    /**
     * Must run on the main thread, because new Handler() binds to the calling thread's looper and
     * Volley delivers callbacks on the main thread. The handler is assigned last and serves as the
     * done-once flag.
     */
    public static void initHttp(Context context) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("use this on ui-thread!");
        }
        if (handler != null) return;
        // Two network threads, with responses cached in the app cache directory.
        requestQueue = new RequestQueue(new DiskBasedCache(context.getCacheDir()),
                new BasicNetwork(new HttpClientStack(new PhoenixHttpClient())), 2);
        imageCache = new LruImageCache(IMAGE_CACHE_CAPACITY);
        imageLoader = new ImageLoader(requestQueue, imageCache);
        handler = new Handler();
        dataSource.fetchApps(context);
        dataSource.fetchConsts();
        dataSource.fetchGames(context);
    }

    private void initListView() {
        contentList = (ListView) findViewById(R.id.content_list);
        contentAdapter = new ListAdapter();
        contentList.setAdapter(contentAdapter);
    }

    /**
     * Gson target for one entry of the ads response, the fixed-entries setting and a game's nested
     * info.
     */
    public static class App {
        // 测数
        public String imprUrl;
        // 图标
        public AppIcons icons;
        // 标题
        public String title;
        // 标语
        public String tagline;
        // 包名
        public String packageName;
        // 下载
        public AppApk[] apks;
    }

    public static class AppIcons {
        public String px256;
    }

    public static class AppApk {
        public AppApkUrl downloadUrl;
        public String size;
        public String md5;
        /**
         * Raw size, used only when size comes back empty.
         */
        public float bytes;
    }

    public static class AppApkUrl {
        public String url;
    }

    public static class GameResponse {
        public GameResponseCase[] case0;
    }

    public static class GameResponseCase {
        public String packageName;
        public String reason;
        public App appLiteInfo;
    }

    /**
     * Sends the impression GET and ignores the result: every response parses to a null success and
     * nothing is delivered, and errors are dropped.
     */
    private static void ping(String trackUrl) {
        if (TextUtils.isEmpty(trackUrl)) return;
        Request request = new Request(Request.Method.GET, trackUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                return Response.success(null, null);
            }

            @Override
            protected void deliverResponse(Object response) {
            }
        };
        requestQueue.add(request);
    }

    /**
     * May be called off the main thread, so the refresh is posted to the UI thread.
     */
    @Override
    public void onStatusChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onProgressChanged(final DownloadInfo progress) {
        final String fileName = progress.fileName;
        // Converts progress to a whole percent, for example 30 of 120 bytes gives 25.
        final long percent = progress.downloaded * 100L / progress.total;
        // Takes the text between the last '/' and the last '-' as the package name, so
        // "/dl/com.example.game-12.apk" gives "com.example.game".
        final String packageName = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.lastIndexOf('-'));
        if (TextUtils.isEmpty(packageName)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Collection<AppViewProvider.TagData> values = observers.values();
                for (AppViewProvider.TagData tag : values) {
                    // Only cards bound to the same package are updated; the others keep their
                    // text.
                    if (tag.app == null || packageName.equals(tag.app.packageName) == false) continue;
                    tag.onDownloadProgressChanged((int) percent);
                }
            }
        });
    }

    /**
     * Lets the adapter treat app cards and the separator the same way: each provider fills or
     * builds the row view for its item.
     */
    interface IViewProvider {
        public abstract View provide(View view, ViewGroup parent);
    }

    /**
     * Binds one App to a card view and its install button.
     */
    class AppViewProvider implements IViewProvider {

        private final App app;

        public AppViewProvider(App app) {
            this.app = app;
        }

        @Override
        public View provide(View view, ViewGroup parent) {
            if (view == null || (view.getTag() instanceof AppViewProvider) == false) {
                view = getLayoutInflater().inflate(R.layout.app_card, parent, false);
                NetworkImageView nivIcon = (NetworkImageView) view.findViewById(R.id.app_icon);
                nivIcon.setDefaultImageResId(R.color.translucent_black);
            }
            Button instBtn = (Button) view.findViewById(R.id.app_install);
            AppUtils.AppStatus status = AppUtils.getAppStatus(app.packageName, false);
            // A null status means nothing is known for the package, and it is shown as
            // installable. Installed and downloading disable the button; any other state offers
            // install again.
            if (instBtn.getTag() != status || status == null) {
                if (status == null) {
                    instBtn.setEnabled(true);
                    instBtn.setText(R.string.market_app_install);
                } else if (status.installed) {
                    instBtn.setEnabled(false);
                    instBtn.setText(R.string.market_app_installed);
                } else if (status.downloadStatus == AppUtils.AppDownloadStatus.Downloading) {
                    instBtn.setEnabled(false);
                    instBtn.setText(R.string.market_app_downloading);
                } else {
                    instBtn.setEnabled(true);
                    instBtn.setText(R.string.market_app_install);
                }
            }
            Object tag = view.getTag();
            TagData tagData = tag instanceof TagData ? (TagData) tag : null;
            // Rebinds only when the view is new or was showing another App, so icon, texts and
            // click handler are not reset on every refresh. A new binding is registered in
            // observers so progress updates can reach its button.
            if (tagData == null || tagData.app != app) {
                if (tagData == null) {
                    tagData = new TagData();
                    observers.put(view, tagData);
                }
                tagData.app = app;
                tagData.instBtn = instBtn;
                view.setTag(tagData);
                NetworkImageView nivIcon = (NetworkImageView) view.findViewById(R.id.app_icon);
                nivIcon.setImageUrl(app.icons.px256, imageLoader);
                ((TextView) view.findViewById(R.id.app_title)).setText(app.title);
                ((TextView) view.findViewById(R.id.app_size)).setText(app.apks[0].size);
                ((TextView) view.findViewById(R.id.app_tag_line)).setText(app.tagline);
                instBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.AppStatus status = AppUtils.getAppStatus(app.packageName, true);
                        // If the package is already downloaded, it tries to install first and
                        // returns on success; when the install fails or nothing is downloaded yet,
                        // it falls through and starts a download.
                        if (status.downloadStatus == AppUtils.AppDownloadStatus.Downloaded) {
                            Logger.debug(TAG, "package " + status.packageName + " downloaded");
                            // 已经下载, 尝试安装
                            if (AppUtils.install(status.path)) {
                                Logger.debug(TAG, "package " + status.packageName + " install success");
                                return;
                            } else {
                                Logger.debug(TAG, "package " + status.packageName + " install failed");
                            }
                        } else {
                            Logger.debug(TAG, "package " + status.packageName + " need download");
                        }
                        // 未下载或安装失败, 开始下载
                        AppUtils.startDownload(AppViewProvider.this.app);
                    }
                });
            }
            return view;
        }

        /**
         * Stored as the card view's tag: the App it shows and its button, for progress updates.
         */
        class TagData {
            public App app;
            public Button instBtn;

            private TagData() {
            }

            public void onDownloadProgressChanged(int percent) {
                instBtn.setText(percent + "%");
            }
        }
    }

    /**
     * Builds the labelled row that separates the app ads from the fixed entries and games.
     */
    class SeperatorViewProvider implements IViewProvider {

        private final String label;

        public SeperatorViewProvider(String label) {
            this.label = label;
        }

        @Override
        public View provide(View view, ViewGroup parent) {
            // Tags the view with the class object so a recycled separator view is recognised and
            // reused.
            if (view == null || view.getTag() != SeperatorViewProvider.class) {
                view = LayoutInflater.from(MarketActivity.this).inflate(R.layout.market_seperator, parent, false);
                view.setTag(SeperatorViewProvider.class);
            }
            ((TextView) view.findViewById(R.id.label)).setText(label);
            return view;
        }
    }

    class ListAdapter extends BaseAdapter {
        /**
         * Weak keys, the App objects themselves, let a provider be reused for the same item. The
         * impression ping in getView fires only when a provider is first created, so once per item
         * for each adapter.
         */
        private final WeakHashMap<Object, IViewProvider> viewProviders = new WeakHashMap<Object, IViewProvider>();
        /**
         * The separator always shows the game label from the online settings.
         */
        private final IViewProvider sepProvider = new SeperatorViewProvider(dataSource.GAME_LABEL);

        /**
         * Adds one row for the separator, but only when there are fixed entries or games. With 4
         * apps, 2 fixed entries and 10 games, the count is 17.
         */
        @Override
        public int getCount() {
            int cnt = apps.size() + consts.size() + games.size();
            if (cnt == apps.size()) return cnt;
            return cnt + 1;
        }

        /**
         * Layout is apps, separator, fixed entries, games. With 4 apps and 2 fixed entries,
         * positions 0 to 3 are apps, 4 is the separator (null), 5 and 6 are fixed entries, and 7
         * onward are games.
         */
        @Override
        public Object getItem(int position) {
            if (position < apps.size()) {
                return apps.get(position);
            } else if (position == apps.size()) {
                return null;
            } else if (position < apps.size() + 1 + consts.size()) {
                return consts.get(position - apps.size() - 1);
            } else if (position < apps.size() + 1 + consts.size() + games.size()) {
                return games.get(position - apps.size() - 1 - consts.size());
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            IViewProvider provider = null;
            // The separator's item is null, which is never stored as a key, so it falls through to
            // the shared separator provider.
            if (viewProviders.containsKey(item)) {
                provider = viewProviders.get(item);
            } else if (item instanceof App) {
                provider = new AppViewProvider((App) item);
                ping(((App) item).imprUrl);
                viewProviders.put(item, provider);
            } else {
                provider = sepProvider;
            }
            return provider.provide(convertView, parent);
        }

        private ListAdapter() {
        }
    }
}
