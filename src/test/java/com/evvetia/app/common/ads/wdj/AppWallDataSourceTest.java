/*
 * Checks that the app-wall data source fills one list it owns from a stub server, page by page,
 * and notifies its listener once per completed fetch, whether the page has items, is empty or
 * fails. The "ads_app_count" setting sets the total the source tries to hold, and each fetch asks
 * only for what is missing.
 */
package com.evvetia.app.common.ads.wdj;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.evvetia.app.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppWallDataSourceTest {
  /**
   * Number of listener calls so far; the source's callback raises it and awaitChanges reads it.
   */
  private int changes;

  /**
   * Waits until at least count notifications have come, then requires exactly count, so a second
   * notification from one fetch fails the test.
   */
  private void awaitChanges(int count) throws InterruptedException {
    Device.await(() -> changes >= count);
    assertEquals(count, changes);
  }

  @Test
  public void fetchPagesIntoOneListAndNotifies() throws Exception {
    Device.newProcess();
    SharedPreferences settings = Device.onlineSettings(RuntimeEnvironment.getApplication());
    settings.edit().putString("ads_app_count", "4").commit();
    AppWallDataSource source = AppWallDataSource.getInstance();
    source.setOnDataChangedListener(() -> changes++);
    // Taken once and checked after later fetches, so the source is expected to fill this same list
    // in place.
    List<AppWallDataSource.App> data = source.getData();
    StubServer server = StubServer.start();
    try {
      source.fetch();
      source.fetch(); // ignored while the first is pending
      awaitChanges(1);
      assertEquals(4, data.size());
      assertEquals("Quick Notes", data.get(0).title);

      // a larger count fetches only the remainder, after the first page
      settings.edit().putString("ads_app_count", "30").commit();
      source.fetch();
      awaitChanges(2);
      // Asking for 30 stops at six items, so the second fetch appended two after the first four.
      assertEquals(6, data.size());
      assertEquals("Step Coach", data.get(4).title);
      source.fetch(); // an empty page still notifies
      awaitChanges(3);
      assertEquals(6, data.size());
      // a failure (the server gone) notifies too, and the list stays
      settings.edit().putString("ads_app_count", "8").commit();
      String address = System.getProperty("stub.server");
      server.stop();
      // Putting the saved address back after stop makes the next fetch go to an address where
      // nothing listens, so it fails on connection.
      System.setProperty("stub.server", address);
      source.fetch();
      awaitChanges(4);
      assertEquals(6, data.size());
    } finally {
      // Runs even when an assertion fails, so the stub server does not outlive the test.
      server.stop();
    }
  }
}
