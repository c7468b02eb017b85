/*
 * Gives access to the wallpaperhome table. The constructor opens a DataBase and creates the table,
 * and the other methods pass SQL text or ContentValues straight on to that DataBase. The string
 * constants are the column names that ContentValues use elsewhere, as in InsertDBDataWebTo, and
 * they must match the names in the create statement.
 */
package com.calladex.wallpaper.lh_00014;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.wp.model.DataBase;

public class LiveHomeDao {	
	public static final String TB_NAME = "wallpaperhome";
	
	public static final String ID = "_id";
	public static final String CONTENT_ID = "content_id";
	public static final String CONTENT_TYPE = "c_type";	
	public static final String CONTENT_DOWNLOAD = "c_durl";
	public static final String CONTENT_TITLE = "content_title";
	public static final String CONTENT_DESCRIPTION = "content_dp";
	public static final String CONTENT_DATE = "content_date";
	public static final String CONTENT_CP = "content_cp";
	public static final String CONTENT_ICON = "content_icon";
	public static final String CONTENT_JPG = "content_jpg";
	public static final String CONTENT_XML = "content_xml";
	public static final String CONTENT_CREATETIME = "create_time";
	public static final String FOLDERPATH = "folder_path";
	public static final String CONTENT_TITLECN = "content_titlecn";
	public static final String CONTENT_DESCN = "content_dpcn";
	public static final String CONTENT_TITLEOT = "content_titleot";
	/**
	 * In the create statement this column is spelled cotent_dpot, so the value must keep that
	 * spelling.
	 */
	public static final String CONTENT_DESOT = "cotent_dpot";
	public static final String CONTENT_ORDER = "content_order";
	public static final String CONTENT_ORDERCN = "content_ordercn";
	public static final String CONTENT_ORDEROT = "content_orderot";	
	public static final String BESETWALLPAPER = "beset_wallpaper";
	public static final String DATA_VALID = "data_valid";
	
	/**
	 * This field is public so that callers such as InsertDBDataWebTo can run transactions directly
	 * on it.
	 */
	public DataBase db = null;
	
	public LiveHomeDao(Context mContext) {
		db = new DataBase(mContext);
		createMainTable();
	}
	
	public void dropTable(String tbName) {
		// The table name is joined into the SQL without quoting, so it must be a plain identifier.
		String sql = "drop table " + tbName;
		db.delete(sql);
	}
	
	public void createMainTable() {
		// Only the column list is built here, and DataBase.createTable receives it together with
		// the table name. content_id is UNIQUE, so each content id can have only one row.
		String sqlTBCreat = "_id INTEGER PRIMARY KEY autoincrement," +
				"content_id TEXT UNIQUE," +
				"c_type INTEGER,"	+
				"c_durl TEXT," +
				"content_title TEXT," +
				"content_dp TEXT," +
				"content_date TEXT," +
				"content_cp TEXT," +
				"content_icon TEXT," +
				"content_jpg TEXT," +
				"content_xml TEXT," +
				"create_time LONG," +
				"folder_path TEXT," +
				"content_titlecn TEXT," +
				"content_dpcn TEXT," +
				"content_titleot TEXT," +
				"cotent_dpot TEXT," +
				"content_order TEXT," +
				"content_ordercn TEXT," +
				"content_orderot TEXT," +
				"beset_wallpaper TEXT," +
				"data_valid BOOLEAN";
		
		db.createTable(TB_NAME, sqlTBCreat);
	}
	
	//插入相应的表
	public boolean insertTableByCv(String tbName, String nullColumnHack,
			ContentValues cv) {
		return db.insertCv(tbName, nullColumnHack, cv);
	}
	
	//更新相应的表
	public void updateTable(String sql) {
		// The caller has to build the complete SQL statement.
		db.update(sql);
	}
	
	//更新相应的表
	public void updateTableByCv(String tbName, ContentValues cv, String whereClause) {
		db.updateCv(tbName, cv, whereClause);
	}
	
	//删除相应表中的行
	public int deleteRowData(String tbName, String whereClause,
			String[] params) {
		return db.deleteCv(tbName, whereClause, params);
	}
	
	// 查询
	public Cursor queryDataCur(String tbName, String whereClause,
			String orderBy) {
		return db.query(tbName, whereClause, orderBy);
	}
	
	public boolean isOpen() {
		return db.isOpen();
	}
	
	public void close() {
		// Nothing happens when db is null. db is not cleared after closing, so isOpen can still be
		// called.
		if (db != null) {
			db.close();
		}
	}
	
}
