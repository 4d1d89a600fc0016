package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import common.IoUtils;

/**
 * Stand-in for the servers the app talks to (see README): one HTTP server on 127.0.0.1 with a
 * handler per endpoint, each answering from the request and the data files in stubs/data.
 * start() picks a free port and sets the system property stub.server, which PhoenixHttpClient
 * reads to send the servers' hosts here.
 */
public class StubServer {

  public static final File DATA = new File("stubs/data");

  private final HttpServer server;

  private StubServer(HttpServer server) {
    this.server = server;
  }

  public static StubServer start() throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    StubServer stub = new StubServer(server);
    stub.register();
    server.start();
    System.setProperty("stub.server", "127.0.0.1:" + stub.port());
    return stub;
  }

  /** One line an endpoint. */
  private void register() {
    server.createContext("/api/v1/online_config", new OnlineConfigHandler());
    server.createContext("/api/v1/offline_data", new OfflineDataHandler());
    server.createContext("/api/v1/h5Control", new H5ControlHandler());
    server.createContext("/static/", new StaticFileHandler());
    server.createContext("/weibo/", new PageHandler());
    server.createContext("/api/v1/analyze", new AnalyzeHandler());
    server.createContext("/api/v1/generate_204", new InternetCheckHandler());
    server.createContext("/api/v1/speed_test", new SpeedTestHandler());
    server.createContext("/api/v1/chinanet/", new ChinaNetPortalHandler());
    server.createContext("/api/v1/ads", new AdsHandler());
    server.createContext("/api/v1/game/launcher/recommendation/get", new GameRecommendationHandler());
    server.createContext("/api/v1/impr", new ImpressionHandler());
    server.createContext("/icons/", new IconHandler());
    server.createContext("/apk/", new ApkHandler());
    server.createContext("/api/v1/feedback", new FeedbackHandler());
    server.createContext("/api/v1/upgrade", new UpgradeHandler());
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    System.clearProperty("stub.server");
    server.stop(0);
  }

  // ---- helpers the handlers share

  public static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> params = new LinkedHashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    if (raw == null || raw.isEmpty()) {
      return params;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      params.put(decode(key), decode(value));
    }
    return params;
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static byte[] body(HttpExchange exchange) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    IoUtils.copy(exchange.getRequestBody(), out);
    return out.toByteArray();
  }

  public static String data(String name) throws IOException {
    return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
  }

  public static void send(HttpExchange exchange, int status, String contentType, byte[] body)
      throws IOException {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  public static void sendJson(HttpExchange exchange, String json) throws IOException {
    send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
  }

  /** A handler whose failures answer 500 instead of leaving the client waiting. */
  public abstract static class Handler implements HttpHandler {
    @Override
    public final void handle(HttpExchange exchange) throws IOException {
      try {
        serve(exchange);
      } catch (RuntimeException | IOException e) {
        send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
      } finally {
        exchange.close();
      }
    }

    protected abstract void serve(HttpExchange exchange) throws IOException;
  }
}
