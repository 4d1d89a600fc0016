package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the market's APK files (/apk/<package>.apk): for a package of data/market_apps.json
 * or market_games.json, a zip holding a manifest entry that names the package and a payload of
 * the apk's listed bytes (so the download's size and progress are those of the data); 404 else.
 * The data's md5 for an apk is that of the file served here.
 */
class ApkHandler extends StubServer.Handler {
  @Override
  protected void serve(HttpExchange exchange) throws IOException {
    String name = exchange.getRequestURI().getPath().substring("/apk/".length());
    JsonObject apk = name.endsWith(".apk") ? find(name.substring(0, name.length() - 4)) : null;
    if (apk == null) {
      StubServer.send(exchange, 404, "text/plain", new byte[0]);
      return;
    }
    String packageName = name.substring(0, name.length() - 4);
    byte[] payload = new byte[apk.get("bytes").getAsInt()];
    new Random(packageName.hashCode()).nextBytes(payload);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      put(zip, "AndroidManifest.xml", ("package=" + packageName).getBytes(StandardCharsets.UTF_8));
      put(zip, "classes.dex", payload);
    }
    StubServer.send(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray());
  }

  /**
   * An entry stored as it is, of a fixed time, so each package's file is the same bytes on every
   * machine, those of the MD5 the data lists.
   */
  private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
    ZipEntry entry = new ZipEntry(name);
    entry.setMethod(ZipEntry.STORED);
    entry.setTime(315532800000L);
    entry.setSize(bytes.length);
    CRC32 crc = new CRC32();
    crc.update(bytes);
    entry.setCrc(crc.getValue());
    zip.putNextEntry(entry);
    zip.write(bytes);
  }

  /** The first apk that the market's data lists for a package, or null. */
  static JsonObject find(String packageName) throws IOException {
    for (JsonElement app : JsonParser.parseString(StubServer.data("market_apps.json")).getAsJsonArray()) {
      if (packageName.equals(app.getAsJsonObject().get("packageName").getAsString())) {
        return app.getAsJsonObject().getAsJsonArray("apks").get(0).getAsJsonObject();
      }
    }
    for (JsonElement game : JsonParser.parseString(StubServer.data("market_games.json")).getAsJsonArray()) {
      if (packageName.equals(game.getAsJsonObject().get("packageName").getAsString())) {
        return game.getAsJsonObject().getAsJsonObject("appLiteInfo").getAsJsonArray("apks").get(0)
            .getAsJsonObject();
      }
    }
    return null;
  }
}
