package net.dratenix.metadao.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Subclasses decide where connections come from; AbstractPersistenceManager asks for one per call.
 */
public abstract class AbstractDbConnectionManager {

    /**
     * Opens a new JDBC connection; the caller closes it.
     */
    public abstract Connection getConnection() throws SQLException;
}
