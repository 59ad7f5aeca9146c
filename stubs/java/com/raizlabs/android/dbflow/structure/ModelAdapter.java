// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import java.util.ArrayList;
import java.util.List;

/** Model adapter: maps one model class to its table. */
public abstract class ModelAdapter {
  private final DatabaseDefinition database;

  protected ModelAdapter(DatabaseDefinition database) {
    this.database = database;
    database.register(this);
  }

  public abstract Object newInstance();

  public abstract void bindToUpdateStatement(DatabaseStatement statement, Object model);

  public abstract void bindToInsertStatement(DatabaseStatement statement, Object model, int start);

  public abstract void loadFromCursor(FlowCursor cursor, Object model);

  public abstract void updateAutoIncrement(Object model, Number id);

  public abstract Number getAutoIncrementingId(Object model);

  public abstract boolean exists(Object model, DatabaseWrapper wrapper);

  public abstract void bindToStatement(DatabaseStatement statement, Object model);

  public abstract OperatorGroup getPrimaryConditionClause(Object model);

  public abstract Class<?> getModelClass();

  /** The quoted table name. */
  public abstract String getTableName();

  public abstract ModelSaver<?> createSingleModelSaver();

  public abstract String getInsertStatementQuery();

  public abstract String getCompiledStatementQuery();

  public abstract String getUpdateStatementQuery();

  /** The CREATE TABLE statement. */
  public abstract String getCreationQuery();

  /** Inserts through createSingleModelSaver()'s saver; the model gets its new id. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public long insert(Object model) {
    ModelSaver saver = createSingleModelSaver();
    saver.setAdapter(this);
    return saver.insert(model, database.writable());
  }

  public boolean exists(Object model) {
    return exists(model, database.writable());
  }

  /** Every row of the table, in row order. */
  public List<Object> loadAll() {
    List<Object> models = new ArrayList<>();
    try (FlowCursor cursor = database.writable().query("SELECT * FROM " + getTableName())) {
      while (cursor.moveToNext()) {
        Object model = newInstance();
        loadFromCursor(cursor, model);
        models.add(model);
      }
    }
    return models;
  }

  /** Deletes the rows matching the model's primary condition group; returns how many. */
  public int delete(Object model) {
    OperatorGroup where = getPrimaryConditionClause(model);
    try (DatabaseStatement statement = database.writable().compile("DELETE FROM " + getTableName() + " WHERE " + where.sql())) {
      where.bind(statement);
      return statement.executeUpdateDelete();
    }
  }
}
