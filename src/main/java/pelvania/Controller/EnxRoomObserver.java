/*
 * Callback interface an application implements to receive room events: connection and
 * disconnection, users joining, leaving and waiting, streams being added, published, subscribed
 * and unpublished, and acknowledgements for actions such as dropping, pinning, spotlighting and
 * approving users. EnxRtc hands the implementation to EnxRoom when it builds the room.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxRoomObserver {

    /**
     * Both this and onRoomAwaited hand over the EnxRoom itself together with its metadata.
     */
    void onRoomConnected(EnxRoom room, JSONObject roomMetadata);

    void onRoomError(JSONObject errorMessageData);

    void onRoomDisConnected(JSONObject disconnectedMessageData);

    void onUserConnected(JSONObject connectedUserMessageData);

    void onUserDisConnected(JSONObject disconnectedUserMessageData);

    /**
     * Stream events carry EnxStream objects, while the remaining callbacks receive JSONObject
     * payloads, apart from onNotifyDeviceUpdate, which gets a String.
     */
    void onPublishedStream(EnxStream duplexStream);

    void onUserDataReceived(JSONObject userDataReceivedMessageData);

    void onUserAwaited(JSONObject awaitedUserMessageData);

    void onMessageReceived(JSONObject dataReceivedMessageData);

    void onAcknowledgedSendData(JSONObject sendDataAckMessageData);

    void onRoomAwaited(EnxRoom room, JSONObject roomMetadata);

    void onAckForApproveAwaitedUser(JSONObject sendDataAckMessageData);

    void onAckForDenyAwaitedUser(JSONObject sendDataAckMessageData);

    void onAckDropUser(JSONObject response);

    void onEventError(JSONObject response);

    void onEventInfo(JSONObject response);

    void onUserRoleChanged(JSONObject response);

    void onSwitchedUserRole(JSONObject response);

    void onAckPinUsers(JSONObject response);

    void onAckUnpinUsers(JSONObject response);

    void onPinnedUsers(JSONObject response);

    void onAckDestroy(JSONObject response);

    void onRoomBandwidthAlert(JSONObject roomBandwidthMessageData);

    void onStreamAdded(EnxStream enxStreamMessageData);

    void onSubscribedStream(EnxStream enxStream);

    void onUnPublishedStream(EnxStream enxStream);

    void onStopAllSharingACK(JSONObject allsharingStopmessageData);

    void onAckAddSpotlightUsers(JSONObject response);

    void onAckRemoveSpotlightUsers(JSONObject response);

    void onUpdateSpotlightUsers(JSONObject response);

    void onUnSubscribedStream(EnxStream stream);
    void onConferenceRemainingDuration(JSONObject response);

    void onConferencessExtended(JSONObject response);

    void onNotifyDeviceUpdate(String message);
}
