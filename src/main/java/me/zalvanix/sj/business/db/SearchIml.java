/*
 * ORMLite Dao for DMessage rows with Integer ids, which uses whatever table the supplied config
 * names and adds nothing to BaseDaoImpl.
 */
package me.zalvanix.sj.business.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

import me.zalvanix.sj.model.local.DMessage;

public class SearchIml extends BaseDaoImpl<DMessage, Integer> {

	public SearchIml(ConnectionSource connectionSource,
			DatabaseTableConfig<DMessage> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}
