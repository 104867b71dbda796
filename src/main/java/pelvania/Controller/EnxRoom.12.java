package pelvania.Controller;

import android.app.Activity;
import org.json.JSONObject;

/**
 * Room controller. This section holds the acknowledgement and event callbacks
 * that parse incoming signaling JSON and forward it to the room observers.
 */
public class EnxRoom implements EnxSignalingObserver {
    private static final String STATS_DETAILS = "details";

    private String externalIp = "";

    private EnxSignaling enxSignaling;
    protected boolean isFirstTimemaxTalkerCount;
    /**
     * Only talkerCountByUser starts at -1, meaning the user has not chosen a count; the other two
     * start at 0.
     */
    private int videoTalkerCount, audioTalkerCount, talkerCountByUser = -1;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxUtilityManager mEnxUtilityManager = null;

    private String mClientId = null;
    private EnxCanvasObserver mEnxCanvasObserver;
    protected volatile Activity mActivity;
    /**
     * <p>Objective - This method called when room recieve an acknowledgement in the room.</P>
     */
    @Override
    public void onAcknowledgeInRoom(Object... args) {
        try {
            JSONObject response = (JSONObject) args[0];
            // result (0-success, 1-fail)
            String result = response.getString("result");
            String msg = response.getString("msg");

            // Without connectedIP the previous value is kept, which is "" until an acknowledgement
            // supplies one.
            if (response.has("connectedIP"))
                externalIp = response.getString("connectedIP");

            // Only the string "0" counts as success; any other result passes the raw response on
            // as a room error.
            if (result.equalsIgnoreCase("0")) {
                mEnxUtilityManager.d(EnxConstant.LogId, "Token Acknowledged");
            } else {
                mEnxUtilityManager.d(EnxConstant.LogId, "Token Acknowledged failed: " + msg);
                onRoomErrorInRoom(response, 0);
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing key or a non-JSON argument, is reported as a
            // synthetic error with result "1161".
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", "Token Acknowledged Failed");
                jsonObject.put("result", "1161");
                onRoomErrorInRoom(jsonObject, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "Token Acknowledge failed: " + e.getMessage());
        }
    }

    /**
     * Payload of the last canvas or annotation start; null when none is recorded.
     */
    private JSONObject canvasJsonObject = null;

    private boolean localCanvasStarted = false;

    protected JSONObject eventState = null;

    private int mServerMaxVideoBW;
    private int mSelfMaxBW;
    protected boolean isAudioOnlyRoom;

    // room specific variable
    private EnxStream publishedStream;

    private EnxAnnotationObserver mEnxAnnotationObserver;

    /**
     * <p>Objective - This method called when room recieve start recording acknowledgement.</P>
     */
    @Override
    public void onAcknowledgeStartRecording(Object... args) {
        try {
            if (args[0] != null) {
                // The first argument is the success reply and the second the failure reply.
                // eventState must be set beforehand; if it is null, the put throws and the
                // acknowledgement is never forwarded.
                eventState.put("startrecord", "recording");
                reportSuccessEventLogs("0000", "event_start_recording_success", "Recording Started");
                triggerAcknowledgeRecordingStart((JSONObject) args[0]);
            } else if (args[1] != null) {
                triggerAcknowledgeRecordingStart((JSONObject) args[1]);
                // A failed start leaves the state at the idle value "startrecord".
                eventState.put("startrecord", "startrecord");
                mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR, "event_start_recording_failed", (JSONObject) args[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * <p>Objective - This method called when room rececive stop recording acknowledgement.</P>
     */
    @Override
    public void onAcknowledgeStopRecording(Object... args) {
        try {
            if (args[0] != null) {
                triggerAcknowledgeRecordingStop((JSONObject) args[0]);
                reportSuccessEventLogs("0000", "event_stop_recording_success", "Recording Stopped");
                eventState.put("startrecord", "startrecord");
            } else if (args[1] != null) {
                // A failed stop means recording continues, so the state goes back to "recording".
                eventState.put("startrecord", "recording");
                triggerAcknowledgeRecordingStop((JSONObject) args[1]);
                mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR, "event_stop_recording_failed", (JSONObject) args[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onAcknowledgeHardUnMuteVideo(Object... args) {
        try {
            triggerAcknowledgeHardUnMutedVideo((JSONObject) args[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeHardUnMuteVideoInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSwitchPublishMediaCodec(Object... args) {
        try {
            triggerAcknowledgeSwitchPublishMediaCodec((JSONObject) args[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeHardUnMuteVideoInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSelfBandwidthAlert(Object... args) {
        try {
            triggerAcknowledgeSelfBandwidthAlert((JSONObject) args[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "triggerAcknowledgeSelfBandwidthAlert: " + (JSONObject) args[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * <p>Objective - This method called when room get canvas start notification.</P>
     */
    @Override
    public void onCanvasStarted(Object... args) {
        try {
            // Kept so the later stop can read its canvasType and result.
            canvasJsonObject = (JSONObject) args[0];

            // optString yields an empty string for a missing canvasType, so such payloads reach
            // the final else and are forwarded as canvas starts.
            String canvasType = canvasJsonObject.optString("canvasType");
            if (canvasType != null) {
                if (canvasType.equalsIgnoreCase("annotation")) {
                    // An annotation start counts as our own acknowledgement only when eventState
                    // already says "annotations_started"; any other start is forwarded as a remote
                    // notification.
                    if (eventState != null && eventState.has("annotations")) {
                        if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {

                            if (canvasJsonObject.getInt("result") == 0) {
                                reportSuccessEventLogs("0000", "event_start_annotation_success", "Annotation started", "Annotation started With :" + canvasJsonObject.get("clientId"));
                            } else {
                                reportErrorEventLogs("0000", "event_start_annotation_failed", "Annotation failed", "Annotation failed With :" + canvasJsonObject.get("clientId"));
                            }

                            //start annotation can only be local
                            if (mActivity != null) {
                                // Observer callbacks run on the UI thread. Without an activity the
                                // local acknowledgement is dropped, although the event log has
                                // already been written.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEnxAnnotationObserver.onStartAnnotationAck(getJsonObject("success"));
                                    }
                                });
                            }
                        } else
                            triggerAnnotationStarted(canvasJsonObject);
                    } else
                        triggerAnnotationStarted(canvasJsonObject);
                } else if (canvasType.equalsIgnoreCase("canvas")) {
                    // localCanvasStarted tells our own canvas start apart from another
                    // participant's, which is forwarded instead.
                    if (localCanvasStarted) {
                        if (canvasJsonObject.getInt("result") == 0) {
                            reportSuccessEventLogs("0000", "event_start_canvas_success", "Canvas started", "Canvas started With :" + canvasJsonObject.get("clientId"));
                        } else {
                            reportErrorEventLogs("0000", "event_start_canvas_failed", "Canvas failed", "Canvas failed With :" + canvasJsonObject.get("clientId"));
                        }

                        //start canvas can only be local
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEnxCanvasObserver.onStartCanvasAck(getJsonObject("success"));
                                }
                            });
                        }
                    } else
                        triggerCanvasStarted(canvasJsonObject);
                } else {
                    triggerCanvasStarted(canvasJsonObject);
                }
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onCanvasStartedInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * <p>Objective - This method called when room gets canvas stopped notification </P>
     */
    @Override
    public void onCanvasStopped(Object... args) {
        try {
            // Stop reuses the payload saved by onCanvasStarted, not this method's arguments. With
            // no saved start, the whole stop is ignored, including the bandwidth restore below.
            if (canvasJsonObject != null) {
                String canvasType = canvasJsonObject.optString("canvasType");
                if (canvasType != null) {
                    if (canvasType.equalsIgnoreCase("annotation")) {
                        if (eventState != null && eventState.has("annotations")) {
                            if (canvasJsonObject.getInt("result") == 0) {
                                reportSuccessEventLogs("0000", "event_start_screenshare_success", "Stop Annotation Success", "Annotation Stopped");
                            } else {
                                reportErrorEventLogs("0000", "event_start_screenshare_failed", "Stop Annotation  failed", "Annotation Stopped");
                            }

                            if (eventState.getString("annotations").equalsIgnoreCase("annotations_stopped")) {
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the local stop paths clear the stored start
                                            // payload, and they do it on the UI thread. The rest
                                            // of this method has already read it by then. After a
                                            // remote stop it stays set until the next start
                                            // replaces it.
                                            canvasJsonObject = null;
                                            mEnxAnnotationObserver.onStoppedAnnotationAck(getJsonObject("success"));
                                        }
                                    });
                                }
                            } else
                                triggerAnnotationStopped(canvasJsonObject);
                        } else
                            triggerAnnotationStopped(canvasJsonObject);
                    } else if (canvasType.equalsIgnoreCase("canvas")) {
                        if (localCanvasStarted) {
                            if (canvasJsonObject.getInt("result") == 0) {
                                reportSuccessEventLogs("0000", "event_start_screenshare_success", "Stop Canvas success", "Canvas Stopped Success");
                            } else {
                                reportErrorEventLogs("0000", "event_start_screenshare_failed", "Stop Canvas failed", "Canvas Stopped Failed");
                            }
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEnxCanvasObserver.onStoppedCanvasAck(getJsonObject("success"));
                                        // The flag is reset only inside this runnable, so when
                                        // mActivity is null it stays true and the next canvas
                                        // start is also treated as local.
                                        localCanvasStarted = false;
                                        canvasJsonObject = null;
                                    }
                                });
                            }
                        } else
                            triggerCanvasStopped(canvasJsonObject);
                    } else {
                        triggerCanvasStopped(canvasJsonObject);
                    }
                }

                // Restores the video bandwidth cap after a canvas or annotation stop. A self cap
                // wins over the server one: mSelfMaxBW 0 with mServerMaxVideoBW 500 sends 500,
                // while mSelfMaxBW 300 sends 300.
                JSONObject object = new JSONObject();
                if (mSelfMaxBW == 0)
                    object.put("maxVideoBW", mServerMaxVideoBW);
                else
                    object.put("maxVideoBW", mSelfMaxBW);

                // The minimum and audio values are sent as strings, whereas maxVideoBW is sent as
                // an int.
                object.put("minVideoBW", "120");
                object.put("maxAudioBW", "120");
                object.put("minAudioBW", "120"); 
                updateConfiguration(object);
                mEnxUtilityManager.d(EnxConstant.LogId, "onCanvasStoppedInRoom");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStatSubscription(Object... args) {
        try {
            triggerStatsSubscription((JSONObject) args[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onStatSubscriptionInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called on the response to a set talker count request.
     */
    @Override
    public void onAcknowledgeSetTalkerCount(boolean isVideoOnly, Object... args) {
        try {
            if (args[0] != null) {
                JSONObject data = (JSONObject) args[0];
                if (data.getString("result").equalsIgnoreCase("0")) {// success
                    String totaltalkers = data.getString("numTalkers");
                    String totalVideoTalkers = "0";
                    if (!isVideoOnly) {
                        eventState.put("set_active_talker", "set_active_talker");
                        // save total talker count for some more conditions
                        talkerCountByUser = Integer.valueOf(totaltalkers);
                        // trigger ack
                        triggerAcknowledgeSetTalkerCount(data);
                        // update talker list
                        parseActiveTalkerList();

                    } else {
                        totalVideoTalkers = data.getString("numVideoTalkers");
                        // "changed_to_audio" is recorded only when no video talkers remain and the
                        // room is audio-only; every other outcome records "change_to_audio".
                        if (totalVideoTalkers.equalsIgnoreCase("0")) {if (isAudioOnlyRoom)
                            eventState.put("change_to_audio", "changed_to_audio");
                        else
                            eventState.put("change_to_audio", "change_to_audio");
                        } else {
                            eventState.put("change_to_audio", "change_to_audio");
                        }
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeSetTalkerCountInRoom: " + data);
                }
            } else {
                // The failure argument is handled like the success one, except that the audio-only
                // check below reads numTalkers.
                JSONObject data = (JSONObject) args[1];
                if (data.getString("result").equalsIgnoreCase("0")) {// success
                    String totaltalkers = data.getString("numTalkers");
                    if (!isVideoOnly) {
                        eventState.put("set_active_talker", "set_active_talker");
                        // save total talker count for some more conditions
                        talkerCountByUser = Integer.valueOf(totaltalkers);
                        // trigger ack
                        triggerAcknowledgeSetTalkerCount(data);
                        // update talker list
                        parseActiveTalkerList();

                    } else {
                        if (totaltalkers.equalsIgnoreCase("0")) {
                            if (isAudioOnlyRoom)
                                eventState.put("change_to_audio", "changed_to_audio");
                            else
                                eventState.put("change_to_audio", "change_to_audio");
                        } else {
                            eventState.put("change_to_audio", "change_to_audio");
                        }
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeSetTalkerCountInRoom: " + data);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // trigger on reponse for get active talker list
    @Override
    public void onAcknowledgeGetTalkerCount(Object... args) {
        try {
            triggerAcknowledgeGetTalkerCount((JSONObject) args[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeGetTalkerCountInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // trigger on reponse for max talker count
    @Override
    public void onAcknowledgeMaxTalkerCount(int type, Object... args) {
        try {
            // Type 0 answers the application's own request and is forwarded unchanged; other types
            // are internal and set up audio-only talker counts. A null success reply is only
            // logged.
            if (args[0] != null) {
                // 0 -> public to users, otherwise internal call
                if (type == 0) {
                    triggerAcknowledgeMaxTalkerCount((JSONObject) args[0]);
                } else { // this is internal call for audioOnly room
                    JSONObject data = (JSONObject) args[0];
                    // Set before parsing, so it is true even if maxTalkers turns out to be
                    // unparseable.
                    isFirstTimemaxTalkerCount = true;
                    int maxTalker = Integer.parseInt(data.getString("maxTalkers"));

                    // An earlier user-set count (anything but -1) wins over the server maximum.
                    // For example, user 4 with server maxTalkers 12 gives 4 audio talkers; with no
                    // user value it gives 12.
                    if (talkerCountByUser == -1)
                        talkerCountByUser = maxTalker;
                    if (isAudioOnlyRoom) {
                        mEnxUtilityManager.d(EnxConstant.LogId, "setTalkerCount: " + "setNumberOfTalker" + maxTalker + " "
                                + isAudioOnlyRoom);

                        audioTalkerCount = talkerCountByUser;
                        videoTalkerCount = 0;
                        // Sends the chosen count with a zero video count, matching the two fields
                        // set just above. This runs before the player is touched, so a null
                        // publishedStream below throws only after the request is already sent.
                        enxSignaling.setTalkerCount(talkerCountByUser,
                                talkerCountByUser,
                                0,
                                true);

                        if (publishedStream.mEnxPlayerView != null)
                            publishedStream.mEnxPlayerView.updateAudioOnlyPlayer(isAudioOnlyRoom);
                        // Mutes the camera for an audio-only room only if the user has not already
                        // muted it.
                        if (!publishedStream.muteSelfVideo)
                            publishedStream.muteSelfVideoForAudioOnly(false);
                    }
                }
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMaxTalkerCountInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * <p>Objective - This method called when stats acknowledged.</P>
     */
    @Override
    public void onAcknowledgeStats(Object... args) {
        try {
            if (args[0] != null) {
                // "Success" is matched case-insensitively. Any details other than "subscription
                // started" mark stats as unsubscribed.
                if (((JSONObject) args[0]).getString("status").equalsIgnoreCase("Success")) {
                    triggerAcknowledgeStats((JSONObject) args[0]);
                    if (((JSONObject) args[0]).getString(STATS_DETAILS).equalsIgnoreCase("subscription started")) {
                        eventState.put("subscribe_stats", "subscribed_stats");
                    } else {
                        eventState.put("subscribe_stats", "subscribe_stats");
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeStatsInRoom");
                } else {
                    // Failures are reported with code 5081, but only when an observer is
                    // registered and the reply carries details.
                    if (mEnxRoomObserver != null) {
                        if (((JSONObject) args[0]).has(STATS_DETAILS))
                            reportEventError(((JSONObject) args[0]).getString(STATS_DETAILS), 5081, "");
                    }
                }
            } else {
                if (mEnxRoomObserver != null && mEnxRoomObserver != null) {
                    if (((JSONObject) args[1]).has(STATS_DETAILS))
                        reportEventError(((JSONObject) args[1]).getString(STATS_DETAILS), 5081, "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * <p>Objective - This method called when room gets acknowledgement fails</P>
     */
    @Override
    public void onAcknowledgeFailLogs(String code, int errorcode, String errorMessage) {
        reportEventError(code, errorcode, errorMessage);
    }

    /**
     * <p>Objective - This method called when room receive notification ot type data.</P>
     */
    @Override
    public void OnGenericEvents(Object... args) {
        try {
            if (args[0] != null) {
                JSONObject data = (JSONObject) args[0];
                // A missing id becomes an empty string and falls through to the generic event
                // trigger.
                String eventName = data.optString("id");
                if (eventName != null && eventName.equalsIgnoreCase("update-pin-users")) {
                    // its either add or remove
                    if (data.optString("request").equalsIgnoreCase("add")) {
                        // its add case
                        triggerAckAddPinnedUser(data);
                    } else {
                        // its remove case
                        triggerAckRemovePinnedUser(data);
                    }
                } else if (eventName != null &&
                        (eventName.equalsIgnoreCase("speaker-notification") || eventName.equalsIgnoreCase("speaker_notification"))) {
                    triggerAckTalkerAndSpeakerNotification(data);
                } else if (eventName != null && eventName.equalsIgnoreCase(("spotlight-users"))) {
                    // its either add or remove
                    if (data.optString("request").equalsIgnoreCase("add")) {
                        // its add case
                        triggerAckAddSpotlightUser(data);
                    } else {
                        // its remove case
                        triggerAckRemoveSpotlightUser(data);
                    }
                } else if (eventName != null && (eventName.equalsIgnoreCase("user-paused") || eventName.equalsIgnoreCase("user-resumed"))) {
                    // not to trigger events for own client
                    JSONObject jsonObject = data.getJSONObject("data");
                    // Our own pause and resume events are suppressed. If mClientId is null, every
                    // event is forwarded. A payload without data or clientId throws, so nothing is
                    // forwarded.
                    if (!jsonObject.getString("clientId").equalsIgnoreCase(mClientId)) {
                        if (eventName.equalsIgnoreCase("user-paused")) {
                            triggerUserPauseEvent(data);
                        } else {
                            triggerUserResumeEvents(data);
                        }
                    }
                } else
                    triggerGenericEvents((JSONObject) args[0]);
                mEnxUtilityManager.d(EnxConstant.LogId, "OnGenericEventsInRoom :" + (JSONObject) args[0]);
            } else {
                // A failure reply is only logged and never reaches the observer.
                mEnxUtilityManager.d(EnxConstant.LogId, "OnGenericEventsInRoom :" + (JSONObject) args[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void OnGetAdvancedOptions(Object... args) {
        try {
            if (args[0] != null) {
                // Success replies are reshaped by parseAdvancedOptions, while failure replies go
                // to the observer as received.
                JSONObject advanceOptions = parseAdvancedOptions((JSONObject) args[0]);
                triggerGetAdvancedOptions(advanceOptions);
                mEnxUtilityManager.d(EnxConstant.LogId, "OnGetAdvancedOptionsInRoom :" + (JSONObject) args[0]);
            } else {
                triggerGetAdvancedOptions((JSONObject) args[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "OnGetAdvancedOptionsInRoom :" + (JSONObject) args[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
