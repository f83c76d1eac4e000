/*
 * Reads a JSON settings file from the user's home directory into public fields when constructed,
 * covering the web folder, server port, agent and database credentials. A missing file leaves
 * every field at its default (null, or 0 for the port), while unreadable JSON or a missing key
 * makes the constructor throw IllegalStateException.
 */
package net.dratenix.blackcheck.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class Setup {


    /**
     * If HOME is unset, getenv returns null and the path becomes "null/.blackcheck.json".
     */
    public static final String CONFIG_PATH = System.getenv("HOME") + "/.blackcheck.json";

    public String agent;

    // webapp folder path
    public String webappDir;

    // database connection url (dialect specific)
    public String databaseConnectionUrl;

    // database user
    public String databaseUser;

    // database password
    public String databasePassword;

    // web server port
    public int serverPort;

    private void init() {
        try {
            loadConfigFile();
        } catch (Exception e) {
            // Only the message is kept; the original cause and its stack trace are dropped.
            throw new IllegalStateException("Cannot load setup:" + e.getMessage());
        }
    }

    public Setup() {
        init();
    }

    private void loadConfigFile() throws Exception {

        File machineSetupFile = new File(CONFIG_PATH);
        if (machineSetupFile.exists()) {
            try (InputStream is = new FileInputStream(machineSetupFile)) {
                mapConfig(retrieveJsonConfig(is));
            }
        }
    }

    private void mapConfig(String configJson) throws Exception {
        JSONObject config = new JSONObject(configJson);
        // Each getString or getInt throws JSONException when its key is absent, so all six keys
        // are required.
        this.webappDir = config.getString("webappDir");
        this.serverPort = config.getInt("serverPort");
        this.agent = config.getString("agent");

        this.databaseUser = config.getString("databaseUser");
        this.databasePassword = config.getString("databasePassword");
        this.databaseConnectionUrl = config.getString("databaseConnectionUrl");
    }

    private String retrieveJsonConfig(InputStream is) throws IOException {
        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }
}
