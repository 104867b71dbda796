package pelvania.Controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import com.enablex.vad.EnxVoiceRecorder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

public class EnxRoom implements EnxSignalingObserver {

    private PeerConnection pc_local = null;
    public VideoCapturer mVideoCapturer;
    protected boolean isVideoMute = false;
    private int mMaxWidthSupported;
    private int mMaxHeightSupported;
    private int mMinWidth;
    private int mMinHeight;
    private int mMaxWidth;
    private int mMaxHeight;
    private int mFrameRate;
    private boolean isVideoResolution;


    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<String, EnxStream>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<String, EnxStream>();
    private String currentNetwork;

    private int mServerMaxVideoBW;
    private EnxSignaling enxSignaling;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxUtilityManager mEnxUtilityManager = null;
    private EnxStream publishedStream;
    private String quality;
    private JSONArray streams;
    int totalStreamSubscriberCount = 0;

    private Timer networkTimer;
    private int timeCount=0;
    private int userTime = 45;
    protected volatile Activity mActivity;

    private boolean proximitySensor = false;

    private String googLocalAddress = "";
    private String googRemoteAddress = "";
    private String externalIp = "";
    private Timer publishTimer;
    private Timer subscribeTimer;
    private Timer statsTimer;
    protected boolean isChatOnly;
    protected boolean isAudioOnlyRoom;
    protected JSONObject eventState;

    private String loggingVideoCodecName = "";
    private VideoSource mVideoSource;

    private String processClientId;

    private MediaStream lMS;
    private EnxVoiceRecorder recorder;
    private MediaStream canvasMediaStream;

    private PowerManager.WakeLock wl;
    private boolean reconnect_Flag_SelfMute = false;
    private EnxStream canvasStream;




    /**
     * Only an "unknown" status starts the watchdog, and only if none is running, so repeated
     * "unknown" reports never stack timers. It ticks every 1000 ms, starting at once.
     */
    private void handleNetworkTimer(String networkStatus) {
        if (networkStatus.equalsIgnoreCase("unknown")) {
            if (networkTimer == null) {
                networkTimer = new Timer();
                networkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // A reconnect that already succeeded stops the watchdog without
                            // raising connection-lost or starting another reconnect.
                            if (eventState != null && eventState.has("reconnect") && eventState.getString("reconnect").equalsIgnoreCase("reconnect")) {
                                timeCount = 0;
                                networkTimer.cancel();
                                networkTimer = null;
                                mEnxUtilityManager.d(EnxConstant.LogId, "handleReconnect isReconnected true");

                            } else {

                                // timeCount counts ticks, so with userTime 45 the network must
                                // stay "unknown" for about 45 s before the room gives up. The
                                // equality test relies on timeCount rising by exactly one per
                                // tick.
                                if (timeCount == userTime && currentNetwork.equalsIgnoreCase("unknown")) {

                                    mEnxUtilityManager.d(EnxConstant.LogId, "handleReconnect timeCount " + timeCount + " " + currentNetwork);
                                    timeCount = 0;
                                    networkTimer.cancel();
                                    networkTimer = null;
                                    // The connection-lost callback runs before error 1161 is
                                    // reported, and the timer is already cancelled, so neither
                                    // fires twice.
                                    onConnectionLostInRoom();
                                    onRoomErrorInRoom(getCustomJsonObject("Network connection lost", 1161, "All attempts to reconnect to Server failed"), 0);
                                    return;

                                } else if (!currentNetwork.equalsIgnoreCase("unknown")) {

                                    mEnxUtilityManager.d(EnxConstant.LogId, "handleReconnect currentNetwork " + currentNetwork);

                                    timeCount = 0;
                                    networkTimer.cancel();
                                    networkTimer = null;
                                    onReconnect("NetworkConnectionChanged", "room error");
                                }

                                timeCount++;
                            }
                        } catch (Exception e) {
                            // Exceptions are swallowed so one bad tick doesn't kill the timer
                            // thread. The watchdog keeps ticking until one of the exits above
                            // runs.
                            e.printStackTrace();
                        }
                    }
                }, 0, 1000);
            }
        }
    }



    /**
     * Subscribes to streams[counter..size) from the last room stream list. Chat-only rooms never
     * subscribe. The count is re-read from streams on every pass.
     */
    private void subscribeAllStream(int size,int counter) {
        if(!isChatOnly){
            if (streams == null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "subscribeAllStream failed:");
                return;
            }
            for (int n = counter; n < size; n++) {
                try {
                    totalStreamSubscriberCount = streams.length();
                    // A false result stops the whole remaining batch, not just this entry.
                    if (!checkAvailableStream(n, totalStreamSubscriberCount)) {
                        return;
                    }
                    JSONObject jsonStream = streams.getJSONObject(n);
                    EnxStream stream = EnxStream.parseJson(jsonStream, enxSignaling,mEnxStreamObserver);
                    // Entries without an id are skipped. Entries are keyed by id, so a repeated id
                    // replaces the earlier remote stream.
                    if (stream.getId() != null) {
                        stream.setLocal(false);
                        stream.enxRoom = this;
                        stream.setRemoteStreamJsonObject(jsonStream);
                        mRemoteStream.put(stream.getId(), stream);
                        triggerStreamAdded(stream);
                        mEnxUtilityManager.d(EnxConstant.LogId, "triggerStreamAdded :");
                    }
                } catch (Exception e) {
                    // A malformed entry is logged and the loop moves on to the next stream.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The proximity "near" state keeps the wake lock and hides video. PowerManager wake locks are
     * reference-counted by default, so isHeld() stops repeated near events from stacking
     * acquisitions that one release would not undo.
     */
    protected void onSensorNearState() {
        try{
            if(!wl.isHeld()){
                wl.acquire();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Only when proximity handling is on and the user hasn't muted video. This way the sensor
        // never overrides the user's own mute choice.
        if(proximitySensor && !isVideoMute){  //Mute
           requestToMuteVideo(true);
        }
    }

    protected void onSensorFarState() {
        try{
            if(wl.isHeld()){
                wl.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(proximitySensor && !isVideoMute){  //unmute
            requestToMuteVideo(false);
        }
    }
    /**
     * The track is enabled at once. Capture restarts 100 ms later on the main thread at the
     * maximum supported size and current frame rate, and only then is the publisher resolution
     * applied.
     */
    protected void startCapture() {
        if (!isAudioOnlyRoom) {
            if (publishedStream != null && publishedStream.getMedia() != null && publishedStream.getMedia().videoTracks.size() > 0) {
                publishedStream.getMedia().videoTracks.get(0).setEnabled(true);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mVideoCapturer != null) {
                                mVideoCapturer.startCapture(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                            }
                            setPublisherResolution();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }
    }
    /**
     * Mirrors startCapture: the track goes dark at once, and the capturer and local stats timer
     * stop 100 ms later on the main thread.
     */
    protected void stopCapture() {
        if (!isAudioOnlyRoom) {
            if (publishedStream != null && publishedStream.getMedia() != null && publishedStream.getMedia().videoTracks.size() > 0) {
                publishedStream.getMedia().videoTracks.get(0).setEnabled(false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mVideoCapturer != null) {
                                stopLocalStas();
                            }
                            mVideoCapturer.stopCapture();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }
    }

    private void stopLocalStas() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /**
     * Takes down every local published stream. publishedStream then gets lMS back and an empty id,
     * so it can be published again.
     */
    private void releaseFloor() {
        try {
            // Iterating a ConcurrentHashMap key set never throws ConcurrentModificationException,
            // even if entries change meanwhile.
            for (String key : mLocalStream.keySet()) {
                EnxStream stream = mLocalStream.get(key);
                if (stream != null && stream.isLocal() && stream.getMedia() != null) {
                    if (stream.pc != null) {
                        stream.pc.removeStream(lMS);
                    }
                    streamRemoved(stream, true);
                    if (recorder != null) {
                        recorder.stop();
                    }
                }
            }
            publishedStream.setMedia(lMS);
            publishedStream.setId("");
            mLocalStream.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes only the local stream whose key matches the canvas id, ignoring case. The canvas
     * stream gets its media back and an empty id for a later publish.
     */
    protected void unPublishCanvas() {
        try {
            for (String key : mLocalStream.keySet()) {
                if (key.equalsIgnoreCase(canvasStream.getId())) {
                    EnxStream stream = mLocalStream.get(key);
                    if (stream != null && stream.isLocal() && stream.getMedia() != null) {
                        streamRemoved(stream, true);
                        canvasStream.setMedia(canvasMediaStream);
                        canvasStream.setId("");
                        mLocalStream.remove(key);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void processFloorRequest(String floorRequest, String requestorClientId) {
        // The requester is stored before signaling so a later reply can refer to the same client.
        processClientId = requestorClientId;
        enxSignaling.processFloorRequest(floorRequest, requestorClientId);
    }

    private JSONObject getJsonObject(String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg", msg);
            data.put("result", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Error payloads carry "errorCode". Info payloads use "result" instead, so observers read
     * different keys.
     */
    private JSONObject getCustomJsonObject(String msg, int errorCode, String desc) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg", msg);
            data.put("errorCode", errorCode);
            data.put("desc", desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private JSONObject getInfoJsonObject(String msg, int code, String desc) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg", msg);
            data.put("result", code);
            data.put("desc", desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * One-shot, 5 s after scheduling, and only if publishTimer was created beforehand. Stats must
     * be parsed before the log is built because parsing fills the address fields it sends.
     */
    private void sendPublishLogs() {
        if (publishTimer != null) {
            publishTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    pc_local.getStats(new StatsObserver() {
                        @Override
                        public void onComplete(StatsReport[] statsReports) {
                            parseStatReports(statsReports);
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamPublishSuccess(EnxRoom.this, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                                publishTimer.cancel();
                                publishTimer = null;
                            }
                        }
                    }, null);
                }
            }, 5000);
        }
    }

    /**
     * The timer is cancelled only when isRemove is true, so several subscribe logs can share one
     * subscribeTimer until the last one.
     */
    private void sendSubscribeLogs(final PeerConnection pcObject, final String streamId, final boolean isRemove) {
        if (subscribeTimer != null) {
            subscribeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (pcObject == null) {
                        return;
                    }
                    pcObject.getStats(new StatsObserver() {
                        @Override
                        public void onComplete(StatsReport[] statsReports) {
                            parseStatReports(statsReports);
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamSubscribeSuccess(EnxRoom.this, streamId, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                                if (subscribeTimer != null && isRemove) {
                                    subscribeTimer.cancel();
                                    subscribeTimer = null;
                                }
                            }
                        }
                    }, null);
                }
            }, 5000);
        }
    }

    /**
     * If a report repeats a value name, the last value wins.
     */
    private Map<String,String> getReportMap(StatsReport sr){
        Map<String,String> reportMap = new HashMap<String, String>();
        for(StatsReport.Value v: sr.values){
            reportMap.put(v.name,v.value);
        }
        return reportMap;
    }

    /**
     * Only the active candidate pair updates the addresses. If none is active, the values from the
     * previous report are kept.
     */
    private void parseStatReports(StatsReport[] reports) {
        for (StatsReport report : reports) {
            String type = report.type;
            if (type.equals("googCandidatePair")) {
                Map<String, String> reportMap = getReportMap(report);
                String active = reportMap.get("googActiveConnection");
                if (active != null && active.equals("true")) {
                    for (StatsReport.Value value : report.values) {
                        if (value.name.equalsIgnoreCase("googLocalAddress") && value.value != null) {
                            googLocalAddress = value.value.toString();
                        }
                        if (value.name.equalsIgnoreCase("googRemoteAddress") && value.value != null) {
                            googRemoteAddress = value.value.toString();
                        }
                    }
                }
            }
        }
    }

    private JSONObject sendNegotiatedCodec() {
        JSONObject codecData = new JSONObject();
        try {
            JSONObject audio = new JSONObject();
            // Audio is always logged as opus. Video uses the stored codec name.
            audio.put("codec", "opus");
            codecData.put("audio", audio);
            JSONObject video = new JSONObject();
            video.put("codec", loggingVideoCodecName);
            codecData.put("video", video);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return codecData;
    }

    /**
     * Each stored bound is checked by area against the new range. Example: new min 320x240 (76800)
     * and max 1280x720 (921600). A stored min of 160x120 (19200) lies outside, so it is replaced
     * and event 1184 is reported. An in-range stored bound is kept. Zero means unset and the new
     * value is taken.
     */
    private void handleResolutions(int minWidth, int minHeight, int maxWidth, int maxHeight) {

        int userResMinValue = minWidth * minHeight;
        int userResMaxValue = maxWidth * maxHeight;
        if (mMinWidth != 0 && mMinHeight != 0) {
            int previousMaxValue = mMinWidth * mMinHeight;
            if (previousMaxValue < userResMinValue || previousMaxValue > userResMaxValue) {
                mMinWidth = minWidth;
                mMinHeight = minHeight;

                reportEventInfo("user video resolution invalid range", 1184, "");
            }
        } else {
            mMinWidth = minWidth;
            mMinHeight = minHeight;
        }

        if (mMaxWidth != 0 && mMaxHeight != 0) {
            int previousMaxValue = mMaxWidth * mMaxHeight;
            if (previousMaxValue < userResMinValue || previousMaxValue > userResMaxValue) {
                mMaxWidth = maxWidth;
                mMaxHeight = maxHeight;

                reportEventInfo("user video resolution invalid range", 1184, "");
            }
        } else {
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
        }


        //Quality controller
        EnxCaptureQualityController qualityController = new EnxCaptureQualityController();
        // The controller result is read as [width, height, frameRate], adapted from mMaxWidth and
        // the server bandwidth.
        List<Object> qualityInfo = qualityController.adaptOutputFormat(mMaxWidth, mServerMaxVideoBW);
        mMaxWidth = Integer.parseInt(qualityInfo.get(0).toString());
        mMaxHeight = Integer.parseInt(qualityInfo.get(1).toString());

        // The frame rate only ever rises here, except for a cap of 23 when isVideoResolution is
        // set. Example: current 15 and controller 30 give 23 with the flag, 30 without.
        if(isVideoResolution && Math.max(mFrameRate,Integer.parseInt(qualityInfo.get(2).toString())) > 23){
            mFrameRate = 23;
        }else{
            mFrameRate = Math.max(mFrameRate,Integer.parseInt(qualityInfo.get(2).toString()));
        }

        // publishedStream must already exist. There is no catch here, so a null throws to the
        // caller.
        publishedStream.mMinWidth = mMinWidth;
        publishedStream.mMinHeight = mMinHeight;
        publishedStream.mMaxWidth = mMaxWidth;
        publishedStream.mMaxHeight = mMaxHeight;


        if (mVideoSource != null) {
            mVideoSource.adaptOutputFormat(mMaxWidth, mMaxHeight, mFrameRate);
        }
    }

    /**
     * Caps the max size by quality: HD 1280x720, SD 640x480, any other value 352x288. Caps only
     * lower the size, never raise it. A missing "quality" key throws, is caught, and leaves
     * everything unchanged.
     */
    private void gettingPublishVideoQuality(JSONObject jsonObject) {
        try {
            quality = jsonObject.getString("quality");

            if (quality.equalsIgnoreCase("HD")) {
                if (mMaxWidth > 1280) {
                    mMaxWidth = 1280;
                }
                if (mMaxHeight > 720) {
                    mMaxHeight = 720;
                }
            } else if (quality.equalsIgnoreCase("SD")) {
                if (mMaxWidth > 640) {
                    mMaxWidth = 640;
                }
                if (mMaxHeight > 480) {
                    mMaxHeight = 480;
                }
            } else {
                if (mMaxWidth > 352) {
                    mMaxWidth = 352;
                }
                if (mMaxHeight > 288) {
                    mMaxHeight = 288;
                }
            }

            //Quality controller
            EnxCaptureQualityController qualityController = new EnxCaptureQualityController();
            List<Object> qualityInfo = qualityController.adaptOutputFormat(mMaxWidth, mServerMaxVideoBW);
            mMaxWidth= Integer.parseInt(qualityInfo.get(0).toString());
            mMaxHeight = Integer.parseInt(qualityInfo.get(1).toString());

            if(isVideoResolution && Math.max(mFrameRate,Integer.parseInt(qualityInfo.get(2).toString())) > 23){
                mFrameRate = 23;
            }else{
                mFrameRate = Math.max(mFrameRate,Integer.parseInt(qualityInfo.get(2).toString()));
            }

            publishedStream.mMaxWidth = mMaxWidth;
            publishedStream.mMaxHeight = mMaxHeight;

            if (mVideoSource != null) {
                mVideoSource.adaptOutputFormat(mMaxWidth, mMaxHeight, mFrameRate);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    protected void setEnxStreamEventInfo(String eventInfo, int result, String desc) {
        reportEventInfo(eventInfo, result, desc);
    }

    protected void setEnxStreamEventError(String msg, int errorCode, String errorDesc) {

        reportEventError(msg, errorCode, errorDesc);
    }

    /**
     * Observer callbacks are posted to the UI thread. They are dropped when no activity is
     * attached, and the observer is checked when the post runs, not when it is posted.
     */
    private void reportEventError(final String msg, final int errorCode, final String errorDesc) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventError(getCustomJsonObject(msg, errorCode, errorDesc));
                    }
                }
            });
        }
    }

    private void reportEventInfo(final String msg, final int result, final String desc) {
        if (mActivity != null) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventInfo(getInfoJsonObject(msg, result, desc));
                    }
                }
            });
        }
    }

    /**
     * Records what to restore after a reconnect: publish, plus a "subscribe" entry per current
     * stream id. Other keys already in eventState are kept. A null streams list throws after
     * "publish" is set, leaving "subscribe" unset.
     */
    private JSONObject createStateMechanismJsonObject() {
        if (eventState == null) {
            eventState = new JSONObject();
        }
        try {
            eventState.put("publish", "publish");
            JSONObject object = new JSONObject();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject object1 = streams.getJSONObject(i);
                object.put(object1.getString("id"), "subscribe");
            }
            eventState.put("subscribe", object);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventState;
    }

    /**
     * Restores state after reconnect and republishes. eventState must be non-null, otherwise
     * everything here is skipped via the catch.
     */
    private void resetEventState() {
        try {
            eventState.put("publish", "publish");
            JSONObject object = new JSONObject();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject object1 = streams.getJSONObject(i);
                object.put(object1.getString("id"), "subscribe");
            }
            eventState.put("subscribe", object);


            mEnxUtilityManager.d(EnxConstant.LogId, "resetEventState : " + eventState);

            // A recording that was running is started again. Its marker is reset first, then
            // startRecord runs.
            if (eventState.has("startrecord") && (eventState.getString("startrecord").equalsIgnoreCase("recording") || eventState.getString("startrecord").equalsIgnoreCase("recording_in_progress"))) {
                eventState.put("startrecord", "startrecord");
                startRecord();
            }


            // The mute state is applied before publish runs below, so it is already set on the
            // stream when publishing.
            if (eventState.has("self_mute_audio") && eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                JSONObject data = new JSONObject();
                data.put("status", false);
                data.put("moderator", "");
                data.put("moderatorId", "");
                publishedStream.hardMuteAudioRemotely(true, data, "");
            } else if (eventState.has("self_mute_audio") && eventState.getString("self_mute_audio").equalsIgnoreCase("self_muted_audio")) {

                // The flag marks this mute as a restore from before the reconnect.
                reconnect_Flag_SelfMute = true;
                publishedStream.muteAudio(true);
            }

            publish(publishedStream);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only when payload.urlDetails.url exists. A urlDetails value that is not an object
     * throws, and the catch returns false.
     */
    private boolean validateLiveRecordingConfig(JSONObject payload) {
        try {
            if (payload
                    .has("urlDetails")) {
                JSONObject urlDetails = payload
                        .getJSONObject("urlDetails");
                if (urlDetails.has("url")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both rtmpDetails.rtmpUrl and urlDetails.url must exist. Otherwise the result is false.
     */
    private boolean validateStreamingConfig(JSONObject payload) {
        try {
            if (payload
                    .has("rtmpDetails")
                    && payload
                    .has("urlDetails")) {
                JSONObject rtmpDetails = payload
                        .getJSONObject("rtmpDetails");
                JSONObject urlDetails = payload
                        .getJSONObject("urlDetails");
                if (rtmpDetails.has("rtmpUrl") && urlDetails.has("url")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
