// Stand-in for the Edge servers (EPSW gateway, connection server REST, TIM, update server, file
// server), written from the client's calls: one command or one in-process object starts them all
// on 127.0.0.1, with the seed data from seed.json and an operator console on stdin.
package net.dalnovan.stubs.edge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.stubs.edge.Epsw.Conn;

/**
 * {@code EdgeServer server = EdgeServer.start(options); server.epswPort(); ... server.close();}
 */
public final class EdgeServer implements AutoCloseable {

    static volatile boolean sVerbose;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** Command-line options; a port of 0 picks a free one. */
    public static final class Options {
        public String host = "127.0.0.1";
        public int epswPort = 9900;
        public int httpPort = 8080;
        public int httpsPort = 8443;
        public int ftpPort = 2121;
        public int sipPort = 5060;
        public int videoPort = 20000;
        public String rtspBase = "rtsp://127.0.0.1:8554";
        public String seed;
        public String hash = "SHA256";
        public String apiVersion = "1.10";
        public int keepAliveWait = 30;
        public int keepAliveTimeout = 10;
        public int inviteTimeout = 60;
        public int ftpRate = 0;
        public String updateVersion = "99.0.0.0";
        public boolean console = true;
        public boolean verbose;

        public static Options parse(String... args) {
            Options o = new Options();
            for (int i = 0; i < args.length; i++) {
                String a = args[i];
                String v = i + 1 < args.length ? args[i + 1] : null;
                switch (a) {
                    case "--epsw-port": o.epswPort = Integer.parseInt(v); i++; break;
                    case "--http-port": o.httpPort = Integer.parseInt(v); i++; break;
                    case "--https-port": o.httpsPort = Integer.parseInt(v); i++; break;
                    case "--ftp-port": o.ftpPort = Integer.parseInt(v); i++; break;
                    case "--sip-port": o.sipPort = Integer.parseInt(v); i++; break;
                    case "--seed": o.seed = v; i++; break;
                    case "--hash": o.hash = v; i++; break;
                    case "--api-version": o.apiVersion = v; i++; break;
                    case "--keepalive-wait": o.keepAliveWait = Integer.parseInt(v); i++; break;
                    case "--keepalive-timeout": o.keepAliveTimeout = Integer.parseInt(v); i++; break;
                    case "--invite-timeout": o.inviteTimeout = Integer.parseInt(v); i++; break;
                    case "--ftp-rate": o.ftpRate = Integer.parseInt(v); i++; break;
                    case "--update-version": o.updateVersion = v; i++; break;
                    case "--rtsp-base": o.rtspBase = v; i++; break;
                    case "--no-console": o.console = false; break;
                    case "--verbose": o.verbose = true; break;
                    default: throw new IllegalArgumentException("Unknown option " + a + "\n" + USAGE);
                }
            }
            return o;
        }
    }

    static final String USAGE = "options: --epsw-port N --http-port N --https-port N --ftp-port N (0 = free port)"
            + " --seed FILE --hash SHA256|SHA1|MD5|... --api-version 1.10 --keepalive-wait S --keepalive-timeout S"
            + " --invite-timeout S --update-version A.B.C.D --sip-port N --rtsp-base URL --no-console --verbose";

    private final Options mOptions;
    private final Hub mHub;
    private final Epsw mEpsw;
    private final Http mHttp;
    private final FileServer mFiles;

    private EdgeServer(Options options) throws Exception {
        mOptions = options;
        sVerbose = options.verbose;
        mHub = new Hub(Seed.load(options.seed), options);
        mFiles = new FileServer(options, mHub);
        mHub.mFtpRoot = mFiles.root();
        mHub.mFtpPort = mFiles.port();
        mEpsw = new Epsw(options.host, options.epswPort, mHub);
        mHttp = new Http(options, mHub);
        mHttp.mEpswPort = mEpsw.port();
    }

    public static EdgeServer start(Options options) throws Exception {
        return new EdgeServer(options);
    }

    public static EdgeServer start(String... args) throws Exception {
        Options o = Options.parse(args);
        o.console = false;
        return new EdgeServer(o);
    }

    public int epswPort() {
        return mEpsw.port();
    }

    public int httpPort() {
        return mHttp.httpPort();
    }

    public int httpsPort() {
        return mHttp.httpsPort();
    }

    public int ftpPort() {
        return mFiles.port();
    }

    /** The update manifest URL to give the client (pref update.config:update.repo.url). */
    public String updateUrl() {
        return "https://" + mOptions.host + ":" + httpsPort() + "/update.json";
    }

    /** Runs one operator console line (see README); returns what it printed. */
    public String command(String line) {
        List<String> t = tokens(line);
        if (t.isEmpty()) return "";
        String user = t.size() > 1 ? t.get(1) : null;
        switch (t.get(0)) {
            case "usermsg":
                if (t.size() < 4) return "usage: usermsg <user> <title> <text> [Info|Warning|Error]";
                return sent(mHub.sendToUser(user, Hub.userMessage(t.size() > 4 ? t.get(4) : "Info", t.get(2), t.get(3))), user);
            case "channels": {
                if (t.size() < 3) return "usage: channels <user> <incidentId> [endpointId]";
                Hub.Incident inc = mHub.incident(t.get(2));
                Seed.Endpoint e = null;
                for (Seed.Endpoint x : mHub.seed().endpoints.values()) {
                    if (t.size() > 3 ? x.id.equals(t.get(3)) : e == null && !x.channels.isEmpty()) {
                        e = x;
                    }
                }
                if (inc == null || e == null || e.channels.isEmpty()) return "no such incident or multichannel endpoint";
                return sent(mHub.sendToUser(user, mHub.channelRequest(inc, e)), user);
            }
            case "cancel":
                if (t.size() < 3) return "usage: cancel <incidentId> <endpointId>";
                return mHub.cancelInvitation(t.get(1), t.get(2)) ? "done" : "no open invitation of " + t.get(2) + " to " + t.get(1);
            case "disconnect":
                if (user == null) return "usage: disconnect <user> [cause]";
                boolean any = mHub.sendToUser(user, Xml.el("Disconnect")
                        .add("Cause", t.size() > 2 ? t.get(2) : "Disconnected by the operator"));
                closeUser(user);
                return sent(any, user);
            case "drop":
                return user == null ? "usage: drop <user>" : sent(closeUser(user), user);
            case "mcptt":
                if (t.size() < 3) return "usage: mcptt <user> <uri> [true|false]";
                return sent(mHub.sendToUser(user, Xml.el("MCPTTAudioTx").add("Uri", t.get(2))
                        .add("Enabled", t.size() > 3 ? t.get(3) : "true")), user);
            case "talk": // a remote talker (e.g. the radio) in an incident: ConduitFlowStatus RxActive to the members
                if (t.size() < 5) return "usage: talk <incidentId> <endpointId> radio|icom on|off";
                return mHub.talk(t.get(1), t.get(2), t.get(3), "on".equals(t.get(4))) ? "done" : "no such incident";
            case "list":
                return mHub.describe();
            case "verbose":
                sVerbose = !sVerbose;
                return "verbose " + sVerbose;
            case "help":
                return "commands: usermsg <user> <title> <text> [type] | channels <user> <incidentId> [endpointId]"
                        + " | cancel <incidentId> <endpointId> | disconnect <user> [cause] | drop <user>"
                        + " | mcptt <user> <uri> [true|false] | talk <incidentId> <endpointId> radio|icom on|off"
                        + " | list | verbose | quit";
            default:
                return "unknown command, try help";
        }
    }

    private boolean closeUser(String user) {
        boolean any = false;
        for (Conn c : mHub.conns()) {
            if (user.equals(c.mUsername)) {
                c.close();
                any = true;
            }
        }
        return any;
    }

    private static String sent(boolean ok, String user) {
        return ok ? "done" : "user " + user + " is not connected";
    }

    /** Splits on spaces, keeping "quoted text" together. */
    static List<String> tokens(String line) {
        List<String> list = new ArrayList<>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (char ch : line.trim().toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                cur = cur == null ? new StringBuilder() : cur;
            } else if (ch == ' ' && !quoted) {
                if (cur != null) {
                    list.add(cur.toString());
                    cur = null;
                }
            } else {
                cur = (cur == null ? new StringBuilder() : cur).append(ch);
            }
        }
        if (cur != null) {
            list.add(cur.toString());
        }
        return list;
    }

    @Override
    public void close() {
        mEpsw.close();
        mHub.close();
        mHttp.close();
        mFiles.close();
    }

    static void log(String s) {
        System.out.println(LocalTime.now().format(TIME) + " " + s);
    }

    public static void main(String[] args) throws Exception {
        Options o = Options.parse(args);
        EdgeServer server = start(o);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("Edge stand-in servers on " + o.host + ": EPSW " + server.epswPort()
                + ", HTTP " + server.httpPort() + " (/cs/rest, TIM), HTTPS " + server.httpsPort()
                + " (update " + server.updateUrl() + "), FTPS " + server.ftpPort());
        System.out.println("users: " + String.join(", ", server.mHub.seed().users.keySet()) + " ; type help for commands");
        if (!o.console) {
            Thread.currentThread().join();
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("quit")) break;
            String out = server.command(line);
            if (!out.isEmpty()) {
                System.out.println(out);
            }
        }
        if (line == null) { // stdin closed (started in the background): keep serving
            Thread.currentThread().join();
        }
        System.exit(0);
    }
}
