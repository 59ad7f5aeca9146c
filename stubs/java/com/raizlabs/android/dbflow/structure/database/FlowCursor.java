// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import java.io.Closeable;

/** Cursor wrapper whose getters take a column name. */
public class FlowCursor implements Closeable {
  private final Cursor cursor;

  public FlowCursor(Cursor cursor) {
    this.cursor = cursor;
  }

  public boolean moveToNext() {
    return cursor.moveToNext();
  }

  public int getIntOrDefault(String column) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
  }

  /** The column's text, or the default when the column is missing or null. */
  public String getStringOrDefault(String column, String defaultValue) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getString(index);
  }

  public long getLongOrDefault(String column) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
  }

  @Override
  public void close() {
    cursor.close();
  }
}
