package pelvania.Controller;

import android.app.Activity;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

public class EnxRoom implements EnxSignalingObserver {
    private EnxSignaling enxSignaling;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxRoomMuteUserObserver enxRoomMuteUserObserver;
    private EnxRemoteStreamMediaObserver mEnxRemoteStreamMediaObserver;
    private EnxLiveRecordingObserver mEnxLiveRecordingObserver;
    private EnxSwitchRoomObserver mEnxSwitchRoomObserver;
    private EnxAsideRoomObserver mEnxAsideRoomObserver;
    protected volatile Activity mActivity;
    protected boolean isChatOnly;
    protected JSONObject eventState;
    private JSONObject shareScreenOPtions = null;
    private JSONObject canvasJsonObject;
    private JSONObject screenSharedJsonObject;
    private JSONObject roomMetadata;
    private String mClientId;
    private boolean isShareOverride = false;
    private EnxMergeRoom mergeRoom;
    private int subscribedCount = 0;
    private int subscriberStreamCount = 0;

    private void setPublisherResolution() {
    }

    private void triggerAsideRoomConnect(final JSONObject jsonObject){
        // The merge room is told before the UI-thread work, and this happens even when no Activity
        // is attached.
        if(mergeRoom != null){
            mergeRoom.onAsideRoomConnected(jsonObject);
        }
        if(mActivity!= null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxAsideRoomObserver != null){
                        mEnxAsideRoomObserver.onJoinedAsideRoom(EnxRoom.this,roomMetadata);
                    }
                    // The subscription counters are reset before subscribing anew: 0 streams
                    // subscribed, out of a total of 2.
                    subscribedCount = 0;
                    subscriberStreamCount = 2;
                    subscribeAllStream(subscriberStreamCount,subscribedCount);
                }
            });
        }
    }
    private void asideRoomDisconnected(){
        if(mActivity!= null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxAsideRoomObserver != null){
                        mEnxAsideRoomObserver.onDisconnectedAsideRoom(getJsonObject("Aside Room disconnected"));
                    }
                }
            });
        }
    }

    private void asideRoomError(){
        if(mActivity!= null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The observer call is wrapped so that an exception thrown by the observer is
                    // not raised on the UI thread.
                    try {
                        if(mEnxAsideRoomObserver != null){
                            mEnxAsideRoomObserver.onFailedAsideRoom(getJsonObject("Failed to connect with aside room"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void triggerRoomSwitched(final JSONObject jsonObject){
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxSwitchRoomObserver != null){
                        mEnxSwitchRoomObserver.onRoomModeSwitched(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * @desc Method to start room live recording
     * @params JSONObject
     */
    public void startLiveRecording(JSONObject jsonObject) {
        // A null argument is ignored without reporting any error.
        if (jsonObject != null) {
            try {
                // A urlDetails value that is present but not a JSON object makes getJSONObject
                // throw. The catch below swallows that, so no 5138 error is reported in that case.
                if ((jsonObject.has("urlDetails")) &&
                        (jsonObject.getJSONObject("urlDetails") != null)) {
                    JSONObject urlDetailsObject = jsonObject.getJSONObject("urlDetails");
                    if ((urlDetailsObject.has("url")) && (urlDetailsObject.getString("url") != null)) {
                        if (!isConnected()) {
                            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                        } else if (isChatOnly) {
                            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                        } else if (!eventState.has("startliverecording") ||
                                (eventState.getString("startliverecording").equalsIgnoreCase("startliverecording"))) {
                            //if recording is not running in room, you are allwed to execute startLiveRecording
                            eventState.put("startliverecording", "startliverecordingInProgress");
                            JSONObject rtmpUrl = new JSONObject();
                            rtmpUrl.put("rtmpUrl", "");
                            // This writes rtmpDetails into the caller's own JSONObject, so the
                            // caller sees the added key after the call.
                            jsonObject.put("rtmpDetails", rtmpUrl);
                            enxSignaling.startLiveRecording(jsonObject);

                        } else if (eventState.getString("startliverecording").
                                equalsIgnoreCase("startliverecordingInProgress")) {
                            reportEventError("Non-Contextual Method Call", 5122, "Start liverecording is in progress. Retrying to start liverecording is illegible");
                        } else if (eventState.getString("startliverecording").
                                equalsIgnoreCase("startliverecordingStarted")) {
                            reportEventError("Non-Contextual Method Call", 5139, "liverecording has already running. Retrying to start liverecording is illegible");
                        }
                    } else {
                        reportEventError("Invalid liverecording Configuration", 5138, "Failed to start liverecording with invalid configuration parameter passed");
                    }
                } else {
                    reportEventError("Invalid liverecording Configuration", 5138, "Failed to start liverecording with invalid configuration parameter passed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @desc Method to stop Room live recording
     */
    public void stopLiveRecording() {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            } else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            } else if (eventState.has("startliverecording") &&
                    (!(eventState.getString("startliverecording").equalsIgnoreCase("startliverecording")))) {
                //if startliverecording is running , then only stopliverecording will work
                if (eventState.getString("startliverecording").
                        equalsIgnoreCase("startliverecordingInProgress")) {
                    //Stop liverecording can not be executed while start liverecording is in progress
                    reportEventError("Non-Contextual Method Call", 5122, "Start liverecording is in progress. To stop liverecording is illegible");
                } else if (eventState.getString("startliverecording").
                        equalsIgnoreCase("stopliverecordingInProgress")) {
                    // Stop liverecording is in progress. So can not request to stop liverecording again.
                    reportEventError("Non-Contextual Method Call", 5139, "Stop liverecording is in progress. Retrying to stop liverecording is illegible");
                } else {
                    //Start liverecording is running in room
                    eventState.put("startliverecording", "stopliverecordingInProgress");
                    enxSignaling.stopLiveRecording();
                }
            } else {
                //Liverecording is not strted. You are not intitate stopliverecording at this time.
                reportEventError("Non-Contextual Method Call", 5140, "Liverecording is not running in room. To Stop liverecording is illegible");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeLiveRecordingStart(Object... object) {
        try {
            // Signalling callbacks carry the payload in the first argument, or in the second when
            // the first is null. A cast or index failure is caught and printed.
            if (object[0] != null) {
                trigerStartLiveRecordingACK((JSONObject) object[0]);
            } else {
                trigerStartLiveRecordingACK((JSONObject) object[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trigerStartLiveRecordingACK(JSONObject jsonObject) {
        try {
            if (jsonObject.has("status")) {
                JSONObject statusJsonObject = jsonObject.getJSONObject("status");
                // A resultCode of 0 or 7014 counts as a successful start. Any other code, or no
                // resultCode at all, returns the state to idle so a start can be retried. A status
                // without resultCode also counts as failure here.
                if (statusJsonObject.has("resultCode") && (statusJsonObject.getInt("resultCode") == 0
                        || statusJsonObject.getInt("resultCode") == 7014)) {
                    eventState.put("startliverecording", "startliverecordingStarted");
                } else {
                    eventState.put("startliverecording", "startliverecording");
                }
            }
            // Observers are notified whether the start succeeded or failed, and even when there is
            // no status object.
            triggerAcknowledgeLiveRecordingStartInRoom(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeLiveRecordingStop(Object... object) {
        try {
            if (object[0] != null) {
                trigerStoptLiveRecordingACK((JSONObject) object[0]);
            } else {
                trigerStoptLiveRecordingACK((JSONObject) object[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trigerStoptLiveRecordingACK(JSONObject jsonObject) {
        try {
            if (jsonObject.has("status")) {
                JSONObject statusJsonObject = jsonObject.getJSONObject("status");
                // On a stop ACK, the codes 0 and 7014 return the state to idle. A failed stop
                // restores "started" so that stop can be tried again.
                if (statusJsonObject.has("resultCode") && (statusJsonObject.getInt("resultCode") == 0 ||
                        statusJsonObject.getInt("resultCode") == 7014)) {
                    eventState.put("startliverecording", "startliverecording");
                } else {
                    eventState.put("startliverecording", "startliverecordingStarted");
                }
            }
            triggerAcknowledgeLIveRecordingStopInRoom(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLiveRecordingNotification(Object... object) {
        try {
            if (object[0] != null) {
                triggetLiveRecordingNotification((JSONObject) object[0]);
            } else {
                triggetLiveRecordingNotification((JSONObject) object[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomliverecordOn(Object... object) {
        try {
            if (object[0] != null) {
                triggerRoomLiveRecordingON((JSONObject) object[0]);
            } else {
                triggerRoomLiveRecordingON((JSONObject) object[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void triggetLiveRecordingNotification(JSONObject jsonObject) throws JSONException{
        // Only a moderator tracks the recording state. For other roles the notification is just
        // forwarded.
        if (getRole().equalsIgnoreCase("moderator")) {
            if (jsonObject.getString("type").
                    equalsIgnoreCase("room-live-recording-on")) {
                eventState.put("startliverecording", "startliverecordingStarted");
            } else if (jsonObject.getString("type").
                    equalsIgnoreCase("room-live-recording-off") ||
                    jsonObject.getString("type").
                            equalsIgnoreCase("room-live-recording-failed")) {
                eventState.put("startliverecording", "startliverecording");
            }
        }

        // All observer callbacks in this class are posted to the Activity's UI thread. With no
        // Activity attached, the event is dropped.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveRecordingObserver != null) {
                        mEnxLiveRecordingObserver.onLiveRecordingNotification(jsonObject);
                    }
                }
            });
        }
    }
    private void triggerRoomLiveRecordingON(JSONObject jsonObject) throws JSONException{
        // A room-wide "recording on" event marks recording as started for moderators. It is
        // reported through the same callback as a start ACK.
        if (getRole().equalsIgnoreCase("moderator")) {
            eventState.put("startliverecording", "startliverecordingStarted");
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveRecordingObserver != null) {
                        mEnxLiveRecordingObserver.onACKStartLiveRecording(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeLiveRecordingStartInRoom(JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveRecordingObserver != null) {
                        mEnxLiveRecordingObserver.onACKStartLiveRecording(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeLIveRecordingStopInRoom(JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveRecordingObserver != null) {
                        mEnxLiveRecordingObserver.onACKStopLiveRecording(jsonObject);
                    }
                }
            });
        }
    }





    private void triggerUserPauseEvent(JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRemoteStreamMediaObserver != null) {
                        mEnxRemoteStreamMediaObserver.onUserPaused(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerUserResumeEvents(JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRemoteStreamMediaObserver != null) {
                        mEnxRemoteStreamMediaObserver.onUserResumed(jsonObject);
                    }
                }
            });
        }
    }

    public void startScreenShare(JSONObject shareJSONObject) {
        try {
            // Nothing happens unless getScreenShareCheck() passes. The options are stored before
            // the publisher is created.
            if (getScreenShareCheck()) {
                shareScreenOPtions = shareJSONObject;
                // When the room allows override and a share is already running, this client asks
                // the server to override it instead of failing. Without override, a running share
                // is rejected with 5108.
                if (checkforOverrideFlag()) {
                    if (screenSharedJsonObject != null) {
                        isShareOverride = true;
                        requestForOverrideScreen();
                    } else {
                        isShareOverride = false;
                        initiateScreenShare();
                    }
                } else if (screenSharedJsonObject != null) {
                    reportEventError("Invalid Stream", 5108, "Failed to start screen share as screen share already running in confrence");
                    reportErrorEventLogs("5108","event_start_screenshare_failed","Strat Screen shared failed","Screen share is already running in the room");
                } else {
                    isShareOverride = false;
                    initiateScreenShare();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestForOverrideScreen() {
        enxSignaling.overrideScreenSharing(mClientId);
    }

    private void initiateScreenShare() {
        try {
            // The annotations state is set before the publisher is created. stopAllSharing and the
            // override handlers rely on that state to decide what to stop.
            eventState.put("annotations", "screenshare_in_progress");
            createScreenSharePublisher();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the room metadata has no room or settings object, or when
     * screen_share_override is absent. Override is off by default.
     */
    private boolean checkforOverrideFlag() {
        try {
            JSONObject joR = roomMetadata.getJSONObject("room");
            JSONObject joS = joR.getJSONObject("settings");
            if (joS.has("screen_share_override")) {
                boolean shareOverride = joS.getBoolean("screen_share_override");
                return shareOverride;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The checks run in order: connection, chat-only, moderator role, then whether any share is
     * running. The first failing check decides which error is reported.
     */
    public void stopAllSharing() throws JSONException {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            reportErrorEventLogs("5086","event_start_screenshare_failed","stop shared failed","Room is not connected");
        } else if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Stop screen shared methods are not available in a Chat-Only Room");
            reportErrorEventLogs("5097","event_start_screenshare_failed","stop shared failed","Room is chat only");
        } else if (!getRole().equalsIgnoreCase("moderator")) {
            reportEventError("Unauthorized Access", 5097, "A User with participant role is not authorized to Force Stop Share");
        } else if ((canvasJsonObject == null) && (screenSharedJsonObject == null) &&
                (!eventState.getString("annotations").equalsIgnoreCase("canvas_started")
                        && !eventState.getString("annotations").equalsIgnoreCase("screenshare_started")
                        && !eventState.getString("annotations").equalsIgnoreCase("annotations_started"))
        ) {
            reportEventError("Non-Contextual Method Call", 5142, "Share is not running in confrence");
        } else {
            // This only sends the request. Each sharing client stops its own share in
            // onStopAllSharing.
            enxSignaling.stopAllSharing(mClientId);
        }
    }

    @Override
    public void onACKStopAllSharing(Object... args) {
        if (args[0] != null) {
            triggerACKStopAllSharing((JSONObject) args[0]);
        } else {
            triggerACKStopAllSharing((JSONObject) args[1]);
        }
    }

    @Override
    public void onStopAllSharing(Object... args) {
        try {
            // Only the one share recorded in the annotations state is stopped. In any other state
            // this does nothing.
            if (eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                stopScreenShare();
            } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                stopCanvas();
            } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                stopAnnotations();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void triggerACKStopAllSharing(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver!= null) {
                        mEnxRoomObserver.onStopAllSharingACK(jsonObject);
                    }
                }
            });
        }
    }

    @Override
    public void onACKOverrideScreenSharing(Object... args) {
        // The override ACK is only logged. No observer is notified.
        Log.e("response message", (JSONObject) args[0] + "+++");
    }

    @Override
    public void onScreenSharingOverride(Object... args) {
        try {
            // The request is acted on only while this client's screen share is running. A canvas
            // or annotation share is left alone.
            if (eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                stopScreenShare();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnxRoomMuteUserObserver(EnxRoomMuteUserObserver enxRoomMuteUserObserver) {
        this.enxRoomMuteUserObserver = enxRoomMuteUserObserver;
    }

    public void hardMuteUserAudio(String streamId) {
        // The audio methods test chat-only before connection, while the video methods test
        // connection first. So a disconnected chat-only room gets 5097 here but 5086 from the
        // video methods.
        if (isChatOnly) {
            setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        } else if (!isConnected()) {
            setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (getRole().equalsIgnoreCase("moderator")) {
            // With no signaling object, a moderator's request is dropped without any error.
            if (enxSignaling != null) {
                enxSignaling.muteUser(streamId);
            }
        } else {
            setEnxStreamEventError("Unauthorized Access", 5009, "A User with participant role is not authorized to hard mute another user");
        }
    }

    public void hardUnmuteUserAudio(String streamId) {
        if (isChatOnly) {
            setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        } else if (!isConnected()) {
            setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (getRole().equalsIgnoreCase("moderator")) {
            if (enxSignaling != null) {
                enxSignaling.unMuteUser(streamId);
            }
        } else {
            setEnxStreamEventError("Unauthorized Access", 5010, "A User with participant role is not authorized to hard unmute another user");
        }
    }

    public void hardMuteUserVideo(String streamId) {
        if (!isConnected()) {
            setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (isChatOnly) {
            setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        } else if (getRole().equalsIgnoreCase("moderator")) {
            if (enxSignaling != null) {
                enxSignaling.hardMuteVideo(streamId);
            }
        } else {
            setEnxStreamEventError("Unauthorized Access", 5011, "A User with participant role is not authorized to hard stop another user's video");
        }
    }

    public void hardUnmuteUserVideo(String streamId) {
        if (!isConnected()) {
            setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (isChatOnly) {
            setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        } else if (getRole().equalsIgnoreCase("moderator")) {
            if (enxSignaling != null) {
                enxSignaling.hardUnMuteVideo(streamId);
            }
        } else {
            setEnxStreamEventError("Unauthorized Access", 5012, "A User with participant role is not authorized to hard start another user's video");
        }
    }
    private boolean checkAvailableStream(int subscribedStream,int totalStream){
        // True while fewer streams have been subscribed than the total. For example, 1 subscribed
        // out of 2 gives true, and 2 out of 2 gives false.
        return totalStream > subscribedStream;
    }

}
