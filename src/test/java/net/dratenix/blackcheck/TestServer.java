package net.dratenix.blackcheck;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dratenix.blackcheck.server.ServerRunner;

/**
 * Writes the test config into $HOME (surefire points HOME at target/test-home) and starts the
 * server once per test run, as its main() does. The agent is the stubs/ stand-in behind a
 * wrapper that records each run in agent-calls.
 */
public final class TestServer {

    public static final int PORT = 18089;
    /**
     * An unset HOME makes Paths.get throw, so this class then fails to initialise.
     */
    private static final Path HOME = Paths.get(System.getenv("HOME"));
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static boolean started;
    // Kept open so that the driver's session, which it shares between open connections, outlives
    // the program's connection-per-call; it ends with the test JVM.
    private static Connection sessionKeeper;

    private TestServer() {
    }

    /** Writes the test config (once) before anything reads it. */
    public static synchronized void configure() throws Exception {
        // sessionKeeper doubles as the done flag. It is set last, after the config is written and
        // a connection is open.
        if (sessionKeeper != null) {
            return;
        }
        Files.createDirectories(HOME);
        Path agent = HOME.resolve("agent");
        Path stub = Paths.get("stubs/blacklist-agent").toAbsolutePath();
        // The wrapper appends its argument to agent-calls and then execs the stub with it, so
        // agentCalls() sees every run.
        Files.writeString(agent, "#!/bin/sh\necho \"$1\" >> '" + HOME.resolve("agent-calls") + "'\nexec '" + stub + "' \"$1\"\n");
        // The server runs this file directly, so it must be executable.
        agent.toFile().setExecutable(true);
        // The JSON is built by concatenation, so the HOME path must not contain quotes or
        // backslashes.
        Files.writeString(HOME.resolve(".blackcheck.json"), "{\"webappDir\": \"" + HOME.resolve("webapp")
                + "\", \"serverPort\": " + PORT + ", \"agent\": \"" + agent + "\", \"databaseUser\": \"cassandra\","
                + " \"databasePassword\": \"cassandra\","
                + " \"databaseConnectionUrl\": \"jdbc:cassandra://127.0.0.1:9042/blackcheck\"}");
        // Opened only after the config file exists.
        sessionKeeper = Context.getPersistenceManager().getDbConnectionManager().getConnection();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        configure();
        // A daemon thread, so a server that never returns does not keep the test JVM alive.
        Thread server = new Thread(() -> ServerRunner.main(new String[0]), "server");
        server.setDaemon(true);
        server.start();
        // Up to 120 tries, 500 ms apart, is about 60 s. The loop stops early if the server thread
        // dies.
        for (int i = 0; i < 120 && server.isAlive(); i++) {
            try {
                if (get("/static/index.html").statusCode() == 200) {
                    // Set only after a 200, so a failed start throws again on the next call.
                    started = true;
                    return;
                }
            } catch (java.io.IOException notYet) {
                // not listening yet
            }
            Thread.sleep(500);
        }
        throw new IllegalStateException("server did not start");
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> postJson(String path, String json) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The hostnames that the agent ran for, one per run. */
    public static List<String> agentCalls() throws Exception {
        Path calls = HOME.resolve("agent-calls");
        // Before the agent has run the file does not exist, so the result is empty.
        return Files.exists(calls) ? Files.readAllLines(calls) : List.of();
    }

    /** Reads rows from the configured database with a prepared statement. */
    public static List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection connection = Context.getPersistenceManager().getDbConnectionManager().getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            // Parameter indexes start at 1.
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int c = 1; c <= resultSet.getMetaData().getColumnCount(); c++) {
                        row.put(resultSet.getMetaData().getColumnLabel(c), resultSet.getObject(c));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
