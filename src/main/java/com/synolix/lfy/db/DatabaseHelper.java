/*
 * Manages lfy_record.db through ORMLite. It creates the two record tables from their annotated
 * classes and hands out one cached RuntimeExceptionDao per table. In this document the fragment
 * gets the helper from LfyApplication.getHelper and then asks it for the DAO.
 */
package com.synolix.lfy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.synolix.lfy.db.bean.InterpretRecordDB;
import com.synolix.lfy.db.bean.OneMobileDB;

import java.sql.SQLException;

/**
 * 本地记录库（ORMLite）：一机对话记录和同声传译记录
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "lfy_record.db";
	private static final int DATABASE_VERSION = 1;

	private RuntimeExceptionDao<OneMobileDB, Integer> oneMobileDao = null;
	private RuntimeExceptionDao<InterpretRecordDB, Integer> interpretRecordDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Columns come from each class's @DatabaseField fields. Changing those fields only
			// reaches existing installs if DATABASE_VERSION is raised.
			TableUtils.createTable(connectionSource, OneMobileDB.class);
			TableUtils.createTable(connectionSource, InterpretRecordDB.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// Any version change drops both tables, ignoring errors, and then recreates them, so
			// all stored records are lost.
			TableUtils.dropTable(connectionSource, OneMobileDB.class, true);
			TableUtils.dropTable(connectionSource, InterpretRecordDB.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	/**
	 * Synchronized lazy creation, so concurrent callers share a single DAO instance.
	 */
	public synchronized RuntimeExceptionDao<OneMobileDB, Integer> getOneMobileDao() {
		if (oneMobileDao == null) {
			oneMobileDao = getRuntimeExceptionDao(OneMobileDB.class);
		}
		return oneMobileDao;
	}

	public synchronized RuntimeExceptionDao<InterpretRecordDB, Integer> getInterpretRecordDao() {
		if (interpretRecordDao == null) {
			interpretRecordDao = getRuntimeExceptionDao(InterpretRecordDB.class);
		}
		return interpretRecordDao;
	}
}
