// Stand-in for the Edge servers (TIM talkgroup REST): JSON PUT {"COMMAND":..,"ARG":{..}} answered
// with {RES_CODE, RES_PARAM, RES_TXT} over the seed talkgroups. Written from the client's calls
// (TimClientImpl, ClientJsonImpl, TalkgroupManagerImpl).
package net.dalnovan.stubs.edge;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Tim {
    private final Hub mHub;

    Tim(Hub hub) {
        mHub = hub;
    }

    private static final class TimError extends RuntimeException {
        final int mCode;

        TimError(int code, String text) {
            super(text);
            mCode = code;
        }
    }

    /** Answers one request; RES_CODE 1000 is success, anything below 1000 a failure. */
    JSONObject handle(String body) {
        JSONObject res = new JSONObject();
        try {
            JSONObject req = new JSONObject(body);
            String cmd = req.getString("COMMAND");
            JSONObject arg = req.optJSONObject("ARG");
            Object param = run(cmd, arg == null ? new JSONObject() : arg);
            EdgeServer.log("TIM " + cmd + " " + (arg == null ? "" : arg) + " -> ok");
            res.put("RES_CODE", 1000).put("RES_TXT", "OK");
            if (param != null) {
                res.put("RES_PARAM", param);
            }
        } catch (TimError e) {
            EdgeServer.log("TIM " + body + " -> " + e.mCode + " " + e.getMessage());
            res.put("RES_CODE", e.mCode).put("RES_TXT", e.getMessage());
        } catch (Exception e) {
            res.put("RES_CODE", 400).put("RES_TXT", "Bad request: " + e.getMessage());
        }
        return res;
    }

    private Object run(String cmd, JSONObject arg) {
        Seed seed = mHub.seed();
        synchronized (mHub) {
            switch (cmd) {
                case "LIST_ALLTG": return names(null, null, null);
                case "LIST_CTG": return names(arg.getString("CT"), null, null);
                case "LIST_TTG": return names(null, arg.getString("TP"), null);
                case "LIST_EPTG": return names(null, null, arg.getString("ID"));
                case "LIST_EP": {
                    JSONArray a = new JSONArray();
                    seed.endpoints.values().forEach(e -> a.put(e.name));
                    return a;
                }
                case "LIST_EPTY": {
                    JSONArray a = new JSONArray();
                    seed.endpoints.values().stream().filter(e -> e.type.equalsIgnoreCase(arg.getString("TY")))
                            .forEach(e -> a.put(e.name));
                    return a;
                }
                case "LIST_MEM": {
                    JSONArray a = new JSONArray();
                    // EP_ID is "/agency/name", which the seed endpoint ids already are
                    talkgroup(arg).members.forEach(id -> a.put(new JSONObject().put("EP_ID", id)));
                    return a;
                }
                case "LIST_TGMD": {
                    Seed.Talkgroup tg = talkgroup(arg);
                    return new JSONObject().put("Type", tg.type).put("Active", tg.active ? "yes" : "no")
                            .put("Creator", tg.creator);
                }
                case "LIST_EPMD": {
                    String id = arg.getString("ID");
                    Seed.Endpoint e = seed.endpoints.get(id);
                    int[] n = new int[4];
                    for (Seed.Talkgroup tg : seed.talkgroups.values()) {
                        if (tg.members.contains(id)) {
                            n[(tg.type.equals("MANAGED") ? 2 : 0) + (tg.active ? 0 : 1)]++;
                        }
                    }
                    return new JSONObject().put("ADHOC_ACTIVE", n[0]).put("ADHOC_INACTIVE", n[1])
                            .put("MANAGED_ACTIVE", n[2]).put("MANAGED_INACTIVE", n[3])
                            .put("PANIC_ACTIVE", 0).put("PANIC_INACTIVE", 0)
                            .put("EP_CHANNELS", e == null ? 0 : e.channels.size())
                            .put("EP_STATUS", e != null && (!e.isIws() || mHub.isOnline(id)) ? "up" : "down")
                            .put("EP_VNIC", 0);
                }
                case "LIST_D2ME": // endpoints blocked by ID
                    return new JSONArray(mHub.blocked().getOrDefault(arg.getString("ID"), Set.of()));
                case "LIST_H8ME": { // endpoints blocking ID
                    JSONArray a = new JSONArray();
                    mHub.blocked().forEach((blocker, set) -> {
                        if (set.contains(arg.getString("ID"))) {
                            a.put(blocker);
                        }
                    });
                    return a;
                }
                case "UB_MEM":
                    mHub.blocked().getOrDefault(arg.getString("B_ID"), new HashSet<>()).remove(arg.getString("R_ID"));
                    return null;
                case "CRT_TG": {
                    String name = dec(arg.getString("TG"));
                    if (seed.talkgroups.containsKey(name)) {
                        throw new TimError(409, "Talkgroup " + name + " already exists");
                    }
                    Seed.Talkgroup tg = new Seed.Talkgroup();
                    tg.name = name;
                    tg.type = arg.optString("TP", "ADHOC").toUpperCase();
                    tg.creator = arg.getString("CT");
                    seed.talkgroups.put(name, tg);
                    return null;
                }
                case "DEL_TG": {
                    Seed.Talkgroup tg = talkgroup(arg);
                    mHub.talkgroupOffline(tg);
                    seed.talkgroups.remove(tg.name);
                    return null;
                }
                case "TG_ONL2":
                    mHub.talkgroupOnline(talkgroup(arg));
                    return null;
                case "TG_OFL2":
                    mHub.talkgroupOffline(talkgroup(arg));
                    return null;
                case "TG_OFL":
                    for (Seed.Talkgroup tg : seed.talkgroups.values()) {
                        if (tg.creator.equals(arg.getString("CT")) && tg.type.equals("ADHOC")) {
                            mHub.talkgroupOffline(tg);
                        }
                    }
                    return null;
                case "ADD_MEM": {
                    Seed.Talkgroup tg = talkgroup(arg);
                    String id = arg.getString("ID");
                    if (!seed.endpoints.containsKey(id)) {
                        throw new TimError(404, "No endpoint " + id);
                    }
                    if (tg.members.add(id)) {
                        mHub.talkgroupMemberAdded(tg, id);
                    }
                    return null;
                }
                case "DEL_MEM": {
                    Seed.Talkgroup tg = talkgroup(arg);
                    if (tg.members.remove(arg.getString("ID"))) {
                        mHub.talkgroupMemberRemoved(tg, arg.getString("ID"));
                    }
                    return null;
                }
                default:
                    throw new TimError(501, "Unknown command " + cmd);
            }
        }
    }

    private Seed.Talkgroup talkgroup(JSONObject arg) {
        String name = dec(arg.getString("TG"));
        Seed.Talkgroup tg = mHub.seed().talkgroups.get(name);
        if (tg == null) {
            throw new TimError(404, "No talkgroup " + name);
        }
        return tg;
    }

    /** Talkgroup names, URL-encoded as the client decodes them, filtered by creator, type or member. */
    private JSONArray names(String creator, String type, String member) {
        JSONArray a = new JSONArray();
        for (Seed.Talkgroup tg : mHub.seed().talkgroups.values()) {
            if ((creator == null || creator.equals(tg.creator)) && (type == null || type.equalsIgnoreCase(tg.type))
                    && (member == null || tg.members.contains(member))) {
                a.put(URLEncoder.encode(tg.name, StandardCharsets.UTF_8));
            }
        }
        return a;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
