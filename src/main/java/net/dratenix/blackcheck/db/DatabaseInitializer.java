/*
 * Creates the Cassandra schema from bundled SQL resources and offers helpers that create feature
 * and meta-feature tables and insert feature rows through a persistence manager. Resource files
 * are read whole, cut at semicolons and run statement by statement. The table helpers build CQL
 * strings with an optional keyspace prefix. The manager comes either from Setup or from the
 * caller.
 */
package net.dratenix.blackcheck.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.UUID;
import java.util.stream.Collectors;

import net.dratenix.blackcheck.config.Setup;
import net.dratenix.metadao.api.DtoInterface;
import net.dratenix.metadao.dto.Dto;
import net.dratenix.metadao.helper.DbConnectionParameters;

public class DatabaseInitializer {

	private final BlackCheckPersistenceManager pm;

	private static final String APP_KEYSPACE = "blackcheck";
	private static final String SCHEMA_PATH_SHAPE = "/embedded/shape-cassandra.sql";
	private static final String SCHEMA_PATH_BLACKCHECK = "/embedded/blackcheck-request.sql";

	/**
	 * Uses the same Cassandra driver and dialect settings as Context.getPersistenceManager.
	 */
	public DatabaseInitializer(Setup setup) {
		DbConnectionParameters.Builder builder = new DbConnectionParameters.Builder();
		this.pm = createPersistenceManager(setup, builder);
	}

	private BlackCheckPersistenceManager createPersistenceManager(Setup setup, DbConnectionParameters.Builder builder) {

		DbConnectionParameters params = builder.setDialect("Cassandra")
				.setDriverClassName("com.github.adejanovski.cassandra.jdbc.CassandraDriver")
				.setPassword(setup.databasePassword).setUser(setup.databaseUser)
				.setJdbcUrl(setup.databaseConnectionUrl).build();

		return new BlackCheckPersistenceManager(params);
	}

	public void initializeSchema() {

		// initialize tables
		executeAll(SCHEMA_PATH_SHAPE);

		executeAll(SCHEMA_PATH_BLACKCHECK);
	}

	private void executeAll(String path) {
		for (String query : loadResourceFileIntoList(path)) {
			// Each statement is echoed to stdout before it runs; if execute throws, later
			// statements are skipped and earlier ones stay applied.
			System.out.printf("EXECUTE: [%s]\n", query);
			pm.execute(query);
		}
	}

	private String loadResourceFileIntoString(String path) {
		try (BufferedReader buffer = new BufferedReader(
				new InputStreamReader(this.getClass().getResourceAsStream(path)))) {
			return buffer.lines().collect(Collectors.joining(System.getProperty("line.separator")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private String[] loadResourceFileIntoList(String path) {
		// Cutting is purely textual, so no statement may contain a semicolon of its own, and any
		// text after the last semicolon becomes one more piece that is still executed.
		return loadResourceFileIntoString(path).split(";");
	}

	public DatabaseInitializer(BlackCheckPersistenceManager pm) {
		this.pm = pm;
	}

	/**
	 * Keyspace "ks" and table "t" give target "ks.t"; a null or empty keyspace leaves "t". Values
	 * are stored as text, so 1.5 becomes "1.5", and each row gets a random UUID id.
	 */
	public int insertFeature(String keyspace, String featureTable, String featureName, double featureValue,
			long timestamp) {

		if (null != keyspace && !keyspace.isEmpty())
			featureTable = keyspace + "." + featureTable;

		DtoInterface dto = Dto.of(featureTable);
		dto.put("id", UUID.randomUUID().toString());
		dto.put("featurename", featureName);
		dto.put("featurevalue", String.valueOf(featureValue));
		dto.put("featuretime", String.valueOf(timestamp));

		return pm.insert(dto);
	}

	public int createFeatureTable(String keyspace, String featureTable) {
		// Only the table creation result is returned; index results are ignored. The index
		// statements always join keyspace and table with a dot, so a keyspace is needed here.
		int created = pm.execute(featureTableSql(keyspace, featureTable));
		pm.execute("CREATE INDEX idx_fn" + featureTable + " ON " + keyspace + "." + featureTable + "(featurename)");
		pm.execute("CREATE INDEX idx_ft" + featureTable + " ON " + keyspace + "." + featureTable + "(featuretime)");

		return created;
	}

	public int createMetaFeatureTable(String keyspace, String metaFeatureTable) {
		// Same pattern as createFeatureTable, with a single index on featurename.
		int created = pm.execute(metaFeatureTableSql(keyspace, metaFeatureTable));
		pm.execute("CREATE INDEX idx_f" + metaFeatureTable + " ON " + keyspace + "." + metaFeatureTable
				+ "(featurename)");
		return created;
	}

	private static String metaFeatureTableSql(String keyspace, String metaFeatureTable) {
		if (null != keyspace && !keyspace.isEmpty())
			metaFeatureTable = keyspace + "." + metaFeatureTable;

		return "CREATE TABLE " + metaFeatureTable + " ("
				+ "id varchar PRIMARY KEY," + "featurename varchar ," + "featuretable varchar"
				+ ");";
	}

	/**
	 * Every column is varchar, so feature values and times are kept as strings and compare as
	 * text.
	 */
	private static String featureTableSql(String keyspace, String featureTable) {
		if (null != keyspace && !keyspace.isEmpty())
			featureTable = keyspace + "." + featureTable;

		return "CREATE TABLE " + featureTable + " ("
				+ "id varchar PRIMARY KEY," + "featurename varchar ," + "featurevalue varchar , featuretime varchar"
				+ ");";
	}

	private String keyspaceSql(String keyspaceName, String strategyClass, int replicationFactor) {
		return String.format(
				"CREATE KEYSPACE %s WITH replication = {'class':'%s', 'replication_factor' : %d};" ,
				keyspaceName, strategyClass,replicationFactor
								);
	}

	/**
	 * Only returns the statement text; nothing is executed. For "ks" it yields a SimpleStrategy
	 * keyspace with replication factor 1.
	 */
	public String createKeyspaceSimple(String keyspaceName) {
		return keyspaceSql(keyspaceName, "SimpleStrategy", 1);
	}

}
