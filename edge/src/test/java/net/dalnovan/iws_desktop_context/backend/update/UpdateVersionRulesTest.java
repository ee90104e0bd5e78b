/*
 * Calls UpdateVersionValidator.isUpdatable with an installed version, the chosen channel and a
 * candidate from `release`. Only a strictly newer four-part version whose type matches the channel
 * passes, and the type comparison ignores case.
 */
package net.dalnovan.iws_desktop_context.backend.update;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules UpdateVersionValidator applies to each entry of update.json. */
class UpdateVersionRulesTest {

    /**
     * Only version and type vary between cases; every other constructor argument is the same for
     * all of them.
     */
    private static UpdateCandidate release(String version, String type) {
        return new UpdateCandidate(1, version, type, "https://downloads.test/x.bin", "abcd", null);
    }

    @Test
    void onlyAStrictlyNewerFourPartVersionOnTheChosenChannelIsOffered() {
        assertTrue(UpdateVersionValidator.isUpdatable("4.1.9.0", UpdateChannel.RELEASE, release("4.2.0.0", "release")));
        // An equal version is refused; only a strictly newer one counts.
        assertFalse(UpdateVersionValidator.isUpdatable("4.2.0.0", UpdateChannel.RELEASE, release("4.2.0.0", "RELEASE")));
        // A newer release entry is still refused on the BETA channel, because the type must match
        // the chosen channel.
        assertFalse(UpdateVersionValidator.isUpdatable("4.2.0.0", UpdateChannel.BETA, release("4.3.0.0", "RELEASE")));
        // a three-part version (as a Maven project version gives) never updates
        assertFalse(UpdateVersionValidator.isUpdatable("1.0.0", UpdateChannel.RELEASE, release("2.0.0.0", "RELEASE")));
    }
}
