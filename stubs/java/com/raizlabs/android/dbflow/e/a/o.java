// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.e.a;

/** One condition "column = ?" with its value. */
public class o {
  private final String column;
  private final Object value;

  public o(String column, Object value) {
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
