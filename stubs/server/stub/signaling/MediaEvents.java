// Stand-in for the signaling server: publish, subscribe, SDP answers, mutes, talkers, stats and data.
package stub.signaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.signaling.Room.Stream;
import stub.signaling.Room.User;

import static stub.signaling.SignalingServer.bool;
import static stub.signaling.SignalingServer.list;
import static stub.signaling.SignalingServer.m;
import static stub.signaling.SignalingServer.newId;
import static stub.signaling.SignalingServer.num;
import static stub.signaling.SignalingServer.obj;
import static stub.signaling.SignalingServer.res;
import static stub.signaling.SignalingServer.str;

/** The media side of the room: streams, their negotiation and what the users do with them. */
final class MediaEvents {
    private static SignalingServer srv;

    private MediaEvents() {
    }

    static void register(SignalingServer server) {
        srv = server;
        srv.on("publish", false, MediaEvents::publish);
        srv.on("subscribe", false, MediaEvents::subscribe);
        srv.on("signaling_message", false, MediaEvents::signaling);
        srv.on("unpublish", true, MediaEvents::unpublish);
        srv.on("unsubscribe", true, MediaEvents::unsubscribe);
        srv.on("subscriber-video-mute", false, (u, a, r) -> r.ok(res(0, "Success")));
        for (String muted : new String[]{"muted", "unmuted"}) {
            srv.on("user-audio-" + muted, false, selfMute("user-audio-" + muted, true));
            srv.on("user-video-" + muted, false, selfMute("user-video-" + muted, false));
            srv.on("room-" + muted, true, roomMute(muted.equals("muted")));
        }
        for (String event : new String[]{"hardmute-user-audio", "hardunmute-user-audio", "hardmute-user-video", "hardunmute-user-video"}) {
            srv.on(event, false, hardMute(event));
        }
        srv.on("setNumberOfTalker", true, MediaEvents::setTalkers);
        srv.on("getNumberOfTalker", false, (u, a, r) ->
                r.ok(res(0, "Success", "numTalkers", u.talkers < 0 ? u.room.maxTalkers() : u.talkers)));
        srv.on("getMaxNumberOfTalker", false, (u, a, r) -> r.ok(res(0, "Success", "maxTalkers", u.room.maxTalkers())));
        srv.on("subscribeStreamStatsForClient", false, MediaEvents::enableStats);
        srv.on("sendDataStream", false, (u, a, r) -> srv.toRoom(u.room, "onDataStream",
                m("id", obj(a.get(0)).get("id"), "msg", obj(a.get(0)).get("msg"), "clientId", u.clientId), u));
        srv.on("sendDataStreamToRoom", true, MediaEvents::message);
        srv.on("stopAllSharing", true, MediaEvents::stopAllSharing);
        srv.on("screenShareOverRide", false, MediaEvents::overrideShare);
    }

    private static void publish(User u, List<Object> a, SignalingServer.Reply r) {
        Map<String, Object> desc = obj(a.get(0));
        Room room = u.room;
        boolean screen = bool(desc, "screen"), canvas = bool(desc, "canvas");
        if (screen && !room.share) {
            r.ok(res(1170, "Current Subscription doesn't support screen share"));
        } else if (canvas && !room.feature("canvas")) {
            r.ok(res(1170, "Current Subscription doesn't support canvas share"));
        } else if (!screen && !canvas && !room.feature("audio_video") && !room.feature("audio_only")) {
            r.ok(res(1170, "Current Subscription doesn't support publishing of stream"));
        } else if (!screen && !canvas && room.mode.equals("lecture") && !u.moderator()
                && Room.hand(room.approvedHands, u.clientId) == null) {
            r.ok(res(1701, "Floor access is not granted"));
        } else if (screen && room.streams.values().stream().anyMatch(Stream::screen)) {
            r.ok(res(4107, "A screen share is running in the room"));
        } else {
            r.ok(res(0, "Success", "id", srv.addStream(u, desc).id));
        }
    }

    private static void subscribe(User u, List<Object> a, SignalingServer.Reply r) {
        Stream s = srv.stream(u.room, obj(a.get(0)).get("streamId"));
        if (s == null || !s.ready || s.owner == u) {
            r.ok(res(4105, "No such remote stream"));
            return;
        }
        s.subscribers.put(u.clientId, false);
        r.ok(res(0, "Success"));
        // The subscriber is asked for its offer.
        srv.send(u, "media_engine_connecting", m("peerId", s.id, "msg", m("type", "initializing")));
    }

    /** Offers get an answer and then "ready"; candidates are taken; updatestream keeps the asked quality. */
    private static void signaling(User u, List<Object> a, SignalingServer.Reply r) {
        Map<String, Object> data = obj(a.get(0));
        Map<String, Object> msg = obj(data.get("msg"));
        Stream s = srv.stream(u.room, data.get("streamId"));
        String type = str(msg, "type");
        if ("updatestream".equals(type) && s != null) {
            u.quality.put(s.id, obj(msg.get("config")).get("video"));
        } else if ("offer".equals(type)) {
            if (s == null || (s.owner != u && !s.subscribers.containsKey(u.clientId))) {
                r.ok(res(4105, "No such stream"));
                return;
            }
            boolean publisher = s.owner == u;
            String key = publisher ? "streamId" : "peerId";
            r.ok(res(0, "Success"));
            srv.send(u, "media_engine_connecting", m(key, s.id, "msg", answer(str(msg, "sdp"), publisher)));
            srv.send(u, "media_engine_connecting", m(key, s.id, "msg", m("type", "ready")));
            if (publisher && !s.ready) {
                srv.announce(s);
            } else if (!publisher) {
                s.subscribers.put(u.clientId, true);
                srv.talkers(u);
            }
            return;
        }
        r.ok(res(0, "Success"));
    }

    /**
     * Answers an offer with one codec per media section (the first the offer lists), receiving
     * what a publisher sends and sending what a subscriber receives.
     */
    static Map<String, Object> answer(String offer, boolean publisher) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\n");
        StringBuilder sections = new StringBuilder();
        StringBuilder mids = new StringBuilder();
        List<Object> media = new ArrayList<>();
        String[] lines = offer == null ? new String[0] : offer.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("m=")) {
                continue;
            }
            String[] mline = lines[i].substring(2).trim().split(" ");
            String kind = mline[0], payload = mline.length > 3 ? mline[3] : "0", codec = null, mid = kind;
            for (int j = i + 1; j < lines.length && !lines[j].startsWith("m="); j++) {
                if (lines[j].startsWith("a=mid:")) {
                    mid = lines[j].substring(6).trim();
                } else if (codec == null && lines[j].startsWith("a=rtpmap:" + payload + " ")) {
                    codec = lines[j].substring(("a=rtpmap:" + payload + " ").length()).trim();
                }
            }
            if (codec == null) {
                codec = kind.equals("audio") ? "opus/48000/2" : "VP8/90000";
            }
            mids.append(' ').append(mid);
            sections.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payload)
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid)
                    .append(publisher ? "\r\na=recvonly" : "\r\na=sendonly")
                    .append("\r\na=rtpmap:").append(payload).append(' ').append(codec).append("\r\n");
            media.add(m("media", kind, "codecs", List.of(m("name", codec.split("/")[0], "payload", payload))));
        }
        if (mids.length() > 0) {
            sdp.append("a=group:BUNDLE").append(mids).append("\r\n");
        }
        sdp.append("a=ice-ufrag:").append(newId(), 0, 8).append("\r\na=ice-pwd:").append(newId())
                .append("\r\na=setup:active\r\n").append(sections);
        return m("type", "answer", "sdp", sdp.toString(), "media", media);
    }

    private static void unpublish(User u, List<Object> a, SignalingServer.Reply r) {
        Stream s = srv.stream(u.room, a.get(0));
        if (s == null || s.owner != u) {
            r.fail(4105, "No such stream of this user");
            return;
        }
        r.ok(res(0, "Success", "streamId", s.id));
        srv.removeStream(s);
    }

    private static void unsubscribe(User u, List<Object> a, SignalingServer.Reply r) {
        Object id = a.get(0) instanceof Map ? obj(a.get(0)).get("streamId") : a.get(0);
        Stream s = srv.stream(u.room, id);
        if (s == null || s.subscribers.remove(u.clientId) == null) {
            r.fail(4105, "The request names no stream this user receives");
            return;
        }
        r.ok(res(0, "Success", "streamId", s.id));
        srv.talkers(u);
    }

    private static SignalingServer.Handler selfMute(String event, boolean audio) {
        boolean muted = !event.endsWith("unmuted");
        return (u, a, r) -> {
            if (audio) {
                u.audioMuted = muted;
            } else {
                u.videoMuted = muted;
            }
            Stream cam = srv.camera(u);
            r.ok(res(0, "Success"));
            srv.toRoom(u.room, event, m("result", 0, "clientId", u.clientId, "name", u.name,
                    "streamId", cam == null ? null : cam.id), u);
            if (!audio) {
                srv.talkersAll(u.room);
            }
        };
    }

    private static SignalingServer.Handler hardMute(String event) {
        boolean muted = event.startsWith("hardmute"), audio = event.endsWith("audio");
        return (u, a, r) -> {
            User t = target(u.room, str(obj(a.get(0)), "clientId"));
            if (!u.moderator()) {
                r.ok(res(4104, "A participant may not hard mute another user"));
            } else if (t == null) {
                r.ok(res(4105, "Invalid client id"));
            } else {
                if (audio) {
                    t.hardAudio = muted;
                } else {
                    t.hardVideo = muted;
                    t.hardVideoBy = u.name;
                }
                r.ok(res(0, "Success", "clientId", t.clientId));
                srv.send(t, event, m("result", 0, "clientId", t.clientId, "moderator", u.name, "moderatorId", u.clientId));
                if (!audio) {
                    srv.talkersAll(u.room);
                }
            }
        };
    }

    /** The user named by client id, or the owner of the stream the id names. */
    static User target(Room room, String id) {
        User user = id == null ? null : room.users.get(id);
        Stream s = user == null ? srv.stream(room, id) : null;
        return s != null ? s.owner : user;
    }

    private static SignalingServer.Handler roomMute(boolean muted) {
        return (u, a, r) -> {
            if (!u.moderator()) {
                r.fail(4104, "A participant may not mute the room");
            } else if (u.room.mute == muted) {
                r.fail(4106, muted ? "The room is muted already" : "The room is not muted");
            } else {
                u.room.mute = muted;
                r.ok(res(0, "Success"));
                srv.toRoom(u.room, muted ? "room-muted" : "room-unmuted",
                        m("status", muted, "moderator", u.name, "moderatorId", u.clientId), u);
            }
        };
    }

    private static void setTalkers(User u, List<Object> a, SignalingServer.Reply r) {
        Map<String, Object> d = obj(a.get(0));
        int max = u.room.maxTalkers();
        if (num(d, "numTalkers") < 0) {
            r.fail(4106, "Invalid talker count");
            return;
        }
        u.talkers = Math.min(num(d, "numTalkers"), max);
        u.videoTalkers = Math.min(num(d, "numVideoTalkers"), max);
        r.ok(res(0, "Success", "numTalkers", u.talkers, "numAudioTalkers", Math.min(num(d, "numAudioTalkers"), max),
                "numVideoTalkers", Math.min(num(d, "numVideoTalkers"), max)));
        srv.talkers(u);
    }

    private static void enableStats(User u, List<Object> a, SignalingServer.Reply r) {
        u.stats = bool(obj(a.get(0)), "statsEnabled");
        r.ok(m("status", "Success", "details", u.stats ? "subscription started" : "subscription stopped",
                "streamId", obj(a.get(0)).get("streamId")));
        if (u.stats) {
            stats(u);
        }
    }

    /** What the server knows of the streams a user sends and receives: size, frame rate, mute state. */
    static void stats(User u) {
        List<Object> stats = new ArrayList<>();
        for (Stream s : u.room.streams.values()) {
            Map<String, Object> size = obj(s.desc.get("videoSize"));
            Map<String, Object> asked = obj(u.quality.get(s.id));
            Map<String, Object> stat = m("publisherStreamId", s.id, "clientId", s.owner.clientId,
                    "width", asked.isEmpty() ? num(size, "maxWidth") : num(asked, "width"),
                    "height", asked.isEmpty() ? num(size, "maxHeight") : num(asked, "height"),
                    "frameRate", asked.isEmpty() ? 30 : num(asked, "frameRate"),
                    "audioMuted", s.owner.audioMuted || s.owner.hardAudio, "videoMuted", s.owner.videoMuted || s.owner.hardVideo);
            if (s.owner == u && s.ready) {
                stat.put("streamType", "selfPubStat");
                stats.add(stat);
            } else if (Boolean.TRUE.equals(s.subscribers.get(u.clientId))) {
                stat.putAll(m("streamType", "subscriberStat", "subscriberStreamId", s.id));
                stats.add(stat);
            }
        }
        srv.send(u, "onStatSubscription", m("statData", m("stats", stats)));
    }

    /** Chat, user data and file notices: to everyone else, or to the listed clients. */
    private static void message(User u, List<Object> a, SignalingServer.Reply r) {
        Map<String, Object> d = obj(a.get(0));
        boolean broadcast = bool(d, "broadcast");
        List<User> to = new ArrayList<>();
        for (User v : u.room.users.values()) {
            if (v != u && (broadcast || list(d.get("clients")).contains(v.clientId))) {
                to.add(v);
            }
        }
        if (to.isEmpty() && !broadcast) {
            r.fail(1155, "No listed client is in the room");
            return;
        }
        Map<String, Object> out = m("type", d.get("type"), "message", d.get("msg"), "broadcast", broadcast,
                "senderId", u.clientId, "sender", u.name, "timestamp", System.currentTimeMillis());
        r.ok(res(0, "Success", "type", d.get("type")));
        to.forEach(v -> srv.sendAcked(v, "onDataStreamToRoom", out));
    }

    private static void stopAllSharing(User u, List<Object> a, SignalingServer.Reply r) {
        List<User> sharers = new ArrayList<>();
        u.room.streams.values().stream().filter(s -> !s.camera()).forEach(s -> sharers.add(s.owner));
        if (!u.moderator()) {
            r.fail(4104, "A participant may not stop all sharing");
        } else if (sharers.isEmpty()) {
            r.fail(4106, "No share is running in the room");
        } else {
            r.ok(res(0, "Success"));
            sharers.forEach(s -> srv.send(s, "stopSharing", m("moderatorId", u.clientId, "name", u.name)));
        }
    }

    private static void overrideShare(User u, List<Object> a, SignalingServer.Reply r) {
        Stream share = u.room.streams.values().stream().filter(Stream::screen).findFirst().orElse(null);
        if (share == null || share.owner == u) {
            r.ok(res(4106, "No other screen share is running"));
            return;
        }
        r.ok(res(0, "Success"));
        srv.send(share.owner, "shareOverride", m("clientId", u.clientId, "name", u.name));
    }
}
