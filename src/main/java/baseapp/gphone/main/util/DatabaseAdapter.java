/*
 * Keeps one stored user account (login, password, avatar id and display name) in a local SQLite
 * table. The helper creates the table on first use. On any version change it drops the table and
 * creates it again, so an upgrade loses the stored rows. Callers must call open() before any
 * query, because the query methods use the handle that open() sets. updateUserAccount deletes
 * every row and then inserts one, so the table holds at most one account.
 */
package baseapp.gphone.main.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import baseapp.gphone.main.BaseApp;

public class DatabaseAdapter {
	private static final String TAG = "DBAdapter";
	
	private static final String DATABASE_NAME = "renteno_db";
	private static final String TABLE_GAME = "renteno_game";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops the table and
	 * every saved row.
	 */
	private static final int DATABASE_VERSION = 3;

	public static final String KEY_ROWID = "id";
	public static final String KEY_LOGIN = "login";
	public static final String KEY_PW = "pw";
	public static final String KEY_AVAID = "avatar_id";
	public static final String KEY_DISPNAME = "disp_name";

	private static final String CREATE_TABLE_GAME = 
		"create table " + TABLE_GAME + " (" + 
		KEY_ROWID + " integer primary key autoincrement, " + 
		KEY_LOGIN + " text not null, " + 
		KEY_PW + " text not null, " + 
		KEY_AVAID + " text not null, " +	
		KEY_DISPNAME + " text not null);";

	private final DatabaseHelper DBHelper;
	/**
	 * Null until open() is called; every query method below dereferences it.
	 */
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_GAME);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			// The table is dropped, not migrated, so a stored account is lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAME);
			onCreate(db); 
		}
	}

	public DatabaseAdapter() {
		// Uses the application context from BaseApp, so no Context argument is needed; no database
		// is opened until open().
		DBHelper = new DatabaseHelper(BaseApp.getInstance());
	} 

	public DatabaseAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	private long insertUserAccount(String loginName, String pw, String avatarId, String dispName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOGIN, loginName);
		initialValues.put(KEY_PW, pw);
		initialValues.put(KEY_AVAID, avatarId);
		initialValues.put(KEY_DISPNAME, dispName);
		return db.insert(TABLE_GAME, null, initialValues);
	}

	public boolean deleteAllUserAccount() {
		// True only when at least one row was removed; an empty table gives false.
		return db.delete(TABLE_GAME, null, null) > 0;
	}

	public Cursor getAllUserAccount() {
		return db.query(TABLE_GAME, new String[] {
										KEY_ROWID, 
										KEY_LOGIN,
										KEY_PW, 
										KEY_AVAID,
										KEY_DISPNAME
		}, null, null, null, null, null);
	}
	
	/**
	 * Deletes and then inserts, so the table keeps at most one account; the insert's row id, or -1
	 * on failure, is discarded.
	 */
	public void updateUserAccount(String loginName, String pw, String avatarId, String dispName) {
		deleteAllUserAccount();
		insertUserAccount(loginName, pw, avatarId, dispName);
	}

}
