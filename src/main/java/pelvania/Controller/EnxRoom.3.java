package pelvania.Controller;

import android.app.Activity;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

/**
 * Room controller. Every request is checked against a per-action state held in eventState.
 * Failures are reported through reportEventError and the log helpers and are never thrown to the
 * caller.
 */
public class EnxRoom implements EnxSignalingObserver {

    protected volatile Activity        mActivity              = null;
    /**
     * A single worker thread runs subscribe requests one at a time in call order, so one request's
     * check and its write of "subscribing" cannot interleave with another's.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean disconnectingState, subscribingStart;
    private Timer disconnectingTimer;
    private List<EnxStream> storedActiveList;
    private JSONObject canvasJsonObject;
    private JSONObject screenSharedJsonObject;
    private boolean  publishByUser;
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream  = new ConcurrentHashMap<>();
    private EnxSignaling            enxSignaling;
    private EnxRoomObserver         mEnxRoomObserver;
    private volatile String mState                 = "kUninitialized";
    protected        boolean isChatOnly;
    private boolean subscribedDone = false;
    private EnxUtilityManager mEnxUtilityManager = null;
    private boolean proximitySensor = false;
    protected JSONObject eventState;
    protected JSONObject subscriptionJsonObject;

    /**
     * You must call this method if you want to unpublish any locally-published stream.
     *
     */
    public void unpublish() {
        try {
            // Unlike subscribe, unpublish does not check the connection first. A chat-only room is
            // rejected before the publish state is read.
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "Going to unpublish : ");
            // A missing "publish" entry is treated the same as never having published (5030).
            if(eventState.has("publish")){
                if (eventState.getString("publish").equalsIgnoreCase("unpublish_in_progress")) {
                    reportEventError("Stream unpublishing is in process ", 5028, "Wait for completion of previous unpublishing process before retrying");
                    reportWarningEventLogs("5028", "event_stream_unpublish_failed","Stream is going for unpublished");
                } else if (eventState.getString("publish").equalsIgnoreCase("publish_in_progress")) {
                    reportEventError("Stream publishing is in process", 5024, "Wait for completion of previous publishing process before retrying");
                    reportWarningEventLogs("5024","event_stream_unpublish_failed","Stream is publishing");
                } else if (eventState.getString("publish").equalsIgnoreCase("published")) {
                    // ConcurrentHashMap iteration does not throw on concurrent changes. The map is
                    // cleared only after every stream has gone through doUnpublish without an
                    // exception.
                    for (String sid : mLocalStream.keySet()){
                        doUnpublish(mLocalStream.get(sid));
                    }
                    mLocalStream.clear();
                } else {
                    reportEventError("Non-Contextual Method Call", 5030, "Unpublishing a Local Stream without publishing it is illegible");
                    reportWarningEventLogs("5030","event_stream_unpublish_failed","Can not be unpublish without publish");
                }
            }else {
                reportEventError("Non-Contextual Method Call", 5030, "Unpublishing a Local Stream without publishing it is illegible");
                reportWarningEventLogs("5030","event_stream_unpublish_failed", "Can not be unpublish without publish");
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * You must call this method if you want to subscribe the stream published by other endpoint.
     *
     * @param stream  the stream to subscribe.
     */
    public void subscribe(final EnxStream stream) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            reportWarningEventLogs("5086","event_stream_subscribe_failed", "Room is not connected");
            return;
        }
        if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            reportWarningEventLogs("5097",  "event_stream_subscribe_failed","Room is chat only");
            return;
        }
        // Set on the calling thread before the task is queued, so a disconnect() that follows at
        // once already sees it. From then on, disconnect's timer waits for subscribedDone rather
        // than tearing down at once.
        subscribingStart = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(stream.isLocal()){
                        reportEventError("Method Call not permitted ", 5028, "Subscribing a Local Stream is not permitted");
                        reportWarningEventLogs("5028","event_stream_subscribe_failed","Can not be subscribe local stream.");
                        return;
                    }else{
                                // If eventState has no "subscribe" object or no entry for this
                                // stream id, getString throws. The catch prints it and execution
                                // still reaches doSubscribe without recording "subscribing".
                                if (eventState.getJSONObject("subscribe").getString(stream.getId()).equalsIgnoreCase("subscribing")) {
                                    reportEventError("Stream subscription is in process", 5027, "Wait for completion of previous subscription process before retrying");
                                    reportWarningEventLogs("5026", "event_stream_subscribe_failed", "Stream is already subscribed");
                                    return;
                                }else if(eventState.getJSONObject("subscribe").getString(stream.getId()).equalsIgnoreCase("subscribed")){
                                    reportEventError("Non-Contextual Method Call" , 5026, "Stream is already subscribed. Retrying to subscribe stream is illegible");
                                    reportWarningEventLogs("5026", "event_stream_subscribe_failed", "Stream is already subscribed");
                                    return;
                                }  else {
                                    eventState.getJSONObject("subscribe").put(stream.getId(), "subscribing");
                                }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached only for a remote stream whose entry is neither "subscribing" nor
                // "subscribed", or after an exception in the block above.
                doSubscribe(stream, "subscribe");
            }
        });
    }


    /**
     * This can be used to unsubscribe a stream.
     *
     * @param stream  the stream to unsubscribe.
     */
    private void unSubscribe(EnxStream stream) {
        // A null stream is ignored without any report.
        if (stream != null) {
            if (!stream.isLocal()) {
                try {
                    // An entry still reading "subscribe" means the stream was never subscribed, so
                    // there is nothing to unsubscribe.
                    if (eventState.getJSONObject("subscribe").getString(stream.getId()).equalsIgnoreCase("subscribe")) {
                        reportEventError("Non-Contextual Method Call", 5073, "Unsubscribing  a Local Stream without subscribing it is illegible");
                        reportErrorEventLogs("5073","event_stream_unsubscribe_failed","Can not be subscribe local stream.");
                        return;
                    }else if(eventState.has("unsubscribe")){
                        JSONObject mobj = eventState.getJSONObject("unsubscribe");
                        if (mobj.has(stream.getId())) {
                            if (mobj.getString(stream.getId()).equalsIgnoreCase("unsubscribe_in_progress")) {
                                reportEventError("Stream unsubscription is in process", 5067, "Wait for completion of previous unsubscription process before retrying");
                            } else {
                                mobj.put(stream.getId(), "unsubscribe_in_progress");
                                disable(stream);
                            }
                        } else {
                            mobj.put(stream.getId(), "unsubscribe_in_progress");
                            disable(stream);
                        }
                    }else{
                        eventState.put("unsubscribe", new JSONObject().put(stream.getId(),"unsubscribe_in_progress"));
                        disable(stream);
                    }
                }catch (Exception ex){
                     ex.printStackTrace();
                }
            }else{
                reportEventError("Method Call not permitted", 5072, "Unsubscribing a Local Stream is not permitted");
                reportErrorEventLogs("5072","event_stream_unsubscribe_failed","Local stream can not be unsubscribe");
            }
        }
    }

    /**
     * This can be used to disconnect from session.
     *
     */

    public void disconnect() {
        try{
        // Stats overlay icons are removed before any state check, so they go even when the call is
        // then rejected as in progress or already disconnected.
        if(storedActiveList!=null) {
            for (int i = 0; i < storedActiveList.size(); i++) {
                if (storedActiveList.get(i).mEnxPlayerView != null) {
                    storedActiveList.get(i).mEnxPlayerView.removeStatsOverlayIcons();
                }
            }
        }
            if(screenSharedJsonObject!=null) {
                // getString throws if "streamId" is absent; the catch then ends the whole
                // disconnect before any state change.
                EnxStream screenStream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                if (screenStream != null&& screenStream.mEnxPlayerView!=null) {
                    screenStream.mEnxPlayerView.removeStatsOverlayIcons();
                }
            }
            if(canvasJsonObject!=null){
                EnxStream canvasStream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                if(canvasStream != null && canvasStream.mEnxPlayerView!=null){
                    canvasStream.mEnxPlayerView.removeStatsOverlayIcons();
                }
            }

            if(eventState!=null){
                if(eventState.has("disconnect")) {
                    if (eventState.getString("disconnect").equalsIgnoreCase("disconnecting")) {
                        reportEventError("Room Disconnection is in process",5031,"Wait for completion of previous process before retrying");
                        reportErrorEventLogs("5031","event_room_disconnection_failed","Room is disconnecting");
                        return;
                    } else if(eventState.getString("disconnect").equalsIgnoreCase("kDisconnected")){
                        reportEventError("Non-Contextual Method Call",5032,"Room is disconnected already");
                        reportErrorEventLogs("5032","event_room_disconnection_failed","Room has already disconnected");
                        return;
                    } else {
                        // Marked before the timer is scheduled, so a second disconnect() during
                        // the wait is rejected with 5031 instead of scheduling another poller.
                        eventState.put("disconnect","disconnecting");
                        if (getMode() != null && getMode().equalsIgnoreCase("group")) {
                            // Polls every 1000 ms, starting at once, and requires
                            // disconnectingTimer to exist already. In group mode a room where
                            // nothing was subscribed and nothing published is destroyed directly
                            // and the timer cancelled. If a subscribe was started, teardown waits
                            // for subscribedDone and runs only once, because disconnectingState is
                            // set.
                            disconnectingTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (subscribingStart) {
                                        if (subscribedDone && !disconnectingState) {
                                            disconnectingConnection(0);
                                            disconnectingState = true;
                                        }
                                    } else if (!publishByUser) {
                                        destroyAllObject(0);
                                        if (disconnectingTimer != null) {
                                            disconnectingTimer.cancel();
                                            disconnectingTimer = null;
                                        }
                                    } else {
                                        disconnectingConnection(0);
                                        disconnectingState = true;
                                    }

                                }
                            }, 0, 1000);
                        } else {
                            // Outside group mode there is no direct destroyAllObject path;
                            // teardown always goes through disconnectingConnection.
                            disconnectingTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (subscribingStart) {
                                        if (subscribedDone && !disconnectingState) {
                                            disconnectingConnection(0);
                                            disconnectingState = true;
                                        }
                                    } else {
                                        disconnectingConnection(0);
                                        disconnectingState = true;
                                    }
                                }
                            }, 0, 1000);
                        }
                    }
                }else {
                    // No "disconnect" entry yet means this is the first call; it follows the same
                    // rules as the branch above.
                    eventState.put("disconnect","disconnecting");
                    if (getMode() != null && getMode().equalsIgnoreCase("group")) {
                        disconnectingTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Logs the four flags that decide this tick, so a stalled
                                // disconnect shows which one it is waiting on.
                                mEnxUtilityManager.d(EnxConstant.LogId, "disconnect() called checking state " + subscribingStart + " " + subscribedDone + " " + disconnectingState + " " + publishByUser);
                                if (subscribingStart) {
                                    if (subscribedDone && !disconnectingState) {
                                        disconnectingConnection(0);
                                        disconnectingState = true;
                                    }
                                } else if (!publishByUser) {
                                    destroyAllObject(0);
                                        if (disconnectingTimer != null) {
                                            disconnectingTimer.cancel();
                                            disconnectingTimer = null;
                                        }
                                } else {
                                    disconnectingConnection(0);
                                    disconnectingState = true;
                                }

                            }
                        }, 0, 1000);
                    } else {
                        disconnectingTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (subscribingStart) {
                                    if (subscribedDone && !disconnectingState) {
                                        disconnectingConnection(0);
                                        disconnectingState = true;
                                    }
                                } else {
                                    disconnectingConnection(0);
                                    disconnectingState = true;
                                }
                            }
                        }, 0, 1000);
                    }
                }
            }else {
                // Without eventState there is no state tracking. Disconnect is allowed while
                // connected or while mState is "kAwaited".
                if (!isConnected() && !mState.equalsIgnoreCase("kAwaited")) {
                    reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                    return;
                }

                // If the user never published, teardown is immediate. Otherwise it polls until
                // subscribedDone, once.
                if (!publishByUser) {
                    destroyAllObject(0);
                } else {
                    disconnectingTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (subscribedDone && !disconnectingState) {
                                disconnectingConnection(0);
                                disconnectingState = true;
                            }
                        }
                    }, 0, 1000);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * This can be used to start recording.
     *
     */

    public void startRecord(){
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                reportWarningEventLogs("5086","event_start_recording_failed","Room is not connected","Start Recording Failed");
                return;
            }
            // Recording is refused only when the subscription explicitly sets "recording" to
            // false. The chat-only check applies only when the subscription has no "recording"
            // key.
            if (subscriptionJsonObject != null && subscriptionJsonObject.has("recording")) {
                if (!subscriptionJsonObject.getBoolean("recording")) {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support recording");
                    reportWarningEventLogs("1170","event_start_recording_failed","Not supported","no subscription for recording");
                    return;
                }
            }  else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                reportWarningEventLogs("5097","event_start_recording_failed","Room is chat only","Start Recording Failed");
                return;
            }
            // Only a moderator may start. A participant's refusal is reported only when an
            // observer is set.
            if (getRole().equalsIgnoreCase("moderator")) {
                if (enxSignaling != null && mEnxRoomObserver != null) {
                    if (eventState.has("startrecord")) {
                        if (eventState.getString("startrecord").equalsIgnoreCase("recording_in_progress")) {
                            reportEventError("Request to start Recording is in process", 5033, "Wait for completion of previous request before retrying");
                            reportWarningEventLogs("5033","event_start_recording_failed", "Recording is starting");
                        } else if (eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            reportEventError("Non-Contextual Method Call", 5034, "Session is being recorded. Retrying to start Recording is illegible");
                            reportWarningEventLogs("5034","event_start_recording_failed","Room has already putted on record");
                        } else {
                            // The request is sent before the state is marked. Any stored value
                            // other than in progress or "recording" lets a new start through.
                            enxSignaling.startRecording();
                            eventState.put("startrecord","recording_in_progress");
                        }
                    } else {
                        enxSignaling.startRecording();
                        eventState.put("startrecord","recording_in_progress");
                    }
                }
            } else if (mEnxRoomObserver != null) {
                reportEventError("Unauthorized Access", 5007, "A User with participant role is not authorized to start Recording");
                reportWarningEventLogs("5007","event_start_recording_failed", "Unauthorised to start recording Call");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This can be used to stop recording.
     *
     */
    public void stopRecord(){
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }
            // Same subscription and chat-only gating as startRecord.
            if (subscriptionJsonObject != null && subscriptionJsonObject.has("recording")) {
                if (!subscriptionJsonObject.getBoolean("recording")) {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support recording");
                    reportWarningEventLogs("1170","event_stop_recording_failed","Not supported","no subscription for recording");
                    return;
                }
            }  else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }
            if (getRole().equalsIgnoreCase("moderator")) {
                if (enxSignaling != null) {
                    // Stop shares the "startrecord" key with startRecord and is accepted only when
                    // it reads "recording". A start still in progress falls through to 5036.
                    if (eventState.has("startrecord")) {
                        if (eventState.getString("startrecord").equalsIgnoreCase("recordingstopping")) {
                            reportEventError("Request to stop Recording is in process", 5035, "Wait for completion of previous request before retrying");
                            reportWarningEventLogs("5035","event_stop_recording_failed", "Recording is stopping");
                            return;
                        } else if (eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            enxSignaling.stopRecording();
                            eventState.put("startrecord","recordingstopping");
                        } else {
                            reportEventError("Non-Contextual Method Call", 5036, "Session is not being recorded. Trying to stop Recording is illegible");
                            reportWarningEventLogs("5036", "event_stop_recording_failed","Can not be stopped without start");
                        }
                    } else {
                        reportEventError("Non-Contextual Method Call", 5036, "Session is not being recorded. Trying to stop Recording is illegible");
                        reportWarningEventLogs("5036","event_stop_recording_failed",  "Can not be stopped without start");
                    }
                }
            } else {
                reportEventError("Unauthorized Access", 5008, "A User with participant role is not authorized to stop Recording");
                reportWarningEventLogs("5008", "event_stop_recording_failed","Unauthorised to stop recording call");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * You must call this method if you want to get the list of all available audio devices
     *
     * @return list of audio device names.
     */
    public List<String> getDevices() {
        // Returns null when not connected or chat-only, but an empty list when there is no utility
        // manager, so callers must handle both.
        List<String> mList = new ArrayList<String>();
        if(!isConnected()){
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return null;
        }
        if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            return null;
        }
        if (mEnxUtilityManager != null) {
            for (EnxUtilityManager.AudioDevice audioDevice : mEnxUtilityManager.getAudioDevices()) {
                mList.add(audioDevice.name());
            }
        }
        return mList;
    }

    /**
     * You must call this method if you want to switch audio devices dynamically
     *
     * @param deviceName name of the audio device to be switched to.
     */
    public void switchMediaDevice(String deviceName) {
        try {
            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }
            if (mEnxUtilityManager != null) {
                // valueOf needs the exact enum constant name, as returned by getDevices. An
                // unknown or null name throws, and the catch reports it through
                // triggerNotifyDeviceUpdate with code 5.
                EnxUtilityManager.AudioDevice device = EnxUtilityManager.AudioDevice.valueOf(deviceName);
                mEnxUtilityManager.selectAudioDevice(device);
            }
        } catch (Exception e) {
            triggerNotifyDeviceUpdate(5, null,deviceName);
        }
    }

    /**
     * You must call this method if you want to get the selected audio device
     *
     * @return name of the selected audio device.
     */
    public String getSelectedDevice() {
        // Null is returned when not connected, in a chat-only room, with no utility manager, or
        // with no selected device.
        if(!isConnected()){
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return null;
        }
        if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            return null;
        }
        if (mEnxUtilityManager != null) {
            EnxUtilityManager.AudioDevice device = mEnxUtilityManager.getSelectedAudioDevice();
            if (device != null) {
                Log.e("dbc",device.name());
                return device.name();
            }
        }
        return null;
    }


    /**
     * Enable Proximity Sensors during video call
     *
     * @param sensor true to start the proximity sensor, false to stop it.
     */

    public void enableProximitySensor(boolean sensor){
        // The flag is stored even when there is no utility manager. Enabling needs mActivity to be
        // set, because its application context starts the sensors. No connection check is made.
        proximitySensor = sensor;
        if(proximitySensor){
            if(mEnxUtilityManager!=null){
                mEnxUtilityManager.startProximitySensors(mActivity.getApplicationContext());
            }
        }else{
            if(mEnxUtilityManager!=null){
                mEnxUtilityManager.stopProximitySensors();
            }
        }
    }



    /**
     * You must call this method to post client logs to server.
     *
     */

    public void postClientLogs(){
        try {
            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }
            // Without signaling or an observer, nothing is sent and nothing is reported.
            if (enxSignaling != null && mEnxRoomObserver != null) {
                // Log posting needs storage access; without it 5022 is reported and no state
                // changes.
                if (checkStoragePermissions()) {
                    if (eventState.has("sendlogs")) {
                        if (eventState.getString("sendlogs").equalsIgnoreCase("sendlogs_in_progress")) {
                            reportEventError("Log Posting to Server is in progress", 5056, "Wait for completion of previous log posting process beforee retrying/reposting");
                        } else {
                            enxSignaling.postClientLogs();
                            eventState.put("sendlogs","sendlogs_in_progress");
                        }
                    } else {
                        enxSignaling.postClientLogs();
                        eventState.put("sendlogs","sendlogs_in_progress");
                    }
                } else {
                    reportEventError("Read and Write  Access denied", 5022, "Failed to get Read and Write Access.");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


}
