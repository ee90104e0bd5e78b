/*
 * Moves incident files over FTP once onRegister has supplied the server address and password.
 * Transfers report success as a boolean, and interrupt cancels the transfer of one file.
 */
package net.dalnovan.commons.ftp;

import java.io.File;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.xml.message.client.FtpAddrReceived;

public interface FtpClient {

    void onRegister(FtpAddrReceived ftpAddr);

    boolean sendFile(File file, IncidentFile incidentFile, FileProgress fileProgress);

    boolean retrieveFile(IncidentFile incidentFile, File destination, FileProgress fileProgress);

    void interrupt(IncidentFile incidentFile);

}
