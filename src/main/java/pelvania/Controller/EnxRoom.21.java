package pelvania.Controller;

import android.app.Activity;
import com.enablex.vad.EnxVadConfig;
import com.enablex.vad.EnxVadObserver;
import com.enablex.vad.EnxVoiceRecorder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnxRoom implements EnxSignalingObserver {

    /**
     * Each entry is an onUploadStart payload plus "isBroadcast" and, when recipients were given,
     * "clientIdList". onReceiveFile looks the entry up by "upJobId" to learn who gets the finished
     * file.
     */
    private List<JSONObject> uploadsInProgress;
    private EnxFileShare fileShare;
    private boolean isAllUploadCancelled = false;
    private EnxUtilityManager mEnxUtilityManager = null;
    private EnxSignaling enxSignaling;
    private EnxVoiceRecorder recorder;
    private EnxVadConfig config;
    private String mRole;
    private EnxStream publishedStream;
    protected JSONObject eventState;
    protected boolean isAsideRoom;
    protected boolean isBreakoutRoom;

    protected volatile Activity mActivity;

    private EnxVadObserver mEnxVadObserver;
    private EnxFileShareObserver mEnxFileShareObserver;
    private EnxMuteRoomObserver mEnxMuteRoomObserver;
    private EnxFaceXObserver mEnxFaceXObserver;
    private EnxChairControlObserver mEnxChairControlObserver;
    private EnxRoomObserver mEnxRoomObserver;

    /**
     * Defaults for initVad. 160 samples at 16 kHz make 10 ms frames. Silence and voice must each
     * last 500 ms before they are reported.
     */
    private EnxVadConfig.SampleRate DEFAULT_SAMPLE_RATE = EnxVadConfig.SampleRate.SAMPLE_RATE_16K;
    private EnxVadConfig.FrameSize DEFAULT_FRAME_SIZE = EnxVadConfig.FrameSize.FRAME_SIZE_160;
    private EnxVadConfig.Mode DEFAULT_MODE = EnxVadConfig.Mode.VERY_AGGRESSIVE;
    private int DEFAULT_SILENCE_DURATION = 500;
    private int DEFAULT_VOICE_DURATION = 500;
    /**
     * Throttle state for the VAD notices. A count rises on the UI thread and is compared against
     * result × 70 for speech or result × 500 for noise. Each notice multiplies result by the base;
     * after two notices, the count, exponent and result are reset.
     */
    private int speechDetectedCount = 0;
    private int noiseDetectedCount = 0;
    private int baseforSpeech = 3;
    private int baseforNoise = 4;
    private int exponentForSpeechDedector = 2;
    private long resultForSpeechDedector = 1L;
    private int exponentForNoiseDedector = 2;
    private long resultForNoiseDedector = 1L;

    /**
     * Registers the file-share callbacks. isBroadcast and clientIdList are the recipients used for
     * the start notice. The finished-file notice instead takes its recipients from the stored
     * upload entry.
     */
    private void setFileUploadListener(boolean isBroadcast, List < String > clientIdList) {
        if (fileShare != null) {

            fileShare.setUploadListener(new EnxFileShare.FileUploadListener() {

                @Override
                public void onReceiveFile(final String data) {
                    mEnxUtilityManager.d("onReceiveFile", data);
                    try {
                        JSONObject responsedata = new JSONObject(data);

                        // The observer is told on the UI thread, while the notice to the other
                        // clients is sent from the current thread below. There is no ordering
                        // between the two.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reportSuccessEventLogs(
                                    "0000",
                                    "event_file_shared_success",
                                    "Upload file success");
                                if (mEnxFileShareObserver != null) {
                                    try {
                                        JSONObject res = fileDetails(responsedata.optJSONObject("uploadInfo"), "fs-file-available");
                                        res.put("upJobId", responsedata.optInt("upJobId"));
                                        mEnxFileShareObserver.onFileUploaded(res);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        // This tags the uploadInfo object from the response in place. Only that
                        // inner object is sent, not the whole response.
                        JSONObject object = responsedata.optJSONObject("uploadInfo");
                        object.put("type", "fs-file-available");

                        // The first entry whose "upJobId" matches as a string, ignoring case,
                        // decides the recipients. If nothing matches, no "fs-file-available"
                        // notice is sent, but the entry is still removed below.
                        if (uploadsInProgress.size() > 0) {
                            for (int i = 0; i < uploadsInProgress.size(); i++) {
                                if (uploadsInProgress.get(i).optString("upJobId").equalsIgnoreCase(responsedata.optString("upJobId"))) {
                                    boolean isBroadcast = uploadsInProgress.get(i).optBoolean("isBroadcast");
                                    if (isBroadcast) {
                                        sendFileData(object, isBroadcast, null);
                                    } else {
                                        List < String > clientidList = new ArrayList < >();
                                        JSONArray clientArray = uploadsInProgress.get(i).optJSONArray("clientIdList");
                                        if (clientArray != null) {
                                            for (int j = 0; j < clientArray.length(); j++) {
                                                clientidList.add(clientArray.get(j).toString());
                                            }
                                        }
                                        sendFileData(object, isBroadcast, clientidList);
                                    }
                                    break;
                                }
                            }
                        }
                        removeFromUploadList(responsedata);
                        mEnxUtilityManager.d("onReceiveFile", responsedata.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUploadFailed(final String data) {
                    mEnxUtilityManager.d("onUploadFailed", data);
                    // While this flag is set by a cancel-all, failures are dropped without logging
                    // an error or telling the observer.
                    if (isAllUploadCancelled) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reportErrorEventLogs(
                                "0000", "event_file_shared_failed", "Failed to upload file");
                            if (mEnxFileShareObserver != null) {
                                try {
                                    JSONObject errorData = new JSONObject(data);
                                    mEnxFileShareObserver.onFileUploadFailed(errorData.optJSONObject("uploadInfo"));
                                    // The failed upload is removed from the list only when an
                                    // observer is set.
                                    removeFromUploadList(errorData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onUploadStart(JSONObject data) {

                    mEnxUtilityManager.d("onUploadStart", data.toString());
                    try {
                        if (data.has("result")) {
                            // Results 1185 and 5100 are reported as errors and stop the upload
                            // flow here. No start notice is sent and nothing is tracked.
                            if (data.optInt("result") == 1185) {
                                reportEventError(
                                    data.optString("msg"),
                                    data.optInt("result"),
                                    "");
                                return;
                            } else if (data.optInt("result") == 5100) {
                                reportEventError(
                                    data.optString("msg"),
                                    data.optInt("result"),
                                    "Failed to upload file or uploaded file is corrup");
                                return;
                            }
                        }

                        // This builds the array-like wrapper
                        // {"data":{"0":uploadInfo,"length":1},"type":"fs-upload-started"} and
                        // sends it to the recipients given to setFileUploadListener.
                        JSONObject datar = new JSONObject();
                        JSONObject data0 = new JSONObject();

                        data0.put("0", data.optJSONObject("uploadInfo"));

                        data0.put("length", 1);
                        datar.put("data", data0);
                        datar.put("type", "fs-upload-started");

                        sendFileData(datar, isBroadcast, clientIdList);

                        mEnxUtilityManager.d("onUploadStart", datar.toString());

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxFileShareObserver != null) {
                                    mEnxFileShareObserver.onInitFileUpload(data.optJSONObject("uploadInfo"));
                                    try {
                                        data.put("isBroadcast", isBroadcast);
                                        if (clientIdList != null && clientIdList.size() > 0) {
                                            JSONArray jsonArray = new JSONArray();
                                            for (int i = 0; i < clientIdList.size(); i++) {
                                                jsonArray.put(clientIdList.get(i));
                                            }
                                            data.put("clientIdList", jsonArray);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The upload is recorded only when an observer is set. Without
                                    // one, onReceiveFile finds no entry and sends no
                                    // "fs-file-available" notice.
                                    uploadsInProgress.add(data);
                                }

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onUploadCancelled(JSONObject data) {
                    mEnxUtilityManager.d("onUploadCancelled", data.toString());
                    // Nothing is tracked or cleared when no observer is set.
                    if (mEnxFileShareObserver != null) {
                        // The exact description, ignoring case, marks a cancel-all. It empties the
                        // tracking list and silences later failure callbacks. Any other cancel
                        // removes a single entry.
                        if (data.optString("description").equalsIgnoreCase("Cancelled all uploads")) {
                            uploadsInProgress.clear();
                            isAllUploadCancelled = true;
                        } else {
                            removeFromUploadList(data);
                        }
                        mEnxFileShareObserver.onFileUploadCancelled(data);
                    }
                }
            });
        }
    }

    /**
     * The observer is stored even when the room is not connected. In that case error 5086 is
     * reported and no ping is sent.
     */
    public void pingBack(EnxFaceXObserver mObserver) {
        mEnxFaceXObserver = mObserver;
        if (isConnected()) {
            if (enxSignaling != null) {
                enxSignaling.pingBack();
            }
        } else {
            reportEventError(
                "Room is not connected",
                5086,
                "End-Point application is not connected to a Room");
        }
    }

    /**
     * Forwarded only while connected and signaling exists. Otherwise error 5086 is reported.
     */
    public void startClientUsage(org.json.JSONObject data) {
        if (isConnected()) {
            if (enxSignaling != null) {
                enxSignaling.startClientUsage(data);
            }
        } else {
            reportEventError(
                "Room is not connected",
                5086,
                "End-Point application is not connected to a Room");
        }
    }

    /**
     * Forwarded only while connected and signaling exists. Otherwise error 5086 is reported.
     */
    public void stopClientUsage(org.json.JSONObject data) {
        if (isConnected()) {
            if (enxSignaling != null) {
                enxSignaling.stopClientUsage(data);
            }
        } else {
            reportEventError(
                "Room is not connected",
                5086,
                "End-Point application is not connected to a Room");
        }
    }

    private void initVad() {
        config = EnxVadConfig.newBuilder().setSampleRate(DEFAULT_SAMPLE_RATE).setFrameSize(
            DEFAULT_FRAME_SIZE).
        setMode(DEFAULT_MODE).setSilenceDurationMillis(DEFAULT_SILENCE_DURATION).
        setVoiceDurationMillis(DEFAULT_VOICE_DURATION).build();

        // Observer callbacks are throttled: each one fires only when the detection count reaches a growing threshold
        recorder = new EnxVoiceRecorder(new EnxVoiceRecorder.Listener() {
            @Override
            public void onSpeechDetected() {
                // A speech detection puts the noise throttle back to its first threshold, so noise
                // counts only build up over an unbroken run of noise detections.
                noiseDetectedCount = 0;
                resultForNoiseDedector = 1;
                exponentForNoiseDedector = 2;
                // The notice is built only when a stream is published and isAudioActive() returns
                // true. Otherwise this detection just resets the noise counters.
                if (publishedStream != null && publishedStream.isAudioActive()) {
                    try {
                        final org.json.JSONObject jObject = new org.json.JSONObject();
                        jObject.put("result", 0);
                        jObject.put("msg", "Audio is muted, Please unmute");

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxVadObserver != null) {
                                    speechDetectedCount++;
                                    // Worked example: the first notice comes at count 70 (1×70),
                                    // after which the multiplier becomes 3. The second comes at
                                    // 210 (3×70), the exponent reaches 0, and the count restarts
                                    // with the multiplier at 3. From then on, notices come at 210
                                    // and then 630 (9×70) after each restart. The check uses
                                    // equality, which works because the count only ever grows by
                                    // one.
                                    if (speechDetectedCount == (resultForSpeechDedector * 70)) {
                                        resultForSpeechDedector *= baseforSpeech;
                                        exponentForSpeechDedector--;
                                        if (exponentForSpeechDedector == 0) {
                                            exponentForSpeechDedector = 2;
                                            speechDetectedCount = 0;
                                            resultForSpeechDedector = 3;
                                        }
                                        mEnxVadObserver.onSpeechDetected(jObject);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNoiseDetected() {
                // A noise detection puts the speech throttle back to its first threshold, so
                // speech counts only build up over an unbroken run of speech detections.
                speechDetectedCount = 0;
                resultForSpeechDedector = 1;
                exponentForSpeechDedector = 2;
                // The notice is built only when a stream is published and isAudioActive() returns
                // false. Otherwise this detection just resets the speech counters.
                if (publishedStream != null && !publishedStream.isAudioActive()) {
                    try {
                        final org.json.JSONObject jObject = new org.json.JSONObject();
                        jObject.put("result", 0);
                        jObject.put("msg", "Too much Noise, Mute your audio");

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxVadObserver != null) {
                                    noiseDetectedCount++;
                                    // Worked example: the first notice comes at count 500, after
                                    // which the multiplier becomes 4. The second comes at 2000
                                    // (4×500), and the count restarts with the multiplier at 8.
                                    // From then on, notices come at 4000 (8×500) and then 16000
                                    // (32×500) after each restart.
                                    if (noiseDetectedCount
                                        == (resultForNoiseDedector * 500)) {
                                        resultForNoiseDedector *= baseforNoise;
                                        exponentForNoiseDedector--;
                                        if (exponentForNoiseDedector == 0) {
                                            exponentForNoiseDedector = 2;
                                            noiseDetectedCount = 0;
                                            resultForNoiseDedector = 8;
                                        }
                                        mEnxVadObserver.onNoiseDetected(jObject);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, config);
    }

    /**
     * This is ignored until initVad has created the recorder, and the given config is not kept for
     * later. Its fields are copied into a new config.
     */
    public void updateVadConfig(EnxVadConfig config) {
        if (recorder != null) {
            this.config = EnxVadConfig.newBuilder().setSampleRate(config.getSampleRate()).setFrameSize(
                config.getFrameSize()).
            setMode(config.getMode()).setSilenceDurationMillis(config.getSilenceDurationMillis()).
            setVoiceDurationMillis(config.getVoiceDurationMillis()).build();

            recorder.updateConfig(this.config);
        }
    }

    /**
     * In breakout and aside rooms, and while a reconnect is in progress, streams are subscribed
     * directly and the app gets no onStreamAdded. getString may throw, and that is caught below.
     */
    private void triggerStreamAdded(final EnxStream stream) {
        try {
            if (isBreakoutRoom || isAsideRoom) {
                subscribe(stream);
            } else if (eventState != null && eventState.has("reconnect") &&
                eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")) {
                subscribe(stream);
            } else {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxRoomObserver != null) {
                                mEnxRoomObserver.onStreamAdded(stream);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This needs a published stream, and the chat payload is handed to it unchanged.
     */
    private void triggerChatAdded(org.json.JSONObject source) {
        publishedStream.receivedData(source);
    }

    /**
     * Like the other floor triggers below, this runs the callback on the UI thread. The event is
     * dropped when there is no activity or no chair-control observer.
     */
    private void triggerReceivedFloorRequest(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorRequestReceived(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeProcessFloorRequest(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onProcessFloorRequested(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeFloorRequest(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorRequested(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeFloorCancel(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorCancelled(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeFloorFinish(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorFinished(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerGrantSuccess(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onGrantedFloorRequest(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerDenySuccess(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onDeniedFloorRequest(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerReleasedSuccess(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onReleasedFloorRequest(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerCancelledSuccess(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onCancelledFloorRequest(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerFinishedSuccess(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFinishedFloorRequest(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerInviteFloorSentSuccess(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onACKInviteToFloorRequested(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerInvitedToFloorAccess(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onInviteToFloorRequested(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerInvitedFloorReceive(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onInvitedForFloorAccess(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerInvitedFloorCancel(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onCanceledFloorInvite(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerInvitedFloorRejected(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onRejectedInviteFloor(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcceptedInviteFloor(final org.json.JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onAcceptedFloorInvite(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Moderators get the room marked "mutedroom", their own audio muted, and are always notified.
     * Other roles are notified only when hardMuteAudioRemotely returns true. eventState and
     * publishedStream must be set, and any exception is caught.
     */
    private void triggerHardMuteRoom(final org.json.JSONObject jsonObject) {
        try {
            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                eventState.put("muteroom", "mutedroom");
                publishedStream.muteAudioForModerator(true);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardMute(jsonObject);
                            }
                        }
                    });
                }
            } else if (publishedStream.hardMuteAudioRemotely(false, jsonObject, "")) {
                // This records the hard mute so later state checks can tell it apart from a self
                // mute.
                eventState.put("self_mute_audio", "hard_mute_audio");
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardMute(jsonObject);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
