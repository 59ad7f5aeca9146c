// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.structure.a;

import android.database.sqlite.SQLiteDatabase;
import com.raizlabs.android.dbflow.config.b;

/** Database wrapper over SQLiteDatabase. */
public class i {
  private final SQLiteDatabase db;
  private final b definition;

  public i(SQLiteDatabase db, b definition) {
    this.db = db;
    this.definition = definition;
  }

  public b definition() {
    return definition;
  }

  public g compile(String sql) {
    return new g(db.compileStatement(sql));
  }

  public j query(String sql, String... args) {
    return new j(db.rawQuery(sql, args));
  }
}
