/*
 * Exercises token requests and floor control over a logged-in session, and each test opens and
 * closes its own login in try-with-resources. The token test issues a GetToken, then reuses its
 * URI, GUID and token in ValidateToken requests. It tells the two validation answers apart by the
 * nonce each request carries. The floor test sends console commands to the server and polls the
 * server's listing until the session's answer shows up there.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import net.dalnovan.commons.xml.message.GetToken;
import net.dalnovan.commons.xml.message.GetTokenResponse;
import net.dalnovan.commons.xml.message.ValidateToken;
import net.dalnovan.commons.xml.message.ValidateTokenResponse;
import net.dalnovan.iws_desktop_context.backend.event.GetTokenEvent;
import net.dalnovan.iws_desktop_context.backend.event.ValidateTokenEvent;
import net.dalnovan.testsupport.StandInLogin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GetToken/ValidateToken and MCPTTAudioTx through the logged-in session and its listeners. */
class EpswTokenAndFloorTest {

    @TempDir
    Path mRuntimeDir;

    @Test
    void tokenIsIssuedThenValidatedAndAForgedOneFails() throws Exception {
        try (StandInLogin login = StandInLogin.as("alice", "alice123", mRuntimeDir)) {
            login.workspace().epswTokenGet(new GetToken().setNonce("n-1"));
            // The nonce sent in the request comes back in the response, and the later waits rely
            // on this to match answers to requests.
            GetTokenResponse token = ((GetTokenEvent) login.await(e -> e instanceof GetTokenEvent)).getToken();
            assertEquals("n-1", token.getNonce());
            assertNotNull(token.getToken());

            login.workspace().epswTokenValidate(new ValidateToken().setUri(token.getUri()).setGuid(token.getGuid())
                    .setNonce("n-2").setToken(token.getToken()));
            // Matching on nonce n-2 keeps this wait from taking the answer to some other
            // validation.
            ValidateTokenResponse valid = ((ValidateTokenEvent) login.await(e -> e instanceof ValidateTokenEvent
                    && "n-2".equals(((ValidateTokenEvent) e).getTokenResponse().getNonce()))).getTokenResponse();
            assertEquals(ValidateTokenResponse.Status.PASS, valid.getStatus());

            login.workspace().epswTokenValidate(new ValidateToken().setUri(token.getUri()).setGuid(token.getGuid())
                    .setNonce("n-3").setToken("forged"));
            ValidateTokenResponse forged = ((ValidateTokenEvent) login.await(e -> e instanceof ValidateTokenEvent
                    && "n-3".equals(((ValidateTokenEvent) e).getTokenResponse().getNonce()))).getTokenResponse();
            assertEquals(ValidateTokenResponse.Status.FAIL, forged.getStatus());
        }
    }

    @Test
    void mcpttFloorRequestIsAnsweredBySessionListener() throws Exception {
        try (StandInLogin login = StandInLogin.as("alice", "alice123", mRuntimeDir)) {
            // A reply of done only means the server accepted the command; the recorded floor shows
            // up later, which is why the listing is polled.
            assertEquals("done", login.server.command("mcptt alice sip:alice@127.0.0.1 true"));
            StandInLogin.until(() -> login.server.command("list").contains("mcptt floors: {alice=true}"));
            // The same request with false must also reach the server's floor record and replace
            // the earlier true.
            assertEquals("done", login.server.command("mcptt alice sip:alice@127.0.0.1 false"));
            StandInLogin.until(() -> login.server.command("list").contains("mcptt floors: {alice=false}"));
        }
    }
}
