package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import com.enablex.vad.EnxVadObserver;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class EnxRoom implements EnxSignalingObserver {

    private EnxStream publishedStream;
    protected AudioTrack mAudioTrack;
    private JSONArray streams;
    public VideoCapturer mVideoCapturer;
    protected volatile Activity mActivity;
    private EnxSignaling enxSignaling;
    private PeerConnectionFactory sFactory;
    private MediaStream lMS;
    protected JSONObject eventState;
    private boolean subscribedDone = false;
    /**
     * The queued connect task returns without connecting while the state still reads
     * kUninitialized, so another path has to move it out of that value before connect() has any
     * effect.
     */
    private volatile String mState = "kUninitialized";
    private String publisherName;
    private boolean mAudio;
    private boolean mVideo;
    private boolean mData;
    private int mMinWidth;
    private int mMinHeight;
    private int mMaxWidth;
    private int mMaxHeight;
    private boolean mAudioMuted;
    private boolean mVideoMuted;
    protected boolean isAudioOnlyRoom;
    private VideoSource mVideoSource;
    private AudioSource audioSource;
    private boolean isVideoResolution;
    private JSONArray serverAdvancedOptions;
    private int mFrameRate;
    private int mMaxVideoLayers;
    private JSONObject mRoomoInfo;
    private String mToken;
    private boolean publishByUser;
    private EnxUtilityManager mEnxUtilityManager = null;
    protected JSONObject mPlayerConfiguration;
    private JSONObject mPublishStreamInfo;
    /**
     * Defaults to "list" unless roomInfo supplies activeviews.
     */
    protected String isPlayerViewReturns = "list";
    /**
     * Defaults to 45 unless roomInfo supplies timeout_interval.
     */
    private int userTime = 45;
    private int mMaxWidthSupported;
    private int mMaxHeightSupported;
    private int mMinWidthSupported;
    private int mMinHeightSupported;
    private SurfaceTextureHelper surfaceTextureHelper = null;
    protected boolean isChatOnly;
    protected JSONObject subscriptionJsonObject;
    /**
     * -1 means no talker count has been set by the user. This value is passed unchanged to
     * setTalkerCount.
     */
    private int talkerCountByUser = -1;
    protected boolean isFirstTimemaxTalkerCount;
    protected boolean joinAsVideoMuted=false;
    View view;
    /**
     * Connect and publish work runs here one task at a time, in the order submitted, and off the
     * caller's thread. A publish queued after a connect therefore sees the state that connect left
     * behind.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Remote streams are read from the executor thread, so the map has to tolerate concurrent
     * access.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<String, EnxStream>();
    /**
     * check is forceTurn
     */
    protected boolean isForceTurn;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;
    private EnxLiveRecordingObserver mEnxLiveRecordingObserver;
    private EnxSwitchRoomObserver mEnxSwitchRoomObserver;
    private EnxVadObserver mEnxVadObserver;
    private EnxStreamObserver mEnxStreamObserver;

    private EnxLiveStreamingObserver mEnxLiveStreamingObserver;

    /**
     * @param mEnxLiveStreamingObserver listens for events related to  live streaming
     * {@link EnxLiveStreamingObserver}
     */
    public void setLiveStreamingObserver(EnxLiveStreamingObserver mEnxLiveStreamingObserver) {
        this.mEnxLiveStreamingObserver = mEnxLiveStreamingObserver;
    }
    /**
     * @param mEnxVadObserver listens for events related to  Vad
     * {@link EnxVadObserver}
     */
    public void setVadObserver(EnxVadObserver mEnxVadObserver) {
        this.mEnxVadObserver = mEnxVadObserver;
    }

    /**
     * @param breakoutObserver listens for events related to  breakoutroom
     * {@link EnxBreakoutRoomObserver}
     */
    public void setBreakoutRoomObserver(EnxBreakoutRoomObserver breakoutObserver) {
        this.mEnxBreakoutRoomObserver = breakoutObserver;
    }

    /**
     * @param liveRecordingObserver listens for events related to  live recording
     * {@link EnxLiveRecordingObserver}
     */
    public void setLiveRecordingObserver(EnxLiveRecordingObserver liveRecordingObserver) {
        this.mEnxLiveRecordingObserver = liveRecordingObserver;
    }

    /**
     * @param mEnxSwitchRoomObserver listens for events related to switching rooms
     */
    public void setEnxSwitchRoomObserver(EnxSwitchRoomObserver mEnxSwitchRoomObserver) {
       this.mEnxSwitchRoomObserver=mEnxSwitchRoomObserver;
    }
    private EnxRemoteStreamMediaObserver mEnxRemoteStreamMediaObserver;

    /**
     * @param mEnxRemoteStreamMediaObserver listens for media events of remote streams
     */
    public void setmEnxRemoteStreamMediaObserver(EnxRemoteStreamMediaObserver mEnxRemoteStreamMediaObserver) {
        this.mEnxRemoteStreamMediaObserver = mEnxRemoteStreamMediaObserver;
    }

    /**
     * @return the local {@link EnxStream}, or null if it cannot be created
     */
    public EnxStream initLocalStream(JSONObject publishStreamInfo) {
        try {
            mPublishStreamInfo=publishStreamInfo;
            // mPublishStreamInfo is stored even in a chat-only room, where no local stream is ever
            // created.
            if(isChatOnly) {
                return null;
            }
            if (mActivity == null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "LocalStream context error ");
                return null;
            }
            // The signaling instance is created lazily. Whichever of initLocalStream or connect
            // runs first creates it, and both then share it.
            if (enxSignaling == null) {
                enxSignaling = new EnxSignaling(this, mActivity, this);
            }

            // Both checks return 0 only when the permission is granted. Any other value is treated
            // as denied below.
            int cameraPermissionCheck = PermissionChecker.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.CAMERA);
            int audioPermissionCheck = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);

            mEnxUtilityManager.d(EnxConstant.LogId,"Publish Stream Info"+ publishStreamInfo);
            if (!checkTypeValue(publishStreamInfo)) {
                reportEventError("Invalid Stream Configuration", 5016, "Failed to public Stram with invalid stream configuration parameter");
                // An invalid configuration still sets subscribedDone before returning null.
                subscribedDone = true;
                return null;
            }
            try {
                // Missing keys default to audio, video and data on, and audio-only mode off.
                if (publishStreamInfo.has("audioOnlyMode"))
                    isAudioOnlyRoom = publishStreamInfo.getBoolean("audioOnlyMode");
                else isAudioOnlyRoom=false;
                if (publishStreamInfo.has("audio"))
                    mAudio = publishStreamInfo.getBoolean("audio");
                else mAudio=true;

                if (publishStreamInfo.has("video"))
                    mVideo = publishStreamInfo.getBoolean("video");
                else mVideo=true;

                if (publishStreamInfo.has("data"))
                    mData = publishStreamInfo.getBoolean("data");
                else mData=true;
                // When both permissions are missing, or only the microphone is missing, no stream
                // is created. When only the camera is missing, error 5018 is raised and the stream
                // continues as audio-only with mVideo cleared.
                if (mAudio && mVideo) {
                    if (cameraPermissionCheck != 0 && audioPermissionCheck != 0) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied");
                        setEnxStreamEventError("Camera & Microphone Access denied", 5017, "Failed to get Camera and Microphone Access to initiate local stream");
                        return null;
                    } else if (audioPermissionCheck != 0) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "audio permission denied");
                        setEnxStreamEventError("Microphone  Access denied", 5019, "Failed to get Microphone Access. Session may not conitnue");
                        return null;
                    } else if (cameraPermissionCheck != 0) {
                        reportSuccessEventLogs("0000", "event_audio_device_access_success", "Mice premission Given");
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "video permission denied");
                        setEnxStreamEventError("Camera  Access denied", 5018, "Failed to get Camera Access. Stream may continue with Audio only");
                        mVideo = false;
                    } else if (cameraPermissionCheck != 0 && audioPermissionCheck == 0) {
                        reportSuccessEventLogs("0000", "event_video_device_access_success", "Camera premission Given");
                    } else {
                        reportSuccessEventLogs("0000", "event_media_access_success", "Media premission Given");
                    }
                } else if (!mAudio && mVideo) {
                    if (cameraPermissionCheck != 0) {
                        reportSuccessEventLogs("0000", "event_media_access_success", "Mice premission Given");
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied");
                        setEnxStreamEventError("Microphone  Access denied", 5019, "Failed to get Microphone Access. Session may not conitnue");
                        return null;
                    }
                } else if (mAudio && !mVideo) {
                    if (audioPermissionCheck != 0) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied");
                        setEnxStreamEventError("Microphone  Access denied", 5019, "Failed to get Microphone Access. Session may not conitnue");
                        return null;
                    }
                } else if (!mAudio && !mVideo) {
                    return null;
                }

                if (publishStreamInfo.has("audioMuted"))
                    mAudioMuted = publishStreamInfo.getBoolean("audioMuted");
                else
                    mAudioMuted = false;
                if (publishStreamInfo.has("videoMuted"))
                    mVideoMuted = publishStreamInfo.getBoolean("videoMuted");
                else
                    mVideoMuted = false;
                JSONObject mediaInfo = null;
                if (publishStreamInfo.has("videoSize"))
                    mediaInfo = publishStreamInfo.getJSONObject("videoSize");
                if (mediaInfo != null) {
                    // Minimum size defaults to 320x180 when videoSize or its keys are missing.
                    if (mediaInfo.has("minWidth"))
                        mMinWidth = mediaInfo.getInt("minWidth");
                    else
                        mMinWidth = 320;
                    if (mediaInfo.has("minHeight"))
                        mMinHeight = mediaInfo.getInt("minHeight");
                    else
                        mMinHeight = 180;
                    // The 640x480 defaults and the videoSize maxima apply only while both max
                    // fields are still zero. Values from an earlier call are kept, and
                    // startCapture uses them.
                    if (mMaxWidth == 0 && mMaxHeight == 0) {
                        if (mediaInfo.has("maxWidth"))
                            mMaxWidth = mediaInfo.getInt("maxWidth");
                        else
                            mMaxWidth = 640;
                        if (mediaInfo.has("maxHeight"))
                            mMaxHeight = mediaInfo.getInt("maxHeight");
                        else
                            mMaxHeight = 480;
                    }
                } else {
                    mMinWidth = 320;
                    mMinHeight = 180;
                    if (mMaxWidth == 0 && mMaxHeight == 0) {
                        mMaxWidth = 640;
                        mMaxHeight = 480;
                    }
                }
                if (publishStreamInfo.has("name"))
                    publisherName = publishStreamInfo.getString("name");
                else
                    publisherName = "";
                if (publishStreamInfo.has("isVideoResolution"))
                    isVideoResolution = publishStreamInfo.getBoolean("isVideoResolution");
                else isVideoResolution = false;
                if (publishStreamInfo.has("framerate")) {
                    mFrameRate = publishStreamInfo.getInt("framerate");
                    // Any requested rate of 30 or more is replaced and reported as 5088. For
                    // example, 30 becomes 25, or 20 when isVideoResolution is set, while 29 is
                    // kept unchanged.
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
                if (publishStreamInfo.has("maxVideoLayers"))
                    mMaxVideoLayers = publishStreamInfo.getInt("maxVideoLayers");
                else mMaxVideoLayers = 0;
                // Only values above 3 are rejected. A missing key gives 0, and negative values
                // pass this check.
                if (mMaxVideoLayers > 3) {
                    reportEventError("Invalid Video Layer", 5084, "Failed to initialize Local Stream with invalid Vider Valyer. Max Video Layer supported is 3");
                    return null;
                }
            } catch (JSONException e) {
                mEnxUtilityManager.d(EnxConstant.LogId, "Parsing Publish Stream Info error" + e.getMessage());
                e.printStackTrace();
            }
            /* Local MediaStream */
            if (sFactory == null) {
                initPeerFactory();
                mEnxUtilityManager.getLogsEnable();
            }
            MediaConstraints constraints = new MediaConstraints();
            constraints.optional.add(
                    new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
            constraints.optional.add(
                    new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
            constraints.optional.add(
                    new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
            lMS = sFactory.createLocalMediaStream("ARDAMS");
            mEnxUtilityManager.d(EnxConstant.LogId, "Requested access to local media: " + lMS);
            // The capturer must be initialized with the texture helper and the source's observer
            // before startCapture. Capture starts at the max size, for example 640x480 at 25 fps
            // with the defaults.
            if (mVideo) {
                mVideoCapturer = getVideoCapturer();
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", EnxEglBased.getInstance().getEglBaseContext());
                mVideoSource = sFactory.createVideoSource(mVideoCapturer.isScreencast());
                mVideoCapturer.initialize(surfaceTextureHelper, mActivity, mVideoSource.getCapturerObserver());
                mVideoCapturer.startCapture(mMaxWidth, mMaxHeight, mFrameRate);
                VideoTrack mVideoTrack = sFactory.createVideoTrack("ARDAMSv0", mVideoSource);
                lMS.addTrack(mVideoTrack);

            }
            if (mAudio) {
                audioSource = sFactory.createAudioSource(constraints);
                mAudioTrack = sFactory.createAudioTrack("ARDAMSa0", audioSource);
                lMS.addTrack(mAudioTrack);
            }
            JSONObject attributes = new JSONObject();
            attributes.put("name", publisherName);

            // The local stream starts with an empty id. It is marked local and linked back to this
            // room before it is returned.
            publishedStream = new EnxStream("", mData, mVideo, mAudio, false, false, "", "notify-break-recover", mMinWidth, mMinHeight, mMaxWidth, mMaxHeight, mAudioMuted, mVideoMuted, null, enxSignaling, mEnxStreamObserver);
            publishedStream.setLocal(true);
            publishedStream.setMedia(lMS);
            publishedStream.enxRoom = this;
            // The local player uses aspect-fill scaling.
            EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FILL, true);
            publishedStream.attachRenderer(enxPlayerView);
            publishedStream.getAttributes().put("name", publisherName);
            if (eventState == null) {
                eventState = new JSONObject();
            }
            // A stream that joins with video muted records selfmutevideo in eventState and mutes
            // at once. joinAsVideoMuted is set on the main thread 600 ms later.
            if (mVideo && mVideoMuted) {
                eventState.put("selfmutevideo", "selfmutevideo");
                publishedStream.callSelfVideo(false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        joinAsVideoMuted=true;
                    }
                },600);

            }
            // In an audio-only room the local player switches to its audio-only view. Video is
            // muted for audio-only unless the user has already muted it.
            if(isAudioOnlyRoom){
                enxPlayerView.updateAudioOnlyPlayer(isAudioOnlyRoom);
                if (!publishedStream.muteSelfVideo) {
                    publishedStream.muteSelfVideoForAudioOnly(false);
                }
            }
            return publishedStream;

        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Local Media Stream: " + e.getMessage());
            e.printStackTrace();
            return publishedStream;
        }
    }
    /**
     * @return the {@link EnxStream} if successful
     */
    public EnxStream getLocalStream() {
        return publishedStream;
    }

    /**
     * Reads the room options and starts the signaling connection.
     */
    public void connect(final String token, final JSONObject roomInfo,JSONArray serverAdvancedOptions) {
        mToken = token;
        mRoomoInfo = roomInfo;
        if (enxSignaling == null) {
            enxSignaling = new EnxSignaling(this, mActivity, this);
        }
        if (roomInfo != null) {
            try {
                // By default reconnect is off and the attempt count is 3. The count only takes
                // effect when allow_reconnect is read.
                boolean isReconnect = false;
                int reconnectAttemp = 3;
                if (roomInfo.has("allow_reconnect"))
                    isReconnect = roomInfo.getBoolean("allow_reconnect");
                if (roomInfo.has("number_of_attempts"))
                    reconnectAttemp = roomInfo.getInt("number_of_attempts");
                if (roomInfo.has("timeout_interval"))
                    userTime = roomInfo.getInt("timeout_interval");
                if(roomInfo.has("forceTurn")){
                    isForceTurn=roomInfo.getBoolean("forceTurn");
                }
                if (roomInfo.has("activeviews")) {
                    isPlayerViewReturns = roomInfo.getString("activeviews");
                }
                if (roomInfo.has("playerConfiguration")) {
                    mPlayerConfiguration = roomInfo.getJSONObject("playerConfiguration");
                }
                if(roomInfo.has("chat_only")){
                    isChatOnly=roomInfo.getBoolean("chat_only");
                }
                enxSignaling.setReconnectAttempt(isReconnect, reconnectAttemp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(serverAdvancedOptions !=null){
            parseOptions(serverAdvancedOptions);
        }
        // Connect options are read on the caller's thread. The signaling connection itself is
        // started later on the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mState.equalsIgnoreCase("kUninitialized")) {
                    return;
                }
                // A repeated connect on a connected room does nothing.
                if (isConnected()) {
                    return;
                }
                mState = "kConnecting";
                if(enxSignaling !=null) {
                    // This passes the field that parseOptions may have filled, not the
                    // serverAdvancedOptions argument.
                    enxSignaling.connectSignaling(token, EnxRoom.this.serverAdvancedOptions);
                }
            }
        });
    }

    /**
     * This method to publish the stream after room is connected
     *
     * @param enxStream which need to publish
     */
    public void publish(final EnxStream enxStream) {
        try {
            // These checks run on the caller's thread, before any work is queued.
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }
            if (subscriptionJsonObject != null) {
                if (subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")) {
                    if (!subscriptionJsonObject.getBoolean("audio_video") && !subscriptionJsonObject.getBoolean("audio_only")) {
                        // When the subscription allows neither audio_video nor audio_only, a local
                        // stream that carries a video track list is refused with 1170.
                        if (publishedStream.getMedia().videoTracks != null) {
                            reportEventError("Feature not supported", 1170, "Current Subscription doesn't support publishing of stream");
                            return;
                        }
                    } else if (!subscriptionJsonObject.getBoolean("audio_video") && subscriptionJsonObject.getBoolean("audio_only")) {
                        if (!isAudioOnlyRoom) {
                            mEnxUtilityManager.d(EnxConstant.LogId, "setTalkerCount: setNumberOfTalker isFirstTimemaxTalkerCount" + isFirstTimemaxTalkerCount);
                            if (!isFirstTimemaxTalkerCount) {
                                mEnxUtilityManager.d(EnxConstant.LogId, "setTalkerCount: setNumberOfTalker isFirstTimemaxTalkerCount if part" + isFirstTimemaxTalkerCount);
                                isAudioOnlyRoom = true;
                            } else {
                                mEnxUtilityManager.d(EnxConstant.LogId, "setTalkerCount: setNumberOfTalker isFirstTimemaxTalkerCount else part " + isFirstTimemaxTalkerCount);
                                isAudioOnlyRoom = true;
                                enxSignaling.setTalkerCount(talkerCountByUser, talkerCountByUser, 0, true);
                                if (!publishedStream.muteSelfVideo) {
                                    publishedStream.muteSelfVideoForAudioOnly(false);
                                }
                            }
                            reportEventError("Feature not supported", 1170, "Current Subscription doesn't support publishing of stream");
                        }
                    }
                }
            }
            // The room is bounded to the supported resolution range before publishing.
            handleResolutions(mMinWidthSupported, mMinHeightSupported, mMaxWidthSupported, mMaxHeightSupported);
            if (enxStream != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // A stream whose id matches a known remote stream cannot be published.
                            // The check runs only once the streams list has been set.
                            if(streams !=null){
                                if (enxStream.getId() != null) {
                                    for (String lStream : mRemoteStream.keySet()) {
                                        if (lStream.equalsIgnoreCase(enxStream.getId())) {
                                            reportEventError("Method Call not permitted", 5025, "Publishing a Remote Stream is not permitted");
                                            reportWarningEventLogs("5025", "event_stream_publish_failed", "Remote stream can not be publish");
                                            return;
                                        }
                                    }
                                }

                            }
                            // The publish entry in eventState acts as a state machine.
                            // publish_in_progress gives 5024, published gives 5023 and
                            // unpublish_in_progress gives 5029; any other value lets publishing go
                            // ahead. If the key is absent, JSONObject.get throws and the task ends
                            // in the catch below without publishing.
                            if (eventState.get("publish").toString().equalsIgnoreCase("publish_in_progress")) {
                                reportEventError("Stream publishing is in process", 5024, "Wait for completion of previous publishing process before retrying");
                                reportWarningEventLogs("5024", "event_stream_publish_failed", "Stream is publishing");
                                return;
                            } else if (eventState.get("publish").toString().equalsIgnoreCase("published")) {
                                reportEventError("Non-Contextual Method Call", 5023, "Stream is already published. Retrying to publish stream is illegible");
                                reportWarningEventLogs("5023", "event_stream_publish_failed", "Stream is already published");
                                return;
                            } else if (eventState.get("publish").toString().equalsIgnoreCase("unpublish_in_progress")) {
                                reportEventError("Stream unpublishing is in process", 5029, "Wait for completion of previous unpublishing process before retrying");
                                reportWarningEventLogs("5029", "event_stream_publish_failed", "Wait, Stream is going for unpublished");
                                return;
                            } else {
                                publishByUser = true;
                            }
							// In group mode any participant may publish. In every other mode only
							// a moderator may publish. A null role ends the task with no error
							// reported.
							if (isConnected() && getMode() != null) {
								if (getMode().trim().equalsIgnoreCase("group")) {
									doPublish(enxStream, "publish");
								} else {
									if (getRole() != null) {
										if (getRole().equalsIgnoreCase("moderator")) {
											doPublish(enxStream, "publish");
										} else {
											reportEventError("Method Call not permitted", 5022, "Trying to publish local stream in lecture mode without getting Floor Access approved by Moderator");
											reportWarningEventLogs("5022", "event_stream_publish_failed", "Could not be publish without getting the floor approved from Moderator");
										}
									}
								}
							}

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
