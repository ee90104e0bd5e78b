// Stand-in for the Edge servers: the seed data (users, endpoints, agencies, talkgroups,
// incidents) all stand-ins serve, read from seed.json; written from the client's calls.
package net.dalnovan.stubs.edge;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Seed {

    static final class User {
        String username, password, endpointId;
        List<String> roles = new ArrayList<>();
    }

    static final class Endpoint {
        String id, name, agency, type, iconIndex, capability, controllable, group, location;
        /** Channel id to name, for multichannel radios (RequestExternalChannelSelection). */
        Map<String, String> channels = new LinkedHashMap<>();
        List<String> hierarchy = new ArrayList<>();

        boolean isIws() {
            return "IWS".equalsIgnoreCase(type);
        }

        boolean has(String capability) {
            return this.capability != null && this.capability.toLowerCase().contains(capability);
        }
    }

    static final class Talkgroup {
        String name, type, creator;
        boolean active;
        Set<String> members = new LinkedHashSet<>();
    }

    static final class IncidentSeed {
        String name, creator;
        boolean secure;
        List<String> members = new ArrayList<>();
    }

    String serverVersion;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    final Map<String, Talkgroup> talkgroups = new LinkedHashMap<>();
    final List<IncidentSeed> incidents = new ArrayList<>();

    static Seed load(String file) throws Exception {
        String text;
        if (file != null) {
            text = Files.readString(Path.of(file), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = Seed.class.getResourceAsStream("/seed.json")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return parse(new JSONObject(text));
    }

    private static Seed parse(JSONObject root) {
        Seed seed = new Seed();
        seed.serverVersion = root.optString("serverVersion", "7.4.0.1");
        JSONObject agencies = root.optJSONObject("agencies");
        JSONArray arr = root.getJSONArray("endpoints");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Endpoint e = new Endpoint();
            e.id = o.getString("id");
            e.name = o.optString("name", e.id.substring(e.id.lastIndexOf('/') + 1));
            e.agency = o.optString("agency", "");
            e.type = o.optString("type", "IWS");
            e.iconIndex = o.optString("iconIndex", "1");
            e.capability = o.optString("capability", "");
            e.controllable = o.optString("controllable", "false");
            e.group = o.optString("group", null);
            e.location = o.optString("location", null);
            JSONArray ch = o.optJSONArray("channels");
            for (int j = 0; ch != null && j < ch.length(); j++) {
                e.channels.put(ch.getJSONObject(j).getString("id"), ch.getJSONObject(j).getString("name"));
            }
            strings(agencies == null ? null : agencies.optJSONArray(e.agency), e.hierarchy);
            seed.endpoints.put(e.id, e);
        }
        arr = root.getJSONArray("users");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            User u = new User();
            u.username = o.getString("username");
            u.password = o.optString("password", "");
            u.endpointId = o.getString("endpoint");
            strings(o.getJSONArray("roles"), u.roles);
            seed.users.put(u.username, u);
        }
        arr = root.optJSONArray("talkgroups");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Talkgroup t = new Talkgroup();
            t.name = o.getString("name");
            t.type = o.optString("type", "ADHOC").toUpperCase();
            t.creator = o.getString("creator");
            t.active = o.optBoolean("active", false);
            strings(o.optJSONArray("members"), t.members);
            seed.talkgroups.put(t.name, t);
        }
        arr = root.optJSONArray("incidents");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            IncidentSeed s = new IncidentSeed();
            s.name = o.getString("name");
            s.creator = o.getString("creator");
            s.secure = o.optBoolean("secure", false);
            strings(o.optJSONArray("members"), s.members);
            seed.incidents.add(s);
        }
        return seed;
    }

    private static void strings(JSONArray a, java.util.Collection<String> to) {
        for (int i = 0; a != null && i < a.length(); i++) {
            to.add(a.getString(i));
        }
    }

    User user(String username) {
        return username == null ? null : users.get(username);
    }
}
