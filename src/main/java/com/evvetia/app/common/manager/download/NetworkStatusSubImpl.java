/*
 * Reports the device's active network to the download library as one of three states. A mobile
 * network counts as mobile, and Wi-Fi counts as Wi-Fi unless NetworkHelper says to treat it as
 * mobile. A missing service, a missing active network or any other network type counts as no
 * connection.
 */
package com.evvetia.app.common.manager.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarofen.download.listener.NetworkStatusStub;

import lib.NetworkHelper;

public class NetworkStatusSubImpl implements NetworkStatusStub {

    private Context context;

    public NetworkStatusSubImpl(Context context) {
        this.context = context;
    }

    @Override
    public NetworkStatus getCurrentNetWorkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NetworkStatus.NETWORK_NO_CONNECTION;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return NetworkStatus.NETWORK_NO_CONNECTION;
        }

        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkStatus.NETWORK_MOBILE_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            // 某些 Wi-Fi 连接按移动网络处理
            if (NetworkHelper.shouldUseMobileNetwork(context)) {
                return NetworkStatus.NETWORK_MOBILE_CONNECTED;
            }
            return NetworkStatus.NETWORK_WIFI_CONNECTED;
        }

        // Types other than mobile and Wi-Fi, such as Ethernet, end up here.
        return NetworkStatus.NETWORK_NO_CONNECTION;
    }

}
