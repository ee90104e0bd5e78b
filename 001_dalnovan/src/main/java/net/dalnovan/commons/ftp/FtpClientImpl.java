/*
 * Holds the server URL and password set by onRegister and runs each transfer with a new FtpsClient
 * over an explicit-mode SSL FTPSClient. While a transfer runs, its FtpsClient is kept in
 * mFtpClients under the incident file identifier. That map is how interrupt, called from another
 * thread, reaches the running transfer. The entry is removed once the transfer returns.
 */
package net.dalnovan.commons.ftp;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.xml.message.client.FtpAddrReceived;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTPSClient;

public final class FtpClientImpl implements FtpClient {

    private static final Log LOG = LogFactory.getLog(FtpClientImpl.class);

    private URL mUrl;
    private String mPassword;
    /**
     * A concurrent map, because transfers run on pool threads while interrupt looks up entries
     * from another thread. Each identifier maps to one client, so a later transfer with the same
     * identifier replaces the entry.
     */
    private final Map<String, FtpsClient> mFtpClients = new ConcurrentHashMap<String, FtpsClient>();

    @Override
    public void onRegister(FtpAddrReceived ftpAddr) {
        try {
            mUrl = new URL(ftpAddr.getFtpUri());
            mPassword = ftpAddr.getPassword();
        } catch (MalformedURLException er) {
            // On a malformed URI the previous URL and password stay in place; if none was ever
            // registered they stay null.
            if (LOG.isErrorEnabled()) {
                LOG.error("Failed to register FtpClientImpl", er);
            }
        }
    }

    @Override
    public boolean sendFile(File file, IncidentFile incidentFile, FileProgress fileProgress) {

        FtpsClient client = new FtpsClient(new FTPSClient("ssl", false),
                mUrl, mPassword);
        mFtpClients.put(incidentFile.getIdentifier(), client);
        boolean success = client.sendFile(file, incidentFile, fileProgress);
        mFtpClients.remove(incidentFile.getIdentifier());
        return success;
    }

    @Override
    public boolean retrieveFile(IncidentFile incidentFile, File destination, FileProgress fileProgress) {
        FtpsClient client = new FtpsClient(new FTPSClient("ssl", false),
                mUrl, mPassword);
        mFtpClients.put(incidentFile.getIdentifier(), client);
        boolean ret = client.retrieveFile(incidentFile, destination, fileProgress);
        mFtpClients.remove(incidentFile.getIdentifier());
        return ret;
    }

    @Override
    public void interrupt(IncidentFile incidentFile) {
        FtpsClient client = mFtpClients.get(incidentFile.getIdentifier());
        if (client != null) {
            client.interrupt();
        }
    }
}
