/*
 * End-to-end tests of the blacklist and analytics endpoints on the shared test server. Every test
 * but one builds its hostnames from random UUIDs, so counts in the request log and in the
 * agent-calls record start at zero whatever earlier tests or runs left behind. Hosts are checked
 * through GET /api/blacklist/check or POST /api/blacklist/json, and the results are read back from
 * agent-calls, request_domain and the analytics endpoints. One test instead calls BlacklistAgent
 * directly with a script that prints a large array.
 */
package net.dratenix.blackcheck.rest;

import static net.dratenix.blackcheck.TestServer.agentCalls;
import static net.dratenix.blackcheck.TestServer.get;
import static net.dratenix.blackcheck.TestServer.postJson;
import static net.dratenix.blackcheck.TestServer.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.dratenix.blackcheck.TestServer;
import net.dratenix.blackcheck.config.Setup;
import net.dratenix.blackcheck.runtime.BlacklistAgent;

class BlacklistTest {

    @BeforeAll
    static void startServer() throws Exception {
        TestServer.start();
    }

    /** A host not seen before: under a listed domain of stubs/blacklist.txt, or under none. */
    private static String newHost(boolean listed) {
        // The random UUID keeps each host unique; the suffix decides whether it falls under
        // bad.example or under no listed domain.
        return "h" + UUID.randomUUID() + (listed ? ".bad.example" : ".example.org");
    }

    private static String check(String host) throws Exception {
        return get("/api/blacklist/check?hostname=" + host).body();
    }

    @Test
    void checkAnswersTheAgentsArrayLogsEveryRequestAndAnswersARepeatFromTheCache() throws Exception {
        String listed = newHost(true);
        String unlisted = newHost(false);

        JSONArray answer = new JSONArray(check(listed));
        assertEquals("bad.example", answer.getJSONObject(0).getString("listed"));
        // The repeat must return exactly the same text as the first answer.
        assertEquals(answer.toString(), check(listed));
        // The agent ran only once for this host, so the repeat was answered from the cache.
        assertEquals(1, Collections.frequency(agentCalls(), listed));
        // Both requests are logged in request_domain, including the one answered from the cache.
        assertEquals(2, rows("select id from request_domain where domain_name = ?", listed).size());

        assertEquals("[]", check(unlisted));
        assertEquals(1, rows("select id from request_domain where domain_name = ?", unlisted).size());

        // A check with no hostname answers an empty array and does not run the agent.
        int runs = agentCalls().size();
        assertEquals("[]", get("/api/blacklist/check").body());
        assertEquals(runs, agentCalls().size());
    }

    @Test
    void agentOutputLargerThanThePipeBufferIsReadWhole() throws Exception {
        Path agent = Paths.get(System.getenv("HOME"), "long-agent");
        // The script prints '[', the numbers 1 to 50000 joined by commas, then ']', which comes to
        // nearly 290,000 bytes.
        Files.writeString(agent, "#!/bin/sh\nprintf '['\nseq -s, 1 50000\nprintf ']'\n");
        agent.toFile().setExecutable(true);
        Setup setup = new Setup();
        setup.agent = agent.toString();

        // The 30 second limit turns a hang while reading the output into a test failure instead of
        // a stuck build.
        String output = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> BlacklistAgent.checkHost(setup, "a.example"));
        // Parsing all 50000 elements shows that none of the output was cut off.
        assertEquals(50000, new JSONArray(output).length());
    }

    @Test
    void postedDomainIsCheckedAndABodyWithoutOneAnswersEmpty() throws Exception {
        String listed = newHost(true);
        JSONArray answer = new JSONArray(postJson("/api/blacklist/json",
                "[{\"name\":\"domain\",\"value\":\"" + listed + "\"}]").body());
        assertEquals("bad.example", answer.getJSONObject(0).getString("listed"));
        assertEquals(1, rows("select id from request_domain where domain_name = ?", listed).size());

        // A body with no "domain" entry gets an empty array back.
        assertEquals("[]", postJson("/api/blacklist/json", "[{\"name\":\"other\",\"value\":\"x\"}]").body());
    }

    @Test
    void domainCountIsTheNumberOfLoggedRequests() throws Exception {
        String host = newHost(false);
        for (int i = 0; i < 3; i++) {
            check(host);
        }
        // Three checks of a new host give a count of "3" as the plain response body.
        assertEquals("3", get("/api/analytics/domain?domain=" + host).body());
    }

    @Test
    void allCountsGiveOneObjectPerDomain() throws Exception {
        String twice = newHost(false);
        String once = newHost(true);
        check(twice);
        check(twice);
        check(once);

        JSONArray all = new JSONArray(get("/api/analytics/all").body());
        // The listing holds every domain ever logged, so the loop picks out just these two hosts
        // and counts how many it finds.
        int found = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.getString("domain_name").equals(twice)) {
                assertEquals(2, row.getInt("total"));
                found++;
            } else if (row.getString("domain_name").equals(once)) {
                assertEquals(1, row.getInt("total"));
                found++;
            }
        }
        assertTrue(found == 2, "both domains listed");
    }
}
