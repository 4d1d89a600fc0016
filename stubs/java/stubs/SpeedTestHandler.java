package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** Stand-in for the speed-test file: 256 KiB of filler. */
class SpeedTestHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    byte[] file = new byte[256 * 1024];
    for (int i = 0; i < file.length; i++) {
      file[i] = (byte) i;
    }
    StubServer.send(exchange, 200, "application/octet-stream", file);
  }
}
