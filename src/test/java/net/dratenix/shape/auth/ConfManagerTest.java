/*
 * Checks ConfManager against the database of the running test server. main adds one GroupZero
 * group on each run. createGroup and createRole each write a row with timestamps and return its
 * id. activateAccount sets the active flag on one account. Rows are found by id, email or name
 * through prepared selects.
 */
package net.dratenix.shape.auth;

import static net.dratenix.blackcheck.TestServer.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.dratenix.blackcheck.Context;
import net.dratenix.blackcheck.TestServer;
import net.dratenix.metadao.dto.Dto;

class ConfManagerTest {

  @BeforeAll
  static void createSchema() throws Exception {
    TestServer.start();
  }

  @Test
  void mainCreatesGroupZero() throws Exception {
    String sql = "select id from shp_usergroup where name = ? ALLOW FILTERING";
    // Counting before and after, instead of expecting exactly one row, lets the test pass however
    // many GroupZero rows earlier runs left.
    int before = rows(sql, "GroupZero").size();
    ConfManager.main(new String[0]);
    assertEquals(before + 1, rows(sql, "GroupZero").size());
  }

  @Test
  void createGroupAndCreateRoleWriteARowAndReturnItsId() throws Exception {
    ConfManager confManager = new ConfManager(Context.getPersistenceManager());
    // The apostrophes in these names show that values reach the database intact and do not break
    // the statement text.
    String[][] created = {
      {"shp_usergroup", confManager.createGroup("Group's name", "a group")},
      {"shp_role", confManager.createRole("Role's name", "a role")}};
    for (String[] tableAndId : created) {
      List<Map<String, Object>> found = rows("select * from " + tableAndId[0] + " where id = ?", tableAndId[1]);
      assertEquals(1, found.size());
      assertNotNull(found.get(0).get("created"));
      assertNotNull(found.get(0).get("updated"));
    }
    assertEquals("Group's name", rows("select name from shp_usergroup where id = ?", created[0][1]).get(0).get("name"));
    assertEquals("Role's name", rows("select name from shp_role where id = ?", created[1][1]).get(0).get("name"));
  }

  @Test
  void activateAccountSetsActiveOnThatAccount() throws Exception {
    String email = "acc" + UUID.randomUUID() + "@example.org";
    String id = UUID.randomUUID().toString();
    Dto account = Dto.of("shp_account");
    account.put("email", email);
    account.put("id", id);
    // The account is written through the generic insert and starts with active at 0.
    account.put("active", 0);
    Context.getPersistenceManager().insert(account);

    new ConfManager(Context.getPersistenceManager()).activateAccount(email, id);
    // This equality with 1 holds only if the driver returns the active column as an Integer.
    assertEquals(1, rows("select active from shp_account where email = ? and id = ?", email, id).get(0).get("active"));
  }
}
