/*
 * Decides whether a candidate should replace the running version. It first rejects missing data,
 * then requires the candidate's release type to name the chosen channel, then compares four-part
 * dotted versions number by number. Only a strictly newer candidate returns true; every rejection
 * or parse problem returns false after logging.
 */
package net.dalnovan.iws_desktop_context.backend.update;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class UpdateVersionValidator {

    private static final Log LOGGER = LogFactory.getLog(UpdateVersionValidator.class);

    private static final String VERSION_SPLITTER = "\\.";
    private static final int VERSION_LENGTH = 4;

    private UpdateVersionValidator() {

    }

    public static boolean isUpdatable(String currentVersion, UpdateChannel updateChannel, UpdateCandidate canidateVersion) {
        if (currentVersion == null || updateChannel == null || canidateVersion == null
                || StringUtils.isBlank(canidateVersion.getVersion()) || StringUtils.isBlank(canidateVersion.getReleaseType())
                || StringUtils.isBlank(canidateVersion.getShaHash()) || StringUtils.isBlank(canidateVersion.getDirectDownloadLink())) {
            LOGGER.debug("Candidate version has something null! " + currentVersion);
            return false;
        }

        // The enum's toString gives the constant name here, so a release type of "beta" or "BETA"
        // matches BETA.
        if (!updateChannel.toString().equalsIgnoreCase(canidateVersion.getReleaseType())) {
            LOGGER.debug("Wrong channel - " + updateChannel.toString() + " != " + canidateVersion.getReleaseType());
            return false;
        }

        // The pattern is an escaped dot. split drops trailing empty strings, so "1.2.3." yields
        // three parts and is rejected below.
        final String[] currentSplit = currentVersion.split(VERSION_SPLITTER);
        final String[] candidateSplit = canidateVersion.getVersion().split(VERSION_SPLITTER);

        if ((currentSplit.length != VERSION_LENGTH) || (candidateSplit.length != VERSION_LENGTH)) {
            LOGGER.debug("An invalid version length was detected, expecting length of " + VERSION_LENGTH
                    + ": current=" + currentVersion + " candidate=" + canidateVersion);
            return false;
        }

        try {
            for (int i = 0; i < currentSplit.length; i++) {
                final int current = Integer.parseInt(currentSplit[i]);
                final int candidate = Integer.parseInt(candidateSplit[i]);
                if (candidate > current) {
                    return true;
                }
                else if (candidate < current) {
                    return false;
                }
            }
        }
        catch (NumberFormatException er) {
            LOGGER.error("An invalid version was detected: current=" + currentVersion + " candidate=" + canidateVersion);
        }

        return false;
    }

}
