/*
 * Runs RelationalAuthManager against a real SQLite file. A single class-wide setup creates five
 * tables and fills them with two users, one role, one group, two accounts and one policy row. The
 * tests then check login, token lookups and resource authorization against that shared data.
 */
package net.dratenix.shape.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.dratenix.blackcheck.db.BlackCheckPersistenceManager;
import net.dratenix.metadao.dto.Dto;
import net.dratenix.metadao.helper.DbConnectionParameters;

/** The caller hands RelationalAuthManager a persistence manager on a relational database (SQLite). */
class RelationalAuthManagerTest {

	private static AuthManager authManager;

	@BeforeAll
	static void createTablesAndRows() throws Exception {
		Path file = Paths.get("target/relational-auth.db");
		// The create table statements below have no "if not exists", so a database left over from
		// an earlier run would make them fail.
		Files.deleteIfExists(file);
		BlackCheckPersistenceManager pm = new BlackCheckPersistenceManager(new DbConnectionParameters.Builder()
				.setDialect("SQLite").setDriverClassName("org.sqlite.JDBC").setJdbcUrl("jdbc:sqlite:" + file).build());

		pm.execute("create table shp_user (id text primary key, nickname text, password text)");
		pm.execute("create table shp_role (id text primary key, name text)");
		pm.execute("create table shp_usergroup (id text primary key, name text)");
		pm.execute("create table shp_account (id text primary key, token text, cname text, active int,"
				+ " id_user text, id_role text, id_usergroup text)");
		// Has no key. Each row grants one role access to one resource.
		pm.execute("create table shp_policy (id_role text, id_resource text)");

		insert(pm, "shp_user", "id", "u1", "nickname", "ada", "password", "hash1");
		insert(pm, "shp_user", "id", "u2", "nickname", "bob", "password", "hash2");
		insert(pm, "shp_role", "id", "r1", "name", "reader");
		insert(pm, "shp_usergroup", "id", "g1", "name", "group");
		insert(pm, "shp_account", "id", "a1", "token", "t1", "cname", "cn-ada", "active", 1,
				"id_user", "u1", "id_role", "r1", "id_usergroup", "g1");
		// Bob's account is inactive (active 0). It lets the tests tell a wrong password apart from
		// a right password on a disabled account.
		insert(pm, "shp_account", "id", "a2", "token", "t2", "cname", "cn-bob", "active", 0,
				"id_user", "u2", "id_role", "r1", "id_usergroup", "g1");
		insert(pm, "shp_policy", "id_role", "r1", "id_resource", "reports");

		authManager = new RelationalAuthManager(pm);
	}

	/**
	 * The varargs alternate column name and value. An odd count throws
	 * ArrayIndexOutOfBoundsException at i + 1, and a non-String name throws ClassCastException.
	 */
	private static void insert(BlackCheckPersistenceManager pm, String table, Object... columnsAndValues) {
		Dto dto = Dto.of(table);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			dto.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		pm.insert(dto);
	}

	@Test
	void loginGivesTheActiveAccountsTokenOnly() {
		assertEquals("t1", authManager.login("ada", "hash1"));
		assertNull(authManager.login("ada", "wrong"));
		// The password matches u2, yet the result is null because account a2 is inactive.
		assertNull(authManager.login("bob", "hash2"));
	}

	@Test
	void tokenGivesTheRoleAndTheUser() {
		assertEquals("r1", authManager.selectRole("t1", "reader"));
		assertEquals("u1", authManager.getUserIdByToken("t1"));
	}

	@Test
	void resourceIsAuthorizedOnlyForAnActiveAccountWhoseRolePolicyHoldsIt() {
		assertTrue(authManager.authResourceByToken("t1", "reports"));
		assertFalse(authManager.authResourceByToken("t1", "billing"));
		assertFalse(authManager.authResourceByToken("unknown", "reports"));
		// Role r1 of account a2 holds "reports", so the false result comes from the inactive flag
		// alone.
		assertFalse(authManager.authResourceByToken("t2", "reports"));

		assertTrue(authManager.authResourceByCommonName("cn-ada", "reports"));
		assertFalse(authManager.authResourceByCommonName("cn-ada", "billing"));
		assertFalse(authManager.authResourceByCommonName("unknown", "reports"));
		assertFalse(authManager.authResourceByCommonName("cn-bob", "reports"));
	}
}
