// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.e.d;

import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.e;

/** Model saver: writes models of one adapter's table. */
public abstract class b<T> {
  protected e adapter;

  public void setAdapter(e adapter) {
    this.adapter = adapter;
  }

  /** Inserts the model and returns its new row id. */
  public abstract long insert(T model, i wrapper);
}
