package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the market's impression pings (/api/v1/impr?id=...): counts the pings of each id
 * and answers the count so far.
 */
public class ImpressionHandler extends StubServer.Handler {

  private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();

  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    String id = StubServer.query(exchange).get("id");
    if (id == null) {
      StubServer.send(exchange, 400, "text/plain", new byte[0]);
      return;
    }
    int count = COUNTS.merge(id, 1, Integer::sum);
    StubServer.send(exchange, 200, "text/plain", String.valueOf(count).getBytes(StandardCharsets.UTF_8));
  }

  public static int count(String id) {
    return COUNTS.getOrDefault(id, 0);
  }
}
