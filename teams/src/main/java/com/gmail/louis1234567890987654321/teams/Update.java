package com.gmail.louis1234567890987654321.teams;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Asks the Bukkit servermods files API for this project's files. The address is the setting
 * "teams.update.api" (a Java system property), the project id is appended to it.
 */
class Update {
    protected static boolean CHECK_UPDATES = true;
    private static final String API = System.getProperty("teams.update.api", "https://api.curseforge.com/servermods/files?projectIds=");
    private final int projectID;
    /**
     * The name of the newest file, or null when the last query failed.
     */
    String latestVersionName;

    Update(int projectID) {
        this.projectID = projectID;
    }

    /**
     * The API lists the files oldest first, so the last one is the newest.
     */
    void query() {
        try {
            URLConnection c = new URL(API + projectID).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.addRequestProperty("User-Agent", "TeamPlugin update check");
            try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                JSONArray files = (JSONArray) JSONValue.parse(r);
                latestVersionName = files.isEmpty() ? null : (String) ((JSONObject) files.get(files.size() - 1)).get("name");
            }
        } catch (Exception ex) {
            latestVersionName = null;
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Update check failed: " + ex);
        }
    }
}
