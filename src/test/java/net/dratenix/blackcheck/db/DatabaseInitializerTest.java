/*
 * Exercises DatabaseInitializer against the configured database in a keyspace of its own. That
 * keyspace is dropped and recreated at the start, so earlier runs leave nothing behind. Two
 * features are inserted and then read back by name with prepared statements.
 */
package net.dratenix.blackcheck.db;

import static net.dratenix.blackcheck.TestServer.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.dratenix.blackcheck.Context;
import net.dratenix.blackcheck.TestServer;

class DatabaseInitializerTest {

	private static final String KEYSPACE = "blackcheck_feature_test";

	@Test
	void featuresAreStoredAsTextAndFoundByName() throws Exception {
		// Only the config file and the database connection are needed here, so configure is called
		// instead of start.
		TestServer.configure();
		BlackCheckPersistenceManager pm = Context.getPersistenceManager();
		DatabaseInitializer initializer = new DatabaseInitializer(pm);
		pm.execute("DROP KEYSPACE IF EXISTS " + KEYSPACE);
		pm.execute(initializer.createKeyspaceSimple(KEYSPACE));

		initializer.createFeatureTable(KEYSPACE, "features");
		initializer.createMetaFeatureTable(KEYSPACE, "meta_features");
		initializer.insertFeature(KEYSPACE, "features", "speed", 1.5, 1000L);
		initializer.insertFeature(KEYSPACE, "features", "size", 2.0, 2000L);

		List<Map<String, Object>> speed = rows("select featurename, featurevalue, featuretime from " + KEYSPACE
				+ ".features where featurename = ?", "speed");
		assertEquals(1, speed.size());
		// The double 1.5 and the long 1000 come back as the strings "1.5" and "1000", so the
		// columns hold text.
		assertEquals("1.5", speed.get(0).get("featurevalue"));
		assertEquals("1000", speed.get(0).get("featuretime"));
		assertEquals("2.0", rows("select featurevalue from " + KEYSPACE + ".features where featurename = ?", "size")
				.get(0).get("featurevalue"));
		// The meta table was only created, so a lookup by name finds nothing there.
		assertEquals(0, rows("select * from " + KEYSPACE + ".meta_features where featurename = ?", "speed").size());
	}
}
