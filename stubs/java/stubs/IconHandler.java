package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the market's icon images (/icons/<package>.png): a plain square PNG in a colour of
 * its own for each package of the market's data; 404 for any other.
 */
class IconHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    String name = exchange.getRequestURI().getPath().substring("/icons/".length());
    String packageName = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
    if (!name.endsWith(".png") || ApkHandler.find(packageName) == null) {
      StubServer.send(exchange, 404, "text/plain", new byte[0]);
      return;
    }
    BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
    int colour = packageName.hashCode() & 0xffffff;
    for (int y = 0; y < 48; y++) {
      for (int x = 0; x < 48; x++) {
        image.setRGB(x, y, colour);
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    StubServer.send(exchange, 200, "image/png", png.toByteArray());
  }
}
