// Stand-in for the Edge servers (file server): FTPS with explicit TLS and passive data connections
// through Apache FtpServer, written from the client's calls (FtpClientImpl, FtpsClient: AUTH,
// PBSZ 0, PROT P, login user + session password, passive, binary, STOR name / RETR identifier).
package net.dalnovan.stubs.edge;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.impl.DefaultFtpServerContext;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.mina.filter.executor.UnorderedThreadPoolExecutor;

/**
 * One shared home folder (a temp folder per server): uploads land there under their file name,
 * the EPSW FileShareRequest renames them to the share identifier, downloads fetch the identifier.
 */
final class FileServer {
    private final FtpServer mServer;
    private final Path mRoot;
    private final int mPort;

    FileServer(EdgeServer.Options options, Hub hub) throws Exception {
        mRoot = Files.createTempDirectory("edge-ftp-");
        Path keystore = mRoot.resolveSibling(mRoot.getFileName() + ".p12");
        try (InputStream in = FileServer.class.getResourceAsStream(Http.KEYSTORE)) {
            Files.copy(in, keystore, StandardCopyOption.REPLACE_EXISTING);
        }
        keystore.toFile().deleteOnExit();
        SslConfigurationFactory sslFactory = new SslConfigurationFactory();
        sslFactory.setKeystoreFile(keystore.toFile());
        sslFactory.setKeystoreType("PKCS12");
        sslFactory.setKeystorePassword(Http.KEYSTORE_PASSWORD);
        sslFactory.setKeyPassword(Http.KEYSTORE_PASSWORD);
        SslConfiguration ssl = sslFactory.createSslConfiguration();

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(options.host);
        data.setPassiveExternalAddress(options.host);
        data.setSslConfiguration(ssl);

        mPort = options.ftpPort != 0 ? options.ftpPort : freePort();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(options.host);
        listener.setPort(mPort);
        listener.setSslConfiguration(ssl);
        listener.setImplicitSsl(false);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        // Commands of one session run side by side (the factory's context runs them one after
        // another), so an ABOR reaches a running RETR and closes its data connection, as the
        // client's FtpsClient.interrupt expects of an FTP server.
        DefaultFtpServerContext context = new DefaultFtpServerContext() {
            private final ThreadPoolExecutor mPool = new UnorderedThreadPoolExecutor(16);

            @Override
            public ThreadPoolExecutor getThreadPoolExecutor() {
                return mPool;
            }

            @Override
            public void dispose() {
                super.dispose();
                mPool.shutdownNow();
            }
        };
        context.addListener("default", listener.createListener());
        context.setUserManager(new Users(hub, mRoot, options.ftpRate));
        mServer = new DefaultFtpServer(context);
        mServer.start();
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    int port() {
        return mPort;
    }

    Path root() {
        return mRoot;
    }

    void close() {
        mServer.stop();
        try (java.util.stream.Stream<Path> files = Files.walk(mRoot)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (Exception ignore) {
        }
    }

    /** Seed users; the password is the user's own or a session password from the login REST. */
    private static final class Users implements UserManager {
        private final Hub mHub;
        private final Path mHome;
        private final int mRate;

        Users(Hub hub, Path home, int rate) {
            mHub = hub;
            mHome = home;
            mRate = rate;
        }

        @Override
        public User getUserByName(String name) {
            if (mHub.seed().user(name) == null) return null;
            BaseUser u = new BaseUser();
            u.setName(name);
            u.setHomeDirectory(mHome.toString());
            u.setEnabled(true);
            u.setAuthorities(List.<Authority>of(new WritePermission(), new ConcurrentLoginPermission(0, 0),
                    new TransferRatePermission(mRate, mRate)));
            return u;
        }

        @Override public String[] getAllUserNames() { return mHub.seed().users.keySet().toArray(new String[0]); }
        @Override public void delete(String name) { }
        @Override public void save(User user) { }
        @Override public boolean doesExist(String name) { return mHub.seed().user(name) != null; }
        @Override public String getAdminName() { return "admin"; }
        @Override public boolean isAdmin(String name) { return false; }

        @Override
        public User authenticate(Authentication auth) throws AuthenticationFailedException {
            if (auth instanceof UsernamePasswordAuthentication) {
                UsernamePasswordAuthentication up = (UsernamePasswordAuthentication) auth;
                if (mHub.checkPassword(up.getUsername(), up.getPassword())) {
                    EdgeServer.log("FTP login " + up.getUsername());
                    return getUserByName(up.getUsername());
                }
            }
            throw new AuthenticationFailedException("Authentication failed");
        }

    }
}
