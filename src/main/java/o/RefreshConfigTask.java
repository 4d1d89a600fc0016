/*
 * Runs the online script config refresh as an AsyncTask. The background step sends the stored
 * version and parses the answer with Gson. The main-thread step saves a non-empty answer and
 * parses it into the shared JsIntercepter.
 */
package o;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Asks the h5Control API for a config newer than the stored one; a new one is stored, and put in
 * force in the interceptor where no config file in the app's storage goes before it.
 */
public class RefreshConfigTask extends AsyncTask<Void, Void, JsIntercepter.OnlineJsConfig> {

  private static final String TAG = "RefreshConfigTask";

  private final JsIntercepter intercepter;
  private final Context context;

  public RefreshConfigTask(JsIntercepter intercepter, Context context) {
    this.intercepter = intercepter;
    // Keeps the application context, so the task holds no shorter-lived context while it runs.
    this.context = context.getApplicationContext();
  }

  @Override
  protected JsIntercepter.OnlineJsConfig doInBackground(Void... params) {
    try {
      // The stored version is 0 when nothing has been saved yet; an I/O or JSON failure yields
      // null, which onPostExecute ignores.
      String body = intercepter.new H5ControlRequest(context)
          .setVersion(WebDownloadUtils.readOnlineConfigVersion(context)).execute();
      return new Gson().fromJson(body, JsIntercepter.OnlineJsConfig.class);
    } catch (IOException | JsonParseException e) {
      Logger.w(TAG, "refresh online config failed", e);
      return null;
    }
  }

  @Override
  protected void onPostExecute(JsIntercepter.OnlineJsConfig config) {
    if (config == null || TextUtils.isEmpty(config.hack)) {
      return;
    }
    WebDownloadUtils.saveOnlineConfig(context, config.version, config.hack);
    // A config file in the app's storage wins: the new config is saved here but not applied.
    if (JsIntercepter.configFile(context).exists()) {
      return;
    }
    synchronized (intercepter) {
      try {
        JsIntercepter.parseInto(intercepter, new BufferedReader(new StringReader(config.hack)));
      } catch (IOException | RuntimeException e) {
        Logger.w(TAG, "parse online config failed", e);
      }
    }
  }
}
