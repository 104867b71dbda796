package pelvania.Controller;

import android.app.Activity;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;

/**
 * Receives signaling events and relays each one to the matching observer on the activity's UI
 * thread. Every relay checks mActivity first, so events that arrive while it is null are dropped.
 * The observer is checked again inside the posted task because it may be cleared before the task
 * runs.
 */
public class EnxRoom implements EnxSignalingObserver {
    /**
     * Read and written across threads, hence volatile; null means there is no UI thread to post
     * callbacks to.
     */
    protected volatile Activity mActivity;
    private EnxRecordingObserver mEnxRecordingObserver;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;
    private EnxLogsObserver mEnxLogsObserver;
    private EnxBandwidthObserver mEnxBandwidthObserver;
    private EnxTalkerObserver mEnxTalkerObserver;
    private EnxStatsObserver mEnxStatsObserver;
    private EnxReconnectObserver mEnxReconnectObserver;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxLockRoomManagementObserver mEnxLockRoomManagementObserver;
    private EnxRoomMuteUserObserver enxRoomMuteUserObserver;
    private EnxMuteRoomObserver mEnxMuteRoomObserver;
    /**
     * Next index handed out for a shared file; it matches the entry's position in
     * availableFilesJSON because both advance together.
     */
    private int fileIndex = 0;
    private EnxFileShareObserver mEnxFileShareObserver;
    private List<JSONObject> availableFilesJSON;
    private int mSelfMaxBW;
    private HashMap<String, SessionDescription> LocalSDPHashMap = new HashMap<>();
    private MyPcObserver pcObsPublish;
    private SessionDescription localAnswerSdp;
    private EnxStream localAnswerStream;
    private String mediaConfiguration;
    protected JSONObject eventState;
    private boolean isVideoResolution;
    private int mFrameRate;
    private int mMaxHeight;
    private int mMaxWidth;
    private String mToken;
    private VideoSource mVideoSource;
    private boolean moderatorHardMuteActiveState;
    private EnxStream publishedStream;
    private JSONObject videoBitrateQualityMap;
    private EnxUtilityManager mEnxUtilityManager = null;
    private boolean rooomLock = false;
    private String roomDisconnected = "Room Disconnected";


    /**
     *  Notifies the logs observer that the log upload was acknowledged.
     *
     * @param message
     */
    private void triggerAcknowledgeLogUpload(final JSONObject message) {
        if (mActivity != null) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLogsObserver != null) {
                        mEnxLogsObserver.onLogUploaded(message);
                    }
                }
            });

        }
    }

    private void triggerBandwidthUpdate(final JSONArray jsonObject) {

        if (mActivity != null) {


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBandwidthObserver != null) {
                        mEnxBandwidthObserver.onBandWidthUpdated(jsonObject);
                    }
                }
            });

        }
    }


    private void triggerSharedStreamEvent(final JSONObject jsonObject) {
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if (mEnxBandwidthObserver != null){
                        mEnxBandwidthObserver.onShareStreamEvent(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerCanvasStreamEvent(final JSONObject jsonObject) {
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if (mEnxBandwidthObserver != null){
                        mEnxBandwidthObserver.onCanvasStreamEvent(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerStreamRemoved(final EnxStream enxStream, String msg) {
        if (mEnxRoomObserver != null) {
            streamRemoved(enxStream, false);
        }
    }

    private void triggerMediaAvailable(final EnxStream stream) {
        attachRenderer(stream);
    }

    /**
     * Status 1 means the retry limit was reached, and only the user is told; any other status
     * reconnects by reapplying the stored token. Nothing happens unless a reconnect observer is
     * registered.
     */
    private void triggerReconnect(int status)
    {
        if(mEnxReconnectObserver != null)
        {
            if(status == 1) {
                triggerReconnectToUser("Maximum attempt reached");
                mEnxUtilityManager.d(EnxConstant.LogId,"triggerReconnect "+"Maximum attempt reached");
            }else{
                setToken(mToken);
                mEnxUtilityManager.d(EnxConstant.LogId,"triggerReconnect "+"Reconnecting");
            }
        }
    }

    private void triggerReconnectToUser(final String message) {

        if(mActivity!=null) {


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxReconnectObserver != null) {
                        mEnxReconnectObserver.onReconnect(message);
                    }
                }
            });

        }
    }

    /**
     * Only status 0 is handled. eventState is marked disconnected and the success log is sent
     * before the callback is posted.
     */
    private void triggerDisconnect(final int status) {
        if(mEnxRoomObserver != null)
        {
            if(status == 0) {
                try {
                    if (eventState != null)
                        eventState.put("disconnect", "kDisconnected");
                    reportSuccessEventLogs("0000", "event_room_disconnection_success", "Room Disconnected");

                    if(mActivity!=null) {


                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Order matters: the callback fires before the observers are torn
                                // down.
                                mEnxRoomObserver.onRoomDisConnected(getJsonObject(roomDisconnected));
                                destroyAllObservers();
                            }
                        });

                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

    }

    private void triggerUserConnected(final JSONObject userJson) {
        if(mActivity!=null) {


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUserConnected(userJson);
                    }
                }
            });

        }
    }

    private void triggerUserDisConnected(final JSONObject userJson){
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUserDisConnected(userJson);
                    }
                }
            });

        }

    }

    private void triggerReceivedChatData(final JSONObject jsonObject) {
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // Messages without a "type" are ignored; an exception from a malformed
                        // payload is printed and the message is dropped.
                        if (jsonObject.has("type")) {
                            String type = jsonObject.getString("type");
                            if (type.equalsIgnoreCase("data-internal-in")) {
                                // File-share events arrive as internal data, with the event kind
                                // in the nested "message" object.
                                final String fileAttrType = jsonObject.optJSONObject("message").optString("type");
                                if (mEnxFileShareObserver != null) {
                                    JSONObject jsonData = fileDetails(jsonObject.optJSONObject("message"), fileAttrType);
                                    jsonData.put("senderId", jsonObject.optString("senderId"));
                                    jsonData.put("sender", jsonObject.optString("sender"));
                                    jsonData.put("broadcast", jsonObject.optBoolean("broadcast"));
                                    switch (fileAttrType) {
                                        case "fs-upload-started":
                                            mEnxFileShareObserver.onFileUploadStarted(jsonData);
                                            break;
                                        case "fs-file-available":
                                            // The same index goes into the stored raw message and
                                            // into the copy handed to the observer, so a later
                                            // lookup by index finds this entry. For example, the
                                            // third file announced gets index 2 and lands at
                                            // position 2 of availableFilesJSON, as long as the
                                            // list and the counter start together.
                                            jsonObject.put("index", fileIndex);
                                            // update jsonData with index.
                                            jsonData.put("index", fileIndex);
                                            // Only "fs-file-available" advances the counter;
                                            // upload-started events do not use up an index.
                                            fileIndex = fileIndex + 1;
                                            // This runs on the UI thread, so the list and the
                                            // counter are always updated by one thread.
                                            availableFilesJSON.add(jsonObject);
                                            mEnxFileShareObserver.onFileAvailable(jsonData);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if (type.equalsIgnoreCase("chat")) {
                                mEnxRoomObserver.onMessageReceived(jsonObject);
                            } else {
                                mEnxRoomObserver.onUserDataReceived(jsonObject);
                            }
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }


                }
            });

        }
    }


    private String messageToUser = "";

    /**
     * Codes 0 to 5 map to fixed texts; device is read only for code 4 and type only for code 5.
     * Any other code leaves messageToUser unchanged, so the previous text is sent again.
     */
    private void triggerNotifyDeviceUpdate(int notify, EnxUtilityManager.AudioDevice device, String type) {

        if (notify == 0 ) {
            messageToUser = "Bluetooth Connected";
        }
        else if (notify == 1) {
            messageToUser = "Bluetooth Disconnected";

        }
        else if (notify == 2) {
            messageToUser = "WireHeadset attached";

        }
        else if (notify == 3){
            messageToUser = "WireHeadset Removed";

        }
        else if (notify == 4) {
            messageToUser = "Audio is on " + device.name();

        }
        else if (notify == 5){
            messageToUser = type + " is not right input to switch your media device";

        }
        // The task reads the field when it runs, not when it is posted, so a later call made
        // before then can replace the text delivered here.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null && messageToUser != null) {
                        mEnxRoomObserver.onNotifyDeviceUpdate(messageToUser);
                    }
                }
            });

        }

    }

    /**
     * The state is marked disconnected even when no observer is registered. The cache directory is
     * deleted and the observers destroyed only after onRoomError, and only when a room observer
     * exists.
     */
    private void triggerRoomError(final JSONObject err) {
        try {
            if (mActivity != null) {
                if (eventState != null)
                    eventState.put("disconnect", "kDisconnected");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEnxRoomObserver != null) {
                            mEnxRoomObserver.onRoomError(err);
                            EnxUtils.deleteDir(mActivity.getCacheDir());
                            destroyAllObservers();
                        }
                    }
                });

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void triggerUserJoinedBreakoutRoom(final JSONObject userJson) {
        if(mActivity!=null) {


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onUserJoinedBreakoutRoom(EnxRoom.this,userJson);
                    }
                }
            });

        }
    }

    private void triggerAcknowledgeRecordingStart(final JSONObject jsonData) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRecordingObserver != null) {
                        mEnxRecordingObserver.onStartRecordingEvent(jsonData);
                    }
                }
            });

        }
    }

    private void triggerAcknowledgeRecordingStop(final JSONObject jsonData) {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRecordingObserver != null) {
                        mEnxRecordingObserver.onStopRecordingEvent(jsonData);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeMuteAll(final JSONObject jsonData) {
        if (mActivity !=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteRoomObserver != null){
                        mEnxMuteRoomObserver.onHardMuted(jsonData);
                    }
                }
            });
        }
    }

    /**
     * The moderator unmute is applied to the stream at once on the calling thread, while the
     * hard-mute flag is cleared on the UI thread together with the callback.
     */
    private void triggerAcknowledgeUnMuteAll(final JSONObject jsonData) {
        if (publishedStream != null) {
            publishedStream.muteAudioForModerator(false);
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moderatorHardMuteActiveState = false;
                    if (mEnxMuteRoomObserver != null)
                        mEnxMuteRoomObserver.onHardUnMuted(jsonData);
                }
            });
        }
    }

    private void triggerAcknowledgeMuteUser(final JSONObject jsonMsg) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(enxRoomMuteUserObserver != null)
                        enxRoomMuteUserObserver.onAckHardMuteUserAudio(jsonMsg);
                }
            });
        }
        // This runs on the calling thread straight after posting, so the stream is normally
        // updated before the observer's callback runs. A published stream must exist here.
        publishedStream.hardMutedAudio(jsonMsg);
    }

    private void triggerAcknowledgeUnMuteUser(final JSONObject jsonMsg) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enxRoomMuteUserObserver != null)
                        enxRoomMuteUserObserver.onAckHardunMuteUserAudio(jsonMsg);
                }
            });
        }
        publishedStream.hardUnMutedAudio(jsonMsg);
    }

    private void triggerAcknowledgeHardMutedVideo(final JSONObject jsonMsg) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enxRoomMuteUserObserver != null)
                        enxRoomMuteUserObserver.onAckHardMuteUserVideo(jsonMsg);
                }
            });
        }
        publishedStream.hardMutedVideo(jsonMsg);
    }

    private void triggerAcknowledgeHardUnMutedVideo(final JSONObject jsonMsg){
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enxRoomMuteUserObserver != null)
                        enxRoomMuteUserObserver.onAckHardUnMuteUserVideo(jsonMsg);
                }
            });
        }
        publishedStream.hardUnMutedVideo(jsonMsg);
    }

    private void triggerAcknowledgeSetTalkerCount(final JSONObject jsonMsg) {
        if (mActivity !=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxTalkerObserver != null){
                        mEnxTalkerObserver.onSetTalkerCount(jsonMsg);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeGetTalkerCount(final JSONObject jsonMsg) {
        if (mActivity !=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxTalkerObserver != null){
                        mEnxTalkerObserver.onGetTalkerCount(jsonMsg);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeMaxTalkerCount(final JSONObject jsonMsg) {
        if (mActivity !=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxTalkerObserver != null){
                        mEnxTalkerObserver.onMaxTalkerCount(jsonMsg);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeStats(final JSONObject jsonMsg){
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStatsObserver != null){
                        mEnxStatsObserver.onAcknowledgeStats(jsonMsg);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeSendMessage(final JSONObject jsonMsg){
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null){
                        mEnxRoomObserver.onAcknowledgedSendData(jsonMsg);
                    }
                }
            });
        }
    }

    /**
     * Only a result of "0" applies the switch. The local publish description is set first. Then
     * the stored answer is rewritten for the new mediaConfiguration and applied as the remote
     * description. An exception is printed and stops the remaining steps.
     */
    private void triggerAcknowledgeSwitchPublishMediaCodec(JSONObject msgAck) {
        try {
            if (msgAck.getString("result").equalsIgnoreCase("0")) {
                mediaConfiguration = msgAck.getString("mediaConfiguration");
                SessionDescription localSdpPublish = LocalSDPHashMap.get("");
                publishedStream.pc.setLocalDescription(pcObsPublish.getSdpObserver(), localSdpPublish);

                SessionDescription sessionDescription = modifySDP(localAnswerSdp, mediaConfiguration, "switchMediaCodec");
                localAnswerStream.pc.setRemoteDescription(pcObsPublish.getSdpObserver(), sessionDescription);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    private void triggerAcknowledgeSelfBandwidthAlert(JSONObject jsonObject) {
        try {
            mEnxUtilityManager.d(EnxConstant.LogId, "SelfBandwidthAlert: " + jsonObject);
            if (jsonObject.has("message") && jsonObject.has("bandwidth")) {
                // The bandwidth arrives as a string; a non-numeric value throws and is caught
                // below, so neither the bitrate nor the resolution changes.
                int bps = Integer.valueOf(jsonObject.getString("bandwidth"));
                // The bitrate is reset to the stored self maximum, while the resolution follows
                // the reported bandwidth.
                updateBitRate(mSelfMaxBW);
                setServerResolution(bps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscriberBandwidthAlert(JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mEnxRoomObserver != null) {
                    mEnxRoomObserver.onRoomBandwidthAlert(jsonObject);
                }
            });
        }
    }

    // Picks the first quality entry below the given bandwidth and adapts the capture format to it.
    private void setServerResolution(int bps) {
        try {
            JSONArray bpsQualityMapTable = null;
            JSONArray camResTable = null;
            // Either table may be absent. A missing table stays null, and the exception it causes
            // is caught at the end, so nothing is adapted.
            if (videoBitrateQualityMap.has("bpsQualityMapTable")) {
                bpsQualityMapTable = videoBitrateQualityMap.getJSONArray("bpsQualityMapTable");
            }
            if (videoBitrateQualityMap.has("camResTable")) {
                camResTable = videoBitrateQualityMap.getJSONArray("camResTable");
            }
            int index = -1;
            // Table order decides the pick: the first entry whose kbps is below bps wins. Example:
            // with entries of 1200, 600 and 300 and a bps of 800, the 600 entry is chosen.
            for (int i = 0; i < bpsQualityMapTable.length(); i++) {
                JSONObject object = bpsQualityMapTable.getJSONObject(i);
                if (object.getInt("kbps") < bps) {
                    JSONObject resTable = object.getJSONObject("resTable");
                    index = resTable.getInt("index");
                    // When isVideoResolution is set, the frame rate is capped at 23: a max of 30
                    // becomes 23, and a max of 15 stays 15.
                    if (isVideoResolution && object.getJSONObject("fps").getInt("max") > 23) {
                        mFrameRate = 23;
                    } else {
                        mFrameRate = object.getJSONObject("fps").getInt("max");
                    }
                    break;
                } else {
                    continue;
                }
            }

            // -1 means no entry was below bps. In that case the capture format and the stream's
            // limits stay as they were.
            if (index != -1) {
                int width = 0;
                int height = 0;
                JSONArray res = null;
                // An out-of-range index or an empty res list leaves width and height at 0, and
                // that width is still passed to adaptOutputFormat.
                if (camResTable.length() > index) {
                    res = camResTable.getJSONObject(index).getJSONArray("res");
                    if (res.length() > 0) {
                        JSONObject camResTable_obj = res.getJSONObject(0);
                        height = camResTable_obj.getInt("height");
                        width = camResTable_obj.getInt("width");
                    }
                }

                mEnxUtilityManager.d(EnxConstant.LogId, "resolutions server: " + width + " :   " + height + " : " + mFrameRate + " : " + index + " : " + bps);

                EnxCaptureQualityController enxCaptureQualityController = new EnxCaptureQualityController();
                List<Object> params = enxCaptureQualityController.adaptOutputFormat(width, bps);

                // The width and height returned by the controller, not the table values, become
                // the limits.
                mMaxWidth = Integer.parseInt(params.get(0).toString());
                mMaxHeight = Integer.parseInt(params.get(1).toString());

                // The stream limits are updated even without a video source; only the source
                // adaptation is skipped when it is null.
                publishedStream.mMaxWidth = mMaxWidth;
                publishedStream.mMaxHeight = mMaxHeight;

                if (mVideoSource != null) {
                    mVideoSource.adaptOutputFormat(mMaxWidth, mMaxHeight, mFrameRate);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "resolutions setted: " + mMaxWidth + " :   " + mMaxHeight);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void triggerAcknowledgeSwitchUserRole(final JSONObject jsonData){
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null){
                        mEnxRoomObserver.onSwitchedUserRole(jsonData);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeExtendConference(final JSONObject jsonMsg) {
        if (mActivity !=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null){
                        mEnxRoomObserver.onConferencessExtended(jsonMsg);
                    }

                }
            });
        }
    }

    private void triggerAcknowledgeLockedRoom(final JSONObject jsonData) {
        // The flag is set on the calling thread before the callback is posted, so it already reads
        // true when the observer runs.
        rooomLock = true;
        if (mActivity!= null) {
           mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   if(mEnxLockRoomManagementObserver != null) {
                       mEnxLockRoomManagementObserver.onAckLockRoom(jsonData);
                   }
               }
           });
        }
    }

    private void triggerAcknowledgeUnLockedRoom(final JSONObject jsonData) {
        // Cleared before posting for the same reason, so the observer sees the room unlocked.
        rooomLock = false;
        if (mActivity!= null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxLockRoomManagementObserver != null){
                        mEnxLockRoomManagementObserver.onAckUnLockRoom(jsonData);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeDropUserInRoom(final JSONObject jsonData) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null){
                        mEnxRoomObserver.onAckDropUser(jsonData);
                    }
                }
            });
        }
    }

}
