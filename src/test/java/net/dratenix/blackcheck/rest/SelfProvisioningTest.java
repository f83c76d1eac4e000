/*
 * Signs users up through /api/provision/user on the shared test server and reads shp_user back by
 * email. Each email carries a random UUID, so a lookup finds only the rows written in this run.
 * The test covers a valid sign-up, one with a blank username, and one whose email has no '@'.
 */
package net.dratenix.blackcheck.rest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static net.dratenix.blackcheck.TestServer.postJson;
import static net.dratenix.blackcheck.TestServer.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.MessageDigest;
import java.time.Instant;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.dratenix.blackcheck.Context;
import net.dratenix.blackcheck.TestServer;

class SelfProvisioningTest {

    @BeforeAll
    static void startServer() throws Exception {
        TestServer.start();
    }

    private static String signUp(String username, String email) throws Exception {
        // The body is a JSON array of name/value pairs, one per form field; only the username and
        // the email vary between calls.
        return postJson("/api/provision/user", "[{\"name\":\"username\",\"value\":\"" + username + "\"},"
                + "{\"name\":\"firstname\",\"value\":\"Ada\"},{\"name\":\"lastname\",\"value\":\"Lovelace\"},"
                + "{\"name\":\"email\",\"value\":\"" + email + "\"},{\"name\":\"password\",\"value\":\"secret\"}]").body();
    }

    private static List<Map<String, Object>> usersWithEmail(String email) throws Exception {
        return rows("select * from shp_user where email = ? ALLOW FILTERING", email);
    }

    @Test
    void signUpWritesOneUserRowWithThePasswordHashedAndAnInvalidOneWritesNothing() throws Exception {
        String email = "ada" + UUID.randomUUID() + "@example.org";
        assertEquals("inserted", signUp("ada", email));
        List<Map<String, Object>> users = usersWithEmail(email);
        assertEquals(1, users.size());
        Map<String, Object> user = users.get(0);
        assertEquals("ada", user.get("nickname"));
        assertEquals("Ada", user.get("name"));
        assertEquals("Lovelace", user.get("surname"));
        // The stored password must be the lowercase hex SHA-256 of "secret" in UTF-8, 64
        // characters long, and not the plain text.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(UTF_8))),
                user.get("password"));
        // created is compared with the current instant formatted by Context.formatInstant, so this
        // holds when the insert and this line fall within one unit of that format.
        assertEquals(Context.formatInstant(Instant.now()), user.get("created"));
        // A new user's created and updated values are equal.
        assertEquals(user.get("created"), user.get("updated"));

        String noUsername = "anon" + UUID.randomUUID() + "@example.org";
        // A blank username is still accepted, and the email then serves as the nickname.
        assertEquals("inserted", signUp(" ", noUsername));
        assertEquals(noUsername, usersWithEmail(noUsername).get(0).get("nickname"));

        String badEmail = "bad" + UUID.randomUUID() + ".example.org";
        // This address has no '@', so validation fails with that message and no row is written.
        assertEquals("did not pass validation", signUp("bad", badEmail));
        assertEquals(0, usersWithEmail(badEmail).size());
    }
}
