/*
 * Runs WebDownloadProvider through the ContentResolver for its resource, page and strategy tables.
 * It covers insert, query, update and delete by table URI and by row URI, change notices, MIME
 * types and the rejection of unknown paths. Notices are read from the resolver's shadow, which
 * keeps every notified URI in order.
 */
package com.brarofen.p4.webdownload.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import o.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadProviderTest {

  private ContentResolver resolver;

  @Before
  public void setUp() {
    // Registering under this authority makes the DatabaseHelper content URIs resolve to this
    // provider.
    Robolectric.setupContentProvider(WebDownloadProvider.class, "com.brarofen.webdownload");
    resolver = RuntimeEnvironment.getApplication().getContentResolver();
  }

  private static ContentValues resource(String url, int listenerIndex) {
    ContentValues values = new ContentValues();
    values.put("url", url);
    values.put("listenerIndex", listenerIndex);
    return values;
  }

  /**
   * Counts matching rows with no projection. The finally closes the cursor even when getCount
   * throws.
   */
  private int count(Uri uri, String selection, String... args) {
    Cursor cursor = resolver.query(uri, null, selection, args, null);
    try {
      return cursor.getCount();
    } finally {
      cursor.close();
    }
  }

  @Test
  public void rowsGoInAndOutOfEachTableWithNotices() {
    Uri resources = DatabaseHelper.ResourceUris.CONTENT_URI;
    Uri first = resolver.insert(resources, resource("http://a/1.js", 2));
    Uri second = resolver.insert(resources, resource("http://a/2.js", 0));
    // The inserted row's URI is the table URI with the new id appended.
    assertEquals(resources, ContentUris.removeId(first));
    // The insert notice goes to the table URI, not to the row URI.
    assertTrue(shadowOf(resolver).getNotifiedUris().get(0).uri.equals(resources));

    Cursor row = resolver.query(first, new String[] {"url", "listenerIndex"}, null, null, null);
    assertTrue(row.moveToFirst());
    assertEquals("http://a/1.js", row.getString(0));
    assertEquals(2, row.getInt(1));
    // The row URI limits the query to that one row, although two rows exist.
    assertEquals(1, row.getCount());
    row.close();

    ContentValues change = new ContentValues();
    change.put("listenerIndex", 1);
    assertEquals(1, resolver.update(second, change, null, null));
    assertEquals(2, count(resources, null));
    // The update through the row URI changed one row; both rows remain and only the second now has
    // listenerIndex 1.
    assertEquals(1, count(resources, "listenerIndex=?", "1"));

    // a row URI narrows the caller's selection instead of replacing it
    assertEquals(0, resolver.delete(first, "url=?", new String[] {"http://a/2.js"}));
    // With the row's own url the same call deletes 1; the table URI with no selection then removes
    // the one row left.
    assertEquals(1, resolver.delete(first, "url=?", new String[] {"http://a/1.js"}));
    assertEquals(1, resolver.delete(resources, null, null));
    assertEquals(0, count(resources, null));

    ContentValues page = new ContentValues();
    page.put("url", "http://m.kugou.com/");
    ContentValues strategy = new ContentValues();
    strategy.put("identity", "kugou");
    // Clearing the notices first makes indexes 0 and 1 refer to the page and strategy inserts
    // only.
    shadowOf(resolver).getNotifiedUris().clear();
    Uri pageRow = resolver.insert(DatabaseHelper.PageUris.CONTENT_URI, page);
    resolver.insert(DatabaseHelper.StrategyUris.CONTENT_URI, strategy);
    assertEquals(DatabaseHelper.PageUris.CONTENT_URI, shadowOf(resolver).getNotifiedUris().get(0).uri);
    assertEquals(DatabaseHelper.StrategyUris.CONTENT_URI,
        shadowOf(resolver).getNotifiedUris().get(1).uri);
    // pageRow is a row URI, so it matches exactly the one inserted page.
    assertEquals(1, count(pageRow, null));
    assertEquals(1, count(DatabaseHelper.StrategyUris.CONTENT_URI, "identity=?", "kugou"));
  }

  @Test
  public void changesThatTouchNoRowNotifyNobody() {
    shadowOf(resolver).getNotifiedUris().clear();
    Uri missing = ContentUris.withAppendedId(DatabaseHelper.PageUris.CONTENT_URI, 42);
    // Row 42 does not exist, so delete and update both return 0.
    assertEquals(0, resolver.delete(missing, null, null));
    ContentValues page = new ContentValues();
    page.put("url", "http://m.kugou.com/");
    assertEquals(0, resolver.update(missing, page, null, null));
    ContentValues bad = new ContentValues();
    bad.put("noSuchColumn", 1);
    // An unknown column makes insert return null rather than throw; none of these three calls
    // sends a notice.
    assertNull(resolver.insert(DatabaseHelper.PageUris.CONTENT_URI, bad));
    assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
  }

  @Test
  public void typesAndUnknownUris() {
    // A table URI gets a dir type with a plural name, and a row URI gets an item type with a
    // singular name.
    assertEquals("vnd.pmp.cursor.dir/pages", resolver.getType(DatabaseHelper.PageUris.CONTENT_URI));
    assertEquals("vnd.pmp.cursor.item/resource",
        resolver.getType(ContentUris.withAppendedId(DatabaseHelper.ResourceUris.CONTENT_URI, 3)));
    assertEquals("vnd.pmp.cursor.item/strategy",
        resolver.getType(ContentUris.withAppendedId(DatabaseHelper.StrategyUris.CONTENT_URI, 3)));
    // The path "Other" matches no table, so delete throws UnsupportedOperationException.
    Uri unknown = Uri.parse("content://com.brarofen.webdownload/Other");
    try {
      resolver.delete(unknown, null, null);
      throw new AssertionError("delete accepted " + unknown);
    } catch (UnsupportedOperationException expected) {
      // delete rejects unmatched URIs
    }
  }
}
