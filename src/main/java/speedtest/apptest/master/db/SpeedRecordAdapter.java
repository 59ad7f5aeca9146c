/*
 * Maps SpeedRecord objects to rows of the SQLite table TBSpeedRecord for DBFlow, supplying the
 * table's creation, insert and update SQL and binding model fields to their placeholders. The
 * Object-typed overrides cast to SpeedRecord and forward to the typed methods. Inserts come in two
 * shapes: one without id, whose values start after a caller-given offset, and one with id first.
 * Updates bind id twice, as the new value and as the WHERE key. Reads fill a model from a cursor
 * and use defaults for missing values.
 */
package speedtest.apptest.master.db;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class SpeedRecordAdapter extends ModelAdapter {
  /**
   * These properties mirror the columns of getCreationQuery; idColumn also builds the key
   * condition that existsRecord queries with.
   */
  public static final Property<Integer> idColumn = new Property<>(SpeedRecord.class, "id");

  public static final Property<String> typeColumn = new Property<>(SpeedRecord.class, "type");

  public static final Property<Long> uSpeedColumn = new Property<>(SpeedRecord.class, "uSpeed");

  public static final Property<Long> dSpeedColumn = new Property<>(SpeedRecord.class, "dSpeed");

  public static final Property<Integer> pingColumn = new Property<>(SpeedRecord.class, "ping");

  public static final Property<Long> timeColumn = new Property<>(SpeedRecord.class, "time");

  /**
   * Columns in table order, id first and time last.
   */
  public static final IProperty[] allColumnProperties = {idColumn, typeColumn, uSpeedColumn, dSpeedColumn, pingColumn, timeColumn};

  // Untyped entry points of the base adapter, forwarded to the typed methods below
  @Override
  public Object newInstance() {
    return newModel();
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Object model) {
    bindUpdateStatement(sqLiteStatement, (SpeedRecord) model);
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement sqLiteStatement, Object model, int start) {
    // start is the offset before the first placeholder; with the five placeholders of
    // getInsertStatementQuery, an offset of 0 binds type to 1 and time to 5.
    bindValues(sqLiteStatement, (SpeedRecord) model, start);
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, Object model) {
    bindCursorToModel(cursor, (SpeedRecord) model);
  }

  @Override
  public void updateAutoIncrement(Object model, Number id) {
    setId((SpeedRecord) model, id);
  }

  @Override
  public Number getAutoIncrementingId(Object model) {
    return getId((SpeedRecord) model);
  }

  @Override
  public boolean exists(Object model, DatabaseWrapper wrapper) {
    return existsRecord((SpeedRecord) model, wrapper);
  }

  @Override
  public void bindToStatement(DatabaseStatement sqLiteStatement, Object model) {
    // Goes to the id-first variant, which matches the six placeholders of
    // getCompiledStatementQuery.
    bindInsertStatement(sqLiteStatement, (SpeedRecord) model);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(Object model) {
    return getPrimaryConditionGroup((SpeedRecord) model);
  }

  public SpeedRecordAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SpeedRecord> getModelClass() {
    return SpeedRecord.class;
  }

  @Override
  public final String getTableName() {
    // The quoted name is repeated in every SQL string below, so renaming the table means changing
    // all of them.
    return "`TBSpeedRecord`";
  }

  public final SpeedRecord newModel() {
    return new SpeedRecord();
  }

  public final void setId(SpeedRecord model, Number id) {
    // Narrows the row id to int, the type the model stores.
    model.setId(id.intValue());
  }

  public final Number getId(SpeedRecord model) {
    return model.getId();
  }

  @Override
  public final ModelSaver<SpeedRecord> createSingleModelSaver(){
    // Single saves use DBFlow's auto-increment saver, which hands the generated key back through
    // updateAutoIncrement and setId.
    return new AutoIncrementModelSaver<>();
  }

  /**
   * Fills positions start+1 to start+5 with the non-id columns; start 1 puts type at 2 and time at
   * 6. A null type is stored as an empty string, not SQL NULL.
   */
  public final void bindValues(DatabaseStatement sqLiteStatement, SpeedRecord model, int start) {
    if(model.getType() != null) {
      sqLiteStatement.bindString(start + 1, model.getType());
    } else {
      sqLiteStatement.bindString(start + 1, "");
    }

    sqLiteStatement.bindLong(start + 2, model.getUSpeed());
    sqLiteStatement.bindLong(start + 3, model.getDSpeed());
    sqLiteStatement.bindLong(start + 4, model.getPing());
    sqLiteStatement.bindLong(start + 5, model.getTime());
  }

  public final void bindInsertStatement(DatabaseStatement sqLiteStatement, SpeedRecord model) {
    // Position 1 holds id, so bindValues is offset by 1 and fills positions 2 to 6.
    sqLiteStatement.bindLong(1, model.getId());
    this.bindValues(sqLiteStatement, model, 1);
  }

  public final void bindUpdateStatement(DatabaseStatement sqLiteStatement, SpeedRecord model) {
    // Positions 1 to 6 follow the SET list and position 7 is the WHERE key, so the row keeps its
    // own id.
    sqLiteStatement.bindLong(1, model.getId());
    if(model.getType() != null) {
      sqLiteStatement.bindString(2, model.getType());
    } else {
      sqLiteStatement.bindString(2, "");
    }

    sqLiteStatement.bindLong(3, model.getUSpeed());
    sqLiteStatement.bindLong(4, model.getDSpeed());
    sqLiteStatement.bindLong(5, model.getPing());
    sqLiteStatement.bindLong(6, model.getTime());
    sqLiteStatement.bindLong(7, model.getId());
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id so that SQLite assigns it through AUTOINCREMENT.
    return "INSERT INTO `TBSpeedRecord`(`type`,`uSpeed`,`dSpeed`,`ping`,`time`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `TBSpeedRecord`(`id`,`type`,`uSpeed`,`dSpeed`,`ping`,`time`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `TBSpeedRecord` SET `id`=?,`type`=?,`uSpeed`=?,`dSpeed`=?,`ping`=?,`time`=? WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `TBSpeedRecord`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `uSpeed` INTEGER, `dSpeed` INTEGER, `ping` INTEGER, `time` INTEGER)";
  }

  public final void bindCursorToModel(FlowCursor cursor, SpeedRecord model) {
    // A NULL or missing type reads back as "", the same value a null type is written as.
    model.setId(cursor.getIntOrDefault("id"));
    model.setType(cursor.getStringOrDefault("type", ""));
    model.setUSpeed(cursor.getLongOrDefault("uSpeed"));
    model.setDSpeed(cursor.getLongOrDefault("dSpeed"));
    model.setPing(cursor.getIntOrDefault("ping"));
    model.setTime(cursor.getLongOrDefault("time"));
  }

  public final boolean existsRecord(SpeedRecord model, DatabaseWrapper wrapper) {
    // An id of 0 or below counts as never saved and returns false without a query; otherwise a
    // count query on the id condition decides.
    return model.getId() > 0 && SQLite.selectCountOf().from(SpeedRecord.class).where(this.getPrimaryConditionGroup(model)).hasData(wrapper);
  }

  public final OperatorGroup getPrimaryConditionGroup(SpeedRecord model) {
    // Matches on id alone, the table's only key column.
    OperatorGroup conditionGroup = OperatorGroup.clause();
    conditionGroup.and(idColumn.eq(model.getId()));
    return conditionGroup;
  }
}
