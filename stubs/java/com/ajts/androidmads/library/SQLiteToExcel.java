// Stands in for the SQLiteToExcel library (com.ajts.androidmads.library, not served here): writes one table to .xls with Apache POI.
package com.ajts.androidmads.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/** Exports a table of an app database to an .xls file in a folder. */
public class SQLiteToExcel {
  /** Export callbacks, all on the main thread. */
  public interface ExportListener {
    void onStart();

    void onCompleted(String filePath);

    void onError(Exception e);
  }

  private final Context context;
  private final String databaseName;
  private final String folder;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public SQLiteToExcel(Context context, String databaseName, String folder) {
    this.context = context.getApplicationContext();
    this.databaseName = databaseName;
    this.folder = folder;
  }

  /** Writes every row of the table, under a header row of its column names, to folder/fileName. */
  public void exportSingleTable(String table, String fileName, ExportListener listener) {
    listener.onStart();
    new Thread(() -> {
      try {
        String path = export(table.replace("`", ""), fileName);
        mainHandler.post(() -> listener.onCompleted(path));
      } catch (Exception e) {
        Exception failure = new Exception("Excel export failed: " + e, e);
        mainHandler.post(() -> listener.onError(failure));
      }
    }, "excel-export").start();
  }

  private String export(String table, String fileName) throws IOException {
    File dbFile = context.getDatabasePath(databaseName);
    File out = new File(folder, fileName);
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null);
        HSSFWorkbook workbook = new HSSFWorkbook()) {
      Sheet sheet = workbook.createSheet(table);
      String[] columns = cursor.getColumnNames();
      Row header = sheet.createRow(0);
      for (int c = 0; c < columns.length; c++) {
        header.createCell(c).setCellValue(columns[c]);
      }
      int r = 1;
      while (cursor.moveToNext()) {
        Row row = sheet.createRow(r++);
        for (int c = 0; c < columns.length; c++) {
          switch (cursor.getType(c)) {
            case Cursor.FIELD_TYPE_NULL:
              row.createCell(c);
              break;
            case Cursor.FIELD_TYPE_INTEGER:
              row.createCell(c).setCellValue((double) cursor.getLong(c));
              break;
            case Cursor.FIELD_TYPE_FLOAT:
              row.createCell(c).setCellValue(cursor.getDouble(c));
              break;
            default:
              row.createCell(c).setCellValue(cursor.getString(c));
          }
        }
      }
      File dir = out.getParentFile();
      if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
        throw new IOException("Cannot create " + dir);
      }
      try (OutputStream stream = new FileOutputStream(out)) {
        workbook.write(stream);
      }
    }
    return out.getAbsolutePath();
  }
}
