// Stands in for DBFlow (com.raizlabs.android.dbflow, not served here): a small subset on Android SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The database definition: the file "EX.SPEEDTEST.db" and the adapters of its tables. */
public class DatabaseDefinition {
  public static final String NAME = "EX.SPEEDTEST.db";

  private final Map<Class<?>, ModelAdapter> adapters = new ConcurrentHashMap<>();
  private final SQLiteOpenHelper helper;

  public DatabaseDefinition(Context context) {
    helper = new SQLiteOpenHelper(context.getApplicationContext(), NAME, null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {}

      @Override
      public void onOpen(SQLiteDatabase db) {
        for (ModelAdapter adapter : adapters.values()) {
          db.execSQL(adapter.getCreationQuery());
        }
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    };
  }

  /** Registers a table's adapter; its create SQL runs when the database opens. */
  public void register(ModelAdapter adapter) {
    adapters.put(adapter.getModelClass(), adapter);
  }

  public ModelAdapter adapterFor(Class<?> table) {
    ModelAdapter adapter = adapters.get(table);
    if (adapter == null) {
      throw new IllegalArgumentException("No adapter for " + table);
    }
    return adapter;
  }

  public DatabaseWrapper writable() {
    return new DatabaseWrapper(helper.getWritableDatabase(), this);
  }

  public void close() {
    helper.close();
  }
}
