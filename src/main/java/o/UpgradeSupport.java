package o;

import android.content.Context;

import java.util.Arrays;

/** Whether this build may upgrade itself: its channel is one of the upgradable_channels online setting. */
public class UpgradeSupport {

  public static boolean isAvailable() {
    Context context = AppContextProvider.getContext();
    String channels = ConfigUtil.getConfig(context, "upgradable_channels");
    return channels != null
        && Arrays.asList(channels.split(",")).contains(ChannelUtils.getChannel(context));
  }
}
