/*
 * Static access to the single "downloads" table, where each download is a row found by its url and
 * dest pair. Every method calls openDatabase first, so all callers share one lazily opened
 * connection. Reads go through getDownloads or getDownload, which add a caller's WHERE text and
 * optional ordering by the modified time and turn each row into a Download. insertDownload adds or
 * updates a row and stamps modified, which drives that ordering. Status values used here are
 * PENDING and SUCCESS, with INSTALLING as an extra status.
 */
package org.torvitia.generic.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.torvitia.generic.downloader.Download;
import org.torvitia.generic.downloader.DownloadOrder;

public class DownloadDatabaseProvider
{
// Shared database instance, reopened whenever it is missing or closed.
public static SQLiteDatabase db;
/**
 * Keeps the shared connection while it is open and asks the helper for a writable one when it is
 * null or has been closed.
 */
public static void openDatabase(Context context)
{
  // Check to see if we have an open or closed database.
  if (db == null || db.isOpen() == false)
  {
    DownloadDatabaseHelper dbHelper = new DownloadDatabaseHelper(context);
    db = dbHelper.getWritableDatabase();
  }
}

/**
 * Deletes the file at each row's dest, when set and present, before wiping every row; returns true
 * when at least one row was removed.
 */
public static boolean clearDownloads(Context context)
{
  openDatabase(context);

  // Delete all files if they exist.
  ArrayList<Download> allDownloads = getDownloads(context, "", null, DownloadOrder.NONE);
  for (Download download : allDownloads)
  {
    if (download.dest != null)
    {
      File file = new File(download.dest);
      if (file.exists())
      {
        file.delete();
      }
    }
  }
  // An empty where clause deletes all rows.
  return db.delete("downloads", "", new String[0]) > 0;
}

/**
 * Matches ids ending in "infobase"; only the rows go, files on disk are left in place.
 */
public static boolean clearInfobaseFiles(Context context)
{
  openDatabase(context);

  return db.delete("downloads", "id LIKE ?", new String[]
  { "%infobase" }) > 0;
}

/**
 * Same as above for ids ending in "jumpfile".
 */
public static boolean clearJumpFiles(Context context)
{
  openDatabase(context);

  return db.delete("downloads", "id LIKE ?", new String[]
  { "%jumpfile" }) > 0;
}

public static ArrayList<Download> getCompletedDownloadsOrdered(Context context, DownloadOrder order)
{
  return getDownloads(context, "status=?", new String[]
  { "SUCCESS" }, order);
}

public static ArrayList<Download> getCompletedDownloadsUnordered(Context context)
{
  return getDownloads(context, "status=?", new String[]
  { "SUCCESS" }, DownloadOrder.NONE);
}

public static Download getDownload(Context context, String url, String dest)
{
  return getDownload(context, "url=? AND dest=?", new String[] { url, dest });
}

/**
 * criteria is pasted into the SQL text and vals fill its ? marks in order; only the first matching
 * row is returned, or null when none match.
 */
public static Download getDownload(Context context, String criteria, String[] vals)
{
  Download download = null;
  openDatabase(context);

  String selectQuery = "SELECT * FROM downloads WHERE " + criteria;
  Cursor cursor = db.rawQuery(selectQuery, vals);
  if (cursor.moveToNext())
  {
    download = getDownloadFromCursor(cursor);
  }

  cursor.close();
  return download;
}

public static Download getDownloadById(Context context, String id)
{
  return getDownload(context, "id=?", new String[] { id });
}

/**
 * Reads columns by name from the row the cursor is on, so the query must include all of them, as
 * SELECT * does.
 */
public static Download getDownloadFromCursor(Cursor cursor)
{
  Download download = new Download();
  download.id = cursor.getString(cursor.getColumnIndex("id"));
  download.title = cursor.getString(cursor.getColumnIndex("title"));
  download.url = cursor.getString(cursor.getColumnIndex("url"));
  download.dest = cursor.getString(cursor.getColumnIndex("dest"));
  download.stored = cursor.getLong(cursor.getColumnIndex("stored"));
  download.size = cursor.getLong(cursor.getColumnIndex("size"));
  download.status = cursor.getString(cursor.getColumnIndex("status"));
  download.extra_status = cursor.getString(cursor.getColumnIndex("extra_status"));
  return download;
}

public static ArrayList<Download> getDownloads(Context context, String criteria, String[] vals)
{
  return getDownloads(context, criteria, vals, DownloadOrder.NONE);
}

/**
 * Example: criteria "status=?" with FIFO gives "SELECT * FROM downloads WHERE status=? ORDER BY
 * datetime (modified) ASC"; NONE or null adds no ORDER BY.
 */
public static ArrayList<Download> getDownloads(Context context, String criteria, String[] vals, DownloadOrder order)
{
  ArrayList<Download> downloads = new ArrayList<Download>();
  openDatabase(context);

  String selectQuery = "SELECT * FROM downloads";
  if (criteria != null && criteria.length() > 0)
  {
    selectQuery += " WHERE " + criteria;
  }
  if (order != null && order == DownloadOrder.FIFO)
  {
    selectQuery += " ORDER BY datetime (modified) ASC";
  }
  else if (order != null && order == DownloadOrder.LIFO)
  {
    selectQuery += " ORDER BY datetime (modified) DESC";
  }
  Cursor cursor = db.rawQuery(selectQuery, vals);

  while (cursor.moveToNext())
  {
    Download download = getDownloadFromCursor(cursor);
    downloads.add(download);
  }

  cursor.close();
  return downloads;
}

/**
 * Oldest modified first, so downloads are handled in the order they were last stored.
 */
public static ArrayList<Download> getPendingDownloads(Context context)
{
  return getDownloads(context, "status=?", new String[]
  { "PENDING" }, DownloadOrder.FIFO);
}

public static ArrayList<Download> getPendingDownloadsOrdered(Context context, DownloadOrder order)
{
  return getDownloads(context, "status=?", new String[]
  { "PENDING" }, order);
}

public static ArrayList<Download> getPendingDownloadsUnordered(Context context)
{
  return getDownloads(context, "status=?", new String[]
  { "PENDING" }, DownloadOrder.NONE);
}

/**
 * A pending install is a row whose download succeeded and whose extra status is INSTALLING.
 */
public static ArrayList<Download> getPendingInstallsOrdered(Context context, DownloadOrder order)
{
  return getDownloads(context, "status=? AND extra_status=?", new String[]
  { "SUCCESS", "INSTALLING" }, order);
}

public static ArrayList<Download> getPendingInstallsUnordered(Context context)
{
  return getDownloads(context, "status=? AND extra_status=?", new String[]
  { "SUCCESS", "INSTALLING" }, DownloadOrder.NONE);
}

/**
 * Adds or updates the row for the download's url and dest pair; returns false for null input.
 */
public static boolean insertDownload(Context context, Download download)
{
  if (download != null)
  {
    openDatabase(context);

    Cursor cursor = db.rawQuery("SELECT * FROM downloads WHERE url=? AND dest=?", new String[]
    { download.url, download.dest });

    // A fresh cursor reports after-last only when it has no rows, so that case inserts a new row.
    if (cursor.isAfterLast())
    {
      // modified is set by SQLite to the current time, which FIFO and LIFO ordering later read.
      db.execSQL("INSERT INTO downloads (id, title, url, dest, stored, size, modified, status, extra_status) VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?, ?);", new String[]
      { download.id, download.title, download.url, download.dest, Long.toString(download.stored), Long.toString(download.size), download.status, download.extra_status });
    }
    else if (cursor.moveToNext())
    {
      // url and dest stay as they are, since they select the row; every other column, modified
      // included, is overwritten.
      db.execSQL("UPDATE downloads SET id=?, title=?, stored=?, size=?, modified=CURRENT_TIMESTAMP, status=?, extra_status=? WHERE url=? AND dest=?;", new String[]
      { download.id, download.title, Long.toString(download.stored), Long.toString(download.size), download.status, download.extra_status, download.url, download.dest });
    }
    else {
      cursor.close();
      return false;
    }

    cursor.close();
    return true;
  }
  else {
    return false;
  }
}

/**
 * Removes only the row, not the file at dest; true when at least one row matched.
 */
public static boolean removeDownload(Context context, String url, String dest)
{
  openDatabase(context);

  return db.delete("downloads", "url=? AND dest=?", new String[]
  { url, dest }) > 0;
}
}
