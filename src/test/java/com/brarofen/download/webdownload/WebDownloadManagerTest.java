/*
 * Robolectric tests of WebDownloadManager's blocking download and its queue of sources, run
 * against a stub server and the bound web download service. Each blocking call runs on a single
 * caller thread while the test thread drives the main looper through WebViewPart.idleUntil. The
 * page's outcomes are made by calling the loader view's WebViewClient or WebViewPart.play. setUp
 * calls reset for both classes, starts the stub and binds the service before getting the manager.
 */
package com.brarofen.download.webdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brarofen.download.webdownload.WebDownloadManager.DownloadResult;
import com.brarofen.download.webdownload.WebDownloadManager.StatusCode;
import com.brarofen.p4.webdownload.WebDownloadService;
import com.brarofen.p4.webdownload.WebViewPart;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.core.JsIntercepter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadManagerTest {

  private static final String PAGE = "http://m.kugou.com/weibo/?hash=4c5f147bb32f7f553e70b1410e99f944";
  private static final String SONG = "http://m.kugou.com/static/song.mp3";

  /**
   * One thread, so blockDownload can wait on its own thread while the test thread runs the main
   * looper; shutdownNow in tearDown interrupts a call still waiting.
   */
  private final ExecutorService caller = Executors.newSingleThreadExecutor();
  private StubServer stub;
  private WebDownloadService service;
  private WebDownloadManager manager;

  @Before
  public void setUp() throws Exception {
    WebViewPart.reset(JsIntercepter.class);
    WebViewPart.reset(WebDownloadManager.class);
    stub = StubServer.start();
    service = WebViewPart.bindService();
    manager = WebDownloadManager.getInstance(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    caller.shutdownNow();
    stub.stop();
  }

  /** blockDownload on a caller's thread, the service's part played on the main thread. */
  private Future<DownloadResult> blockDownload(String pageUrl) throws Exception {
    Future<DownloadResult> result = caller.submit(() -> manager.blockDownload(pageUrl));
    // Returns only once the loader view has been asked to load the page, so each test acts on a
    // page already under way.
    WebViewPart.idleUntil(() -> loaded(pageUrl));
    return result;
  }

  private boolean loaded(String pageUrl) {
    try {
      return pageUrl.equals(shadowOf(WebViewPart.loaderView(service)).getLastLoadedUrl());
    } catch (Exception e) {
      // A failing lookup becomes an AssertionError, so the wait condition fails loudly instead of
      // reading false.
      throw new AssertionError(e);
    }
  }

  @Test
  public void blockDownloadReturnsTheSourceThePageHandsOver() throws Exception {
    Future<DownloadResult> future = blockDownload(PAGE);
    WebViewPart.play(WebViewPart.loaderView(service));
    WebViewPart.idleUntil(future::isDone);

    DownloadResult result = future.get();
    assertEquals(StatusCode.OK, result.status);
    assertEquals(SONG, result.srcUrl);
    // Once the call has returned, the manager keeps no request for that page.
    assertTrue(WebDownloadManager.getRequests(manager).isEmpty());
  }

  @Test
  public void pageWithoutRuleOrFailingEndsAtOnce() throws Exception {
    String noRule = "http://www.example.org/song";
    Future<DownloadResult> future = blockDownload(noRule);
    WebView view = WebViewPart.loaderView(service);
    shadowOf(view).getWebViewClient().onPageFinished(view, noRule);
    WebViewPart.idleUntil(future::isDone);
    assertEquals(StatusCode.SRC_NOT_FOUND, future.get().status);
    assertNull(future.get().srcUrl);

    // The same loader view serves the second page, whose load error ends that call with
    // PAGE_DOWNLOAD_ERROR.
    future = blockDownload(PAGE);
    shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", PAGE);
    WebViewPart.idleUntil(future::isDone);
    assertEquals(StatusCode.PAGE_DOWNLOAD_ERROR, future.get().status);
  }

  @Test
  public void pageThatNeverLoadsTimesOutAndIsDropped() throws Exception {
    WebViewPart.Events events = new WebViewPart.Events();
    IWebDownloadInterface.Stub.asInterface(service.onBind(null)).registerListener(events);
    Future<DownloadResult> future = blockDownload(PAGE);
    WebViewPart.idleUntil(future::isDone);
    // Nothing is done to the page, so only the timeout ends the call; the loop keeps idling until
    // the future is done.
    while (!future.isDone()) {
      WebViewPart.idleUntil(future::isDone);
    }
    assertEquals(StatusCode.PAGE_LOAD_TIMEOUT, future.get().status);
    // The timed-out page is then reported to the registered listener as paused.
    WebViewPart.idleUntil(() -> events.heard.contains("paused " + PAGE));
    assertTrue(events.heard.toString(), events.heard.contains("paused " + PAGE));
  }

  @Test
  public void sourcesQueuedBeforeTheBindGoOutOnceBound() throws Exception {
    // getInstance gives back the same manager as setUp, and both sources are still pending here,
    // before any listener is registered.
    WebDownloadManager.getInstance(RuntimeEnvironment.getApplication())
        .queueSrcs(Arrays.asList(SONG, "http://m.kugou.com/static/gone.mp3"));
    assertEquals(2, WebDownloadManager.getPendingSrcUrls(manager).size());
    WebViewPart.Events events = new WebViewPart.Events();
    IWebDownloadInterface.Stub.asInterface(service.onBind(null)).registerListener(events);

    WebViewPart.idleUntil(() -> events.heard.size() == 2);
    // Compared as sets, since the two results may be heard in either order.
    assertEquals(new HashSet<String>(Arrays.asList("completed " + SONG + " " + SONG + " null",
        "failed http://m.kugou.com/static/gone.mp3")), new HashSet<String>(events.heard));
    assertTrue(WebDownloadManager.getPendingSrcUrls(manager).isEmpty());
  }
}
