package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** Stand-in for the speed-test file: "size" bytes (256 KiB without it) of filler. */
class SpeedTestHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    String size = StubServer.query(exchange).get("size");
    byte[] file = new byte[size == null ? 256 * 1024 : Integer.parseInt(size)];
    for (int i = 0; i < file.length; i++) {
      file[i] = (byte) i;
    }
    StubServer.send(exchange, 200, "application/octet-stream", file);
  }
}
