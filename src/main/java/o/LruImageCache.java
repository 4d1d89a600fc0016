package o;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** The image loader's memory cache: bitmaps up to a capacity in bytes, least recently used out first. */
public class LruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

  public LruImageCache(int capacity) {
    super(capacity);
  }

  @Override
  protected int sizeOf(String url, Bitmap bitmap) {
    return bitmap.getByteCount();
  }

  @Override
  public Bitmap getBitmap(String url) {
    return get(url);
  }

  @Override
  public void putBitmap(String url, Bitmap bitmap) {
    put(url, bitmap);
  }
}
