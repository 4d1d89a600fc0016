package o;

import android.content.Context;

import com.brarofen.base.utils.SystemUtil;
import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;
import com.brarofen.udid.UDIDUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/** A request to the maker's API, carrying the app's udid and version code. */
public abstract class ApiRequest extends AbstractHttpRequestBuilder {

  protected final Context context;

  public ApiRequest(Context context) {
    this.context = context;
  }

  @Override
  protected void setParams(Params p) {
    p.put("udid", UDIDUtil.getUdid(context));
    p.put("vc", String.valueOf(SystemUtil.getVersionCode(context)));
  }

  /** Sends the request and returns the body; a status other than 200 throws. */
  public String execute() throws IOException {
    return fetch(build());
  }

  /**
   * Sends any request with a PhoenixHttpClient and returns the body read as UTF-8; a status other
   * than 200 throws an HttpResponseException.
   */
  public static String fetch(HttpUriRequest request) throws IOException {
    PhoenixHttpClient client = new PhoenixHttpClient();
    try {
      HttpResponse response = client.execute(request);
      int status = response.getStatusLine().getStatusCode();
      if (status != HttpStatus.SC_OK) {
        throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
      }
      return EntityUtils.toString(response.getEntity(), "UTF-8");
    } finally {
      client.getConnectionManager().shutdown();
    }
  }
}
