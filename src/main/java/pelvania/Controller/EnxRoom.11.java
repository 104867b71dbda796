package pelvania.Controller;

import android.app.Activity;

import com.enablex.pelvania.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.VideoSource;

/**
 * Represents the Room (EnxRoom) in a conference.
 * <p>
 * A Room is a default handle to manage participants in a conference.
 */
public class EnxRoom implements EnxSignalingObserver {
    private String mStunServerUrl;
    /**
     * Values assigned in this class are "kUninitialized", "kAwaited" (held in the lobby) and
     * "kConnected". The field is volatile because it is read across threads.
     */
    private volatile String mState = "kUninitialized";
    private EnxSignaling enxSignaling;
    private EnxStream publishedStream;
    private String mRole;
    private String mClientId;
    private JSONObject whoAmI;
    private int mMinWidthSupported, mMinHeightSupported, mMaxWidthSupported, mMaxHeightSupported;
    private String mediaConfiguration;
    private boolean activeTalker;
    private String quality;
    protected boolean isBreakoutRoom, isAsideRoom, isAudioOnlyRoom, isChatOnly;
    protected boolean appIsInBackground;
    private JSONArray streams;
    private JSONArray userList;
    private VideoSource mVideoSource;
    protected JSONObject eventState;
    protected volatile Activity mActivity;
    private int mFrameRate;
    private int mServerMaxVideoBW;
    private JSONObject videoBitrateQualityMap;
    private EnxRoomObserver mEnxRoomObserver;
    private JSONObject fileObject;
    private String loggingVideoCodecName = "";
    private String externalIp = "";
    private int mMaxVideoLayers;
    private EnxUtilityManager mEnxUtilityManager = null;
    List<String> clientList = new ArrayList<>();
    private boolean rooomLock = false;
    private JSONObject roomMetadata;
    protected boolean isLobby = false;
    private boolean roomScreenShareEnable;
    /**
     * Remote streams keyed by stream id. The bandwidth, canvas and share handlers look them up
     * here to update overlays.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    /**
     * onConnected appends to this list for each entry in "iceServers". The field is volatile
     * because it is read from other threads.
     */
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<>();
    private HashMap<String, String> storedProcessFloorRequest;
    private List<EnxStream> storedActiveList;

    /**
     * binds when a remote participant leaves the room.
     */
    @Override
    public void onUserDisConnect(Object... args) {
        try {
            // In a breakout room a departure changes neither userList nor clientList, and only the
            // log line is skipped too.
            if (isBreakoutRoom == false) {
                if (args[0] != null) {
                    JSONObject jsondsa = ((JSONObject) args[0]);
                    triggerUserDisConnected(jsondsa);
                    for (int i = 0; i < userList.length(); i++) {
                        if (userList.getJSONObject(i).getString("clientId").equalsIgnoreCase(jsondsa.getString("clientId"))) {
                            userList.remove(i);
                        }
                    }
                    // Only a moderator tracks clientList and storedProcessFloorRequest. The
                    // leaving client's pending floor request is dropped along with it.
                    if (getRole() != null && getRole().equalsIgnoreCase("moderator")) {

                        for (int i = 0; i < clientList.size(); i++) {
                            String client = clientList.get(i);
                            try {
                                if (client.equalsIgnoreCase(((JSONObject) args[0]).getString("clientId"))) {
                                    clientList.remove(client);
                                    storedProcessFloorRequest.remove(client);
                                    // A client id appears once, so the loop stops at the first
                                    // match instead of walking a list that has just shrunk.
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // With one entry left in userList, local stats stop and capture goes back to
                    // the room's maximum supported size. For example, a range max of 1280x720 with
                    // mFrameRate 30 adapts to 1280x720 at 30.
                    if (userList.length() == 1)
                    {
                        stopLocalStas();
                        mVideoSource.adaptOutputFormat( mMaxWidthSupported,  mMaxHeightSupported,  mFrameRate);
                    }

                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onUserDisConnectedInRoom");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * binds when subscriber is facing bandwidth issues
     */
    @Override
    public void onBandWidthAlert(Object... args) {
        // args[0] holds the per-stream alert array. When it is null, args[1] is forwarded to the
        // listener and no overlays change.
        mEnxUtilityManager.d(EnxConstant.LogId, "BandWidthAlert: " + (JSONArray) args[0]);
        if ((JSONArray) args[0] != null) {
            try {
                JSONArray jsonArr = (JSONArray) args[0];
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jObj = jsonArr.getJSONObject(i);
                    if (jObj.has("type")) {
                        String type_ = jObj.getString("type");
                        EnxStream obj = mRemoteStream.get(jObj.getString("streamId"));
                        if (obj.mEnxPlayerView != null) {
                            // A "bw" value containing "low" shows an icon, using download for a
                            // "subscriber" entry and upload otherwise. Any other value clears the
                            // icons.
                            if (jObj.getString("bw").contains("low")) {
                                if (type_.equalsIgnoreCase("subscriber")) {
                                    obj.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.download);
                                } else {
                                    obj.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.upload);
                                }
                            } else {
                                obj.mEnxPlayerView.removeBandwidthOverlayIcons();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is told after the overlay pass, even if an entry threw partway through.
            triggerBandwidthUpdate((JSONArray) args[0]);
        } else {
            triggerBandwidthUpdate((JSONArray) args[1]);
        }
    }

    /**
     * Any exception here, a failed cast included, is discarded without logging.
     */
    @Override
    public void onRoomBandWidthAlert(Object... args) {
        try {
            subscriberBandwidthAlert((JSONObject) args[0]);
        } catch (Exception e) {}
    }

    /**
     * binds when a new user created canvas
     */
    @Override
    public void onCanvasStateEvent(Object... args) {
        mEnxUtilityManager.d(EnxConstant.LogId, "onCanvasStateEventInRoom: " + (JSONObject) args[0]);
        if ((JSONObject) args[0] != null) {
            // The listener is notified before the overlay update, so an overlay failure does not
            // stop the event from reaching it.
            triggerCanvasStreamEvent((JSONObject) args[0]);
            try {
                JSONObject jsonObj = (JSONObject) args[0];
                EnxStream obj = mRemoteStream.get(jsonObj.getString("streamId"));
                // Canvas events use the generic bandwidth icon for both directions.
                if (jsonObj.getString("bw").contains("low")) {
                    obj.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxbandwidth);
                } else {
                    obj.mEnxPlayerView.removeBandwidthOverlayIcons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            triggerCanvasStreamEvent((JSONObject) args[1]);
        }
    }

    /**
     * binds when the screen share state of a user changes
     */
    @Override
    public void onShareStateEvent(Object... args) {
        mEnxUtilityManager.d(EnxConstant.LogId, "shareStateEventInRoom: " + (JSONObject) args[0]);
        if ((JSONObject) args[0] != null) {
            triggerSharedStreamEvent((JSONObject) args[0]);
            try {
                JSONObject jsonObj = (JSONObject) args[0];
                EnxStream obj = mRemoteStream.get(jsonObj.getString("streamId"));
                // A share event toggles the overlay on "videomuted", not on a "bw" value.
                if (jsonObj.getBoolean("videomuted")) {
                    obj.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxbandwidth);
                } else {
                    obj.mEnxPlayerView.removeBandwidthOverlayIcons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            triggerSharedStreamEvent((JSONObject) args[1]);
        }
    }

    /**
     * binds when user joins to a room
     */
    @Override
    public void onConnected(Object... args) {
        try {
            JSONObject jsonObject = ((JSONObject) args[0]);
            String result = jsonObject.getString("result");
            String resultSstring = null;
            if (jsonObject.has("msg")) {
                resultSstring = jsonObject.getString("msg");
            }
            // A result of "0" means success. Any other value is passed to the error callback, and
            // the "reconnect" key picks which failure event is logged.
            if (!result.equalsIgnoreCase("0")) {
                onRoomErrorInRoom(jsonObject, 0);
                mEnxUtilityManager.d(EnxConstant.LogId, "Room Connection failed: " + resultSstring);
                if (eventState.has("reconnect") == false) {
                    reportErrorEventLogs("0000", "event_room_connection_failed","Room Connection failed: " + resultSstring);
                }

                else {
                    reportErrorEventLogs("0000", "event_room_reconnection_failed","Room reconnection failed: " + resultSstring);

                }

            } else {
                // The user list and role are set from the response before any lobby check, so a
                // held participant already has both.
                setUserList(jsonObject.getJSONArray("userList"));
                whoAmI = new JSONObject();
                JSONObject clientData_ = jsonObject.getJSONObject("user");
                whoAmI.put("whoAmI", clientData_);
                setRole(clientData_.getString("role"));
                if (jsonObject.has("iceServers")) {
                    JSONArray servers = jsonObject.getJSONArray("iceServers");
                    for (int i = 0; i < servers.length(); i++) {
                        String url;
                        // An entry with a username is added with its username and credential. Only
                        // the first of its "urls" is used.
                        if (servers.getJSONObject(i).has("username")) {
                            url = servers.getJSONObject(i).getJSONArray("urls").get(0).toString();
                            String username = servers.getJSONObject(i).getString("username");
                            String credential = servers.getJSONObject(i).getString("credential");
                            // An empty url adds no server.
                            if (!url.isEmpty()) {
                                PeerConnection.IceServer peerConnectionObj = PeerConnection.IceServer.builder(url)
                                        .setUsername(username)
                                        .setPassword(credential)
                                        .createIceServer();
                                mIceServers.add(peerConnectionObj);
                            }
                        } else {
                            // mStunServerUrl keeps the last credential-free url seen, and each one
                            // is still added to mIceServers.
                            mStunServerUrl = servers.getJSONObject(i).getJSONArray("urls").get(0).toString();
                            if (!mStunServerUrl.isEmpty()) {
                                PeerConnection.IceServer peerConnectionObj = PeerConnection.IceServer.builder(mStunServerUrl)
                                        .createIceServer();
                                mIceServers.add(peerConnectionObj);

                            }

                        }
                    }
                }
                roomMetadata = parseMetaData(jsonObject);
                JSONObject roomData = jsonObject.getJSONObject("room");
                JSONObject settings = roomData.getJSONObject("settings");
                // Only participants can be held back, and moderators always go straight to
                // connectedToUser. "knock" is checked first, so it wins when both settings are on.
                if (mRole.equalsIgnoreCase("participant")) {
                    if (settings.has("knock") && settings.getBoolean("knock")) {
                        mState = "kAwaited";
                        isLobby = true;
                        // The observer is called on the UI thread, so mActivity must be set before
                        // a connect response arrives.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxRoomObserver != null) {
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("event_type", "wait_for_approval");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mEnxRoomObserver.onRoomAwaited(EnxRoom.this, obj);
                                }
                            }
                        });
                        // Returning here skips connectedToUser, so the state stays "kAwaited" and
                        // isLobby stays true until a later connect completes.
                        return;
                    } else if (settings.has("wait_for_moderator") && settings.getBoolean("wait_for_moderator") && roomData.has("waitRoom") && roomData.getBoolean("waitRoom")) {
                        mState = "kAwaited";
                        isLobby = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxRoomObserver != null) {
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("event_type", "no_moderator");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mEnxRoomObserver.onRoomAwaited(EnxRoom.this, obj);
                                }
                            }
                        });
                        return;
                    }
                }
                connectedToUser(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This event trigger called when user is successfully connected to server

    private void connectedToUser(JSONObject jsonObject) {
        try {
            isLobby = false;

            // Hand the util token to the event logger and flush buffered logs
            if (jsonObject.has("utilToken")) {
                mEnxUtilityManager.setEventLoggerToken(jsonObject.getString("utilToken"));
                mEnxUtilityManager.sendAllBufferLogs();
            }
            if (jsonObject.has("subscription")) {
                JSONObject subscription = jsonObject.getJSONObject("subscription");
                handleSubscription(subscription);
            }
            if (jsonObject.has("maxVideoBW")) {
                mServerMaxVideoBW = jsonObject.getInt("maxVideoBW");
            } else {
                // 1500 is used when the server sends no maxVideoBW.
                mServerMaxVideoBW = 1500;
            }
            videoBitrateQualityMap = jsonObject.getJSONObject("videoBitrateQualityMap");
            if (jsonObject.has("maxVideoLayers")) {
                // The server sends maxVideoLayers as a string and it can only lower the local cap.
                // With a local cap of 3, a server value of 2 gives 2, while 4 leaves 3. A
                // non-numeric value throws and ends the method.
                int maxLayers = Integer.parseInt(jsonObject.getString("maxVideoLayers"));
                if (maxLayers <= mMaxVideoLayers) {
                    mMaxVideoLayers = maxLayers;
                }
            }

            // The state becomes "kConnected" before the rest of the payload is parsed. If a later
            // getter throws, the state stays connected but no connect callback fires.
            mState = "kConnected";
            setRoomId(jsonObject.getString("id"));
            if (jsonObject.getJSONObject("user").has("name")) {
                setClientName(jsonObject.optJSONObject("user").getString("name"));
            }
            setClientId(jsonObject.getString("clientId"));
            if (enxSignaling != null) {
                enxSignaling.socketEnxLogEmit(EnxLogParser.clientConnSuccess(this, externalIp));
            }
            streams = jsonObject.getJSONArray("streams");

            // The "reconnect" key in eventState decides whether the state object is reset or
            // created fresh. The checks below then use whatever that call leaves in place.
            if (eventState != null && eventState.has("reconnect")) {
                resetEventState();
            } else {
                createStateMechanismJsonObject();
            }
            JSONObject roomData = jsonObject.getJSONObject("room");

            if (jsonObject.has("mediaRecord")) {
                // The recording-on callback and the "startrecord" state fire only when the
                // "reconnect" key is absent.
                if (eventState.has("reconnect") == false) {
                    if ((jsonObject.getBoolean("mediaRecord") == true)) {
                        triggerRoomRecordOn();
                        eventState.put("startrecord", "recording");
                    }

                }

            }
            if (roomData.has("videoResolutionRange")) {
                JSONObject videoResolution = roomData.getJSONObject("videoResolutionRange");
                JSONObject minSupportedRes = videoResolution.getJSONObject("min");
                // Resolution limits arrive as strings and are parsed to int. They keep their
                // earlier values when "videoResolutionRange" is absent.
                mMinWidthSupported = Integer.parseInt(minSupportedRes.getString("width"));
                mMinHeightSupported = Integer.parseInt(minSupportedRes.getString("height"));
                JSONObject maxSupportedRes = videoResolution.getJSONObject("max");
                mMaxWidthSupported = Integer.parseInt(maxSupportedRes.getString("width"));
                mMaxHeightSupported = Integer.parseInt(maxSupportedRes.getString("height"));
            }

            if(roomData.has("share"))
            {
                roomScreenShareEnable = roomData.getBoolean("share");
            }
            JSONObject roomSettings = roomData.getJSONObject("settings");
            if (roomData.has("fileShareService")) {
                fileObject = setFileObject(roomData.getJSONObject("fileShareService"),
                        roomData.optString("service_id"), roomData.optString("conf_num"));
            }
            quality = roomSettings.getString("quality");
            activeTalker = roomSettings.getBoolean("active_talker");
            roomSettings.getBoolean("canvas");
            setActiveTalker(activeTalker);
            enxSignaling.getMaxTalkers(1);
            mediaConfiguration = jsonObject.getString("mediaConfiguration");
            // The "default" media configuration is logged as VP8, and any other value is logged as
            // given.
            if (mediaConfiguration.equalsIgnoreCase("default")) {
                loggingVideoCodecName = "VP8";
            } else {
                loggingVideoCodecName = mediaConfiguration;
            }
            // This local list shadows the field. whoAmI and the role are rebuilt from the entry
            // whose clientId matches ours, replacing the values taken from "user" in onConnected.
            JSONArray userList = jsonObject.getJSONArray("userList");
            setUserList(userList);
            String myClientId = jsonObject.getString("clientId");
            for (int i = 0; i < userList.length(); i++) {
                JSONObject userObj = userList.getJSONObject(i);
                String clientId = userObj.getString("clientId");
                if (clientId.equalsIgnoreCase(myClientId)) {
                    // User object
                    whoAmI = new JSONObject();
                    whoAmI.put("whoAmI", userObj);
                    setRole(userObj.getString("role"));
                }

            }
            // The presence of "room_type" alone marks a breakout room. An aside room is checked
            // next, and only the main room logs success or reconnection success.
            if (roomSettings.has("room_type")) {
                // User is in a breakout room

                triggerBreakoutRoomConnect(roomMetadata);

            } else if (isAsideRoom) {
                triggerAsideRoomConnect(roomMetadata);
            } else {
                if (eventState.has("reconnect") == false) {
                    reportSuccessEventLogs("0000", "event_room_connection_success","Room Connection Successfully");
                    // User is in the main room
                    triggerRoomConnect(roomMetadata);
                }
                else {
                    reportSuccessEventLogs("0000", "event_room_reconnection_success","Room reconnection Successfully");
                    triggerUserReconnectSuccess(roomMetadata);
                }
            }

            // The locked acknowledgement is sent only after the connect callback above, and only
            // when the room reports locked = true.
            if (roomData.has("locked")) {
                rooomLock = roomData.getBoolean("locked");
                if(rooomLock) {
                    triggerAcknowledgeLockedRoom(getJsonObject("Success"));
                }
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "Room Connected");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeMode(String mode) {
        setMode(mode);
    }

    /**
     * binds when a user's video is muted.
     */
    @Override
    public void userMuteVideoInRoom(Object... args) {
        try {
            if (args[0] != null) {
                JSONObject jsonObject = ((JSONObject) args[0]);
                // Events about our own clientId are ignored here. mClientId must already be set by
                // connectedToUser, or this throws and the event is lost.
                if (!mClientId.equalsIgnoreCase(jsonObject.getString("clientId"))) {
                    publishedStream.participantMutedVideo(jsonObject);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "userMuteVideoInRoom");
            } else {
                // When args[0] is null, args[1] carries the payload. It is applied the same way
                // and logged as a failure.
                if (!mClientId.equalsIgnoreCase(((JSONObject) args[1]).getString("clientId"))) {
                    publishedStream.participantMutedVideo((JSONObject) args[1]);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "userMuteVideoInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * binds when a user's video is unmuted.
     */
    @Override
    public void userUnMuteVideoInRoom(Object... args) {
        try {
            if (args[0] != null) {
                JSONObject jsonObject = ((JSONObject) args[0]);
                if (!mClientId.equalsIgnoreCase(jsonObject.getString("clientId"))) {
                    publishedStream.participantUnMutedVideo(jsonObject);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "userUnMuteVideoInRoom");
            } else {
                if (!mClientId.equalsIgnoreCase(((JSONObject) args[1]).getString("clientId"))) {
                    publishedStream.participantUnMutedVideo((JSONObject) args[1]);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "userUnMuteVideoInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * binds when user is hard video muted.
     */
    @Override
    public void userHardMuteVideoInRoom(Object... args) {
        // If app is in background OR ChatOnly OR audioOnly room, then do not update
        // video UI.
        try {
            // Audio is still handled in the background or in an audio-only room, but video UI is
            // not.
            if (appIsInBackground || isAudioOnlyRoom || isChatOnly) {
                return;
            }

            // Moderator callback.
            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                // A moderator only updates its own published stream, and the event payload is not
                // read.
                if (publishedStream != null) {
                    publishedStream.muteVideoForModerator(true);
                }
            } else {
                // Participant callback
                if (args[0] != null) {
                    JSONObject data = (JSONObject) args[0];
                    // The remote change is applied only on result "0". The first argument is false
                    // for a hard mute and true for a hard unmute.
                    if (data.getString("result").equalsIgnoreCase("0")) {
                        publishedStream.hardMuteVideoRemotely(false, data, "userHardMute");
                    }

                    mEnxUtilityManager.d(EnxConstant.LogId, "userHardMuteVideoInRoom: " + data);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * binds when user is hard video unmuted.
     */
    @Override
    public void userHardUnMutedVideoInRoom(Object... args) {
        // If app is in background OR ChatOnly OR audioOnly room, then do not update
        // video UI.
        try {
            if (appIsInBackground || isAudioOnlyRoom || isChatOnly) {
                return;
            }

            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                if (publishedStream != null) {
                    publishedStream.muteVideoForModerator(false);
                }
            } else {
                if (args[0] != null) {
                    JSONObject data = (JSONObject) args[0];
                    if (data.getString("result").equalsIgnoreCase("0")) {
                        publishedStream.hardMuteVideoRemotely(true, data, "userHardMute");
                    }

                    mEnxUtilityManager.d(EnxConstant.LogId, "userHardUnMutedVideoInRoom: " + data);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * binds when the audio of a user is updated into Room.
     */
    @Override
    public void userMuteAudioInRoom(Object... args) {
        try {
            if (args[0] != null) {
                JSONObject jsonObject = ((JSONObject) args[0]);
                if (!mClientId.equalsIgnoreCase(jsonObject.getString("clientId"))) {
                    triggerUserAudioMuted(jsonObject);
                    // Only the first active-list stream with a matching clientId gets the overlay.
                    for (int i = 0; i < storedActiveList.size(); i++) {
                        EnxStream stream = storedActiveList.get(i);
                        if (stream.mClientId.equalsIgnoreCase(jsonObject.getString("clientId"))) {
                            stream.mEnxPlayerView.createAudioOverlayIcons();
                            break;
                        }
                    }
                }
                // The user list is updated for every clientId, including our own, with true
                // meaning muted.
                updateUserList(true, jsonObject.getString("clientId"));
                mEnxUtilityManager.d(EnxConstant.LogId, "userMuteAudioInRoom");
            } else {
                triggerUserAudioMuted((JSONObject) args[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "userMuteAudioInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * binds when the audio of a user is updated into Room.
     */
    @Override
    public void userUnMuteAudioInRoom(Object... args) {
        try {
            if (args[0] != null) {
                JSONObject jsonObject = ((JSONObject) args[0]);
                if (!mClientId.equalsIgnoreCase(jsonObject.getString("clientId"))) {
                    triggerUserAudioUnMuted(jsonObject);
                    for (int i = 0; i < storedActiveList.size(); i++) {
                        EnxStream stream = storedActiveList.get(i);
                        if (stream.mClientId.equalsIgnoreCase(jsonObject.getString("clientId"))) {
                            stream.mEnxPlayerView.removeAudioOverlayIcons();
                            break;
                        }
                    }
                }
                // false marks the client unmuted in the user list, whatever the clientId.
                updateUserList(false, jsonObject.getString("clientId"));
                mEnxUtilityManager.d(EnxConstant.LogId, "userUnMuteAudioInRoom");
            } else {
                triggerUserAudioUnMuted((JSONObject) args[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "userUnMuteAudioInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * binds when the audio of a user is updated into Room.
     */
    @Override
    public void userHardAudioMutedInRoom(Object... args) {
        try {
            // Only a chat-only room skips hard audio changes. Background and audio-only rooms
            // still apply them.
            if (isChatOnly) {
                return;
            }

            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                if (publishedStream != null) {
                    publishedStream.muteAudioForModerator(true);
                }
            } else {
                // Participant callback
                if (args[0] != null) {
                    JSONObject data = (JSONObject) args[0];
                    // As with video, only result "0" applies, and false here means a hard audio
                    // mute.
                    if (data.getString("result").equalsIgnoreCase("0")) {
                        publishedStream.hardMuteAudioRemotely(false, data, "userHardMute");
                    }

                    mEnxUtilityManager.d(EnxConstant.LogId, "userHardAudioMutedInRoom: " + data);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * binds when the audio of a user is updated into Room.
     */
    @Override
    public void userHardAudioUnMutedInRoom(Object... args) {
        try {
            if (isChatOnly) {
                return;
            }

            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                if (publishedStream != null) {
                    publishedStream.muteAudioForModerator(false);
                }
            } else {
                // Participant callback
                if (args[0] != null) {
                    JSONObject data = (JSONObject) args[0];
                    if (data.getString("result").equalsIgnoreCase("0")) {
                        publishedStream.hardMuteAudioRemotely(true, data, "userHardMute");
                    }

                    mEnxUtilityManager.d(EnxConstant.LogId, "userHardAudioUnMutedInRoom: " + data);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeHardMuteVideo(Object... args) {
        try {
            triggerAcknowledgeHardMutedVideo((JSONObject) args[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeHardMuteVideoInRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
