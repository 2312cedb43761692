/*
 * Serves scene categories and phrase pages from a local SQLite file, scene.db. The first time a
 * database is requested, SceneOpenHelper creates both tables and fills them from tab-separated
 * asset files. Each query then opens the database, reads the rows into beans and closes the
 * helper.
 */
package com.synolix.lfy.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.bean.Child;
import com.synolix.lfy.bean.Words;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景短语库：首次使用时把 assets 里的 scene_child.txt（childId、categroyId、场景名）和
 * scene_words.txt（childId、中文、英文，制表符分隔）载入本地 SQLite 库 scene.db
 */
public class SQLiteDom {
	private static final int PAGE_SIZE = 20;

	/**
	 * Built with the application instance, so it does not hold an activity. The first query pays
	 * the asset-loading cost.
	 */
	private final SQLiteOpenHelper helper = new SceneOpenHelper(LfyApplication.getInstance());

	/**
	 * 某一类（1 为已下载）的全部场景
	 */
	public List<Child> getChildByCategroyId(int categroyId) {
		List<Child> childs = new ArrayList<Child>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT childId, categroyId, childName FROM child WHERE categroyId = ? ORDER BY childId",
				new String[] { String.valueOf(categroyId) });
		while (cursor.moveToNext()) {
			Child child = new Child();
			child.setChildId(cursor.getInt(0));
			child.setCategroyId(cursor.getInt(1));
			child.setChildName(cursor.getString(2));
			childs.add(child);
		}
		cursor.close();
		// Closing after each query releases the file; the next call reopens it.
		helper.close();
		return childs;
	}

	/**
	 * 第 page 页（从 1 起，每页 20 条）短语：chinese 不为空时按中文包含查找，否则 english 不为空时按英文
	 * 包含查找（不分大小写）；childId 为空或 "" 时不限场景
	 */
	public List<Words> getSimilarResult(String chinese, String english, Object childId, int page) {
		StringBuilder sql = new StringBuilder("SELECT chinese, english FROM words WHERE 1 = 1");
		List<String> args = new ArrayList<String>();
		// Chinese takes precedence: if both are given, english is ignored. If both are null, there
		// is no text filter.
		if (chinese != null) {
			sql.append(" AND chinese LIKE ?");
			args.add("%" + chinese + "%");
		} else if (english != null) {
			sql.append(" AND english LIKE ?");
			args.add("%" + english + "%");
		}
		// childId may be any object; its toString() is compared against the column.
		if (childId != null && !"".equals(childId.toString())) {
			sql.append(" AND childId = ?");
			args.add(childId.toString());
		}
		sql.append(" ORDER BY _id LIMIT ? OFFSET ?");
		args.add(String.valueOf(PAGE_SIZE));
		// Example: page 1 gives OFFSET 0 (rows 1–20); page 3 gives OFFSET 40 (rows 41–60).
		args.add(String.valueOf((page - 1) * PAGE_SIZE));

		List<Words> list = new ArrayList<Words>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// All values are bound as arguments, so the search text needs no quoting.
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			Words words = new Words();
			words.setChinese(cursor.getString(0));
			words.setEnglish(cursor.getString(1));
			list.add(words);
		}
		cursor.close();
		helper.close();
		return list;
	}

	private static class SceneOpenHelper extends SQLiteOpenHelper {
		private final Context context;

		SceneOpenHelper(Context context) {
			super(context, "scene.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE child (childId INTEGER PRIMARY KEY, categroyId INTEGER, childName TEXT)");
			// The autoincrement _id follows insertion order, so ORDER BY _id returns phrases in
			// file order.
			db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY AUTOINCREMENT, childId INTEGER, chinese TEXT, english TEXT)");
			try {
				load(db, "scene_child.txt", "INSERT INTO child (childId, categroyId, childName) VALUES (?, ?, ?)");
				load(db, "scene_words.txt", "INSERT INTO words (childId, chinese, english) VALUES (?, ?, ?)");
			} catch (IOException e) {
				// The IOException is rethrown unchecked, so creating the database fails instead of
				// leaving half-loaded tables.
				throw new RuntimeException(e);
			}
		}

		private void load(SQLiteDatabase db, String asset, String insert) throws IOException {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(asset), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					// Each non-empty line split on tabs must give exactly three values for the
					// three placeholders, or execSQL throws. Field text therefore cannot contain
					// tabs.
					db.execSQL(insert, line.split("\t"));
				}
			}
			reader.close();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards both tables and reloads them from the assets.
			db.execSQL("DROP TABLE IF EXISTS child");
			db.execSQL("DROP TABLE IF EXISTS words");
			onCreate(db);
		}
	}
}
