// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

/** A column of a model's table. */
public interface IProperty {
  /** The column name quoted as an identifier, e.g. `id`. */
  String quotedName();
}
