/*
 * Base for local ORMLite tables. It fetches the shared DBHelper through OpenHelperManager on first
 * need, and subclasses build their Dao and keep it in mDao.
 */
package me.zalvanix.sj.business.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

/**
 * 本地表的基类：子类设好 mContext 后调用 getHelper()，再由 getDao() 给出（并设好）mDao
 */
public abstract class BaseDao<T> {
    protected Context mContext;
    protected DBHelper mDataHelper;
    protected Dao<T, Integer> mDao;

    protected void getHelper() {
        // Only the first call fetches the helper; later calls keep the one already held.
        if (mDataHelper == null) {
            mDataHelper = OpenHelperManager.getHelper(mContext.getApplicationContext(), DBHelper.class);
        }
    }

    public abstract Dao<T, Integer> getDao();
}
