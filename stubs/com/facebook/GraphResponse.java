// Stand-in for the Facebook SDK's GraphResponse: connection, raw text and parsed body of one call.
package com.facebook;

import java.net.HttpURLConnection;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final HttpURLConnection connection;
    private final String raw;
    private JSONObject json;

    GraphResponse(HttpURLConnection connection, String raw) {
        this.connection = connection;
        this.raw = raw;
        try {
            // JSON error bodies parse too; the SDK's getJSONObject gives null for a failed call.
            json = new JSONObject(raw);
        } catch (JSONException notAnObject) {
            json = null;
        }
    }

    public HttpURLConnection getConnection() { return connection; }
    public JSONObject getJSONObject() { return json; }
    public String getRawResponse() { return raw; }
    @Override public String toString() { return "{Response: " + raw + "}"; }
}
