// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

/** One condition "column = ?" with its value. */
public class Operator {
  private final String column;
  private final Object value;

  public Operator(String column, Object value) {
    this.column = column;
    this.value = value;
  }

  public String sql() {
    return column + "=?";
  }

  public Object value() {
    return value;
  }
}
