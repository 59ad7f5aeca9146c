// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;
import java.io.Closeable;

/** Statement wrapper over SQLiteStatement; every value is bound as a parameter. */
public class DatabaseStatement implements Closeable {
  private final SQLiteStatement statement;

  public DatabaseStatement(SQLiteStatement statement) {
    this.statement = statement;
  }

  public void bindString(int index, String value) {
    statement.bindString(index, value);
  }

  public void bindLong(int index, long value) {
    statement.bindLong(index, value);
  }

  /** Binds a value of any supported type (null, whole number, decimal, text). */
  public void bind(int index, Object value) {
    if (value == null) {
      statement.bindNull(index);
    } else if (value instanceof Float || value instanceof Double) {
      statement.bindDouble(index, ((Number) value).doubleValue());
    } else if (value instanceof Number) {
      statement.bindLong(index, ((Number) value).longValue());
    } else if (value instanceof Boolean) {
      statement.bindLong(index, (Boolean) value ? 1 : 0);
    } else {
      statement.bindString(index, value.toString());
    }
  }

  public long executeInsert() {
    return statement.executeInsert();
  }

  public int executeUpdateDelete() {
    return statement.executeUpdateDelete();
  }

  public long simpleQueryForLong() {
    return statement.simpleQueryForLong();
  }

  @Override
  public void close() {
    statement.close();
  }
}
