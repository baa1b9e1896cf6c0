/*
 * Reads target/stub-uploads.txt, which StubServer appends to one report per line. find rereads and
 * scans the whole file on every call, byId is find on the id column, and await repeats find until
 * a match or its time runs out.
 */
package com.netease.unisdk.dctool;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;

/** Reads the reports that the stand-in upload server stored, a line each: id, tab, JSON. */
final class Uploads {
    private static final Path FILE = Path.of("target/stub-uploads.txt");

    /** The report stored under id, or null. */
    static JSONObject byId(String id) throws Exception {
        return find("id", id);
    }

    /** The report whose key holds value, or null. */
    static JSONObject find(String key, String value) throws Exception {
        if (Files.exists(FILE)) {
            for (String line : Files.readAllLines(FILE)) {
                String[] cols = line.split("\t", 2);
                JSONObject report = new JSONObject(cols[1]);
                // Key "id" matches the first column, not a JSON field; other keys go through
                // optString, which gives "" for a missing key.
                if (key.equals("id") ? cols[0].equals(value) : value.equals(report.optString(key))) {
                    return report;
                }
            }
        }
        return null;
    }

    /** Waits up to seconds for a report whose key holds value. */
    static JSONObject await(String key, String value, int seconds) throws Exception {
        // Four tries a second, 250 ms apart: a wait of 3 seconds gives 12 tries before null.
        for (int i = 0; i < seconds * 4; i++) {
            JSONObject report = find(key, value);
            if (report != null) {
                return report;
            }
            Thread.sleep(250);
        }
        return null;
    }
}
