/*
 * Drives WebDownloadActivity's buttons against StubServer. Download loads the page into the
 * service's loader WebView and saves the media the page plays. Offline shows the page in the
 * activity's container and answers audio requests with saved copies. MyWebDownloadManager reports
 * each finished download to its callback. Singletons are cleared and the service is bound before
 * the activity is set up, so every test starts fresh and is wired to its own service.
 */
package com.brarofen.p4.webdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.WebDownloadActivity.MyWebDownloadManager;
import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.brarofen.p4.webdownload.lib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import common.SourceResolver;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadActivityTest {

  private static final String SONG = "http://m.kugou.com/static/song.mp3";

  private StubServer stub;
  private WebDownloadService service;
  private WebDownloadActivity activity;

  @Before
  public void setUp() throws Exception {
    // Clears the cached singletons, so rules, manager state and saved-file lookups from an earlier
    // test do not carry over.
    WebViewPart.reset(JsIntercepter.class);
    WebViewPart.reset(MyWebDownloadManager.class);
    WebViewPart.reset(SourceResolver.class);
    stub = StubServer.start();
    // Binding comes before setupActivity, so the activity's bindService reaches this service,
    // whose loader view the tests inspect.
    service = WebViewPart.bindService();
    activity = Robolectric.setupActivity(WebDownloadActivity.class);
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  @Test
  public void downloadSavesThePagesMedia() throws Exception {
    // getFile names where SONG will be saved; the wait below ends once that file reaches the
    // served file's size.
    File saved = SourceResolver.getInstance(activity).getFile(SONG);
    activity.findViewById(R.id.download).performClick();
    WebView view = WebViewPart.loaderView(service);
    // The click loads the page asynchronously, so the main looper is idled until the loader view
    // shows PAGE_URL.
    WebViewPart.idleUntil(() -> WebDownloadActivity.PAGE_URL.equals(shadowOf(view).getLastLoadedUrl()));

    byte[] media = Files.readAllBytes(new File(StubServer.DATA, "static/song.mp3").toPath());
    WebViewPart.play(view);
    WebViewPart.idleUntil(() -> saved.length() == media.length);
    // A matching length only ends the wait; this comparison checks the bytes themselves.
    assertArrayEquals(media, Files.readAllBytes(saved.toPath()));
  }

  @Test
  public void offlineShowsThePageWithSavedSourcesAndSelectSourceReloadsIt() throws Exception {
    File saved = SourceResolver.getInstance(activity).getFile(SONG);
    Files.write(saved.toPath(), new byte[] {1});
    // Outside offline mode, a URL passes through unchanged even though a saved copy exists.
    assertEquals(SONG, activity.customAudioSource(SONG));

    activity.findViewById(R.id.offline).performClick();
    // container is a static field of the activity; the offline page is its first child.
    WebView view = (WebView) WebDownloadActivity.container.getChildAt(0);
    assertEquals(WebDownloadActivity.PAGE_URL, shadowOf(view).getLastLoadedUrl());
    // the page's script asks the screen, which answers the saved copy
    assertEquals(Uri.fromFile(saved).toString(), WebViewPart.play(view));
    // A URL with no saved file passes through unchanged, even offline.
    assertEquals("http://m.kugou.com/static/other.mp3",
        activity.customAudioSource("http://m.kugou.com/static/other.mp3"));

    activity.findViewById(R.id.select_src).performClick();
    // select_src reloads the offline view once instead of loading a new URL.
    assertEquals(1, shadowOf(view).getReloadInvocations());
  }

  @Test
  public void downloadCallbacksHearTheFinishedDownloadOnce() throws Exception {
    List<String> heard = new ArrayList<String>();
    MyWebDownloadManager.DownloadCallback callback = new MyWebDownloadManager.DownloadCallback() {
      public void onSuccess(String url) {
        heard.add("success");
      }

      public void onError(String reason) {
        heard.add("error");
      }
    };
    String noRule = "http://www.example.org/song";
    // This URL has no site rule. Once the page finishes, no source is found and the callback hears
    // an error.
    MyWebDownloadManager.getInstance(activity).download(noRule, callback);
    WebView view = WebViewPart.loaderView(service);
    WebViewPart.idleUntil(() -> noRule.equals(shadowOf(view).getLastLoadedUrl()));
    shadowOf(view).getWebViewClient().onPageFinished(view, noRule);
    WebViewPart.idleUntil(() -> !heard.isEmpty());
    assertEquals("[error]", heard.toString());

    MyWebDownloadManager.getInstance(activity).download(WebDownloadActivity.PAGE_URL, callback);
    WebViewPart.idleUntil(() -> WebDownloadActivity.PAGE_URL.equals(shadowOf(view).getLastLoadedUrl()));
    WebViewPart.play(view);
    WebViewPart.idleUntil(() -> heard.size() == 2);
    // The same callback ends with exactly two entries, so the first download does not report again
    // when the second one finishes.
    assertEquals("[error, success]", heard.toString());
  }
}
