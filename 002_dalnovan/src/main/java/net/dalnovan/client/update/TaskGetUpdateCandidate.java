package net.dalnovan.client.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.dalnovan.client.update.hash.HashType;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for determining the best update candidates by grabbing the JSON repo and finding out which
 * update versions are better than the current version.
 */
class TaskGetUpdateCandidate implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(TaskGetUpdateCandidate.class);
    private final UpdateProperties mUpdateProperties;
    private final UpdateCandidateListener mUpdateCandidateListener;
    private final JsonRetriever mJsonRetriever;

    /**
     * Constructor for Task Get Update Candidate accepting all parameters.
     *
     * @param updateProperties the properties for the update manager.
     * @param listener the listener to relay status back to the update manager.
     */
    public TaskGetUpdateCandidate(UpdateProperties updateProperties, UpdateCandidateListener listener) {
        // Uses the https-based retriever. The other constructor lets tests supply their own JSON.
        this(updateProperties, listener, new JsonRetrieverDefault());

    }

    /**
     * Constructor for Task Get Update Candidate accepting all parameters including property overrides.
     *
     * @param updateProperties the properties for the update manager.
     * @param listener the listener to relay status back to the update manager.
     * @param jsonRetriever interface for retrieving json.
     */
    public TaskGetUpdateCandidate(UpdateProperties updateProperties, UpdateCandidateListener listener, JsonRetriever jsonRetriever) {
        mUpdateProperties = updateProperties;
        mUpdateCandidateListener = listener;
        mJsonRetriever = jsonRetriever;
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    private static String getFileChecksum(MessageDigest digest, File file) throws IOException {
        //Get file input stream for reading the file content
        FileInputStream fis = new FileInputStream(file);

        //Create byte array to read data in chunks
        byte[] byteArray = new byte[1024];
        int bytesCount;

        //Read file data and update in message digest
        while ((bytesCount = fis.read(byteArray)) != -1) {
            digest.update(byteArray, 0, bytesCount);
        }

        //close the stream; We don't need it now.
        fis.close();

        //Get the hash's bytes
        byte[] bytes = digest.digest();

        //Convert it to hexadecimal format
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded
            // pair. For example, 0x0a becomes "10a" and then "0a".
            sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }

        //return complete hash
        return sb.toString();
    }

    @Override
    public void run() {
        UpdateDTO dto = syncGetUpdateCandidates();
        if (mUpdateCandidateListener != null) {
            // The DTO is never null. Without properties or with an invalid version, the list is
            // empty and expiration and release type are null.
            mUpdateCandidateListener.onCandidatesFound(dto.getList(), dto.getExpiration(), dto.getReleaseType());
        }
    }

    private UpdateDTO syncGetUpdateCandidates() {
        UpdateDTO updates = new UpdateDTO();

        if (mUpdateProperties != null) {
            if (!Versions.isValid(mUpdateProperties.getVersion())) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("User's product version is bad: {}", mUpdateProperties.getVersion());
                }
                return updates;
            }

            JSONObject root = mJsonRetriever.getJsonFromUrl(mUpdateProperties.getUpdateRepoUrl(), mUpdateProperties.getVersion());
            LOG.trace("Update.json contents: {}", root);

            String localeString = "";
            Locale locale = mUpdateProperties.getLocale();

            if (locale != null) {
                // For example, "_en_US" selects "changes_en_US". A locale without a country gives
                // "_en_".
                localeString = "_" + locale.getLanguage() + "_" + locale.getCountry();
            }

            // This starts at 0 instead of null. If no entry matches the current version, the
            // downgrade search still runs whenever nothing upgradable was found.
            updates.mExpiration = 0L;
            List<UpdateCandidate> candidates = buildCandidateList(root, localeString, mUpdateProperties.getVariant());

            for (UpdateCandidate candidate : candidates) {
                if (!candidate.isExpired() && UpdateVersionValidator.isUpgradable(mUpdateProperties.getVersion(),
                        mUpdateProperties.getUpdateChannel(), candidate)) {
                    updates.add(candidate);
                // we also want to know about the best version for the channel the user is in, to check for end of support
                } else if (Versions.compare(mUpdateProperties.getVersion(), candidate.getVersion()) == 0) {
                    try {
                        updates.mReleaseType = Enum.valueOf(UpdateChannel.class, candidate.getReleaseType().toUpperCase());
                    } catch (IllegalArgumentException iae) {
                        // A type that names no UpdateChannel is treated as RELEASE.
                        updates.mReleaseType = UpdateChannel.RELEASE;
                    }
                    // This relies on ALPHA < BETA < RELEASE ordinal order. An ALPHA user takes the
                    // first matching entry of any type.
                    if (mUpdateProperties.getUpdateChannel().ordinal() <= updates.mReleaseType.ordinal()) {
                        updates.mExpiration = candidate.getExpires();
                        break;
                    }
                }
            }
            // if there is no best version, we need to check expiry to see if we need to downgrade this thing
            if (updates.mExpiration != null && System.currentTimeMillis() > updates.mExpiration &&
                    (updates.mRelease == null && updates.mPreview == null)) {
                // Candidates are sorted highest first, so the highest downgrade target of each
                // kind is kept.
                for (UpdateCandidate candidate : candidates) {
                    if (!candidate.isExpired() && UpdateVersionValidator.isDowngradable(mUpdateProperties.getVersion(),
                            mUpdateProperties.getUpdateChannel(), candidate)) {
                        updates.add(candidate);
                    }
                }
            }
        }

        return updates;
    }

    // package protected
    void setDownloadedPath(UpdateCandidate candidate) {
        // The local file is looked up by the last path element of the link, inside the download
        // location.
        File local = new File(mUpdateProperties.getUpdateDownloadLocation(), new File(candidate.getDirectDownloadLink()).getName());
        if (local.exists()) {
            boolean checked;
            try {
                MessageDigest shaDigest = candidate.getHashType().getMessageDigest();
                String shaChecksum = getFileChecksum(shaDigest, local);
                checked = shaChecksum.equals(candidate.getHash());
            } catch (NoSuchAlgorithmException nsa) {
                checked = false;
            } catch (IOException iox) {
                checked = false;
            }
            // The file location is set only when the existing file's hash matches. Otherwise it
            // stays null and the file is downloaded again.
            if (checked) {
                try {
                    candidate.setFileLocation(local.getCanonicalPath());
                } catch (IOException ioe) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("could not extract canonical form: {}", local.getAbsolutePath());
                    }
                    candidate.setFileLocation(local.getAbsolutePath());
                }
            }
        }
    }

    /*
     * UpdateCandidate nuggets of information which will be returned to the user.
     */
    List<UpdateCandidate> buildCandidateList(JSONObject root, String localeString, String applicationVariant) {
        List<UpdateCandidate> candidates = new ArrayList<>();

        if (root != null) {
            JSONArray array = root.optJSONArray("updates");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject update = array.getJSONObject(i);
                    if (update != null) {
                        if (Versions.isValid(update.optString("version"))) {
                            JSONArray changes;
                            try {
                                // getJSONArray throws when the localized key is missing or is not
                                // an array. The fallback may still be null.
                                changes = update.getJSONArray("changes" + localeString);
                            } catch (JSONException e) {
                                LOG.info("No changes found for language {}, using default", localeString);
                                changes = update.optJSONArray("changes");
                            }

                            JSONObject fileObject = update.optJSONObject(applicationVariant);
                            if (fileObject == null) {
                                // A missing variant block gives an empty object, so the location
                                // becomes "" and the hash and hash type stay null.
                                fileObject = new JSONObject();
                            }

                            HashType hashType = null;
                            String hash = null;

                            // take the first supported hash type present, in enum order
                            done:
                            for (HashType type : HashType.values()) {
                                if (type.isSupported()) {
                                    for (String jsonName : type.getSupportedJsonName()) {
                                        String tmpHash = fileObject.optString(jsonName);
                                        if (!StringUtils.isBlank(tmpHash)) {
                                            hashType = type;
                                            hash = tmpHash;
                                            break done;
                                        }
                                    }
                                }
                            }

                            // A missing "type" defaults to "RELEASE". "expires" stays null only
                            // when the key is absent.
                            UpdateCandidate potentialCandidate = new UpdateCandidate(update.optString("version"),
                                    update.optString("type", UpdateChannel.RELEASE.toString()),
                                    update.has("expires") ? (Long) (update.optLong("expires")) : null,
                                    fileObject.optString("location"),
                                    hashType,
                                    hash,
                                    changes);

                            candidates.add(potentialCandidate);
                        } else {
                            LOG.error("A potential candidate has an invalid version number:\n{}", update);
                        }
                    }
                }
            }
        }

        // Ensure that highest version number is first element in list.
        candidates.sort((a, b) -> -1 * Versions.compare(a.getVersion(), b.getVersion()));

        return candidates;
    }

    /*
     * Simple class to help us localize what the best candidate is and whether to return one or both.
     */
    public class UpdateDTO {
        private Long mExpiration;
        private UpdateChannel mReleaseType;
        private UpdateCandidate mRelease;
        private UpdateCandidate mPreview;

        public Long getExpiration() {
            return mExpiration;
        }

        public void add(UpdateCandidate candidate) {
            // It relies on the list being sorted highest first. Only the first RELEASE is kept,
            // and a preview is kept only when it comes before every accepted release, so it must
            // be newer.
            if (mRelease == null && UpdateChannel.RELEASE.toString().equalsIgnoreCase(candidate.getReleaseType())) {
                mRelease = candidate;
            } else if (mRelease == null && mPreview == null && (UpdateChannel.ALPHA.toString().equalsIgnoreCase(candidate.getReleaseType())
                    || UpdateChannel.BETA.toString().equalsIgnoreCase(candidate.getReleaseType()))) {
                mPreview = candidate;
            } else {
                return;
            }
            // Only accepted candidates have their local file checked.
            setDownloadedPath(candidate);
        }

        public List<UpdateCandidate> getList() {
            ArrayList<UpdateCandidate> list = new ArrayList<UpdateCandidate>();
            if (mRelease != null) {
                list.add(mRelease);
            }
            if (mPreview != null) {
                list.add(mPreview);
            }
            return list;
        }

        public UpdateChannel getReleaseType() {
            return mReleaseType;
        }
    }
}
