package net.dalnovan.vpn_controller.commands;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract superclass for all commands.
 */
abstract class AbstractCommand implements Command {
    private static final Log LOG = LogFactory.getLog(AbstractCommand.class);
    /**
     * Every command line ends with the platform line separator, so the CLI reads each command as
     * one input line.
     */
    private static final String CARRIAGE_RETURN = System.getProperty("line.separator");

    /**
     * Executes a command for the Cisco AnyConnect VPN CLI.
     *
     * @param cliCommand the VPN CLI command
     * @param vpnCliOutputStream the stream that writes to the VPN CLI
     * @return true if the command was processed; false if an {@link IOException} occurred.
     */
    boolean executeCliCommand(String cliCommand, OutputStream vpnCliOutputStream) {
        boolean isProcessed = false;

        try {
            vpnCliOutputStream.write(cliCommand.getBytes(Charset.defaultCharset()));
            vpnCliOutputStream.write(CARRIAGE_RETURN.getBytes(Charset.defaultCharset()));
            // Flushing sends the line to the CLI now instead of leaving it in a buffer until a
            // later write.
            vpnCliOutputStream.flush();
            isProcessed = true;
        } catch (IOException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Failed to execute VPN CLI command", e);
            }
        }

        return isProcessed;
    }
}
