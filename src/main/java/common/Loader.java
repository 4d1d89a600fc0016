package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarofen.p4.webdownload.core.JsIntercepter;

import java.io.ByteArrayInputStream;
import java.util.LinkedList;

/**
 * Loads submitted pages one at a time in a WebView, with their scripts taken through JsIntercepter,
 * and runs the site's rule script once a page has loaded. Called on the main thread.
 */
public class Loader {

  private final WebView webView;
  private final LinkedList<String> pages = new LinkedList<String>();
  private final PageClient client = new PageClient(null);
  private LoaderCallback listener;

  public Loader(Context context) {
    webView = new WebView(context);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(client);
  }

  public void setListener(LoaderCallback listener) {
    this.listener = listener;
  }

  public void addJavascriptInterface(Object object, String name) {
    webView.addJavascriptInterface(object, name);
  }

  public void load(String pageUrl) {
    pages.add(pageUrl);
    if (client.page == null) {
      next();
    }
  }

  /** Drops the page: the one loading is stopped and the next queued one starts. */
  public void drop(String pageUrl) {
    if (pageUrl.equals(client.page)) {
      webView.stopLoading();
      listener.onPaused(pageUrl, null, client.loadedUrl);
      next();
    } else {
      pages.remove(pageUrl);
    }
  }

  /** The loading page's media source, as its script reported it. */
  public void found(String srcUrl) {
    if (client.page != null) {
      listener.onCompleted(client.page, srcUrl, client.loadedUrl);
      next();
    }
  }

  private void next() {
    client.page = pages.poll();
    client.loadedUrl = null;
    if (client.page != null) {
      webView.loadUrl(client.page);
    }
  }

  private class PageClient extends ScriptClient {
    /** The URL the page ended on. */
    private String loadedUrl;

    PageClient(String page) {
      super(page);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      listener.onStarted(page);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (page == null) {
        return;
      }
      loadedUrl = url;
      String rule = JsIntercepter.getInstance().getRuleIdForUrl(page);
      if (rule == null) {
        listener.onCompleted(page, null, url);
        next();
      } else {
        listener.onProgress(page, "100");
        view.loadUrl(JsIntercepter.getInstance().getScriptByName(rule));
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      if (page == null) {
        return;
      }
      listener.onFailed(page);
      next();
    }
  }

  /** A client that hands the scripts of a page whose site has a rule through JsIntercepter. */
  public static class ScriptClient extends WebViewClient {
    protected volatile String page;

    public ScriptClient(String page) {
      this.page = page;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      String pageUrl = page;
      String rule = pageUrl == null ? null : JsIntercepter.getInstance().getRuleIdForUrl(pageUrl);
      String script = rule == null ? null : JsIntercepter.getInstance().fetchScript(url, rule, pageUrl);
      return script == null ? null : new WebResourceResponse("application/javascript", "UTF-8",
          new ByteArrayInputStream(script.getBytes()));
    }
  }
}
