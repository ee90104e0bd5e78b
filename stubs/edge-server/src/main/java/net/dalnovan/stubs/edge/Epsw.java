// Stand-in for the Edge servers (EPSW gateway): the plain TCP socket with MLAPI/1.0 framing,
// written from the client's calls (ApiSocketImpl, MessageHandlerImpl, BaseMarshaller).
package net.dalnovan.stubs.edge;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.w3c.dom.Element;

/** Accepts EPSW clients and hands each message element to the Hub. */
final class Epsw {
    private final ServerSocket mServer;
    private final Hub mHub;
    private volatile boolean mRunning = true;

    Epsw(String host, int port, Hub hub) throws IOException {
        mHub = hub;
        mServer = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread t = new Thread(this::acceptLoop, "epsw-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return mServer.getLocalPort();
    }

    void close() {
        mRunning = false;
        try {
            mServer.close();
        } catch (IOException ignore) {
        }
    }

    private void acceptLoop() {
        while (mRunning) {
            try {
                Conn c = new Conn(mServer.accept());
                Thread t = new Thread(() -> c.readLoop(), "epsw-" + c.mSocket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (mRunning) {
                    EdgeServer.log("EPSW accept failed: " + e);
                }
            }
        }
    }

    /** One client socket. Session fields are filled by the Hub during the handshake. */
    final class Conn {
        final Socket mSocket;
        private final OutputStream mOut;
        volatile long mLastReceived = System.currentTimeMillis();
        volatile long mLastPing;
        volatile boolean mClosed;
        // session, set by the Hub
        String mUsername;
        String mNonce;
        String mCapabilities;
        Seed.User mUser;
        Seed.Endpoint mEndpoint;
        boolean mRegistered;

        Conn(Socket socket) throws IOException {
            mSocket = socket;
            mOut = socket.getOutputStream();
        }

        String who() {
            return (mUsername == null ? "?" : mUsername) + "@" + mSocket.getPort();
        }

        /**
         * Frames one element: "MLAPI/1.0\r\nContent-Length: N\r\n\r\n&lt;Message&gt;...&lt;/Message&gt;",
         * N the UTF-8 byte count, nothing after the closing tag (the client reads up to it).
         */
        synchronized void send(Object element) {
            if (mClosed) return;
            byte[] payload = ("<Message>" + element + "</Message>").getBytes(StandardCharsets.UTF_8);
            byte[] head = ("MLAPI/1.0\r\nContent-Length: " + payload.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
            try {
                mOut.write(head);
                mOut.write(payload);
                mOut.flush();
                if (EdgeServer.sVerbose) {
                    EdgeServer.log(">>> " + who() + " " + element);
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (!mClosed) {
                mClosed = true;
                try {
                    mSocket.close();
                } catch (IOException ignore) {
                }
            }
        }

        private void readLoop() {
            try (InputStream in = new BufferedInputStream(mSocket.getInputStream())) {
                String payload;
                while ((payload = readFrame(in)) != null) {
                    mLastReceived = System.currentTimeMillis();
                    if (EdgeServer.sVerbose) {
                        EdgeServer.log("<<< " + who() + " " + payload);
                    }
                    Element root;
                    try {
                        root = Xml.parse(payload);
                    } catch (Exception e) {
                        EdgeServer.log("EPSW " + who() + ": unreadable XML: " + payload);
                        continue;
                    }
                    for (Element m : Xml.children(root)) {
                        try {
                            mHub.onMessage(this, m);
                        } catch (RuntimeException e) {
                            EdgeServer.log("EPSW " + who() + ": failed on " + m.getTagName() + ": " + e);
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                // socket closed
            } finally {
                close();
                mHub.onClosed(this);
            }
        }
    }

    /**
     * Reads one message. Stray newlines (the client's "\n" probes and println endings) are
     * skipped; a header block gives the byte count; a bare &lt;Message&gt; is read to its end tag.
     */
    static String readFrame(InputStream in) throws IOException {
        int c;
        do {
            c = in.read();
            if (c == -1) return null;
        } while (Character.isWhitespace(c));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (c == '<') {
            buf.write(c);
            while (!buf.toString(StandardCharsets.UTF_8).endsWith("</Message>")) {
                if ((c = in.read()) == -1) return null;
                buf.write(c);
            }
            return buf.toString(StandardCharsets.UTF_8);
        }
        buf.write(c);
        int length = -1;
        String line = readLine(in, buf);
        while (line != null && !line.isEmpty()) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
            line = readLine(in, new ByteArrayOutputStream());
        }
        if (line == null || length < 0) return null;
        byte[] body = in.readNBytes(length);
        return body.length < length ? null : new String(body, StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in, ByteArrayOutputStream buf) throws IOException {
        int c;
        while ((c = in.read()) != '\n') {
            if (c == -1) return null;
            if (c != '\r') {
                buf.write(c);
            }
        }
        return buf.toString(StandardCharsets.UTF_8).trim();
    }
}
