// Stand-in for the signaling server: breakout rooms, aside-room tokens and pausing a room.
package stub.signaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.signaling.Room.User;

import static stub.signaling.SignalingServer.bool;
import static stub.signaling.SignalingServer.list;
import static stub.signaling.SignalingServer.m;
import static stub.signaling.SignalingServer.num;
import static stub.signaling.SignalingServer.obj;
import static stub.signaling.SignalingServer.res;
import static stub.signaling.SignalingServer.str;

/**
 * Breakout rooms are child rooms of a group-mode room with their own tokens; they go when their
 * last user leaves. An aside room is any other room of the server, joined with a token it mints.
 */
final class BreakoutEvents {
    private static SignalingServer srv;

    private BreakoutEvents() {
    }

    static void register(SignalingServer server) {
        srv = server;
        srv.on("create-breakout-room", true, (u, a, r) -> create(u, obj(a.get(0)), r, false));
        srv.on("create-invite-breakout-room", true, (u, a, r) -> create(u, obj(a.get(0)), r, true));
        srv.on("invite-breakout-room", true, BreakoutEvents::invite);
        srv.on("join-breakout-room", true, BreakoutEvents::join);
        srv.on("reject-breakout-room", true, BreakoutEvents::reject);
        srv.on("muteRoom", true, (u, a, r) -> pause(u, obj(a.get(0)), r, true));
        srv.on("unMuteRoom", true, (u, a, r) -> pause(u, obj(a.get(0)), r, false));
        srv.on("createToken", false, (u, a, r) -> {
            Room room = srv.rooms.get(String.valueOf(a.get(0)));
            if (room == null || room.parent != null) {
                r.ok(res(4101, "No room with id " + a.get(0)));
            } else {
                r.ok(res(0, "Success", "token", srv.mint(room, u.name, u.role, null)));
            }
        });
    }

    /** Creates max_rooms breakout rooms (1 if not given); with invite, shares the other users among them. */
    private static void create(User u, Map<String, Object> d, SignalingServer.Reply r, boolean invite) {
        Room parent = u.room;
        if (parent.parent != null || parent.mode.equals("lecture")) {
            r.fail(4106, "Break-out rooms are not available in this room");
            return;
        }
        List<Room> created = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < Math.max(1, num(d, "max_rooms")); i++) {
            Room room = srv.newRoom(m("mode", "group", "max_active_talkers", parent.maxTalkers()), parent);
            created.add(room);
            ids.add(room.id);
        }
        r.ok(res(0, "Success", "rooms", ids));
        if (invite) {
            int i = 0;
            for (User v : new ArrayList<>(parent.users.values())) {
                if (v != u) {
                    invite(u, created.get(i++ % created.size()), v, bool(d, "force_join"));
                }
            }
        }
        srv.toModerators(parent, "roomManagementEvents", m("id", "breakout-room-created", "rooms", ids,
                "clientId", u.clientId), u);
    }

    private static void invite(User from, Room room, User to, boolean force) {
        room.invites.put(to.clientId, from.clientId);
        srv.send(to, "invite-breakout-room", m("room_id", room.id, "force_join", force,
                "requestor", m("id", from.clientId, "name", from.name)));
    }

    private static Room breakout(User u, Object roomId) {
        Room room = srv.rooms.get(String.valueOf(roomId));
        return room != null && room.parent == u.room ? room : null;
    }

    private static void invite(User u, List<Object> a, SignalingServer.Reply r) {
        Map<String, Object> d = obj(a.get(0));
        Room room = breakout(u, d.get("room_id"));
        List<Object> invited = new ArrayList<>();
        for (Object c : list(d.get("clients"))) {
            User v = u.room.users.get(String.valueOf(c));
            if (room != null && v != null && v != u) {
                invite(u, room, v, bool(d, "force_join"));
                invited.add(v.clientId);
            }
        }
        if (invited.isEmpty()) {
            r.fail(4105, room == null ? "No such break-out room" : "No listed client is in the room");
            return;
        }
        r.ok(res(0, "Success", "room_id", room.id, "clients", invited));
        srv.toModerators(u.room, "roomManagementEvents", m("id", "breakout-room-invited", "room_id", room.id,
                "clients", invited), u);
    }

    private static void join(User u, List<Object> a, SignalingServer.Reply r) {
        Map<String, Object> d = obj(a.get(0));
        Room room = breakout(u, d.get("room_id"));
        if (room == null) {
            r.fail(4105, "No such break-out room");
            return;
        }
        room.invites.remove(u.clientId);
        String role = "moderator".equals(str(d, "role")) ? "moderator" : "participant";
        r.ok(res(0, "Success", "room_id", room.id, "token", srv.mint(room, u.name, role, u.clientId)));
    }

    private static void reject(User u, List<Object> a, SignalingServer.Reply r) {
        Room room = breakout(u, a.get(0));
        String inviter = room == null ? null : room.invites.remove(u.clientId);
        if (inviter == null) {
            r.fail(4105, "No invitation to this break-out room");
            return;
        }
        r.ok(res(0, "Success", "room_id", room.id));
        User v = u.room.users.get(inviter);
        if (v != null) {
            srv.send(v, "roomManagementEvents", m("id", "breakout-invite-rejected", "room_id", room.id,
                    "clientId", u.clientId, "name", u.name));
        }
    }

    /** Pauses or resumes the user's media in its room; with notify, the others hear of it. */
    private static void pause(User u, Map<String, Object> d, SignalingServer.Reply r, boolean pause) {
        r.ok(res(0, "Success", "audio", d.get("audio"), "video", d.get("video")));
        if (bool(d, "notify")) {
            srv.toRoom(u.room, "genericEvents", m("id", pause ? "user-paused" : "user-resumed",
                    "data", m("clientId", u.clientId, "name", u.name, "audio", d.get("audio"), "video", d.get("video"))), u);
        }
    }
}
