package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the app's offline-data endpoint: the password rows of data/offline_data.json newer
 * than the version asked for (all of them without one), and the newest version.
 */
class OfflineDataHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    String asked = StubServer.query(exchange).get("version");
    int since = asked == null || asked.isEmpty() ? 0 : Integer.parseInt(asked);
    JsonArray newer = new JsonArray();
    int newest = since;
    for (JsonElement row : JsonParser.parseString(StubServer.data("offline_data.json"))
        .getAsJsonObject().getAsJsonArray("aps")) {
      int version = row.getAsJsonObject().get("version").getAsInt();
      if (version > since) {
        newer.add(row);
        newest = Math.max(newest, version);
      }
    }
    JsonObject answer = new JsonObject();
    answer.addProperty("version", newest);
    answer.add("aps", newer);
    StubServer.sendJson(exchange, answer.toString());
  }
}
