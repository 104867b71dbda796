// Stand-in for the signaling server: moderation, recording, streaming, floor control, options, dial-out and logs.
package stub.signaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.signaling.Room.User;

import static stub.signaling.SignalingServer.bool;
import static stub.signaling.SignalingServer.list;
import static stub.signaling.SignalingServer.m;
import static stub.signaling.SignalingServer.obj;
import static stub.signaling.SignalingServer.res;
import static stub.signaling.SignalingServer.str;

/** What moderators and users do with the room itself. */
final class RoomEvents {
    private static SignalingServer srv;

    private RoomEvents() {
    }

    static void register(SignalingServer server) {
        srv = server;
        srv.on("startRecord", true, (u, a, r) -> record(u, r, true));
        srv.on("stopRecord", true, (u, a, r) -> record(u, r, false));
        srv.on("startStreaming", true, (u, a, r) -> streaming(u, obj(a.get(0)), r));
        srv.on("stopStreaming", true, (u, a, r) -> streaming(u, null, r));
        srv.on("startLiveRecording", true, (u, a, r) -> liveRecording(u, r, true));
        srv.on("stopLiveRecording", true, (u, a, r) -> liveRecording(u, r, false));
        srv.on("lockRoom", false, RoomEvents::lock);
        srv.on("drop", false, RoomEvents::drop);
        srv.on("extendConferenceDuration", false, RoomEvents::extend);
        srv.on("switchUserRole", true, RoomEvents::switchRole);
        srv.on("switchRoomMode", true, RoomEvents::switchMode);
        srv.on("setAdvancedOptions", true, RoomEvents::setOptions);
        srv.on("getAdvancedOptions", true, (u, a, r) ->
                r.ok(res(0, "Success", "options", new ArrayList<>(u.options.values()))));
        srv.on("makeOutboundCall", false, RoomEvents::call);
        srv.on("cancelOutboundCall", true, RoomEvents::cancelCall);
        srv.on("clientLogPosted", true, (u, a, r) -> {
            srv.logPosted(String.valueOf(a.get(1)));
            r.ok(res(0, "Logs posted", "logId", a.get(0), "size", String.valueOf(a.get(1)).length()));
        });
        srv.on("logClientEvents", false, (u, a, r) -> r.ok(res(0, "Success")));
        srv.on("pingBack", false, (u, a, r) -> r.ok(res(0, "Success", "timestamp", System.currentTimeMillis())));
        srv.on("startClientUsage", false, (u, a, r) -> {
            u.usageStart = System.currentTimeMillis();
            r.ok(res(0, "Success", "startedAt", u.usageStart));
        });
        srv.on("stopClientUsage", false, (u, a, r) -> {
            if (u.usageStart == 0) {
                r.ok(res(4106, "Client usage is not started"));
                return;
            }
            r.ok(res(0, "Success", "duration", System.currentTimeMillis() - u.usageStart));
            u.usageStart = 0;
        });
        srv.on("user-allowed", true, (u, a, r) -> awaited(u, String.valueOf(a.get(0)), r, true));
        srv.on("user-denied", true, (u, a, r) -> awaited(u, String.valueOf(a.get(0)), r, false));
        srv.on("processFloorRequest", false, RoomEvents::floor);
        srv.on("inviteToFloor", false, RoomEvents::inviteToFloor);
    }

    private static boolean moderator(User u, SignalingServer.Reply r) {
        if (!u.moderator()) {
            r.fail(4104, "A user with participant role is not authorized");
        }
        return u.moderator();
    }

    private static void record(User u, SignalingServer.Reply r, boolean start) {
        Room room = u.room;
        if (!moderator(u, r)) {
            return;
        }
        if (!room.feature("recording")) {
            r.fail(1170, "Current Subscription doesn't support recording");
        } else if (room.recording == start) {
            r.fail(4106, start ? "Recording is running already" : "Recording is not running");
        } else {
            room.recording = start;
            r.ok(res(0, start ? "Recording started" : "Recording stopped"));
            srv.toRoom(room, start ? "room-record-on" : "room-record-off",
                    m("result", 0, "moderatorId", u.clientId, "msg", start ? "Room recording On" : "Room recording Off"), null);
        }
    }

    private static void streaming(User u, Map<String, Object> config, SignalingServer.Reply r) {
        Room room = u.room;
        if (!moderator(u, r)) {
            return;
        }
        if ((config != null) == (room.streaming != null)) {
            r.fail(4106, config != null ? "Live streaming is running already" : "Live streaming is not running");
            return;
        }
        room.streaming = config;
        String state = config != null ? "streaming-started" : "streaming-stopped";
        r.ok(res(0, "Success", "status", state));
        srv.toRoom(room, "onStreamingNotification", m("type", state, "result", 0, "moderatorId", u.clientId,
                "config", config), null);
    }

    private static void liveRecording(User u, SignalingServer.Reply r, boolean start) {
        Room room = u.room;
        if (!moderator(u, r)) {
            return;
        }
        if (room.liveRecording == start) {
            int code = 4106;
            r.fail(code, "Live recording is " + (start ? "running already" : "not running"), "status", m("resultCode", code));
            return;
        }
        room.liveRecording = start;
        r.ok(res(0, "Success", "status", m("resultCode", 0, "msg", "Success")));
        srv.toRoom(room, "onLiveRecordingNotification", m("type", start ? "room-live-recording-on" : "room-live-recording-off",
                "moderatorId", u.clientId), null);
    }

    private static void lock(User u, List<Object> a, SignalingServer.Reply r) {
        Room room = u.room;
        boolean lock = Boolean.TRUE.equals(a.get(0));
        if (!u.moderator()) {
            r.ok(res(4104, "A user with participant role may not lock the room"));
        } else if (room.locked == lock) {
            r.ok(res(4106, lock ? "The room is locked already" : "The room is not locked"));
        } else {
            room.locked = lock;
            r.ok(res(0, "Success", "locked", lock));
            srv.toRoom(room, "roomManagementEvents", m("id", lock ? "room-locked" : "room-unlocked",
                    "moderator", u.name, "moderatorId", u.clientId), u);
        }
    }

    /** Drops the listed users, or everyone ("all"), which ends the session. */
    private static void drop(User u, List<Object> a, SignalingServer.Reply r) {
        Map<String, Object> d = obj(a.get(0));
        List<User> drop = new ArrayList<>();
        for (User v : u.room.users.values()) {
            if (bool(d, "all") || list(d.get("clientIds")).contains(v.clientId)) {
                drop.add(v);
            }
        }
        if (!u.moderator()) {
            r.ok(res(4104, "A user with participant role may not drop users"));
        } else if (drop.isEmpty()) {
            r.ok(res(4105, "Invalid client id"));
        } else {
            List<Object> ids = new ArrayList<>();
            drop.forEach(v -> ids.add(v.clientId));
            r.ok(res(0, "Success", "clientIds", ids));
            drop.forEach(v -> srv.send(v, "room-disconnected",
                    m("cause", m("msg", "disconnected-by-moderator"), "moderatorId", u.clientId)));
        }
    }

    private static void extend(User u, List<Object> a, SignalingServer.Reply r) {
        Room room = u.room;
        if (!u.moderator()) {
            r.ok(res(4104, "A user with participant role may not extend the conference"));
            return;
        }
        room.endsAt += 10 * 60000;
        room.warned = false;
        r.ok(res(0, "Success", "extendedTime", 10,
                "timeLeft", (room.endsAt - System.currentTimeMillis() + 59999) / 60000));
    }

    /** The moderator hands its role to a participant and becomes a participant. */
    private static void switchRole(User u, List<Object> a, SignalingServer.Reply r) {
        Room room = u.room;
        User t = room.users.get(String.valueOf(a.get(0)));
        if (!moderator(u, r)) {
            return;
        }
        if (t == null || t.moderator()) {
            r.fail(4105, "Invalid client id");
            return;
        }
        u.role = "participant";
        t.role = "moderator";
        room.raisedHands.remove(Room.hand(room.raisedHands, t.clientId));
        room.approvedHands.remove(Room.hand(room.approvedHands, t.clientId));
        Map<String, Object> moderator = m("old", u.clientId, "new", t.clientId);
        r.ok(res(0, "Success", "clientId", t.clientId, "moderator", moderator));
        srv.toRoom(room, "userRoleChanged", m("moderator", moderator, "raisedHands", new ArrayList<>(room.raisedHands),
                "approvedHands", new ArrayList<>(room.approvedHands)), null);
    }

    private static void switchMode(User u, List<Object> a, SignalingServer.Reply r) {
        Room room = u.room;
        String mode = String.valueOf(a.get(0));
        if (!moderator(u, r)) {
            return;
        }
        if (!mode.equals("group") && !mode.equals("lecture") || mode.equals(room.mode)) {
            r.fail(4106, "The room is in " + room.mode + " mode");
            return;
        }
        room.mode = mode;
        room.raisedHands.clear();
        room.approvedHands.clear();
        room.floorInvites.clear();
        r.ok(res(0, "Success", "mode", mode));
        srv.toRoom(room, "roomSwitched", m("mode", mode, "moderator", u.name, "moderatorId", u.clientId), null);
    }

    /** Keeps each option for getAdvancedOptions; pin and spotlight change the room for everyone. */
    private static void setOptions(User u, List<Object> a, SignalingServer.Reply r) {
        Room room = u.room;
        Map<String, Object> ack = null;
        for (Object o : list(a.get(0))) {
            Map<String, Object> option = obj(o);
            String id = str(option, "id");
            if ("update-pin-users".equals(id) || "spotlight-users".equals(id)) {
                if (!moderator(u, r)) {
                    return;
                }
                List<String> ids = id.equals("spotlight-users") ? room.spotlight : room.pinned;
                for (Object c : list(option.get("clientIds"))) {
                    ids.remove(String.valueOf(c));
                    if ("add".equals(option.get("request"))) {
                        ids.add(String.valueOf(c));
                    }
                }
                srv.toRoom(room, "roomManagementEvents", m("id", id.equals("spotlight-users") ? id : "updated-pinned-users",
                        "clientIds", new ArrayList<>(ids), "request", option.get("request"), "moderatorId", u.clientId), null);
                srv.talkersAll(room);
            } else {
                u.options.put(id, option);
            }
            if (ack == null) {
                ack = m("id", id, "request", option.get("request"), "clientIds", option.get("clientIds"),
                        "enable", option.get("enable"), "result", res(0, "Success"));
            }
        }
        if (ack == null) {
            r.fail(4106, "No option given");
        } else {
            r.ok(ack);
        }
    }

    /** Dials out: the caller hears initiated, proceeding and connected unless it cancels first. */
    private static void call(User u, List<Object> a, SignalingServer.Reply r) {
        String number = str(obj(a.get(0)), "number");
        if (!u.room.feature("sip_outbound")) {
            r.ok(res(1170, "Current Subscription doesn't support call feature"));
        } else if (number == null || number.isEmpty()) {
            r.ok(res(4106, "No number to dial"));
        } else if (!u.calls.add(number)) {
            r.ok(res(4106, "A call to " + number + " is in progress"));
        } else {
            r.ok(res(0, "Success", "number", number));
            String[] states = {"initiated", "proceeding", "connected"};
            for (int i = 0; i < states.length; i++) {
                String state = states[i];
                srv.later(() -> {
                    if (u.calls.contains(number) && u.room != null) {
                        srv.send(u, "dialStateEvents", m("number", number, "status", state, "description", "Call " + state));
                    }
                }, 300L * i);
            }
        }
    }

    private static void cancelCall(User u, List<Object> a, SignalingServer.Reply r) {
        String number = str(obj(a.get(0)), "number");
        if (!u.calls.remove(number)) {
            r.fail(4106, "No call to " + number + " is in progress");
            return;
        }
        r.ok(res(0, "Success", "number", number));
        srv.send(u, "dialStateEvents", m("number", number, "status", "disconnected", "description", "Call cancelled"));
    }

    /** A moderator lets a waiting user of a knock room in, or turns it away. */
    private static void awaited(User u, String clientId, SignalingServer.Reply r, boolean allow) {
        Room room = u.room;
        User t = room.awaited.stream().filter(v -> v.clientId.equals(clientId)).findFirst().orElse(null);
        if (!moderator(u, r)) {
            return;
        }
        if (t == null) {
            r.fail(4105, "No such waiting user");
            return;
        }
        room.awaited.remove(t);
        r.ok(res(0, "Success", "clientId", clientId));
        if (!allow) {
            srv.send(t, "room-disconnected", m("cause", m("msg", "user-denied"), "moderatorId", u.clientId));
            return;
        }
        t.awaited = false;
        room.users.put(t.clientId, t);
        List<Object> users = new ArrayList<>();
        room.users.values().forEach(v -> users.add(v.json()));
        srv.send(t, "roomManagementEvents", m("id", "wait-room-disabled", "event_type", "user-allowed",
                "roomData", m("userList", users, "streams", srv.streams(room, t), "videoMutedUser", new ArrayList<>()),
                "mediaRecord", room.recording, "locked", room.locked, "roomMute", room.mute));
        srv.admitted(t);
    }

    /** Floor control in lecture mode; the ack carries the request and a result code. */
    private static void floor(User u, List<Object> a, SignalingServer.Reply r) {
        Room room = u.room;
        String clientId = String.valueOf(a.get(0)), action = String.valueOf(a.get(1));
        Map<String, Object> request = m("id", "processFloorRequest", "params", m("clientId", clientId, "action", action));
        User t = room.users.get(clientId);
        String self = u.clientId;
        boolean byModerator = action.matches("grantFloor|denyFloor|releaseFloor|cancelFloorInvite");
        int fail = 0;
        String msg = "Success";
        if (!room.mode.equals("lecture")) {
            fail = 1701;
            msg = "Floor control is available in lecture mode only";
        } else if (byModerator != u.moderator()) {
            fail = 1701;
            msg = "Not authorized for " + action;
        } else if (byModerator && t == null) {
            fail = 1701;
            msg = "Invalid client id";
        } else {
            switch (action) {
                case "requestFloor":
                    if (Room.hand(room.raisedHands, self) != null || Room.hand(room.approvedHands, self) != null) {
                        fail = 1719;
                        msg = "Floor access is requested already";
                    } else {
                        room.raisedHands.add(m("clientId", self, "name", u.name));
                        tell(room, null, u, "floorRequested", 0, self);
                    }
                    break;
                case "cancelFloor":
                case "finishFloor":
                    List<Map<String, Object>> hands = action.equals("cancelFloor") ? room.raisedHands : room.approvedHands;
                    if (!hands.remove(Room.hand(hands, self))) {
                        fail = 1701;
                        msg = action.equals("cancelFloor") ? "No floor request to cancel" : "No floor access to finish";
                    } else {
                        tell(room, null, u, action.equals("cancelFloor") ? "floorCancelled" : "floorFinished", 0, self);
                    }
                    break;
                case "grantFloor":
                case "denyFloor":
                    Map<String, Object> hand = Room.hand(room.raisedHands, clientId);
                    if (hand == null) {
                        fail = action.equals("grantFloor") ? 1710 : 1709;
                        msg = "No floor request from " + clientId;
                    } else {
                        room.raisedHands.remove(hand);
                        if (action.equals("grantFloor")) {
                            room.approvedHands.add(hand);
                        }
                        tell(room, t, u, action.equals("grantFloor") ? "floorGranted" : "floorDenied",
                                action.equals("grantFloor") ? 1708 : 1709, clientId);
                    }
                    break;
                case "releaseFloor":
                    if (!room.approvedHands.remove(Room.hand(room.approvedHands, clientId))) {
                        fail = 1712;
                        msg = clientId + " has no floor access";
                    } else {
                        tell(room, t, u, "floorReleased", 1712, clientId);
                    }
                    break;
                case "cancelFloorInvite":
                    if (!room.floorInvites.remove(clientId)) {
                        fail = 1701;
                        msg = clientId + " is not invited to the floor";
                    } else {
                        tell(room, t, u, "cancelFloorInvite", 0, clientId);
                    }
                    break;
                case "acceptFloor":
                case "rejectFloor":
                    if (!room.floorInvites.remove(self)) {
                        fail = 1701;
                        msg = "No floor invitation";
                    } else if (action.equals("acceptFloor")) {
                        room.approvedHands.add(m("clientId", self, "name", u.name));
                        tell(room, null, u, "floorAccepted", 0, self);
                        srv.send(u, "floorManagementEvents", m("id", "floorGranted", "result", 1708, "clientId", self));
                    } else {
                        tell(room, null, u, "floorRejected", 0, self);
                    }
                    break;
                default:
                    fail = 1701;
                    msg = "Unknown floor action " + action;
            }
        }
        r.ok(res(fail, msg, "request", request, "clientId", clientId));
    }

    /** A floor event to the user it is about (if any) and to the moderators but the one who acted. */
    private static void tell(Room room, User about, User actor, String id, int result, String clientId) {
        User subject = room.users.get(clientId);
        Map<String, Object> event = m("id", id, "result", result, "clientId", clientId,
                "name", subject == null ? null : subject.name, "moderatorId", actor.moderator() ? actor.clientId : null);
        if (about != null) {
            srv.send(about, "floorManagementEvents", event);
        }
        srv.toModerators(room, "floorManagementEvents", event, actor);
    }

    private static void inviteToFloor(User u, List<Object> a, SignalingServer.Reply r) {
        Room room = u.room;
        String clientId = str(obj(a.get(0)), "clientId");
        User t = clientId == null ? null : room.users.get(clientId);
        if (!u.moderator()) {
            r.ok(res(1701, "A user with participant role may not invite to the floor"));
        } else if (!room.mode.equals("lecture")) {
            r.ok(res(1701, "Floor control is available in lecture mode only"));
        } else if (t == null || t.moderator() || Room.hand(room.approvedHands, clientId) != null
                || !room.floorInvites.add(clientId)) {
            r.ok(res(1701, "Invalid client id for a floor invitation"));
        } else {
            r.ok(res(0, "Success", "clientId", clientId));
            tell(room, t, u, "inviteToFloor", 0, clientId);
        }
    }
}
