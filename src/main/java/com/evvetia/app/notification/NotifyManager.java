/*
 * Builds and shows the app's status-bar notifications about Wi-Fi state, a notice while the
 * network is being analysed, and a one-off carrier Wi-Fi prompt. Every notification goes through a
 * NotificationHelper made for the current AutoWifiNotificationService instance, and the Wi-Fi and
 * analysing notices share one id, so each new one replaces the last. The Wi-Fi notice is normally
 * driven by the static receiver: once register() has been called, each WIFI_STATE_CHANGED
 * broadcast is turned into a notify() call. The notices that share id 0, shown by notify and
 * notifyAnalyzing, are skipped when the preferences say notifications are off.
 */
package com.evvetia.app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.R;
import com.evvetia.app.activity.NewMainActivity;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.controller.CarrierWifiController;
import com.evvetia.app.service.AutoWifiNotificationService;
import com.evvetia.app.service.BackgroundConnectService;
import com.evvetia.app.service.WifiOpService;
import com.brarofen.system_setting.SystemSetting;

import o.LogHelper;
import shared.NotificationHelper;

public class NotifyManager {

    private static final String TAG = LogHelper.makeTag(NotifyManager.class);
    /**
     * Used both as the notification id and as the request code of the PendingIntent that opens the
     * main activity; the carrier notice uses id 1 so it can sit beside the status notice.
     */
    private static final int ACTION_NOTIFICATION_ID = 0;
    private static final int CARRIER_NOTIFICATION_ID = 1;
    /**
     * Request codes that keep the action buttons' PendingIntents apart; with FLAG_UPDATE_CURRENT,
     * a later intent with the same code and a matching Intent reuses the existing PendingIntent
     * and replaces its extras.
     */
    private static final int CODE_DISCONNECT_WIFI = 10;
    private static final int CODE_ENABLE_WIFI = 11;
    private static final int CODE_CONNECT_WIFI = 12;

    private NotifyManager() {
    }

    /**
     * Chooses title, text and action buttons from the state, then posts the result under
     * ACTION_NOTIFICATION_ID so it replaces any earlier status or analysing notice. currentSSID is
     * only put into text for the connecting and connected states, and showTicker matters only when
     * online.
     */
    public static void notify(Context context, WifiState state, String currentSSID, boolean showTicker) {
        if (!Preferences.shouldShowNotification()) {
            return;
        }

        NotificationHelper notifier = new NotificationHelper(context, AutoWifiNotificationService.getInstance());

        // Ongoing and not auto-cancelled, so the user cannot swipe the status notice away; tapping
        // it opens the main activity, clearing any activities above it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
                setSmallIcon(R.drawable.ic_notification).
                setPriority(Notification.PRIORITY_DEFAULT).
                setContentIntent(
                        PendingIntent.getActivity(
                                context,
                                ACTION_NOTIFICATION_ID,
                                new Intent(context, NewMainActivity.class)
                                        .putExtra("launch_from",
                                                UMengHelper.LaunchFrom.NOTIFICATION.toString())
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setWhen(System.currentTimeMillis()).setOngoing(true).setAutoCancel(false);

        String title = null;
        String contentText = null;
        Resources r = context.getResources();
        String action = null;
        // Only the disabled case sets a big-text style; connecting adds no text or buttons, and a
        // state not listed leaves the title null.
        switch (state) {
            case WIFI_STATE_DISABLED:
                title = r.getString(R.string.wifi_not_enable);
                contentText = r.getString(R.string.click_to_manage_wifi);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
                action = r.getString(R.string.enable_wifi);
                builder.addAction(0, action,
                        PendingIntent.getService(context, CODE_ENABLE_WIFI, new Intent(context,
                                        WifiOpService.class).
                                        setAction("com.evvetia.app.ENABLE_WIFI").
                                        putExtra("wifi_state", state),
                                PendingIntent.FLAG_UPDATE_CURRENT));
                break;
            case WIFI_STATE_DISCONNECTED:
                // Text is set in every case, but the connect button is added only when the GPRS
                // discrete setting reports true.
                title = context.getResources().getString(R.string.wifi_enabled_but_disconnect);
                contentText = context.getResources().getString(R.string.click_to_manage_wifi);
                if (SystemSetting.getDiscreteState(context, SystemSetting.DiscreteType.GPRS)) {
                    action =
                            r.getString(R.string.onekey_connect);
                    builder.addAction(0, action,
                            PendingIntent.getService(context, CODE_CONNECT_WIFI, new Intent(context,
                                            BackgroundConnectService.class).
                                            putExtra("launch_from",
                                                    UMengHelper.LaunchFrom.NOTIFICATION).
                                            putExtra("wifi_state", state),
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                }
                break;
            case WIFI_STATE_CONNECTING:
                title = context.getResources().getString(R.string.connecting_to, currentSSID);
                break;
            case WIFI_STATE_CONNECTED:
                title = context.getResources().getString(R.string.connected_to, currentSSID);
                contentText = context.getResources().getString(R.string.checking_internet);
                break;
            case WIFI_STATE_CONNECTED_ONLINE:
                title = context.getResources().getString(R.string.connected_to, currentSSID);
                contentText = context.getResources().getString(R.string.can_get_to_the_internet);
                action = r.getString(R.string.disconnect_wifi);
                builder.addAction(0, action,
                        PendingIntent.getService(context, CODE_DISCONNECT_WIFI, new Intent(context,
                                        WifiOpService.class).
                                        setAction("com.evvetia.app.DISCONNECT_WIFI").
                                        putExtra("wifi_state", state),
                                PendingIntent.FLAG_UPDATE_CURRENT));
                // Online gets two buttons, disconnect and choose another network; the second
                // shares CODE_CONNECT_WIFI with the disconnected case's button.
                action =
                        r.getString(R.string.choose_another_to_connect);
                builder.addAction(0, action,
                        PendingIntent.getService(context, CODE_CONNECT_WIFI, new Intent(context,
                                        BackgroundConnectService.class).
                                        putExtra("launch_from",
                                                UMengHelper.LaunchFrom.NOTIFICATION).
                                        putExtra("wifi_state", state),
                                PendingIntent.FLAG_UPDATE_CURRENT));
                // The ticker is set only for the online state and only when the caller asks, so
                // repeated updates need not scroll the text again.
                if (showTicker) {
                    builder.setTicker(
                            r.getString(R.string.notification_ticker_text_for_connected, currentSSID));
                }
                break;
            case WIFI_STATE_CONNECTED_OFFLINE:
                title = context.getResources().getString(R.string.connected_to, currentSSID);
                contentText =
                        context.getResources().getString(R.string.may_not_get_to_the_internet);
                action = r.getString(R.string.disconnect_wifi);
                // Offline shows only the disconnect button, with the same request code and action
                // as the online case.
                builder.addAction(0, action,
                        PendingIntent.getService(context, CODE_DISCONNECT_WIFI, new Intent(context,
                                        WifiOpService.class).
                                        setAction("com.evvetia.app.DISCONNECT_WIFI").
                                        putExtra("wifi_state", state),
                                PendingIntent.FLAG_UPDATE_CURRENT));
                break;
        }
        builder.setContentTitle(title);
        // Connecting leaves contentText null, so only the title is shown.
        if (contentText != null) {
            builder.setContentText(contentText);
        }
        Notification notification = builder.build();
        // The display is reported to UMengHelper before the notification is posted.
        UMengHelper.logShowNotification(state);
        notifier.show(ACTION_NOTIFICATION_ID, notification, null);
    }

    /**
     * Shows a fixed analysing notice under the same id as the status notice, so it replaces the
     * Wi-Fi status until the next notify() call.
     */
    public static void notifyAnalyzing(Context context) {
        if (!Preferences.shouldShowNotification()) {
            return;
        }
        Resources resource = context.getResources();
        NotificationHelper notifier = new NotificationHelper(context, AutoWifiNotificationService.getInstance());
        Notification notification = new NotificationCompat.Builder(context).
                setSmallIcon(R.drawable.ic_notification).
                setPriority(Notification.PRIORITY_DEFAULT).
                setContentIntent(
                        PendingIntent.getActivity(
                                context,
                                ACTION_NOTIFICATION_ID,
                                new Intent(context, NewMainActivity.class)
                                        .putExtra("launch_from",
                                                UMengHelper.LaunchFrom.NOTIFICATION.toString())
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(
                        resource.getString(R.string.analyzing_network))
                .setOngoing(true)
                .setAutoCancel(false)
                .build();
        notifier.show(ACTION_NOTIFICATION_ID, notification, null);
    }

    /**
     * Shows the carrier Wi-Fi prompt only when the preference flag is not already set, Wi-Fi is
     * not connected, and the carrier controller reports both active and active today.
     */
    public static void notifyChinanet(Context context) {
        if (Preferences.getInformChinanetNotificationShown()) {
            return;
        }
        if (WifiUtil.isWifiConnected()) {
            return;
        }
        if (!CarrierWifiController.isActived() || !CarrierWifiController.isActivedToday()) {
            return;
        }
        // The flag is recorded before the notification is built, so the first check above stops
        // later calls once this has run.
        Preferences.addInformChinanetNotificationShown();
        Resources resource = context.getResources();
        NotificationHelper notifier = new NotificationHelper(context, AutoWifiNotificationService.getInstance());
        // Unlike the status notice, this one is neither ongoing nor persistent: it auto-cancels
        // when tapped and carries its own launch source.
        Notification notification = new NotificationCompat.Builder(context).
                setSmallIcon(R.drawable.ic_notification).
                setPriority(Notification.PRIORITY_DEFAULT).
                setContentIntent(
                        PendingIntent.getActivity(
                                context,
                                CARRIER_NOTIFICATION_ID,
                                new Intent(context, NewMainActivity.class)
                                        .putExtra("launch_from",
                                                UMengHelper.LaunchFrom.INFORM_CHINANET_NOTIFICATION
                                                        .toString())
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(
                        resource.getString(R.string.find_chinanet))
                .setContentText(resource.getString(R.string.click_to_open_app))
                .setAutoCancel(true)
                .build();
        notifier.show(CARRIER_NOTIFICATION_ID, notification, null);
    }

    /**
     * Cancels every notification through the helper, including the status and carrier notices.
     */
    public static void cancelAll(Context context) {
        NotificationHelper notifier = new NotificationHelper(context, AutoWifiNotificationService.getInstance());
        notifier.cancelAll();
    }

    /**
     * Registers on the application context so the receiver is not tied to any activity, for the
     * app's own broadcasts only (other apps' reach it before Android 13). Call
     * unregister() once for each register(); Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public static void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evvetia.app.WIFI_STATE_CHANGED");
        // RECEIVER_NOT_EXPORTED exists only from Android 13, so older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AutoWifiApplication.getAppContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AutoWifiApplication.getAppContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Pairs with register(); the receiver is a single static instance, so it must have been
     * registered before this is called.
     */
    public static void unregister() {
        AutoWifiApplication.getAppContext().unregisterReceiver(receiver);
    }

    /**
     * Public static receiver shared by register() and unregister(); it turns each Wi-Fi state
     * broadcast into a notify() call.
     */
    public static BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only this action is handled; any other delivered intent is ignored.
            if ("com.evvetia.app.WIFI_STATE_CHANGED".equals(action)) {
                WifiState wifiState = (WifiState) intent.getSerializableExtra(
                        "wifi_state");
                String ssid = intent.getStringExtra("wifi_ssid");
                // show_ticker defaults to true, so a broadcast without it gets the ticker when the
                // state is online.
                boolean showTicker =
                        intent.getBooleanExtra("show_ticker", true);
                LogHelper.log(TAG, "onReceive ACTION_WIFI_STATE_CHANGED %s %s ", wifiState, ssid);
                NotifyManager.notify(context, wifiState, ssid, showTicker);
            }
        }
    };
}
