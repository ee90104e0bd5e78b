/*
 * Checks the MLAPI/1.0 framing round trip. MessageMarshaller writes a header whose Content-Length
 * is the body's UTF-8 byte count. MessageHandlerImpl.validateProtocolHeader strips a valid header
 * back to the body and throws InvalidHeaderException when the length line is absent.
 */
package net.dalnovan.commons.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import net.dalnovan.commons.xml.marshall.MessageMarshaller;
import net.dalnovan.commons.xml.message.Disconnect;

import org.junit.jupiter.api.Test;

/** MLAPI/1.0 framing: what the client writes (BaseMarshaller) and what its reader accepts (MessageHandlerImpl). */
class FramingTest {

    private final MessageHandlerImpl mHandler = new MessageHandlerImplBuilder().createMessageHandlerImpl();

    @Test
    void contentLengthCountsUtf8BytesAndTheHeaderCheckReturnsTheBody() throws Exception {
        // The accented letters and the en dash take more than one UTF-8 byte each, so the expected
        // length differs from the character count, and a count by characters would fail this
        // check.
        String framed = new MessageMarshaller().marshall(new Disconnect().setCause("Café – fermé"));

        String body = "<Message><Disconnect><Cause>Café – fermé</Cause></Disconnect></Message>";
        assertEquals("MLAPI/1.0\r\nContent-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body, framed);
        assertEquals(body, mHandler.validateProtocolHeader(framed));
    }

    @Test
    void headerWithoutContentLengthIsRejected() {
        assertThrows(InvalidHeaderException.class, () -> mHandler.validateProtocolHeader("MLAPI/1.0\r\n\r\n<Message/>"));
    }
}
