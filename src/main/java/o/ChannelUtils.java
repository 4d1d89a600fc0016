package o;

import android.content.Context;

import com.brarofen.p4.configs.Config;

/** The channel the app was shipped for, as Config reads it from the channel.mf asset. */
public class ChannelUtils {

  public static String getChannel(Context context) {
    return Config.getChannel();
  }
}
