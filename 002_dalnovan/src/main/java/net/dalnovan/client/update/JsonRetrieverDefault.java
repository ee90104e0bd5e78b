/*
 * Fetches a JSON document over HTTPS and parses its body as a single JSON object. The client
 * version goes into the User-Agent header. Any I/O or parse error is logged and swallowed, so
 * callers receive null instead of an exception and must null-check the result.
 */
package net.dalnovan.client.update;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonRetrieverDefault implements JsonRetriever {
    private static final Logger LOG = LoggerFactory.getLogger(JsonRetrieverDefault.class);

    @Override
    public JSONObject getJsonFromUrl(String targetUrl, String currentVersion) {
        JSONObject root = null;
        try {
            // A malformed URL raises MalformedURLException, which is an IOException, so it also
            // ends in a null result.
            URL url = new URL(targetUrl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            if (conn != null) {
                conn.setRequestProperty("User-Agent", "Dalnovan-IWS." + currentVersion);
                // The tokener reads straight from the response stream, so a body that is not a
                // JSON object throws JSONException and is caught below.
                JSONTokener tokener = new JSONTokener(conn.getInputStream());
                root = new JSONObject(tokener);
            }
        } catch (IOException | JSONException er) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Unable to get JSONObject from: " + targetUrl, er);
            }
        }

        return root;
    }


}
