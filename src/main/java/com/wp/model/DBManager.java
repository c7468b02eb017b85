/*
 * Holds the database name and the context and handle that DataBase sets.
 */
package com.wp.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	Context context;
	public static final String DB_NAME = "wallpapermaker.db";
	SQLiteDatabase db;
}
