/*
 * Keeps search history in one table per user, named PREFIX plus the user id UserHelper reports at
 * the time getDao runs. The table is created with raw SQL when sqlite_master lacks it. An ORMLite
 * Dao built for that table is then cached by table name. Calling getDao again after the user
 * changes points the inherited mDao at the new user's table.
 */
package me.zalvanix.sj.business.db;

import android.content.Context;
import android.database.Cursor;

import com.talvitra.klob.sdk.util.L;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.local.SearchItem;

/**
 * Search history for the current user, each user in a separate table whose name is PREFIX plus the user's id.
 */
public class SearchDao extends BaseDao<SearchItem> {
	/**
	 * Single shared instance, created lazily in getInstance while holding the class lock.
	 */
	private static SearchDao mInstance;
	// table name prefix, one table per user
	private static final String PREFIX = "SearchItem";

	/**
	 * Cache from table name to its Dao, so each user's table is checked and configured only once
	 * per instance.
	 */
	private Map<String, Dao<SearchItem, Integer>> mDaoMap;

	private SearchDao(Context context) {
		this.mContext = context;
		mDaoMap = new HashMap<String, Dao<SearchItem, Integer>>();
		getHelper();
		getDao();
	}

	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public synchronized static SearchDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SearchDao(context);
		}
		return mInstance;
	}

	@Override
	public Dao<SearchItem, Integer> getDao() {

		Dao<SearchItem, Integer> dao = null;
		// For example, user id "42" gives the table name "SearchItem42".
		String table = PREFIX + UserHelper.getUserId();
		if (mDaoMap.containsKey(table)) {
			dao = mDaoMap.get(table);
			// Updating mDao on a cache hit keeps the inherited operations on the current user's
			// table.
			mDao = dao;
		} else {
			try {
				DatabaseTableConfig<SearchItem> tableConfig = DatabaseTableConfigUtil
						.fromClass(mDataHelper.getConnectionSource(),
								SearchItem.class);
				// Renames the config derived from the class so the Dao reads and writes the
				// per-user table, not the default table name.
				tableConfig.setTableName(table);
				createTableIfNotExist(table);
				dao = UnlimitDaoManager.createDao(
						mDataHelper.getConnectionSource(), tableConfig);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// A failed creation is not cached, so the next call tries again; mDao is still
			// assigned and may become null.
			if (dao != null) {
				mDaoMap.put(table, dao);
			}
			mDao = dao;
		}

		return dao;
	}

	// 判断表是否存在
	private boolean isTableExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return result;
		}
		Cursor cursor = null;
		try {
			// Counts sqlite_master rows of type table with the given name, which is trimmed and
			// bound as a parameter.
			String selectSql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			cursor = mDataHelper.getReadableDatabase()
					.rawQuery(selectSql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	// 创建表
	private void createTableIfNotExist(String tableName) {

		if (!isTableExist(tableName)) {				
			// The columns are written by hand here and must line up with the fields ORMLite maps
			// on SearchItem.
			String sql = "  CREATE TABLE " + tableName
					+ " (`tag` VARCHAR DEFAULT '' , `sendTime` BIGINT DEFAULT 0  , `_id` INTEGER PRIMARY KEY AUTOINCREMENT )";

			mDataHelper.getWritableDatabase().execSQL(sql);
			// The unique index on sendTime forbids two rows with the same sendTime in one user's
			// table; if creating it fails, that is only logged.
			String indexSQL = " CREATE UNIQUE INDEX `" + tableName + "_sendTime_idx" + "` ON `"
					+ tableName + "` ( `" + "sendTime" + "` )";
			try {
				mDataHelper.getWritableDatabase().execSQL(indexSQL);
			}catch (android.database.SQLException e) {
				e.printStackTrace();
			}
			
			// This second existence check only feeds the debug log.
			L.d("roamer","isTableExist(tableName):"+isTableExist(tableName));

		}
	}

}
