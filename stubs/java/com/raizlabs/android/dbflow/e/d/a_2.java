// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.e.d;

import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;

/** Saver for tables with an AUTOINCREMENT key: inserts without the id, then sets it on the model. */
public class a_2<T> extends b<T> {
  @Override
  public long insert(T model, i wrapper) {
    long id;
    try (g statement = wrapper.compile(adapter.h())) {
      adapter.a(statement, model, 0);
      id = statement.executeInsert();
    }
    if (id > 0) {
      adapter.a(model, id);
    }
    return id;
  }
}
