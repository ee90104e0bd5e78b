/*
 * Signs claim maps into compact RS256 JWTs with a fixed issuer, a 60-minute expiry and the key id
 * KID. The RSA key is generated on the first call and reused for the life of the JVM. sign is
 * synchronized, so concurrent first calls still create only one key.
 */
package net.dalnovan.testsupport;

import java.util.Map;

import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

/** Signs id tokens as the EII token endpoint would (RS256, with a kid). */
public final class TestJwt {
    public static final String KID = "server-key-1";
    private static RsaJsonWebKey key;

    private TestJwt() {
    }

    public static synchronized String sign(Map<String, ?> claimValues) throws Exception {
        if (key == null) {
            key = RsaJwkGenerator.generateJwk(2048);
            key.setKeyId(KID);
        }
        JwtClaims claims = new JwtClaims();
        claims.setIssuer("https://server.test");
        claims.setExpirationTimeMinutesInTheFuture(60);
        // Caller claims are set after the issuer and expiry, so a map holding "iss" or "exp"
        // overrides them.
        claimValues.forEach(claims::setClaim);
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(key.getPrivateKey());
        jws.setKeyIdHeaderValue(KID);
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        return jws.getCompactSerialization();
    }
}
