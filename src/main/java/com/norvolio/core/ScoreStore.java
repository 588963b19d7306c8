/*
 * Stores high scores in an SQLite table named t_score and the player's nickname in
 * SharedPreferences. open() must run first because the other instance methods reach the database
 * through the helper it creates. The query methods close the database after reading, and each
 * method fetches it again from the helper before use.
 */
package com.norvolio.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class ScoreStore {
	private SQLiteDatabase database;
	private ScoreDbHelper dbHelper;
	private Context context;
	private String dbName;
	private String tableName = "t_score";

	public ScoreStore(Context ctx, String name) {
		context = ctx;
		dbName = name;
	}

	public static String getNickname(SharedPreferences settings) {
		return settings.getString("nickname", "Player 1");
	}

	/**
	 * Returns the new row id, or -1 when the insert fails; "0" is passed as SQLite's null-column
	 * hack for empty values.
	 */
	public final long insertScore(ContentValues cv) {
		long rowId = -1;
		database = this.dbHelper.getWritableDatabase();
		try {
			rowId = database.insert(tableName, "0", cv);
		} catch (SQLException sqle) {
			Log.i("err", "insert failed");
		}
		return rowId;
	}

	// database access functions
	public final void open() {
		this.dbHelper = new ScoreDbHelper(this.context, this.dbName);
		this.database = dbHelper.getWritableDatabase();
	}

	/**
	 * Wipes the saved highScore and score preferences and then every row in t_score; a failed
	 * delete is only logged, and the preferences stay cleared.
	 */
	public final void clearScores(SharedPreferences settings) {
		settings.edit().remove("highScore").remove("score").commit();
		database = this.dbHelper.getWritableDatabase();
		try {
			database.delete(tableName, null, null);
		} catch (SQLException sqle) {
			Log.i("err", "delete failed");
		}

	}

	public final void saveNickname(SharedPreferences settings, String nickName,
			long id) {
		// A blank or whitespace-only name becomes "Player 1". The row and preference are written
		// only when the trimmed name differs from the stored one, so "  Amy " does nothing when
		// Amy is stored.
		nickName = (nickName.trim().equals("")) ? "Player 1" : nickName.trim();

		if (!getNickname(settings).equals(nickName)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("nickname", nickName.trim());
			String where = " id = " + id;

			database = this.dbHelper.getWritableDatabase();
			try {
				database.update(tableName, initialValues, where, null);
			} catch (SQLException sqle) {
				Log.i("err", "update failed");
			}

			settings.edit().putString("nickname", nickName.trim()).commit();
		}

	}

	public final String[][] getTopScores() {
		database = this.dbHelper.getReadableDatabase();
		String cols[] = null;
		String where = null;
		String groupBy = null;
		String having = null;
		String orderBy = "score DESC, id ASC ";
		String limit = "8";
		// Returns up to eight rows ordered by score, then id. Each row holds nickname, score and
		// id as strings; column 3 is never filled, and rows past the last result stay null.
		String scores[][] = new String[8][4];
		Cursor c = null;
		try {
			c = database.query(tableName, cols, where, null, groupBy, having,
					orderBy, limit);

			if (c.getCount() > 0) {
				int index = 0;

				if (!c.isFirst()) {
					c.moveToFirst();
				}

				while (!c.isAfterLast() && index < 10) {
					scores[index][0] = c.getString(c.getColumnIndex("nickname"));
					scores[index][1] = c.getString(c.getColumnIndex("score"));
					scores[index][2] = c.getString(c.getColumnIndex("id"));
					c.moveToNext();
					index++;
				}
			}
			c.close();
			database.close();
		} catch (SQLException sqle) {
			Log.i("err", "insert failed");
		}

		return scores;
	}

	public final String getNicknames() {
		database = this.dbHelper.getReadableDatabase();
		String fName = "nickname";
		String[] val = new String[] { fName };
		String where = null;
		String groupBy = "nickname";
		String having = null;
		String orderBy = "nickname DESC";
		String limit = null;
		Cursor c = null;
		String nickList = "";
		try {
			c = database.query(tableName, val, where, null, groupBy, having,
					orderBy, limit);

			if (c.getCount() > 0) {
				if (!c.isFirst()) {
					c.moveToFirst();
				}
				while (!c.isAfterLast()) {
					// Every name is preceded by a comma, so names Amy and Zed give ",Zed,Amy";
					// with no rows the result is an empty string.
					nickList += "," + c.getString(c.getColumnIndex(fName));
					c.moveToNext();
				}
			}
			c.close();
			database.close();
		} catch (SQLException sqle) {
			Log.i("err", "insert failed");
		}
		return nickList;
	}

	public final void close() {
		database.close();
		dbHelper.close();
	}
}
