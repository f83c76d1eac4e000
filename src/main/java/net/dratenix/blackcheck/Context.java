/*
 * Builds Cassandra persistence managers from one static Setup and formats instants as day strings
 * in the host's time zone.
 */
package net.dratenix.blackcheck;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.dratenix.blackcheck.config.Setup;
import net.dratenix.blackcheck.db.BlackCheckPersistenceManager;
import net.dratenix.metadao.helper.DbConnectionParameters;

public class Context {

    /**
     * Read once when the class is initialised; if Setup throws, the first use of Context fails
     * with ExceptionInInitializerError.
     */
    private static final Setup setup = new Setup();

    public Context() {

    }

    /**
     * Each call builds fresh connection parameters and a new manager; nothing is cached between
     * calls.
     */
    public static BlackCheckPersistenceManager getPersistenceManager() {
        DbConnectionParameters.Builder builder = new DbConnectionParameters.Builder();

        DbConnectionParameters params = builder.setDialect("Cassandra")
                .setDriverClassName("com.github.adejanovski.cassandra.jdbc.CassandraDriver")
                .setPassword(setup.databasePassword)
                .setUser(setup.databaseUser)
                .setJdbcUrl(setup.databaseConnectionUrl)
                .build();

        return new BlackCheckPersistenceManager(params);
    }


    public static String formatInstant(Instant instant) {
        // The output depends on the host zone, so one instant can give different days on different
        // machines.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                .withZone(ZoneId.systemDefault());
        return formatter.format(instant);
    }


}
