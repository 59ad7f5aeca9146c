// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.e.a.a;

/** Base property: a column of a model's table. */
public class a_2 {
  private final Class<?> table;
  private final String name;

  public a_2(Class<?> table, String name) {
    this.table = table;
    this.name = name;
  }

  public Class<?> table() {
    return table;
  }

  /** The column name quoted as an identifier, e.g. `id`. */
  public String quotedName() {
    return "`" + name + "`";
  }
}
