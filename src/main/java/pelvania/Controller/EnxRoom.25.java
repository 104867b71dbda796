package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;

public class EnxRoom implements EnxSignalingObserver {
    //region private member
    private EnxSignaling enxSignaling;
    private int mMinWidth;
    private int mMinHeight;
    /**
     * A max width and height of 0 both mean unset; once assigned they are not reset by
     * setUpPublishInfo.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private int mMaxVideoLayers;
    private String publisherName;
    private boolean isVideoResolution;
    private EnxStream publishedStream;


    private PeerConnectionFactory sFactory;
    private MediaStream lMS;
    private AudioSource audioSource;
    private VideoSource mVideoSource;

    private JSONObject mPublishStreamInfo;
    private JSONObject mRoomoInfo;
    private EnxBreakoutRoom enxBreakoutRoom;
    private EnxMergeRoom mergeRoom;
    //endregion

    //region Protected Member
    protected volatile Activity mActivity;
    protected JSONObject eventState;
    protected boolean isChatOnly;
    protected boolean isAudioOnlyRoom;
    //endregion

    //region Private member declaration
    private int subscribedCount = 0;
    /**
     * Set to true when the publish configuration is rejected.
     */
    private boolean subscribedDone = false;
    private EnxUtilityManager mEnxUtilityManager = null;
    private boolean mAudio;
    private boolean mVideo;
    private boolean mData;
    private boolean mAudioMuted;
    private boolean mVideoMuted;

    private int mFrameRate;
    private int subscriberStreamCount = 0;
    private boolean isForceJoinBOR = false;

    //endregion

    //region Observers
    private EnxOutBoundCallObserver mEnxOutBoundCallObserver;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxRemoteStreamMediaObserver mEnxRemoteStreamMediaObserver;
    private BreakoutRoomEventHandler breakoutRoomEventHandler;
    //endregion Observers



    public static enum EnxOutBoundCallState {
        Initiated,
        Ringing,
        Connected,
        Failed,
        Disconnected,
        Timeout
    }
    //region Invoke
    //region EnxStream Listener
    private void triggerDialStateEvents(EnxOutBoundCallState state) {
        // Without an activity the event is dropped silently. The observer is checked inside the
        // runnable because it is read only when the UI thread runs it.
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The state is logged even when no outbound call observer is set.
                    reportInfoEventLogs("0000", "event_make_outbound_call_state", "Dial State:" + state);
                    if (mEnxOutBoundCallObserver != null)
                        mEnxOutBoundCallObserver.onDialStateEvents(state);
                }
            });
    }
    private void triggerAcknowledgeOutboundCall(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxOutBoundCallObserver != null)
                        mEnxOutBoundCallObserver.onOutBoundCallInitiated(jsonObject);
                }
            });
    }

    private void triggerAcknowledgeCancelOutboundCall(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxOutBoundCallObserver != null)
                        mEnxOutBoundCallObserver.onOutBoundCallCancel(jsonObject);
                }
            });
    }

    private void triggerAcknowledgeCreateBreakoutRoom(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null)
                        mEnxBreakoutRoomObserver.onAckCreateBreakOutRoom(jsonObject);
                }
            });
    }

    private void triggerAcknowledgeCreateAndInviteBreakoutRoom(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null)
                        mEnxBreakoutRoomObserver.onAckCreateAndInviteBreakOutRoom(jsonObject);
                }
            });
    }

    private void triggerAcknowledgeJoinBreakoutRoom(String breakoutRoomToken, int successIndex) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        // A successIndex of 0 means success; otherwise breakoutRoomToken carries
                        // the failure text and is passed on as "msg". Nothing at all happens,
                        // including the join, while no breakout observer is set.
                        if (successIndex == 0) {
                            // The parent room is paused before the breakout join starts.
                            if (isForceJoinBOR) {
                                //pause parent room
                                pauseParentRoom();
                            }
                            // The breakout room is built once, from the publish info current at
                            // first join. Later joins reuse that instance.
                            if (enxBreakoutRoom == null) {
                                enxBreakoutRoom =
                                        new EnxBreakoutRoom(
                                                mPublishStreamInfo);
                            }
                            enxBreakoutRoom.joinBreakOutRoom(
                                    mActivity,
                                    breakoutRoomToken,
                                    mRoomoInfo,
                                    mEnxRoomObserver,
                                    mEnxStreamObserver);
                            // The observer is attached after the join call is made.
                            enxBreakoutRoom.setBreakoutRoomObserver(mEnxBreakoutRoomObserver);
                        } else {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("msg", breakoutRoomToken);
                                mEnxBreakoutRoomObserver.onFailedJoinBreakOutRoom(object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
    }

    private void triggerAcknowledgeInviteBreakoutRoom(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null)
                        mEnxBreakoutRoomObserver.onAckInviteBreakOutRoom(jsonObject);
                }
            });
    }

    private void triggerAcknowledgeRejectBreakoutRoom(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null)
                        mEnxBreakoutRoomObserver.onAckRejectBreakOutRoom(jsonObject);
                }
            });
    }

    /**
     * Pause and resume acknowledgements go to the remote stream media observer, not the breakout
     * observer.
     */
    private void triggerAcknowledgePauseBreakoutRoom(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRemoteStreamMediaObserver != null)
                        mEnxRemoteStreamMediaObserver.onAckPause(jsonObject);
                }
            });
    }

    private void triggerAcknowledgeResumeBreakoutRoom(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRemoteStreamMediaObserver != null)
                        mEnxRemoteStreamMediaObserver.onAckResume(jsonObject);
                }
            });
    }

    /**
     * Room mute and unmute acknowledgements also go to the remote stream media observer.
     */
    private void triggerAcknowledgeMuteRoomForBreakoutRoom(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRemoteStreamMediaObserver != null)
                        mEnxRemoteStreamMediaObserver.onAckMuteRoom(jsonObject);
                }
            });
    }

    private void triggerAcknowledgeUnMuteRoomForBreakoutRoom(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRemoteStreamMediaObserver != null)
                        mEnxRemoteStreamMediaObserver.onAckUnmuteRoom(jsonObject);
                }
            });
    }


    /**
     * The event handler runs at once on the calling thread, before the observer and
     * re-subscription that are posted to the UI thread.
     */
    private void triggerBreakoutRoomConnect(JSONObject jsonObject) {
        if (breakoutRoomEventHandler != null) {
            breakoutRoomEventHandler.onBreakoutRoomConnected(EnxRoom.this, jsonObject);
        }
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onConnectedBreakoutRoom(EnxRoom.this, jsonObject);
                    }
                    // The subscription count is reset on the UI thread, after the observer has
                    // been told of the connection.
                    subscribedCount = 0;
                    subscriberStreamCount = 2;
                    subscribeAllStream(subscriberStreamCount, 0);
                }
            });
    }

    private void triggerInvitationBreakoutRoom(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onInvitationForBreakoutRoom(jsonObject);
                    }
                }
            });
    }

    private void triggerBreakoutRoomJoining(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onBreakoutroomjoining(jsonObject);
                    }
                }
            });
    }

    private void triggerBreakoutRoomUserDisconnected(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onUserDisconnectedFromBreakoutRoom(EnxRoom.this, jsonObject);
                    }
                }
            });
    }

    private void triggerBreakoutRoomDestroyed(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onDestroyedBreakoutRoom(jsonObject);
                    }
                }
            });
    }

    /**
     * Approve, deny and awaited-user events go to the room observer.
     */
    private void triggerUserAllowed(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckForApproveAwaitedUser(jsonObject);
                    }
                }
            });
    }

    private void triggerUserDenied(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckForDenyAwaitedUser(jsonObject);
                    }
                }
            });
    }

    private void triggerUserAwaited(JSONObject jsonObject) {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUserAwaited(jsonObject);
                    }
                }
            });
    }
    //endregion
    //endregion
    //region  Join Aside Room
    public void joinAsideRoom(String token, EnxAsideRoomObserver enxAsideRoomObserver) {
        // Only null is rejected, with error 5128; an empty token is still sent for signaling.
        if (token != null) {
            enxSignaling.createTokenForAsideRoom(token);
        } else {
            reportEventError("Invalid roomID", 5128, "Please share the valid roomID");
        }
    }
    //endregion
    @Override
    public void onAckCreateTokenForAsideRoom(Object... args) {
        // An empty args array, a missing "result" key or a non-JSON argument all end in the catch
        // and are reported as 5129.
        try {
            if (args[0] != null) {
                JSONObject jsonObject = (JSONObject) args[0];
                int result = jsonObject.getInt("result");
                // A result of 0 means a token was issued; any other result passes the server's own
                // message and code through.
                if (result == 0) {
                    String token = jsonObject.getString("token");
                    // Built once from the publish state at the first acknowledgement; later
                    // acknowledgements reuse this instance.
                    if (mergeRoom == null) {
                        mergeRoom = new EnxMergeRoom(mPublishStreamInfo, publishedStream, lMS, sFactory, audioSource, mVideoSource);
                    }
                    mergeRoom.joinAsideRoom(mActivity, token, mRoomoInfo, mEnxRoomObserver, mEnxStreamObserver);
                } else {
                    reportEventError(jsonObject.getString("msg"), jsonObject.getInt("result"), jsonObject.getString("msg"));
                }
            } else {
                reportEventError("Failed to generate token", 5129, "Failed to generate token");
            }
        } catch (Exception e) {
            reportEventError("Failed to generate token", 5129, "Failed to generate token");
            mEnxUtilityManager.d(EnxConstant.LogId, "failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Passing null makes the next token acknowledgement build a fresh merge room.
     */
    protected void setAsideRoom(EnxMergeRoom mergeRoom) {
        this.mergeRoom = mergeRoom;
    }

    /**
     * Null stream, factory, media stream or source arguments keep the values stored before, but
     * the publish info is always replaced. Returns null for chat-only rooms, a missing activity, a
     * fatal permission denial, no audio and no video, more than 3 video layers, or an invalid
     * configuration. Otherwise it returns publishedStream, even after a caught exception.
     */
    protected EnxStream setUpPublishInfo(JSONObject publishStreamInfo, EnxStream enxStream, MediaStream lcMediaStream, PeerConnectionFactory peerConnectionFactory, AudioSource aAudioSource, VideoSource vVideoTrack) {
        try {
            mPublishStreamInfo = publishStreamInfo;
            if (enxStream != null) {
                publishedStream = enxStream;
            }
            if (peerConnectionFactory != null) {
                sFactory = peerConnectionFactory;
            }
            if (lcMediaStream != null) {
                lMS = lcMediaStream;
            }
            if (aAudioSource != null) {
                audioSource = aAudioSource;
            }
            if (vVideoTrack != null) {
                mVideoSource = vVideoTrack;
            } else {
                // With no video source passed, video tracks already on the local stream are
                // removed. lMS must be set by now, by this call or an earlier one; if not, the
                // outer catch swallows the exception and nothing below is parsed.
                if (lMS.videoTracks.size() > 0) {
                    lMS.videoTracks.clear();
                }
            }
            // The chat-only exit comes after the references are stored, so they are kept for later
            // use.
            if (isChatOnly) {
                return null;
            }
            if (mActivity == null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "LocalStream context error ");
                return null;
            }
            if (enxSignaling == null) {
                enxSignaling = new EnxSignaling(this, mActivity, this);
            }
            // Permissions are read once, before the flags are parsed, and are not read again
            // during this call.
            int cameraPermission = PermissionChecker.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.CAMERA);
            int audioPermission = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
            mEnxUtilityManager.d(EnxConstant.LogId, "Publish Stream Info" + mPublishStreamInfo);
            if (checkTypeValue(mPublishStreamInfo)) {
                try {
                    // Absent keys default to audioOnlyMode false and audio, video and data true.
                    if (mPublishStreamInfo.has("audioOnlyMode")) {
                        isAudioOnlyRoom = mPublishStreamInfo.getBoolean("audioOnlyMode");
                    } else {
                        isAudioOnlyRoom = false;
                    }
                    if (mPublishStreamInfo.has("audio")) {
                        mAudio = mPublishStreamInfo.getBoolean("audio");
                    } else {
                        mAudio = true;
                    }

                    if (mPublishStreamInfo.has("video")) {
                        mVideo = mPublishStreamInfo.getBoolean("video");
                    } else {
                        mVideo = true;
                    }

                    if (mPublishStreamInfo.has("data")) {
                        mData = mPublishStreamInfo.getBoolean("data");
                    } else {
                        mData = true;
                    }

                    if (mAudio && mVideo) {
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED && audioPermission != PackageManager.PERMISSION_GRANTED) {
                            reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied");
                            setEnxStreamEventError("Camera & Microphone Access denied", 5017, "Failed to get Camera and Microphone Access to initiate local stream");
                            return null;
                        } else if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                            reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "audio permission denied");
                            setEnxStreamEventError("Microphone  Access denied", 5019, "Failed to get Microphone Access. Session may not conitnue");
                            return null;
                        } else if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            reportSuccessEventLogs("0000", "event_audio_device_access_success", "Mice premission Given");
                            reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "video permission denied");
                            setEnxStreamEventError("Camera  Access denied", 5018, "Failed to get Camera Access. Stream may continue with Audio only");
                            mVideo = false;
                        } else if (cameraPermission != PackageManager.PERMISSION_GRANTED && audioPermission == PackageManager.PERMISSION_GRANTED) {
                            reportSuccessEventLogs("0000", "event_video_device_access_success", "Camera premission Given");
                        } else {
                            reportSuccessEventLogs("0000", "event_media_access_success", "Media premission Given");
                        }
                    } else if (!mAudio && mVideo) {
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            reportSuccessEventLogs("0000", "event_media_access_success", "Mice premission Given");
                            reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied");
                            setEnxStreamEventError("Microphone  Access denied", 5019, "Failed to get Microphone Access. Session may not conitnue");
                            return null;
                        }
                    } else if (mAudio && !mVideo) {
                        if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                            reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied");
                            setEnxStreamEventError("Microphone  Access denied", 5019, "Failed to get Microphone Access. Session may not conitnue");
                            return null;
                        }
                    } else if (!mAudio && !mVideo) {
                        return null;
                    }

                    if (mPublishStreamInfo.has("audioMuted")) {
                        mAudioMuted = mPublishStreamInfo.getBoolean("audioMuted");
                    } else {
                        mAudioMuted = false;
                    }
                    // videoMuted is honoured only when a video source is stored; otherwise it is
                    // forced to false.
                    if (mPublishStreamInfo.has("videoMuted") && mVideoSource != null) {
                        mVideoMuted = mPublishStreamInfo.getBoolean("videoMuted");
                    } else {
                        mVideoMuted = false;
                    }
                    JSONObject videoInfo = null;
                    if (mPublishStreamInfo.has("videoSize")) {
                        videoInfo = mPublishStreamInfo.getJSONObject("videoSize");
                    }

                    // Defaults are a 320x180 minimum and a 640x480 maximum.
                    if (videoInfo != null) {
                        if (videoInfo.has("minWidth")) {
                            mMinWidth = videoInfo.getInt("minWidth");
                        } else {
                            mMinWidth = 320;
                        }

                        if (videoInfo.has("minHeight")) {
                            mMinHeight = videoInfo.getInt("minHeight");
                        } else {
                            mMinHeight = 180;
                        }
                        // Max size is taken only while both values are still 0, so it sticks after
                        // the first call. For example, a first call without videoSize gives
                        // 640x480, and a later videoSize with maxWidth 1280 still leaves 640x480.
                        // Min size is reset on every call.
                        if (mMaxWidth == 0 && mMaxHeight == 0) {
                            if (videoInfo.has("maxWidth")) {
                                mMaxWidth = videoInfo.getInt("maxWidth");
                            } else {
                                mMaxWidth = 640;
                            }

                            if (videoInfo.has("maxHeight")) {
                                mMaxHeight = videoInfo.getInt("maxHeight");
                            } else {
                                mMaxHeight = 480;
                            }
                        }
                    } else {
                        mMinWidth = 320;
                        mMinHeight = 180;
                        if (mMaxWidth == 0 && mMaxHeight == 0) {
                            mMaxWidth = 640;
                            mMaxHeight = 480;
                        }
                    }
                    if (mPublishStreamInfo.has("name")) {
                        publisherName = mPublishStreamInfo.getString("name");
                    } else {
                        publisherName = "";
                    }

                    if (mPublishStreamInfo.has("isVideoResolution")) {
                        isVideoResolution = mPublishStreamInfo.getBoolean("isVideoResolution");
                    } else {
                        isVideoResolution = false;
                    }

                    // isVideoResolution must be parsed before this point. A requested rate of 30
                    // or more is replaced, not rejected: with isVideoResolution false, 30 becomes
                    // 25. Rates below 30 are kept as given.
                    if (mPublishStreamInfo.has("framerate")) {
                        mFrameRate = mPublishStreamInfo.getInt("framerate");
                        if (mFrameRate >= 30) {
                            if (isVideoResolution) {
                                mFrameRate = 20;
                            } else {
                                mFrameRate = 25;
                            }
                            reportEventInfo("Invaid Frame Rate", 5088, "Failed to initiate stream with invalid Frame Rate. Max Frame Rate is 30");
                        }
                    } else {
                        if (isVideoResolution) {
                            mFrameRate = 20;
                        } else {
                            mFrameRate = 25;
                        }
                    }
                    // Layers default to 0; values above 3 are fatal and no lower bound is checked.
                    if (mPublishStreamInfo.has("maxVideoLayers")) {
                        mMaxVideoLayers = mPublishStreamInfo.getInt("maxVideoLayers");
                    } else {
                        mMaxVideoLayers = 0;
                    }
                    if (mMaxVideoLayers > 3) {
                        reportEventError("Invalid Video Layer", 5084, "Failed to initialize Local Stream with invalid Vider Valyer. Max Video Layer supported is 3");
                        return null;
                    }
                } catch (JSONException e) {
                    mEnxUtilityManager.d(EnxConstant.LogId, "Parsing Publish Stream Info error" + e.getMessage());
                    e.printStackTrace();
                }


                // A null publishedStream throws here, and the outer catch turns that into a null
                // return.
                publishedStream.setMedia(lMS);
                // eventState is created once and kept across calls.
                if (eventState == null) {
                    eventState = new JSONObject();
                }
            } else {
                // An invalid configuration also marks subscription as done before returning null.
                reportEventError("Invalid Stream Configuration", 5016, "Failed to public Stram with invalid stream configuration parameter");
                subscribedDone = true;
                return null;
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Local Media Stream: " + e.getMessage());
            e.printStackTrace();
        }
        return publishedStream;
    }
}
