/*
 * Simple XML converter that writes a BaseFile as an element named after its message type. The
 * element holds one child for each field that is set. BaseMarshaller binds the four file request
 * classes to this converter, so those messages are written through write.
 */
package net.dalnovan.commons.xml.marshall;

import net.dalnovan.commons.xml.message.BaseFile;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class BaseFileConverter implements Converter<BaseFile> {

    @Override
    public BaseFile read(InputNode node) throws Exception {
        return null;
    }
    
    /**
     * Children appear in the order of the checks below, and a null field is omitted rather than
     * written empty. For example, a request with only identifier "a1" and title "t" writes
     * Identifier then Title inside the type element. The type element itself is a child of the
     * node Simple passes in.
     */
    @Override
    public void write(OutputNode node, BaseFile value) throws Exception {
        OutputNode child;
        OutputNode fileNode = node.getChild(value.getMessageType().toString());
        
        if (value.getIdentifier() != null){
            child = fileNode.getChild("Identifier");
            child.setValue(value.getIdentifier());
        }

        if (value.getDescription() != null){
            child = fileNode.getChild("Description");
            child.setValue(value.getDescription());
        }

        if (value.getLocation() != null){
            child = fileNode.getChild("Location");
            child.setValue(value.getLocation());
        }
        
        if (value.getTimestamp() != null){
            child = fileNode.getChild("Timestamp");
            child.setValue(value.getTimestamp());
        }

        if (value.getSourceEndpointId() != null){
            child = fileNode.getChild("SourceEndpointId");
            child.setValue(value.getSourceEndpointId());
        }
        
        if (value.getDestination() != null){
            child = fileNode.getChild("Destination");
            child.setValue(value.getDestination());
        }

        if (value.getTitle() != null){
            child = fileNode.getChild("Title");
            child.setValue(value.getTitle());
        }

        if (value.getSize() != null){
            child = fileNode.getChild("Size");
            child.setValue(value.getSize());
        }
        
        // UNKNOWN counts as unset, so only a known state is written, using the enum's toString.
        if (value.getDownloadState() != null && !value.getDownloadState().equals(BaseFile.DownloadState.UNKNOWN)){
            child = fileNode.getChild("DownloadState");
            child.setValue(value.getDownloadState().toString());
        }
        
        if (value.getStatus() != null){
            child = fileNode.getChild("Status");
            child.setValue(value.getStatus());
        }

        if (value.getProgress() != null){
            child = fileNode.getChild("Progress");
            child.setValue(value.getProgress());
        }
    }
}
