package net.dalnovan.client.update;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validation process for new updates.
 */
final class UpdateVersionValidator {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateVersionValidator.class);

    private UpdateVersionValidator() {
    }

    /**
     * Check if candidate version can be upgraded given the
     * channel, and candidate. Upgrade means the candidate version
     * is above the current version.
     *
     * @param currentVersion current version of self
     * @param updateChannel  the channel which this version should be found
     * @param candidateVersion the new version
     * @return <code>true</code> this version can be upgraded
     */
    public static boolean isUpgradable(String currentVersion, UpdateChannel updateChannel, UpdateCandidate candidateVersion) {
        // The catch only sees IllegalArgumentException, including NumberFormatException, from
        // Versions.compare when either version is not w.x.y.z. A malformed version counts as not
        // upgradable instead of failing. validSetup runs first, so candidateVersion is non-null in
        // the log.
        try {
            if (validSetup(currentVersion, updateChannel, candidateVersion)
                    && validChannel(updateChannel, candidateVersion)
                    && Versions.compare(candidateVersion.getVersion(), currentVersion) > 0) {
                return true;
            }
        } catch (IllegalArgumentException iae) {
            if (LOG.isErrorEnabled()) {
                LOG.error("An invalid version was detected: current=" + currentVersion +
                        " candidate=" + candidateVersion.getVersion());
            }
        }
        return false;
    }

    /**
     * Check if candidate version can be downgraded given the
     * channel, and candidate. Downgrade means the candidate version
     * is below the current version.
     *
     * @param currentVersion current version of self
     * @param updateChannel  the channel which this version should be found
     * @param candidateVersion the new version
     * @return <code>true</code> this version can be downgraded
     */
    public static boolean isDowngradable(String currentVersion, UpdateChannel updateChannel, UpdateCandidate candidateVersion) {
        // Same rules as isUpgradable with the comparison reversed. Equal versions are neither
        // upgradable nor downgradable.
        try {
            if (validSetup(currentVersion, updateChannel, candidateVersion)
                    && validChannel(updateChannel, candidateVersion)
                    && Versions.compare(candidateVersion.getVersion(), currentVersion) < 0) {
                return true;
            }
        } catch (IllegalArgumentException iae) {
            if (LOG.isErrorEnabled()) {
                LOG.error("An invalid version was detected: current=" + currentVersion +
                        " candidate=" + candidateVersion);
            }
        }
        return false;
    }

    private static boolean validSetup(String currentVersion, UpdateChannel updateChannel, UpdateCandidate candidateVersion) {
        // A candidate needs a version, release type, hash, hash type and direct download link. Any
        // blank or null field rejects it before versions are parsed.
        boolean invalid = currentVersion == null || updateChannel == null || candidateVersion == null
                || StringUtils.isBlank(candidateVersion.getVersion())
                || StringUtils.isBlank(candidateVersion.getReleaseType())
                || StringUtils.isBlank(candidateVersion.getHash())
                || candidateVersion.getHashType() == null
                || StringUtils.isBlank(candidateVersion.getDirectDownloadLink());
        if (invalid && LOG.isDebugEnabled()) {
            LOG.debug("Candidate version has something null! " + currentVersion);
        }
        return !invalid;
    }

    private static boolean validChannel(UpdateChannel updateChannel, UpdateCandidate candidate) {
        UpdateChannel candidateChannel;
        try {
            // An unknown release type counts as RELEASE instead of rejecting the candidate.
            candidateChannel = UpdateChannel.valueOf(candidate.getReleaseType().toUpperCase());
        } catch (IllegalArgumentException iae) {
            candidateChannel = UpdateChannel.RELEASE;
        }
        // Relies on the declaration order of UpdateChannel. A candidate is accepted only when its
        // channel is declared at or after the client's channel, so reordering the constants
        // changes which updates are offered.
        boolean valid =  updateChannel.ordinal() <= candidateChannel.ordinal();
        if (!valid && LOG.isDebugEnabled()) {
            LOG.debug("Wrong channel - " + updateChannel + " > " + candidate.getReleaseType());
        }
        return valid;
    }
}
