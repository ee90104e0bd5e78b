package net.dalnovan.eii.client.http;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.EphemeralRuntimeEncryption;
import net.dalnovan.eii.client.JwtException;

import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds OAuth token fields; the access, refresh and id tokens are kept only as
 * EphemeralRuntimeEncryption output and each getter decrypts on every call. Instances come from
 * Builder.
 */
public final class Token {
    private static final Logger LOG = LoggerFactory.getLogger(Token.class);

    private volatile byte[] mAccessToken;
    private volatile byte[] mRefreshToken;
    private volatile String mScope;
    private volatile byte[] mIdToken;
    private volatile String mTokenType;
    private volatile String mExpiresIn;

    private volatile TokenId mDecodedIdToken;

    /**
     * Transient, so Java serialization does not carry it; set by invalidate() and
     * mergeUpdateToken().
     */
    private transient boolean mInvalid;

    /**
     * Set once hackAndReplaceIdToken has decrypted an id token, whether or not the rewrite then
     * succeeds, so a failed parse is not retried.
     */
    private boolean mHackApplied = false;

    private Token(
            final String accessToken,
            final String refreshToken,
            final String scope,
            final String idToken,
            final String tokenType,
            final String expiresIn) {
        if (accessToken != null) {
            mAccessToken =
                    EphemeralRuntimeEncryption.encrypt(accessToken.getBytes(StandardCharsets.UTF_8));
        }
        if (refreshToken != null) {
            mRefreshToken =
                    EphemeralRuntimeEncryption.encrypt(refreshToken.getBytes(StandardCharsets.UTF_8));
        }
        if (idToken != null) {
            mIdToken =
                    EphemeralRuntimeEncryption.encrypt(idToken.getBytes(StandardCharsets.UTF_8));
        }
        mScope = scope;
        mTokenType = tokenType;
        mExpiresIn = expiresIn;
        mInvalid = false;

        // Runs last so the id token it reads is already stored in mIdToken.
        hackAndReplaceIdToken();
    }

    /**
     * Returns every field in plain text; the decoded id token and the invalid flag are not carried
     * over.
     */
    public TokenUnsafe toUnsafe() {
        TokenUnsafe tokenUnsafe = new TokenUnsafe();
        tokenUnsafe.setExpiresIn(mExpiresIn);
        tokenUnsafe.setAccessToken(getAccessToken());
        tokenUnsafe.setIdToken(getIdToken());
        tokenUnsafe.setRefreshToken(getRefreshToken());
        tokenUnsafe.setTokenType(mTokenType);
        tokenUnsafe.setScope(mScope);
        return tokenUnsafe;
    }

    public String getAccessToken() {
        if (mAccessToken == null) {
            return null;
        }
        return new String(
                EphemeralRuntimeEncryption.decrypt(mAccessToken), StandardCharsets.UTF_8);
    }

    public String getRefreshToken() {
        if (mRefreshToken == null) {
            return null;
        }
        return new String(
                EphemeralRuntimeEncryption.decrypt(mRefreshToken), StandardCharsets.UTF_8);
    }

    public String getScope() {
        return mScope;
    }

    public String getIdToken() {
        // With no id token mHackApplied stays false, so this check repeats on every call until one
        // is present.
        if (!mHackApplied) {
            // if reloaded from serialization rerun hack
            hackAndReplaceIdToken();
        }
        if (mIdToken == null) {
            return null;
        }
        return new String(EphemeralRuntimeEncryption.decrypt(mIdToken), StandardCharsets.UTF_8);
    }

    /**
     * Rewrites the id token only when its "u_groups" claim is a list of more than 10 entries: the
     * groups become the single entry "REPLACED", all other claims are kept, and the result is
     * signed with a freshly generated 2048-bit RSA key carrying the original "kid". Any parse or
     * signing error is logged and the current token left as is.
     */
    private void hackAndReplaceIdToken() {
        if (mIdToken == null) {
            return;
        }
        String idToken =
                new String(
                        EphemeralRuntimeEncryption.decrypt(mIdToken), StandardCharsets.UTF_8);
        // mark hack as applied
        mHackApplied = true;
        // create jwt token consumer
        JwtConsumer jwtConsumer =
                new JwtConsumerBuilder()
                        .setSkipDefaultAudienceValidation()
                        .setSkipSignatureVerification()
                        .setEvaluationTime(NumericDate.fromMilliseconds(10_000_000_000L))
                        .build();
        // parse it
        try {
            Map<String, Object> map =
                    jwtConsumer.processToClaims(idToken).getClaimsMap();
            // check if hack is applicable
            final Object uGroups = map.remove("u_groups");
            if (!(uGroups instanceof List)) {
                return;
            }
            List objects = (List) uGroups;
            if (objects.size() <= 10) {
                return;
            }
            // The text before the first '.' is the JWT header; it is read only to get "kid", which
            // defaults to "INVALID" when absent.
            String jwtPayload =
                    idToken.substring(0, idToken.indexOf('.'));
            Gson gson = new Gson();
            final String header1 =
                    new String(Base64.getUrlDecoder().decode(jwtPayload), StandardCharsets.UTF_8);
            Map headerMap =
                    gson.fromJson(header1, Map.class);
            // generate a throwaway key for signing the new jwt (client side)
            final RsaJsonWebKey rsaJsonWebKey = RsaJwkGenerator.generateJwk(2048);
            // A non-String "kid" makes the cast below throw, which the catch logs.
            final Object o = headerMap.getOrDefault("kid", "INVALID");
            rsaJsonWebKey.setKeyId((String) o);
            // Create claims
            JwtClaims claims = new JwtClaims();
            // u_groups was already removed from map, so only the other claims are copied here.
            for (Map.Entry<String, Object> objectEntry : map.entrySet()) {
                claims.setClaim(objectEntry.getKey(), objectEntry.getValue());
            }
            final ArrayList<String> groups = new ArrayList<>();
            groups.add("REPLACED");
            claims.setClaim("u_groups", groups);
            // sign the new claims
            JsonWebSignature jws = new JsonWebSignature();
            jws.setPayload(claims.toJson());
            jws.setKey(rsaJsonWebKey.getPrivateKey());
            jws.setHeader("typ", "JWT");
            jws.setKeyIdHeaderValue(rsaJsonWebKey.getKeyId());
            jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
            // replace old id token with new one
            mIdToken =
                    EphemeralRuntimeEncryption.encrypt(
                            jws.getCompactSerialization().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOG.error("Failed to parse jwt.", e);
        }
    }

    /**
     * Builds mDecodedIdToken from the claims env.decodeJwt returns; with no id token or null
     * claims the previous decoded value stays. Claims other than uid, u_roles, u_groups,
     * u_world_uuid and u_entry_uuid are ignored.
     */
    public void decode(final Environment env) throws JwtException {
        if (mIdToken == null) {
            return;
        }
        Map<String, Object> claims =
                env.decodeJwt(
                        new String(
                                EphemeralRuntimeEncryption.decrypt(
                                        mIdToken),
                                StandardCharsets.UTF_8));
        if (claims != null) {
            TokenId.Builder builder = new TokenId.Builder();
            for (Map.Entry<String, Object> entry : claims.entrySet()) {
                switch (entry.getKey()) {
                    case "uid":
                        builder = builder.setId(entry.getValue());
                        break;
                    case "u_roles":
                        builder = builder.setRoles(entry.getValue());
                        break;
                    case "u_groups":
                        builder = builder.setGroups(entry.getValue());
                        break;
                    case "u_world_uuid":
                        builder = builder.setWorldId(entry.getValue());
                        break;
                    case "u_entry_uuid":
                        builder = builder.setEntryId(entry.getValue());
                        break;
                    default:
                        // DO NOTHING
                }
            }
            mDecodedIdToken = builder.build();
        }
    }

    /**
     * Throws until decode() has produced a value at least once.
     */
    public TokenId getIdTokenDecoded()
            throws IllegalStateException {
        if (mDecodedIdToken == null) {
            throw new IllegalStateException(
                    "Must call decode() before accessing resource. If you see this client side,"
                            + " notify Dalnovan.");
        }
        return mDecodedIdToken;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public String getExpiresIn() {
        return mExpiresIn;
    }

    public boolean isInvalid() {
        return mInvalid;
    }

    public void invalidate() {
        mInvalid = true;
    }

    /**
     * Copies every non-null field of token into this one and returns this. The result is marked
     * invalid unless the access or refresh token actually changed, e.g. a merge repeating both
     * current values invalidates it. decode runs last, so if it throws, the fields are already
     * updated.
     */
    public Token mergeUpdateToken(
            final Token token,
            final Environment environment)
            throws JwtException {
        boolean newTokens = false;
        if (token.getAccessToken() != null) {
            newTokens = !token.getAccessToken().equals(getAccessToken());
            mAccessToken =
                    EphemeralRuntimeEncryption.encrypt(
                            token.getAccessToken().getBytes(StandardCharsets.UTF_8));
        }
        if (token.getRefreshToken() != null) {
            newTokens = newTokens || !token.getRefreshToken().equals(getRefreshToken());
            mRefreshToken =
                    EphemeralRuntimeEncryption.encrypt(
                            token.getRefreshToken().getBytes(StandardCharsets.UTF_8));
        }
        if (token.getScope() != null) {
            mScope = token.getScope();
        }
        if (token.getIdToken() != null) {
            mIdToken =
                    EphemeralRuntimeEncryption.encrypt(
                            token.getIdToken().getBytes(StandardCharsets.UTF_8));
            // A new id token gets the same rewrite check as one given to the constructor.
            hackAndReplaceIdToken();
        }
        if (token.getTokenType() != null) {
            mTokenType = token.getTokenType();
        }
        if (token.getExpiresIn() != null) {
            mExpiresIn = token.getExpiresIn();
        }
        mInvalid = !newTokens;
        decode(environment);
        return this;
    }

    @Override
    public String toString() {
        // Tokens print as 'omitted'; the decoded id token prints through TokenId.toString.
        return "Token{"
                + "mAccessToken='omitted'"
                + ", mRefreshToken='omitted'"
                + ", mScope='"
                + mScope
                + '\''
                + ", mIdToken='omitted"
                + '\''
                + ", mTokenType='"
                + mTokenType
                + '\''
                + ", mExpiresIn='"
                + mExpiresIn
                + '\''
                + ", mDecodedIdToken="
                + mDecodedIdToken
                + ", mInvalid="
                + mInvalid
                + ", mHackApplied="
                + mHackApplied
                + '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Token token = (Token) o;
        return Objects.equals(getAccessToken(), token.getAccessToken())
                && Objects.equals(getRefreshToken(), token.getRefreshToken())
                && Objects.equals(getScope(), token.getScope())
                && Objects.equals(getIdToken(), token.getIdToken())
                && Objects.equals(getTokenType(), token.getTokenType());
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                getAccessToken(),
                getRefreshToken(),
                getScope(),
                getIdToken(),
                getTokenType());
    }

    public static class Builder {
        private String mAccessToken;
        private String mRefreshToken;
        private String mScope;
        private String mIdToken;
        private String mTokenType;
        private String mExpiresIn;

        public Builder setAccessToken(final String accessToken) {
            mAccessToken = accessToken;
            return this;
        }

        public Builder setRefreshToken(final String refreshToken) {
            mRefreshToken = refreshToken;
            return this;
        }

        public Builder setScope(final String scope) {
            mScope = scope;
            return this;
        }

        public Builder setIdToken(final String idToken) {
            mIdToken = idToken;
            return this;
        }

        public Builder setTokenType(final String tokenType) {
            mTokenType = tokenType;
            return this;
        }

        public Builder setExpiresIn(final String expiresIn) {
            mExpiresIn = expiresIn;
            return this;
        }

        /**
         * Fields never set stay null, and their getters return null.
         */
        public Token build() {
            return new Token(
                    mAccessToken, mRefreshToken, mScope, mIdToken, mTokenType, mExpiresIn);
        }
    }
}
