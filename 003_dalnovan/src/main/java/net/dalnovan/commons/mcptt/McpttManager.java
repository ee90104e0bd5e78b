/*
 * Contract for sending MCPTT audio transmission responses and registering listeners that receive
 * incoming audio transmission messages.
 */
package net.dalnovan.commons.mcptt;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.McpttAudioTxResponse;

public interface McpttManager {

    void sendMcpttAudioTxResponse(McpttAudioTxResponse response) throws ServiceException;

    void addListener(McpttListener listener);

}
