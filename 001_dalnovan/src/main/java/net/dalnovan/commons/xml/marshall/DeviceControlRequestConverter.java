/*
 * Simple XML converter that writes a DevControl as an element named after its message type, with
 * Name and Val children. BaseMarshaller binds it to BinaryControl.
 */
package net.dalnovan.commons.xml.marshall;

import net.dalnovan.commons.data.DevControl;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DeviceControlRequestConverter implements Converter<DevControl> {

    @Override
    public DevControl read(InputNode node) throws Exception {
        return null;
    }

    /**
     * A null name or value leaves out that child, and Name is always written before Val.
     */
    @Override
    public void write(OutputNode node, DevControl value) throws Exception {
        OutputNode child;
        OutputNode fileNode = node.getChild(value.getMessageType().toString());
        
        if (value.getName() != null){
            child = fileNode.getChild("Name");
            child.setValue(value.getName());
        }

        if (value.getVal() != null){
            child = fileNode.getChild("Val");
            child.setValue(value.getVal());
        }
    }
}
