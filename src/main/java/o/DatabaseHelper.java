package o;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** The web-download cache database: the Page, Resource and Strategy tables. */
public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String NAME = "webdownload.db";
  private static final int VERSION = 1;
  private static final Uri BASE_URI = Uri.parse("content://com.brarofen.webdownload");

  public DatabaseHelper(Context context) {
    super(context, NAME, null, VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE Page (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
    db.execSQL("CREATE TABLE Resource (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
        + " listenerIndex INTEGER)");
    db.execSQL("CREATE TABLE Strategy (_id INTEGER PRIMARY KEY AUTOINCREMENT, identity TEXT,"
        + " version TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public static class PageUris {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Page");
  }

  /** The Resource table, and one cached resource's row. */
  public static class ResourceUris {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Resource");

    /** The ordinal of the listener that runs once the cached body is written. */
    public int listenerIndex;
  }

  public static class StrategyUris {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Strategy");
  }
}
