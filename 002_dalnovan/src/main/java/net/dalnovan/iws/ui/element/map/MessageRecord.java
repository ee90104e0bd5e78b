/*
 * Pairs a received datagram with its sender's identity; MapBridge.sendTextMessages reads content
 * and timestamp from the first and organization, uuid and label from the second.
 */
package net.dalnovan.iws.ui.element.map;

import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.data.Identity;

final class MessageRecord
{
    private final Datagram datagram;
    private final Identity identity;

    public MessageRecord(Datagram datagram, Identity identityOfSender)
    {
        this.datagram = datagram;
        this.identity = identityOfSender;
    }

    public final Datagram getDatagram()
    {
        return datagram;
    }

    public final Identity getIdentity()
    {
        return identity;
    }
}
