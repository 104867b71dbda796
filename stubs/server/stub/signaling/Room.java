// Stand-in for the signaling server: the state it keeps for one room, its users and its streams.
package stub.signaling;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.signaling.SignalingServer.bool;
import static stub.signaling.SignalingServer.m;
import static stub.signaling.SignalingServer.obj;

/**
 * One room: its settings, the account's subscription flags, the connected and waiting users,
 * the published streams and the moderation state (lock, mute, recording, floor, breakout).
 */
final class Room {
    final String id;
    final Room parent;
    String mode;
    final Map<String, Object> settings = new LinkedHashMap<>();
    /** The account's subscription: every flag is off until a test turns it on. */
    final Map<String, Object> subscription = new LinkedHashMap<>();
    boolean share, fileShare, locked, mute, recording, liveRecording;
    Map<String, Object> streaming;
    /** The event server the room's tokens name, or null. */
    String eventServer;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<User> awaited = new ArrayList<>();
    final Map<Integer, Stream> streams = new LinkedHashMap<>();
    final List<Map<String, Object>> raisedHands = new ArrayList<>();
    final List<Map<String, Object>> approvedHands = new ArrayList<>();
    final Set<String> floorInvites = new HashSet<>();
    final List<String> pinned = new ArrayList<>();
    final List<String> spotlight = new ArrayList<>();
    /** Breakout invitations: invited client id (in the parent room) to the inviting client id. */
    final Map<String, String> invites = new HashMap<>();
    long endsAt;
    boolean warned;

    Room(String id, Map<String, ?> given, Room parent) {
        this.id = id;
        this.parent = parent;
        settings.putAll(m("mode", "group", "quality", "SD", "active_talker", true, "canvas", false,
                "knock", false, "max_active_talkers", 6, "duration", 60));
        settings.putAll(given);
        if (parent != null) {
            settings.put("room_type", "breakout");
            subscription.putAll(parent.subscription);
            share = parent.share;
            fileShare = parent.fileShare;
        } else {
            for (String flag : new String[]{"audio_video", "audio_only", "hd", "recording", "sip_outbound", "canvas", "morphcast"}) {
                subscription.put(flag, false);
            }
        }
        mode = String.valueOf(settings.get("mode"));
    }

    int maxTalkers() {
        return ((Number) settings.get("max_active_talkers")).intValue();
    }

    boolean feature(String name) {
        return Boolean.TRUE.equals(subscription.get(name));
    }

    static Map<String, Object> hand(List<Map<String, Object>> hands, String clientId) {
        for (Map<String, Object> h : hands) {
            if (h.get("clientId").equals(clientId)) {
                return h;
            }
        }
        return null;
    }

    /** A user is one socket; it belongs to a room once its token is accepted. */
    static final class User {
        final SocketIOClient client;
        Room room;
        String clientId, name, role, ref, parentClientId, hardVideoBy = "";
        boolean awaited, audioMuted, videoMuted, hardAudio, hardVideo, stats;
        int talkers = -1, videoTalkers = -1;
        long usageStart;
        final Map<String, Object> options = new LinkedHashMap<>();
        final Map<Integer, Object> quality = new HashMap<>();
        final Set<String> calls = new HashSet<>();

        User(SocketIOClient client) {
            this.client = client;
        }

        boolean moderator() {
            return "moderator".equals(role);
        }

        Map<String, Object> json() {
            return m("clientId", clientId, "name", name, "role", role, "user_ref", ref,
                    "audioMuted", audioMuted || hardAudio, "videoMuted", videoMuted || hardVideo);
        }
    }

    /** A published stream with its publish description and its subscribers (true once answered). */
    static final class Stream {
        final int id;
        final User owner;
        final Map<String, Object> desc;
        boolean ready;
        final Map<String, Boolean> subscribers = new LinkedHashMap<>();

        Stream(int id, User owner, Map<String, Object> desc) {
            this.id = id;
            this.owner = owner;
            this.desc = desc;
        }

        boolean screen() {
            return bool(desc, "screen");
        }

        boolean canvas() {
            return bool(desc, "canvas");
        }

        boolean camera() {
            return !screen() && !canvas();
        }

        Map<String, Object> json() {
            Map<String, Object> j = new LinkedHashMap<>(desc);
            j.remove("state");
            j.putAll(obj(desc.get("videoSize")));
            Map<String, Object> attributes = new LinkedHashMap<>(obj(desc.get("attributes")));
            attributes.putIfAbsent("name", owner.name);
            j.putAll(m("id", id, "clientId", owner.clientId, "attributes", attributes));
            if (camera()) {
                j.putAll(m("audioMuted", owner.audioMuted || owner.hardAudio, "videoMuted", owner.videoMuted || owner.hardVideo));
            }
            return j;
        }
    }
}
