// Stand-in for the Edge servers (EPSW gateway): the handshake, directory dump and the incident,
// member, conduit, datagram and talkgroup state the client's messages drive, with pushes to every
// connected client. Written from the client's calls (EpswHandshake, Handshake*Listener,
// session listeners, message readers and marshalled message classes).
package net.dalnovan.stubs.edge;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

import net.dalnovan.stubs.edge.Epsw.Conn;

final class Hub {

    static final class Member {
        String id, name, agency, type, capability, iconIndex, controllable, location;
        String status = "Accepted";
        String channel;      // "id:urlencoded-name" as the client splits it
        String callSign;
        String radioMonitor; // DevCntrl RadioMonitor value
        ScheduledFuture<?> timeout;
    }

    static final class Incident {
        String id, name, creator;
        boolean secure, autoMap, talkgroup;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Set<String> videos = new HashSet<>(); // video conduit names (= member endpoint ids)
    }

    static final class SharedFile {
        String id, incidentId, title, source, timestamp;
        long size;
    }

    private final Seed mSeed;
    private final EdgeServer.Options mOptions;
    private final List<Conn> mConns = new CopyOnWriteArrayList<>();
    private final Map<String, Incident> mIncidents = new LinkedHashMap<>();
    private final Map<String, SharedFile> mFiles = new LinkedHashMap<>();
    private final Map<String, Set<String>> mSessionPasswords = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> mBlocked = new HashMap<>(); // blocker -> blocked ids
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, String> mFloors = new HashMap<>(); // user -> last MCPTT FloorGranted answer
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "edge-hub-timer");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 1001;
    private int mNextVideoPort = 0;
    Path mFtpRoot;
    int mFtpPort;

    Hub(Seed seed, EdgeServer.Options options) {
        mSeed = seed;
        mOptions = options;
        for (Seed.IncidentSeed s : seed.incidents) {
            Incident inc = newIncident(s.name, s.creator, s.secure, false, false);
            for (String id : s.members) {
                addMember(inc, id, "Accepted");
            }
        }
        for (Seed.Talkgroup tg : seed.talkgroups.values()) {
            if (tg.active) {
                talkgroupOnline(tg);
            }
        }
        mTimer.scheduleAtFixedRate(this::keepAliveTick, 1, 1, TimeUnit.SECONDS);
    }

    Seed seed() {
        return mSeed;
    }

    void close() {
        mTimer.shutdownNow();
        for (Conn c : mConns) {
            c.close();
        }
    }

    // ------------------------------------------------------------------ sessions and passwords

    /** A one-time session password, handed out by the login REST and accepted by EPSW and FTP. */
    String issueSessionPassword(String username) {
        String pw = hex(8);
        mSessionPasswords.computeIfAbsent(username, k -> ConcurrentHashMap.newKeySet()).add(pw);
        return pw;
    }

    List<String> passwordsOf(String username) {
        List<String> list = new ArrayList<>();
        Seed.User u = mSeed.user(username);
        if (u != null) {
            list.add(u.password);
            list.addAll(mSessionPasswords.getOrDefault(username, Set.of()));
        }
        return list;
    }

    boolean checkPassword(String username, String password) {
        return password != null && passwordsOf(username).contains(password);
    }

    boolean isOnline(String endpointId) {
        for (Conn c : mConns) {
            if (c.mRegistered && c.mEndpoint.id.equals(endpointId)) return true;
        }
        return false;
    }

    List<Conn> conns() {
        return new ArrayList<>(mConns);
    }

    // ------------------------------------------------------------------ incoming messages

    synchronized void onMessage(Conn c, Element m) {
        String type = m.getTagName();
        if (!c.mRegistered) {
            handshake(c, m, type);
            return;
        }
        switch (type) {
            case "KeepAliveRequest": c.send(Xml.el("KeepAliveResponse")); break;
            case "KeepAliveResponse": break;
            case "Disconnect":
                EdgeServer.log("EPSW " + c.who() + " disconnects: " + Xml.text(m, "Cause"));
                c.close();
                break;
            case "CreateIncidentNet": createIncident(c, m); break;
            case "InviteMember": invite(c, m); break;
            case "AcceptInvitation": answer(c, m, true); break;
            case "RejectInvitation": answer(c, m, false); break;
            case "IgnoreInvitation":
                EdgeServer.log("EPSW " + c.who() + " ignores the invitation to " + Xml.text(m, "IncidentNetId"));
                break;
            case "RemoveMember": removeMember(c, m); break;
            case "MoveMember": moveMember(c, m); break;
            case "ConduitDatagram": datagram(c, m); break;
            case "ConduitFlowStatus": flowStatus(c, m); break;
            case "ConduitAssociateControl":
            case "ConduitDisassociateControl":
                c.send(Xml.el("ConduitControlAssociationStatus").add("IncidentNetId", Xml.text(m, "IncidentNetId"))
                        .add("Conduit", Xml.text(m, "Conduit"))
                        .add("Control", type.startsWith("ConduitAssociate") ? Xml.text(m, "Control") : ""));
                EdgeServer.log("EPSW " + c.who() + " " + type + " " + Xml.text(m, "Conduit") + " "
                        + Xml.text(m, "Control") + " in " + Xml.text(m, "IncidentNetId"));
                break;
            case "CreateIncidentNetConduit": createVideoShare(c, m); break;
            case "DeleteIncidentNetConduit": deleteVideoShare(m); break;
            case "DeviceControlRequest": deviceControl(m); break;
            case "SelectExternalChannel": selectChannel(m); break;
            case "SendDTMFDigits":
                EdgeServer.log("EPSW " + c.who() + " DTMF '" + Xml.text(m, "ToneSequence") + "' to "
                        + Xml.text(m, "EndpointId") + " in " + Xml.text(m, "IncidentNetId"));
                break;
            case "ReportEndpoint": reportEndpoint(c, m); break;
            case "GetToken": {
                String token = hex(16);
                String guid = UUID.randomUUID().toString();
                mTokens.put(guid, token);
                c.send(Xml.el("GetTokenResponse").add("Uri", c.mEndpoint.id).add("Guid", guid)
                        .add("Nonce", Xml.text(m, "Nonce")).add("Token", token));
                break;
            }
            case "ValidateToken": {
                boolean ok = Xml.text(m, "Token") != null && Xml.text(m, "Token").equals(mTokens.get(Xml.text(m, "Guid")));
                c.send(Xml.el("ValidateTokenResponse").add("Uri", Xml.text(m, "Uri")).add("Guid", Xml.text(m, "Guid"))
                        .add("Nonce", Xml.text(m, "Nonce")).add("Status", ok ? "PASS" : "FAIL"));
                break;
            }
            case "MCPTTAudioTxResponse":
                mFloors.put(c.mUsername, Xml.text(m, "FloorGranted"));
                EdgeServer.log("EPSW " + c.who() + " MCPTT floor granted: " + Xml.text(m, "FloorGranted"));
                break;
            default:
                EdgeServer.log("EPSW " + c.who() + " sent " + type + " (logged only)");
        }
    }

    synchronized void onClosed(Conn c) {
        mConns.remove(c);
        if (c.mRegistered) {
            EdgeServer.log("EPSW " + c.who() + " closed");
            c.mRegistered = false;
            if (!isOnline(c.mEndpoint.id)) {
                broadcast(updateEndpoint(c.mEndpoint));
            }
        }
    }

    // ------------------------------------------------------------------ handshake

    private void handshake(Conn c, Element m, String type) {
        switch (type) {
            case "Connect":
                c.mUsername = Xml.text(m, "Username");
                c.mCapabilities = Xml.text(m, "RequestedCapabilities");
                challenge(c);
                break;
            case "ChallengeResponse":
                if (c.mNonce != null && verify(c, Xml.text(m, "Response"))) {
                    register(c);
                } else {
                    // a second Challenge is the client's sign of bad credentials
                    EdgeServer.log("EPSW " + c.who() + " failed the challenge");
                    challenge(c);
                }
                break;
            case "KeepAliveRequest":
                c.send(Xml.el("KeepAliveResponse"));
                break;
            case "Disconnect":
                c.close();
                break;
            default:
                EdgeServer.log("EPSW " + c.who() + " sent " + type + " before the handshake");
        }
    }

    private void challenge(Conn c) {
        c.mNonce = hex(16);
        c.send(Xml.el("Challenge").add("Nonce", c.mNonce).add("Hash", mOptions.hash));
    }

    /** Base64(hash("user:nonce:password")), the hash named in the Challenge (SHA256 etc.). */
    private boolean verify(Conn c, String response) {
        if (response == null || mSeed.user(c.mUsername) == null) return false;
        String alg = mOptions.hash.toUpperCase().replace("SHA", "SHA-"); // SHA256 -> SHA-256, MD5 stays
        for (String pw : passwordsOf(c.mUsername)) {
            try {
                byte[] d = MessageDigest.getInstance(alg)
                        .digest((c.mUsername + ":" + c.mNonce + ":" + pw).getBytes(StandardCharsets.UTF_8));
                if (Base64.getEncoder().encodeToString(d).equals(response.trim())) return true;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    private void register(Conn c) {
        c.mUser = mSeed.user(c.mUsername);
        c.mEndpoint = mSeed.endpoints.get(c.mUser.endpointId);
        Seed.Endpoint e = c.mEndpoint;
        Xml hierarchy = Xml.el("Hierarchy");
        for (int i = 0; i < e.hierarchy.size() && i < 3; i++) {
            hierarchy.add("Level" + (i + 1), e.hierarchy.get(i));
        }
        c.send(Xml.el("RegisteredExtApp").add("Id", e.id).add("Type", e.type).add("Agency", e.agency)
                .add("Name", e.name).add("KeepAliveWait", mOptions.keepAliveWait)
                .add("KeepAliveTimeout", mOptions.keepAliveTimeout).add("Controls", "ExternalPTT")
                .add("AllowedCapabilities", c.mCapabilities == null ? "" : c.mCapabilities)
                .add("ApiVersion", mOptions.apiVersion)
                .add(Xml.el("Options").add("VideoSetupProtocol", "RTSP")).add(hierarchy)
                .attr("GeoCoords", e.location).add("MaxVideoBitrate", "2000").add("McpttMode", "false")
                .add("ServerVersion", mSeed.serverVersion));
        c.send(Xml.el("DatabaseTransferBegin"));
        boolean wasOnline = isOnline(e.id);
        c.mRegistered = true;
        mConns.add(c);
        for (Seed.Endpoint ep : mSeed.endpoints.values()) {
            c.send(endpointXml("DefineEndpoint", ep));
        }
        for (Incident inc : mIncidents.values()) {
            c.send(defineIncident(inc));
            for (Member mem : inc.members.values()) {
                c.send(memberXml(inc, mem));
            }
            for (String v : inc.videos) {
                c.send(videoConduit(inc, v, null));
            }
        }
        c.send(Xml.el("DatabaseTransferComplete"));
        EdgeServer.log("EPSW " + c.who() + " logged in as " + e.id);
        if (!wasOnline) {
            broadcastExcept(c, updateEndpoint(e));
        }
        c.send(Xml.el("CreateGlobalConduit").add("Name", "sip").add("Type", "audio")
                .add("Flow", "sip:" + c.mUsername + "@" + mOptions.host + ":" + mOptions.sipPort));
        // java.net.URL has no ftps handler, so the client can only read an ftp:// URL; it always
        // speaks explicit TLS (FTPSClient "ssl") to it.
        c.send(Xml.el("CreateGlobalConduit").add("Name", "ftp").add("Type", "file")
                .add("Flow", "ftp://" + c.mUsername + "@" + mOptions.host + ":" + mFtpPort + "/"));
        for (Incident inc : mIncidents.values()) {
            Member mem = inc.members.get(e.id);
            if (mem != null && "Invited".equals(mem.status)) {
                c.send(Xml.el("InviteMember").add("EndpointId", e.id).add("IncidentNetId", inc.id)
                        .add("InvitingEndpointId", inc.creator));
            }
        }
    }

    // ------------------------------------------------------------------ XML for pushes

    private Xml endpointXml(String type, Seed.Endpoint e) {
        Xml h = Xml.el("Hierarchy");
        for (int i = 0; i < e.hierarchy.size() && i < 3; i++) {
            h.add("Level" + (i + 1), e.hierarchy.get(i));
        }
        boolean up = !e.isIws() || isOnline(e.id);
        Xml x = Xml.el(type).add("EndpointId", e.id);
        if (type.equals("DefineEndpoint")) {
            x.add("Type", e.type).add("Agency", e.agency);
        }
        x.add("Name", e.name).add("Status", up ? "up" : "down").add("IconIndex", e.iconIndex)
                .add("Secured", "false").add("Controllable", e.controllable).add("Capability", e.capability)
                .add("GroupId", e.group == null ? null : e.agency + "/" + e.group).add("GroupName", e.group);
        if (type.equals("DefineEndpoint")) {
            x.add(h);
        }
        return x.attr("GeoCoords", e.location);
    }

    private Xml updateEndpoint(Seed.Endpoint e) {
        return endpointXml("UpdateEndpoint", e);
    }

    private Xml defineIncident(Incident inc) {
        Seed.Endpoint creator = mSeed.endpoints.get(inc.creator);
        return Xml.el("DefineIncidentNet").add("IncidentNetId", inc.id)
                .add("Agency", creator == null ? "" : creator.agency)
                .add("EndpointName", creator == null ? inc.creator : creator.name)
                .add("IncidentNetName", Xml.enc(inc.name)).add("Secure", inc.secure)
                .add(Xml.el("Conduit").add("Name", "radio").add("Type", "audio"))
                .add(Xml.el("Conduit").add("Name", "icom").add("Type", "audio"))
                .add("Talkgroup", inc.talkgroup).add("AutoMap", inc.autoMap);
    }

    private Xml memberXml(Incident inc, Member m) {
        Xml x = Xml.el("UpdateIncidentNetMember").add("IncidentNetId", inc.id).add("EndpointId", m.id)
                .add("Type", m.type).add("Agency", m.agency).add("Name", m.name).add("IconIndex", m.iconIndex)
                .add("Secured", "false").add("Controllable", m.controllable).add("Capability", m.capability)
                .add("CallSign", m.callSign).add("Status", m.status).add("Channel", m.channel);
        if (m.radioMonitor != null) {
            x.add(Xml.el("DevCntrl").add(Xml.el("BinaryCntrl").add("Name", "RadioMonitor").add("Val", m.radioMonitor)));
        }
        return x.attr("GeoCoords", m.location);
    }

    private Xml videoConduit(Incident inc, String name, String flow) {
        return Xml.el("UpdateIncidentNetConduit").add("IncidentNetId", inc.id).add("EndpointId", name)
                .add("Name", name).add("Conduit", name).add("Type", "video").add("Flow", flow)
                .add("FlowState", flow == null ? "notstarted" : "connected").add("RxEnable", flow != null);
    }

    private Xml fileDatagram(SharedFile f, String type, String status) {
        // Size in KB, as the client reads it (download progress, file tooltip)
        Xml o = Xml.el(type).add("Identifier", f.id).add("Title", f.title).add("Size", (f.size + 1023) / 1024)
                .add("Timestamp", f.timestamp).add("SourceEndpointId", f.source).add("Location", f.title)
                .add("Description", f.title).add("Status", status);
        return Xml.el("ConduitDatagram").add("IncidentNetId", f.incidentId).add("SourceEndpointId", f.source)
                .add("Conduit", "file").add(Xml.el("Object").add(o));
    }

    static Xml userMessage(String type, String title, String text) {
        return Xml.el("UserMessage").add("Type", type).add("Title", Xml.enc(title)).add("Text", Xml.enc(text))
                .add("Buttons", "OK").add("KeepOnTop", "false").add("RequestId", System.currentTimeMillis() % 100000);
    }

    // ------------------------------------------------------------------ sending

    void broadcast(Object xml) {
        broadcastExcept(null, xml);
    }

    private void broadcastExcept(Conn except, Object xml) {
        for (Conn c : mConns) {
            if (c != except && c.mRegistered) {
                c.send(xml);
            }
        }
    }

    private void sendTo(String endpointId, Object xml) {
        for (Conn c : mConns) {
            if (c.mRegistered && c.mEndpoint.id.equals(endpointId)) {
                c.send(xml);
            }
        }
    }

    /** To connections of accepted members of the incident, except one connection. */
    private void sendToMembers(Incident inc, Conn except, Object xml) {
        for (Conn c : mConns) {
            Member m = inc.members.get(c.mRegistered ? c.mEndpoint.id : "");
            if (c != except && m != null && "Accepted".equals(m.status)) {
                c.send(xml);
            }
        }
    }

    /** Sends to the connections of one user; false if none is logged in. */
    synchronized boolean sendToUser(String username, Object xml) {
        boolean sent = false;
        for (Conn c : mConns) {
            if (c.mRegistered && c.mUsername.equals(username)) {
                c.send(xml);
                sent = true;
            }
        }
        return sent;
    }

    // ------------------------------------------------------------------ incidents and members

    private Incident newIncident(String name, String creator, boolean secure, boolean autoMap, boolean talkgroup) {
        Incident inc = new Incident();
        inc.id = (talkgroup ? "tg-" : "inc-") + mNextId++;
        inc.name = name;
        inc.creator = creator;
        inc.secure = secure;
        inc.autoMap = autoMap;
        inc.talkgroup = talkgroup;
        mIncidents.put(inc.id, inc);
        return inc;
    }

    private Member addMember(Incident inc, String endpointId, String status) {
        Seed.Endpoint e = mSeed.endpoints.get(endpointId);
        if (e == null) return null;
        Member m = new Member();
        m.id = e.id;
        m.name = e.name;
        m.agency = e.agency;
        m.type = e.type;
        m.capability = e.capability;
        m.iconIndex = e.iconIndex;
        m.controllable = e.controllable;
        m.location = e.location;
        m.status = status;
        inc.members.put(m.id, m);
        if ("true".equals(e.controllable) && e.has("radio")) {
            m.radioMonitor = "false"; // a controllable radio offers the RadioMonitor device control
        }
        if ("Accepted".equals(status) && e.has("video")) {
            inc.videos.add(m.id);
        }
        return m;
    }

    private void createIncident(Conn c, Element m) {
        String name = java.net.URLDecoder.decode(String.valueOf(Xml.text(m, "Name")), StandardCharsets.UTF_8);
        for (Incident inc : mIncidents.values()) {
            if (inc.name.equalsIgnoreCase(name)) {
                c.send(userMessage("Error", "Incident", "An incident named " + name + " already exists."));
                return;
            }
        }
        Incident inc = newIncident(name, c.mEndpoint.id, Boolean.parseBoolean(Xml.text(m, "Secured")),
                Boolean.parseBoolean(Xml.text(m, "AutoMap")), false);
        Member me = addMember(inc, c.mEndpoint.id, "Accepted");
        EdgeServer.log("EPSW incident " + inc.id + " '" + name + "' created by " + c.mEndpoint.id);
        broadcast(defineIncident(inc));
        broadcast(memberXml(inc, me));
    }

    private void invite(Conn c, Element m) {
        Incident inc = mIncidents.get(Xml.text(m, "IncidentNetId"));
        Seed.Endpoint e = mSeed.endpoints.get(Xml.text(m, "EndpointId"));
        if (inc == null || e == null) {
            c.send(userMessage("Error", "Invite", "Unknown incident or endpoint."));
            return;
        }
        String inviter = Xml.text(m, "InvitingEndpointId");
        String channel = Xml.text(m, "Channel"); // the client always writes one; 0 = none chosen
        inviteEndpoint(inc, e, inviter == null ? c.mEndpoint.id : inviter,
                channel == null || channel.isEmpty() || channel.equals("0") ? null : channel,
                Xml.text(m, "Destination"), c);
    }

    private void inviteEndpoint(Incident inc, Seed.Endpoint e, String inviter, String channel, String destination, Conn by) {
        Member old = inc.members.get(e.id);
        if (old != null && "Accepted".equals(old.status)) return;
        if (e.isIws()) {
            Member mem = addMember(inc, e.id, "Invited");
            broadcast(memberXml(inc, mem));
            sendTo(e.id, Xml.el("InviteMember").add("EndpointId", e.id).add("IncidentNetId", inc.id)
                    .add("InvitingEndpointId", inviter));
            if (!inc.talkgroup && mOptions.inviteTimeout > 0) {
                mem.timeout = mTimer.schedule(() -> inviteTimedOut(inc.id, e.id), mOptions.inviteTimeout, TimeUnit.SECONDS);
            }
            EdgeServer.log("EPSW " + e.id + " invited to " + inc.id + " by " + inviter);
        } else if (!e.channels.isEmpty() && channel == null && by != null) {
            Member mem = addMember(inc, e.id, "Invited");
            broadcast(memberXml(inc, mem));
            by.send(channelRequest(inc, e));
        } else {
            Member mem = addMember(inc, e.id, "Accepted");
            if (channel != null && e.channels.containsKey(channel)) {
                mem.channel = channel + ":" + Xml.enc(e.channels.get(channel));
            }
            mem.callSign = destination;
            acceptedPush(inc, mem);
        }
    }

    Xml channelRequest(Incident inc, Seed.Endpoint e) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> ch : e.channels.entrySet()) {
            sb.append(sb.length() == 0 ? "" : " ").append(ch.getKey()).append(':').append(Xml.enc(ch.getValue()));
        }
        return Xml.el("RequestExternalChannelSelection").add("IncidentNetId", inc.id).add("EndpointId", e.id)
                .add("Channels", sb.toString());
    }

    /** Member update, its video conduit and, for an IWS member, the incident's shared files. */
    private void acceptedPush(Incident inc, Member mem) {
        broadcast(memberXml(inc, mem));
        if (inc.videos.contains(mem.id)) {
            broadcast(videoConduit(inc, mem.id, null));
        }
        for (SharedFile f : mFiles.values()) {
            if (f.incidentId.equals(inc.id) && !f.source.equals(mem.id)) {
                sendTo(mem.id, fileDatagram(f, "FileAvailableNotification", null));
            }
        }
    }

    private synchronized void inviteTimedOut(String incidentId, String endpointId) {
        Incident inc = mIncidents.get(incidentId);
        Member mem = inc == null ? null : inc.members.get(endpointId);
        if (mem != null && "Invited".equals(mem.status)) {
            removeMember(inc, endpointId, "InvitationTimeout");
        }
    }

    /** Operator console: another endpoint starts or stops talking on an incident's radio or icom conduit. */
    synchronized boolean talk(String incidentId, String endpointId, String conduit, boolean on) {
        Incident inc = mIncidents.get(incidentId);
        if (inc == null) return false;
        sendToMembers(inc, null, Xml.el("ConduitFlowStatus").add("IncidentNetId", inc.id).add("EndpointId", endpointId)
                .add("Conduit", conduit).add("TxActive", on).add("RxActive", on));
        EdgeServer.log("EPSW " + endpointId + " talking " + on + " on " + conduit + " in " + inc.id);
        return true;
    }

    /** Operator console: withdraws an unanswered invitation (RemoveIncidentNetMember, InvitationCancelled). */
    synchronized boolean cancelInvitation(String incidentId, String endpointId) {
        Incident inc = mIncidents.get(incidentId);
        Member mem = inc == null ? null : inc.members.get(endpointId);
        if (mem == null || !"Invited".equals(mem.status)) return false;
        removeMember(inc, endpointId, "InvitationCancelled");
        return true;
    }

    private void answer(Conn c, Element m, boolean accept) {
        Incident inc = mIncidents.get(Xml.text(m, "IncidentNetId"));
        Member mem = inc == null ? null : inc.members.get(c.mEndpoint.id);
        if (mem == null) return;
        if (mem.timeout != null) {
            mem.timeout.cancel(false);
        }
        if (accept) {
            mem.status = "Accepted";
            acceptedPush(inc, mem);
        } else {
            if ("Blocked".equalsIgnoreCase(Xml.text(m, "Reason")) && inc.talkgroup) {
                mBlocked.computeIfAbsent(c.mEndpoint.id, k -> new HashSet<>()).add(inc.creator);
            }
            mem.status = "Rejected";
            broadcast(memberXml(inc, mem));
            removeMember(inc, mem.id, "InvitationDeclined");
        }
    }

    private void removeMember(Conn c, Element m) {
        Incident inc = mIncidents.get(Xml.text(m, "IncidentNetId"));
        Member mem = inc == null ? null : inc.members.get(Xml.text(m, "EndpointId"));
        if (mem != null) {
            boolean self = mem.id.equals(c.mEndpoint.id);
            removeMember(inc, mem.id, "Invited".equals(mem.status) && !self ? "InvitationCancelled" : null);
        }
    }

    /** RemoveIncidentNetMember to all; the incident goes (RemoveIncidentNet) once no IWS member is left. */
    private void removeMember(Incident inc, String endpointId, String reason) {
        Member mem = inc.members.remove(endpointId);
        if (mem == null) return;
        if (mem.timeout != null) {
            mem.timeout.cancel(false);
        }
        if (inc.videos.remove(endpointId)) {
            broadcast(Xml.el("RemoveIncidentNetConduit").add("IncidentNetId", inc.id).add("Name", endpointId));
        }
        broadcast(Xml.el("RemoveIncidentNetMember").add("IncidentNetId", inc.id).add("EndpointId", endpointId)
                .add("Reason", reason));
        EdgeServer.log("EPSW " + endpointId + " removed from " + inc.id + (reason == null ? "" : " (" + reason + ")"));
        boolean anyIws = inc.members.values().stream().anyMatch(x -> "IWS".equalsIgnoreCase(x.type));
        if (!anyIws && !inc.talkgroup) {
            removeIncident(inc);
        }
    }

    private void removeIncident(Incident inc) {
        mIncidents.remove(inc.id);
        mFiles.values().removeIf(f -> f.incidentId.equals(inc.id));
        broadcast(Xml.el("RemoveIncidentNet").add("IncidentNetId", inc.id));
        EdgeServer.log("EPSW incident " + inc.id + " removed");
    }

    private void moveMember(Conn c, Element m) {
        Incident from = mIncidents.get(Xml.text(m, "SourceIncidentNetId"));
        Incident to = mIncidents.get(Xml.text(m, "DestinationIncidentNetId"));
        Seed.Endpoint e = mSeed.endpoints.get(Xml.text(m, "EndpointId"));
        if (to == null || e == null) return;
        // the client sends the move from the drop target's incident, so its source may be the
        // destination itself: a resource is moved from the mover's other incident that holds it
        for (Incident inc : mIncidents.values()) {
            if ((from == null || !from.members.containsKey(e.id)) && inc != to && inc.members.containsKey(e.id)
                    && inc.members.containsKey(c.mEndpoint.id)) {
                from = inc;
            }
        }
        if (from == null || from == to) return;
        Member old = from.members.get(e.id);
        removeMember(from, e.id, null);
        inviteEndpoint(to, e, to.creator, old == null || old.channel == null ? null : old.channel.split(":")[0], null, null);
    }

    private void selectChannel(Element m) {
        Incident inc = mIncidents.get(Xml.text(m, "IncidentNetId"));
        Member mem = inc == null ? null : inc.members.get(Xml.text(m, "EndpointId"));
        Seed.Endpoint e = mem == null ? null : mSeed.endpoints.get(mem.id);
        String ch = Xml.text(m, "Channel");
        if (e == null || ch == null) return;
        String name = e.channels.getOrDefault(ch, ch);
        String id = ch;
        for (Map.Entry<String, String> x : e.channels.entrySet()) {
            if (x.getValue().equals(ch)) {
                id = x.getKey();
            }
        }
        mem.channel = id + ":" + Xml.enc(name);
        mem.status = "Accepted";
        EdgeServer.log("EPSW channel " + name + " selected for " + e.id + " in " + inc.id);
        acceptedPush(inc, mem);
    }

    private void deviceControl(Element m) {
        Incident inc = mIncidents.get(Xml.text(m, "IncidentNetId"));
        Member mem = inc == null ? null : inc.members.get(Xml.text(m, "EndpointId"));
        Element val0 = Xml.descendant(m, "Val");
        String val = val0 == null ? null : val0.getTextContent().trim();
        EdgeServer.log("EPSW DeviceControlRequest RadioMonitor=" + val + " for " + Xml.text(m, "EndpointId"));
        if (mem != null && val != null) {
            mem.radioMonitor = val;
            broadcast(memberXml(inc, mem));
        }
    }

    private void reportEndpoint(Conn c, Element m) {
        String geo = Xml.attrValue(m, "GeoCoords");
        if (geo == null) {
            geo = Xml.text(m, "SharedGeoLocation");
        }
        c.mEndpoint.location = geo == null || geo.isEmpty() ? null : geo;
        EdgeServer.log("EPSW " + c.who() + " ReportEndpoint GeoCoords '" + (geo == null ? "" : geo) + "'");
        Xml x = updateEndpoint(c.mEndpoint);
        if (c.mEndpoint.location == null) {
            x.attr("GeoCoords", "");
        }
        broadcast(x);
        for (Incident inc : mIncidents.values()) {
            Member mem = inc.members.get(c.mEndpoint.id);
            if (mem != null) {
                mem.location = c.mEndpoint.location;
            }
        }
    }

    // ------------------------------------------------------------------ media: audio, video

    private void flowStatus(Conn c, Element m) {
        Incident inc = mIncidents.get(Xml.text(m, "IncidentNetId"));
        String conduit = Xml.text(m, "Conduit");
        if (inc == null || conduit == null) return;
        String tx = Xml.text(m, "TxEnable");
        String rx = Xml.text(m, "RxEnable");
        if (conduit.equalsIgnoreCase("radio") || conduit.equalsIgnoreCase("icom")) {
            if (tx != null) {
                boolean on = Boolean.parseBoolean(tx);
                c.send(Xml.el("ConduitFlowStatus").add("IncidentNetId", inc.id).add("EndpointId", c.mEndpoint.id)
                        .add("Conduit", conduit).add("TxEnable", on).add("FlowState", on ? "connected" : "idle"));
                sendToMembers(inc, c, Xml.el("ConduitFlowStatus").add("IncidentNetId", inc.id)
                        .add("EndpointId", c.mEndpoint.id).add("Conduit", conduit).add("TxActive", on).add("RxActive", on));
                EdgeServer.log("EPSW " + c.mEndpoint.id + " TX " + conduit + " " + (on ? "on" : "off") + " in " + inc.id);
            }
            if (rx != null) {
                EdgeServer.log("EPSW " + c.mEndpoint.id + " RX " + conduit + " " + rx + " in " + inc.id);
            }
            return;
        }
        if (!inc.videos.contains(conduit) || rx == null) return;
        EdgeServer.log("EPSW " + c.mEndpoint.id + " video " + conduit + " receive " + rx + " in " + inc.id);
        if (Boolean.parseBoolean(rx)) {
            c.send(videoConduit(inc, conduit, mOptions.rtspBase + "/" + inc.id + conduit));
            c.send(Xml.el("ConduitFlowStatus").add("IncidentNetId", inc.id).add("EndpointId", conduit)
                    .add("Conduit", conduit).add("RxEnable", true).add("FlowState", "connected"));
        } else {
            c.send(Xml.el("ConduitFlowStatus").add("IncidentNetId", inc.id).add("EndpointId", conduit)
                    .add("Conduit", conduit).add("RxEnable", false).add("FlowState", "idle"));
        }
    }

    /** Own camera share: the ivnic joins as a video member; the sharer gets the RTP upload URL. */
    private void createVideoShare(Conn c, Element m) {
        Incident inc = mIncidents.get(Xml.text(m, "IncidentNetId"));
        String name = Xml.text(m, "Name");
        if (inc == null || name == null || name.isEmpty()) {
            c.send(userMessage("Error", "Video", "Video share refused: no incident or no video name."));
            return;
        }
        Member mem = new Member();
        mem.id = name;
        mem.name = c.mEndpoint.name + " video";
        mem.agency = c.mEndpoint.agency;
        mem.type = "CHAN";
        mem.capability = "video";
        mem.iconIndex = c.mEndpoint.iconIndex;
        mem.controllable = "false";
        inc.members.put(name, mem);
        inc.videos.add(name);
        broadcast(memberXml(inc, mem));
        broadcastExcept(c, videoConduit(inc, name, null));
        c.send(videoConduit(inc, name, "rtp://" + mOptions.host + ":" + (mOptions.videoPort + 2 * (mNextVideoPort++ % 50))));
        EdgeServer.log("EPSW video share " + name + " started in " + inc.id);
    }

    private void deleteVideoShare(Element m) {
        Incident inc = mIncidents.get(Xml.text(m, "IncidentNetId"));
        EdgeServer.log("EPSW video share " + Xml.text(m, "Name") + " stopped in " + Xml.text(m, "IncidentNetId"));
        if (inc != null && inc.members.containsKey(Xml.text(m, "Name"))) {
            removeMember(inc, Xml.text(m, "Name"), null);
        }
    }

    // ------------------------------------------------------------------ datagrams: text, files

    private void datagram(Conn c, Element m) {
        Incident inc = mIncidents.get(Xml.text(m, "IncidentNetId"));
        if (inc == null) return;
        Element obj = Xml.child(m, "Object");
        Element file = obj == null || Xml.children(obj).isEmpty() ? null : Xml.children(obj).get(0);
        if (file == null) {
            // text message (Datagram stays URL-encoded as the client sent it) or any other datagram
            sendToMembers(inc, c, Xml.el("ConduitDatagram").add("IncidentNetId", inc.id)
                    .add("SourceEndpointId", c.mEndpoint.id).add("Conduit", Xml.text(m, "Conduit"))
                    .add("Datagram", Xml.text(m, "Datagram")));
            return;
        }
        String id = Xml.text(file, "Identifier");
        SharedFile f = mFiles.get(id);
        switch (file.getTagName()) {
            case "FileShareRequest": {
                String location = String.valueOf(Xml.text(file, "Location"));
                Path upload = mFtpRoot.resolve(Path.of(location).getFileName().toString());
                Path stored = mFtpRoot.resolve(id);
                f = new SharedFile();
                f.id = id;
                f.incidentId = inc.id;
                f.source = c.mEndpoint.id;
                f.title = Path.of(location).getFileName().toString();
                f.timestamp = Long.toString(System.currentTimeMillis());
                try {
                    if (Files.exists(upload)) {
                        Files.move(upload, stored, StandardCopyOption.REPLACE_EXISTING);
                    } else if (Path.of(location).isAbsolute() && Files.exists(Path.of(location))) {
                        Files.copy(Path.of(location), stored, StandardCopyOption.REPLACE_EXISTING);
                    }
                    f.size = Files.size(stored);
                } catch (Exception e) {
                    EdgeServer.log("EPSW file share " + id + " failed: no upload named " + f.title);
                    c.send(fileDatagram(f, "FileShareResponse", "failed"));
                    return;
                }
                mFiles.put(id, f);
                c.send(fileDatagram(f, "FileShareResponse", "completed"));
                sendToMembers(inc, null, fileDatagram(f, "FileAvailableNotification", null)); // the sharer too
                EdgeServer.log("EPSW file " + f.title + " (" + f.size + " bytes) shared in " + inc.id + " as " + id);
                break;
            }
            case "FileDownloadRequest": {
                if (f == null || !Files.exists(mFtpRoot.resolve(id))) {
                    c.send(fileDatagram(f != null ? f : unknownFile(id, inc), "FileDownloadResponse", "failed"));
                    break;
                }
                String dest = Xml.text(file, "Destination");
                if (dest != null && !dest.equals(id) && Path.of(dest).isAbsolute()) {
                    try { // client without connection server names a local path: copy it there
                        Files.copy(mFtpRoot.resolve(id), Path.of(dest), StandardCopyOption.REPLACE_EXISTING);
                    } catch (Exception e) {
                        c.send(fileDatagram(f, "FileDownloadResponse", "failed"));
                        break;
                    }
                }
                c.send(fileDatagram(f, "FileDownloadResponse", "completed"));
                break;
            }
            case "FileCancelDownloadRequest":
                c.send(fileDatagram(f != null ? f : unknownFile(id, inc), "FileCancelDownloadResponse", "canceled"));
                break;
            case "FileUnshareRequest":
                if (f != null) {
                    mFiles.remove(id);
                    try {
                        Files.deleteIfExists(mFtpRoot.resolve(id));
                    } catch (Exception ignore) {
                    }
                    c.send(fileDatagram(f, "FileUnshareResponse", "completed"));
                    sendToMembers(inc, null, fileDatagram(f, "FileUnavailableNotification", null)); // the sharer too
                    EdgeServer.log("EPSW file " + f.title + " unshared from " + inc.id);
                }
                break;
            default:
                EdgeServer.log("EPSW file object " + file.getTagName() + " logged only");
        }
    }

    private SharedFile unknownFile(String id, Incident inc) {
        SharedFile f = new SharedFile();
        f.id = id;
        f.incidentId = inc.id;
        f.source = "";
        return f;
    }

    // ------------------------------------------------------------------ talkgroups (driven by TIM)

    synchronized void talkgroupOnline(Seed.Talkgroup tg) {
        tg.active = true;
        if (talkgroupIncident(tg.name) != null) return;
        Incident inc = newIncident(tg.name, tg.creator, false, false, true);
        broadcast(defineIncident(inc));
        for (String id : tg.members) {
            talkgroupMemberAdded(tg, id);
        }
        EdgeServer.log("TIM talkgroup '" + tg.name + "' online as " + inc.id);
    }

    synchronized void talkgroupOffline(Seed.Talkgroup tg) {
        tg.active = false;
        Incident inc = talkgroupIncident(tg.name);
        if (inc != null) {
            for (Member m : inc.members.values()) {
                if (m.timeout != null) {
                    m.timeout.cancel(false);
                }
            }
            removeIncident(inc);
        }
    }

    synchronized void talkgroupMemberAdded(Seed.Talkgroup tg, String endpointId) {
        Incident inc = talkgroupIncident(tg.name);
        Seed.Endpoint e = mSeed.endpoints.get(endpointId);
        if (inc != null && e != null) {
            inviteEndpoint(inc, e, tg.creator, null, null, null);
        }
    }

    synchronized void talkgroupMemberRemoved(Seed.Talkgroup tg, String endpointId) {
        Incident inc = talkgroupIncident(tg.name);
        if (inc != null) {
            removeMember(inc, endpointId, null);
        }
    }

    private Incident talkgroupIncident(String name) {
        for (Incident inc : mIncidents.values()) {
            if (inc.talkgroup && inc.name.equals(name)) return inc;
        }
        return null;
    }

    synchronized Map<String, Set<String>> blocked() {
        return mBlocked;
    }

    // ------------------------------------------------------------------ operator console, keep-alive

    synchronized Incident incident(String id) {
        return mIncidents.get(id);
    }

    synchronized String describe() {
        StringBuilder sb = new StringBuilder("connections:\n");
        for (Conn c : mConns) {
            sb.append("  ").append(c.who()).append(" ").append(c.mEndpoint == null ? "" : c.mEndpoint.id).append('\n');
        }
        sb.append("incidents:\n");
        for (Incident inc : mIncidents.values()) {
            sb.append("  ").append(inc.id).append(" '").append(inc.name).append("'").append(inc.talkgroup ? " talkgroup" : "");
            for (Member m : inc.members.values()) {
                sb.append("\n    ").append(m.id).append(" ").append(m.status).append(m.channel == null ? "" : " ch " + m.channel);
            }
            sb.append('\n');
        }
        sb.append("mcptt floors: ").append(mFloors).append('\n');
        return sb.toString();
    }

    /** Pings a silent client after KeepAliveWait s and drops it after three unanswered timeouts. */
    private void keepAliveTick() {
        long now = System.currentTimeMillis();
        long wait = mOptions.keepAliveWait * 1000L;
        long timeout = mOptions.keepAliveTimeout * 1000L;
        for (Conn c : mConns) {
            long silent = now - c.mLastReceived;
            if (silent > wait + 3 * timeout) {
                EdgeServer.log("EPSW " + c.who() + " timed out");
                c.close();
            } else if (silent > wait && now - c.mLastPing > timeout) {
                c.mLastPing = now;
                c.send(Xml.el("KeepAliveRequest"));
            }
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
