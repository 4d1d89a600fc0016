package com.brarofen.p4.webdownload.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarofen.udid.UDIDUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import o.AppContextProvider;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadLogHelperTest {

  @Test
  public void playResultsGoToTheLogReporterWithCommonProperties() {
    Context context = RuntimeEnvironment.getApplication();
    AppContextProvider.setContext(context);
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED));

    WebDownloadLogHelper.reportPlaySuccess(context, "http://m.kugou.com/p", "http://m/s.mp3", "ok");
    shadowOf(manager).setActiveNetworkInfo(null);
    WebDownloadLogHelper.reportPlayFailure(context, "http://m.kugou.com/p", "timeout");

    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("muce");
    assertEquals(2, logs.size());
    String success = logs.get(0).msg;
    assertTrue(success, success.startsWith("walkman/play/time_out {"));
    assertTrue(success, success.contains("audio_src_url=http://m/s.mp3"));
    assertTrue(success, success.contains("play_result=succeed"));
    assertTrue(success, success.contains("udid=" + UDIDUtil.getUdid(context)));
    assertTrue(success, success.contains("vc=1, vn=1.0"));
    assertTrue(success, success.contains("created_net_type=1"));
    String failure = logs.get(1).msg;
    assertTrue(failure, failure.contains("play_result=failed"));
    assertTrue(failure, failure.contains("message=timeout"));
    // the network type is read on each report
    assertTrue(failure, failure.contains("created_net_type=-1"));
  }
}
