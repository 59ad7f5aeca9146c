// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/** Database wrapper over SQLiteDatabase. */
public class DatabaseWrapper {
  private final SQLiteDatabase db;
  private final DatabaseDefinition definition;

  public DatabaseWrapper(SQLiteDatabase db, DatabaseDefinition definition) {
    this.db = db;
    this.definition = definition;
  }

  public DatabaseDefinition definition() {
    return definition;
  }

  public DatabaseStatement compile(String sql) {
    return new DatabaseStatement(db.compileStatement(sql));
  }

  public FlowCursor query(String sql, String... args) {
    return new FlowCursor(db.rawQuery(sql, args));
  }
}
