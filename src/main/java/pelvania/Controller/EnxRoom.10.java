package pelvania.Controller;

import android.app.Activity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room-side receiver of signaling events. Each callback updates local room state (eventState,
 * roomMetadata, remote streams, floor bookkeeping) and then notifies the app through the trigger
 * methods. Most handlers catch every exception, so a malformed payload is logged or printed and
 * otherwise ignored.
 */
public class EnxRoom implements EnxSignalingObserver {
    protected volatile Activity mActivity;
    protected JSONObject eventState;
    private String mRole;
    private EnxRtc enxRtc = null;
    private EnxSignaling enxSignaling;
    private String externalIp = "";
    private JSONObject activeTalkerJsonObject;
    private JSONObject screenSharedJsonObject;
    private boolean subscribedDone = false;
    private EnxUtilityManager mEnxUtilityManager = null;
    private JSONObject roomMetadata;
    private boolean roomError = false;
    List<String> clientList = new ArrayList<>();
    private boolean isShareOverride = false;
    protected boolean isBreakoutRoom;
    protected boolean isAsideRoom;
    private EnxBreakoutRoom enxBreakoutRoom;
    private EnxMergeRoom mergeRoom;
    private HashMap<String, String> storedProcessFloorRequest;
    private boolean moderatorHardMuteActiveState;
    private String processClientId;
    private EnxStream publishedStream;
    private JSONArray userList;
    /**
     * A single thread runs all reconnect checks in order, so two reconnect attempts never validate
     * at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Remote streams are keyed by stream id. The map is concurrent because stream removal may run
     * on a different thread from the code that adds streams.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private EnxRoomObserver mEnxRoomObserver;

    @Override
    public void onFloorManagementEvents(Object... arg) {
        try {
            if (arg[0] != null) {

                JSONObject requestData = (JSONObject) arg[0];
                String result = requestData.optString("result");
                String id = requestData.optString("id");
                if (id != null && id.equalsIgnoreCase("floorRequested")) {
                    // The raised hand is appended to roomMetadata before the app is told. The
                    // clientId is recorded after, so a payload without "clientId" still leaves the
                    // hand in raisedHands.
                    JSONArray raisedFloorJsonArray = roomMetadata.getJSONArray("raisedHands");
                    raisedFloorJsonArray.put(requestData);
                    triggerReceivedFloorRequest(requestData);
                    clientList.add(requestData.getString("clientId"));
                } else if (id != null && id.equalsIgnoreCase("floorGranted")) {
                    // The result code is compared as a string. optString yields "" when "result"
                    // is absent, so the branch is then skipped without error.
                    if (result.equalsIgnoreCase("1708")) {
                        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                            // Moderator SDK
                            handleProcessFloorOnModeratorSide(arg);
                        } else {
                            // Client SDK
                            doPublish(publishedStream, "publish");
                        }
                        // On the client, the stream is published before the app hears of the
                        // grant.
                        triggerGrantSuccess(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("floorDenied")) {
                    if (result.equalsIgnoreCase("1709")) {
                        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                            // Moderator SDK
                            handleProcessFloorOnModeratorSide(arg);
                        } else {
                            // Client SDK
                            eventState.put("requestfloor", "requestfloor");
                        }
                        triggerDenySuccess(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("floorReleased")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        handleProcessFloorOnModeratorSide(arg);
                    } else {
                        // Client SDK
                        releaseFloor();
                        // releaseFloor runs first. Then the state returns to "requestfloor" so the
                        // user can ask again.
                        eventState.put("requestfloor", "requestfloor");
                    }
                    triggerReleasedSuccess(requestData);
                } else if (id != null && id.equalsIgnoreCase("floorCancelled")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        handleProcessFloorOnModeratorSide(arg);
                    }
                    triggerCancelledSuccess(requestData);
                } else if (id != null && id.equalsIgnoreCase("floorFinished")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        handleProcessFloorOnModeratorSide(arg);
                    }
                    triggerFinishedSuccess(requestData);
                } else if (id != null && id.equalsIgnoreCase("inviteToFloor")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        triggerInvitedToFloorAccess(requestData);
                    } else if (requestData.optString("clientId").equalsIgnoreCase(getClientId())) {
                        // Client SDK
                        triggerInvitedFloorReceive(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("cancelFloorInvite")) {
                    // && binds tighter than ||. This reads as (role is moderator) or (event
                    // targets this client).
                    if (mRole != null && mRole.equalsIgnoreCase("moderator") || requestData.optString("clientId").equalsIgnoreCase(getClientId())) {
                        triggerInvitedFloorCancel(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("floorRejected")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        triggerInvitedFloorRejected(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("floorAccepted")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        triggerAcceptedInviteFloor(requestData);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onHardMuteRoom(Object... arg) {
        try {
            // A payload that is not a JSONObject throws ClassCastException, which is caught, and
            // nothing is triggered.
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerHardMuteRoom(jsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "onHardMuteRoomSuccessInRoom: " + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onHardUnMuteRoom(Object... arg) {
        try {
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerHardUnMuteRoom(jsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "onHardUnMuteRoomSuccessInRoom : " + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRecordingStart(Object... arg) {
        try {
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerRoomRecordOn();
            // eventState holds "recording" while recording and "startrecord" otherwise.
            eventState.put("startrecord", "recording");
            mEnxUtilityManager.d(EnxConstant.LogId, "roomRecordOnSuccessInRoom : " + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRecordingStop(Object... arg) {
        try {
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerRoomRecordOff();
            eventState.put("startrecord", "startrecord");
            mEnxUtilityManager.d(EnxConstant.LogId, "roomRecordOffSuccessInRoom : " + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTalkerList(Object... arg) {
        try {
            // Stored in the field first because parseActiveTalkerList reads
            // activeTalkerJsonObject.
            activeTalkerJsonObject = (JSONObject) arg[0];
            parseActiveTalkerList();
            System.out.println("activeTalker aaaaa" + "Room" + activeTalkerJsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "ActiveList: " + activeTalkerJsonObject);
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId, "ActiveList: " + ex.getMessage());
        }
    }

    @Override
    public void onScreenSharedStart(Object... arg) {
        try {
            screenSharedJsonObject = (JSONObject) arg[0];
            triggerScreenSharedStart(screenSharedJsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "screenSharedStart : " + screenSharedJsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onScreenSharedStop(Object... arg) {
        try {
            // Cleared before notifying, so handlers see no active share.
            screenSharedJsonObject = null;
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerScreenSharedStop(jsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "screenSharedStop : " + jsonObject);

            // The pending override fires once. The flag is reset before initiateScreenShare, so a
            // failure there is not retried on the next stop.
            if (isShareOverride) {
                isShareOverride = false;
                initiateScreenShare();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStreamingNotification(Object... arg) {
        try {
            triggerStreamingNotification((JSONObject) arg[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onStreamingNotification : " + (JSONObject) arg[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUserJoinedBreakoutRoomEvent(Object... arg) {
        try {
            triggerUserJoinedBreakoutRoom((JSONObject) arg[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onStreamingNotification : " + (JSONObject) arg[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeLogs(Object... arg) {
        try {
            // A non-null arg[0] carries the success payload. Otherwise the error payload is in
            // arg[1]. Several acknowledgement handlers below use the same convention.
            if (arg[0] != null) {
                triggerAcknowledgeLogUpload((JSONObject) arg[0]);
            } else {
                triggerAcknowledgeLogUpload((JSONObject) arg[1]);
            }
            eventState.put("sendlogs", "sendlogs");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeProcessFloor(Object... arg) {
        try {
            int result;
            String clientId;
            String action;
            if (arg[0] != null) {
                JSONObject requestData = (JSONObject) arg[0];
                // optInt returns 0 when "result" is missing, so such a reply is handled like a
                // success.
                result = requestData.optInt("result");
                JSONObject requestObject = requestData.getJSONObject("request");
                JSONObject paramsObject = requestObject.getJSONObject("params");

                clientId = paramsObject.getString("clientId");
                action = paramsObject.getString("action");

                // A fresh request (0) and a duplicate request (1719) both leave the state at
                // "requestedfloor".
                if (action.equalsIgnoreCase("requestFloor") && result == 0) {
                    // Requested floor
                    eventState.put("requestfloor", "requestedfloor");
                    triggerAcknowledgeFloorRequest(requestData);
                } else if (action.equalsIgnoreCase("requestFloor") && result == 1719) {
                    // Already Requested floor
                    eventState.put("requestfloor", "requestedfloor");
                    triggerAcknowledgeFloorRequest(requestData);
                } else {
                    if (action.equalsIgnoreCase("cancelFloor") && result == 0) {
                        // Cancelled floor
                        eventState.put("requestfloor", "requestfloor");
                        eventState.put("cancelfloor", "cancelfloor");
                        triggerAcknowledgeFloorCancel(requestData);
                        // Cancel and finish return early. They skip
                        // triggerAcknowledgeProcessFloorRequest and the log line below.
                        return;
                    }
                    if (action.equalsIgnoreCase("finishFloor") && result == 0) {
                        // Finished floor
                        eventState.put("requestfloor", "requestfloor");
                        eventState.put("finishfloor", "finishfloor");
                        // The app is notified before the floor is released locally.
                        triggerAcknowledgeFloorFinish(requestData);
                        releaseFloor();
                        return;
                    }
                    if (action.equalsIgnoreCase("grantFloor") && result == 0) {
                        // Accept floor
                        JSONArray raisedHands = roomMetadata.getJSONArray("raisedHands");
                        JSONArray approvedHands = roomMetadata.getJSONArray("approvedHands");
                        // Only the first raised hand with this clientId moves to approvedHands.
                        // Breaking right after remove(i) keeps the loop index valid.
                        for (int i = 0; i < raisedHands.length(); i++) {
                            JSONObject hand = raisedHands.getJSONObject(i);
                            if (hand.getString("clientId").equalsIgnoreCase(clientId)) {
                                approvedHands.put(hand);
                                raisedHands.remove(i);
                                break;
                            }
                        }
                        storedProcessFloorRequest.put(clientId, "grantedfloorrequest");
                        if (moderatorHardMuteActiveState && (processClientId != null) && (enxSignaling != null)) {
                            enxSignaling.unMuteUser(processClientId);
                        }
                    } else if (action.equalsIgnoreCase("releaseFloor") && result == 0) {
                        // Release floor
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                        if (moderatorHardMuteActiveState && (processClientId != null) && (enxSignaling != null)) {
                            enxSignaling.muteUser(processClientId);
                        }
                    } else if (action.equalsIgnoreCase("denyFloor") && result == 0) {
                        // Reject floor request
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else if (action.equalsIgnoreCase("grantFloor") && result == 1710) {
                        storedProcessFloorRequest.remove(clientId);
                    } else if (action.equalsIgnoreCase("denyFloor") && result == 1709) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else if (action.equalsIgnoreCase("releaseFloor") && result == 1712) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                        if (moderatorHardMuteActiveState && (processClientId != null) && (enxSignaling != null)) {
                            enxSignaling.muteUser(processClientId);
                        }
                    }
                    triggerAcknowledgeProcessFloorRequest(requestData);
                }

                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeProcessFloorInRoom: " + requestData);
            } else {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeProcessFloorInRoom error: ");
            }
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeprocessFloorRequest" + ex);
        }

    }

    @Override
    public void onACKHandOverFloorRequest(Object... arg) {
        try {
            if (arg[0] != null) {
                triggerInviteFloorSentSuccess((JSONObject) arg[0]);
            } else {
                mEnxUtilityManager.d(EnxConstant.LogId, "onACKHandOverFloorRequest error: ");
            }
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onACKHandOverFloorRequest" + ex);
        }
    }

    @Override
    public void onAcknowledgeMuteAll(Object... arg) {
        try {
            if (arg[0] != null) {
                // The hard-mute flag changes only on success. On failure, eventState reverts to
                // the state it had before the request.
                moderatorHardMuteActiveState = true;
                eventState.put("muteroom", "mutedroom");
                triggerAcknowledgeMuteAll((JSONObject) arg[0]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteAllInRoom success");
            } else {
                eventState.put("muteroom", "muteroom");
                triggerAcknowledgeMuteAll((JSONObject) arg[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteAllInRoom failed");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUnMuteAll(Object... arg) {
        try {
            if (arg[0] != null) {
                moderatorHardMuteActiveState = false;
                eventState.put("muteroom", "muteroom");
                triggerAcknowledgeUnMuteAll((JSONObject) arg[0]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteAllInRoom success");
            } else {
                triggerAcknowledgeUnMuteAll((JSONObject) arg[1]);
                eventState.put("muteroom", "mutedroom");
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteAllInRoom failed");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeMuteUser(Object... arg) {
        try {
            triggerAcknowledgeMuteUser((JSONObject) arg[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteUserInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUnMuteUser(Object... arg) {
        try {
            triggerAcknowledgeUnMuteUser((JSONObject) arg[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteUserInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeSwitchUserRole(Object... arg) {
        try {
            if (arg[0] != null) {
                triggerAcknowledgeSwitchUserRole((JSONObject) arg[0]);
            } else {
                triggerAcknowledgeSwitchUserRole((JSONObject) arg[1]);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeSwitchUserRoleInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReconnect(String msgComingFrom, String actualMessage) {
        mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting In Room " + msgComingFrom + " : " + actualMessage);
        // eventState is null when the room never got far enough to track state.
        if (eventState != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A reconnect already marked "reconnect_in_progress" is not started again.
                        if (eventState.has("reconnect")) {
                            String reconnectState = eventState.getString("reconnect");
                            if (!reconnectState.equalsIgnoreCase("reconnect_in_progress")) {
                                validateReconnect(msgComingFrom, actualMessage);
                            }
                        } else {
                            validateReconnect(msgComingFrom, actualMessage);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            // Signaling with no clientId, roomId or role means the room never joined. That case is
            // reported as error 1161, not as a reconnect.
            if (enxSignaling != null && enxSignaling.clientId == null && enxSignaling.roomId == null && enxSignaling.role == null) {
                JSONObject result = getCustomJsonObject("Network disconnected", 1161, "Network not responding");
                onRoomErrorInRoom(result, 0);
            }
        }
    }

    @Override
    public void onDisconnect(Object... arg) {
        try {
            if (arg[0] != null) {
                String data = arg[0].toString();
                // A server-initiated or client-initiated disconnect tears down enxRtc. Nulling it
                // makes a second disconnect event a no-op.
                if (data.equalsIgnoreCase("io server disconnect")) {
                    if (enxRtc != null && enxSignaling != null) {
                        enxRtc.destroy();
                        enxRtc = null;
                    }
                } else if (data.equalsIgnoreCase("io client disconnect")) {
                    if (enxRtc != null && enxSignaling != null) {
                        enxRtc.destroy();
                        enxRtc = null;
                    }
                } else if (data.equalsIgnoreCase("ping timeout")) {
                    // A ping timeout is treated as recoverable and goes through the reconnect
                    // path.
                    onReconnect("ping timeout", "room Error");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRoomErrorInRoom(JSONObject result, int flag) {
        // Only the first room error is handled. Later ones return here until roomError is cleared.
        if (roomError)
            return;

        // Marking the subscription as done keeps later subscribe logic from waiting on a room that
        // failed.
        subscribedDone = true;
        roomError = true;
        if (enxSignaling != null) {
            enxSignaling.socketEnxLogEmit(EnxLogParser.clientConnFailed(this, externalIp));
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "triggerRoomError " + mActivity + " " + mEnxRoomObserver);
        mEnxUtilityManager.eventLogging("room-event", "event_socket_connect_failed", result, EnxUtilityManager.LogsLavel.ERROR);
        // Flag 0 only disconnects. Any other flag first signals a reconnect, then disconnects.
        if (flag == 0) {
            disconnectingConnection(1);
        } else {
            triggerReconnect(1);
            disconnectingConnection(1);
        }

        // Errors in a breakout or aside room go to that room's handler and mark it disconnected.
        // The main room's error callback is not raised.
        if (isBreakoutRoom) {
            enxBreakoutRoom.isConnected = false;
            breakoutRoomError();
        } else if (isAsideRoom) {
            mergeRoom.isConnected = false;
            asideRoomError();
        } else {
            triggerRoomError(result);
        }
    }

    @Override
    public void onRemoveStream(Object... arg) {
        try {
            // The payload is re-parsed from its string form, so any object whose toString is JSON
            // works. An id not in mRemoteStream is ignored.
            JSONObject jsonObject = new JSONObject(arg[0].toString());
            String streamId = jsonObject.getString("id");
            EnxStream oldStream = mRemoteStream.get(streamId);
            if (oldStream != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "RemoveStreamInRoom: " + oldStream);
                removeStream(oldStream);
                // The stream leaves the map before the app is told. The peer connection is closed
                // last, after listeners have seen the stream.
                mRemoteStream.remove(streamId);
                triggerStreamRemoved(oldStream, streamId);
                if (oldStream.pc != null)
                    oldStream.pc.close();
            }
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId, "RemoveStreamInRoom: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Users are matched by "clientId" with Object.equals, which is case-sensitive for strings. An
     * entry without "clientId" throws JSONException.
     */
    private boolean containsObject(JSONObject jsonObject) throws JSONException {
        for (int i = 0; i < userList.length(); i++) {
            JSONObject obj = userList.getJSONObject(i);
            if (jsonObject.get("clientId").equals(obj.get("clientId")))
                return true;
        }
        return false;
    }

    @Override
    public void onUserConnect(Object... arg) {
        try {
            // Breakout rooms skip user tracking entirely.
            if (!isBreakoutRoom) {
                if (arg[0] != null) {
                    JSONObject jsonObject = (JSONObject) arg[0];
                    String clientId = jsonObject.getString("clientId");
                    // The local user's own join is not reported to the app, but it is still added
                    // to userList.
                    if (!getClientId().equalsIgnoreCase(clientId)) {
                        triggerUserConnected(jsonObject);
                    }
                    if (!containsObject(jsonObject)) {
                        userList.put(jsonObject);
                    }
                    // Once a second user is present, the publisher resolution is adjusted. This
                    // happens on every later join too.
                    if (userList.length() > 1) {
                        setPublisherResolution();
                    }
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onUserConnectedInRoom");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
