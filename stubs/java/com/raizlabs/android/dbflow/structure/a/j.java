// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.structure.a;

import android.database.Cursor;
import java.io.Closeable;

/** Cursor wrapper whose getters take a column name. */
public class j implements Closeable {
  private final Cursor cursor;

  public j(Cursor cursor) {
    this.cursor = cursor;
  }

  public boolean moveToNext() {
    return cursor.moveToNext();
  }

  public int a(String column) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
  }

  /** The column's text, or the default when the column is missing or null. */
  public String a(String column, String defaultValue) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getString(index);
  }

  public long b(String column) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
  }

  @Override
  public void close() {
    cursor.close();
  }
}
