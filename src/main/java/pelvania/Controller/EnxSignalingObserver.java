/*
 * Declares the callback contract for signaling, room management, acknowledgement, recording,
 * screen sharing and breakout room events. Most callbacks take their payload as untyped Object
 * varargs, so each implementer must know the count and types of the arguments it receives and
 * check them before casting. A few callbacks take typed parameters instead. No method has a
 * default body, so every implementer must define all of them, and adding a method here breaks each
 * existing implementer.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxSignalingObserver {

    // Events for remote peer connections
    void onConnected(Object...args);

    void onAddStream(Object...args);

    void onRemoveStream(Object...args);

    void onReceiveSignalingMessage(Object...args);

    void onDisconnect(Object...args);


    //Room Management Events
    void onUserConnect(Object...args);

    void onUserDisConnect(Object...args);

    void userHardMuteVideoInRoom(Object...args);

    void userHardUnMutedVideoInRoom(Object...args);

    void userMuteAudioInRoom(Object...args);

    void userMuteVideoInRoom(Object...args);

    void userUnMuteAudioInRoom(Object...args);

    void userUnMuteVideoInRoom(Object...args);

    void userHardAudioMutedInRoom(Object...args);

    void userHardAudioUnMutedInRoom(Object...args);

    void onDataAdded(Object...args);

    /**
     * Unlike the room events around them, the talker notification acknowledgements arrive as a
     * JSONObject, so no cast is needed.
     */
    void onAckSubscribeTalkerNotification(JSONObject message);

    void onAckUnsubscribeTalkerNotification(JSONObject message);

    void onRoomManagementEvents(Object...args);

    void onFloorManagementEvents(Object...args);

    //ACK
    void onAcknowledgeInRoom(Object...args);

    void onAcknowledgeSendMessage(Object...args);

    void onAcknowledgeUserAllowed(Object...args);

    void onAcknowledgeUserDenied(Object...args);

    void onAcknowledgeLogs(Object...args);

    void onAcknowledgeSwitchUserRole(Object...args);

    void OnGenericEvents(Object...args);

    //ACKS

    void onAcknowledgeStartClientUsage(Object...args);

    void onAcknowledgeStopClientUsage(Object...args);

    void onAcknowledgeLockRoom(Object...args);

    void onAcknowledgeUnLockRoom(Object...args);

    void onAcknowledgeDropUser(Object...args);

    void onAcknowledgeHardMuteVideo(Object...args);

    void onAcknowledgeHardUnMuteVideo(Object...args);

    void onAcknowledgeMuteUser(Object...args);

    void onAcknowledgeUnMuteUser(Object...args);

    void onAcknowledgePingBack(Object...args);

    void onStatSubscription(Object...args);

    void onAcknowledgeStats(Object...args);

    void onAcknowledgeRoomSwitched(Object...args);

    void onAcknowledgeStartRecording(Object...args);

    void onAcknowledgeStopRecording(Object...args);

    void onUserAwaited(Object...args);

    /**
     * The boolean has to come before the varargs because Java requires a varargs parameter to be
     * last; the rest of the payload is still untyped.
     */
    void onAcknowledgeSetTalkerCount(boolean maxTalker, Object...arg);

    void onAcknowledgeProcessFloor(Object...args);

    void onUserRoleChanged(Object...args);

    //Options
    void OnGetAdvancedOptions(Object...args);

    void OnSendDataStream(Object...args);

    //Mute
    void onAcknowledgeMuteAll(Object...args);

    void onAcknowledgeUnMuteAll(Object...args);

    void onHardMuteRoom(Object...args);

    void onHardUnMuteRoom(Object...args);

    void onAcknowledgeStreamingStart(Object...args);

    void onAcknowledgeStreamingStop(Object...args);

    void onStreamingNotification(Object...args);

    /**
     * The mode arrives as a plain String, one of the few callbacks here without a varargs payload.
     */
    void onAcknowledgeMode(String mode);

    void onScreenSharedStart(Object...args);

    void onScreenSharedStop(Object...args);

    void onTalkerList(Object...args);

    /**
     * The talker count is passed as a typed int ahead of the untyped payload, so implementers need
     * not unpack it from args.
     */
    void onAcknowledgeMaxTalkerCount(int maxTalkerCount, Object...args);



    void onShareStateEvent(Object...args);

    void onCanvasStateEvent(Object...args);

    void onCanvasStarted(Object...args);

    void onCanvasStopped(Object...args);

    void onBandWidthAlert(Object...args);
    void onSelfBandwidthAlert(Object...args);

    void onDialStateEvents(Object...args);

    void onRecordingStart(Object...args);

    void onRecordingStop(Object...args);

    void onAcknowledgeOutboundCall(Object...args);

    void onAcknowledgeCancelOutboundCall(Object...args);

    //Breakout room
    void onAcknowledgeGetTalkerCount(Object...args);

    void onAcknowledgeMuteRoomForBreakoutRoom(Object...args);

    void onAcknowledgeUnMuteRoomForBreakoutRoom(Object...args);

    void onAcknowledgeCreateBreakoutRoom(Object...args);

    void onAcknowledgeCreateAndInviteBreakoutRoom(Object...args);

    void onAcknowledgeInviteBreakoutRoom(Object...args);

    void onAcknowledgeRejectBreakoutRoom(Object...args);

    void onAcknowledgeJoinBreakoutRoom(Object...args);

    void onAcknowledgePauseBreakoutRoom(Object...args);

    void onAcknowledgeResumeBreakoutRoom(Object...args);

    void onGotInvitationForBreakoutRoom(Object...args);

    void onUserJoinedBreakoutRoomEvent(Object...args);

    void onBreakoutRoomUserDisconnectedEvent(Object...args);

    void onBreakoutRoomDestroyedEvent(Object...args);
    //Screen Sharing Events
    void onACKHandOverFloorRequest(Object...args);

    void onACKOverrideScreenSharing(Object...args);

    void onACKStopAllSharing(Object...args);

    void onScreenSharingOverride(Object...args);

    void onStopAllSharing(Object...args);

    void onAckCreateTokenForAsideRoom(Object...args);

    /**
     * Takes the error payload as a JSONObject plus a separate int; this interface sets no range
     * for the int.
     */
    void onRoomErrorInRoom(JSONObject message, int insecureRoom);

    void onSwitchPublishMediaCodec(Object...args);

    void onRoomliverecordOn(Object...args);
    void onLiveRecordingNotification(Object...args);

    void onRoomDisconnectEvents(Object...args);

    void onAcknowledgeExtendConferenceDuration(Object...args);

    void onRoomBandWidthAlert(Object...args);

    void onRoomModeSwitched(Object...args);

    /**
     * Room and user identifiers arrive as two Strings in that order; swapping them at a call site
     * still compiles but mixes them up.
     */
    void onReconnect(String roomid, String userId);

    /**
     * Parameter order is message, code, user id; the two String parameters are not told apart by
     * type.
     */
    void onAcknowledgeFailLogs(String message,int code, String userId);

    void onAcknowledgeLiveRecordingStart(Object...args);

    void onAcknowledgeLiveRecordingStop(Object...args);

}
