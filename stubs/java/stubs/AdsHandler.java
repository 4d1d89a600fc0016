package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the app market's ads endpoint (apps.brarofen.com/api/v1/ads): the page of
 * data/market_apps.json that starts at start and holds at most max entries.
 */
class AdsHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    Map<String, String> query = StubServer.query(exchange);
    JsonArray apps = JsonParser.parseString(StubServer.data("market_apps.json")).getAsJsonArray();
    StubServer.sendJson(exchange, page(apps, query.get("start"), query.get("max")).toString());
  }

  /** Entries from start (default 0), at most count of them (default all). */
  static JsonArray page(JsonArray all, String start, String count) {
    int from = start == null ? 0 : Integer.parseInt(start);
    int to = count == null ? all.size() : Math.min(all.size(), from + Integer.parseInt(count));
    JsonArray page = new JsonArray();
    for (int i = from; i < to; i++) {
      page.add(all.get(i));
    }
    return page;
  }
}
