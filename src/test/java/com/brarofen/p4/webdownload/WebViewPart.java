/*
 * Helpers shared by the web download tests. They bind the service, reach the loader's WebView by
 * reflection, replay a page load by hand through the view's WebViewClient, idle the main looper
 * until a condition holds, clear singletons and record listener events. play fetches the HTML over
 * HTTP and passes each script request through shouldInterceptRequest. It then finds the interface
 * name and song URL in the last script and calls the interface, so the client's rewriting is what
 * the tests observe.
 */
package com.brarofen.p4.webdownload;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;
import com.brarofen.rpc.http.client.PhoenixHttpClient;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.IoUtils;
import common.Loader;

/**
 * Plays the system's and the renderer's parts for the web download tests: binds WebDownloadService
 * and, for a WebView, loads its page from the stand-in, takes the page's scripts through its
 * client and calls the page's JavaScript interface with the audio source the script names.
 */
public class WebViewPart {

  /**
   * SCRIPT captures each script src. CALL captures X in "new Audio(X.customAudioSource(", the name
   * of the JavaScript interface. SONG captures the quoted value after "url: ". Each pattern
   * expects double quotes and this exact spacing.
   */
  private static final Pattern SCRIPT = Pattern.compile("<script src=\"([^\"]+)\"");
  private static final Pattern CALL = Pattern.compile("new Audio\\((\\w+)\\.customAudioSource\\(");
  private static final Pattern SONG = Pattern.compile("url: \"([^\"]+)\"");

  /** A created service whose binder every bindService gets. */
  public static WebDownloadService bindService() {
    WebDownloadService service = Robolectric.setupService(WebDownloadService.class);
    // Registering the binder under this ComponentName makes Robolectric hand it to any bindService
    // for that component, including the activity's.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(RuntimeEnvironment.getApplication(), WebDownloadService.class),
        service.onBind(null));
    return service;
  }

  public static WebView loaderView(WebDownloadService service) throws Exception {
    // Reads Loader's private webView field from the loader that getLoader returns.
    return (WebView) field(Loader.class, "webView").get(WebDownloadService.getLoader(service));
  }

  /** Loads the view's last page and runs its audio script; returns what the interface answered. */
  public static Object play(WebView view) throws Exception {
    ShadowWebView shadow = shadowOf(view);
    String page = shadow.getLastLoadedUrl();
    WebViewClient client = shadow.getWebViewClient();
    // The client hears onPageStarted before any resource request, in the order a real WebView
    // uses.
    client.onPageStarted(view, page, null);
    // Spaces and square brackets are percent-encoded because HttpGet parses its argument as a URI
    // and rejects those characters.
    String html = EntityUtils.toString(new PhoenixHttpClient().execute(new HttpGet(
        page.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D"))).getEntity());
    String script = null;
    // Every script goes through the client's intercept, but only the last body is kept. A page
    // needs at least one script tag for the matchers below.
    for (Matcher m = SCRIPT.matcher(html); m.find(); ) {
      WebResourceResponse response = client.shouldInterceptRequest(view, m.group(1));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      IoUtils.copy(response.getData(), out);
      script = out.toString("UTF-8");
    }
    client.onPageFinished(view, page);
    Matcher call = CALL.matcher(script);
    Matcher song = SONG.matcher(script);
    // Fails and shows the script when either pattern is missing, which means the client did not
    // rewrite it. Both find calls must succeed for group(1) to work below.
    assertNotNull("script not rewritten: " + script, call.find() && song.find() ? script : null);
    Object js = shadow.getJavascriptInterface(call.group(1));
    // Calls customAudioSource by reflection because the interface object's type is not known here.
    // The return value is what the page would play.
    return js.getClass().getMethod("customAudioSource", String.class).invoke(js, song.group(1));
  }

  public static void idleUntil(BooleanSupplier done) throws InterruptedException {
    // Runs at most 500 rounds of idle plus a 10 ms sleep, about 5 seconds, for work that finishes
    // on other threads. It returns without failing when time runs out, so the caller's assertion
    // reports the problem.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // One more idle runs whatever the last satisfying step posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static void reset(Class<?> type) throws Exception {
    // Nulls the static field named instance, so the next getInstance builds a new object; the
    // class must declare such a field.
    field(type, "instance").set(null, null);
  }

  /** A listener that writes down what it hears, one line an event. */
  public static class Events extends IWebDownloadListenerInterface.Stub {
    /**
     * A synchronized list, so adds from binder callback threads do not race with the test's reads.
     */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    public void onStarted(String url) {
      heard.add("started " + url);
    }

    public void onProgress(String url, String progress) {
      heard.add("progress " + url + " " + progress);
    }

    public void onCompleted(String url, String srcUrl, String page) {
      heard.add("completed " + url + " " + srcUrl + " " + page);
    }

    public void onFailed(String url) {
      heard.add("failed " + url);
    }

    public void onPaused(String url, String srcUrl, String page) {
      // Only the URL is recorded for a pause, although the source and page are passed in.
      heard.add("paused " + url);
    }
  }

  private static Field field(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }
}
