// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.b;
import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;
import java.util.ArrayList;
import java.util.List;

/** Model adapter: maps one model class to its table. */
public abstract class e {
  private final b database;

  protected e(b database) {
    this.database = database;
    database.register(this);
  }

  public abstract Object a();

  public abstract void a(g statement, Object model);

  public abstract void a(g statement, Object model, int start);

  public abstract void a(j cursor, Object model);

  public abstract void a(Object model, Number id);

  public abstract Number b(Object model);

  public abstract boolean b(Object model, i wrapper);

  public abstract void c(g statement, Object model);

  public abstract n d(Object model);

  public abstract Class<?> l();

  /** The quoted table name. */
  public abstract String b();

  public abstract com.raizlabs.android.dbflow.e.d.b<?> f();

  public abstract String h();

  public abstract String i();

  public abstract String j();

  /** The CREATE TABLE statement. */
  public abstract String g();

  /** Inserts through f()'s saver; the model gets its new id. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public long insert(Object model) {
    com.raizlabs.android.dbflow.e.d.b saver = f();
    saver.setAdapter(this);
    return saver.insert(model, database.writable());
  }

  public boolean exists(Object model) {
    return b(model, database.writable());
  }

  /** Every row of the table, in row order. */
  public List<Object> loadAll() {
    List<Object> models = new ArrayList<>();
    try (j cursor = database.writable().query("SELECT * FROM " + b())) {
      while (cursor.moveToNext()) {
        Object model = a();
        a(cursor, model);
        models.add(model);
      }
    }
    return models;
  }

  /** Deletes the rows matching the model's primary condition group; returns how many. */
  public int delete(Object model) {
    n where = d(model);
    try (g statement = database.writable().compile("DELETE FROM " + b() + " WHERE " + where.sql())) {
      where.bind(statement);
      return statement.executeUpdateDelete();
    }
  }
}
