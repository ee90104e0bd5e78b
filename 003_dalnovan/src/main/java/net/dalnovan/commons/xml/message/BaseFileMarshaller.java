/*
 * Writes a file message as an object with one field, named after the value's message type text and
 * holding the file itself; nothing else is added.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class BaseFileMarshaller extends JsonSerializer<BaseFile> {
  @Override
  public void serialize(BaseFile value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
    gen.writeStartObject();
    gen.writeObjectField(value.getMessageType().toString(), value);
    gen.writeEndObject();
  }
}
