// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.e.a.a;

import com.raizlabs.android.dbflow.e.a.o;

/** Typed property. */
public class b<T> extends a_2 {
  public b(Class<?> table, String name) {
    super(table, name);
  }

  /** The condition "column = value". */
  public o b(T value) {
    return new o(quotedName(), value);
  }
}
