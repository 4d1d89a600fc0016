package com.brarofen.rpc.http.request;

import android.net.Uri;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a GET request from a URL, its query parameters and a timeout. */
public abstract class AbstractHttpRequestBuilder {

  /** The query parameters, in the order they are put. */
  public static class Params extends LinkedHashMap<String, String> {
  }

  protected abstract String getUrl();

  protected void setParams(Params p) {
  }

  /** Connect and read timeout in milliseconds. */
  protected abstract int getTimeout();

  public HttpUriRequest build() {
    Params params = new Params();
    setParams(params);
    Uri.Builder uri = Uri.parse(getUrl()).buildUpon();
    for (Map.Entry<String, String> param : params.entrySet()) {
      uri.appendQueryParameter(param.getKey(), param.getValue());
    }
    HttpGet request = new HttpGet(uri.build().toString());
    HttpConnectionParams.setConnectionTimeout(request.getParams(), getTimeout());
    HttpConnectionParams.setSoTimeout(request.getParams(), getTimeout());
    return request;
  }
}
