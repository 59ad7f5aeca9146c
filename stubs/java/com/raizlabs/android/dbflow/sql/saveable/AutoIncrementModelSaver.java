// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Saver for tables with an AUTOINCREMENT key: inserts without the id, then sets it on the model. */
public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
  @Override
  public long insert(T model, DatabaseWrapper wrapper) {
    long id;
    try (DatabaseStatement statement = wrapper.compile(adapter.getInsertStatementQuery())) {
      adapter.bindToInsertStatement(statement, model, 0);
      id = statement.executeInsert();
    }
    if (id > 0) {
      adapter.updateAutoIncrement(model, id);
    }
    return id;
  }
}
