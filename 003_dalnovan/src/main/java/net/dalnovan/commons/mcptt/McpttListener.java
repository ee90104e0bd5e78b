/*
 * Callback contract for receiving incoming MCPTT audio transmission messages.
 */
package net.dalnovan.commons.mcptt;

import net.dalnovan.commons.xml.message.McpttAudioTx;

public interface McpttListener {

    void onMcpttAudioTx(McpttAudioTx intent);
}
