package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's analysis endpoint: for each network posted (ssid, security, bssids), the
 * passwords of data/analyze_data.json with that SSID and security whose BSSID is one of those sent
 * (a row without a BSSID holds for the whole SSID).
 */
class AnalyzeHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    JsonArray asked = JsonParser.parseString(new String(StubServer.body(exchange), StandardCharsets.UTF_8))
        .getAsJsonObject().getAsJsonArray("aps");
    JsonArray known = new JsonArray();
    for (JsonElement element : JsonParser.parseString(StubServer.data("analyze_data.json"))
        .getAsJsonObject().getAsJsonArray("aps")) {
      JsonObject row = element.getAsJsonObject();
      for (JsonElement a : asked) {
        JsonObject ap = a.getAsJsonObject();
        if (ap.get("ssid").equals(row.get("ssid")) && ap.get("security").equals(row.get("security"))
            && (row.get("bssid").isJsonNull() || ap.getAsJsonArray("bssids").contains(row.get("bssid")))) {
          known.add(row);
          break;
        }
      }
    }
    JsonObject answer = new JsonObject();
    answer.add("aps", known);
    StubServer.sendJson(exchange, answer.toString());
  }
}
