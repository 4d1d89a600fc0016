package o;

import android.content.Context;
import android.content.res.Resources;

/** Settings of the image loader: its context, file and memory caches and thread pools. */
public interface ImageConfig {

  Context getContext();

  String getFileCacheDir();

  Resources getResources();

  int getFileCacheSize();

  int getMemoryCacheSize();

  int getNetworkThreadPoolSize();

  int getLocalThreadPoolSize();
}
