package pelvania.Controller;

import android.app.Activity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Room-level controller. It receives signaling callbacks, keeps the local and remote stream maps,
 * and reports results to observers on the activity's UI thread.
 */
public class EnxRoom implements EnxSignalingObserver {

    // member variable
    private String mRoomId, mClientId, clientName;
    private String mRole, mMode;
    private JSONObject whoAmI;
    private String mediaConfiguration;
    private String currentNetwork;
    private String previousNetwork;
    private List<EnxStream> activeTalkerList;
    private boolean activeTalker;
    private JSONArray userList;
    private String localStreamID;
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    List<String> clientList = new ArrayList<>();
    private MyPcObserver pcObsPublish;
    private SessionDescription localAnswerSdp;
    private EnxStream localAnswerStream;
    /**
     * Non-null while a reconnect schedule is running. handleReconnect only starts a new schedule
     * when this is null.
     */
    private Timer reConnectTimer;
    private EnxStream publishedStream;
    private String changedPayload, defaultPayload;
    private String processClientId;
    private boolean reconnect_Flag_SelfMute = false;
    /**
     * Room state
     */
    private volatile String mState = "kUninitialized";
    private EnxStreamObserver mEnxStreamObserver;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;
    private EnxNetworkObserever mEnxNetworkObserver;
    protected boolean isBreakoutRoom;
    protected boolean isChatOnly;
    /**
     * Counts "ready" acknowledgements for subscribed peers. It only ever increases in this class.
     */
    private int subscribedReady = 0;  // Subscribed streams
    private boolean subscribedDone = false;
    protected JSONObject eventState;         //Eventstate
    private HashMap<String, PeerConnection> peerConnectionHashMap;
    private HashMap<String, MyPcObserver> pcObserverHashMap;
    private EnxSignaling enxSignaling;
    private JSONObject roomMetadata;
    private BreakoutRoomEventHandler breakoutRoomEventHandler;
    private EnxUtilityManager mEnxUtilityManager = null;
    /**
     * Room Error event
     */
    private boolean roomError = false;
    /**
     * Maps a client id to "grantedfloorrequest" once the floor is granted. Other floor results
     * remove the entry.
     */
    private HashMap<String, String> storedProcessFloorRequest;
    long start;
    /**
     * Reset to zero at the start of each reconnect schedule, before the timer task first reads it.
     */
    private int closePeersDuringReconnect;
    /**
     * Activity Context
     */
    protected volatile Activity mActivity;
    private boolean isPublish;

    public void switchRoomMode(String roomMode) {
        try {
            if (!isConnected()) {
                // "Room is not connected", 5086, "End-Point application is not connected to a Room"
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }
            if (isChatOnly) {
                //  "Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room" )
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            // Proceeds when no switch is recorded yet or the marker holds the idle value
            // "switchRoomMode". Any other value except "switch_room_in_progress" does nothing.
            if (!eventState.has("switchRoomMode") || eventState.getString("switchRoomMode").equalsIgnoreCase("switchRoomMode")) {
                if (mRole != null && mRole.equalsIgnoreCase("moderator")) {

                    // check If Signaling is connected
                    if (enxSignaling != null)
                        enxSignaling.switchRoomMode(roomMode);
                } else {
                    //"Unauthorised Access", 5003, "A User with participant role is not authorized to change room mode"
                    reportEventError("Unauthorised Access", 5003, "A User with participant role is not authorized to change room mode");
                }

                // Set after every call that passes the gate, including the unauthorised branch.
                // Later calls report 5130 until another path puts the idle value back.
                eventState.put("switchRoomMode", "switch_room_in_progress");
            } else if (eventState.getString("switchRoomMode").equalsIgnoreCase("switch_room_in_progress")) {
                //"Switch Room is in process", 5130, "Wait for completion of previous request before retrying"
                reportEventError("Switch Room is in process", 5130, "Wait for completion of previous request before retrying");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // removeSpotlightUsers
    public void removeSpotlightUsers(List<String> clientList) {
        try {
            if (!isConnected()) {
                // "Room is not connected", 5086, "End-Point application is not connected to a Room"
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }
            if (isChatOnly) {
                //  "Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room" )
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            // The list is checked before the role, so a null or empty list reports 5126 to
            // participants as well as moderators.
            if (clientList != null && clientList.size() > 0) {
                if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                    // check If Signaling is connected
                    if (enxSignaling != null) {

                        JSONObject userIdsObj = new JSONObject();
                        JSONArray clientIds = new JSONArray();
                        // Ids are copied in list order and duplicates are kept.
                        for (int i = 0; i < clientList.size(); i++) {
                            clientIds.put(clientList.get(i));
                        }
                        userIdsObj.put("clientIds", clientIds);
                        userIdsObj.put("id", "spotlight-users");
                        userIdsObj.put("request", "remove");
                        // With no signaling instance the request is dropped and no error is
                        // reported.
                        enxSignaling.setAdvanceOption(userIdsObj);
                    }
                } else {
                    //"Unauthorised Access", 5003, "A User with participant role is not authorized to addSpotlightUsers or removeSpotlightUsers  user streams"
                    reportEventError("Unauthorised Access", 5003, "A User with participant role is not authorized " + "to addSpotlightUsers or removeSpotlightUsers  user streams");
                }
            } else {
                //  "Invalid Client ID", 5126, "Failed to  removeSpotlightUsers  a User Stream with an Invalid Client ID")
                reportEventError("Invalid Client ID", 5126, "Failed to  removeSpotlightUsers  a User Stream with an Invalid Client ID");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void breakoutRoomDisconnected() {
        if (mActivity != null) {
            // The handler runs on the calling thread before the observer callback is posted. With
            // no activity, neither runs.
            breakoutRoomEventHandler.onBreakoutRoomDisconnected(this);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null)
                        mEnxBreakoutRoomObserver.onDisconnectedBreakoutRoom(getJsonObject("Breakout Room disconnected"));

                }
            });
        }

    }

    private void breakoutRoomError() {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mEnxBreakoutRoomObserver != null)
                            mEnxBreakoutRoomObserver.onFailedJoinBreakOutRoom(getJsonObject("Failed to connect breakoutRoom"));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends the signal.
     *
     * @param name   the signal name
     * @param params the params
     */
    public void sendSignal(String name, String params) {

        /*
         * Generating all the parameters for sending signaling message or signal
         * */
        try {
            JSONObject eventObj = new JSONObject();

            /*
             * Putting all the parsed data in a Json.
             * */
            eventObj.put("name", name);
            // params must be JSON array text, for example "[1,\"a\"]". Anything else throws, and
            // nothing is sent.
            eventObj.put("data", new JSONArray(params));

            /*
             * Sending Signaling Message.
             * */
            sendUserData(eventObj, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Getter Methods
    public String getMode() {
        return mMode;
    }

    public String getRole() {
        return mRole;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public String getClientName() {
        return clientName;
    }

    public boolean isRoomActiveTalker() {
        return activeTalker;
    }

    public String getLocalStreamID() {
        return localStreamID;
    }

    public EnxStream getStreamByStreamId(String streamId) {
        // Returns null for an unknown id. A null id throws, because ConcurrentHashMap rejects null
        // keys.
        if (mRemoteStream != null)
            return mRemoteStream.get(streamId);
        else return null;
    }

    public JSONArray getUserList() {
        return userList;
    }


    // setter methods

    private void setMode(String mode) {
        this.mMode = mode;
    }

    private void setRole(String role) {
        this.mRole = role;
    }

    private void setClientId(String clientId) {
        this.mClientId = clientId;
        // The utility manager must already be set, since the field starts out null.
        this.mEnxUtilityManager.setClientId(clientId);
    }

    private void setRoomId(String roomId) {
        this.mRoomId = roomId;
    }

    private void setClientName(String clientName) {
        this.clientName = clientName;
    }

    private void setActiveTalker(boolean activeTalker) {
        this.activeTalker = activeTalker;
    }

    private void setLocalStreamID(String localStreamID) {
        this.localStreamID = localStreamID;
    }

    private void setUserList(JSONArray userList) {
        this.userList = userList;
    }

    public List<EnxStream> getActiveTalkers() {
        return activeTalkerList;
    }

    public JSONObject getRoomMetadata() {
        return roomMetadata;
    }

    public String getState() {
        return mState;
    }

    public boolean isConnected() {
        return mState == "kConnected";
    }

    public JSONObject whoAmI() {
        return whoAmI;
    }

    public Map<String, EnxStream> getRemoteStreams() {
        // Callers get the live concurrent map. Changes made here are visible through it.
        return mRemoteStream;
    }

    public boolean isPublishing() {
        return isPublish;
    }


    private void initUtilityManager() {
        if (mEnxUtilityManager != null && mActivity != null) {
            mEnxUtilityManager.create(mActivity.getApplicationContext(), this);
            // Recorded at start so later network switches have a starting network to compare
            // against.
            previousNetwork = mEnxUtilityManager.getNetworkClass(mActivity);
            mEnxUtilityManager.start(new EnxUtilityManager.AudioManagerEvents() {
                // This method will be called each time the number of available audio
                // devices has changed.
                @Override
                public void onAudioDeviceChanged(EnxUtilityManager.AudioDevice audioDevice, Set<EnxUtilityManager.AudioDevice> availableAudioDevices) {
                    onmEnxUtilityManagerDevicesChanged(audioDevice, availableAudioDevices);
                }

                @Override
                public void onNetworkConnectionChanged(String network) {
                    // Runs on every network change. The interruption event, log and network timer
                    // below run only when both signaling and a network observer are present.
                    switchNetwork(network);
                    if (enxSignaling != null) {
                        if (mEnxNetworkObserver != null) {
                            currentNetwork = mEnxUtilityManager.currentNetwork;
                            reportErrorEventLogs("0000", "event_network_changes", "Connection intrupted :" + currentNetwork);

                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEnxNetworkObserver.onConnectionInterrupted(getCustomJsonObject("Network switched " + network, 5073, "Network has been scheduled to current Network"));
                                    }
                                });
                            }
                            handleNetworkTimer(network);
                            mEnxUtilityManager.d(EnxConstant.LogId, "NetworkConnectionChanged: " + network);
                        }
                    }
                }

                @Override
                public void onAddOrRemoveDevice(int addOrRemove) {
                    triggerNotifyDeviceUpdate(addOrRemove, null, null);
                    mEnxUtilityManager.d(EnxConstant.LogId, "onAddOrRemoveDevice: " + addOrRemove);
                }
            });
        }
    }

    private void removeRaiseHandFromRoomMeta(String clientId) {
        try {
            JSONArray raisedHand = roomMetadata.getJSONArray("raisedHands");
            // Only the first case-insensitive match is removed from each list. If "raisedHands" is
            // missing, the exception also skips "approvedHands".
            for (int i = 0; i < raisedHand.length(); i++) {
                JSONObject obj = raisedHand.getJSONObject(i);
                if (obj.getString("clientId").equalsIgnoreCase(clientId)) {
                    raisedHand.remove(i);
                    break;
                }
            }

            JSONArray approvedHands = roomMetadata.getJSONArray("approvedHands");
            for (int i = 0; i < approvedHands.length(); i++) {
                JSONObject obj = approvedHands.getJSONObject(i);
                if (obj.getString("clientId").equalsIgnoreCase(clientId)) {
                    approvedHands.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleProcessFloorOnModeratorSide(Object... args) {
        try {
            if (args[0] != null) {
                JSONObject arg_obj = (JSONObject) args[0];
                int result = arg_obj.optInt("result");
                String clientId = arg_obj.getString("clientId");
                // 1708 moves the entry from raised to approved hands. The client is stored as
                // granted even when no raised-hand entry matched.
                if (result == 1708) {
                    // move the client from raised hands to approved hands
                    JSONArray raisedHand = roomMetadata.getJSONArray("raisedHands");
                    JSONArray approvedHands = roomMetadata.getJSONArray("approvedHands");
                    for (int i = 0; i < raisedHand.length(); i++) {
                        JSONObject obj = raisedHand.getJSONObject(i);
                        if (obj.getString("clientId").equalsIgnoreCase(clientId)) {
                            // The entry is added before it is removed, so it is never absent from
                            // both lists.
                            approvedHands.put(obj);
                            raisedHand.remove(i);
                            break;
                        }
                    }
                    storedProcessFloorRequest.put(clientId, "grantedfloorrequest");

                } else if (result == 1709) {
                    removeRaiseHandFromRoomMeta(clientId);
                    // clientList holds Strings, so this is remove(Object) and drops the first
                    // equal id, not an index.
                    clientList.remove(clientId);
                } else if (result == 1712) {
                    removeRaiseHandFromRoomMeta(clientId);
                    clientList.remove(clientId);
                    storedProcessFloorRequest.remove(clientId);
                } else if (result == 1711) {
                    removeRaiseHandFromRoomMeta(clientId);
                    clientList.remove(clientId);
                    storedProcessFloorRequest.remove(clientId);
                } else if (result == 1707) {
                    removeRaiseHandFromRoomMeta(clientId);
                    clientList.remove(clientId);
                    storedProcessFloorRequest.remove(clientId);
                } else {
                    String id = arg_obj.optString("id");
                    if (id != null && id.equalsIgnoreCase("floorCancelled")) {
                        removeRaiseHandFromRoomMeta(clientId);
                        // These branches remove processClientId from clientList. The raised hand
                        // and the stored request use the clientId from the message.
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else if (id != null && id.equalsIgnoreCase("floorFinished")) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    }

                }
            }
        } catch (Exception e) {
            // A missing "clientId" throws from getString and ends up here.
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeprocessFloorRequest" + e);
        }
    }

    private void validateReconnect(String type, String message) {
        try {
            if (enxSignaling.allowReconnect) {
                // Same as counter >= reConnectAttempt. With 3 attempts, counters 0, 1 and 2 retry,
                // and 3 reports an error.
                if (enxSignaling.reConnectCounter > enxSignaling.reConnectAttempt - 1) {
                    // 1161 is reported only while no room error has been seen. After one, only an
                    // ICE change reports (1160).
                    if (!roomError) {
                        JSONObject error = new JSONObject();
                        error.put("msg", message);
                        error.put("result", 1161);
                        onRoomErrorInRoom(error, 1);
                    } else {
                        if (type.equalsIgnoreCase("onIceConnectionChange")) {
                            JSONObject error = new JSONObject();
                            error.put("msg", message);
                            error.put("result", 1160);
                            onRoomErrorInRoom(error, 1);
                        }
                    }
                } else
                    handleReconnect();
            } else {
                // Without reconnect permission every failure is reported at once. ICE changes give
                // 1160, anything else 1161.
                JSONObject error = new JSONObject();
                error.put("msg", message);
                if (type.equalsIgnoreCase("onIceConnectionChange")) {
                    error.put("result", 1160);
                } else {
                    error.put("result", 1161);
                }
                onRoomErrorInRoom(error, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleReconnect() {
        try {

            triggerReconnectToUser("Reconnecting");

            eventState.put("reconnect", "reconnect_in_progress");
            // Subscriptions acknowledged after this point send their logs with the flag set to
            // true.
            subscribedDone = true;
            // A second failure during a running schedule marks the state but does not count
            // another attempt or start a second timer.
            if (reConnectTimer == null) {

                enxSignaling.reConnectCounter++;
                mEnxUtilityManager.d(EnxConstant.LogId, "Going for Reconnect: " + enxSignaling.reConnectCounter);
                closePeersDuringReconnect = 0;
                reConnectTimer = new Timer();
                // Fires immediately and then every 1000 ms on the Timer thread, not the UI thread.
                reConnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting schedule " + closePeersDuringReconnect);
                        closePeersDuringReconnect();
                    }
                }, 0, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onConnectionLostInRoom() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportErrorEventLogs("0000", "event_connection_lost", "Connection Lost");
                    if (mEnxNetworkObserver != null) {
                        // call disconnected callback
                        mEnxNetworkObserver.onConnectionLost(getCustomJsonObject("Network disconnected", 5074, "All attempts to reconnet to Server failed "));
                    }
                }
            });
        }
    }

    /**
     * Interface Methods of EnxSignalingObserver
     */
    @Override
    public void onReceiveSignalingMessage(final Object... args) {
        try {

            // handle Signaling Message as per requirement
            final JSONObject object = (JSONObject) args[0];
            mEnxUtilityManager.d(EnxConstant.LogId, "SignalingMediaConnecting: " + object);
            JSONObject mediaobject = ((JSONObject) args[0]).getJSONObject("msg");
            if (mediaobject.getString("type").equalsIgnoreCase("answer")) {
                String sdp = mediaobject.getString("sdp");

                JSONArray mediaArray = mediaobject.getJSONArray("media");
                JSONArray codecsArray = null;
                // Only "video" entries are scanned. The H264 payload goes to changedPayload, and
                // every other codec overwrites defaultPayload. For VP8 96, H264 102, VP9 98 the
                // result is "102" and "98". With several video entries, codecsArray ends as the
                // last one.
                for (int i = 0; i < mediaArray.length(); i++) {
                    JSONObject mediaObect = mediaArray.getJSONObject(i);
                    if (mediaObect.getString("media").equalsIgnoreCase("video")) {
                        codecsArray = mediaObect.getJSONArray("codecs");
                        for (int j = 0; j < codecsArray.length(); j++) {
                            JSONObject codec = codecsArray.getJSONObject(j);
                            if (codec.getString("name").equalsIgnoreCase("H264")) {
                                changedPayload = codec.getString("payload");
                            } else {
                                defaultPayload = codec.getString("payload");
                            }
                        }
                    }
                }

                EnxStream pc = null;
                // The test looks at the whole serialized message, so "streamId" anywhere in it
                // selects the local publish stream. Otherwise the answer belongs to the subscribed
                // peer.
                if (object.toString().contains("streamId")) {
                    String stringId = object.getString("streamId");
                    pc = mLocalStream.get(stringId);
                    localAnswerStream = pc;
                } else {
                    String stringId = object.getString("peerId");
                    pc = mRemoteStream.get(stringId);

                }
                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER,
                        sdp);

                SessionDescription newsdp = null;
                // The answer is rewritten only when more than one video codec was offered.
                if (codecsArray != null && codecsArray.length() > 1) {
                    newsdp = modifySDP(sessionDescription, mediaConfiguration, "switchMediaCodec");
                } else {
                    newsdp = sessionDescription;
                }

                try {
                    if (object.toString().contains("streamId")) {
                        // The stored answer is the unmodified one, not newsdp.
                        localAnswerSdp = sessionDescription;
                        // A closed connection does not get a remote description. A null stream
                        // throws and is only logged by the inner catch.
                        if (pc.pc != null && pc.pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                            pc.pc.setRemoteDescription(
                                    pcObsPublish.getSdpObserver(), newsdp);
                        }
                    } else {
                        if (pc.pc != null && pc.pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                            pc.pc.setRemoteDescription(pcObserverHashMap.get(object.getString("peerId")).getSdpObserver(), newsdp);
                        }
                    }

                } catch (Exception e) {
                    mEnxUtilityManager.d(EnxConstant.LogId, "sdp for setting remote description: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                if (mediaobject.getString("type").equalsIgnoreCase("ready")) {
                    if (object.has("peerId")) {
                        subscribedReady = subscribedReady + 1;
                        String peerId = object.getString("peerId");
                        // eventState must already hold a "subscribe" object. Otherwise the whole
                        // handler stops at the outer catch.
                        eventState.getJSONObject("subscribe").put(peerId, "subscribed");
                        sendSubscribeLogs(peerConnectionHashMap.get(peerId), peerId, subscribedDone);
                        mEnxUtilityManager.d(EnxConstant.LogId, "Stream " + peerId + " subscribed successfully");
                    } else if (object.has("streamId")) {
                        String peerId = object.getString("streamId");
                        eventState.put("publish", "published");
                        if (roomMetadata.has("room")) {
                            if (roomMetadata.getJSONObject("room").has("mute")) {
                                boolean mute = roomMetadata.getJSONObject("room").getBoolean("mute");
                                JSONObject object1 = new JSONObject();
                                object1.put("status", mute);
                                object1.put("moderator", "");
                                object1.put("moderatorId", "");
                                // A room-wide mute is applied on publish only outside breakout
                                // rooms.
                                if (mute && !isBreakoutRoom) {
                                    triggerHardMuteRoom(object1);
                                }
                            }
                        }
                        if (eventState.has("self_mute_audio")) {
                            if (!isBreakoutRoom) {
                                // Resets the marker before the call, so this branch runs once per
                                // recorded self mute.
                                if (eventState.getString("self_mute_audio").equalsIgnoreCase("self_muted_audio")) {
                                    eventState.put("self_mute_audio", "self_mute_audio");
                                    publishedStream.muteAudio(false);
                                }
                            }
                        }
                        // Independent of the check above, so muteAudio(false) can be called twice
                        // for one publish.
                        if (reconnect_Flag_SelfMute) {
                            publishedStream.muteAudio(false);
                        }
                        sendPublishLogs();
                        mEnxUtilityManager.d(EnxConstant.LogId, "Stream published successfully: " + peerId);
                    }
                } else if (object.toString().contains("peerId")) {
                    // Any other message for a peer resends the stored local SDP for that peer as
                    // an offer. The peer id goes out as streamId.
                    JSONObject offerObj = new JSONObject();
                    offerObj.put("streamId", object.getString("peerId"));
                    JSONObject msgObj = new JSONObject();
                    msgObj.put("type", "offer");
                    msgObj.put("sdp", pcObserverHashMap.get(object.getString("peerId")).getSdpObserver().mLocalSdp.description);
                    offerObj.put("msg", msgObj);
                    if (enxSignaling != null) {
                        enxSignaling.emitEvent("signaling_message", offerObj);
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "signalingMessage with peerId: " + offerObj);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddStream(Object... args) {
        try {

            // Handle Stream as per requirement
            JSONObject info = (JSONObject) args[0];
            if (enxSignaling != null) {
                EnxStream stream = EnxStream.parseJson(info, enxSignaling, mEnxStreamObserver);
                stream.setRemoteStreamJsonObject(info);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAddStreamInRoom AddStreamListener: " + info);
                boolean isLocalStream = false;
                // An id already in the local map is this client's own published stream. It is not
                // added as remote and no callback fires.
                if (mLocalStream.get(stream.getId()) != null) {
                    isLocalStream = true;
                }
                if (!isLocalStream) {
                    // An existing remote stream with the same id is replaced, and the added
                    // callback fires again.
                    mRemoteStream.put(stream.getId(), stream);
                    triggerStreamAdded(stream);
                    mEnxUtilityManager.d(EnxConstant.LogId, "AddStreamInRoom: " + info.toString());
                }
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "AddStreamInRoom: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDataAdded(Object... args) {
        try {

            // Handle Message as per requirement
            if (args[0] != null) {
                // args[0] wraps the chat in "msg". When it is null the raw message is taken from
                // args[1]. A one-element call then throws and is only logged.
                JSONObject msgobj = (JSONObject) args[0];
                triggerChatAdded(msgobj.optJSONObject("msg"));
                mEnxUtilityManager.d(EnxConstant.LogId, "Chat Messages Recieved success: " + msgobj);
            } else {
                JSONObject msgobj = (JSONObject) args[1];
                triggerChatAdded(msgobj);
                mEnxUtilityManager.d(EnxConstant.LogId, "Chat Messages Recieved success: " + msgobj);
            }

        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Chat Messages Recieved exception: " + e.getMessage());
        }
    }

}
