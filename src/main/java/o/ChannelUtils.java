package o;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import common.IoUtils;

/** The channel the app was shipped for: the first line of the channel.mf asset. */
public class ChannelUtils {

  public static String getChannel(Context context) {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(context.getAssets().open("channel.mf")));
      return reader.readLine();
    } catch (IOException e) {
      return null;
    } finally {
      IoUtils.closeQuietly(reader);
    }
  }
}
