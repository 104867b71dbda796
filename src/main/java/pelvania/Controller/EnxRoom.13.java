package pelvania.Controller;

import android.app.Activity;
import org.json.JSONObject;

/**
 * Receives signaling callbacks for a room and turns them into room state changes and observer
 * calls. Most callbacks get (success, error): args[0] holds the payload on success, and when it is
 * null args[1] holds the error payload instead.
 */
public class EnxRoom implements EnxSignalingObserver {


    private EnxOutBoundCallObserver mEnxOutBoundCallObserver;

    private EnxMuteRoomObserver mEnxMuteRoomObserver;

    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;

    private EnxFaceXObserver mEnxFaceXObserver;

    private EnxLockRoomManagementObserver mEnxLockRoomManagementObserver;

    private String mRole;
    /**
     * Written only from a Runnable posted to the UI thread in onUserRoleChanged, not from the
     * signaling thread.
     */
    private boolean moderatorHardMuteActiveState;
    private EnxUtilityManager mEnxUtilityManager = null;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxStream publishedStream;
    private JSONObject roomMetadata;
    /**
     * Keeps string flags by key, such as "muteroom", "self_mute_audio", "startrecord",
     * "requestfloor" and "streamingstart". The role-change and streaming handlers read and rewrite
     * these.
     */
    protected JSONObject eventState;
    /**
     * Volatile because signaling callbacks read it on their own thread to post work to the UI
     * thread.
     */
    protected volatile Activity mActivity;

    private boolean isPublish;
    private String mClientId;
    /**
     * Tracked only while this client is a moderator. Lock events seen as a participant leave it
     * unchanged.
     */
    private boolean rooomLock = false;
    /**
     * Default disconnect reason. onRoomDisconnectEvents replaces it before calling disconnect().
     */
    private String roomDisconnected = "Room Disconnected";

    /**
     * States reported to outbound call observers. Server status "proceeding" maps to Ringing.
     */
    public enum EnxOutBoundCallState {

        Initiated,
        Ringing,
        Connected,
        Failed,
        Disconnected,
        Timeout

    }

    /**
     * The two checks below are separate ifs, not else-if. If old and new name this same client,
     * both branches run and the client ends as moderator. Needs mClientId, roomMetadata's "user"
     * object and eventState to be set. Any exception skips every remaining step and is only
     * printed.
     */
    @Override
    public void onUserRoleChanged(final Object... args) {
        try {
            if (args[0] != null) {
                JSONObject mObject = (JSONObject) args[0];
                // Observers hear about the role change before local role, metadata and mute state
                // are updated.
                triggerRoleChanged(mObject);

                if (mObject.has("moderator")) {
                    JSONObject moderator = mObject.getJSONObject("moderator");
                    String mModOld = moderator.getString("old");
                    String mModNew = moderator.getString("new");

                    if (mClientId.equalsIgnoreCase(mModOld)) {
                        // A demoted moderator in lecture mode gives up the floor, but only if it
                        // is publishing.
                        if (getMode() != null && getMode().equalsIgnoreCase("lecture")) {
                            if (isPublish) {
                                releaseFloor();
                            }
                        }
                        roomMetadata.getJSONObject("user").put("role", "participant");

                        updateWhoAmI("participant");
                        updateUserList("participant", mModOld);
                        updateUserList("moderator", mModNew);

                        setRole("participant");

                        // The room was muted while this client was moderator. The flag goes back
                        // to "muteroom" and the mute is applied to this client's own stream as a
                        // hard mute, now that it is a participant.
                        if (eventState.has("muteroom") && eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
                            eventState.put("muteroom", "muteroom");
                            // Assumes publishedStream is non-null here. A null throws and aborts
                            // the rest of the handler.
                            boolean modMutedFlag = publishedStream.hardMuteAudioRemotely(false, mObject, "");
                            // Lets the promotion branch find and undo this hard mute if the client
                            // is made moderator again.
                            eventState.put("self_mute_audio", "hard_mute_audio");

                            if (modMutedFlag && mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxMuteRoomObserver != null) {
                                            JSONObject mObject = new JSONObject();
                                            try {
                                                mObject.put("status", true);
                                                mEnxMuteRoomObserver.onReceivedHardMute(mObject);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        moderatorHardMuteActiveState = false;
                                        if (mEnxMuteRoomObserver != null)
                                            mEnxMuteRoomObserver.onHardUnMuted(getJsonObject("success"));
                                    }
                                });
                            }
                        }

                        // A recording in progress is acknowledged as stopped toward this client,
                        // then the room recording indicator is raised again.
                        if (eventState.has("startrecord") && eventState.getString("startrecord").equalsIgnoreCase("recording")) {

                            triggerAcknowledgeRecordingStop(getJsonObject("Success"));
                            triggerRoomRecordOn();
                        }

                        updateChairControlStates(mObject);
                    }

                    if (mClientId.equalsIgnoreCase(mModNew)) {
                        if (getMode() != null && getMode().equalsIgnoreCase("lecture")) {
                            // A promoted moderator in lecture mode publishes straight away and
                            // marks the floor as requested.
                            doPublish(publishedStream, "publish");
                            eventState.put("requestfloor", "requestfloor");
                        }
                        roomMetadata.getJSONObject("user").put("role", "moderator");

                        updateWhoAmI("moderator");
                        updateUserList("moderator", mModNew);
                        updateUserList("participant", mModOld);

                        setRole("moderator");

                        // Undoes the hard mute set on demotion. The room flag becomes "mutedroom"
                        // again because this client now owns the room mute.
                        if (eventState.has("self_mute_audio") && eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                            eventState.put("self_mute_audio", "self_mute_audio");
                            // hardMuteAudio is cleared before the call and again after it, so the
                            // stream ends with the field false whatever the call set.
                            publishedStream.hardMuteAudio = false;
                            boolean modUnMutedFlag = publishedStream.hardMuteAudioRemotely(false, mObject, "");
                            publishedStream.hardMuteAudio = false;
                            eventState.put("muteroom", "mutedroom");

                            if (modUnMutedFlag && mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxMuteRoomObserver != null)
                                            mEnxMuteRoomObserver.onReceivedHardUnMute(getJsonObject("success"));

                                    }
                                });
                            }
                            // Reports the room as muted to the new moderator, matching the
                            // "mutedroom" flag just restored.
                            triggerAcknowledgeMuteAll(getJsonObject("success"));
                        }
                        if (eventState.has("startrecord") && eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            triggerAcknowledgeRecordingStart(getJsonObject("Success"));
                            triggerRoomRecordOn();
                        }

                        updateChairControlStates(mObject);
                    }
                }

                mEnxUtilityManager.d(EnxConstant.LogId, "onUserRoleChangedInRoom :" + (JSONObject) args[0]);

            } else {
                // Error payload: observers get it as a role change with no local state updated.
                triggerRoleChanged((JSONObject) args[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onUserRoleChangedInRoom :" + (JSONObject) args[1]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnSendDataStream(Object... args) {

        if (args[0] != null)
            triggerReceivedChatData((JSONObject) args[0]);
        else
            triggerReceivedChatData((JSONObject) args[1]);
    }


    @Override
    public void onDialStateEvents(Object... args) {
        // Stays null for "dtmf-collected" and for unknown statuses, and null is still passed to
        // triggerDialStateEvents.
        EnxOutBoundCallState callstate = null;
        if (args[0] != null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onDialStateEventsnRoom  " + args[0]);
            try {
                JSONObject object = (JSONObject) args[0];
                String status = object.getString("status");
                if (status.equalsIgnoreCase("initiated")) {
                    callstate = EnxOutBoundCallState.Initiated;
                } else if (status.equalsIgnoreCase("proceeding")) {
                    callstate = EnxOutBoundCallState.Ringing;
                } else if (status.equalsIgnoreCase("connected")) {
                    callstate = EnxOutBoundCallState.Connected;
                } else if (status.equalsIgnoreCase("failed")) {
                    callstate = EnxOutBoundCallState.Failed;
                } else if (status.equalsIgnoreCase("disconnected")) {
                    callstate = EnxOutBoundCallState.Disconnected;
                } else if (status.equalsIgnoreCase("timeout")) {
                    callstate = EnxOutBoundCallState.Timeout;
                } else if (status.equalsIgnoreCase("dtmf-collected")) {
                    // DTMF digits go only to the outbound call observer. The dial-state trigger
                    // below still fires, with null.
                    if (mEnxOutBoundCallObserver != null)
                        mEnxOutBoundCallObserver.onDTMFCollected(object.getString("description"));
                }

                triggerDialStateEvents(callstate);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An error payload is reported as a null call state.
            triggerDialStateEvents(null);
            mEnxUtilityManager.d(EnxConstant.LogId, "onDialStateEventsnRoom  " + args[1]);
        }
    }

    @Override
    public void onAcknowledgeOutboundCall(Object... args) {
        try {
            if (args[0] != null) {
                String status = ((JSONObject) args[0]).getString("result");
                // The result arrives as a string, and "0" means success. Any other value is parsed
                // as the integer error code: for example "5" is reported as code 5. A non-numeric
                // result throws and is only printed.
                if (status.equalsIgnoreCase("0")) {
                    reportSuccessEventLogs("0000", "event_make_outbound_call_success", "Success");
                    triggerAcknowledgeOutboundCall((JSONObject) args[0]);
                } else {
                    JSONObject object = (JSONObject) args[0];
                    reportEventError(object.getString("msg"), Integer.parseInt(status), "");
                    reportErrorEventLogs(object.getString("result"), "event_make_outbound_call_failed", object.getString("msg"));
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeOutboundCallInRoom  " + args[0]);
            } else {
                JSONObject object = (JSONObject) args[1];
                reportEventError(object.getString("msg"), Integer.parseInt(object.getString("result")), "");
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeOutboundCallInRoom  " + args[1]);
                reportErrorEventLogs(object.getString("result"), "event_make_outbound_call_failed", object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeCancelOutboundCall(Object... args) {

        try {
            if (args[0] != null)
                triggerAcknowledgeCancelOutboundCall((JSONObject) args[0]);
            else
                triggerAcknowledgeCancelOutboundCall((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomManagementEvents(final Object... args) {
        try {
            if (args[0] != null) {

                final JSONObject object = (JSONObject) args[0];
                final String event = object.getString("id");

                if (event.equalsIgnoreCase("conference-remaining-duration")) {
                    if (mEnxRoomObserver != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same object as the captured one.
                                JSONObject durationObject = (JSONObject) args[0];
                                mEnxRoomObserver.onConferenceRemainingDuration(durationObject);
                            }
                        });
                } else if (event.equalsIgnoreCase("room-locked")) {

                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        rooomLock = true;
                    }
                    if (mEnxLockRoomManagementObserver != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxLockRoomManagementObserver.onLockedRoom(object);
                            }
                        });

                } else if (event.equalsIgnoreCase("room-unlocked")) {

                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        rooomLock = false;
                    }
                    if (mEnxLockRoomManagementObserver != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxLockRoomManagementObserver.onUnLockedRoom(object);
                            }
                        });

                } else if (event.equalsIgnoreCase("updated-pinned-users")) {
                    if (mEnxRoomObserver != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxRoomObserver.onPinnedUsers(object);
                            }
                        });
                } else if (event.equalsIgnoreCase("wait-room-disabled")) {
                    // The wait-room update copies only the keys present in roomData into
                    // roomMetadata, leaving the others as they were.
                    if (object.has("roomData")) {
                        JSONObject roomData = object.getJSONObject("roomData");
                        if (roomData.has("userList")) {
                            roomMetadata.put("userList", roomData.get("userList"));
                        }
                        if (roomData.has("streams")) {
                            roomMetadata.put("streams", roomData.get("streams"));
                        }
                        if (roomData.has("videoMutedUser")) {
                            roomMetadata.put("videoMutedUser", roomData.get("videoMutedUser"));
                        }
                    }
                    if (object.has("mediaRecord")) {
                        roomMetadata.put("mediaRecord", object.get("mediaRecord"));
                    }
                    if (object.has("locked")) {
                        // Needs roomMetadata to contain a "room" object. Otherwise the exception
                        // skips the connect or disconnect below.
                        roomMetadata.getJSONObject("room").put("locked", object.get("locked"));
                    }
                    if (object.has("roomMute")) {
                        roomMetadata.getJSONObject("room").put("mute", object.get("roomMute"));
                    }
                    // Runs after the merge, so connectedToUser sees the updated user list, streams
                    // and lock and mute state. Nothing happens when no room observer is set or
                    // event_type is missing.
                    if (mEnxRoomObserver != null && object.has("event_type")) {
                        if (object.getString("event_type").equalsIgnoreCase("user-allowed")) {
                            connectedToUser(roomMetadata);
                        } else {
                            // Any event_type other than "user-allowed" is treated as refusal.
                            disconnect();
                        }
                    }
                } else if (event.equalsIgnoreCase("spotlight-users")) {


                    if (mEnxRoomObserver != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxRoomObserver.onUpdateSpotlightUsers(object);
                            }
                        });
                    }
                }
                else if (event.equalsIgnoreCase("breakout-room-created")) {
                    if (mEnxBreakoutRoomObserver != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               mEnxBreakoutRoomObserver.onBreakoutRoomCreated(object);
                            }
                        });
                    }
                } else if (event.equalsIgnoreCase("breakout-room-invited")) {
                    if (mEnxBreakoutRoomObserver != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxBreakoutRoomObserver.onBreakoutRoomInvited(object);
                            }
                        });
                    }
                }
                else if (event.equalsIgnoreCase("breakout-invite-rejected")) {
                    if (mEnxBreakoutRoomObserver != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxBreakoutRoomObserver.onBreakoutRoomInviteRejected(object);
                            }
                        });
                    }
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onRoomManagementEventsInRoom " + args[0]);
            } else {
                mEnxUtilityManager.d(EnxConstant.LogId, "onRoomManagementEventsInRoom " + args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRoomDisconnectEvents(Object... args) {

        try {
            if (args[0] != null) {
                JSONObject object = (JSONObject) args[0];
                String mCauseMSg = "";
                if (object.has("cause")) {
                    JSONObject jObj = object.getJSONObject("cause");
                    // A "cause" object without "msg" gives an empty string here, which falls
                    // through to "Conference Expired".
                    mCauseMSg = jObj.optString("msg");
                    if (mCauseMSg.equalsIgnoreCase("disconnected-by-moderator")) {
                        roomDisconnected = "disconnected-by-moderator";
                        disconnect();
                    } else if (mCauseMSg.equalsIgnoreCase("user-denied")) {
                        roomDisconnected = "user-denied";
                        // A denied user's published track is removed before the room disconnects.
                        if (publishedStream != null)
                            publishedStream.removeTrack();

                        disconnect();
                    } else {
                        roomDisconnected = "Conference Expired";
                        disconnect();
                    }

                } else {
                    // Without "cause", a top-level "msg" is required. If it is missing, the
                    // exception leaves the room connected.
                    mCauseMSg = object.getString("msg");
                    if (mCauseMSg.equalsIgnoreCase("disconnected-by-moderator")) {
                        roomDisconnected = "disconnected-by-moderator";
                        disconnect();
                    } else if (mCauseMSg.equalsIgnoreCase("user-denied")) {
                        roomDisconnected = "user-denied";
                        if (publishedStream != null)
                            publishedStream.removeTrack();

                        disconnect();
                    } else {
                        roomDisconnected = "Conference Expired";
                        disconnect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only success payloads are forwarded here and in the lock, unlock and drop acknowledgements
     * below. Error payloads are dropped without notice.
     */
    @Override
    public void onAcknowledgeExtendConferenceDuration(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeExtendConference((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeSendMessage(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeSendMessage((JSONObject) args[0]);
        else
            triggerAcknowledgeSendMessage((JSONObject) args[1]);
    }


    @Override
    public void onAcknowledgeLockRoom(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeLockedRoom((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeUnLockRoom(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeUnLockedRoom((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeDropUser(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeDropUserInRoom((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeStreamingStart(Object... args) {

        try {
            if (args[0] != null) {
                // "streamingstarted" is set only on success. A failed start and every stop,
                // success or error, reset the flag to "streamingstart".
                eventState.put("streamingstart", "streamingstarted");
                triggerAcknowledgeStreamingStartInRoom((JSONObject) args[0]);
            } else {
                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStartInRoom((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAcknowledgeStreamingStop(Object... args) {

        try {
            if (args[0] != null) {
                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStopInRoom((JSONObject) args[0]);
            } else {
                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStopInRoom((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAcknowledgePingBack(Object... args) {
        // Forwarded only on success and only when a FaceX observer is set. This applies to all
        // three FaceX acknowledgements.
        if (args[0] != null)
            if (mEnxFaceXObserver != null)
                mEnxFaceXObserver.onPingBack((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeStartClientUsage(Object... args) {
        if (args[0] != null)
            if (mEnxFaceXObserver != null)
                mEnxFaceXObserver.onStartedClientUsage((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeStopClientUsage(Object... args) {
        if (args[0] != null)
            if (mEnxFaceXObserver != null)
                mEnxFaceXObserver.onStoppedClientUsage((JSONObject) args[0]);
    }

    @Override
    public void onAcknowledgeCreateBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeCreateBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeCreateBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeCreateAndInviteBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeCreateAndInviteBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeCreateAndInviteBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeJoinBreakoutRoom(Object... args) {
        try {
            JSONObject object = null;
            if (args[0] != null) {
                object = ((JSONObject) args[0]);
                // A missing "result" counts as failure. Success passes the token with flag 0, and
                // failure passes "msg" with flag 1. Error payloads are handled the same way. A
                // missing "token" or "msg" throws, and no acknowledgement is sent.
                if (object.has("result") && object.getInt("result") == 0) {
                    triggerAcknowledgeJoinBreakoutRoom(object.getString("token"), 0);
                } else {
                    triggerAcknowledgeJoinBreakoutRoom(object.getString("msg"), 1);
                }
            } else {
                object = ((JSONObject) args[1]);
                if (object.has("result") && object.getInt("result") == 0) {
                    triggerAcknowledgeJoinBreakoutRoom(object.getString("token"), 0);
                } else {
                    triggerAcknowledgeJoinBreakoutRoom(object.getString("msg"), 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeRejectBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeRejectBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeRejectBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeInviteBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeInviteBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeInviteBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgePauseBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgePauseBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgePauseBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeResumeBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeResumeBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeResumeBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeMuteRoomForBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeMuteRoomForBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeMuteRoomForBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUnMuteRoomForBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeUnMuteRoomForBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeUnMuteRoomForBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
