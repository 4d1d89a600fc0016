/*
 * Shows a one-tap Wi-Fi connect panel whose title, description and three buttons follow the
 * current Wi-Fi state. onCreateView picks the first screen from WifiUtil. After that, the host
 * passes intents to handleIntent, which records the state and ssid, analysis progress, speed
 * results, try-stop results and connect-count changes. refreshUI maps the cached wifiState to one
 * layout method per state, and needShowAnalyzing holds those redraws back while analysis runs.
 * Connecting starts BackgroundConnectService and cancelling stops it or disconnects; handleIntent
 * and displayRemaining touch injected views, so they assume onCreateView has already run.
 */
package com.evvetia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.evvetia.app.R;
import com.evvetia.app.activity.NewMainActivity;
import com.evvetia.app.common.MuceLogger;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.event.PerformUserActionEvent;
import com.evvetia.app.common.event.WifiEventBus;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.SpeedTestUtils;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.controller.AnalyzeWifiManager;
import com.evvetia.app.controller.CarrierWifiController;
import com.evvetia.app.controller.TryWifiManager;
import com.evvetia.app.fragment.dialog.DisconnectWifiDialogFragment;
import com.evvetia.app.models.AccessPoint;
import com.evvetia.app.service.BackgroundConnectService;
import com.evvetia.app.service.SpeedTestService;

import o.Logger;

public class OneClickFragment extends Fragment {

	@InjectView(R.id.onekey_connect)
	TextView oneKeyConnectButton;
	@InjectView(R.id.reconnect)
	FrameLayout reconnectButton;
	@InjectView(R.id.dialog_cancel_button)
	FrameLayout cancelButton;
	@InjectView(R.id.dialog_cancel_button_text)
	TextView cancelText;
	@InjectView(R.id.title)
	TextView titleTextView;
	@InjectView(R.id.description)
	TextView descriptionTextView;
	@InjectView(R.id.time_remaining)
	TextView remainingTextView;

	/**
	 * Time in milliseconds of the last connect request; 0 means there is no request to time, so
	 * cancelOrDisconnect logs no cancel interval.
	 */
	private long clickConnectTime = 0;
	/**
	 * While this is true, WIFI_STATE_CHANGED only records the state and does not redraw, so the
	 * analyzing screen stays until ANALYZE_RESULT_AVAILABLE or a cancel sets it to false.
	 */
	private boolean needShowAnalyzing = true;
	private final Handler handler = new Handler();

	/**
	 * Stays null until the first WIFI_STATE_CHANGED intent; refreshUI matches no branch for null
	 * and leaves the views as they are.
	 */
	private WifiState wifiState;
	private String ssid;
	/**
	 * -1 means no count has arrived yet; a count of 0 turns the disconnected screen into the
	 * no-free-Wi-Fi screen.
	 */
	private int lastConnectNum = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_one_click, container, false);
		ButterKnife.inject(this, root);

		// Connected Wi-Fi or mobile data shows analyzing first; Wi-Fi that is on but not connected
		// shows disconnected; anything else shows disabled.
		if (WifiUtil.isWifiConnected() || WifiUtil.isUsingMobile()) {
			onAnalyzing();
		} else if (WifiUtil.isWifiEnable()) {
			onWifiDisconnected();
		} else {
			onWifiDisable();
		}

		return root;
	}

	@OnClick(R.id.onekey_connect)
	void startConnect() {
		connect();
		UMengHelper.logClickOneKey("cover", wifiState);
		MuceLogger.logClickOneKey(wifiState);
		MuceLogger.logUserOperation("one_click");
	}

	/**
	 * Sets needShowAnalyzing back to true so the state changes that follow are held until an
	 * analysis result arrives. Wi-Fi is switched on only when the cached state is DISABLED, and
	 * the service is started again on every call.
	 */
	private void connect() {
		clickConnectTime = System.currentTimeMillis();
		needShowAnalyzing = true;
		if (wifiState == WifiState.WIFI_STATE_DISABLED) {
			WifiUtil.enableWifi();
		}
		Intent intent = new Intent(getActivity(), BackgroundConnectService.class);
		getActivity().startService(intent);
	}

	@OnClick(R.id.reconnect)
	public void reconnect() {
		connect();
		UMengHelper.logClickChange("cover", wifiState);
	}

	/**
	 * When connected online or offline, this only opens the disconnect dialog and returns, without
	 * stopping the service or logging the cancel interval. Otherwise it stops the connect service
	 * and then either stops analysis, if that phase is still running, or disconnects and cancels
	 * the try manager; both paths redraw from the cached state and post REFRESH.
	 */
	@OnClick(R.id.dialog_cancel_button)
	public void cancelOrDisconnect() {
		if (wifiState == WifiState.WIFI_STATE_CONNECTED_ONLINE
				|| wifiState == WifiState.WIFI_STATE_CONNECTED_OFFLINE) {
			// Matches by ssid and takes the first access point that matches; if none does, or ssid
			// is null, the dialog gets this empty AccessPoint.
			AccessPoint temp = new AccessPoint();
			for (AccessPoint accessPoint : ((NewMainActivity) getActivity()).originApList) {
				if (ssid != null && ssid.equals(accessPoint.ssid)) {
					temp = accessPoint;
					break;
				}
			}
			final AccessPoint ap = temp;
			DisconnectWifiDialogFragment dialog = DisconnectWifiDialogFragment.newInstance(ap,
					R.string.disconnect_dialog_tips);
			dialog.setTypeStringForLog("new_disconnect_dialog");
			dialog.show(getFragmentManager(), "disconnectWifiDialogFragment");
			dialog.setClickListener(new DisconnectWifiDialogFragment.ClickListener() {
				@Override
				public void onConfirm() {
					if (CarrierWifiController.isCarrierSsid(getActivity(),
							WifiUtil.getConnectedSSID())) {
						CarrierWifiController.getInstance(getActivity()).disconnect();
					}
					WifiUtil.disconnect();
					ap.state = null;
					ap.selfWifiState = WifiState.WIFI_STATE_DISCONNECTED;
				}
			});
			UMengHelper.logClickDisconnect("cover", wifiState);
			return;
		}
		getActivity().stopService(
				new Intent(getActivity(), BackgroundConnectService.class));
		if (needShowAnalyzing) {
			needShowAnalyzing = false;
			AnalyzeWifiManager.getInstance().stopAnalyze();
			TryWifiManager.getInstance().reBroadcast(false);
			refreshUI(wifiState, ssid);
			WifiEventBus.get().post(new PerformUserActionEvent(PerformUserActionEvent.UserAction.REFRESH));
		} else {
			WifiUtil.disconnect();
			TryWifiManager.getInstance().cancel();
			refreshUI(wifiState, ssid);
			WifiEventBus.get().post(new PerformUserActionEvent(PerformUserActionEvent.UserAction.REFRESH));
		}

		if (clickConnectTime != 0) {
			// Example: a cancel 12,300 ms after the click gives 12300/5000 = 2 and logs "2";
			// anything under 5 s gives 0 and logs nothing; 155 s or more gives 31 or more and logs
			// "30+".
			int interval = (int) ((System.currentTimeMillis() - clickConnectTime) / 5000); // 按5秒分段统计
			if (interval > 0) {
				if (interval > 30) {
					UMengHelper.logClickCancel("30+");
				} else {
					UMengHelper.logClickCancel(String.valueOf(interval));
				}
			}
		}
		// Reset so a second cancel without a new connect logs no interval.
		clickConnectTime = 0;
	}

	/**
	 * Only the six listed states change the views; null or any other value leaves the screen
	 * unchanged.
	 */
	private void refreshUI(WifiState wifiState, String ssid) {
		if (wifiState == WifiState.WIFI_STATE_DISABLED) {
			onWifiDisable();
		} else if (wifiState == WifiState.WIFI_STATE_DISCONNECTED) {
			onWifiDisconnected();
		} else if (wifiState == WifiState.WIFI_STATE_CONNECTING) {
			onWifiConnecting(ssid);
		} else if (wifiState == WifiState.WIFI_STATE_CONNECTED) {
			onWifiConnected(ssid);
		} else if (wifiState == WifiState.WIFI_STATE_CONNECTED_ONLINE) {
			onWifiOnline(ssid);
		} else if (wifiState == WifiState.WIFI_STATE_CONNECTED_OFFLINE) {
			onWifiOffline(ssid);
		}
	}

	private void onAnalyzing() {
		oneKeyConnectButton.setVisibility(View.GONE);
		// INVISIBLE keeps the reconnect button's layout space, while GONE removes the connect
		// button from the layout.
		reconnectButton.setVisibility(View.INVISIBLE);
		cancelText.setText(R.string.cancel);
		cancelButton.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.analyzing_network);
		descriptionTextView.setText(null);
	}

	private void onWifiDisable() {
		oneKeyConnectButton.setVisibility(View.VISIBLE);
		reconnectButton.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		titleTextView.setText(R.string.wifi_not_enable);
		descriptionTextView.setText(null);
	}

	private void onWifiDisconnected() {
		oneKeyConnectButton.setVisibility(View.VISIBLE);
		reconnectButton.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		titleTextView.setText(R.string.wifi_enabled_but_disconnect);
		descriptionTextView.setText(null);
		// A connect count of exactly 0 replaces this screen with the no-free-Wi-Fi screen, which
		// hides all three buttons.
		if (lastConnectNum == 0) {
			onNoWifiAvailable();
		}
	}

	private void onWifiConnecting(String ssid) {
		oneKeyConnectButton.setVisibility(View.GONE);
		reconnectButton.setVisibility(View.INVISIBLE);
		cancelText.setText(R.string.cancel);
		cancelButton.setVisibility(View.VISIBLE);
		titleTextView.setText(getActivity().getResources().getString(R.string.connecting_to, ssid));
		descriptionTextView.setText(R.string.connecting);
	}

	private void onWifiConnected(String ssid) {
		oneKeyConnectButton.setVisibility(View.GONE);
		reconnectButton.setVisibility(View.INVISIBLE);
		cancelText.setText(R.string.cancel);
		cancelButton.setVisibility(View.VISIBLE);
		titleTextView.setText(getActivity().getResources().getString(R.string.connected_to, ssid));
		descriptionTextView.setText(R.string.checking_internet);
	}

	private void onWifiOffline(String ssid) {
		oneKeyConnectButton.setVisibility(View.GONE);
		reconnectButton.setVisibility(View.VISIBLE);
		cancelText.setText(R.string.disconnect);
		cancelButton.setVisibility(View.VISIBLE);
		titleTextView.setText(getActivity().getResources().getString(R.string.connected_to, ssid));
		descriptionTextView.setText(R.string.can_not_get_to_the_internet);
	}

	private void onWifiOnline(String ssid) {
		oneKeyConnectButton.setVisibility(View.GONE);
		reconnectButton.setVisibility(View.VISIBLE);
		cancelText.setText(R.string.disconnect);
		cancelButton.setVisibility(View.VISIBLE);
		titleTextView.setText(getActivity().getResources().getString(R.string.connected_to, ssid));
		descriptionTextView.setText(R.string.can_get_to_the_internet);
		// Shows the cached speed if Preferences has one; otherwise it starts a speed test, whose
		// result comes back through ACTION_TEST_SPEED_OVER to onTestSpeedComplete.
		if (!Preferences.cachedSpeed()) {
			SpeedTestService.startTestSpeed(getActivity());
		} else {
			descriptionTextView.setText(String.format(getString(R.string.desc_speed_connected),
					SpeedTestUtils.formatSpeed(Preferences.getSpeed())));
		}
	}

	private void onNoWifiAvailable() {
		oneKeyConnectButton.setVisibility(View.GONE);
		reconnectButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);

		titleTextView.setText(R.string.no_free_wifi_available_title);
		descriptionTextView.setText(R.string.no_free_wifi_available_description);
	}

	/**
	 * A result that arrives when the cached state is no longer online is dropped, and -1 is
	 * written as the stored speed instead.
	 */
	private void onTestSpeedComplete(long speed) {
		if (wifiState != WifiState.WIFI_STATE_CONNECTED_ONLINE) {
			Preferences.setSpeed(-1L);
			Logger.debug("no wifi connected when speed is tested");
			return;
		}

		oneKeyConnectButton.setVisibility(View.GONE);
		reconnectButton.setVisibility(View.VISIBLE);
		cancelText.setText(R.string.disconnect);
		cancelButton.setVisibility(View.VISIBLE);
		titleTextView.setText(getActivity().getResources().getString(R.string.connected_to, ssid));
		descriptionTextView.setText(String.format(getString(R.string.desc_speed_connected),
				SpeedTestUtils.formatSpeed(speed)));
	}

	/**
	 * ACTION_ONE_KEY_CONNECT calls connect without the click logging that startConnect does;
	 * ACTION_CONNECT_NUM_CHANGE carries the count in the "num" extra.
	 */
	public static final String ACTION_ONE_KEY_CONNECT = "com.evvetia.app.ONE_KEY_CONNECT";
	public static final String ACTION_CONNECT_NUM_CHANGE = "com.evvetia.app.CONNECT_NUM_CHANGE";

	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.evvetia.app.SDK_CONNECT_STATE_CHANGE".equals(action)) {
			//收到sdk连接状态改变通知
			int connectState = intent.getIntExtra("state_type", -1);
			int stateDescId = R.string.connecting;
			// state_type 0, 1 and 2 pick the authorizing, obtaining-IP and confirming-login texts;
			// any other value, including a missing extra (-1), keeps "connecting".
			if (connectState == 0) {
				stateDescId = R.string.desc_authorizing;
			} else if (connectState == 1) {
				stateDescId = R.string.desc_obtaining_ip;
			} else if (connectState == 2) {
				stateDescId = R.string.desc_comfirming_login_info;
			}
			descriptionTextView.setText(stateDescId);
		}
		Logger.debug("oneclick fragment handleWifiEvent=" + action);
		if ("com.evvetia.app.WIFI_STATE_CHANGED".equals(action)) {
			// State and ssid are stored even when the redraw is held back, so a later refreshUI
			// uses the latest values.
			wifiState = (WifiState) intent.getSerializableExtra("wifi_state");
			ssid = intent.getStringExtra("wifi_ssid");
			Logger.debug("receive broadcast ACTION_WIFI_STATE_CHANGED , intExtra = " + wifiState
					+ " , ssid = " + ssid);
			if (needShowAnalyzing) {
				return;
			}
			refreshUI(wifiState, ssid);
		} else if ("com.evvetia.app.ANALYZING".equals(action)) {
			if (needShowAnalyzing) {
				onAnalyzing();
			}
		} else if ("com.evvetia.app.ANALYZE_RESULT_AVAILABLE".equals(action)) {
			// Ends the analyzing phase and draws whatever state was cached while it ran.
			needShowAnalyzing = false;
			refreshUI(wifiState, ssid);
		} else if ("com.evvetia.app.ACTION_TEST_SPEED_OVER".equals(action)) {
			long speed = intent.getLongExtra("speed", 0);
			Logger.debug("receive test speed: " + speed);
			onTestSpeedComplete(speed);
			// Example: speed 6,291,456 gives speedKb 6144, so the range log gets 6144 while the
			// result log is capped at 5120; speed 3,145,728 gives 3072 for both.
			int speedKb = (int) (speed / 1024);
			UMengHelper.logTestSpeedRange(speedKb);
			if (speedKb > 5 * 1024) {
				UMengHelper.logTestSpeedResult(5 * 1024);
			} else {
				UMengHelper.logTestSpeedResult(speedKb);
			}

		} else if ("com.evvetia.app.TRY_STOP".equals(action)) {
			WifiState state = (WifiState) intent.getSerializableExtra("wifi_state");
			TryWifiManager.StartFrom startFrom = (TryWifiManager.StartFrom) intent.getSerializableExtra("start_from");
			// Only a stop that did not end online is reported: from MAIN it shows the retry text
			// and a toast, from LIST or MANUAL only a toast, and from any other source nothing.
			if (state != WifiState.WIFI_STATE_CONNECTED_ONLINE) {
				if (startFrom == TryWifiManager.StartFrom.MAIN) {
					descriptionTextView.setText(R.string.no_wifi_available_please_retry);
					Toast.makeText(getActivity(), R.string.no_wifi_available_please_retry,
							Toast.LENGTH_SHORT).show();
				} else if (startFrom == TryWifiManager.StartFrom.LIST
						|| startFrom == TryWifiManager.StartFrom.MANUAL) {
					Toast.makeText(getActivity(), R.string.connect_failed_please_try_other,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (ACTION_ONE_KEY_CONNECT.equals(action)) {
			connect();
		} else if (ACTION_CONNECT_NUM_CHANGE.equals(action)) {
			int num = intent.getIntExtra("num", -1);
			// A repeated count is ignored; a new count redraws, which matters only in the
			// disconnected state, where 0 shows the no-free-Wi-Fi screen.
			if (lastConnectNum == num) {
				return;
			}
			lastConnectNum = num;
			refreshUI(wifiState, ssid);
		}
	}

	/**
	 * Hiding uses GONE and leaves the old text in place, so the next display call must supply the
	 * text again.
	 */
	public void displayRemaining(String text, boolean display) {
		if (display) {
			remainingTextView.setVisibility(View.VISIBLE);
			remainingTextView.setText(text);
		} else {
			remainingTextView.setVisibility(View.GONE);
		}
	}
}
