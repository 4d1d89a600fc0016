package com.evvetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetia.app.activity.NewMainActivity;
import com.evvetia.app.models.AccessPoint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The app's start in its host, Robolectric (README: mvn test -Dtest=Start). It starts the stand-in
 * server, creates the application and the launcher activity as Android does, starts the services
 * that the app asked for and plays the device: the scan results of stubs/data/scan_results.json,
 * Wi-Fi on and not connected, mobile data on, and its system broadcasts. It
 * prints what the main screen shows and saves a picture of it, target/main-screen.png. It asserts
 * nothing: it is the start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    StubServer server = StubServer.start();
    Context app = RuntimeEnvironment.getApplication();
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    List<ScanResult> scans = new ArrayList<ScanResult>();
    for (JsonElement element : JsonParser.parseString(StubServer.data("scan_results.json")).getAsJsonArray()) {
      JsonObject json = element.getAsJsonObject();
      scans.add(Device.scan(json.get("ssid").getAsString(), json.get("bssid").getAsString(),
          json.get("capabilities").getAsString(), json.get("level").getAsInt()));
    }
    shadowOf(wifi).setScanResults(scans);

    NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    // Android starts the services that the app asked for, and the device sends its broadcasts
    Device.startServices((Application) app);
    Device.broadcastState(app);
    settle();
    Device.startServices((Application) app);
    settle();

    View root = activity.getWindow().getDecorView();
    System.out.println("== " + activity.getString(R.string.app_name));
    for (int id : new int[] {R.id.title, R.id.description, R.id.time_remaining, R.id.onekey_connect}) {
      TextView text = (TextView) root.findViewById(id);
      if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
        System.out.println(text.getText());
      }
    }
    ListView list = (ListView) root.findViewById(android.R.id.list);
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      Object row = adapter.getItem(i);
      if (row instanceof AccessPoint) {
        View item = adapter.getView(i, null, list);
        System.out.println("  " + ((TextView) item.findViewById(R.id.ssid)).getText() + "  "
            + ((TextView) item.findViewById(R.id.signal)).getText() + "  "
            + ((TextView) item.findViewById(R.id.state)).getText());
      } else if (row != null) {
        System.out.println("-- " + row);
      }
    }

    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(picture));
    FileOutputStream out = new FileOutputStream("target/main-screen.png");
    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("screen saved: target/main-screen.png");
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof DialogFragment) {
        System.out.println("dialog open over it: " + fragment.getTag());
      }
    }
    server.stop();
  }

  private static void settle() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
