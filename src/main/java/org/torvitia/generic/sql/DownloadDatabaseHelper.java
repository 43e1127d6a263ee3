/*
 * A SQLiteOpenHelper for downloads.db that hands table creation and upgrades to DownloadsTable.
 */
package org.torvitia.generic.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the downloads database, creating the table DownloadsTable describes.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper
{
public static final String DATABASE_NAME = "downloads.db";
/**
 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions the next
 * time an existing database is opened.
 */
public static final int DATABASE_VERSION = 1;

public DownloadDatabaseHelper(Context context)
{
  super(context, DATABASE_NAME, null, DATABASE_VERSION);
}

@Override
public void onCreate(SQLiteDatabase database)
{
  // SQLiteOpenHelper calls this only when the database file does not exist yet.
  DownloadsTable.onCreate(database);
}

@Override
public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
{
  DownloadsTable.onUpgrade(database, oldVersion, newVersion);
}
}
