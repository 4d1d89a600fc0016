package com.brarofen.rpc.http.client;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * The HTTP client that the project's requests go through. When the system property
 * {@link #STUB_SERVER} holds "host:port", requests to the servers' hosts are sent there instead
 * (the stand-in server of stubs/), keeping their path, query and Host header.
 */
public class PhoenixHttpClient extends DefaultHttpClient {

  public static final String STUB_SERVER = "stub.server";

  private static final List<String> SERVER_HOSTS = Arrays.asList("apps.brarofen.com",
      "games.brarofen.com", "api.example", "m.kugou.com", "api.evvetia.com");

  /** The stand-in's address for a server host, or null when the request goes out as it is. */
  public static HttpHost stubFor(String host) {
    String stub = System.getProperty(STUB_SERVER);
    if (stub == null || stub.length() == 0 || !SERVER_HOSTS.contains(host)) {
      return null;
    }
    return HttpHost.create(stub);
  }

  /** url with the stand-in's address for a server host's, for requests made without this client. */
  public static String stubUrl(String url) {
    try {
      URL parsed = new URL(url);
      HttpHost stub = stubFor(parsed.getHost());
      return stub == null ? url : stub.toURI() + parsed.getFile();
    } catch (MalformedURLException e) {
      return url;
    }
  }

  /** Pooled connections, so one client can serve a request queue's several threads. */
  @Override
  protected ClientConnectionManager createClientConnectionManager() {
    return new PoolingClientConnectionManager();
  }

  @Override
  protected HttpRoutePlanner createHttpRoutePlanner() {
    final HttpRoutePlanner planner = super.createHttpRoutePlanner();
    return new HttpRoutePlanner() {
      @Override
      public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
          throws HttpException {
        HttpHost stub = target == null ? null : stubFor(target.getHostName());
        return stub != null ? new HttpRoute(stub) : planner.determineRoute(target, request, context);
      }
    };
  }
}
