package common;

import android.webkit.JavascriptInterface;

import com.brarofen.base.utils.ThreadPool;
import com.brarofen.p4.webdownload.WebDownloadService;
import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.brarofen.rpc.http.client.PhoenixHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

import o.Logger;

/**
 * Finds media sources for the service: it is the JavaScript interface, under the config's extra
 * name, that the rewritten scripts of the loading page hand their audio source to.
 */
public class SourceFinder {

  private static final String TAG = "SourceFinder";

  private final WebDownloadService service;

  public SourceFinder(WebDownloadService service) {
    this.service = service;
    WebDownloadService.getLoader(service).addJavascriptInterface(this,
        JsIntercepter.getInstance().getExtra());
  }

  /** Called by the page's script on a WebView thread; the page keeps its source. */
  @JavascriptInterface
  public String customAudioSource(final String onlineUrl) {
    WebDownloadService.getHandler(service).post(
        () -> WebDownloadService.getLoader(service).found(onlineUrl));
    return onlineUrl;
  }

  /** Checks on the pool that the source answers; the listeners hear the outcome. */
  public void find(final String srcUrl) {
    ThreadPool.execute(() -> {
      boolean ok = false;
      try {
        HttpResponse response = new PhoenixHttpClient().execute(new HttpGet(srcUrl));
        ok = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        EntityUtils.consume(response.getEntity());
      } catch (IOException | IllegalArgumentException e) {
        Logger.w(TAG, "source check failed: " + srcUrl, e);
      }
      final boolean found = ok;
      WebDownloadService.getHandler(service).post(() -> {
        LoaderCallback callback = new LoaderCallback(service);
        if (found) {
          callback.onCompleted(srcUrl, srcUrl, null);
        } else {
          callback.onFailed(srcUrl);
        }
      });
    });
  }
}
