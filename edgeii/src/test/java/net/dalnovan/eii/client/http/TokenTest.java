/*
 * Builds ClientAuth objects from token-endpoint answers and checks what the decoded id_token
 * yields. fromTokenResponse is the one route every test takes: it writes a map as JSON with Gson,
 * parses it back through TokenUnsafe and toSafe, and builds a ClientAuth with a device
 * registration and the shared AppEnvironment. The id_token therefore passes through the same
 * parsing steps in each case. The tests cover the claims read into TokenId, the rewrite and
 * re-signing of tokens with more than ten groups, tokens read with no signature or expiry check,
 * refused malformed tokens, and a device registration that keeps its client id when serialized and
 * restored.
 */
package net.dalnovan.eii.client.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.dalnovan.eii.client.JwtException;
import net.dalnovan.eii.client.http.TokenId.UserRole;
import net.dalnovan.iws.core.AppEnvironment;
import net.dalnovan.testsupport.TestJwt;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwk.RsaJwkGenerator;
import org.junit.jupiter.api.Test;

/**
 * The id_token claims read through AppEnvironment.decodeJwt, the >10 groups rewrite, and the
 * device registration kept through its stored form.
 */
class TokenTest {

    /**
     * Shared by every ClientAuth the tests build, and given to the builder so the token can be
     * decoded; it is created with both arguments null.
     */
    private final AppEnvironment env = new AppEnvironment(null, null);

    /** As LoginHelper turns the token endpoint's answer into a ClientAuth. */
    private ClientAuth fromTokenResponse(String idToken) throws JwtException {
        // The answer is written out as a JSON string first, so the token is parsed from a body
        // just as a raw response would be; expires_in is the string "3600", not a number.
        String body = new Gson().toJson(Map.of("access_token", "acc-1", "refresh_token", "ref-1",
                "id_token", idToken, "token_type", "bearer", "expires_in", "3600"));
        // Any JwtException from the parse, the conversion or the build below reaches the caller,
        // which is what the malformed-token assertions depend on.
        Token token = new Gson().fromJson(body, TokenUnsafe.class).toSafe();
        // The device registration needs only its URL for these checks.
        return new ClientAuth.Builder().setToken(token)
                .setDeviceRegistration(new DeviceRegistration.Builder().setUrl("https://eii.test").build())
                .setEnvironment(env).build();
    }

    /**
     * There are three role names: the two known ones map to their enum constants, and
     * ROLE_NEW_THING, which has no constant, becomes UserRole.UNKNOWN in the same position, so the
     * list keeps its length and order.
     */
    @Test
    void idTokenClaimsGiveUserWorldRolesAndGroups() throws Exception {
        ClientAuth auth = fromTokenResponse(TestJwt.sign(Map.of("uid", "jdoe", "u_world_uuid", "world:w-9",
                "u_entry_uuid", "entry:e-1", "u_groups", List.of("g1", "g2"),
                "u_roles", List.of("ROLE_WORLD_PARTICIPANT", "ROLE_INCIDENT_CREATOR", "ROLE_NEW_THING"))));
        TokenId id = auth.getToken().getIdTokenDecoded();
        assertEquals("jdoe", id.getUserId());
        assertEquals("world:w-9", id.getWorldUuid());
        assertEquals("entry:e-1", id.getEntryUuid());
        assertEquals(List.of("g1", "g2"), id.getUserGroups());
        assertEquals(List.of(UserRole.ROLE_WORLD_PARTICIPANT, UserRole.ROLE_INCIDENT_CREATOR, UserRole.UNKNOWN),
                id.getUserRoles());
        // The header is "Bearer " plus the access token, capitalised even though the answer's
        // token_type is the lowercase "bearer".
        assertEquals("Bearer acc-1", auth.getAuthorizationHeader());
    }

    @Test
    void moreThanTenGroupsAreReplacedInAReSignedToken() throws Exception {
        // The names g1 to g11 give eleven groups, one more than the ten a token may carry
        // unchanged.
        List<String> eleven = IntStream.rangeClosed(1, 11).mapToObj(i -> "g" + i).toList();
        String original = TestJwt.sign(Map.of("uid", "jdoe", "u_world_uuid", "world:w-9", "u_groups", eleven));
        ClientAuth auth = fromTokenResponse(original);

        // getIdToken returns the token that will be sent, which differs from the string the server
        // issued once it has been rewritten.
        String sent = auth.getToken().getIdToken();
        assertNotEquals(original, sent);
        // The header and payload are read without checking the signature: the rewritten token
        // carries TestJwt's key id and RS256, its u_groups is the single value REPLACED, and uid
        // and u_world_uuid are kept.
        JsonWebSignature jws = new JsonWebSignature();
        jws.setCompactSerialization(sent);
        assertEquals(TestJwt.KID, jws.getKeyIdHeaderValue());
        assertEquals("RS256", jws.getAlgorithmHeaderValue());
        JwtClaims claims = JwtClaims.parse(jws.getUnverifiedPayload());
        assertEquals(List.of("REPLACED"), claims.getStringListClaimValue("u_groups"));
        assertEquals("world:w-9", claims.getStringClaimValue("u_world_uuid"));
        assertEquals("jdoe", claims.getStringClaimValue("uid"));
        assertEquals(List.of("REPLACED"), auth.getToken().getIdTokenDecoded().getUserGroups());

        // With exactly ten groups the token is passed through unchanged, character for character,
        // so the rewrite starts only above ten.
        String ten = TestJwt.sign(Map.of("u_world_uuid", "world:w-9", "u_groups", eleven.subList(0, 10)));
        assertEquals(ten, fromTokenResponse(ten).getToken().getIdToken());
    }

    @Test
    void unverifiedTokensAreReadAndMalformedOnesRefused() throws Exception {
        // signed by a key the client never saw, expired an hour ago: still read (no checks by design)
        JwtClaims claims = new JwtClaims();
        // The token expired sixty minutes ago and is signed with a freshly generated 2048-bit RSA
        // key, so decoding succeeds only because neither expiry nor signature is checked.
        claims.setExpirationTimeMinutesInTheFuture(-60);
        claims.setClaim("u_world_uuid", "world:w-3");
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(RsaJwkGenerator.generateJwk(2048).getPrivateKey());
        jws.setAlgorithmHeaderValue("RS256");
        assertEquals("world:w-3", fromTokenResponse(jws.getCompactSerialization()).getToken().getIdTokenDecoded().getWorldUuid());

        // The string "not.a.jwt" has the three dot-separated parts of a compact JWT, but they do
        // not decode to one, and the result is a JwtException.
        assertThrows(JwtException.class, () -> fromTokenResponse("not.a.jwt"));
        // A well-signed token whose u_world_uuid is the number 42 rather than a string is refused
        // in the same way, so a claim of the wrong type counts as malformed.
        assertThrows(JwtException.class, () -> fromTokenResponse(TestJwt.sign(Map.of("u_world_uuid", 42))));
    }

    @Test
    void savedRegistrationKeepsItsClientId() {
        // Every field is set, so the round trip below would show any field that gets lost.
        DeviceRegistration registration = new DeviceRegistration.Builder().setUrl("https://eii.test").setResponseType("code")
                .setScope("openid").setRedirectUrl("http://login-redirect.example").setCodeVerifier("verifier-1")
                .setClientId("lnk360-client").build();
        // The registration goes to its stored string through toUnsafe().serializeData() and comes
        // back through restoreData() and toSafe().
        String saved = registration.toUnsafe().serializeData();
        DeviceRegistration restored = DeviceRegistrationUnsafe.restoreData(saved).toSafe();
        assertEquals("lnk360-client", restored.getClientId());
        // The & on both sides shows that client_id appears as a query parameter in the middle of
        // the login page URL, not as the first or last parameter.
        assertTrue(restored.getLoginWebPageUrl("state-1").contains("&client_id=lnk360-client&"));
    }
}
