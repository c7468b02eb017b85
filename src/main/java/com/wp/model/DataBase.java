/*
 * Wraps one SQLiteDatabase on wallpapermaker.db, opened or created when constructed. The raw-SQL
 * methods swallow errors and return a success flag. The ContentValues methods pass straight to
 * SQLiteDatabase. Transactions must be paired: every beginTransaction needs an endTransaction, and
 * changes persist only if setTransactionSuccessful ran before it.
 */
package com.wp.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DataBase extends DBManager {

	public DataBase(Context context) {
		this.context = context;
		// Mode 0 is MODE_PRIVATE; the file is created on first use.
		db = context.openOrCreateDatabase(DB_NAME, 0, null);
	}

	public boolean createTable(String table, String column) {
		boolean flag = false;
		// False both when the table already exists and when CREATE TABLE fails; column carries the
		// whole column definition list.
		if (!isHaveTable(table)) {
			try {
				db.execSQL("CREATE TABLE " + table + " ("+ column + ");");
				flag = true;
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * 查詢 sqlite_master 中是否存在該 table
	 * @param table
	 * @return boolean
	 * 
	 */
	public boolean isHaveTable(String table) {
		// Only entries of type table count, so an index or view with that name gives false.
		Cursor c = db.query("sqlite_master", null, "type='table' and name='"
				+ table + "'", null, null, null, null);
		boolean isHaveTable = c.getCount() > 0;
		c.close();
		return isHaveTable;
	}

	public boolean insert(String sql) {
		boolean isUpdate = false;
		try {
			db.execSQL(sql);
			isUpdate = true;
		} catch (Exception e) {
		}
		return isUpdate;
	}

	/**
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public boolean insertCv(String table, String nullColumnHack, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, so false means no row
		// was added.
		return db.insert(table, nullColumnHack, values) != -1;
	}
	
	
	
	public boolean update(String sql) {
		boolean isUpdate = false;
		try {
			db.execSQL(sql);
			isUpdate = true;
		} catch (Exception e) {
		}
		return isUpdate;
	}
	
	/**
	 * @param table
	 * @param values
	 * @param where
	 * @return
	 */
	public boolean updateCv(String table,ContentValues values, String where) {
		// A null where updates every row; the result is true only when at least one row matched.
		int i = db.update(table, values, where, null);
		/*
		　　 * 返回值i表示被修改的行数，没有修改任何数据都为0. 
	　　*/
		return i > 0;
	}
	
	
	
	public boolean isOpen(){
		return db.isOpen();		
	}

	public boolean delete(String sql) {
		boolean isDelete = false;
		try {
			db.execSQL(sql);
			isDelete = true;
		} catch (Exception e) {
		}
		return isDelete;
	}

	/**
	 * 移除資料
	 * 
	 * @param table
	 * @param where
	 * @param whereArgs
	 * @return 被移除的行数
	 */
	public int deleteCv(String table, String where, String[] whereArgs) {
		int i = db.delete(table, where, whereArgs);
		/*
		　　 * 返回值i表示被移除的行数，没有修改任何数据都为0. 
			*/
		
		return i;
	}

	
	/**
	 * 查詢 table 所有的 column
	 * 
	 */
	public Cursor query(String table, String where,String orderBy) {
		return db.query(table, null, where, null, null, null, orderBy);
	}
	
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}

	public int getVersion() {
		return db.getVersion();
	}

	/**
	 * Only records the version number in the database; no schema change happens here.
	 */
	public void onUpgrade(int version) {
		// 設定 SQLiteDatabase 的版本號
		db.setVersion(version);
	}

}
