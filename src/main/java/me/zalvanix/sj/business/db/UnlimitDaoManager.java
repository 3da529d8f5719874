/*
 * Caches ORMLite DAOs by table name. It builds a DAO the first time a table name is seen and
 * returns the cached one after that.
 */
package me.zalvanix.sj.business.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * ormlite 的 DaoManager 按实体类缓存 DAO，同一个类的多张表（每个用户一张）会拿到同一个 DAO。
 * 这里按表名各建一个 DAO。
 */
public class UnlimitDaoManager {
    /**
     * Keyed by table name, not by entity class; entries are never removed.
     */
    private static final Map<String, Dao<?, Integer>> sDaos = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> Dao<T, Integer> createDao(ConnectionSource connectionSource,
                                                           DatabaseTableConfig<T> tableConfig) throws SQLException {
        Dao<T, Integer> dao = (Dao<T, Integer>) sDaos.get(tableConfig.getTableName());
        if (dao == null) {
            // BaseDaoImpl is abstract, so an empty anonymous subclass is created with the given
            // table config.
            dao = new BaseDaoImpl<T, Integer>(connectionSource, tableConfig) {
            };
            sDaos.put(tableConfig.getTableName(), dao);
        }
        return dao;
    }
}
