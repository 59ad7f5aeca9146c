package speedtest.apptest.master.db;

import com.raizlabs.android.dbflow.e.a.a.b;
import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.e.a.p;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;
import com.raizlabs.android.dbflow.structure.e;

/**
 * Maps SpeedRecord to the `TBSpeedRecord` table. The column order (id, type, uSpeed, dSpeed, ping,
 * time) must match the SQL strings and the bind indexes below.
 */
public final class SpeedRecordAdapter extends e {
  public static final b<Integer> idColumn = new b<>(SpeedRecord.class, "id");

  public static final b<String> typeColumn = new b<>(SpeedRecord.class, "type");

  public static final b<Long> uSpeedColumn = new b<>(SpeedRecord.class, "uSpeed");

  public static final b<Long> dSpeedColumn = new b<>(SpeedRecord.class, "dSpeed");

  public static final b<Integer> pingColumn = new b<>(SpeedRecord.class, "ping");

  public static final b<Long> timeColumn = new b<>(SpeedRecord.class, "time");

  public static final com.raizlabs.android.dbflow.e.a.a.a_2[] allColumnProperties = {idColumn, typeColumn, uSpeedColumn, dSpeedColumn, pingColumn, timeColumn};

  // Untyped entry points of the base adapter, forwarded to the typed methods below
  @Override
  public Object a() {
    return newModel();
  }

  @Override
  public void a(g sqLiteStatement, Object model) {
    bindUpdateStatement(sqLiteStatement, (SpeedRecord) model);
  }

  @Override
  public void a(g sqLiteStatement, Object model, int start) {
    bindValues(sqLiteStatement, (SpeedRecord) model, start);
  }

  @Override
  public void a(j cursor, Object model) {
    bindCursorToModel(cursor, (SpeedRecord) model);
  }

  @Override
  public void a(Object model, Number id) {
    setId((SpeedRecord) model, id);
  }

  @Override
  public Number b(Object model) {
    return getId((SpeedRecord) model);
  }

  @Override
  public boolean b(Object model, i wrapper) {
    return existsRecord((SpeedRecord) model, wrapper);
  }

  @Override
  public void c(g sqLiteStatement, Object model) {
    bindInsertStatement(sqLiteStatement, (SpeedRecord) model);
  }

  @Override
  public n d(Object model) {
    return getPrimaryConditionGroup((SpeedRecord) model);
  }

  public SpeedRecordAdapter(com.raizlabs.android.dbflow.config.b databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SpeedRecord> l() {
    return SpeedRecord.class;
  }

  @Override
  public final String b() {
    return "`TBSpeedRecord`";
  }

  public final SpeedRecord newModel() {
    return new SpeedRecord();
  }

  /**
   * The id is narrowed with intValue, so a wider Number keeps only its int value.
   */
  public final void setId(SpeedRecord model, Number id) {
    model.setId(id.intValue());
  }

  public final Number getId(SpeedRecord model) {
    return model.getId();
  }

  @Override
  public final com.raizlabs.android.dbflow.e.d.b<SpeedRecord> f(){
    return new com.raizlabs.android.dbflow.e.d.a_2<>();
  }

  /**
   * Binds the five non-id columns at start+1 to start+5. A null type is stored as "", so a null
   * type is never written.
   */
  public final void bindValues(g sqLiteStatement, SpeedRecord model, int start) {
    if(model.getType() != null) {
      sqLiteStatement.a(start + 1, model.getType());
    } else {
      sqLiteStatement.a(start + 1, "");
    }

    sqLiteStatement.a(start + 2, model.getUSpeed());
    sqLiteStatement.a(start + 3, model.getDSpeed());
    sqLiteStatement.a(start + 4, model.getPing());
    sqLiteStatement.a(start + 5, model.getTime());
  }

  public final void bindInsertStatement(g sqLiteStatement, SpeedRecord model) {
    // The id takes slot 1 and the other columns shift up by one. This matches the six-placeholder
    // insert that lists `id`.
    sqLiteStatement.a(1, model.getId());
    this.bindValues(sqLiteStatement, model, 1);
  }

  public final void bindUpdateStatement(g sqLiteStatement, SpeedRecord model) {
    // There are seven parameters. Slots 1 to 6 are the SET list and slot 7 is the WHERE id, so the
    // id is bound twice.
    sqLiteStatement.a(1, model.getId());
    if(model.getType() != null) {
      sqLiteStatement.a(2, model.getType());
    } else {
      sqLiteStatement.a(2, "");
    }

    sqLiteStatement.a(3, model.getUSpeed());
    sqLiteStatement.a(4, model.getDSpeed());
    sqLiteStatement.a(5, model.getPing());
    sqLiteStatement.a(6, model.getTime());
    sqLiteStatement.a(7, model.getId());
  }

  @Override
  public final String h() {
    // Five placeholders and no `id`, so AUTOINCREMENT assigns the key. bindValues with start 0
    // fills slots 1 to 5.
    return "INSERT INTO `TBSpeedRecord`(`type`,`uSpeed`,`dSpeed`,`ping`,`time`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String i() {
    return "INSERT INTO `TBSpeedRecord`(`id`,`type`,`uSpeed`,`dSpeed`,`ping`,`time`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String j() {
    return "UPDATE `TBSpeedRecord` SET `id`=?,`type`=?,`uSpeed`=?,`dSpeed`=?,`ping`=?,`time`=? WHERE `id`=?";
  }

  @Override
  public final String g() {
    return "CREATE TABLE IF NOT EXISTS `TBSpeedRecord`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `uSpeed` INTEGER, `dSpeed` INTEGER, `ping` INTEGER, `time` INTEGER)";
  }

  public final void bindCursorToModel(j cursor, SpeedRecord model) {
    model.setId(cursor.a("id"));
    // A missing type is read back as "", the same as on write.
    model.setType(cursor.a("type", ""));
    model.setUSpeed(cursor.b("uSpeed"));
    model.setDSpeed(cursor.b("dSpeed"));
    model.setPing(cursor.a("ping"));
    model.setTime(cursor.b("time"));
  }

  public final boolean existsRecord(SpeedRecord model, i wrapper) {
    // Ids of 0 or less return false without running a query.
    return model.getId() > 0 && p.b().a(SpeedRecord.class).a(this.getPrimaryConditionGroup(model)).c(wrapper);
  }

  public final n getPrimaryConditionGroup(SpeedRecord model) {
    n conditionGroup = n.h();
    conditionGroup.a(idColumn.b(model.getId()));
    return conditionGroup;
  }
}
