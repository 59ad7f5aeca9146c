// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.e.a;

import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;

/** Count query: SELECT COUNT(*) FROM table WHERE conditions. */
public class p {
  private Class<?> table;
  private n where = n.h();

  public static p b() {
    return new p();
  }

  public p a(Class<?> table) {
    this.table = table;
    return this;
  }

  public p a(n where) {
    this.where = where;
    return this;
  }

  /** Whether any row matches. */
  public boolean c(i wrapper) {
    String tableName = wrapper.definition().adapterFor(table).b();
    try (g statement = wrapper.compile("SELECT COUNT(*) FROM " + tableName + " WHERE " + where.sql())) {
      where.bind(statement);
      return statement.simpleQueryForLong() > 0;
    }
  }
}
