// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Count query: SELECT COUNT(*) FROM table WHERE conditions. */
public class SQLite {
  private Class<?> table;
  private OperatorGroup where = OperatorGroup.clause();

  public static SQLite selectCountOf() {
    return new SQLite();
  }

  public SQLite from(Class<?> table) {
    this.table = table;
    return this;
  }

  public SQLite where(OperatorGroup where) {
    this.where = where;
    return this;
  }

  /** Whether any row matches. */
  public boolean hasData(DatabaseWrapper wrapper) {
    String tableName = wrapper.definition().adapterFor(table).getTableName();
    try (DatabaseStatement statement = wrapper.compile("SELECT COUNT(*) FROM " + tableName + " WHERE " + where.sql())) {
      where.bind(statement);
      return statement.simpleQueryForLong() > 0;
    }
  }
}
