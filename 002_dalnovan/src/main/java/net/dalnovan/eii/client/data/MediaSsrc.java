/*
 * MediaSsrc pairs an identity UUID with an SSRC string in an immutable value whose equality and
 * hash use both fields, so it can serve as a map key or set element.
 */
package net.dalnovan.eii.client.data;

import java.util.Objects;

public class MediaSsrc {

    private final String mIdentityUuid;
    private final String mSsrc;

    public MediaSsrc(String identityUuid, String ssrc) {
        mIdentityUuid = identityUuid;
        mSsrc = ssrc;
    }

    public String getIdentityUuid() {
        return mIdentityUuid;
    }

    public String getSsrc() {
        return mSsrc;
    }

    @Override
    public boolean equals(Object obj) {
        // Both parts are compared null-safely, so a pair with a null SSRC equals another with the
        // same identity and a null SSRC.
        if (obj instanceof MediaSsrc) {
            return Objects.equals(mIdentityUuid, ((MediaSsrc) obj).mIdentityUuid) &&
                    Objects.equals(mSsrc, ((MediaSsrc) obj).mSsrc);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mIdentityUuid, mSsrc);
    }
}
