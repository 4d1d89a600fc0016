package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's feedback endpoint: takes a POSTed form with its content, keeps it in
 * memory and answers its number; feedback with no content is refused.
 */
public class FeedbackHandler extends StubServer.Handler {
  private static final List<Map<String, String>> RECEIVED = new ArrayList<>();

  /** The feedback taken so far, each as its form fields. */
  public static synchronized List<Map<String, String>> received() {
    return new ArrayList<>(RECEIVED);
  }

  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    Map<String, String> form = new LinkedHashMap<>();
    for (String pair : new String(StubServer.body(exchange), StandardCharsets.UTF_8).split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    String content = form.get("content");
    if (content == null || content.trim().isEmpty()) {
      StubServer.send(exchange, 400, "text/plain", "no content".getBytes(StandardCharsets.UTF_8));
      return;
    }
    int id;
    synchronized (FeedbackHandler.class) {
      RECEIVED.add(form);
      id = RECEIVED.size();
    }
    StubServer.sendJson(exchange, "{\"id\":" + id + "}");
  }
}
