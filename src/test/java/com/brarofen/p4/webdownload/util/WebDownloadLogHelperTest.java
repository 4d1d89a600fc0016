/*
 * Checks that WebDownloadLogHelper.reportPlayFailure emits exactly one log event, under the tag
 * "muce". The event must hold the event path, the failed play result, the message and this
 * device's udid.
 */
package com.brarofen.p4.webdownload.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarofen.udid.UDIDUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import o.AppContextProvider;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadLogHelperTest {

  @Test
  public void aPlayFailureReachesTheReporterWithItsProperties() {
    Context context = RuntimeEnvironment.getApplication();
    AppContextProvider.setContext(context);
    WebDownloadLogHelper.reportPlayFailure(context, "http://m.kugou.com/p", "timeout");

    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("muce");
    assertEquals(1, logs.size());
    String event = logs.get(0).msg;
    // The message "timeout" is expected to choose the time_out event path.
    assertTrue(event, event.contains("walkman/play/time_out"));
    assertTrue(event, event.contains("play_result=failed"));
    assertTrue(event, event.contains("message=timeout"));
    assertTrue(event, event.contains("udid=" + UDIDUtil.getUdid(context)));
  }
}
