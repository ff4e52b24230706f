/*
 * Creates an SQLite dictionary table on first open, fills it from the tab-separated raw resource,
 * and lets callers read every row or change the WITHOUT and LIKE columns of one row. open() or
 * openQuietly() must run before queryAll, updateEntry or close, since all three go through the
 * static database field that open() sets.
 */
package com.talvelor.screen.dailycommonspain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class DictionaryDatabase {
  /**
   * Static, so every instance uses the connection from the most recent successful open().
   */
  public static SQLiteDatabase database;
  private Context context;   // 내부 작업 위해 컨텍스트 변수 선언
  private DictionaryOpenHelper helper;

  public class DictionaryOpenHelper extends SQLiteOpenHelper {

    public DictionaryOpenHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // 최초 DB를 만들때 한번만 호출됩니다.
      String sql = "CREATE TABLE " + "DICTIONARY" // 테이블 이름
          + "( _id integer primary key autoincrement," + " TARGET TEXT NOT NULL "		//타겟
          + "," + " WORD TEXT NOT NULL " 		//단어
          + "," + " EXTALK TEXT NOT NULL "	    //예문
          + "," + " WITHOUT TEXT NOT NULL "
          + "," + " LIKE TEXT NOT NULL "
          + "," + " EXPLAIN TEXT NOT NULL " 		//정의
          + "," + " MORE TEXT NOT NULL " + ");";

      db.execSQL(sql);
      fillFromData(db);
    }

    /**
     * Each line of raw/dictionary.txt is one row, its tab-separated values in the table's column
     * order.
     */
    private void fillFromData(SQLiteDatabase db) {
      // context is the outer class's field, reachable from this inner helper. Each line's split
      // array binds the seven placeholders in order, so a line must hold seven tab-separated
      // fields. A read error is only logged, leaving the rows inserted before it.
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(
          context.getResources().openRawResource(R.raw.dictionary), "UTF-8"))) {
        String line;
        while ((line = reader.readLine()) != null) {
          db.execSQL("INSERT INTO DICTIONARY (TARGET, WORD, EXTALK, WITHOUT, LIKE, EXPLAIN, MORE)"
              + " VALUES (?, ?, ?, ?, ?, ?, ?)", line.split("\t"));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // 버전 높여서 다시 실행하면 호출됩니다.
      String sql = "DROP TABLE IF EXISTS " + "DICTIONARY";
      db.execSQL(sql);
      // Recreating reloads every row from the resource, so WITHOUT and LIKE values written by
      // updateEntry are lost on a version change.
      onCreate(db);
    }

  }

  public DictionaryDatabase(Context context) {
    this.context = context;
  }

  public void close() {
    database.close();
  }

  public Cursor queryAll() {
    return database.query("DICTIONARY", null, null, null, null, null, null);
  }

  public DictionaryDatabase open() throws SQLException {
    helper = new DictionaryOpenHelper(context,
        "dictionary.db", null, 1);
    database = helper.getWritableDatabase();

    return this;

  }

  public void openQuietly() {
    try {
      this.open();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public long updateEntry(String id, String without, String like) {
    ContentValues values = new ContentValues();
    // A null or empty argument leaves its column unchanged: updateEntry("5", "", "1") writes only
    // LIKE on the row with _id 5. With neither value set the ContentValues are empty, which update
    // rejects.
    if (without != null && without.length() > 0) {
      values.put("WITHOUT", without);
    }
    if (like != null && like.length() > 0) {
      values.put("LIKE", like);
    }
    String whereClause = "_id=?";
    String[] whereArgs = new String[]{id};
    return database.update("DICTIONARY", values, whereClause, whereArgs);
  }
}
