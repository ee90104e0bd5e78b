/*
 * Field-less message identified only by the DatabaseTransferComplete type it returns.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;

public class DatabaseTransferComplete implements Message
{
    @Override
    public MessageType getMessageType()
    {
        return MessageType.DatabaseTransferComplete;
    }
}
