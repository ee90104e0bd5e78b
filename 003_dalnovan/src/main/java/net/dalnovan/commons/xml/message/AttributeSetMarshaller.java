package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

public class AttributeSetMarshaller extends JsonSerializer<AttributeSet> {
  @Override
  public void serialize(AttributeSet value, JsonGenerator gen, SerializerProvider serializers) throws IOException {

    // Writes one object holding an Attr with Name and Val per entry. Entry order follows HashMap
    // iteration and is not fixed. An empty set writes nothing.
    if (value.isEmpty()) {
      return;
    }
    gen.writeStartObject();
    for (Map.Entry<String, String> entry : value.entrySet()) {
      gen.writeObjectFieldStart("Attr");
      gen.writeStringField("Name", entry.getKey());
      gen.writeStringField("Val", entry.getValue());
      gen.writeEndObject();
    }
    gen.writeEndObject();
  }
}
