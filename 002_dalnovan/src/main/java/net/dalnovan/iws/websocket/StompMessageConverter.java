/*
 * Converts between STOMP message payloads and strings in both directions, ignoring any content
 * type header. fromMessage yields a String for String or Object targets and decodes byte arrays as
 * UTF-8. toMessage accepts only strings and byte arrays, wraps them as byte payloads and keeps any
 * headers it is given.
 */
package net.dalnovan.iws.websocket;

import java.nio.charset.StandardCharsets;

import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.converter.MessageConverter;
import org.springframework.messaging.support.MessageBuilder;

/**
 * Hands STOMP frame bodies to the handler as UTF-8 strings, whatever content type the server
 * gives them (the push notifications arrive as JSON), and sends strings as UTF-8 bytes.
 */
class StompMessageConverter implements MessageConverter {

    @Override
    public Object fromMessage(Message<?> message, Class<?> targetClass) {
        Object payload = message.getPayload();
        if (!String.class.equals(targetClass) && !Object.class.equals(targetClass)) {
            // Returning null tells Spring that this converter cannot produce the requested target
            // type.
            return null;
        }
        if (payload instanceof byte[]) {
            return new String((byte[]) payload, StandardCharsets.UTF_8);
        }
        return payload == null ? null : payload.toString();
    }

    @Override
    public Message<?> toMessage(Object payload, MessageHeaders headers) {
        byte[] bytes;
        if (payload instanceof byte[]) {
            bytes = (byte[]) payload;
        } else if (payload instanceof String) {
            bytes = ((String) payload).getBytes(StandardCharsets.UTF_8);
        } else {
            // Other payload types are refused with null, as the MessageConverter contract allows.
            return null;
        }
        if (headers != null) {
            return MessageBuilder.createMessage(bytes, headers);
        }
        return MessageBuilder.withPayload(bytes).build();
    }
}
