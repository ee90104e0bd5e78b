/*
 * Stand-in for the EII server that Edge II talks to, written from the client's calls
 * (eii/client/http/rest/CollaborationApiDefault, InviteApiDefault, MediaApiDefault, SsrcApiDefault,
 * VideoApiDefault, FileApiDefault, DatagramApiDefault): collaborations, members, invitations,
 * media, files and datagrams, each change pushed to those who follow it.
 */
package net.dalnovan.stubs.eii;

import static net.dalnovan.stubs.eii.WorldController.W;
import static net.dalnovan.stubs.eii.WorldController.body;
import static net.dalnovan.stubs.eii.WorldController.cid;
import static net.dalnovan.stubs.eii.WorldController.error;
import static net.dalnovan.stubs.eii.WorldController.ok;
import static net.dalnovan.stubs.eii.WorldController.session;
import static net.dalnovan.stubs.eii.WorldController.wantsPushes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jakarta.servlet.http.HttpServletRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class CollabController {
    private static final String C = W + "/collaboration";
    private final Store mStore;

    public CollabController(Store store) {
        mStore = store;
    }

    private JsonElement json(Object o) {
        return mStore.gson.toJsonTree(o);
    }

    // ---- collaborations

    @GetMapping(C)
    public ResponseEntity<String> mine(HttpServletRequest req, @RequestParam(required = false) String deviceUuid,
                                       @RequestParam(required = false) List<String> deliveryMethod) {
        String me = session(req).identity();
        JsonArray list = new JsonArray();
        List<String> uuids = new ArrayList<>();
        synchronized (mStore) {
            for (Store.Collab c : mStore.collabs.values()) {
                if (mStore.isMember(c, me)) {
                    list.add(json(c));
                    uuids.add(c.uuid);
                }
            }
        }
        if (wantsPushes(deviceUuid, deliveryMethod)) {
            mStore.subscribe(deviceUuid, uuids);
        }
        return ok(HttpStatus.OK, "collaborations", list);
    }

    /** Collaborations I am not in but that hold a resource (radio) as member: limited control. */
    @GetMapping(C + "/limited")
    public ResponseEntity<String> limited(HttpServletRequest req) {
        String me = session(req).identity();
        JsonArray list = new JsonArray();
        synchronized (mStore) {
            for (Store.Collab c : mStore.collabs.values()) {
                boolean hasResource = c.members.entrySet().stream().anyMatch(e -> "accepted".equals(e.getValue())
                        && mStore.under(e.getKey(), Store.ROOT_RESOURCE));
                if (!mStore.isMember(c, me) && hasResource) {
                    list.add(json(c));
                }
            }
        }
        return ok(HttpStatus.OK, "collaborations", list);
    }

    @PostMapping(C)
    public ResponseEntity<String> create(HttpServletRequest req, @RequestBody(required = false) String text,
                                         @RequestParam(required = false) String deviceUuid,
                                         @RequestParam(required = false) List<String> deliveryMethod) {
        String me = session(req).identity();
        JsonObject b = body(text);
        String templateUuid = Store.str(b, "collaborationTemplate");
        String key = null;
        for (JsonObject t : mStore.templates.values()) {
            if (Store.str(t, "templateUuid").equals(templateUuid) || Store.str(t, "key").equals(templateUuid)) {
                key = Store.str(t, "key");
            }
        }
        if (key == null) {
            return error(HttpStatus.BAD_REQUEST, "Unknown collaboration template " + templateUuid);
        }
        Store.Collab c;
        synchronized (mStore) {
            c = mStore.newCollab(null, key, Store.str(b, "label"), me, b.get("securityContext"), b.get("geoLocation"));
            c.members.put(me, "accepted");
        }
        if (wantsPushes(deviceUuid, deliveryMethod)) {
            mStore.subscribe(deviceUuid, List.of(c.uuid));
        }
        mStore.push(List.of(me), "COLLABORATION", "ADD", c.uuid, Store.data("collaborationUuid", c.uuid, "collaborationKey", key,
                "collaborationTemplateUuid", c.collaborationTemplateUuid, "entityUuid", me));
        return ok(HttpStatus.CREATED, "collaboration", json(c));
    }

    @GetMapping(C + "/{c}")
    public ResponseEntity<String> get(@PathVariable String c, @RequestParam(required = false) String deviceUuid,
                                      @RequestParam(required = false) List<String> deliveryMethod) {
        Store.Collab collab = mStore.collabs.get(c);
        if (collab == null) {
            return error(HttpStatus.NOT_FOUND, "No collaboration " + c);
        }
        if (wantsPushes(deviceUuid, deliveryMethod)) {
            mStore.subscribe(deviceUuid, List.of(c));
        }
        return ok(HttpStatus.OK, "collaboration", json(collab));
    }

    @GetMapping(C + "/template/key/{key}")
    public ResponseEntity<String> template(@PathVariable String key) {
        JsonObject t = mStore.templates.get(key);
        return t == null ? error(HttpStatus.NOT_FOUND, "No template " + key) : ok(HttpStatus.OK, "collaborationTemplate", t.deepCopy());
    }

    @GetMapping(C + "/{c}/member")
    public ResponseEntity<String> members(@PathVariable String c) {
        Store.Collab collab = mStore.collabs.get(c);
        if (collab == null) {
            return error(HttpStatus.NOT_FOUND, "No collaboration " + c);
        }
        JsonArray list = new JsonArray();
        synchronized (mStore) {
            collab.members.keySet().forEach(id -> list.add(mStore.memberJson(collab, id)));
        }
        return ok(HttpStatus.OK, "members", list);
    }

    /** Leave: the caller stops being a member. */
    @DeleteMapping(C + "/{c}/member")
    public ResponseEntity<String> leave(HttpServletRequest req, @PathVariable String c) {
        return remove(c, session(req).identity(), null);
    }

    /** RemovalRequest {memberUuid}: a member takes another one out. */
    @PostMapping(C + "/{c}/removal")
    public ResponseEntity<String> removal(HttpServletRequest req, @PathVariable String c, @RequestBody(required = false) String text) {
        String target = Store.str(body(text), "memberUuid");
        ResponseEntity<String> res = remove(c, target, session(req).identity());
        return res.getStatusCode().is2xxSuccessful() ? cid(HttpStatus.ACCEPTED) : res;
    }

    private ResponseEntity<String> remove(String c, String target, String remover) {
        Store.Collab collab = mStore.collabs.get(c);
        if (collab == null) {
            return error(HttpStatus.NOT_FOUND, "No collaboration " + c);
        }
        Set<String> audience;
        synchronized (mStore) {
            if (remover != null && !mStore.isMember(collab, remover)) {
                return error(HttpStatus.FORBIDDEN, "Only members may remove members");
            }
            if (target == null || !collab.members.containsKey(target)) {
                return error(HttpStatus.BAD_REQUEST, "Not a member: " + target);
            }
            audience = mStore.collabAudience(collab);
            collab.members.remove(target);
            for (Store.Invitation i : mStore.invitations.values()) {
                if (i.collaborationUuid.equals(c) && i.inviteeUuid.equals(target) && isOpen(i)) {
                    i.state = "rescinded";
                }
            }
        }
        if (remover != null) {
            mStore.push(List.of(target), "IDENTITY", "REMOVE", target, Store.data("collaborationUuid", c, "entityUuid", target, "requesterUuid", remover));
        }
        mStore.push(audience, "COLLAB_MEMBER", "REMOVE", c, Store.data("collaborationUuid", c, "memberUuid", target, "entityUuid", target));
        mStore.limitedChanged(target);
        mStore.logEvent(collab, "member_removed", remover == null ? target : remover, target, "entity", null);
        return cid(HttpStatus.OK);
    }

    // ---- invitations

    private static boolean isOpen(Store.Invitation i) {
        return "pending".equals(i.state) || "delivered".equals(i.state) || "created".equals(i.state);
    }

    /** InviteRequest {inviteeUuid, callAddress?, channel?}. Endpoints without a user accept at once. */
    @PostMapping(C + "/{c}/invite")
    public ResponseEntity<String> invite(HttpServletRequest req, @PathVariable String c, @RequestBody(required = false) String text) {
        String me = session(req).identity();
        JsonObject b = body(text);
        String invitee = Store.str(b, "inviteeUuid");
        Store.Collab collab = mStore.collabs.get(c);
        if (collab == null) {
            return error(HttpStatus.NOT_FOUND, "No collaboration " + c);
        }
        Store.Invitation inv;
        boolean autoAccept;
        Set<String> audience;
        synchronized (mStore) {
            if (!mStore.isMember(collab, me)) {
                return error(HttpStatus.FORBIDDEN, "Only members may invite");
            }
            if (invitee == null || !mStore.identities.containsKey(invitee)) {
                return error(HttpStatus.NOT_FOUND, "No identity " + invitee);
            }
            if (mStore.isMember(collab, invitee)) {
                return error(HttpStatus.CONFLICT, "Already a member");
            }
            for (Store.Invitation open : mStore.invitations.values()) {
                if (open.collaborationUuid.equals(c) && open.inviteeUuid.equals(invitee) && isOpen(open)) {
                    return ok(HttpStatus.OK, "invitation", json(open));
                }
            }
            inv = new Store.Invitation();
            inv.uuid = Store.newUuid();
            inv.collaborationUuid = c;
            inv.createTimestamp = System.currentTimeMillis();
            inv.inviteeUuid = invitee;
            inv.inviterUuid = me;
            inv.autoMap = b.has("autoMap") && b.get("autoMap").getAsBoolean(); // the inviter's choice; the client sends none
            inv.callAddress = Store.str(b, "callAddress");
            inv.channel = b.get("channel");
            autoAccept = mStore.userByIdentity(invitee) == null;
            inv.state = autoAccept ? "accepted" : "pending";
            // a multichannel resource needs a channel, a phone a number: else rejected with 485,
            // on which the client asks the user for one and invites again
            List<String> caps = new ArrayList<>();
            JsonElement capabilities = mStore.identities.get(invitee).get("capabilities");
            if (capabilities != null && capabilities.isJsonArray()) {
                capabilities.getAsJsonArray().forEach(e -> caps.add(e.getAsString()));
            }
            if ((caps.contains("multichannel") && (inv.channel == null || inv.channel.isJsonNull()))
                    || (caps.contains("phone") && (inv.callAddress == null || inv.callAddress.isBlank()))) {
                inv.state = "rejected";
                inv.messageCode = 485;
                inv.messageText = caps.contains("phone") ? "A telephone number is required" : "A channel is required";
                mStore.invitations.put(inv.uuid, inv);
                return ok(HttpStatus.CREATED, "invitation", json(inv));
            }
            mStore.invitations.put(inv.uuid, inv);
            collab.members.put(invitee, autoAccept ? "accepted" : "invited");
            audience = mStore.collabAudience(collab);
        }
        if (autoAccept) {
            mStore.push(audience, "COLLAB_MEMBER", "ADD", c, Store.data("collaborationUuid", c, "memberUuid", invitee, "invitationUuid", inv.uuid));
            mStore.limitedChanged(invitee);
        } else {
            mStore.push(List.of(invitee), "IDENTITY", "INVITE", invitee, Store.data("collaborationUuid", c, "invitationUuid", inv.uuid,
                    "entityUuid", invitee, "requesterUuid", me, "collaborationKey", collab.key));
            mStore.push(audience, "COLLAB_MEMBER", "INVITE", c, Store.data("collaborationUuid", c, "memberUuid", invitee, "invitationUuid", inv.uuid));
        }
        mStore.logEvent(collab, autoAccept ? "member_added" : "invite_issued", me, invitee, "entity", null);
        return ok(HttpStatus.CREATED, "invitation", json(inv));
    }

    @DeleteMapping(C + "/{c}/invite/{i}")
    public ResponseEntity<String> uninvite(HttpServletRequest req, @PathVariable String c, @PathVariable String i) {
        Store.Invitation inv = mStore.invitations.get(i);
        Store.Collab collab = mStore.collabs.get(c);
        if (inv == null || collab == null || !inv.collaborationUuid.equals(c)) {
            return error(HttpStatus.NOT_FOUND, "No invitation " + i);
        }
        Set<String> audience;
        synchronized (mStore) {
            if (!mStore.isMember(collab, session(req).identity())) {
                return error(HttpStatus.FORBIDDEN, "Only members may uninvite");
            }
            inv.state = "rescinded";
            if ("invited".equals(collab.members.get(inv.inviteeUuid))) {
                collab.members.remove(inv.inviteeUuid);
            }
            audience = mStore.collabAudience(collab);
        }
        mStore.push(List.of(inv.inviteeUuid), "IDENTITY", "UNINVITE", inv.inviteeUuid,
                Store.data("collaborationUuid", c, "invitationUuid", i, "entityUuid", inv.inviteeUuid));
        mStore.push(audience, "COLLAB_MEMBER", "UNINVITE", c, Store.data("collaborationUuid", c, "memberUuid", inv.inviteeUuid, "invitationUuid", i));
        mStore.logEvent(collab, "invite_revoked", session(req).identity(), inv.inviteeUuid, "entity", null);
        return cid(HttpStatus.OK);
    }

    /** Invitations I issued that are still open. */
    @GetMapping(C + "/invite")
    public ResponseEntity<String> issued(HttpServletRequest req) {
        return invitations(session(req).identity(), true);
    }

    @GetMapping(C + "/invite/{i}")
    public ResponseEntity<String> invitation(@PathVariable String i) {
        Store.Invitation inv = mStore.invitations.get(i);
        return inv == null ? error(HttpStatus.NOT_FOUND, "No invitation " + i) : ok(HttpStatus.OK, "invitation", json(inv));
    }

    /** Invitations I received that are still open. */
    @GetMapping(W + "/invite")
    public ResponseEntity<String> received(HttpServletRequest req) {
        return invitations(session(req).identity(), false);
    }

    private ResponseEntity<String> invitations(String me, boolean issued) {
        JsonArray list = new JsonArray();
        synchronized (mStore) {
            for (Store.Invitation i : mStore.invitations.values()) {
                if (isOpen(i) && me.equals(issued ? i.inviterUuid : i.inviteeUuid)) {
                    list.add(json(i));
                }
            }
        }
        return ok(HttpStatus.OK, "invitations", list);
    }

    @PostMapping(W + "/invite/{c}/accept")
    public ResponseEntity<String> accept(HttpServletRequest req, @PathVariable String c, @RequestBody(required = false) String text) {
        return answer(session(req).identity(), c, body(text), true);
    }

    @PostMapping(W + "/invite/{c}/decline")
    public ResponseEntity<String> decline(HttpServletRequest req, @PathVariable String c, @RequestBody(required = false) String text) {
        return answer(session(req).identity(), c, body(text), false);
    }

    @PostMapping(W + "/invite/{c}/receive")
    public ResponseEntity<String> receive(HttpServletRequest req, @PathVariable String c, @RequestBody(required = false) String text) {
        Store.Invitation inv = find(session(req).identity(), c, Store.str(body(text), "invitationUuid"));
        if (inv == null) {
            return error(HttpStatus.NOT_FOUND, "No open invitation");
        }
        synchronized (mStore) {
            if ("pending".equals(inv.state)) {
                inv.state = "delivered";
            }
        }
        return cid(HttpStatus.OK);
    }

    private Store.Invitation find(String me, String c, String invitationUuid) {
        synchronized (mStore) {
            Store.Invitation inv = invitationUuid == null ? null : mStore.invitations.get(invitationUuid);
            if (inv == null) {
                inv = mStore.invitations.values().stream().filter(i -> i.collaborationUuid.equals(c) && i.inviteeUuid.equals(me) && isOpen(i))
                        .findFirst().orElse(null);
            }
            return inv != null && inv.inviteeUuid.equals(me) && inv.collaborationUuid.equals(c) && isOpen(inv) ? inv : null;
        }
    }

    /** InviteResponseRequest {invitationUuid, messageText, deviceUuid}. */
    private ResponseEntity<String> answer(String me, String c, JsonObject b, boolean yes) {
        Store.Invitation inv = find(me, c, Store.str(b, "invitationUuid"));
        Store.Collab collab = mStore.collabs.get(c);
        if (inv == null || collab == null) {
            return error(HttpStatus.NOT_FOUND, "No open invitation");
        }
        Set<String> audience;
        synchronized (mStore) {
            inv.state = yes ? "accepted" : "rejected";
            inv.messageText = Store.str(b, "messageText");
            if (yes) {
                collab.members.put(me, "accepted");
            } else {
                collab.members.remove(me);
            }
            audience = mStore.collabAudience(collab);
        }
        if (yes) {
            mStore.subscribe(Store.str(b, "deviceUuid"), List.of(c));
        }
        String action = yes ? "ACCEPT" : "DECLINE";
        mStore.push(List.of(inv.inviterUuid), "INVITATION", action, inv.inviterUuid,
                Store.data("collaborationUuid", c, "invitationUuid", inv.uuid, "entityUuid", me));
        mStore.push(List.of(me), "IDENTITY", action, me, Store.data("collaborationUuid", c, "invitationUuid", inv.uuid, "entityUuid", me));
        mStore.push(audience, "COLLAB_MEMBER", yes ? "ADD" : "UPDATE", c,
                Store.data("collaborationUuid", c, "memberUuid", me, "invitationUuid", inv.uuid));
        mStore.logEvent(collab, yes ? "invite_accepted" : "invite_declined", inv.inviterUuid, me, "entity", null);
        return cid(HttpStatus.OK);
    }

    // ---- media, ssrc, video

    @GetMapping(W + "/media/{c}")
    public ResponseEntity<String> media(@PathVariable String c, @RequestParam(required = false) String deviceUuid,
                                        @RequestParam(required = false) List<String> deliveryMethod) {
        if (!mStore.collabs.containsKey(c)) {
            return error(HttpStatus.NOT_FOUND, "No collaboration " + c);
        }
        List<Store.Media> list = mStore.mediaOf(c);
        if (wantsPushes(deviceUuid, deliveryMethod)) {
            List<String> uuids = new ArrayList<>();
            list.forEach(m -> uuids.add(m.uuid));
            mStore.subscribe(deviceUuid, uuids);
        }
        return ok(HttpStatus.OK, "media", json(list));
    }

    /** One SSRC per active device of each accepted member, stable for a media and device. */
    @GetMapping(W + "/ssrc/media/{m}")
    public ResponseEntity<String> ssrc(@PathVariable String m) {
        Store.Media media = mStore.media.get(m);
        if (media == null) {
            return error(HttpStatus.NOT_FOUND, "No media " + m);
        }
        JsonArray map = new JsonArray();
        synchronized (mStore) {
            Store.Collab c = mStore.collabs.get(media.collaborationUuid);
            for (String id : c == null ? List.<String>of() : new ArrayList<>(c.members.keySet())) {
                if (!mStore.isMember(c, id)) {
                    continue;
                }
                JsonArray devices = new JsonArray();
                for (String d : mStore.deviceIds(id)) {
                    JsonObject ds = new JsonObject();
                    ds.addProperty("deviceUuid", d);
                    ds.addProperty("ssrc", String.valueOf(((m + d).hashCode() & 0x7fffffffL)));
                    devices.add(ds);
                }
                JsonObject e = new JsonObject();
                e.addProperty("entityUuid", id);
                e.add("deviceSsrc", devices);
                map.add(e);
            }
        }
        return ok(HttpStatus.OK, "ssrcMap", map);
    }

    /** MediaRequest {collaborationUuid, deviceUuid, mediaType: video_stream, key: VIDEO, label}. */
    @PostMapping(W + "/video")
    public ResponseEntity<String> createVideo(HttpServletRequest req, @RequestBody(required = false) String text,
                                              @RequestParam(required = false) String deviceUuid,
                                              @RequestParam(required = false) List<String> deliveryMethod) {
        String me = session(req).identity();
        JsonObject b = body(text);
        Store.Collab c = mStore.collabs.get(String.valueOf(Store.str(b, "collaborationUuid")));
        if (c == null) {
            return error(HttpStatus.NOT_FOUND, "No collaboration");
        }
        Store.Media m;
        synchronized (mStore) {
            String device = Store.str(b, "deviceUuid");
            m = mStore.addMedia(c, "VIDEO", "video_stream", Store.str(b, "label"), null, me, device);
            m.uri = "sip:video-" + m.uuid.substring(0, 8) + "@127.0.0.1";
            m.transportProtocol = "SIP";
            m.contentType = "video/h264";
        }
        if (wantsPushes(deviceUuid, deliveryMethod)) {
            mStore.subscribe(deviceUuid, List.of(m.uuid));
        }
        // published shortly after the answer, as a broker does: the sharing client must know its
        // new video media before a push makes it read the media list (else it is "lingering")
        CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS).execute(() -> {
            mediaPush(c, m, "ADD");
            mStore.logEvent(c, "video_shared", me, m.uuid, "media", m.label);
        });
        return ok(HttpStatus.CREATED, "media", json(m));
    }

    @DeleteMapping(W + "/video/{c}/{m}")
    public ResponseEntity<String> deleteVideo(@PathVariable String c, @PathVariable String m) {
        return dropMedia(c, m);
    }

    private ResponseEntity<String> dropMedia(String c, String m) {
        Store.Collab collab = mStore.collabs.get(c);
        Store.Media media = mStore.media.get(m);
        if (collab == null || media == null || !media.collaborationUuid.equals(c)) {
            return error(HttpStatus.NOT_FOUND, "No media " + m);
        }
        mediaPush(collab, media, "REMOVE");
        synchronized (mStore) {
            mStore.media.remove(m);
            mStore.files.remove(m);
        }
        mStore.logEvent(collab, "VIDEO".equals(media.mediaKey) ? "video_unshared" : "file_unshared", media.ownerUuid, m, "media", media.label);
        return cid(HttpStatus.OK);
    }

    private void mediaPush(Store.Collab c, Store.Media m, String action) {
        mStore.push(mStore.collabAudience(c), "COLLAB_MEDIA", action, m.uuid,
                Store.data("collaborationUuid", c.uuid, "mediaUuid", m.uuid, "entityUuid", m.ownerUuid, "deviceUuid", m.deviceUuid));
    }

    // ---- files: descriptor first (media without uri), then the upload gives it its uri

    /** FileDescriptorRequest {contentType, name, size} → FileDescriptorResponse. */
    @PostMapping(W + "/file/{c}")
    public ResponseEntity<String> descriptor(HttpServletRequest req, @PathVariable String c, @RequestBody(required = false) String text) {
        String me = session(req).identity();
        Store.Collab collab = mStore.collabs.get(c);
        if (collab == null) {
            return error(HttpStatus.NOT_FOUND, "No collaboration " + c);
        }
        JsonObject b = body(text);
        Store.Media m;
        synchronized (mStore) {
            m = mStore.addMedia(collab, "FILESHARE", "file_share", Store.str(b, "name"), "", me, null);
            m.contentType = Store.str(b, "contentType");
            m.size = b.has("size") ? b.get("size").getAsString() : "0";
            m.transportProtocol = "HTTPS";
        }
        JsonObject fd = new JsonObject();
        fd.addProperty("collaborationUuid", c);
        fd.addProperty("contentType", m.contentType);
        fd.addProperty("fileUuid", m.uuid);
        fd.addProperty("name", m.label);
        fd.addProperty("originalFilename", m.label);
        fd.addProperty("ownerUuid", me);
        fd.addProperty("size", Long.parseLong(m.size));
        return ok(HttpStatus.CREATED, "fileDescriptor", fd);
    }

    @PostMapping("/fs/v1/file")
    public ResponseEntity<String> upload(@RequestParam String collaborationUuid, @RequestParam String fileUuid,
                                         @RequestParam("file") MultipartFile file) throws IOException {
        Store.Collab c = mStore.collabs.get(collaborationUuid);
        Store.Media m = mStore.media.get(fileUuid);
        if (c == null || m == null || !m.collaborationUuid.equals(collaborationUuid)) {
            return error(HttpStatus.NOT_FOUND, "No file descriptor " + fileUuid);
        }
        byte[] bytes = file.getBytes();
        synchronized (mStore) {
            mStore.files.put(fileUuid, bytes);
            m.size = String.valueOf(bytes.length);
            m.uri = "/fs/v1/file/" + collaborationUuid + "/" + fileUuid;
            m.createTimestamp = System.currentTimeMillis();
        }
        mediaPush(c, m, "ADD");
        mStore.logEvent(c, "file_shared", m.ownerUuid, m.uuid, "media", m.label);
        String cid = Store.newUuid();
        return ResponseEntity.status(HttpStatus.CREATED).header("x-mlink-unite-cid", cid).contentType(MediaType.APPLICATION_JSON)
                .body("{\"cid\":\"" + cid + "\",\"fileUuid\":\"" + fileUuid + "\"}");
    }

    @GetMapping("/fs/v1/file/{c}/{m}")
    public ResponseEntity<byte[]> download(@PathVariable String c, @PathVariable String m) {
        Store.Media media = mStore.media.get(m);
        byte[] bytes = mStore.files.get(m);
        if (media == null || bytes == null || !media.collaborationUuid.equals(c)) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        }
        MediaType type;
        try {
            type = MediaType.parseMediaType(media.contentType == null ? "application/octet-stream" : media.contentType);
        } catch (RuntimeException e) {
            type = MediaType.APPLICATION_OCTET_STREAM;
        }
        return ResponseEntity.ok().contentType(type).header("x-mlink-unite-cid", Store.newUuid())
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + String.valueOf(media.label).replace("\"", "") + "\"")
                .body(bytes);
    }

    @DeleteMapping(W + "/file/{c}/{f}")
    public ResponseEntity<String> unshare(@PathVariable String c, @PathVariable String f) {
        return dropMedia(c, f);
    }

    // ---- datagrams (text messages and events)

    /** Datagram {content, createTimestamp, creatorUuid, encoding, mediaUuid, mimeType, system, creatorLabel}. */
    @PostMapping("/datagram/v1/datagram/edge")
    public ResponseEntity<String> addDatagram(HttpServletRequest req, @RequestBody(required = false) String text) {
        String me = session(req).identity();
        JsonObject d = body(text);
        Store.Media m = mStore.media.get(String.valueOf(Store.str(d, "mediaUuid")));
        if (m == null) {
            return error(HttpStatus.NOT_FOUND, "No media " + Store.str(d, "mediaUuid"));
        }
        String uuid = Store.newUuid();
        synchronized (mStore) {
            d.addProperty("uuid", uuid);
            d.addProperty("createTimestamp", System.currentTimeMillis());
            if (Store.str(d, "creatorUuid") == null) {
                d.addProperty("creatorUuid", me);
            }
            if (Store.str(d, "creatorLabel") == null) {
                d.addProperty("creatorLabel", mStore.label(Store.str(d, "creatorUuid")));
            }
            mStore.datagrams.computeIfAbsent(m.uuid, k -> new ArrayList<>()).add(d);
        }
        Store.Collab c = mStore.collabs.get(m.collaborationUuid);
        if (c != null) {
            mStore.push(mStore.collabAudience(c), "COLLAB_MEDIA", "ADD", m.uuid,
                    Store.data("collaborationUuid", c.uuid, "mediaUuid", m.uuid, "datagramUuid", uuid, "entityUuid", me));
            if ("TXTMSG".equals(m.mediaKey)) {
                mStore.logEvent(c, "text_shared", me, m.uuid, "media", m.label);
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("uuid", uuid);
        return ok(HttpStatus.OK, res);
    }

    @GetMapping("/datagram/v1/datagram/edge/{m}/{since}")
    public ResponseEntity<String> since(@PathVariable String m, @PathVariable long since) {
        return datagrams(m, since, Long.MAX_VALUE);
    }

    @GetMapping("/datagram/v1/datagram/edge/{m}/{start}/{end}")
    public ResponseEntity<String> range(@PathVariable String m, @PathVariable long start, @PathVariable long end) {
        return datagrams(m, start, end);
    }

    private ResponseEntity<String> datagrams(String m, long from, long to) {
        JsonArray list = new JsonArray();
        synchronized (mStore) {
            for (JsonObject d : mStore.datagrams.getOrDefault(m, List.of())) {
                long t = d.get("createTimestamp").getAsLong();
                if (t > from && t <= to) {
                    list.add(d);
                }
            }
        }
        return ok(HttpStatus.OK, "datagramDTOList", list);
    }
}
