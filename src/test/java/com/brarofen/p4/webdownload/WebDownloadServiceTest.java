/*
 * Talks to WebDownloadService through its AIDL binder, as a client process would. It submits and
 * resumes pages and records listener events with WebViewPart.Events. Submitted pages queue and
 * load one at a time in the loader WebView. A page completes with the source its rewritten script
 * hands over, completes without a source when it has no rule, fails on a load error, or is
 * reported paused after resumeDownload.
 */
package com.brarofen.p4.webdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.core.JsIntercepter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadServiceTest {

  private static final String PAGE = "http://m.kugou.com/weibo/?hash=4c5f147bb32f7f553e70b1410e99f944";
  private static final String SONG = "http://m.kugou.com/static/song.mp3";

  private StubServer stub;
  private WebDownloadService service;
  private IWebDownloadInterface binder;
  private WebViewPart.Events events = new WebViewPart.Events();

  @Before
  public void setUp() throws Exception {
    WebViewPart.reset(JsIntercepter.class);
    stub = StubServer.start();
    service = WebViewPart.bindService();
    // onBind returns the same binder each time, as the first test asserts, so the listener
    // registered here hears events from any caller.
    binder = IWebDownloadInterface.Stub.asInterface(service.onBind(null));
    binder.registerListener(events);
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  @Test
  public void submittedPageReportsTheSourceItsRewrittenScriptHandsOver() throws Exception {
    assertSame(binder, service.onBind(null));
    binder.submitPage(PAGE);
    // submitPage posts its work to the main looper; idling runs it so the loader view holds the
    // page.
    shadowOf(Looper.getMainLooper()).idle();
    WebView view = WebViewPart.loaderView(service);

    assertEquals(SONG, WebViewPart.play(view));
    shadowOf(Looper.getMainLooper()).idle();
    // Progress arrives as the string "100". onCompleted gets the page URL, the found source and
    // the page again.
    assertEquals(Arrays.asList("started " + PAGE, "progress " + PAGE + " 100",
        "completed " + PAGE + " " + SONG + " " + PAGE), events.heard);
    // the site's rule script presses play once the page has loaded
    assertEquals(JsIntercepter.getInstance().getScriptByName("kugou"),
        shadowOf(view).getLastLoadedUrl());
  }

  @Test
  public void pagesLoadOneAtATimeAndEndWithoutRuleOnErrorOrWhenResumedPast() throws Exception {
    String noRule = "http://www.example.org/song";
    binder.submitPage(noRule);
    binder.submitPage(PAGE);
    binder.submitPage(PAGE + "&next");
    shadowOf(Looper.getMainLooper()).idle();
    WebView view = WebViewPart.loaderView(service);
    // Only the first submission loads; the other two wait until it ends.
    assertEquals(noRule, shadowOf(view).getLastLoadedUrl());

    shadowOf(view).getWebViewClient().onPageFinished(view, noRule);
    // A page with no rule completes with a null source when it finishes, and the next queued page
    // starts at once.
    assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
    shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", PAGE);
    // A load error reports the page as failed and moves straight on to the last queued page.
    assertEquals(PAGE + "&next", shadowOf(view).getLastLoadedUrl());
    // Resuming the page that is loading ends it as paused, which empties the queue.
    binder.resumeDownload(PAGE + "&next");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("completed " + noRule + " null " + noRule, "failed " + PAGE,
        "paused " + PAGE + "&next"), events.heard);
  }
}
