/*
 * Stand-in for the EII server that Edge II talks to, written from the client's calls:
 * the OAuth codes (PKCE S256) and the RS256 JWTs with the claims TokenId reads.
 */
package net.dalnovan.stubs.eii;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

/**
 * Keeps codes, access and refresh tokens in memory; an unknown token (e.g. after a restart) is
 * refused like an expired one.
 */
public class Tokens {
    private final SecureRandom mRandom = new SecureRandom();
    private final RsaJsonWebKey mKey;
    private final long mExpirySeconds;
    private final Map<String, Code> mCodes = new ConcurrentHashMap<>();
    private final Map<String, Session> mAccess = new ConcurrentHashMap<>();
    private final Map<String, Session> mRefresh = new ConcurrentHashMap<>();

    /** Who a token belongs to. */
    public static class Session {
        public final Store.User user;
        public final String entryUuid;
        public final String clientId;
        volatile long expiresAt;

        Session(Store.User user, String entryUuid, String clientId) {
            this.user = user;
            this.entryUuid = entryUuid;
            this.clientId = clientId;
        }

        public String identity() {
            return user.identity;
        }
    }

    private static class Code {
        final Store.User user;
        final String challenge;
        final String method;
        final String redirectUri;
        final String clientId;
        final long expiresAt = System.currentTimeMillis() + 300_000L;

        Code(Store.User user, String challenge, String method, String redirectUri, String clientId) {
            this.user = user;
            this.challenge = challenge;
            this.method = method;
            this.redirectUri = redirectUri;
            this.clientId = clientId;
        }
    }

    public Tokens(long expirySeconds) {
        mExpirySeconds = expirySeconds;
        try {
            mKey = RsaJwkGenerator.generateJwk(2048);
        } catch (JoseException e) {
            throw new IllegalStateException(e);
        }
        mKey.setKeyId("eii-" + UUID.randomUUID().toString().substring(0, 8));
    }

    public String newCode(Store.User user, String challenge, String method, String redirectUri, String clientId) {
        String code = random(24);
        mCodes.put(code, new Code(user, challenge, method == null ? "plain" : method, redirectUri, clientId));
        return code;
    }

    /**
     * Redeems a code once; returns null when it is unknown, expired, for another redirect URI, or
     * the verifier does not match its challenge.
     */
    public Session redeem(String code, String verifier, String redirectUri) {
        Code c = code == null ? null : mCodes.remove(code);
        if (c == null || c.expiresAt < System.currentTimeMillis() || verifier == null) {
            return null;
        }
        if (redirectUri != null && c.redirectUri != null && !redirectUri.equals(c.redirectUri)) {
            return null;
        }
        String expected = "S256".equals(c.method) ? s256(verifier) : verifier;
        if (c.challenge != null && !c.challenge.equals(expected)) {
            return null;
        }
        return new Session(c.user, UUID.randomUUID().toString(), c.clientId);
    }

    public Session refresh(String refreshToken) {
        return refreshToken == null ? null : mRefresh.get(refreshToken);
    }

    /** Issues new tokens for the session and answers them in the TokenUnsafe form. */
    public Map<String, String> issue(Session session, String scope) {
        long now = System.currentTimeMillis() / 1000L;
        Session fresh = new Session(session.user, session.entryUuid, session.clientId);
        fresh.expiresAt = (now + mExpirySeconds) * 1000L;
        String access = jwt(fresh, now, "access");
        String refresh = random(32);
        mAccess.put(access, fresh);
        mRefresh.put(refresh, fresh);
        return Map.of("access_token", access, "refresh_token", refresh, "scope", scope == null ? "openid email profile" : scope,
                "id_token", jwt(fresh, now, "id"), "token_type", "Bearer", "expires_in", String.valueOf(mExpirySeconds));
    }

    /** Accepts "Bearer x" or a bare token; null when unknown or expired. */
    public Session sessionFromHeader(String header) {
        if (header == null || header.isBlank()) {
            return null;
        }
        String token = header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
        Session s = mAccess.get(token);
        if (s == null) {
            return null;
        }
        if (s.expiresAt < System.currentTimeMillis()) {
            mAccess.remove(token);
            return null;
        }
        return s;
    }

    private String jwt(Session s, long now, String use) {
        JwtClaims claims = new JwtClaims();
        claims.setIssuer("eii-stand-in");
        claims.setSubject(s.user.username);
        claims.setAudience(s.clientId == null ? "lnk360-client" : s.clientId);
        claims.setIssuedAt(org.jose4j.jwt.NumericDate.fromSeconds(now));
        claims.setExpirationTime(org.jose4j.jwt.NumericDate.fromSeconds(now + mExpirySeconds));
        claims.setJwtId(UUID.randomUUID().toString());
        claims.setClaim("token_use", use);
        claims.setClaim("uid", s.user.identity);
        claims.setStringListClaim("u_roles", s.user.roles);
        claims.setStringListClaim("u_groups", s.user.groups);
        claims.setClaim("u_world_uuid", s.user.identity);
        claims.setClaim("u_entry_uuid", s.entryUuid);
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(mKey.getPrivateKey());
        jws.setKeyIdHeaderValue(mKey.getKeyId());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        try {
            return jws.getCompactSerialization();
        } catch (JoseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the access tokens of a user (all users when null); refresh tokens stay valid. */
    public int revokeAccess(String username) {
        int before = mAccess.size();
        mAccess.values().removeIf(s -> username == null || s.user.username.equals(username));
        return before - mAccess.size();
    }

    /** The public key as a JWK set, for anyone who wants to check the signatures. */
    public String jwks() {
        return "{\"keys\":[" + mKey.toJson() + "]}";
    }

    static String s256(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String random(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
