package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the app's upgrade endpoint: compares the version code asked about with the latest
 * release of the package in data/upgrade.json. A newer release is INCREMENTAL when the data holds
 * a patch from the asked version, else NORMAL; otherwise the answer is NONE.
 */
class UpgradeHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    Map<String, String> query = StubServer.query(exchange);
    JsonObject release = JsonParser.parseString(StubServer.data("upgrade.json")).getAsJsonObject()
        .getAsJsonObject(String.valueOf(query.get("package")));
    int asked = Integer.parseInt(query.getOrDefault("vc", "0"));
    JsonObject answer = new JsonObject();
    if (release == null || release.get("versionCode").getAsInt() <= asked) {
      answer.addProperty("upgradeType", "NONE");
    } else {
      JsonObject patches = release.getAsJsonObject("patches");
      boolean patch = patches != null && patches.has(String.valueOf(asked));
      answer.addProperty("upgradeType", patch ? "INCREMENTAL" : "NORMAL");
      answer.addProperty("versionName", release.get("versionName").getAsString());
      answer.addProperty("url", patch ? patches.get(String.valueOf(asked)).getAsString()
          : release.get("url").getAsString());
    }
    StubServer.sendJson(exchange, answer.toString());
  }
}
