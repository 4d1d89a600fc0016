package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the app's online-config endpoint: the settings of data/online_config.json's
 * "default", overridden by those of the requested channel.
 */
class OnlineConfigHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    JsonObject data = JsonParser.parseString(StubServer.data("online_config.json")).getAsJsonObject();
    JsonObject settings = data.getAsJsonObject("default").deepCopy();
    JsonObject channel = data.getAsJsonObject("channels")
        .getAsJsonObject(String.valueOf(StubServer.query(exchange).get("channel")));
    if (channel != null) {
      for (Map.Entry<String, JsonElement> entry : channel.entrySet()) {
        settings.add(entry.getKey(), entry.getValue());
      }
    }
    StubServer.sendJson(exchange, settings.toString());
  }
}
