/*
 * Stand-in for the EII server that Edge II talks to, written from the client's calls:
 * the in-memory world (seed data, devices, collaborations, invitations, media, datagrams, files,
 * presence, topic subscriptions) and the STOMP pushes sent when it changes.
 */
package net.dalnovan.stubs.eii;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.env.Environment;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

@Component
public class Store {
    private static final Logger LOG = LoggerFactory.getLogger(Store.class);
    public static final String ROOT_IDENTITY = "selector:root-identity";
    public static final String ROOT_RESOURCE = "selector:root-resource";

    final Gson gson = new Gson();
    private final Tokens mTokens;
    private final ObjectProvider<SimpMessagingTemplate> mBroker;

    // seed
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JsonObject> identities = new LinkedHashMap<>();
    final Map<String, Selector> selectors = new LinkedHashMap<>();
    final Map<String, List<String>> parents = new HashMap<>();
    final Map<String, JsonObject> templates = new LinkedHashMap<>();
    JsonObject organization;

    // state
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Collab> collabs = new LinkedHashMap<>();
    final Map<String, Invitation> invitations = new LinkedHashMap<>();
    final Map<String, Media> media = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> datagrams = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    public static class User {
        public String username;
        public String password;
        public String identity;
        public List<String> roles = new ArrayList<>();
        public List<String> groups = new ArrayList<>();
    }

    static class Selector {
        String uuid;
        String label;
        String avatar;
        final List<String> children = new ArrayList<>();
    }

    static class Device {
        String uuid;
        String identity;
        boolean active;
        String status = "online";
        JsonElement geolocation;
        long timestamp = System.currentTimeMillis();
        JsonObject info;
        final Set<String> topics = new HashSet<>();
    }

    /** Serialized as the client's Collaboration; members stay out of the JSON. */
    static class Collab {
        String uuid;
        String collaborationTemplateUuid;
        long createTimestamp;
        String creator;
        String key;
        String label;
        JsonElement securityContext;
        JsonElement geoLocation;
        transient Map<String, String> members = new LinkedHashMap<>();
    }

    /** Serialized as the client's Invitation. */
    static class Invitation {
        String uuid;
        String collaborationUuid;
        long createTimestamp;
        String inviteeUuid;
        String inviterUuid;
        String state;
        int messageCode;
        String messageText;
        Boolean autoMap;
        String callAddress;
        JsonElement channel;
    }

    /** Serialized as the client's Media. */
    static class Media {
        String uuid;
        String collaborationUuid;
        String contentType;
        long createTimestamp;
        String deviceUuid;
        String ownerLabel;
        String ownerOrganizationLabel;
        String label;
        String mediaKey;
        String mediaType;
        String ownerUuid;
        String size;
        String transportProtocol;
        String uri;
    }

    public Store(Environment env, ObjectProvider<SimpMessagingTemplate> broker) throws IOException {
        mBroker = broker;
        mTokens = new Tokens(Long.parseLong(env.getProperty("token-expiry", "3600")));
        String seed = env.getProperty("seed");
        try (InputStream in = seed != null ? Files.newInputStream(Paths.get(seed)) : Store.class.getResourceAsStream("/seed.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            load(JsonParser.parseReader(reader).getAsJsonObject());
        }
        LOG.info("Seed loaded from {}: {} users, {} identities, {} selectors, {} collaborations",
                seed == null ? "seed.json (class path)" : seed, users.size(), identities.size(), selectors.size(), collabs.size());
    }

    public Tokens tokens() {
        return mTokens;
    }

    private void load(JsonObject seed) {
        organization = seed.getAsJsonObject("organization");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            users.put(u.username, u);
        }
        for (JsonElement e : seed.getAsJsonArray("identities")) {
            identities.put(e.getAsJsonObject().get("uuid").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("selectors")) {
            JsonObject o = e.getAsJsonObject();
            Selector s = new Selector();
            s.uuid = o.get("uuid").getAsString();
            s.label = str(o, "label");
            s.avatar = str(o, "avatar");
            for (JsonElement c : o.getAsJsonArray("children")) {
                s.children.add(c.getAsString());
                parents.computeIfAbsent(c.getAsString(), k -> new ArrayList<>()).add(s.uuid);
            }
            selectors.put(s.uuid, s);
        }
        for (JsonElement e : seed.getAsJsonArray("templates")) {
            templates.put(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject());
        }
        for (String kind : new String[] {"talkgroups", "incidents"}) {
            if (!seed.has(kind)) {
                continue;
            }
            for (JsonElement e : seed.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                List<String> members = new ArrayList<>();
                o.getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
                Collab c = newCollab(o.get("uuid").getAsString(), kind.equals("talkgroups") ? "TALKGROUP" : "INCIDENT",
                        str(o, "label"), members.isEmpty() ? null : members.get(0), null, null);
                members.forEach(m -> c.members.put(m, "accepted"));
            }
        }
    }

    // ---- helpers

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Map<String, String> data(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put(kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static String newUuid() {
        return UUID.randomUUID().toString();
    }

    String orgUuid() {
        return str(organization, "uuid");
    }

    String label(String identity) {
        JsonObject o = identities.get(identity);
        return o == null ? null : str(o, "label");
    }

    User userByIdentity(String identity) {
        return users.values().stream().filter(u -> u.identity.equals(identity)).findFirst().orElse(null);
    }

    // ---- devices and presence

    synchronized List<Device> activeDevices(String identity) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.active && d.identity.equals(identity)) {
                list.add(d);
            }
        }
        return list;
    }

    /** The client's Presence list of an identity: one per active device, or the seed's fixed one. */
    synchronized JsonArray presence(String identity) {
        JsonArray list = new JsonArray();
        for (Device d : activeDevices(identity)) {
            list.add(presenceOf(identity, d.uuid, d.status, d.geolocation, d.timestamp));
        }
        JsonObject fixed = identities.containsKey(identity) ? identities.get(identity).getAsJsonObject("fixedPresence") : null;
        if (list.isEmpty() && fixed != null) {
            list.add(presenceOf(identity, "dev-" + identity, str(fixed, "status"), fixed.get("geolocation"), System.currentTimeMillis()));
        }
        return list;
    }

    private JsonObject presenceOf(String identity, String device, String status, JsonElement geo, long timestamp) {
        JsonObject p = new JsonObject();
        p.addProperty("uuid", identity);
        p.addProperty("deviceId", device);
        boolean hasGeo = geo != null && geo.isJsonObject() && geo.getAsJsonObject().has("latitude")
                && !geo.getAsJsonObject().get("latitude").isJsonNull();
        if (hasGeo) {
            p.add("geolocation", geo);
        }
        p.addProperty("status", status == null ? "offline" : status.toLowerCase());
        p.addProperty("timestamp", timestamp);
        p.addProperty("hasGeolocation", hasGeo);
        return p;
    }

    /** Device ids as DeviceApi.getDevices reads them. */
    synchronized List<String> deviceIds(String identity) {
        List<String> ids = new ArrayList<>();
        for (JsonElement p : presence(identity)) {
            ids.add(str(p.getAsJsonObject(), "deviceId"));
        }
        return ids;
    }

    // ---- JSON views

    synchronized JsonObject identityJson(String uuid) {
        JsonObject seed = identities.get(uuid);
        if (seed == null) {
            return null;
        }
        JsonObject o = seed.deepCopy();
        o.remove("fixedPresence");
        o.addProperty("organization", str(organization, "label"));
        o.addProperty("organizationUuid", orgUuid());
        if (!o.has("createTimestamp")) {
            o.addProperty("createTimestamp", 1700000000000L);
        }
        if (!o.has("type")) {
            o.addProperty("type", "identity");
        }
        o.add("presence", presence(uuid));
        return o;
    }

    synchronized JsonObject selectorItem(String uuid) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        Selector s = selectors.get(uuid);
        if (s != null) {
            o.addProperty("label", s.label);
            if (s.avatar != null) {
                o.addProperty("avatar", s.avatar);
            }
            o.addProperty("type", "selector");
            o.add("presence", new JsonArray());
        } else {
            JsonObject id = identityJson(uuid);
            if (id == null) {
                return null;
            }
            o.addProperty("label", str(id, "label"));
            if (id.has("avatar")) {
                o.add("avatar", id.get("avatar"));
            }
            o.add("type", id.get("type"));
            o.add("presence", id.get("presence"));
        }
        o.addProperty("secure", false);
        o.addProperty("guest", false);
        return o;
    }

    synchronized JsonArray selectorItems(String parent) {
        JsonArray items = new JsonArray();
        Selector s = selectors.get(parent);
        if (s != null) {
            for (String child : s.children) {
                JsonObject item = selectorItem(child);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** Selector uuids above an entity, top first, without the root. */
    synchronized List<String> selectorPath(String uuid) {
        List<String> path = new ArrayList<>();
        String at = uuid;
        for (int depth = 0; depth < 32; depth++) {
            List<String> p = parents.get(at);
            if (p == null || p.isEmpty() || p.get(0).startsWith("selector:root-")) {
                break;
            }
            at = p.get(0);
            path.add(0, at);
        }
        return path;
    }

    /** True when the entity sits (at any depth) below the given root selector. */
    synchronized boolean under(String uuid, String root) {
        Set<String> seen = new HashSet<>();
        List<String> todo = new ArrayList<>(parents.getOrDefault(uuid, List.of()));
        while (!todo.isEmpty()) {
            String p = todo.remove(0);
            if (p.equals(root)) {
                return true;
            }
            if (seen.add(p)) {
                todo.addAll(parents.getOrDefault(p, List.of()));
            }
        }
        return false;
    }

    synchronized JsonObject memberJson(Collab c, String identity) {
        JsonObject id = identityJson(identity);
        JsonObject m = new JsonObject();
        m.addProperty("uuid", identity);
        m.addProperty("label", id == null ? identity : str(id, "label"));
        if (id != null && id.has("avatar")) {
            m.add("avatar", id.get("avatar"));
        }
        m.addProperty("organization", str(organization, "label"));
        m.addProperty("organizationUuid", orgUuid());
        m.addProperty("state", c.members.get(identity));
        m.addProperty("type", id == null ? "identity" : str(id, "type"));
        m.add("presence", presence(identity));
        return m;
    }

    // ---- collaborations and media

    synchronized Collab newCollab(String uuid, String key, String label, String creator, JsonElement security, JsonElement geo) {
        Collab c = new Collab();
        c.uuid = uuid == null ? newUuid() : uuid;
        c.key = key;
        c.collaborationTemplateUuid = templates.containsKey(key) ? str(templates.get(key), "templateUuid") : null;
        c.label = label;
        c.creator = creator;
        c.createTimestamp = System.currentTimeMillis();
        c.securityContext = security;
        c.geoLocation = geo;
        collabs.put(c.uuid, c);
        String tag = c.uuid; // whole uuid: seed talkgroups share their first 8 characters, and the client keys calls by uri
        addMedia(c, "RADIO", "audio_stream", "Radio", "sip:radio-" + tag + "@127.0.0.1", creator, null);
        addMedia(c, "ICOM", "audio_stream", "Intercom", "sip:icom-" + tag + "@127.0.0.1", creator, null);
        addMedia(c, "TXTMSG", "datagram", "Text messages", "", creator, null);
        addMedia(c, "EVENTS", "datagram", "Events", "", creator, null);
        return c;
    }

    synchronized Media addMedia(Collab c, String key, String type, String label, String uri, String owner, String device) {
        Media m = new Media();
        m.uuid = newUuid();
        m.collaborationUuid = c.uuid;
        m.createTimestamp = System.currentTimeMillis();
        m.mediaKey = key;
        m.mediaType = type;
        m.label = label;
        m.uri = uri;
        m.ownerUuid = owner;
        m.ownerLabel = owner == null ? null : label(owner);
        m.ownerOrganizationLabel = str(organization, "label");
        m.deviceUuid = device;
        m.contentType = "datagram".equals(type) ? "text/plain" : "audio_stream".equals(type) ? "audio/opus" : null;
        m.transportProtocol = uri != null && uri.startsWith("sip:") ? "SIP" : "HTTPS";
        m.size = "0";
        media.put(m.uuid, m);
        return m;
    }

    synchronized List<Media> mediaOf(String collab) {
        List<Media> list = new ArrayList<>();
        media.values().stream().filter(m -> m.collaborationUuid.equals(collab)).forEach(list::add);
        return list;
    }

    synchronized boolean isMember(Collab c, String identity) {
        return c != null && "accepted".equals(c.members.get(identity));
    }

    // ---- topics and pushes

    synchronized void subscribe(String deviceUuid, Collection<String> uuids) {
        Device d = deviceUuid == null ? null : devices.get(deviceUuid);
        if (d != null) {
            uuids.forEach(u -> d.topics.add(topicToUuid(u)));
        }
    }

    synchronized void unsubscribe(String deviceUuid, Collection<String> uuids) {
        Device d = deviceUuid == null ? null : devices.get(deviceUuid);
        if (d != null) {
            uuids.forEach(u -> d.topics.remove(topicToUuid(u)));
        }
    }

    static String topicToUuid(String topic) {
        return topic != null && topic.startsWith("topic:") ? topic.substring(6) : topic;
    }

    synchronized Set<String> subscribers(Collection<String> uuids) {
        Set<String> who = new LinkedHashSet<>();
        for (Device d : devices.values()) {
            if (d.active && uuids.stream().anyMatch(d.topics::contains)) {
                who.add(d.identity);
            }
        }
        return who;
    }

    /** Accepted members and whoever subscribed to the collaboration or one of its media. */
    synchronized Set<String> collabAudience(Collab c) {
        List<String> topics = new ArrayList<>();
        topics.add(c.uuid);
        mediaOf(c.uuid).forEach(m -> topics.add(m.uuid));
        Set<String> who = subscribers(topics);
        c.members.forEach((id, state) -> {
            if ("accepted".equals(state)) {
                who.add(id);
            }
        });
        return who;
    }

    /** The identity itself, subscribers of its selectors and the audience of its collaborations. */
    synchronized Set<String> identityAudience(String identity) {
        Set<String> who = new LinkedHashSet<>();
        who.add(identity);
        who.addAll(subscribers(parents.getOrDefault(identity, List.of())));
        for (Collab c : collabs.values()) {
            if (isMember(c, identity)) {
                who.addAll(collabAudience(c));
            }
        }
        return who;
    }

    /** Sends the PushNotification JSON the client parses to each identity's /user/queue/response. */
    void push(Collection<String> to, String category, String action, String topicUuid, Map<String, String> details) {
        JsonObject n = new JsonObject();
        n.addProperty("action", action);
        n.addProperty("category", category);
        n.addProperty("cid", newUuid());
        n.addProperty("messageId", newUuid());
        n.addProperty("system", "EII");
        n.addProperty("timestamp", System.currentTimeMillis());
        n.addProperty("topic", "topic:" + topicUuid);
        n.add("data", gson.toJsonTree(details));
        String json = n.toString();
        SimpMessagingTemplate broker = mBroker.getIfAvailable();
        for (String identity : new ArrayList<>(to)) {
            LOG.debug("push to {}: {}", identity, json);
            if (broker != null) {
                broker.convertAndSendToUser(identity, "/queue/response", json);
            }
        }
    }

    /**
     * Records what happened in a collaboration as the server does: a datagram on its EVENTS media with
     * content {action, actor, target, targetType, targetName} (what the client's activity log reads),
     * then COLLAB_MEDIA/ADD for that media. Timestamps rise strictly per media (the client keys by them).
     */
    void logEvent(Collab c, String action, String actor, String target, String targetType, String targetName) {
        Media events;
        Set<String> audience;
        String uuid = newUuid();
        synchronized (this) {
            events = mediaOf(c.uuid).stream().filter(m -> "EVENTS".equals(m.mediaKey)).findFirst().orElse(null);
            if (events == null) {
                return;
            }
            List<JsonObject> list = datagrams.computeIfAbsent(events.uuid, k -> new ArrayList<>());
            long last = list.isEmpty() ? 0 : list.get(list.size() - 1).get("createTimestamp").getAsLong();
            JsonObject content = new JsonObject();
            content.addProperty("action", action);
            content.addProperty("actor", actor);
            content.addProperty("target", target);
            content.addProperty("targetType", targetType);
            if (targetName != null) {
                content.addProperty("targetName", targetName);
            }
            JsonObject d = new JsonObject();
            d.addProperty("uuid", uuid);
            d.addProperty("mediaUuid", events.uuid);
            d.addProperty("content", content.toString());
            d.addProperty("createTimestamp", Math.max(System.currentTimeMillis(), last + 1));
            d.addProperty("creatorUuid", actor);
            d.addProperty("creatorLabel", label(actor));
            d.addProperty("mimeType", "application/json");
            d.addProperty("encoding", "utf-8");
            d.addProperty("system", "EII");
            list.add(d);
            audience = collabAudience(c);
        }
        push(audience, "COLLAB_MEDIA", "ADD", events.uuid,
                data("collaborationUuid", c.uuid, "mediaUuid", events.uuid, "datagramUuid", uuid, "entityUuid", actor));
    }

    /** COLLABS_LIMITED/UPDATE to every user when a resource joins or leaves: their "other incidents" change. */
    void limitedChanged(String member) {
        List<String> everyone = new ArrayList<>();
        synchronized (this) {
            if (!under(member, ROOT_RESOURCE)) {
                return;
            }
            users.values().forEach(u -> everyone.add(u.identity));
        }
        push(everyone, "COLLABS_LIMITED", "UPDATE", member, data("entityUuid", member));
    }

    /** Pushes for a changed status or location: IDENTITY/PUBLISH, PRESENCE/UPDATE, SELECTOR/UPDATE. */
    void presenceChanged(String identity, String device, boolean statusChanged) {
        Set<String> audience;
        List<String> selectorParents;
        synchronized (this) {
            audience = identityAudience(identity);
            selectorParents = new ArrayList<>(parents.getOrDefault(identity, List.of()));
        }
        if (statusChanged) {
            push(audience, "IDENTITY", "PUBLISH", identity, data("entityUuid", identity, "deviceUuid", device, "organizationUuid", orgUuid()));
            for (String p : selectorParents) {
                push(subscribers(List.of(p)), "SELECTOR", "UPDATE", p, data("selectorUuid", p, "entityUuid", identity));
            }
        }
        push(audience, "PRESENCE", "UPDATE", identity, data("entityUuid", identity, "deviceUuid", device));
    }
}
