package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the game recommendations (games.brarofen.com/api/v1/game/launcher/recommendation/get):
 * the page of data/market_games.json from start, at most count of them, as the cases of case0.
 */
class GameRecommendationHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    Map<String, String> query = StubServer.query(exchange);
    JsonObject answer = new JsonObject();
    answer.add("case0", AdsHandler.page(JsonParser.parseString(
        StubServer.data("market_games.json")).getAsJsonArray(), query.get("start"), query.get("count")));
    StubServer.sendJson(exchange, answer.toString());
  }
}
