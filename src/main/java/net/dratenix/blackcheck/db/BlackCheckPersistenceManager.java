/*
 * Adapts a fixed set of connection parameters to the metadao persistence manager base class.
 */
package net.dratenix.blackcheck.db;

import net.dratenix.metadao.AbstractPersistenceManager;
import net.dratenix.metadao.connection.AbstractDbConnectionManager;
import net.dratenix.metadao.helper.DbConnectionParameters;

public class BlackCheckPersistenceManager extends AbstractPersistenceManager {

    private final DbConnectionParameters params;

    public BlackCheckPersistenceManager(DbConnectionParameters params) {
        this.params = params;
    }

    @Override
    public AbstractDbConnectionManager getDbConnectionManager() {
        // A new connection manager is built on every call, and the dialect from the parameters is
        // stored as a side effect.
        BlackCheckDbConnectionManager dbManager = BlackCheckDbConnectionManager.withParams(params);
        setSQLDialect(params.dialect);
        return dbManager;
    }

    @Override
    public void setSQLDialect(String sqlDialect) {
        this.sqlDialect = sqlDialect;
    }


}
