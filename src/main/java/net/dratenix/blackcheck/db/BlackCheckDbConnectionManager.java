/*
 * Opens a fresh JDBC connection on each call from the stored parameters, loading the named driver
 * class first so that DriverManager can find it. Instances are made only through withParams.
 */
package net.dratenix.blackcheck.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.dratenix.metadao.connection.AbstractDbConnectionManager;
import net.dratenix.metadao.helper.DbConnectionParameters;

public class BlackCheckDbConnectionManager extends AbstractDbConnectionManager {

    private final DbConnectionParameters params;

    private BlackCheckDbConnectionManager(DbConnectionParameters params) {
        this.params = params;
    }

    public static BlackCheckDbConnectionManager withParams(DbConnectionParameters params) {
        return new BlackCheckDbConnectionManager(params);
    }

    @Override
    public Connection getConnection() throws SQLException {
        try {
            // A missing driver is reported as SQLException, the only checked exception
            // getConnection declares, with the original kept as its cause.
            Class.forName(params.driverClassName);
        } catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver not found: " + params.driverClassName, e);
        }
        return DriverManager.getConnection(params.jdbcUrl, params.user, params.password);
    }
}
