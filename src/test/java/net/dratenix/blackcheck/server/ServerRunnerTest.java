/*
 * Smoke test of the running server: the schema tables exist, the API and a static page answer, and
 * database setup can run a second time.
 */
package net.dratenix.blackcheck.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import net.dratenix.blackcheck.TestServer;
import net.dratenix.blackcheck.config.Setup;

class ServerRunnerTest {

  @Test
  void startsOnTheSchemaAndServesApiAndStaticPagesAndRestartsOnTheSameDatabase() throws Exception {
    TestServer.start();

    for (String table : new String[] {"shp_user", "shp_role", "shp_usergroup", "shp_account", "request_domain"}) {
      // A select on a missing table throws, so each pass shows that the table exists; the rows
      // themselves are not checked.
      TestServer.rows("select * from " + table + " limit 1");
    }

    HttpResponse<String> all = TestServer.get("/api/analytics/all");
    assertEquals(200, all.statusCode());
    new JSONArray(all.body());

    HttpResponse<String> page = TestServer.get("/static/index.html");
    assertEquals(200, page.statusCode());
    // The page must be the real form that posts to the check endpoint, not just any 200 response.
    assertTrue(page.body().contains("action=\"/api/blacklist/check\""));

    // Running initializeDatabase again over the existing schema must not throw.
    new ServerRunner(new Setup()).initializeDatabase();
  }
}
