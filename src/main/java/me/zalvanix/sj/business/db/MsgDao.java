/*
 * Stores received push messages in a local table named after the current user, so each logged-in
 * account reads its own rows. Every method goes through getDao, which switches DAO when the user
 * changes and creates the table the first time. Reads sort by receiveTime then id, newest first.
 * SQL errors are printed and swallowed, and queries then return an empty list.
 */
package me.zalvanix.sj.business.db;

import android.content.Context;

import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobUser;

import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.DMessage;

/**
 * 收到的推送通知（DMessage），当前登录用户一张表。列表都是新的在前。
 */
public class MsgDao extends BaseDao<DMessage> {
    private static final String PREFIX = "DMessage";
    private static MsgDao mInstance;
    /**
     * Name of the table mDao points at; it is compared with the current user's table name to
     * decide whether to switch.
     */
    private String mTable;

    private MsgDao(Context context) {
        mContext = context.getApplicationContext();
        getHelper();
    }

    public synchronized static MsgDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MsgDao(context);
        }
        return mInstance;
    }

    /** 当前用户的表，第一次用到时建表 */
    @Override
    public synchronized Dao<DMessage, Integer> getDao() {
        User user = BmobUser.getCurrentUser(mContext, User.class);
        // For a user with objectId abc the table is DMessageabc. With no logged-in user it is just
        // DMessage.
        String table = PREFIX + (user == null ? "" : user.getObjectId());
        if (!table.equals(mTable)) {
            try {
                DatabaseTableConfig<DMessage> tableConfig = DatabaseTableConfigUtil
                        .fromClass(mDataHelper.getConnectionSource(), DMessage.class);
                tableConfig.setTableName(table);
                // UnlimitDaoManager keeps one DAO per table name, so switching back to an earlier
                // user reuses that user's DAO.
                mDao = UnlimitDaoManager.createDao(mDataHelper.getConnectionSource(), tableConfig);
                // TableUtils 按表配置建表时会经过 DaoManager（见 UnlimitDaoManager），所以用这张表自己的 DAO 建表
                if (!mDao.isTableExists()) {
                    TableUtils.createTable(mDao);
                }
                // mTable is set only once the table exists, so after a failure the next call tries
                // again.
                mTable = table;
            } catch (SQLException e) {
                // A failure to set up the table escapes as an unchecked exception and is not
                // caught by the SQLException handlers below.
                throw new IllegalStateException(e);
            }
        }
        return mDao;
    }

    public void create(DMessage msg) {
        try {
            getDao().create(msg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(DMessage msg) {
        try {
            getDao().update(msg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** 全部标为已读 */
    public void readAll() {
        try {
            UpdateBuilder<DMessage, Integer> builder = getDao().updateBuilder();
            // Only rows with isRead 0 are rewritten, and only in the current user's table.
            builder.updateColumnValue("isRead", new SelectArg(1)).where().eq("isRead", new SelectArg(0));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            // A delete builder with no where clause removes every row of the current user's table.
            getDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<DMessage> queryAllInOrder() {
        return query(null, false);
    }

    public int getUnReadMsgNumber() {
        // The unread rows are loaded and counted in memory; no count query is run.
        return query(null, true).size();
    }

    public int getUnReadMsgNumber(int type1) {
        return getUnReadMsg(type1).size();
    }

    public List<DMessage> getMessage(int type1) {
        return query(type1, false);
    }

    public List<DMessage> getUnReadMsg(int type1) {
        return query(type1, true);
    }

    /** type1 为 null 时不限类型 */
    private List<DMessage> query(Integer type1, boolean unRead) {
        try {
            QueryBuilder<DMessage, Integer> builder = getDao().queryBuilder();
            // id breaks ties between messages with the same receiveTime, with higher ids first.
            builder.orderBy("receiveTime", false).orderBy("id", false);
            if (type1 != null && unRead) {
                // There are four cases: type and unread, type only, unread only, or neither, which
                // adds no where clause.
                builder.where().eq("type1", new SelectArg(type1)).and().eq("isRead", new SelectArg(0));
            } else if (type1 != null) {
                builder.where().eq("type1", new SelectArg(type1));
            } else if (unRead) {
                builder.where().eq("isRead", new SelectArg(0));
            }
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
