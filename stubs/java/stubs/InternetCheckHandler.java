package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** Stand-in for the internet check page: 204 and no body, as past any login portal. */
class InternetCheckHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    StubServer.send(exchange, 204, "text/plain", new byte[0]);
  }
}
