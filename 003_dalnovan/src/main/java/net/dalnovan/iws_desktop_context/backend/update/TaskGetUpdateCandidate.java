/*
 * Finds the update to offer. run downloads the update repository JSON over HTTPS and turns each
 * entry into an UpdateCandidate for this runtime, operating system and architecture. It sorts the
 * candidates by update order and gives the listener the first one that UpdateVersionValidator
 * accepts for the current version and channel. The listener gets null when the repository URL is
 * unset, the fetch or parse fails, or no entry qualifies.
 */
package net.dalnovan.iws_desktop_context.backend.update;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class TaskGetUpdateCandidate implements Runnable {
    private static final Log LOGGER = LogFactory.getLog(TaskGetUpdateCandidate.class);

    /**
     * Sorts ascending by updateOrder; Collections.sort is stable, so entries with equal order keep
     * their repository order.
     */
    private static final Comparator<UpdateCandidate> COMPARATOR = (o1, o2) ->
            (o1.getUpdateOrder() < o2.getUpdateOrder() ? -1 : (o1.getUpdateOrder() == o2.getUpdateOrder() ? 0 : 1));

    private boolean mIsLocalEpswRuntime;
    private String mCurrentVersion;
    private Locale mLocale;
    private UpdateChannel mUpdateChannel;
    private String mUpdateRepoUrl;
    private UpdateCandidateListener mUpdateCandidateListener;

    public TaskGetUpdateCandidate(boolean isLocalEpswRuntime, String currentVersion, Locale locale, UpdateChannel updateChannel, String updateRepoUrl, UpdateCandidateListener listener) {
        mIsLocalEpswRuntime = isLocalEpswRuntime;
        mCurrentVersion = currentVersion;
        mLocale = locale;
        mUpdateChannel = updateChannel;
        mUpdateRepoUrl = updateRepoUrl;
        mUpdateCandidateListener = listener;
    }

    @Override
    public void run() {
        // The fetch runs synchronously on the calling thread, and the listener is notified on that
        // same thread.
        UpdateCandidate updateCandidate = syncGetUpdateCandidate();
        if (mUpdateCandidateListener != null) {
            mUpdateCandidateListener.onCandidateFound(updateCandidate);
        }
    }

    /**
     * Reads the update repository, whose "updates" array holds entries with "updateOrder",
     * "version", "type", localized or default "changes" and one object per application variant
     * with "location" and "sha1", and picks the first candidate in update order that is
     * updatable from the current version on the configured channel.
     *
     * @return Update candidate, null if no suitable installers found
     */
    private UpdateCandidate syncGetUpdateCandidate() {
        UpdateCandidate updateCandidate = null;

        // A null URL skips all work and yields null.
        if (mUpdateRepoUrl != null) {
            // root is null on a network or parse error, which gives an empty candidate list.
            JSONObject root = getJsonFromUrl(mUpdateRepoUrl, mCurrentVersion);

            LOGGER.debug("Update repo contents: " + root);

            String applicationVariant = buildApplicationVariant();

            String localeString = "";
            if (mLocale != null) {
                // E.g. French in Canada gives '_fr_CA', so the key 'changes_fr_CA' is tried first;
                // a locale with no country gives '_fr_'.
                localeString = "_" + mLocale.getLanguage() + "_" + mLocale.getCountry();
            }

            List<UpdateCandidate> candidates = buildCandidateList(root, localeString, applicationVariant);

            for (UpdateCandidate candidate : candidates) {
                // Candidates are checked from the lowest updateOrder up, so the first accepted one
                // wins even if later entries would also be accepted.
                if (UpdateVersionValidator.isUpdatable(mCurrentVersion, mUpdateChannel, candidate)) {
                    updateCandidate = candidate;
                    break;
                }
            }
        }

        return updateCandidate;
    }

    List<UpdateCandidate> buildCandidateList(JSONObject root, String localeString, String applicationVariant) {
        List<UpdateCandidate> candidates = new ArrayList<>();
        if (root != null) {
            JSONArray array = root.optJSONArray("updates");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject update = array.getJSONObject(i);
                    if (update != null) {
                        JSONArray changes;
                        try {
                            // A missing or non-array localized key throws here, and the plain
                            // 'changes' array is used instead, or null if that is absent too.
                            changes = update.getJSONArray("changes" + localeString);
                        } catch (JSONException e) {
                            LOGGER.debug("No changes found for language: " + localeString + " using default");
                            changes = update.optJSONArray("changes");
                        }

                        // When there is no object for this variant an empty one is used, so
                        // location and sha1 become empty strings and the entry is still kept.
                        JSONObject fileObject = update.optJSONObject(applicationVariant);
                        if (fileObject == null) {
                            fileObject = new JSONObject();
                        }

                        // An entry without updateOrder gets -1, so it sorts before all
                        // non-negative orders; a missing type counts as the release channel.
                        UpdateCandidate potentialCandidate = new UpdateCandidate(
                                update.optInt("updateOrder", -1),
                                update.optString("version"),
                                update.optString("type", UpdateChannel.RELEASE.toString()),
                                fileObject.optString("location"),
                                fileObject.optString("sha1"),
                                changes);
                        candidates.add(potentialCandidate);
                    }
                }
            }
        }

        Collections.sort(candidates, COMPARATOR);

        return candidates;
    }

    private JSONObject getJsonFromUrl(String targetUrl, String currentVersion) {
        JSONObject root = null;
        try {
            URL url = new URL(targetUrl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            if (conn != null) {
                conn.setRequestProperty("User-Agent", "Examplecorp-IWS." + currentVersion);

                JSONTokener tokener = new JSONTokener(conn.getInputStream());
                root = new JSONObject(tokener);
            }
        } catch (IOException | JSONException er) {
            // Errors are logged and swallowed, and the caller receives null.
            LOGGER.error("Unable to get JSONObject from: " + targetUrl, er);
        }
        return root;
    }

    /**
     * Builds the key of the per-variant object in each entry from the runtime prefix, the OS and
     * the bit width; e.g. 'iwsWin64' on 64-bit Windows or 'edgeLinux32'. An OS that matches none
     * of the checks adds nothing, giving e.g. 'iws64'.
     */
    private String buildApplicationVariant() {
        // Prepare proper variant to search repository of potential update candidates
        StringBuilder variant = new StringBuilder();
        if (mIsLocalEpswRuntime) {
            variant.append("iws");
        } else {
            variant.append("edge");
        }

        String operatingSystem = System.getProperty("os.name");
        // Mac is checked before Windows and Linux, so a name containing more than one of these
        // substrings takes the first match.
        if (StringUtils.containsIgnoreCase(operatingSystem, "mac")) {
            variant.append("Mac");
        } else if (StringUtils.containsIgnoreCase(operatingSystem, "win")) {
            variant.append("Win");
        } else if (StringUtils.containsIgnoreCase(operatingSystem, "lin")) {
            variant.append("Linux");
        }
        String architecture = System.getProperty("os.arch");
        // Any architecture containing '64', such as 'amd64' or 'aarch64', counts as 64-bit; every
        // other value, including a null property, counts as 32-bit.
        if (StringUtils.containsIgnoreCase(architecture, "64")) {
            variant.append("64");
        } else {
            variant.append("32");
        }
        return variant.toString();
    }
}
