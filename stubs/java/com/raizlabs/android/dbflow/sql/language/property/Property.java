// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

/** Typed property. */
public class Property<T> implements IProperty {
  private final String name;

  public Property(Class<?> table, String name) {
    this.name = name;
  }

  @Override
  public String quotedName() {
    return "`" + name + "`";
  }

  /** The condition "column = value". */
  public Operator eq(T value) {
    return new Operator(quotedName(), value);
  }
}
