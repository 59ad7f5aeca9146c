// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Model saver: writes models of one adapter's table. */
public abstract class ModelSaver<T> {
  protected ModelAdapter adapter;

  public void setAdapter(ModelAdapter adapter) {
    this.adapter = adapter;
  }

  /** Inserts the model and returns its new row id. */
  public abstract long insert(T model, DatabaseWrapper wrapper);
}
