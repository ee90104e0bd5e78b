/*
 * Stand-in for the EII server that Edge II talks to, written from the client's calls
 * (eii/client/http/rest/*Default, DeviceApi, SearchApi and the bodies in rest/data and data):
 * entry, devices, presence, identities, selectors, search, topics, organization, platform.
 */
package net.dalnovan.stubs.eii;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeSet;

import jakarta.servlet.http.HttpServletRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class WorldController {
    static final String W = "/world/v1/world";
    private final Store mStore;
    private final Environment mEnv;

    public WorldController(Store store, Environment env) {
        mStore = store;
        mEnv = env;
    }

    // ---- shared helpers (also used by CollabController)

    static Tokens.Session session(HttpServletRequest request) {
        return (Tokens.Session) request.getAttribute(Tokens.Session.class.getName());
    }

    static JsonObject body(String text) {
        if (text == null || text.isBlank()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A JSON answer that, like every EII answer, carries a cid. */
    static ResponseEntity<String> ok(HttpStatus status, JsonObject o) {
        o.addProperty("cid", Store.newUuid());
        return OAuthController.json(status, o.toString());
    }

    static ResponseEntity<String> ok(HttpStatus status, String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return ok(status, o);
    }

    static ResponseEntity<String> cid(HttpStatus status) {
        return ok(status, new JsonObject());
    }

    static ResponseEntity<String> error(HttpStatus status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return OAuthController.json(status, o.toString());
    }

    /** The "+dm" query (deviceUuid and deliveryMethod=WEB_SOCKETS) subscribes that device to the uuids read. */
    static boolean wantsPushes(String deviceUuid, List<String> methods) {
        return deviceUuid != null && methods != null && methods.contains("WEB_SOCKETS");
    }

    // ---- entry and devices

    @PostMapping(W + "/entry")
    public ResponseEntity<String> enter(HttpServletRequest req, @RequestBody(required = false) String text) {
        return entry(session(req), body(text), false);
    }

    @PutMapping(W + "/entry")
    public ResponseEntity<String> reenter(HttpServletRequest req, @RequestBody(required = false) String text) {
        return entry(session(req), body(text), true);
    }

    /**
     * POST registers a new device (201), PUT re-enters a known one (202). 409 while another device
     * of the same identity is active, unless forceLogout: that device is then dropped and told
     * with IDENTITY/SESSION_TRANSFER.
     */
    private ResponseEntity<String> entry(Tokens.Session s, JsonObject request, boolean put) {
        JsonObject device = request.has("device") && request.get("device").isJsonObject() ? request.getAsJsonObject("device") : request;
        boolean force = device.has("forceLogout") && !device.get("forceLogout").isJsonNull() && device.get("forceLogout").getAsBoolean();
        String uuid = put ? Store.str(device, "deviceUuid") : null;
        Store.Device d;
        boolean wasActive;
        List<Store.Device> others = new ArrayList<>();
        synchronized (mStore) {
            for (Store.Device o : mStore.activeDevices(s.identity())) {
                if (!o.uuid.equals(uuid)) {
                    others.add(o);
                }
            }
            if (!others.isEmpty() && !force) {
                return error(HttpStatus.CONFLICT, "Identity is already active on another device");
            }
            others.forEach(o -> o.active = false);
            d = uuid == null ? null : mStore.devices.get(uuid);
            if (d == null || !d.identity.equals(s.identity())) {
                d = new Store.Device();
                d.uuid = uuid == null ? Store.newUuid() : uuid;
                d.identity = s.identity();
                mStore.devices.put(d.uuid, d);
            }
            d.info = device;
            wasActive = d.active;
            d.active = true;
            d.timestamp = System.currentTimeMillis();
            if (!wasActive) {
                d.status = "online";
            }
        }
        if (!others.isEmpty()) {
            mStore.push(List.of(s.identity()), "IDENTITY", "SESSION_TRANSFER", s.identity(),
                    Store.data("entityUuid", s.identity(), "deviceUuid", d.uuid));
        }
        if (!wasActive || !others.isEmpty()) {
            mStore.presenceChanged(s.identity(), d.uuid, true);
        }
        JsonObject res = new JsonObject();
        res.addProperty("deviceUuid", d.uuid);
        JsonArray ice = new JsonArray();
        JsonObject stun = new JsonObject();
        stun.addProperty("url", "stun:127.0.0.1:3478");
        stun.addProperty("username", "");
        stun.addProperty("credential", "");
        ice.add(stun);
        res.add("iceServerList", ice);
        res.add("selectorPath", mStore.gson.toJsonTree(mStore.selectorPath(s.identity())));
        return ok(put ? HttpStatus.ACCEPTED : HttpStatus.CREATED, res);
    }

    @PostMapping(W + "/entry/last-gasp")
    public ResponseEntity<String> lastGasp(HttpServletRequest req, @RequestBody(required = false) String text) {
        return leaveDevice(session(req), Store.str(body(text), "deviceUuid"), "offline");
    }

    @GetMapping(W + "/entry/{deviceUuid}")
    public ResponseEntity<String> exit(HttpServletRequest req, @PathVariable String deviceUuid) {
        return leaveDevice(session(req), deviceUuid, "offline");
    }

    @PostMapping(W + "/device/logoff")
    public ResponseEntity<String> logoff(HttpServletRequest req, @RequestBody(required = false) String text) {
        return leaveDevice(session(req), Store.str(body(text), "deviceUuid"), "loggedoff");
    }

    private ResponseEntity<String> leaveDevice(Tokens.Session s, String deviceUuid, String status) {
        Store.Device d;
        synchronized (mStore) {
            d = deviceUuid == null ? null : mStore.devices.get(deviceUuid);
            if (d == null || !d.identity.equals(s.identity())) {
                return cid(HttpStatus.OK);
            }
            if (!d.active) {
                return cid(HttpStatus.OK);
            }
            d.active = false;
            d.status = status;
            d.topics.clear();
        }
        mStore.presenceChanged(s.identity(), d.uuid, true);
        return cid(HttpStatus.OK);
    }

    @PostMapping(W + "/device/batch/query")
    public ResponseEntity<String> devices(@RequestBody(required = false) String text) {
        JsonArray list = new JsonArray();
        JsonElement ids = body(text).get("entityUuids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject e = new JsonObject();
                e.addProperty("entityUuid", id.getAsString());
                e.add("deviceUuids", mStore.gson.toJsonTree(mStore.deviceIds(id.getAsString())));
                list.add(e);
            }
        }
        return ok(HttpStatus.OK, "entityDevices", list);
    }

    // ---- presence

    @GetMapping(W + "/presence/contexts")
    public ResponseEntity<String> contexts(HttpServletRequest req) {
        Tokens.Session s = session(req);
        JsonArray list = new JsonArray();
        list.add(context("global", mStore.orgUuid()));
        synchronized (mStore) {
            for (Store.Collab c : mStore.collabs.values()) {
                if (mStore.isMember(c, s.identity())) {
                    list.add(context("collaboration", c.uuid));
                }
            }
        }
        return ok(HttpStatus.OK, "contexts", list);
    }

    private static JsonObject context(String type, String uuid) {
        JsonObject o = new JsonObject();
        o.addProperty("contextType", type);
        o.addProperty("contextUuid", uuid);
        return o;
    }

    /** PresencePublishRequestList: {presence:[{device, geolocation, status, timestamp, contexts}]}. */
    @PatchMapping(W + "/presence")
    public ResponseEntity<String> publish(HttpServletRequest req, @RequestBody(required = false) String text) {
        Tokens.Session s = session(req);
        JsonElement list = body(text).get("presence");
        if (list == null || !list.isJsonArray()) {
            return error(HttpStatus.BAD_REQUEST, "presence list expected");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String deviceUuid = p.has("device") && p.get("device").isJsonObject() ? Store.str(p.getAsJsonObject("device"), "deviceUuid") : null;
            String status = Store.str(p, "status");
            boolean statusChanged;
            boolean geoChanged;
            synchronized (mStore) {
                Store.Device d = deviceUuid == null ? null : mStore.devices.get(deviceUuid);
                if (d == null || !d.identity.equals(s.identity())) {
                    continue;
                }
                JsonElement geo = p.get("geolocation");
                geo = geo == null || geo.isJsonNull() ? null : geo;
                status = status == null ? d.status : status.toLowerCase(Locale.ROOT);
                statusChanged = !Objects.equals(status, d.status);
                geoChanged = !Objects.equals(geo, d.geolocation);
                d.status = status;
                d.geolocation = geo;
                d.timestamp = System.currentTimeMillis();
            }
            if (statusChanged || geoChanged) {
                mStore.presenceChanged(s.identity(), deviceUuid, statusChanged);
            }
        }
        return cid(HttpStatus.OK);
    }

    @PostMapping("/presence/v1/presence/viewport")
    public ResponseEntity<String> viewport(@RequestBody(required = false) String text) {
        JsonObject b = body(text);
        double ne = num(b, "neLatitude"), ee = num(b, "neLongitude"), sw = num(b, "swLatitude"), ww = num(b, "swLongitude");
        return presences(b, (lat, lon) -> lat <= ne && lat >= sw && lon <= ee && lon >= ww);
    }

    @PostMapping("/presence/v1/presence/radius")
    public ResponseEntity<String> radius(@RequestBody(required = false) String text) {
        JsonObject b = body(text);
        double lat0 = num(b, "latitude"), lon0 = num(b, "longitude"), r = num(b, "radiusDistance");
        String unit = String.valueOf(Store.str(b, "unitOfMeasurement")).toLowerCase(Locale.ROOT);
        double metres = r * (unit.startsWith("mi") ? 1609.344 : unit.startsWith("k") ? 1000.0 : unit.startsWith("f") ? 0.3048 : 1.0);
        return presences(b, (lat, lon) -> distance(lat0, lon0, lat, lon) <= metres);
    }

    @PostMapping("/presence/v1/presence/ids")
    public ResponseEntity<String> ids(@RequestBody(required = false) String text) {
        JsonArray out = new JsonArray();
        JsonElement pairs = body(text).get("entityDevicePairs");
        if (pairs != null && pairs.isJsonArray()) {
            for (JsonElement e : pairs.getAsJsonArray()) {
                String entity = Store.str(e.getAsJsonObject(), "uuid");
                String device = Store.str(e.getAsJsonObject(), "deviceUuid");
                for (JsonElement p : mStore.presence(entity)) {
                    if (device == null || device.equals(Store.str(p.getAsJsonObject(), "deviceId"))) {
                        out.add(p);
                    }
                }
            }
        }
        return ok(HttpStatus.OK, "presenceList", out);
    }

    private interface Area {
        boolean contains(double lat, double lon);
    }

    /** Located presences of every identity, or of the members of a collaboration context. */
    private ResponseEntity<String> presences(JsonObject b, Area area) {
        JsonObject ctx = b.has("context") && b.get("context").isJsonObject() ? b.getAsJsonObject("context") : null;
        Store.Collab c = ctx != null && "collaboration".equals(Store.str(ctx, "contextType"))
                ? mStore.collabs.get(Store.str(ctx, "contextUuid")) : null;
        JsonArray out = new JsonArray();
        synchronized (mStore) {
            for (String id : mStore.identities.keySet()) {
                if (c != null && !mStore.isMember(c, id)) {
                    continue;
                }
                for (JsonElement p : mStore.presence(id)) {
                    JsonObject po = p.getAsJsonObject();
                    if (po.get("hasGeolocation").getAsBoolean()) {
                        JsonObject g = po.getAsJsonObject("geolocation");
                        if (area.contains(g.get("latitude").getAsDouble(), g.get("longitude").getAsDouble())) {
                            out.add(po);
                        }
                    }
                }
            }
        }
        return ok(HttpStatus.OK, "presenceList", out);
    }

    private static double num(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0.0;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- identities, entities, selectors

    @GetMapping(W + "/identity/id/{uuid}")
    public ResponseEntity<String> identity(@PathVariable String uuid) {
        JsonObject id = mStore.identityJson(uuid);
        return id == null ? error(HttpStatus.NOT_FOUND, "No identity " + uuid) : ok(HttpStatus.OK, "identity", id);
    }

    @GetMapping(W + "/entity/{uuid}")
    public ResponseEntity<String> entity(@PathVariable String uuid) {
        JsonObject res = new JsonObject();
        res.addProperty("uuid", uuid);
        JsonObject id = mStore.identityJson(uuid);
        if (id != null) {
            res.add("type", id.get("type"));
            res.add("payload", id);
        } else if (mStore.selectors.containsKey(uuid)) {
            res.addProperty("type", "selector");
            res.add("payload", mStore.selectorItem(uuid));
        } else {
            return error(HttpStatus.NOT_FOUND, "No entity " + uuid);
        }
        return ok(HttpStatus.OK, res);
    }

    @GetMapping({W + "/selector/root", W + "/selector/root/organization"})
    public ResponseEntity<String> rootSelector(@RequestParam(required = false) String deviceUuid,
                                               @RequestParam(required = false) List<String> deliveryMethod) {
        return selector(Store.ROOT_IDENTITY, deviceUuid, deliveryMethod);
    }

    @GetMapping({W + "/selector/resource", W + "/resource"})
    public ResponseEntity<String> resourceSelector(@RequestParam(required = false) String deviceUuid,
                                                   @RequestParam(required = false) List<String> deliveryMethod) {
        return selector(Store.ROOT_RESOURCE, deviceUuid, deliveryMethod);
    }

    @GetMapping(W + "/selector/{uuid}")
    public ResponseEntity<String> selector(@PathVariable String uuid, @RequestParam(required = false) String deviceUuid,
                                           @RequestParam(required = false) List<String> deliveryMethod) {
        if (!mStore.selectors.containsKey(uuid)) {
            return error(HttpStatus.NOT_FOUND, "No selector " + uuid);
        }
        if (wantsPushes(deviceUuid, deliveryMethod)) {
            mStore.subscribe(deviceUuid, List.of(uuid));
        }
        return ok(HttpStatus.OK, "items", mStore.selectorItems(uuid));
    }

    // ---- search

    @PostMapping(W + "/search")
    public ResponseEntity<String> search(@RequestBody(required = false) String text) {
        JsonObject b = body(text);
        if (Store.str(b, "searchText") == null || Store.str(b, "searchText").isBlank()) {
            return error(HttpStatus.BAD_REQUEST, "searchText required"); // a cleared search box sends none
        }
        String term = String.valueOf(Store.str(b, "searchText")).toLowerCase(Locale.ROOT);
        return searchResults(b, label -> label.contains(term) ? (label.startsWith(term) ? 2.0 : 1.0) : 0.0, false);
    }

    /** Comma separated prefixes; an entity matches by its own label or one of its selectors' labels. */
    @PostMapping(W + "/search/selector-prefix")
    public ResponseEntity<String> searchPrefix(@RequestBody(required = false) String text) {
        JsonObject b = body(text);
        String[] terms = String.valueOf(Store.str(b, "searchText")).toLowerCase(Locale.ROOT).split(",");
        return searchResults(b, label -> {
            for (String t : terms) {
                if (!t.isBlank() && label.startsWith(t.trim())) {
                    return 1.0;
                }
            }
            return 0.0;
        }, true);
    }

    private interface Score {
        double of(String label);
    }

    private ResponseEntity<String> searchResults(JsonObject b, Score score, boolean bySelector) {
        String type = String.valueOf(Store.str(b, "type")).toLowerCase(Locale.ROOT);
        String root = "resource".equals(type) ? Store.ROOT_RESOURCE : "identity".equals(type) ? Store.ROOT_IDENTITY : null;
        int offset = 0, limit = 1000;
        if (b.has("pagination") && b.get("pagination").isJsonObject()) {
            offset = (int) num(b.getAsJsonObject("pagination"), "offset");
            limit = (int) num(b.getAsJsonObject("pagination"), "limit");
        }
        List<JsonObject> hits = new ArrayList<>();
        synchronized (mStore) {
            for (String id : mStore.identities.keySet()) {
                if (root != null && !mStore.under(id, root)) {
                    continue;
                }
                List<String> path = mStore.selectorPath(id);
                double sc = score.of(String.valueOf(mStore.label(id)).toLowerCase(Locale.ROOT));
                if (bySelector) {
                    for (String p : path) {
                        sc = Math.max(sc, score.of(String.valueOf(mStore.selectors.get(p).label).toLowerCase(Locale.ROOT)));
                    }
                }
                if (sc > 0) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", id);
                    r.addProperty("payload", mStore.identityJson(id).toString());
                    r.addProperty("score", sc);
                    r.add("selectors", mStore.gson.toJsonTree(path));
                    hits.add(r);
                }
            }
        }
        hits.sort((x, y) -> Double.compare(y.get("score").getAsDouble(), x.get("score").getAsDouble()));
        JsonArray out = new JsonArray();
        hits.stream().skip(Math.max(0, offset)).limit(limit <= 0 ? 1000 : limit).forEach(out::add);
        return ok(HttpStatus.OK, "searchResponses", out);
    }

    @GetMapping(W + "/search/suggestion/{prefix}")
    public ResponseEntity<String> suggestions(@PathVariable String prefix) {
        String p = prefix.toLowerCase(Locale.ROOT);
        TreeSet<String> words = new TreeSet<>();
        synchronized (mStore) {
            List<String> labels = new ArrayList<>();
            mStore.identities.keySet().forEach(id -> labels.add(mStore.label(id)));
            mStore.selectors.values().forEach(s -> labels.add(s.label));
            for (String label : labels) {
                for (String w : String.valueOf(label).split("\\s+")) {
                    if (w.toLowerCase(Locale.ROOT).startsWith(p)) {
                        words.add(w);
                    }
                }
            }
        }
        JsonArray out = new JsonArray();
        for (String w : words) {
            JsonObject s = new JsonObject();
            s.addProperty("score", (double) p.length() / w.length());
            s.addProperty("suggestedWord", w);
            out.add(s);
        }
        return ok(HttpStatus.OK, "suggestions", out);
    }

    // ---- topics: the topic of a uuid is "topic:<uuid>"

    @GetMapping(W + "/topic/identity")
    public ResponseEntity<String> myTopic(HttpServletRequest req) {
        return topic(session(req).identity());
    }

    @GetMapping(W + "/topic/{uuid}")
    public ResponseEntity<String> topic(@PathVariable String uuid) {
        JsonObject o = new JsonObject();
        o.addProperty("topicUuid", "topic:" + uuid);
        return ok(HttpStatus.OK, o);
    }

    @PostMapping(W + "/topic/batch")
    public ResponseEntity<String> topics(@RequestBody(required = false) String text) {
        JsonArray out = new JsonArray();
        JsonElement uuids = body(text).get("uuids");
        if (uuids != null && uuids.isJsonArray()) {
            for (JsonElement u : uuids.getAsJsonArray()) {
                JsonObject t = new JsonObject();
                t.addProperty("topic", "topic:" + u.getAsString());
                t.addProperty("uuid", u.getAsString());
                out.add(t);
            }
        }
        return ok(HttpStatus.OK, "topics", out);
    }

    @PostMapping(W + "/topic/subscribe")
    public ResponseEntity<String> subscribe(@RequestBody(required = false) String text) {
        JsonObject b = body(text);
        if (webSockets(b.get("deliveryMethod"))) {
            mStore.subscribe(Store.str(b, "deviceUuid"), List.of(String.valueOf(Store.str(b, "topicUuid"))));
        }
        return cid(HttpStatus.ACCEPTED);
    }

    @PostMapping(W + "/topic/unsubscribe")
    public ResponseEntity<String> unsubscribe(@RequestBody(required = false) String text) {
        JsonObject b = body(text);
        if (webSockets(b.get("deliveryMethod"))) {
            mStore.unsubscribe(Store.str(b, "deviceUuid"), List.of(String.valueOf(Store.str(b, "topicUuid"))));
        }
        return cid(HttpStatus.OK);
    }

    /** SubscriptionBatchRequest (topicUuid) and Uuid2TopicSubReq (uuid) alike. */
    @PostMapping({W + "/topic/unsubscribe/batch", W + "/topic/unsubscribe/batch-uuid"})
    public ResponseEntity<String> unsubscribeBatch(@RequestBody(required = false) String text) {
        JsonElement subs = body(text).get("subscriptions");
        if (subs != null && subs.isJsonArray()) {
            for (JsonElement e : subs.getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                String uuid = b.has("topicUuid") ? Store.str(b, "topicUuid") : Store.str(b, "uuid");
                if (uuid != null && webSockets(b.get("deliveryMethod"))) {
                    mStore.unsubscribe(Store.str(b, "deviceUuid"), List.of(uuid));
                }
            }
        }
        return cid(HttpStatus.OK);
    }

    private static boolean webSockets(JsonElement methods) {
        if (methods == null || !methods.isJsonArray() || methods.getAsJsonArray().isEmpty()) {
            return true;
        }
        for (JsonElement m : methods.getAsJsonArray()) {
            if ("WEB_SOCKETS".equals(m.getAsString())) {
                return true;
            }
        }
        return false;
    }

    // ---- organization, talkgroups, platform, odds and ends

    @GetMapping(W + "/organization")
    public ResponseEntity<String> organization(@RequestParam(required = false) String deviceUuid,
                                               @RequestParam(required = false) List<String> deliveryMethod) {
        if (wantsPushes(deviceUuid, deliveryMethod)) {
            mStore.subscribe(deviceUuid, List.of(mStore.orgUuid()));
        }
        return ok(HttpStatus.OK, "organization", mStore.organization.deepCopy());
    }

    @GetMapping(W + "/organization/talkgroup")
    public ResponseEntity<String> talkgroups() {
        JsonArray list = new JsonArray();
        synchronized (mStore) {
            for (Store.Collab c : mStore.collabs.values()) {
                if (!"TALKGROUP".equals(c.key)) {
                    continue;
                }
                JsonArray ids = new JsonArray();
                JsonArray res = new JsonArray();
                c.members.forEach((id, state) -> {
                    JsonObject o = mStore.identityJson(id);
                    if (o != null && "accepted".equals(state)) {
                        ("resource".equals(Store.str(o, "type")) ? res : ids).add(o);
                    }
                });
                JsonObject members = new JsonObject();
                members.add("identities", ids);
                members.add("resources", res);
                JsonObject t = new JsonObject();
                t.add("collaborationDTO", mStore.gson.toJsonTree(c));
                t.add("members", members);
                list.add(t);
            }
        }
        return ok(HttpStatus.OK, "talkgroups", list);
    }

    @GetMapping("/management/v1/platform/current/release")
    public ResponseEntity<String> release() {
        JsonObject o = new JsonObject();
        o.addProperty("version", mEnv.getProperty("platform-version", "1.0.0"));
        return ok(HttpStatus.OK, o);
    }

    @PostMapping(W + "/error-logger")
    public ResponseEntity<String> errorLogger(@RequestBody(required = false) String text) {
        org.slf4j.LoggerFactory.getLogger(WorldController.class).info("client error report: {}", text);
        return cid(HttpStatus.CREATED);
    }

    @PostMapping(W + "/guest/{uuid}/details")
    public ResponseEntity<String> guestDetails(@PathVariable String uuid, @RequestBody(required = false) String text) {
        synchronized (mStore) {
            JsonObject id = mStore.identities.get(uuid);
            if (id == null) {
                return error(HttpStatus.NOT_FOUND, "No identity " + uuid);
            }
            id.add("guestDetailsDTO", body(text));
        }
        return cid(HttpStatus.OK);
    }
}
