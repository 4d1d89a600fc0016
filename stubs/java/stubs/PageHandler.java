package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for a music site's song pages (/weibo/?hash=...): the page of pages/<hash>.html, 404
 * for an unknown hash.
 */
public class PageHandler extends StubServer.Handler {

  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    String hash = StubServer.query(exchange).get("hash");
    File file = new File(StubServer.DATA, "pages/" + hash + ".html");
    if (hash == null || !file.isFile()) {
      StubServer.send(exchange, 404, "text/html", new byte[0]);
    } else {
      StubServer.send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
    }
  }
}
