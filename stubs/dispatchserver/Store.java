// Replacement dispatch server (stand-in for the dispatch server, which can't be had): its state, read from data.json and kept in memory.
package dispatchserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Users, organisations, channels, chat groups, meetings, messages and histories. Callers hold the server's lock. */
final class Store {

    static final class User {
        String id, account, password, phorex, name, orgid, seeall, headimg, createtime;
        int scope;
        /** Answered by the server itself when called (a terminal that always picks up). */
        boolean answering;
        boolean wsOnline, sipRegistered, channelOnline;
        double lat, lng, speed, height;
        float battery;
        long heartTime;
        String extensionState = "";

        boolean online() {
            return answering || wsOnline || sipRegistered;
        }
    }

    static final class Channel {
        String id, name, creater, createtime;
        final List<String> members = new ArrayList<>();
        /** Users who entered the channel (channel_in). */
        final Set<String> in = new LinkedHashSet<>();
        /** Holder of the floor (user id), or null. */
        String holder;
    }

    static final class Group {
        String id, name;
        long createtime;
        final List<String> members = new ArrayList<>();
    }

    static final class Meeting {
        String num, name, uuid = "", layout = "1x1";
        int type;
        boolean video, temp;
        int status;
        long start;
        final List<String> members = new ArrayList<>();
        final Set<String> in = new LinkedHashSet<>(), muted = new LinkedHashSet<>(), deaf = new LinkedHashSet<>();
    }

    final JSONObject config;
    final JSONObject version;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<JSONObject> orgs = new ArrayList<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Meeting> meetings = new LinkedHashMap<>();
    final List<JSONObject> messages = new ArrayList<>();
    final List<JSONObject> callHistory = new ArrayList<>();
    final List<JSONObject> meetHistory = new ArrayList<>();
    private long nextId = 1000;

    Store(Path dataFile) throws IOException {
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        config = d.containsKey("config") ? d.getJSONObject("config") : new JSONObject();
        version = d.getJSONObject("version");
        for (Object o : array(d, "organisations")) {
            orgs.add((JSONObject) o);
        }
        for (Object o : array(d, "users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.id = j.getString("id");
            u.account = j.getString("account");
            u.password = j.getString("password");
            u.phorex = j.getString("phorex");
            u.name = j.getString("name");
            u.orgid = j.getString("orgid");
            u.seeall = j.containsKey("seeall") ? j.getString("seeall") : "1";
            u.headimg = j.containsKey("headimg") ? j.getString("headimg") : "";
            u.scope = j.containsKey("scope") ? j.getIntValue("scope") : 2;
            u.answering = j.getBooleanValue("answering");
            u.createtime = now();
            users.put(u.id, u);
        }
        for (Object o : array(d, "channels")) {
            JSONObject j = (JSONObject) o;
            Channel c = new Channel();
            c.id = j.getString("channel_id");
            c.name = j.getString("channel_name");
            c.creater = j.getString("channel_creater");
            c.createtime = now();
            for (Object m : array(j, "members")) {
                c.members.add(String.valueOf(m));
                // an answering terminal is always in its channels: the client enters only a channel someone is in
                if (users.containsKey(String.valueOf(m)) && users.get(String.valueOf(m)).answering) {
                    c.in.add(String.valueOf(m));
                }
            }
            channels.put(c.id, c);
        }
        for (Object o : array(d, "groups")) {
            JSONObject j = (JSONObject) o;
            Group g = new Group();
            g.id = j.getString("groupId");
            g.name = j.getString("groupName");
            g.createtime = System.currentTimeMillis();
            for (Object m : array(j, "members")) {
                g.members.add(String.valueOf(m));
            }
            groups.put(g.id, g);
        }
        for (Object o : array(d, "meetings")) {
            JSONObject j = (JSONObject) o;
            Meeting m = new Meeting();
            m.num = j.getString("meetnum");
            m.name = j.getString("meetname");
            m.type = j.getIntValue("type");
            m.video = j.getBooleanValue("video");
            m.temp = j.getBooleanValue("temp");
            for (Object p : array(j, "members")) {
                m.members.add(String.valueOf(p));
            }
            meetings.put(m.num, m);
        }
    }

    private static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A fresh id, unique in this run. */
    String newId(String prefix) {
        return prefix + (nextId++);
    }

    User byAccount(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    User byPhorex(String phorex) {
        for (User u : users.values()) {
            if (u.phorex.equals(phorex)) {
                return u;
            }
        }
        return null;
    }

    String orgName(String orgid) {
        for (JSONObject o : orgs) {
            if (o.getString("id").equals(orgid)) {
                return o.getString("name");
            }
        }
        return "";
    }

    /** The organisation and every one below it. */
    Set<String> orgTree(String orgid) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(orgid);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JSONObject o : orgs) {
                if (ids.contains(o.getString("pid")) && ids.add(o.getString("id"))) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    /** A user as the client's NgnUserEntity reads it. */
    JSONObject userJson(User u) {
        JSONObject j = new JSONObject(true);
        j.put("id", u.id);
        j.put("account", u.account);
        j.put("device", u.account);
        j.put("name", u.name);
        j.put("phorex", u.phorex);
        j.put("orgid", u.orgid);
        j.put("orgname", orgName(u.orgid));
        j.put("seeall", u.seeall);
        j.put("scope", u.scope);
        j.put("type", 0);
        j.put("dtype", 0);
        j.put("headimg", u.headimg);
        j.put("createtime", u.createtime);
        j.put("now_extension_status", u.online() ? 0 : 1);
        j.put("now_extension_state", u.extensionState);
        j.put("now_online", u.online() ? 1 : 0);
        j.put("app_lat", u.lat);
        j.put("app_lng", u.lng);
        j.put("app_speed", u.speed);
        j.put("app_direction", 0);
        j.put("channel_online", u.channelOnline);
        return j;
    }

    JSONArray usersJson(Iterable<String> ids) {
        JSONArray a = new JSONArray();
        for (String id : ids) {
            User u = users.get(id);
            if (u != null) {
                a.add(userJson(u));
            }
        }
        return a;
    }

    /** A channel as NgnChannelInfo, seen by the given user. */
    JSONObject channelJson(Channel c, String viewerId) {
        JSONObject j = new JSONObject(true);
        j.put("channel_id", c.id);
        j.put("channel_name", c.name);
        j.put("channel_type", c.holder == null ? "1" : "2");
        j.put("channel_creater", c.creater);
        j.put("channel_createtime", c.createtime);
        j.put("channel_updatetime", c.createtime);
        j.put("has_pw", false);
        j.put("is_in", viewerId != null && c.in.contains(viewerId));
        j.put("in_user_num", c.in.size());
        j.put("all_user_num", c.members.size());
        j.put("channel_head_img", "");
        User holder = c.holder == null ? null : users.get(c.holder);
        if (holder != null) {
            j.put("account", holder.account);
            j.put("channel_holder", userJson(holder));
        }
        j.put("channle_in", usersJson(c.in));
        return j;
    }

    /** A meeting as NgnMeetEntity. */
    JSONObject meetingJson(Meeting m) {
        JSONObject j = new JSONObject(true);
        j.put("meetnum", m.num);
        j.put("meetname", m.name);
        j.put("uuid", m.uuid);
        j.put("url", "");
        j.put("type", m.type);
        j.put("status", m.status);
        j.put("video", m.video);
        j.put("temp", m.temp);
        j.put("autocall", false);
        j.put("max_members", 16);
        j.put("starttime", (int) (m.start / 1000));
        j.put("meetMebers", String.join(",", m.in));
        j.put("members", meetingMembersJson(m));
        return j;
    }

    JSONArray meetingMembersJson(Meeting m) {
        JSONArray a = new JSONArray();
        for (String p : m.members) {
            User u = byPhorex(p);
            if (u != null) {
                JSONObject j = userJson(u);
                j.put("comein", m.in.contains(p));
                j.put("mute", m.muted.contains(p));
                j.put("deaf", m.deaf.contains(p));
                j.put("video", m.video);
                a.add(j);
            }
        }
        return a;
    }

    /** A chat group as ChatGroup ("users" reads "101@rds-call,102@rds-call"). */
    JSONObject groupJson(Group g) {
        JSONObject j = new JSONObject(true);
        j.put("groupId", g.id);
        j.put("groupName", g.name);
        List<String> parts = new ArrayList<>();
        for (String id : g.members) {
            parts.add(id + "@rds-call");
        }
        j.put("users", String.join(",", parts));
        return j;
    }

    /** Records a finished or refused call for call_internal. */
    void recordCall(String callerNumber, String calleeNumber, boolean video, long created, long answered, long ended, String state) {
        JSONObject j = new JSONObject(true);
        User caller = byPhorex(callerNumber), callee = byPhorex(calleeNumber);
        j.put("id", newId("c"));
        j.put("callCreateTime", created);
        j.put("callAnswerTime", answered);
        j.put("callHangupTime", ended);
        j.put("callState", state);
        j.put("talkTime", answered > 0 ? (int) ((ended - answered) / 1000) : 0);
        j.put("callerNumber", callerNumber);
        j.put("callerName", caller == null ? callerNumber : caller.name);
        j.put("calleeNumber", calleeNumber);
        j.put("calleeName", callee == null ? calleeNumber : callee.name);
        j.put("recordUrl", "");
        j.put("callType", video ? "video" : "audio");
        j.put("callerSessionUuid", UUID.randomUUID().toString());
        j.put("calleeSessionUuid", UUID.randomUUID().toString());
        callHistory.add(0, j);
    }
}
