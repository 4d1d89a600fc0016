package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for a site's static files (/static/...): serves stubs/data/static by path, 404 for a
 * missing file and 403 for a script asked without a Referer, as a site that refuses hot-linking
 * its scripts does.
 */
public class StaticFileHandler extends StubServer.Handler {

  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    String name = exchange.getRequestURI().getPath().substring("/static/".length());
    File file = new File(StubServer.DATA, "static/" + name);
    if (name.endsWith(".js") && exchange.getRequestHeaders().getFirst("Referer") == null) {
      StubServer.send(exchange, 403, "text/plain", new byte[0]);
    } else if (!file.isFile()) {
      StubServer.send(exchange, 404, "text/plain", new byte[0]);
    } else {
      String type = name.endsWith(".js") ? "application/javascript" : "application/octet-stream";
      StubServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
  }
}
