package com.norvolio.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the score database of the given name, holding the table t_score read and written by
 * ScoreStore, e.g. the row (1, "Player 1", 120).
 */
public final class ScoreDbHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public ScoreDbHelper(Context ctx, String name) {
		super(ctx, name, null, VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// score is an INTEGER, so "score DESC" sorts 120 above 95
		db.execSQL("CREATE TABLE t_score (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "nickname TEXT, score INTEGER)");
	}

	/**
	 * A new version drops the scores and starts with an empty table.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS t_score");
		onCreate(db);
	}
}
