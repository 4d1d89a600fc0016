package common;

import android.webkit.WebView;

import com.brarofen.p4.webdownload.WebDownloadActivity;
import com.brarofen.p4.webdownload.core.JsIntercepter;

/**
 * Shows the test screen's page in its container, with the screen as the page's JavaScript
 * interface, so the page's audio comes from SourceResolver.
 */
public class OfflineTask implements Runnable {

  private final WebDownloadActivity activity;

  public OfflineTask(WebDownloadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    WebView view = new WebView(activity);
    view.getSettings().setJavaScriptEnabled(true);
    view.addJavascriptInterface(activity, JsIntercepter.getInstance().getExtra());
    view.setWebViewClient(new Loader.ScriptClient(WebDownloadActivity.PAGE_URL));
    WebDownloadActivity.container.removeAllViews();
    WebDownloadActivity.container.addView(view);
    view.loadUrl(WebDownloadActivity.PAGE_URL);
  }
}
