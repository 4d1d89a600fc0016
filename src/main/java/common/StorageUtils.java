package common;

import android.os.Environment;

import java.io.File;

/** Storage checks. */
public class StorageUtils {

  /** True when the external storage is mounted writable and the folder can be written. */
  public static boolean isWritable(String dir) {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        && new File(dir).canWrite();
  }
}
