package pelvania.Controller;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Breakout and aside rooms, dial-out and the device-side jobs (J22 to J30). */
public class BreakoutAndDeviceJobsTest extends Conference {
    private static final String BREAKOUT = "{\"participants\":2,\"audio\":true,\"video\":false,\"max_rooms\":1}";

    private static String room(String mode) {
        String roomId = server.createRoom(mode);
        server.enableFeature(roomId, "audio_video");
        return roomId;
    }

    /** A client whose room reports breakout and pause events to its observer. */
    private static Client breakoutClient(String roomId, String name, String role) throws Exception {
        Client client = joined(roomId, name, role, true);
        client.room.setBreakoutRoomObserver((EnxBreakoutRoomObserver) client.observer);
        client.room.setmEnxRemoteStreamMediaObserver((EnxRemoteStreamMediaObserver) client.observer);
        return client;
    }

    private static JSONObject json(Object[] args, int index) {
        return (JSONObject) args[index];
    }

    @Test
    public void aParticipantJoinsAnInvitedBreakoutRoomAndComesBack() throws Exception {
        String roomId = room("group");
        Client alice = breakoutClient(roomId, "alice", "moderator");
        Client bob = breakoutClient(roomId, "bob", "participant");
        alice.room.createBreakOutRoom(new JSONObject(BREAKOUT));
        String breakoutId = json(alice.next("onAckCreateBreakOutRoom"), 0).getJSONArray("rooms").getString(0);
        alice.room.inviteToBreakOutRoom(new JSONObject().put("room_id", breakoutId)
                .put("clients", new JSONArray().put(bob.room.getClientId())));
        assertEquals(0, json(alice.next("onAckInviteBreakOutRoom"), 0).getInt("result"));
        assertEquals(breakoutId, json(bob.next("onInvitationForBreakoutRoom"), 0).getString("room_id"));

        bob.room.pauseParentRoom();
        assertEquals(0, json(bob.next("onAckPause"), 0).getInt("result"));
        assertEquals(bob.room.getClientId(), json(alice.next("onUserPaused"), 0).getJSONObject("data").getString("clientId"));
        bob.room.joinBreakOutRoom(new JSONObject().put("role", "participant").put("room_id", breakoutId),
                new JSONObject("{\"audio\":true,\"video\":false}"));
        assertEquals(breakoutId, ((EnxRoom) bob.next("onConnectedBreakoutRoom")[0]).getRoomId());
        assertEquals(bob.room.getClientId(), json(alice.next("onUserJoinedBreakoutRoom"), 1).getString("clientId"));

        bob.room.clearAllBreakOutSession();
        bob.next("onDisconnectedBreakoutRoom");
        assertEquals(0, json(bob.next("onAckResume"), 0).getInt("result"));
        alice.next("onUserResumed");
        assertEquals(bob.room.getClientId(), json(alice.next("onUserDisconnectedFromBreakoutRoom"), 1).getString("clientId"));
        assertEquals(breakoutId, json(alice.next("onDestroyedBreakoutRoom"), 0).getString("room_id"));
    }

    @Test
    public void aForcedInvitationJoinsAndTheModeratorDestroysTheSession() throws Exception {
        String roomId = room("group");
        Client alice = breakoutClient(roomId, "alice", "moderator");
        Client bob = breakoutClient(roomId, "bob", "participant");
        alice.room.createAndInviteBreakoutRoom(new JSONObject(BREAKOUT).put("force_join", true));
        String breakoutId = json(alice.next("onAckCreateAndInviteBreakOutRoom"), 0).getJSONArray("rooms").getString(0);
        assertEquals(alice.room.getClientId(), json(bob.next("onBreakoutroomjoining"), 0).getString("requestor"));
        bob.next("onAckPause");
        bob.next("onConnectedBreakoutRoom");
        alice.next("onUserJoinedBreakoutRoom");

        alice.room.joinBreakOutRoom(new JSONObject().put("role", "moderator").put("room_id", breakoutId),
                new JSONObject("{\"audio\":true,\"video\":false}"));
        alice.next("onConnectedBreakoutRoom");
        bob.next("onSubscribedStream");
        alice.room.destroyAllBreakOutSession();
        alice.next("onDisconnectedBreakoutRoom");
        bob.next("onDisconnectedBreakoutRoom");
        assertEquals(breakoutId, json(alice.next("onDestroyedBreakoutRoom"), 0).getString("room_id"));

        bob.room.destroyAllBreakOutSession();
        assertEquals(5003, json(bob.next("onEventError"), 0).getInt("errorCode"));
    }

    @Test
    public void anInvitationIsRejectedAndTheRoomIsMuted() throws Exception {
        String roomId = room("group");
        Client alice = breakoutClient(roomId, "alice", "moderator");
        Client bob = breakoutClient(roomId, "bob", "participant");
        alice.room.createBreakOutRoom(new JSONObject(BREAKOUT));
        String breakoutId = json(alice.next("onAckCreateBreakOutRoom"), 0).getJSONArray("rooms").getString(0);
        alice.room.inviteToBreakOutRoom(new JSONObject().put("room_id", breakoutId)
                .put("clients", new JSONArray().put(bob.room.getClientId())));
        bob.next("onInvitationForBreakoutRoom");
        bob.room.rejectBreakOutRoom(breakoutId);
        assertEquals(0, json(bob.next("onAckRejectBreakOutRoom"), 0).getInt("result"));
        assertEquals(bob.room.getClientId(), json(alice.next("onBreakoutRoomInviteRejected"), 0).getString("clientId"));

        bob.room.muteRoom(new JSONObject("{\"audio\":true,\"video\":true}"));
        assertEquals(0, json(bob.next("onAckMuteRoom"), 0).getInt("result"));
        bob.room.unmuteRoom(new JSONObject("{\"audio\":false,\"video\":false}"));
        assertEquals(0, json(bob.next("onAckUnmuteRoom"), 0).getInt("result"));
    }

    @Test
    public void breakoutRoomsAreRefusedInLectureMode() throws Exception {
        Client alice = breakoutClient(room("lecture"), "alice", "moderator");
        alice.room.createBreakOutRoom(new JSONObject(BREAKOUT));
        assertEquals(5067, json(alice.next("onEventError"), 0).getInt("errorCode"));
    }
}
