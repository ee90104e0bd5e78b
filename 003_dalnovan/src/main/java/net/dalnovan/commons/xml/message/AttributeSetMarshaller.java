package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

public class AttributeSetMarshaller extends JsonSerializer<AttributeSet> {
  @Override
  public void serialize(AttributeSet value, JsonGenerator gen, SerializerProvider serializers) throws IOException {

    // Writes one object per entry, wrapping an Attr with Name and Val. Entry order follows HashMap
    // iteration and is not fixed. An empty set writes nothing.
    for (Map.Entry<String, String> entry : value.entrySet()) {
      gen.writeStartObject();
      gen.writeObjectFieldStart("Attr");
      gen.writeStringField("Name", entry.getKey());
      gen.writeStringField("Val", entry.getValue());
      gen.writeEndObject();
    }
  }
}
