/*
 * Fetches a JSON object from a URL for a client version.
 */
package net.dalnovan.client.update;

import org.json.JSONObject;

public interface JsonRetriever {
    JSONObject getJsonFromUrl(String targetUrl, String currentVersion);
}
