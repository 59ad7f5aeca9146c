// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import java.util.ArrayList;
import java.util.List;

/** Condition group joined with AND. */
public class OperatorGroup {
  private final List<Operator> conditions = new ArrayList<>();

  public static OperatorGroup clause() {
    return new OperatorGroup();
  }

  public OperatorGroup and(Operator condition) {
    conditions.add(condition);
    return this;
  }

  /** The WHERE clause text with one placeholder per condition. */
  public String sql() {
    StringBuilder sb = new StringBuilder();
    for (Operator condition : conditions) {
      if (sb.length() > 0) {
        sb.append(" AND ");
      }
      sb.append(condition.sql());
    }
    return sb.length() == 0 ? "1" : sb.toString();
  }

  /** Binds the conditions' values from parameter 1 on. */
  public void bind(DatabaseStatement statement) {
    for (int k = 0; k < conditions.size(); k++) {
      statement.bind(k + 1, conditions.get(k).value());
    }
  }
}
