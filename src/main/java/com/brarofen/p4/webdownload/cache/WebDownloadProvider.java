/*
 * Exposes three SQLite tables, Page, Resource and Strategy, to other components through content
 * URIs under one authority. Each table can be reached as a whole collection or as a single row by
 * numeric id. Every data method first maps the URI to a code through the shared UriMatcher. It
 * then picks the table and, for the id forms, narrows the rows to the _id taken from the URI path.
 * All methods use the DatabaseHelper created in onCreate, so onCreate must run before any other
 * call. Successful writes notify observers of the changed table's CONTENT_URI.
 */
package com.brarofen.p4.webdownload.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import o.DatabaseHelper;
import o.WebDownloadUtils;

public class WebDownloadProvider extends ContentProvider {

  /**
   * getType returns the dir types for collection URIs and the item types for single-row URIs.
   */
  private static final String MIME_STRATEGIES_DIR = "vnd.pmp.cursor.dir/strategies";
  private static final String MIME_STRATEGY_ITEM = "vnd.pmp.cursor.item/strategy";
  /**
   * The codes only need to be distinct; they are used only in URI_MATCHER and in the switches
   * below.
   */
  private static final int CODE_STRATEGY = 5;
  private static final int CODE_STRATEGY_ID = 6;
  
  private static final String MIME_RESOURCES_DIR = "vnd.pmp.cursor.dir/resources";
  private static final String MIME_RESOURCE_ITEM = "vnd.pmp.cursor.item/resource";
  private static final int CODE_RESOURCE = 3;
  private static final int CODE_RESOURCE_ID = 4;
  
  private static final String MIME_PAGES_DIR = "vnd.pmp.cursor.dir/pages";
  private static final String MIME_PAGE_ITEM = "vnd.pmp.cursor.item/page";
  private static final int CODE_PAGE = 1;
  private static final int CODE_PAGE_ID = 2;
  
  private static final String AUTHORITY = "com.brarofen.webdownload"; 

  /**
   * Plain table paths map to the collection codes, and table/# paths, where # admits only digits,
   * map to the id codes. Any other URI yields NO_MATCH (-1), which each method handles in its
   * default branch.
   */
  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    URI_MATCHER.addURI(AUTHORITY, "Page", CODE_PAGE);
    URI_MATCHER.addURI(AUTHORITY, "Page/#", CODE_PAGE_ID);
    
    URI_MATCHER.addURI(AUTHORITY, "Resource", CODE_RESOURCE);
    URI_MATCHER.addURI(AUTHORITY, "Resource/#", CODE_RESOURCE_ID);
    
    URI_MATCHER.addURI(AUTHORITY, "Strategy", CODE_STRATEGY);
    URI_MATCHER.addURI(AUTHORITY, "Strategy/#", CODE_STRATEGY_ID);
  }

  private DatabaseHelper dbHelper;
  
  @Override
  public boolean onCreate() {
    // Returning true reports that the provider loaded.
    dbHelper = new DatabaseHelper(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    switch (URI_MATCHER.match(uri)) {
      case CODE_PAGE:
        qb.setTables("Page");
        break;
      case CODE_PAGE_ID:
        qb.setTables("Page");
        qb.appendWhere("Page._id=");
        qb.appendWhere(uri.getPathSegments().get(1));
        break;
        
      case CODE_RESOURCE:
        qb.setTables("Resource");
        break;
      case CODE_RESOURCE_ID:
        qb.setTables("Resource");
        qb.appendWhere("Resource._id=");
        qb.appendWhere(uri.getPathSegments().get(1));
        break;
        
      case CODE_STRATEGY:
          qb.setTables("Strategy");
          break;
      case CODE_STRATEGY_ID:
          qb.setTables("Strategy");
          qb.appendWhere("Strategy._id=");
          qb.appendWhere(uri.getPathSegments().get(1));
          break;
          
      default: break;
    }

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // No grouping, having clause or limit is applied; the caller's projection, selection and sort
    // order pass through unchanged.
    Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
    return cursor;
  }


  @Override
  public String getType(Uri uri) {
    // Unlike query, getType rejects an unmatched URI by throwing.
    switch (URI_MATCHER.match(uri)) {
      case CODE_PAGE:
        return MIME_PAGES_DIR;
      case CODE_PAGE_ID:
        return MIME_PAGE_ITEM;
      case CODE_RESOURCE:
        return MIME_RESOURCES_DIR;
      case CODE_RESOURCE_ID:
        return MIME_RESOURCE_ITEM;
      case CODE_STRATEGY:
          return MIME_STRATEGIES_DIR;
      case CODE_STRATEGY_ID:
          return MIME_STRATEGY_ITEM;
      default: 
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // The id forms insert into the same table as the collection forms. The id in the URI is
    // ignored, and the new row id is appended after it, so inserting through .../Page/7 and
    // getting row 12 returns .../Page/7/12.
    switch (URI_MATCHER.match(uri)) {
      case CODE_PAGE:
      case CODE_PAGE_ID:
        long ret = db.insert("Page", null, values);
        // db.insert returns -1 on failure, so only a positive row id leads to a notification and a
        // returned URI. A failure or an unmatched URI returns null.
        if(ret > 0){
          notifyPageChanged();
          return ContentUris.withAppendedId(uri, ret);
        }
        
        break;
      case CODE_RESOURCE:
      case CODE_RESOURCE_ID:
        ret = db.insert("Resource", null, values);
        if(ret > 0){
          notifyResourceChanged();
          return ContentUris.withAppendedId(uri, ret);
        }
        break;
      case CODE_STRATEGY:
      case CODE_STRATEGY_ID:
          ret = db.insert("Strategy", null, values);
          if(ret > 0){
            notifyStrategyChanged();
            return ContentUris.withAppendedId(uri, ret);
          }
          break;
      default: break;
    }

    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Collection URIs delete by the caller's selection alone. Id URIs add an _id clause from the
    // last path segment, which for a two-segment URI is the same value query reads with get(1).
    // Unlike insert, an unknown URI throws here.
    switch (URI_MATCHER.match(uri)) {
      case CODE_PAGE:
        int count = db.delete("Page", selection, selectionArgs);
        // Observers are only notified when at least one row was removed.
        if(count > 0) notifyPageChanged();
        return count;
      case CODE_PAGE_ID:
        count = db.delete("Page", 
            WebDownloadUtils.appendSelection(selection, "_id=" + uri.getLastPathSegment()), selectionArgs);
        if(count > 0) notifyPageChanged();
        return count;
        
      case CODE_RESOURCE:
        count = db.delete("Resource", selection, selectionArgs);
        if(count > 0) notifyResourceChanged();
        return count;
      case CODE_RESOURCE_ID:
        count = db.delete("Resource", 
            WebDownloadUtils.appendSelection(selection, "_id=" + uri.getLastPathSegment()), selectionArgs);
        if(count > 0) notifyResourceChanged();
        return count;
        
      case CODE_STRATEGY:
          count = db.delete("Strategy", selection, selectionArgs);
          if(count > 0) notifyStrategyChanged();
          return count;
      case CODE_STRATEGY_ID:
          count = db.delete("Strategy", 
              WebDownloadUtils.appendSelection(selection, "_id=" + uri.getLastPathSegment()), selectionArgs);
          if(count > 0) notifyStrategyChanged();
          return count;
      default: throw new UnsupportedOperationException("Cannot delete that URL: " + uri);
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String table;
    // The switch only chooses the table and, for id URIs, extends the selection. The single
    // db.update call after it does the actual write.
    switch (URI_MATCHER.match(uri)) {
      case CODE_PAGE:
        table = "Page";
        break;
      case CODE_PAGE_ID:
        table = "Page";
        selection = WebDownloadUtils.appendSelection(selection, "_id=" + uri.getLastPathSegment());
        break;
        
      case CODE_RESOURCE:
        table = "Resource";
        break;
      case CODE_RESOURCE_ID:
        table = "Resource";
        selection = WebDownloadUtils.appendSelection(selection, "_id=" + uri.getLastPathSegment());
        break;
        
      case CODE_STRATEGY:
          table = "Strategy";
          break;
      case CODE_STRATEGY_ID:
          table = "Strategy";
          selection = WebDownloadUtils.appendSelection(selection, "_id=" + uri.getLastPathSegment());
          break;
          
      default: throw new UnsupportedOperationException("Cannot update URL: " + uri);
    }

    int count = db.update(table, values, selection, selectionArgs);
    if(count > 0){
      // The notification target is picked from the table name chosen above, so each table has to
      // be listed here to trigger its change notification.
      if(table.equalsIgnoreCase("Page")){
        notifyPageChanged();
      }else if(table.equalsIgnoreCase("Resource")){
        notifyResourceChanged();
      }else if(table.equalsIgnoreCase("Strategy")){
        notifyStrategyChanged();
      }
    }
    return count;
  }
  
  private void notifyPageChanged(){
    // Notifies DatabaseHelper's CONTENT_URI for the table, not the URI that was written, with no
    // observer excluded and syncToNetwork false.
    getContext().getContentResolver().notifyChange(DatabaseHelper.PageUris.CONTENT_URI, null, false);
  }
  
  private void notifyResourceChanged(){
    getContext().getContentResolver().notifyChange(DatabaseHelper.ResourceUris.CONTENT_URI, null, false);
  }
  
  private void notifyStrategyChanged() {
    getContext().getContentResolver().notifyChange(DatabaseHelper.StrategyUris.CONTENT_URI, null, false);
}
}
