package stubs;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the carrier's login portal of the free ChinaNet time: login?udid= answers the
 * device's seconds left today (the daily free_chinanet_duration of data/online_config.json less
 * what it used), logout?udid=&used= counts the seconds used.
 */
class ChinaNetPortalHandler extends StubServer.Handler {
  private final Map<String, Long> used = new HashMap<>();

  @Override
  protected synchronized void serve(HttpExchange exchange) throws IOException {
    Map<String, String> query = StubServer.query(exchange);
    String udid = query.get("udid");
    if (udid == null || udid.isEmpty()) {
      StubServer.send(exchange, 403, "text/plain", new byte[0]);
      return;
    }
    SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
    day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    String key = udid + '/' + day.format(new Date());
    long today = used.getOrDefault(key, 0L);
    if (exchange.getRequestURI().getPath().endsWith("/logout")) {
      today += Long.parseLong(query.get("used"));
      used.put(key, today);
    }
    long daily = JsonParser.parseString(StubServer.data("online_config.json")).getAsJsonObject()
        .getAsJsonObject("default").get("free_chinanet_duration").getAsLong();
    StubServer.sendJson(exchange, "{\"remain\":" + Math.max(0, daily - today) + "}");
  }
}
