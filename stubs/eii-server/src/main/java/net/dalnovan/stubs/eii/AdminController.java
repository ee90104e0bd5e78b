/*
 * Stand-in for the EII server that Edge II talks to, written from the client's calls: test hooks
 * for what only the real server's operators cause (forced logouts, reconnect requests, token loss).
 */
package net.dalnovan.stubs.eii;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AdminController {
    private final Store mStore;

    public AdminController(Store store) {
        mStore = store;
    }

    /**
     * Sends one push: {"to": identity, "category": "IDENTITY", "action": "UNPUBLISH", "data": {...}}.
     * data.entityUuid defaults to the identity (e.g. IDENTITY/UNPUBLISH of a user logs that user out).
     */
    @PostMapping("/admin/push")
    public ResponseEntity<String> push(@RequestBody String text) {
        JsonObject b = WorldController.body(text);
        String to = Store.str(b, "to");
        if (to == null || Store.str(b, "category") == null || Store.str(b, "action") == null) {
            return WorldController.error(HttpStatus.BAD_REQUEST, "to, category and action are required");
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("entityUuid", to);
        if (b.has("data") && b.get("data").isJsonObject()) {
            b.getAsJsonObject("data").entrySet().forEach(e -> data.put(e.getKey(), e.getValue().getAsString()));
        }
        mStore.push(List.of(to), Store.str(b, "category"), Store.str(b, "action"), to, data);
        return WorldController.cid(HttpStatus.OK);
    }

    /** Relabels an identity as an operator would, and publishes it (IDENTITY/PUBLISH to whoever sees it). */
    @PostMapping("/admin/identity")
    public ResponseEntity<String> relabel(@RequestParam String uuid, @RequestParam String label) {
        synchronized (mStore) {
            if (!mStore.identities.containsKey(uuid)) {
                return WorldController.error(HttpStatus.NOT_FOUND, "No identity " + uuid);
            }
            mStore.identities.get(uuid).addProperty("label", label);
        }
        mStore.presenceChanged(uuid, null, true);
        return WorldController.cid(HttpStatus.OK);
    }

    /** Forgets the access tokens of a user (or everyone), so the next REST call gets 401 and refreshes. */
    @PostMapping("/admin/revoke-access")
    public ResponseEntity<String> revoke(@RequestParam(required = false) String username) {
        JsonObject o = new JsonObject();
        o.addProperty("revoked", mStore.tokens().revokeAccess(username));
        return WorldController.ok(HttpStatus.OK, o);
    }
}
