/*
 * Writes a DevControl as an object with exactly one field, whose name is the text of the control's
 * message type and whose value is the control itself. The control therefore appears nested one
 * level inside DevCntrl.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import net.dalnovan.commons.data.DevControl;

public class DeviceControlRequestMarshaller extends JsonSerializer<DevControl> {

    @Override
    public void serialize(DevControl value,
                          JsonGenerator gen,
                          SerializerProvider serializers) throws IOException {
        gen.writeStartObject();
        gen.writeObjectField(value.getMessageType().toString(), value);
        gen.writeEndObject();
    }
}
