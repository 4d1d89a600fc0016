/*
 * Shows the main Wi-Fi screen: a one-click header fragment half the screen tall, above a list of
 * scanned access points split into direct-connect, needs-password and carrier groups. While the
 * activity is resumed, broadcasts from the system and from the local broadcast manager go first to
 * the one-click fragment and then to handleIntent, and most of them lead to updateApList.
 * updateApList rebuilds the AP list from the scan results and may start local or online password
 * analysis. receiveAnalyzeResult later merges the returned connections into connectionMap and
 * regroups the list through splitApList. The adapter holds references to the three group lists,
 * the connection map and the requested-SSID set, so all of these are changed in place and never
 * replaced after bindUI.
 */
package com.evvetia.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.R;
import com.evvetia.app.activity.base.BaseFragmentActivity;
import com.evvetia.app.adapters.AccessPointListAdapter;
import com.evvetia.app.common.MuceLogger;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.db.DbHelper;
import com.evvetia.app.common.db.RemainTime;
import com.evvetia.app.common.event.PerformUserActionEvent;
import com.evvetia.app.common.event.WifiEventBus;
import com.evvetia.app.common.util.ActionBarHelper;
import com.evvetia.app.common.util.AnimationUtils;
import com.evvetia.app.common.util.SignalComparator;
import com.evvetia.app.common.util.TimestampUtils;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.controller.AnalyzeWifiManager;
import com.evvetia.app.controller.CarrierWifiController;
import com.evvetia.app.fragment.BaseFragment;
import com.evvetia.app.fragment.OneClickFragment;
import com.evvetia.app.fragment.dialog.ConfirmAndCancelDialogFragment;
import com.evvetia.app.models.AccessPoint;
import com.evvetia.app.models.ApConnection;
import com.evvetia.app.models.MultiMap;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.brarofen.satellite.fragment.UpgradeDialogFragment;
import com.brarofen.upgradesdk.UpgradeResponse;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import o.ConfigUtil;
import o.FeedbackHelper;
import o.Logger;
import o.UpgradeCallback;
import o.UpgradeManager;
import o.UpgradeSupport;

/**
 * Also acts as the fragments' interaction listener: ACTION_CANCEL_CONNECT goes to the one-click
 * fragment, and any other tag refreshes the AP list with analysis.
 */
public class NewMainActivity extends BaseFragmentActivity implements BaseFragment.OnFragmentInteractionListener {

    /**
     * Tag from the one-click fragment; onFragmentInteraction turns it into cancelOrDisconnect
     * instead of a list refresh.
     */
    public static final String ACTION_CANCEL_CONNECT = "action_cancel_connect";
    /**
     * Not checked explicitly: any tag other than ACTION_CANCEL_CONNECT, this one included, runs
     * updateApList(true).
     */
    public static final String ACTION_REFRESH = "action_refresh";
    /***
     * 显示分享对话框需要连接成功次数
     */
    public static final int SHOW_SHARE_DIALOG_TIMES = 5;
    /**
     * 未识别的AP的阈值
     * 超过此值，则到线上分析
     */
    public static final int UNKNOWN_AP_MAX = 5;
    /**
     * Rebuilt from scratch on every updateApList call: one entry per SSID result that no earlier
     * entry in the same scan absorbed, in scan order. splitApList reads it to fill the adapter
     * groups.
     */
    public LinkedList<AccessPoint> originApList = new LinkedList<AccessPoint>();
    /**
     * 记录最新的SSID
     */
    private String ssid;
    /**
     * This list and the two below are handed to the adapter in bindUI, so they must only be
     * cleared and refilled, never reassigned, or the adapter would keep showing stale lists.
     */
    private LinkedList<AccessPoint> directConnectList;
    private LinkedList<AccessPoint> needPasswordList;
    private LinkedList<AccessPoint> carriersList;
    private AccessPointListAdapter accessPointListAdapter;

    private OneClickFragment oneKeyFragment;
    /**
     * Known ways to connect, keyed by SSID and shared with the adapter. It is never cleared here,
     * so analysis results and the AUTO entries made for open networks build up across refreshes.
     */
    private MultiMap<String, ApConnection> connectionMap = new MultiMap<String, ApConnection>();
    /**
     * 当前界面中包含的所有AP的Map
     */
    private MultiMap<String, AccessPoint> apMap = new MultiMap<String, AccessPoint>();
    private ActionBarHelper helper;
    /**
     * SSIDs already included in an online analysis run. Nothing here removes entries, so once an
     * SSID is in the set it no longer counts as unknown for the auto-analyze threshold.
     */
    private Set<String> requestSsidSet = new HashSet<String>();
    /**
     * One instance is registered with both the system and the local broadcast manager in onResume
     * and removed from both in onPause.
     */
    private BroadcastReceiver receiver = new Receiver();

    /**
     * 是否第一次启动,第一次启动会有加载等待
     */
    private boolean isInit = true;

    /**
     * 记录当前wifi状态
     */
    private WifiState wifiState = WifiState.WIFI_STATE_DISCONNECTED;
    /**
     * Orders each of the three adapter groups in sortAdapterList; SignalComparator decides the
     * order.
     */
    private Comparator<AccessPoint> signalComparator = new SignalComparator();
    /**
     * loading的ViewGroup
     */
    ViewGroup loading;
    TextView loadingTips;
    ImageView loadingIcon;
    ListView listView;
    /**
     * Makes the carrier-AP analytics event fire at most once per activity instance; splitApList
     * sets it after the first carrier AP is shown.
     */
    private boolean loggedShowChinanet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: bindUI creates the views, the lists and the first noNetwork value,
        // and switchLoading and updateApList both depend on them.
        super.onCreate(savedInstanceState);
        Preferences.setActive(true);
        AutoWifiApplication.init();
        bindUI();
        switchLoading();
        updateApList(true);
        if (UpgradeSupport.isAvailable() && Preferences.getCheckUpdateOnStarting()) {
            // The upgrade check runs only when upgrade support is available and the check-on-start
            // preference is on.
            UpgradeManager.getInstance().checkUpgrade(new UpgradeCallback() {

                @Override
                public void onResponse(UpgradeResponse result) {
                    // A null response is ignored, and of the upgrade types only INCREMENTAL and
                    // NORMAL open the dialog.
                    if (result == null) {
                        return;
                    }
                    UpgradeResponse.UpgradeType upgradeType = result.getUpgradeType();
                    if (upgradeType == UpgradeResponse.UpgradeType.INCREMENTAL || upgradeType == UpgradeResponse.UpgradeType.NORMAL) {
                        UpgradeDialogFragment.newInstance(result).show(getSupportFragmentManager(), UpgradeDialogFragment.class.getSimpleName());
                    }
                }
            });
        }
        String launchFrom = getIntent().getStringExtra("launch_from");
        // If the app was opened from the carrier notification, the flag is set here so that
        // showInformChinanetDialog, which onResume runs after onCreate, does not show the same
        // prompt again.
        if (UMengHelper.LaunchFrom.INFORM_CHINANET_NOTIFICATION.toString().equals(launchFrom)) {
            Preferences.setInformChinanetDialogShown(true);
        }
        loggedShowChinanet = false;
    }

    private void bindUI() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.ic_actionbar_logo);
        actionBar.setDisplayShowTitleEnabled(false);
        helper = new ActionBarHelper();
        // The header is the one-click fragment's layout and the content is the AP list, with
        // parallax scrolling handled by ActionBarHelper.
        helper.headerLayout(R.layout.fragment_one_click_wrapper).contentLayout(R.layout.listview_wrapper).actionBar(actionBar).parallax(true);
        setContentView(helper.createView(this));
        ViewGroup header = (ViewGroup) findViewById(R.id.header);
        ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The header is sized to half the display height, e.g. 640 px on a 1280 px screen.
        int height = wm.getDefaultDisplay().getHeight() / 2;
        layoutParams.height = height;
        header.setLayoutParams(layoutParams);
        listView = (ListView) findViewById(android.R.id.list);
        loading = (ViewGroup) findViewById(R.id.loading);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        loadingTips = (TextView) findViewById(R.id.loading_tips);
        oneKeyFragment = (OneClickFragment) getSupportFragmentManager().findFragmentById(R.id.one_click);

        // The adapter gets connectionMap and requestSsidSet by reference, so later changes to
        // either show up on the next notifyDataSetChanged.
        accessPointListAdapter = new AccessPointListAdapter(this, connectionMap);
        accessPointListAdapter.setRequestSsidSet(requestSsidSet);
        listView.setAdapter(accessPointListAdapter);
        directConnectList = new LinkedList<AccessPoint>();
        needPasswordList = new LinkedList<AccessPoint>();
        carriersList = new LinkedList<AccessPoint>();
        accessPointListAdapter.setData(directConnectList, needPasswordList, carriersList);
        originApList = new LinkedList<AccessPoint>();
        // Computed here once so that switchLoading in onCreate can decide whether to show the
        // spinner; updateApList refreshes it on every call.
        noNetwork = !WifiUtil.isWifiConnected() && !WifiUtil.isUsingMobile();
    }

    @Override
    protected void onResume() {
        // Runs on every resume but exits early once the preference records the prompt as shown.
        showInformChinanetDialog();
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evvetia.app.ANALYZE_RESULT_AVAILABLE");
        filter.addAction("com.evvetia.app.ANALYZING");
        filter.addAction("com.evvetia.app.WIFI_STATE_CHANGED");
        filter.addAction("com.evvetia.app.TRY_STOP");
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction("com.evvetia.app.ACTION_TEST_SPEED_OVER");
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction("com.evvetia.app.CONNECT_NUM_CHANGE");

        // On API 33 (TIRAMISU) and later the receiver is registered with RECEIVER_NOT_EXPORTED;
        // older versions use the flagless overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // These app actions come through LocalBroadcastManager, so they need a second registration
        // of the same receiver.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.evvetia.app.SDK_CONNECT_SUCCESS");
        filter1.addAction("com.evvetia.app.SDK_CONNECT_FAIL");
        filter1.addAction("com.evvetia.app.SDK_CONNECT_STATE_CHANGE");
        filter1.addAction("com.evvetia.app.SDK_CONNECT_ACTION_CHANGE");
        filter1.addAction("com.evvetia.app.SDK_DISCONNECT_RESULT");
        filter1.addAction("com.evvetia.app.COUNTDOWN_ON_FINISH");
        filter1.addAction("com.evvetia.app.COUNTDOWN_ON_TICK");
        filter1.addAction("com.evvetia.app.COUNTDOWN_ON_STOP");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter1);
        // Registration is what delivers PerformUserActionEvent to onEvent; onPause undoes it
        // together with both receiver registrations.
        WifiEventBus.get().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        WifiEventBus.get().unregister(this);
    }

    /**
     * The one-click area's REFRESH on WifiEventBus: the same list refresh as onFragmentInteraction.
     */
    public void onEvent(PerformUserActionEvent event) {
        if (event.action == PerformUserActionEvent.UserAction.REFRESH) {
            onFragmentInteraction(ACTION_REFRESH);
        }
    }

    /**
     * True when Wi-Fi is not connected and mobile data is not in use. When true, analysis uses
     * local passwords, no SSIDs are added to requestSsidSet, the initial spinner is skipped, and
     * the auto-analyze check does not run.
     */
    private boolean noNetwork;

    /**
     * 更新界面上的AP
     *
     * @param analyze 是否要在线分析或者是从数据库和服务器读取密码
     */
    public void updateApList(boolean analyze) {
        Logger.info("update ap list");
        // Each call starts from the latest cached scan results and clears originApList and apMap,
        // so nothing from an earlier scan survives apart from connectionMap and requestSsidSet.
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        originApList.clear();
        apMap.clear();
        // 根据当前网络情况确定分析的方式
        noNetwork = !WifiUtil.isWifiConnected() && !WifiUtil.isUsingMobile();

        // 处理要扫描的SSID
        if (analyze) {
            // Online analysis also sets the adapter's analyzing state; receiveAnalyzeResult clears
            // it only for online results, which matches only the online branch setting it.
            if (noNetwork) {
                Logger.info("network is not work, use local password");
                // 没网络，使用本地密码
                AnalyzeWifiManager.getInstance().startAnalyze(true);
            } else {
                // 有网络，在线分析
                accessPointListAdapter.setAnalyzing(true);
                accessPointListAdapter.notifyDataSetChanged();
                AnalyzeWifiManager.getInstance().startAnalyze(false);
            }
        }

        // With no scan results the groups are emptied, the header is reset and the no-AP tip
        // shows, while any analysis started above carries on.
        if (results == null || results.size() == 0) {
            // 没有wifi信号
            directConnectList.clear();
            needPasswordList.clear();
            carriersList.clear();
            listView.setSelectionAfterHeaderView();
            helper.reset();

            // 显示没有AP的提示
            showOrHideTips(true);
            accessPointListAdapter.notifyDataSetChanged();
            return;
        }
        // On the first load with a network the loading view stays up until receiveAnalyzeResult
        // calls switchLoading; otherwise the tip is hidden here.
        if (!isInit || noNetwork) {
            showOrHideTips(false);
        }

        int unknownApNum = 0;
        for (ScanResult result : results) {
            // Results with an empty SSID or the [IBSS] capability are skipped.
            if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) {
                continue;
            }
            boolean updatedExisting = false;
            // apMap was cleared at the start, so this lookup only finds APs created earlier in
            // this same scan. A later result with the same SSID is folded into one of them when
            // AccessPoint.update returns true; otherwise it becomes a new entry.
            for (AccessPoint ap : apMap.getAll(result.SSID)) {
                if (ap.update(result)) {
                    updatedExisting = true;
                }
            }
            if (!updatedExisting) {
                AccessPoint accessPoint = new AccessPoint(result);
                originApList.add(accessPoint);
                apMap.put(accessPoint.ssid, accessPoint);
                // During an online analysis run every new SSID is recorded first, so none of them
                // count as unknown in that run.
                if (analyze && !noNetwork) {
                    requestSsidSet.add(accessPoint.ssid);
                }
                // Example: with no analysis, 7 new SSIDs that are not in requestSsidSet give
                // unknownApNum 7.
                if (!requestSsidSet.contains(accessPoint.ssid)) {
                    // 发现新的AP
                    unknownApNum++;
                }
            }

        }
        // Uses the wifiState and ssid stored by the last WIFI_STATE_CHANGED broadcast. ssid is
        // compared with its double quotes removed, and only the first AP whose SSID matches gets
        // the state.
        switch (wifiState) {
            case WIFI_STATE_CONNECTING:
            case WIFI_STATE_CONNECTED:
            case WIFI_STATE_CONNECTED_OFFLINE:
            case WIFI_STATE_CONNECTED_ONLINE:
                for (AccessPoint ap : originApList) {
                    if (ap.ssid.equals(AccessPoint.removeDoubleQuotes(ssid))) {
                        ap.selfWifiState = wifiState;
                        // 如果已连接、正在连接状态，设置自身对应的AP状态
                        Logger.info("ap update to connected");
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // 判断是否需要自动到线上分析
        if (!analyze && !noNetwork) {
            // A missing or empty remote value falls back to UNKNOWN_AP_MAX (5).
            String threshold = ConfigUtil.getConfig(this, "auto_analyze_ap_threshold");
            if (TextUtils.isEmpty(threshold)) {
                threshold = String.valueOf(UNKNOWN_AP_MAX);
                Logger.warn("online threshold is empty, use local value");
            }
            // 当发现的新的AP未进行分析的AP超过一定的值，则直接联网到线上分析
            try {
                int max = Integer.valueOf(threshold);
                // Example: threshold 5 and 7 unknown APs, so the list is rebuilt with analyze
                // true. That run adds every new SSID to requestSsidSet and skips this check, so
                // the recursion goes only one level deep.
                if (unknownApNum >= max) {
                    Logger.info("need auto analyze, unknown ap num is " + unknownApNum);
                    updateApList(true);
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.warn("threshold format error");
            }

        }

        splitApList();
        accessPointListAdapter.notifyDataSetChanged();
    }

    /**
     * show=true is used only when the scan has no results; the tip text says whether Wi-Fi is
     * enabled, and the spinner icon is hidden.
     */
    private void showOrHideTips(boolean show) {
        if (show) {
            // 没有wifi信号时显示
            boolean wifiEnable = WifiUtil.isWifiEnable();
            if (wifiEnable) {
                loadingTips.setText(R.string.no_ap_tips_wifi_enable);
            } else {
                loadingTips.setText(R.string.no_ap_tips_wifi_disable);
            }
            loadingIcon.setVisibility(View.INVISIBLE);
            loadingTips.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
        } else {
            loadingTips.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.GONE);
        }

    }

    private void clearAdapterData() {
        directConnectList.clear();
        needPasswordList.clear();
        carriersList.clear();
    }

    /**
     * 根据获得的密码和ApType将扫描到的WIFI分成3类
     */
    private void splitApList() {
        // Clearing first keeps refills from duplicating entries, since the adapter holds these
        // same list objects.
        clearAdapterData();
        for (AccessPoint ap : originApList) {
            List<ApConnection> connections = connectionMap.getAll(ap.ssid);
            if (connections == null || connections.isEmpty()) {
                // 没有该AP的密码
                if (ap.security == 0) {
                    directConnectList.add(ap);
                    ApConnection connection = new ApConnection();
                    connection.ap = ap;
                    connection.type = ApConnection.Type.AUTO;
                    connection.password = "";
                    connectionMap.put(ap.ssid, connection);
                } else {
                    needPasswordList.add(ap);
                }
            } else {
                // Only APs that already have at least one connection are checked against the
                // carrier SSIDs; a carrier AP without one lands in a non-carrier group.
                if (CarrierWifiController.isCarrierSsid(this, ap.ssid)) {
                    // is carriers ap
                    carriersList.add(ap);
                    if (!loggedShowChinanet) {
                        UMengHelper.logShowChinanet(ap.getSignalStrength());
                        MuceLogger.logShowChinanet(ap.getSignalStrength());
                        loggedShowChinanet = true;
                    }
                } else {
                    // 只按第一种连接方式分类
                    for (ApConnection connection : connections) {
                        // needExtraAuth takes precedence over the connection type, so such an AP
                        // is listed as needing a password even with an AUTO connection.
                        if (connection.needExtraAuth) {
                            needPasswordList.add(ap);
                        } else {
                            switch (connection.type) {
                                case AUTO:
                                case WIFICONFIG:
                                    directConnectList.add(ap);
                                    break;
                                case MANUAL:
                                    needPasswordList.add(ap);
                                    break;
                                default:
                                    needPasswordList.add(ap);
                                    break;
                            }
                        }
                        // The unconditional break means only the first connection in the list
                        // decides the group.
                        break;
                    }
                }
            }
        }
        if (carriersList != null && !carriersList.isEmpty()) {
            // Each getHelper here is paired with releaseHelper in the finally block.
            DbHelper dbHelper = OpenHelperManager.getHelper(this, DbHelper.class);
            try {
                Dao<RemainTime, Integer> dao = dbHelper.getRemainTimeDao();
                int today = TimestampUtils.formatToDate();
                String header;
                // Header order: campaign not active today gives timeout_all; no stored row for the
                // server date gives a one-hour default; otherwise the smaller of the local and
                // remote remaining values is shown.
                if (!CarrierWifiController.isActivedToday()) {
                    // today's campaign is over.
                    Logger.info("today campaign is over, date is " + today);
                    header = getString(R.string.timeout_all);
                } else {
                    RemainTime today_remaining = dao.queryForId((int) TimestampUtils.getServerDate());
                    if (today_remaining == null) {
                        Logger.info("no server remaining time, date is " + today);
                        // 3600 * 1000 ms is the one-hour default, formatted as 60 minutes.
                        long defaultLimitTime = 3600 * 1000L;
                        header = String.format(getString(R.string.remaining_time), TimestampUtils.timestampToMinutesStr(defaultLimitTime));
                    } else {
                        // The values are multiplied by 1000 before formatting, so they are stored
                        // in seconds. Example: local 1200 and remote 900 give 900, shown as 15
                        // minutes; 0 or less gives timeout_today.
                        long minRemaining = Math.min(today_remaining.local, today_remaining.remote);
                        if (minRemaining <= 0) {
                            Logger.info("time is over today, date is " + today);
                            header = getString(R.string.timeout_today);
                        } else {
                            header = String.format(getString(R.string.remaining_time), TimestampUtils.timestampToMinutesStr(minRemaining * 1000));
                        }
                    }
                }
                accessPointListAdapter.setCarrierHeader(header);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                OpenHelperManager.releaseHelper();
            }
        }
        sortAdapterList();
    }

    /**
     * 切换加载状态
     * 初始化时显示正在加载，加载完成后显示数据
     */
    private void switchLoading() {
        // Only the very first load with a network shows the rotating spinner in place of the list;
        // once receiveAnalyzeResult clears isInit, or with no network, the list is shown.
        if (isInit && !noNetwork) {
            loading.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            loadingTips.setText(R.string.updating_ap_list);
            loadingIcon.startAnimation(AnimationUtils.buildRotateAnimation());
        } else {
            loading.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadingIcon.clearAnimation();
        }
    }

    /**
     * Sorting runs after every split, so each group follows signalComparator order whenever
     * notifyDataSetChanged runs.
     */
    private void sortAdapterList() {
        // 排序
        Collections.sort(directConnectList, signalComparator);
        Collections.sort(needPasswordList, signalComparator);
        Collections.sort(carriersList, signalComparator);
    }

    @Override
    public void onFragmentInteraction(String tag) {
        if (ACTION_CANCEL_CONNECT.equals(tag)) {
            // 从OneKeyFragment点击取消连接产生的Intent
            oneKeyFragment.cancelOrDisconnect();
        } else {
            updateApList(true);
        }
    }


    /**
     * Every broadcast reaches the fragment first and the activity second. Actions this activity
     * does not match in handleIntent, such as ANALYZING, TRY_STOP or the SDK connect events, are
     * handled only by the fragment.
     */
    class Receiver extends BroadcastReceiver {
        private Receiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            oneKeyFragment.handleIntent(intent);
            handleIntent(intent);
        }
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Logger.info("receive intent[%s]", action);
        // The offline extra defaults to false, so a result broadcast without it is treated as an
        // online result and clears the analyzing state.
        if ("com.evvetia.app.ANALYZE_RESULT_AVAILABLE".equals(action)) {
            // 从在线或本地分析获取密码结果
            boolean offline = intent.getBooleanExtra("offline", false);
            receiveAnalyzeResult(offline);
        } else if ("com.evvetia.app.WIFI_STATE_CHANGED".equals(action)) {
            // wifi状态变化
            wifiState = (WifiState) intent.getSerializableExtra("wifi_state");
            ssid = intent.getStringExtra("wifi_ssid");
            Logger.info("receive broadcast ACTION_WIFI_STATE_CHANGED , intExtra = " + wifiState + " , ssid = " + ssid);
            // Each CONNECTED_ONLINE broadcast reaches showShareDialog, which shows the dialog only
            // at the exact success count.
            if (wifiState == WifiState.WIFI_STATE_CONNECTED_ONLINE) {
                showShareDialog();
            }
            updateApList(false);
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // RSSI 变化
            updateApList(false);
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // 更新AP列表
            updateApList(false);
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            updateApList(false);
        } else if ("com.evvetia.app.COUNTDOWN_ON_TICK".equals(action)) {
            // A missing extra defaults to 0 and is shown as zero remaining. TICK keeps the
            // countdown running in the fragment, while STOP shows the same text frozen.
            long remaining_millis = intent.getLongExtra("millis_until_finished", 0);
            String remaining_time = TimestampUtils.timestampToMinutesStr(remaining_millis);
            displayRemainTime(String.format(getString(R.string.remaining_time), remaining_time), true);
        } else if ("com.evvetia.app.COUNTDOWN_ON_FINISH".equals(action)) {
            displayRemainTime(getString(R.string.timeout_today), false);
        } else if ("com.evvetia.app.COUNTDOWN_ON_STOP".equals(action)) {
            long remaining_millis = intent.getLongExtra("millis_until_finished", 0);
            String remaining_time = TimestampUtils.timestampToMinutesStr(remaining_millis);
            displayRemainTime(String.format(getString(R.string.remaining_time), remaining_time), false);
        }
    }

    /**
     * The same text goes to the adapter's carrier header and to the one-click fragment, so the two
     * stay in step; flowing tells the fragment whether the countdown is still running.
     */
    private void displayRemainTime(String remain, boolean flowing) {
        accessPointListAdapter.setCarrierHeader(remain);
        oneKeyFragment.displayRemaining(remain, flowing);
    }

    private void receiveAnalyzeResult(boolean offline) {
        Logger.debug("onReceive analyze: offline is " + offline);
        if (!offline) {
            accessPointListAdapter.setAnalyzing(false);
        }
        // Every returned connection is added to connectionMap, which is never cleared, before the
        // list is regrouped.
        List<ApConnection> apList = AnalyzeWifiManager.getInstance().getAnalyzeResult();
        for (ApConnection connection : apList) {
            connectionMap.put(connection.getSSID(), connection);
        }
        // Clearing isInit before switchLoading is what swaps the first-load spinner for the list.
        isInit = false;
        switchLoading();
        splitApList();
        // The analytics helper records the direct-connect count as it stands after this split.
        UMengHelper.logConnectedApNum(directConnectList.size());
        accessPointListAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.popup_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.feedback:
                new FeedbackHelper(this).show();
                break;
            case R.id.about:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.setting:
                Intent settings = new Intent(this, SettingsActivity.class);
                startActivity(settings);
                break;
            case R.id.disable_wifi:
                WifiUtil.disableWifi();
                UMengHelper.logClickDisableWifiButton(wifiState);
                break;
            case R.id.share:
                UMengHelper.logClickShare();
                shareApp();
                break;
            case R.id.exit:
                UMengHelper.logClickExit();
                AutoWifiApplication.stopApplication();
                break;
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }

    private void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    private void showInformChinanetDialog() {
        if (Preferences.getInformChinanetDialogShown()) {
            return;
        }
        if (WifiUtil.isWifiConnected()) {
            return;
        }
        // The prompt is skipped if already shown, if Wi-Fi is connected, or if the carrier
        // campaign is not active or not active today.
        if (!CarrierWifiController.isActived() || !CarrierWifiController.isActivedToday()) {
            return;
        }
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // A null scan list skips the signal check, so the dialog is still shown. A non-null list
        // needs an AP with the carrier SSID above -70 dBm; for example, -65 passes and -75 does
        // not.
        if (scanResults != null) {
            boolean carrierApFound = false;
            for (ScanResult scanResult : scanResults) {
                String ssid = AccessPoint.removeDoubleQuotes(scanResult.SSID);
                if ("ChinaNet".equals(ssid) && scanResult.level > -70) {
                    carrierApFound = true;
                    break;
                }
            }
            if (!carrierApFound) {
                return;
            }
        }
        ConfirmAndCancelDialogFragment dialogFragment = ConfirmAndCancelDialogFragment
                .newInstance(R.string.find_chinanet, R.string.inform_chinanet_dialog_message, R.string.onekey_connect, R.string.known);
        dialogFragment.setClickListener(new ConfirmAndCancelDialogFragment.ClickListener() {
            @Override
            public void onConfirm() {
                // Confirming hands a ONE_KEY_CONNECT intent straight to the fragment's
                // handleIntent, without sending a broadcast.
                Intent intent = new Intent("com.evvetia.app.ONE_KEY_CONNECT");
                oneKeyFragment.handleIntent(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        // The flag is saved before showing, so the prompt appears at most once even if it is
        // dismissed without a choice.
        Preferences.setInformChinanetDialogShown(true);
        dialogFragment.show(getSupportFragmentManager(), "InformCarrierDialog");
    }

    private void showShareDialog() {
        // Shown only when the stored success count is exactly SHOW_SHARE_DIALOG_TIMES (5);
        // addSuccessTimes runs before the dialog appears, and confirming opens the same share
        // chooser as the menu item.
        if (Preferences.getSuccessTimes() != SHOW_SHARE_DIALOG_TIMES) {
            return;
        }
        Preferences.addSuccessTimes();
        ConfirmAndCancelDialogFragment dialogFragment = ConfirmAndCancelDialogFragment.newInstance(R.string.share_dialog_title, R.string.share_dialog_message,
                R.string.share_dialog_yes, R.string.share_dialog_no);
        dialogFragment.setClickListener(new ConfirmAndCancelDialogFragment.ClickListener() {
            @Override
            public void onConfirm() {
                shareApp();
            }

            @Override
            public void onCancel() {
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "shareDialog");
    }
}
