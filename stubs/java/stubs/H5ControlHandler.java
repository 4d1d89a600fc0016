package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the h5Control API (api.example/api/v1/h5Control): answers the script config of
 * h5control.json when it is newer than the version asked for, else the asked version alone.
 */
public class H5ControlHandler extends StubServer.Handler {

  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    String asked = StubServer.query(exchange).get("version");
    int version = asked == null ? 0 : Integer.parseInt(asked);
    JsonObject current = JsonParser.parseString(StubServer.data("h5control.json")).getAsJsonObject();
    if (current.get("version").getAsInt() > version) {
      StubServer.sendJson(exchange, current.toString());
    } else {
      JsonObject same = new JsonObject();
      same.addProperty("version", version);
      StubServer.sendJson(exchange, same.toString());
    }
  }
}
