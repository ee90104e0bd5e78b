package net.dalnovan.eii.client.http;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalnovan.eii.client.EphemeralRuntimeEncryption;
import net.dalnovan.eii.client.JwtException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identity fields decoded from an id token. The ids are held as EphemeralRuntimeEncryption output
 * and decrypted on each getter call; role and group arrays are stored as given, without copying.
 */
public final class TokenId {

    //region Members

    private final UserRole[] mUserRoles;
    private final String[] mUserGroups;
    private final byte[] mWorldUuid;
    private final byte[] mEntryUuid;
    private final byte[] mUserId;

    //endregion

    //region Constructors

    private TokenId(
            final UserRole[] userRoles,
            final String[] userGroups,
            final String worldUuid,
            final String entryUuid,
            final String userId) {
        mUserRoles = userRoles;
        mUserGroups = userGroups;
        if (worldUuid != null) {
            mWorldUuid = EphemeralRuntimeEncryption.encrypt(worldUuid.getBytes(StandardCharsets.UTF_8));
        } else {
            mWorldUuid = null;
        }
        if (entryUuid != null) {
            mEntryUuid = EphemeralRuntimeEncryption.encrypt(entryUuid.getBytes(StandardCharsets.UTF_8));
        } else {
            mEntryUuid = null;
        }
        if (userId != null) {
            mUserId = EphemeralRuntimeEncryption.encrypt(userId.getBytes(StandardCharsets.UTF_8));
        } else {
            mUserId = null;
        }
    }

    //endregion

    //region Methods

    public List<UserRole> getUserRoles() {
        // Returns a new mutable list on each call; a missing claim gives an empty list, not null.
        return mUserRoles == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(mUserRoles));
    }

    public List<String> getUserGroups() {
        return mUserGroups == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(mUserGroups));
    }

    public String getWorldUuid() {
        if (mWorldUuid == null) {
            return null;
        }
        return new String(EphemeralRuntimeEncryption.decrypt(mWorldUuid), StandardCharsets.UTF_8);
    }

    public String getEntryUuid() {
        if (mEntryUuid == null) {
            return null;
        }
        return new String(EphemeralRuntimeEncryption.decrypt(mEntryUuid), StandardCharsets.UTF_8);
    }

    public String getUserId() {
        if (mUserId == null) {
            return null;
        }
        return new String(EphemeralRuntimeEncryption.decrypt(mUserId), StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        // Groups are omitted, but the world, entry and user ids are printed decrypted.
        return "TokenId{"
                + "mUserRoles="
                + Arrays.toString(mUserRoles)
                + ", mUserGroups=omitted"
                + ", mWorldUuid='"
                + getWorldUuid()
                + '\''
                + ", mEntryUuid='"
                + getEntryUuid()
                + '\''
                + ", mUserId='"
                + getUserId()
                + '\''
                + '}';
    }

    //endregion

    //region Nested Classes

    public enum UserRole {
        ROLE_SYSTEM,
        ROLE_CONFIG_ADMIN,
        ROLE_SYS_ADMIN,
        ROLE_CUSTOMER_ADMIN,
        ROLE_WORLD_PARTICIPANT,
        ROLE_TALKGROUP_MANAGER,
        ROLE_INCIDENT_CREATOR,
        ROLE_IRAPP_ADMIN,
        ROLE_INCIDENT_ACCESS_ICOM,
        /**
         * Stands for any role name this enum does not define; see parseRoles.
         */
        UNKNOWN
    }

    /**
     * Builder for TokenId instances.
     *
     */
    static class Builder {
        private static final Logger LOG = LoggerFactory.getLogger(Builder.class);

        //region Members

        private String[] mUserRoles;
        private String[] mUserGroups;
        private String mWorldUuid;
        private String mEntryUuid;
        private String mUserId;

        //endregion

        //region Methods

        /**
         * @param  object     objects retrieved
         * @throws JwtException Thrown if the object is not a string array
         */
        Builder setRoles(final Object object) throws JwtException {
            // null clears the roles and a String[] is kept as is. A List is used only when its
            // first element is a String; an empty list or any other first element leaves the
            // earlier value in place. Any other type throws.
            if (object == null) {
                mUserRoles = null;
            } else if (object instanceof String[]) {
                mUserRoles = (String[]) object;
            } else if (object instanceof List) {
                List list = (List) object;
                // Only the first element is checked, so a later non-String element makes toArray
                // throw ArrayStoreException.
                if (!list.isEmpty() && ((List<?>) object).get(0) instanceof String) {
                    List<String> values = (List<String>) object;
                    mUserRoles = values.toArray(new String[0]);
                }
            } else {
                throw new JwtException("Roles object is not a String array.");
            }
            return this;
        }

        /**
         * @param  object        The object with group names
         * @throws JwtException Thrown if the object is not a string array
         */
        Builder setGroups(final Object object) throws JwtException {
            if (object == null) {
                mUserGroups = null;
            } else if (object instanceof String[]) {
                mUserGroups = (String[]) object;
            } else if (object instanceof List) {
                List list = (List) object;
                // Same rules as setRoles: an empty list, or one not starting with a String, leaves
                // the groups unchanged.
                if (!list.isEmpty() && ((List<?>) object).get(0) instanceof String) {
                    List<String> values = (List<String>) object;
                    mUserGroups = values.toArray(new String[0]);
                }
            } else {
                throw new JwtException("Groups object is not a String array.");
            }
            return this;
        }

        /**
         * @throws JwtException Thrown if the object is not a string
         */
        Builder setWorldId(final Object s) throws JwtException {
            // null is accepted and clears the value; any non-String throws.
            if (s != null && !(s instanceof String)) {
                throw new JwtException("World id object is not a String.");

            } else {
                mWorldUuid = (String) s;
            }
            return this;
        }

        /**
         * @throws JwtException Thrown if the object is not a string
         */
        Builder setEntryId(final Object s) throws JwtException {
            // Same rule as setWorldId.
            if (s != null && !(s instanceof String)) {
                throw new JwtException("Entry id object is not a String.");
            } else {
                mEntryUuid = (String) s;
            }
            return this;
        }

        /**
         * @throws JwtException Thrown if the object is not a string
         */
        Builder setId(final Object s) throws JwtException {
            // Same rule as setWorldId.
            if (s != null && !(s instanceof String)) {
                throw new JwtException("User id object is not a String.");
            } else {
                mUserId = (String) s;
            }
            return this;
        }

        /**
         * @return token id with auto-decoded roles
         */
        public TokenId build() {
            // Role names become enum values only here, so the last setRoles call wins.
            UserRole[] roles = parseRoles();
            return new TokenId(
                    roles, mUserGroups, mWorldUuid, mEntryUuid, mUserId);
        }

        /**
         * Returns null when no roles were set. Null names are dropped and unknown names become
         * UNKNOWN with a warning, e.g. ["ROLE_SYSTEM", null, "X"] gives [ROLE_SYSTEM, UNKNOWN].
         */
        private UserRole[] parseRoles() {
            if (mUserRoles == null) {
                return null;
            }
            final List<UserRole> roles = new ArrayList<>();
            for (int i = 0; i < mUserRoles.length; i++) {
                String role = mUserRoles[i];
                if (role != null) {
                    try {
                        roles.add(UserRole.valueOf(role));
                    } catch (IllegalArgumentException e) {
                        roles.add(UserRole.UNKNOWN);
                        if (LOG.isWarnEnabled()) {
                            LOG.warn("Unable to parse role of: " + role);
                        }
                    }
                }
            }
            return roles.toArray(new UserRole[0]);
        }

        //endregion
    }

    //endregion
}
