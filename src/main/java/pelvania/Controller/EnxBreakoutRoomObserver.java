/*
 * Callbacks for breakout room creation, invitations and rejections, joining, connection, users
 * joining and leaving, disconnection, destruction and failure, plus acknowledgements of create,
 * create-and-invite, invite and reject requests. Only onConnectedBreakoutRoom and the two user
 * join and leave callbacks also pass the breakout EnxRoom.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxBreakoutRoomObserver {
    void onConnectedBreakoutRoom(EnxRoom breakOutRoom,JSONObject roomMetaData);
    void onDisconnectedBreakoutRoom(JSONObject obj);
    void onDestroyedBreakoutRoom(JSONObject obj);
    void onFailedJoinBreakOutRoom(JSONObject obj);
    void onBreakoutRoomCreated(JSONObject id);
    void onInvitationForBreakoutRoom(JSONObject id);
    void onBreakoutRoomInvited(JSONObject obj);
    void onBreakoutRoomInviteRejected(JSONObject obj);
    void onUserJoinedBreakoutRoom(EnxRoom breakoutRoom, JSONObject userInfoObj);
    void onUserDisconnectedFromBreakoutRoom(EnxRoom breakoutRoom,JSONObject userInfoObj);
    void onBreakoutroomjoining(JSONObject roomJoiningObj);
    void onAckCreateBreakOutRoom(JSONObject createBreakoutroom);
    void onAckCreateAndInviteBreakOutRoom(JSONObject createAndInviteBreakoutroom);
    void onAckInviteBreakOutRoom(JSONObject inviteBreakoutroom);
    void onAckRejectBreakOutRoom(JSONObject rejectBreakoutroom);

}
