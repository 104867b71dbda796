package pelvania.Controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.enablex.pelvania.R;
import com.enablex.vad.EnxVadConfig;
import com.enablex.vad.EnxVadObserver;
import com.enablex.vad.EnxVoiceRecorder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CapturerObserver;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.YuvConverter;
import android.Manifest;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import org.json.JSONException;
import org.webrtc.MediaConstraints;
import org.webrtc.VideoTrack;
import android.util.Log;
import java.util.TimerTask;
import java.util.Map;
import androidx.fragment.app.FragmentActivity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.ViewGroup;
import java.util.Set;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import org.webrtc.VideoFrame;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.view.Gravity;
import androidx.fragment.app.FragmentManager;
import org.webrtc.ScreenCapturerAndroid;
import io.socket.client.Ack;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import android.content.pm.PackageManager;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;
import org.webrtc.SdpObserver;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.RtpReceiver;

/**
 * Room controller. Every request is checked against a per-action state held in eventState.
 * Failures are reported through reportEventError and the log helpers and are never thrown to the
 * caller.
 * <p>
 * Room object that also receives signaling callbacks. Its public methods check connection,
 * chat-only mode and role, and report failures through reportEventError instead of throwing.
 * <p>
 * Room-level API. Each public call checks the connection, chat-only mode, arguments and role
 * before forwarding to enxSignaling. Failures go to the observer through reportEventError instead
 * of being thrown.
 * <p>
 * Screen share, canvas and annotation share one gate: the "annotations" value in eventState. Each
 * start or stop method checks it before acting. Start and stop annotation also write it, so a
 * second call made while the first is still pending gets an error instead of running twice.
 * <p>
 * Room controller that checks each request against the connection, the room type, the user's role
 * and the per-feature progress stored in eventState before passing it to EnxSignaling. Rejected
 * calls are reported through reportEventError with a numeric code instead of being thrown.
 * <p>
 * Room-level controller. It receives signaling callbacks, keeps the local and remote stream maps,
 * and reports results to observers on the activity's UI thread.
 * <p>
 * Room-side receiver of signaling events. Each callback updates local room state (eventState,
 * roomMetadata, remote streams, floor bookkeeping) and then notifies the app through the trigger
 * methods. Most handlers catch every exception, so a malformed payload is logged or printed and
 * otherwise ignored.
 * <p>
 * Represents the Room (EnxRoom) in a conference.
 * <p>
 * A Room is a default handle to manage participants in a conference.
 * <p>
 * Room controller. It also holds the acknowledgement and event callbacks
 * that parse incoming signaling JSON and forward it to the room observers.
 * <p>
 * Receives signaling callbacks for a room and turns them into room state changes and observer
 * calls. Most callbacks get (success, error): args[0] holds the payload on success, and when it is
 * null args[1] holds the error payload instead.
 * <p>
 * Receives signaling callbacks and passes them to the app's observers. Most handlers read the
 * payload from args[0], or from args[1] when args[0] is null.
 * <p>
 * Room controller that receives signaling callbacks and keeps the room's state, published stream
 * and remote streams.
 * <p>
 * Use instance of this class to manage various Contextual and Non-Contextual methods available during Video Conference Session
 * <p>
 * Implements EnxSignalingObserver. The trigger handlers below turn signaling events into observer
 * callbacks, and every callback is posted to the activity's UI thread. If mActivity is null, the
 * callback is dropped instead of being delivered on the calling thread.
 * <p>
 * Receives signaling events and relays each one to the matching observer on the activity's UI
 * thread. Every relay checks mActivity first, so events that arrive while it is null are dropped.
 * The observer is checked again inside the posted task because it may be cleared before the task
 * runs.
 * <p>
 * Receives signaling events and hands them to the registered observers, mostly by posting to the
 * activity's UI thread. While mActivity is null, those posted events are dropped, not queued.
 */
@SuppressWarnings({"JavaDoc","unused"})
public class EnxRoom implements EnxSignalingObserver {


    /**
     * Set per class, not per room, so every EnxRoom in the process sees the same value.
     */
    protected static boolean eventTalkerEnable;

    /**
     * Static, so one enableStats call switches this flag for every EnxRoom instance in the
     * process, not just this one.
     * <p>
     * The flag is static, so it is shared by all rooms; destroyAllObject resets it.
     * <p>
     * Static, so shared by every room instance in the process.
     * <p>
     * Static, so it is shared by every EnxRoom. It decides whether stats overlays are added or
     * removed each time a player view is created or refreshed.
     */
    protected static boolean stasEnable = false;

    /**
     * Shared by all rooms in the process. init() waits on it before touching any state.
     */
    private static Object sVcLock = new Object();

    private JSONObject screenSharedJsonObject;

    /**
     * Volatile so that a replaced activity is seen by threads that build the file-share fragment.
     * <p>
     * Activity Context
     * <p>
     * Volatile because signaling callbacks read it on their own thread to post work to the UI
     * thread.
     * <p>
     * Volatile so that an assignment made on one thread is seen by the handlers that check it
     * before posting to the UI thread.
     * <p>
     * Read and written across threads, hence volatile; null means there is no UI thread to post
     * callbacks to.
     * <p>
     * Volatile because it is read on the calling thread and again inside runnables posted to the
     * UI thread.
     */
    protected volatile Activity        mActivity              = null;

    private EnxSignaling enxSignaling;

    private EnxUtilityManager mEnxUtilityManager = null;

    private PeerConnection pc_local = null;

    private PeerConnection pc_local_canvas = null;

    private String clientName;

    private String mToken;

    private String currentNetwork;

    private String previousNetwork;

    private MediaStream lMS;

    private HashMap<String, MyPcObserver> pcObserverHashMap;

    private SessionDescription localAnswerSdp;

    private EnxStream localAnswerStream;

    /**
     * Moderator-side floor status per client ID. The values used here are "grantingfloorrequest",
     * "grantedfloorrequest", "deningfloorrequest" and "releasingfloorrequest". They are compared
     * as literal strings ignoring case, so their spelling must stay exactly as written.
     * <p>
     * Maps a client id to "grantedfloorrequest" once the floor is granted. Other floor results
     * remove the entry.
     */
    private HashMap<String, String> storedProcessFloorRequest;

    private Timer networkTimer;

    private boolean isNetworkSwitch;

    private List<JSONObject> availableFilesJSON;

    /**
     * Each entry is an onUploadStart payload plus "isBroadcast" and, when recipients were given,
     * "clientIdList". onReceiveFile looks the entry up by "upJobId" to learn who gets the finished
     * file.
     */
    private List<JSONObject> uploadsInProgress;

    private List<JSONObject> downloadInProgress;

    private JSONObject fileObject;

    /**
     * Per-room state keyed by "current_video_quality", "canvas_video_quality", "requestfloor",
     * "cancelfloor" and "finishfloor". The floor methods read these keys to decide whether a new
     * request may be sent.
     * <p>
     * Holds the state of pending requests under the keys "muteroom", "set_active_talker" and
     * "change_to_audio". A second request is rejected while the first is in progress.
     * <p>
     * Keeps string flags by key, such as "muteroom", "self_mute_audio", "startrecord",
     * "requestfloor" and "streamingstart". The role-change and streaming handlers read and rewrite
     * these.
     */
    protected JSONObject eventState = null;

    private JSONArray serverAdvancedOptions;

    private JSONArray localAdvancedOptions;

    private String changedPayload;

    private String publisherName;

    /**
     * Counts rendered streams until it reaches the number of listed streams.
     */
    private int attachRendererIndex = 0;

    /**
     * Defaults to "list" unless roomInfo supplies activeviews.
     * <p>
     * With the default "list", talker streams go unchanged to mEnxActiveTalkerListObserver. With
     * "view", compared case-insensitively, the SDK builds and manages the views.
     */
    protected String isPlayerViewReturns = "list";

    private int timeCount = 0;

    /**
     * Defaults to 45 unless roomInfo supplies timeout_interval.
     */
    private int networkTimeoutTicks = 45;

    private boolean isAdvancedOptions = false;

    private boolean isAdvanceOptionSetting = false;

    private SurfaceTextureHelper surfaceTextureHelper = null;

    private boolean updateConfigureOption;

    /**
     * Room Error event
     */
    private boolean roomError = false;

    private boolean isAllUploadCancelled = false;

    private boolean isAllDownloadCancelled = false;

    private boolean proximitySensor = false;

    /**
     * Tracked only while this client is a moderator. Lock events seen as a participant leave it
     * unchanged.
     */
    private boolean rooomLock = false;

    // Starts false, and becomes true once a non-empty talker list has been turned into views in
    // "view" mode. Later lists then take the incremental update path. An empty list resets it, so
    // the next non-empty list builds fresh views.
    private boolean isSdkFirst = false;

    /**
     * Default disconnect reason. onRoomDisconnectEvents replaces it before calling disconnect().
     */
    private String roomDisconnected = "Room Disconnected";

    /**
     * Next index handed out for a shared file; it matches the entry's position in
     * availableFilesJSON because both advance together.
     */
    private int fileIndex = 0;

    private String messageToUser = "";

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

    private long resultForSpeechDedector = 1;

    private int exponentForNoiseDedector = 2;

    private long resultForNoiseDedector = 1;

    private boolean reconnect_Flag_SelfMute = false;

    /**
     * Written only from a Runnable posted to the UI thread in onUserRoleChanged, not from the
     * signaling thread.
     */
    private boolean moderatorHardMuteActiveState;

    private String processClientId;

    private int subscriberStreamCount = 0;

    /**
     * Holds {"fail": streamId} entries reported to the signaling server.
     */
    private List<JSONObject> subscribeSuccessOrFailedStream = new ArrayList<>();

    /**
     * Batch size. Results are reported only when the list reaches exactly this many entries.
     */
    int totalStreamSubscriberCount = 0;

    /**
     * Remote streams are read from the executor thread, so the map has to tolerate concurrent
     * access.
     * <p>
     * Remote streams keyed by stream id, which is how the screen-share and canvas "streamId"
     * values are resolved. A concurrent map, because it is read here while signaling callbacks may
     * be updating it.
     * <p>
     * Remote streams are keyed by stream id. The map is concurrent because stream removal may run
     * on a different thread from the code that adds streams.
     * <p>
     * Remote streams keyed by stream id. The bandwidth, canvas and share handlers look them up
     * here to update overlays.
     * <p>
     * Both maps are keyed by stream id. Concurrent maps let streams be iterated while other
     * threads add or remove entries.
     * <p>
     * Keyed by stream id; doUnpublish removes local entries by getId().
     * <p>
     * Maps stream id to stream for the screen-share handlers. An unknown id returns null. A null
     * id throws, because ConcurrentHashMap rejects null keys.
     * <p>
     * Concurrent because it is read both on the calling thread and inside UI-thread runnables.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<String, EnxStream>();

    private ConcurrentHashMap<String, EnxStream> mLocalStream  = new ConcurrentHashMap<>();

    private List<EnxStream> mFailedStreams = Collections.synchronizedList(new ArrayList<>());

    private String mRole, mediaConfiguration;

    private EnxFileShare fileShare;

    private boolean mAudio, mVideo, mData, mAudioMuted, mVideoMuted, mBatteryUpdate;

    private MyPcObserver pcObsPublish;

    private MyPcObserver pcObsPublishCanvas;

    private boolean mVideoStopped = false;

    private boolean mRemoteVideoStopped = false;

    private boolean subscribingStart;

    private boolean activeTalker;

    private JSONObject activeTalkerJsonObject;

    private EnxVadObserver mEnxVadObserver;

    private EnxVadConfig config;

    private EnxVoiceRecorder recorder;

    /**
     * 16 kHz with 160-sample frames gives 10 ms of audio per frame (160 / 16000 = 0.01 s).
     * <p>
     * Defaults for initVad. 160 samples at 16 kHz make 10 ms frames. Silence and voice must each
     * last 500 ms before they are reported.
     */
    private EnxVadConfig.SampleRate DEFAULT_SAMPLE_RATE = EnxVadConfig.SampleRate.SAMPLE_RATE_16K;

    private EnxVadConfig.FrameSize DEFAULT_FRAME_SIZE = EnxVadConfig.FrameSize.FRAME_SIZE_160;

    private EnxVadConfig.Mode DEFAULT_MODE = EnxVadConfig.Mode.VERY_AGGRESSIVE;

    private int DEFAULT_SILENCE_DURATION = 500;

    private int DEFAULT_VOICE_DURATION = 500;

    private EnxRtc enxRtc = null;

    /**
     * Non-null while a reconnect schedule is running. handleReconnect only starts a new schedule
     * when this is null.
     */
    private Timer reConnectTimer;

    private boolean disconnectingState;

    private Timer disconnectingTimer;

    /**
     * Reset to zero at the start of each reconnect schedule, before the timer task first reads it.
     */
    private int reconnectPollCount;

    private WindowManager wm;

    private boolean roomScreenShareEnable;

    private PeerConnectionFactory sFactory;

    private PeerConnectionFactory.Options options = null;

    private String googLocalAddress = "";

    private String googRemoteAddress = "";

    private String externalIp = "";

    private String loggingVideoCodecName = "";

    /**
     * Static like stasEnable, and shared the same way across rooms.
     */
    protected static boolean mEnableTalkerNotification = false;

    private EnxMergeRoom mergeRoom;

    // Remote Stream Event Listner
    private EnxRemoteStreamMediaObserver mEnxRemoteStreamMediaObserver;

    /**
     * Volatile, so a thread that reads the field sees the latest list reference assigned to it.
     * <p>
     * onConnected appends to this list for each entry in "iceServers". The field is volatile
     * because it is read from other threads.
     * <p>
     * Read each time a PeerConnection is created, so later updates affect only new connections.
     */
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<>();

    private String mStunServerUrl;

    protected JSONObject mPlayerConfiguration;

    private String mClientId = null;

    // member variable
    private String mRoomId;

    private JSONObject mRoomoInfo;

    private String localStreamID;

    /**
     * Starts as "kUninitialized". init() moves it to "kDisconnected", and it is volatile so other
     * threads see the change.
     * <p>
     * The queued connect task returns without connecting while the state still reads
     * kUninitialized, so another path has to move it out of that value before connect() has any
     * effect.
     * <p>
     * Room state
     * <p>
     * Values assigned in this class are "kUninitialized", "kAwaited" (held in the lobby) and
     * "kConnected". The field is volatile because it is read across threads.
     * <p>
     * Volatile because the state is set here and may be read from other threads; it moves to
     * kDisconnecting, then kDisconnected, during doDisconnect.
     */
    private volatile String mState = "kUninitialized";

    private String mMode;

    private boolean isSetTokenCalled = false;

    protected boolean isVideoMute = false;

    protected boolean isChatOnly = false;

    private GridLayoutManager mGridLayoutManager;

    private LinearLayoutManager mLinearLayoutManager;

    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;

    List<JSONObject> userData = new ArrayList<>();

    private EnxBatteryLevelReceiver mEnxBatteryLevelReceiver;

    private HashMap<String, SessionDescription> LocalSDPHashMap = new HashMap<>();

    private boolean isLeaderView;

    private String quality;

    private int subscribedCount = 0;

    private RecyclerView mRecyclerView;

    private EnxScreenShareObserver mEnxScreenShareObserver;

    private Timer publishTimer, subscribeTimer,subscribeReadyTimer;

    /**
     * Counts "ready" acknowledgements for subscribed peers. It only ever increases in this class.
     */
    private int subscribedReady = 0;

    /**
     * Subscribed streams
     * <p>
     * Set to true when the publish configuration is rejected.
     */
    private boolean subscribedDone = false;

    private boolean publishDone = false;

    protected AudioTrack mAudioTrack;

    /**
     * Fallback wake-lock level. init() replaces it with the value read from PowerManager and keeps
     * this value only when that lookup throws.
     */
    private int proximityWakeLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;

    /**
     * -1 means no talker count has been set by the user. This value is passed unchanged to
     * setTalkerCount.
     * <p>
     * Starts at -1. setAudioOnlyMode sends its current value as the talker count, so -1 goes out
     * until something assigns it.
     */
    private int talkerCountByUser=-1;

    private boolean isSetTalkerCheck;

    //Add Multiple Talker audio observer
    private EnxTalkerNotificationObserver mEnxTalkerNotificationObserver;

    private EnxTalkerObserver mEnxTalkerObserver;

    private EnxStreamObserver mEnxStreamObserver;

    private EnxRoomObserver mEnxRoomObserver;

    private EnxRoomMuteUserObserver enxRoomMuteUserObserver;

    private EnxNetworkObserever mEnxNetworkObserver;

    //Listener
    private Timer statsTimer;

    private EnxStatsObserver mEnxStatsObserver;

    private EnxBandwidthObserver mEnxBandwidthObserver;

    private List<EnxStream> activeTalkerList;

    private EnxOutBoundCallObserver mEnxOutBoundCallObserver;

    private PowerManager mPowerManager;

    private PowerManager.WakeLock wl;

    protected EnxAsideRoomObserver mEnxAsideRoomObserver;

    protected boolean isAsideRoom;

    private EnxMuteRoomObserver mEnxMuteRoomObserver;

    protected boolean isBreakoutRoom;

    private EnxBreakoutRoom enxBreakoutRoom;

    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;

    private BreakoutRoomEventHandler breakoutRoomEventHandler;

    private List<EnxStream> storedActiveList;

    private EnxScreenShotObserver mEnxScreenShotObserver;

    private EnxFaceXObserver mEnxFaceXObserver;

    private int audioTalkerCount;

    /**
     * Only talkerCountByUser starts at -1, meaning the user has not chosen a count; the other two
     * start at 0.
     */
    private int videoTalkerCount;

    RelativeLayout layoutMostActiveTalker, rootLayout;

    /**
     * check is forceTurn
     */
    protected boolean isForceTurn;

    private HashMap<Integer, Integer> constantBandwidthPool;

    //Eventstate
    private HashMap<String, PeerConnection> peerConnectionHashMap;

    private EnxAnnotationBar mEnxAnnotationSharingBar;

    //Canvas
    private EnxStream annotationSharingStream;

    View view;

    private EnxAnnotationObserver mEnxAnnotationObserver;

    private JSONObject roomMetadata;

    private AudioSource audioSource;

    private EnxStream canvasStream;

    private MediaStream canvasMediaStream;

    private VideoCapturer mCanvasVideoCapturer;

    private AudioSource mCanvasAudioSource;

    public VideoCapturer mVideoCapturer;

    private VideoSource mCanvasVideoSource;

    private VideoSource mVideoSource = null;

    private int mFrameRate;

    private int mMaxHeight;

    private int mMaxHeightSupported;

    private int mMaxVideoLayers;

    /**
     * A max width and height of 0 both mean unset; once assigned they are not reset by
     * setUpPublishInfo.
     */
    private int mMaxWidth;

    private int mMaxWidthSupported;

    private int mMinHeight;

    private int mMinHeightSupported;

    private int mMinWidth;

    private int mMinWidthSupported;

    protected JSONObject subscriptionJsonObject;

    private boolean localCanvasStarted = false;

    private EnxCanvasObserver mEnxCanvasObserver;

    private EnxAnnotationFragment mEnxScreensharingFragment;

    protected boolean isFirstTimemaxTalkerCount=false;

    /**
     * Payload of the last canvas or annotation start; null when none is recorded.
     */
    private JSONObject canvasJsonObject = null;

    private EnxLockRoomManagementObserver mEnxLockRoomManagementObserver;

    private boolean publishByUser;

    private boolean isPublish;

    private JSONObject mPublishStreamInfo;

    private JSONObject whoAmI;

    private boolean isVideoResolution;

    private boolean isForceJoinBOR=false;

    private JSONObject shareScreenOPtions=null;

    private boolean isShareOverride = false;

    private Activity mFacialExpressionActivity;

    private boolean startAnnotationSharing;

    private int mMediaProjectionResultCode;

    private Intent mMediaProjectionResultData;

    private boolean isVideoMutedDueToBOR;

    private boolean isAudioMutedDueToBOR;

    private int mScreenWidth;

    private int mScreenHeight;

    TextureBufferImpl buffer;

    YuvConverter yuvConverter;

    SurfaceTextureHelper canvasSurfaceTextureHelper;

    private Timer canvasTimer;

    private EnxFacialExpression enxFacialExpression;

    private EnxFacialExpressionObserver mEnxFacialExpressionObserver;

    private Timer facialExpressionTimer;

    protected HashMap<String, Boolean> facialExpressionMap = new HashMap<>();

    CapturerObserver capturerObserver;

    /**
     * Decides whether setTalkerCount sends a video talker count of 0.
     */
    protected boolean isAudioOnlyRoom;

    protected boolean appIsInBackground;

    // Zero means no self-imposed cap. When a screen share stops, mServerMaxVideoBW is used
    // instead.
    private int mSelfMaxBW = 0;

    private int mServerMaxVideoBW = 0;

    private volatile String mVideoQuality;

    private JSONArray streams;

    private JSONArray userList;

    Timer userDataTimer;

    private JSONObject videoBitrateQualityMap;

    // room specific variable
    private EnxStream publishedStream = null;

    /**
     * Written from the stats callback and holds kbps after division.
     */
    int statsbitrate;

    private Bitmap bitmap;

    long start;

    /**
     * Client IDs that grantFloor, denyFloor and releaseFloor accept. A call with an ID not in this
     * list reports 5045.
     */
    List<String> clientList =new ArrayList<>();

    private EnxActiveTalkerViewObserver mEnxActiveTalkerViewObserver;

    private EnxActiveTalkerLeaderObserver mEnxActiveTalkerLeaderObserver;

    private EnxActiveTalkerListObserver mEnxActiveTalkerListObserver;

    private String defaultPayload;

    /**
     * Default returned for talker streams until setReceiveVideoQuality changes it.
     */
    private volatile String videoQualityForTalker="Auto";

    /**
     * Default returned for canvas streams until a canvas stream actually receives a new quality.
     */
    private volatile String videoQualityForCanvas="HD";

    private EnxSwitchRoomObserver mEnxSwitchRoomObserver;

    protected boolean joinAsVideoMuted = false;

    protected boolean isLobby=false;

    private EnxRecordingObserver mEnxRecordingObserver;

    private EnxFileShareObserver mEnxFileShareObserver;

    private EnxChairControlObserver mEnxChairControlObserver;

    private EnxLogsObserver mEnxLogsObserver;

    private EnxReconnectObserver mEnxReconnectObserver;

    private EnxLiveRecordingObserver mEnxLiveRecordingObserver;

    private EnxLiveStreamingObserver mEnxLiveStreamingObserver;

    private EnxAppLifeCycleObserver mEnxAppLifecycleObserver;

    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;

    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     * <p>
     * Connect and publish work runs here one task at a time, in the order submitted, and off the
     * caller's thread. A publish queued after a connect therefore sees the state that connect left
     * behind.
     * <p>
     * A single worker thread runs subscribe requests one at a time in call order, so one request's
     * check and its write of "subscribing" cannot interleave with another's.
     * <p>
     * A single thread runs quality changes one at a time, in the order they were submitted, so two
     * quick calls cannot interleave their updates to eventState.
     * <p>
     * A single thread runs all reconnect checks in order, so two reconnect attempts never validate
     * at the same time.
     * <p>
     * A single thread, so queued track changes run one at a time, in the order they were
     * requested.
     * <p>
     * Single thread, so disable requests never run concurrently.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Screen share capture callbacks
     * <p>
     * A failure to record the state is only printed, so the error report below is still
     * reached.
     */
    EnxAnnotationFragment.ScreenSharingListener screenshareListener = new EnxAnnotationFragment.ScreenSharingListener() {
        @Override
        public void onScreenCapturerReady(Intent intent, int resultCode) {
            startScreenSharePublisher(intent, resultCode);
        }

        @Override
        public void onError(String error) {
            
            
            try {
                eventState.put("annotations", "annotations");
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportEventError("Screen Share Access denied", 5093, "Screen Share Access denied");
        }
    };

    /**
     * Annotation capture callbacks
     * <p>
     * Same callbacks as above, used for annotation capture.
     * <p>
     * Set before the share starts, so the flag is already true while startAnnotationShare
     * runs.
     * <p>
     * As with screen share, a failed state write must not block the error report.
     */
    EnxAnnotationFragment.ScreenSharingListener screenListener = new EnxAnnotationFragment.ScreenSharingListener() {
        
        @Override
        public void onScreenCapturerReady(Intent intent, int resultCode) {
            
            
            startAnnotationSharing = true;
            startAnnotationShare(intent, resultCode);
        }

        @Override
        public void onError(String error) {
            
            try {
                eventState.put("annotations", "annotations");
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportEventError("Annotation Access denied", 5093, "Annotation Access denied");
        }
    };

    /**
     * PlayerView Stats broadcast receiver
     * <p>
     * Receives the local broadcasts registered in init() under "enx-player-view".
     * <p>
     * Only this exact text, compared ignoring case, is passed on as info. Any other
     * message, with the "code" extra (0 when missing), is reported as an error.
     */
    private BroadcastReceiver mPlayerViewStatsReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            int code = intent.getIntExtra("code", 0);
            
            
            if (message.equalsIgnoreCase("Your video has been muted because it is a Audio Only Room")) {
                reportEventInfo(message, code, "Video has muted so you can not take screenshot");
            } else {
                reportEventError(message, code, "Video has muted so you can not take screenshot");
            }
        }
    };

    /**
     * Sets up the collections and timers the room relies on before init() is called. The
     * advanced-options observer stays unset and isAdvancedOptions stays false unless the
     * three-argument constructor is used.
     */
    public EnxRoom(EnxRoomObserver roomObserver, EnxStreamObserver streamObserver) {
        LocalSDPHashMap = new HashMap<>();
        mEnxRoomObserver = roomObserver;
        mEnxStreamObserver = streamObserver;

        mRemoteStream = new ConcurrentHashMap<>();
        mLocalStream = new ConcurrentHashMap<>();

        // Each java.util.Timer starts its own background thread, so one room owns four timer
        // threads from construction.
        publishTimer = new Timer();
        subscribeTimer = new Timer();
        subscribeReadyTimer = new Timer();
        pcObserverHashMap = new HashMap<>();
        storedProcessFloorRequest = new HashMap<>();
        localAdvancedOptions = new JSONArray();
        serverAdvancedOptions = new JSONArray();
        disconnectingTimer =new Timer();
        userData = new ArrayList<>();

        // Levels 1 to 7 map to rising values, from 200000 at level 1 to 1228000 at level 7. Any
        // other key gives null from get().
        constantBandwidthPool = new HashMap<>();
        constantBandwidthPool.put(1,200000);
        constantBandwidthPool.put(2,300000);
        constantBandwidthPool.put(3,400000);
        constantBandwidthPool.put(4,600000);
        constantBandwidthPool.put(5,800000);
        constantBandwidthPool.put(6,1024000);
        constantBandwidthPool.put(7,1228000);
    }

    /**
     * Same as the two-argument constructor, but also marks the room as using advanced options and
     * keeps their observer.
     */
    public EnxRoom(EnxRoomObserver roomObserver, EnxStreamObserver streamObserver, EnxAdvancedOptionsObserver enxAdvancedOptionsObserver) {
        this(roomObserver, streamObserver);
        mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
        isAdvancedOptions = true;
    }

    // Lifecycle
    public void init(final Activity activity) {
        // Waits until no other thread holds the shared lock
        synchronized (EnxRoom.sVcLock) {
        }

        // Checked before anything is assigned, so a null activity leaves the room without an
        // Activity, a state change or a registered receiver.
        if (null == activity) {

            throw new NullPointerException("Failed to initialize EnxRoom. Activity is required");
        }
        mActivity = activity;
        mEnxUtilityManager = EnxUtilityManager.getInstance();

        // Breakout and aside rooms skip this, so the utility manager is not initialised again by
        // them.
        if (!isBreakoutRoom && !isAsideRoom)
            initUtilityManager();

        // Only ever sets the permission to true here. A denied check leaves the manager's earlier
        // value unchanged.
        if (checkStoragePermissions()) {
            mEnxUtilityManager.setExternalPermission(true);

        }

        // Register for Broadcaste PlayerView Stats
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mPlayerViewStatsReceiver,
                new IntentFilter("enx-player-view"));

        // Created here rather than in the constructor, so these collections exist only after
        // init() has run.
        peerConnectionHashMap = new HashMap<>();
        availableFilesJSON = new ArrayList<>();
        // Uploads finish on the page's bridge thread while starts are recorded on the UI thread.
        uploadsInProgress = Collections.synchronizedList(new ArrayList<>());
        downloadInProgress = new ArrayList<>();
        mState = "kDisconnected";

        try {
            // Reads the static constant by reflection. getInt(null) works because the field is
            // static. Any failure keeps the default in proximityWakeLockLevel.
            proximityWakeLockLevel = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Exception ignored){
            ignored.printStackTrace();
        }
        mPowerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here, not acquired. It is tagged with the activity's local
        // class name.
        wl = mPowerManager.newWakeLock(proximityWakeLockLevel, mActivity.getLocalClassName());

        // Window flags must be changed on the UI thread, and init() may run on another thread.
        mActivity.runOnUiThread(new Runnable() {//Keeps our screen ON
            @Override
            public void run() {
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        // Inflated with no parent, so this view is not attached to any window by this call.
        view = mActivity.getLayoutInflater().inflate(R.layout.layout_talker_list, null);
        mRecyclerView = view.findViewById(R.id.rvActiveTalker);
        layoutMostActiveTalker = view.findViewById(R.id.layoutMostActiveTalker);
        rootLayout = view.findViewById(R.id.rootLayout);
        // Screen size is read once here and is not refreshed later by this method.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mScreenHeight = displayMetrics.heightPixels;
        mScreenWidth = displayMetrics.widthPixels;

        mEnxAppLifecycleObserver = new EnxAppLifeCycleObserver(this);

        // ProcessLifecycleOwner's lifecycle only accepts observers on the main thread, so the
        // registration is posted to the main looper. It therefore happens after init() returns
        // when init() runs off the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()-> ProcessLifecycleOwner.get().getLifecycle().addObserver(mEnxAppLifecycleObserver));
    }

    // ListenerSetter

    /**
     * @param enxRecordingObserver recording object
     */

    public void setRecordingObserver(EnxRecordingObserver enxRecordingObserver) {
        mEnxRecordingObserver = enxRecordingObserver;
    }

    /**
     * @param fileShareObserver file share object
     */

    public void setFileShareObserver(EnxFileShareObserver fileShareObserver) {
        mEnxFileShareObserver = fileShareObserver;
    }

    /**
     * @param chairControlObserver Chair control object
     */

    public void setChairControlObserver(EnxChairControlObserver chairControlObserver) {
        mEnxChairControlObserver = chairControlObserver;
    }

    /**
     * @param logsObserver logsobserver object
     */

    public void setLogsObserver(EnxLogsObserver logsObserver) {
        mEnxLogsObserver = logsObserver;
    }

    /**
     * @param muteRoomObserver mute room object
     */

    public void setMuteRoomObserver(EnxMuteRoomObserver muteRoomObserver) {
        mEnxMuteRoomObserver = muteRoomObserver;
    }

    /**
     * @param screenShareObserver screen share object
     */

    public void setScreenShareObserver(EnxScreenShareObserver screenShareObserver) {
        mEnxScreenShareObserver = screenShareObserver;
    }

    /**
     * @param talkerObserver talkerobserver object
     */

    public void setTalkerObserver(EnxTalkerObserver talkerObserver) {
        mEnxTalkerObserver = talkerObserver;
    }

    /**
     * @param bandwidthObserver bandwidth object
     */

    public void setBandwidthObserver(EnxBandwidthObserver bandwidthObserver) {
        mEnxBandwidthObserver = bandwidthObserver;
    }

    /**
     * @param networkObserver network change object
     */


    public void setNetworkChangeObserver(EnxNetworkObserever networkObserver) {
        mEnxNetworkObserver = networkObserver;
    }

    /**
     * @param reconnectObserver reconnect object
     */


    public void setReconnectObserver(EnxReconnectObserver reconnectObserver) {
        mEnxReconnectObserver = reconnectObserver;
    }

    /**
     * @param enxCanvasObserver canvas object
     */


    public void setCanvasObserver(EnxCanvasObserver enxCanvasObserver) {
        mEnxCanvasObserver = enxCanvasObserver;
    }


    /**
     * @param enxAnnotationObserver annotation object
     */


    public void setAnnotationObserver(EnxAnnotationObserver enxAnnotationObserver) {
        mEnxAnnotationObserver = enxAnnotationObserver;
    }

    public void setScreenShotObserver(EnxScreenShotObserver screenShotObserver){

       mEnxScreenShotObserver=screenShotObserver;
    }

    public void setOutBoundCallObserver(EnxOutBoundCallObserver enxOutBoundCallObserver) {

        mEnxOutBoundCallObserver = enxOutBoundCallObserver;
    }

    public void setActiveTalkerViewObserver(EnxActiveTalkerViewObserver enxActiveTalkerViewObserver) {
        mEnxActiveTalkerViewObserver = enxActiveTalkerViewObserver;
    }

    /**
     * @param enxActiveTalkerLeaderObserver Active Talker Leader View object
     */

    public void setActiveTalkerLeaderObserver(EnxActiveTalkerLeaderObserver enxActiveTalkerLeaderObserver) {
        mEnxActiveTalkerLeaderObserver = enxActiveTalkerLeaderObserver;
    }

    public EnxActiveTalkerListObserver getActiveTalkerListObserver() {
        return mEnxActiveTalkerListObserver;
    }

    /**
     * @param enxActiveTalkerListObserver ActiveTalkerList OBserver Object
     */

    public void setActiveTalkerListObserver(EnxActiveTalkerListObserver enxActiveTalkerListObserver) {
        mEnxActiveTalkerListObserver = enxActiveTalkerListObserver;
    }

    //Lock Room Management Listener
    public void setLockRoomManagementObserver(EnxLockRoomManagementObserver enxLockRoomManagementObserver) {
        mEnxLockRoomManagementObserver = enxLockRoomManagementObserver;
    }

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
        initVad();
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
                    if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED && audioPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied");
                        setEnxStreamEventError("Camera & Microphone Access denied", 5017, "Failed to get Camera and Microphone Access to initiate local stream");
                        return null;
                    } else if (audioPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "audio permission denied");
                        setEnxStreamEventError("Microphone  Access denied", 5019, "Failed to get Microphone Access. Session may not conitnue");
                        return null;
                    } else if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                        reportSuccessEventLogs("0000", "event_audio_device_access_success", "Mice premission Given");
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "video permission denied");
                        setEnxStreamEventError("Camera  Access denied", 5018, "Failed to get Camera Access. Stream may continue with Audio only");
                        mVideo = false;
                    } else if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED && audioPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                        reportSuccessEventLogs("0000", "event_video_device_access_success", "Camera premission Given");
                    } else {
                        reportSuccessEventLogs("0000", "event_media_access_success", "Media premission Given");
                    }
                } else if (!mAudio && mVideo) {
                    if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "video permission denied");
                        setEnxStreamEventError("Camera  Access denied", 5018, "Failed to get Camera Access to initiate local stream");
                        return null;
                    }
                } else if (mAudio && !mVideo) {
                    if (audioPermissionCheck != PackageManager.PERMISSION_GRANTED) {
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
                    // Any requested rate above 30 is replaced and reported as 5088. For example,
                    // 31 becomes 25, or 20 when isVideoResolution is set, while 30 is kept
                    // unchanged.
                    if (mFrameRate > 30) {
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
                VideoTrack videoTrack = sFactory.createVideoTrack("ARDAMSv0", mVideoSource);
                lMS.addTrack(videoTrack);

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
            return null;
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
                    networkTimeoutTicks = roomInfo.getInt("timeout_interval");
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
                                    for (String remoteStreamId : mRemoteStream.keySet()) {
                                        if (remoteStreamId.equalsIgnoreCase(enxStream.getId())) {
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
                        JSONObject unsubscribeStates = eventState.getJSONObject("unsubscribe");
                        if (unsubscribeStates.has(stream.getId())) {
                            if (unsubscribeStates.getString(stream.getId()).equalsIgnoreCase("unsubscribe_in_progress")) {
                                reportEventError("Stream unsubscription is in process", 5067, "Wait for completion of previous unsubscription process before retrying");
                            } else {
                                unsubscribeStates.put(stream.getId(), "unsubscribe_in_progress");
                                disable(stream);
                            }
                        } else {
                            unsubscribeStates.put(stream.getId(), "unsubscribe_in_progress");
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
        List<String> deviceNames = new ArrayList<String>();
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
                deviceNames.add(audioDevice.name());
            }
        }
        return deviceNames;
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
                            eventState.put("sendlogs","sendlogs_in_progress");
                            enxSignaling.postClientLogs();
                        }
                    } else {
                        eventState.put("sendlogs","sendlogs_in_progress");
                        enxSignaling.postClientLogs();
                    }
                } else {
                    reportEventError("Read and Write  Access denied", 5022, "Failed to get Read and Write Access.");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sets the receive quality for "talker" or "canvas" streams. The type is matched ignoring
     * case, e.g. {"streamType":"talker","videoQuality":"HD"}. The connection and chat-only checks
     * run on the caller's thread and report at once. Parameter checks and signaling run later on
     * the executor, so those errors arrive after this method returns.
     */
    public void setReceiveVideoQuality(final JSONObject jsonObject) {
        if(!isConnected()){
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else {
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {

            try {

                        String videoQuality;
                        String streamType;

                        if(jsonObject.has("streamType")&& jsonObject.has("videoQuality")) {
                            videoQuality = jsonObject.getString("videoQuality");
                            streamType = jsonObject.getString("streamType");
                            // HD is refused only when the subscription object exists and
                            // explicitly has "hd" set to false. A missing subscription or a
                            // missing "hd" key lets HD through. This check runs before the
                            // empty-value check below.
                            if ((videoQuality.equalsIgnoreCase("HD")) && (subscriptionJsonObject != null && subscriptionJsonObject.has("hd") && !subscriptionJsonObject.getBoolean("hd"))) {
                                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support hd video");
                                return;
                            }

                            if (videoQuality == null || videoQuality.length() == 0 || streamType == null || streamType.length() == 0) {
                                reportEventError("Invalid Param", 1200, "Invalid Param - StreamType");
                            } else {

                                if (streamType.equalsIgnoreCase("talker")) {

                                    // A value equal to the stored one, ignoring case, is rejected
                                    // with 5057 and nothing is sent. The first call, made while no
                                    // value is stored, always applies.
                                    if (eventState.has("current_video_quality")) {
                                        if (eventState.getString("current_video_quality").equalsIgnoreCase(videoQuality)) {
                                            reportEventError("Non-Contextual Method Call", 5057, "Retrying to set receivable Audio to the same quality");
                                        } else {
                                            // The stored quality is updated before any stream is
                                            // signalled. It is kept even when there are no remote
                                            // streams or signaling is null, so repeating the call
                                            // with the same value then gets 5057.
                                            mVideoQuality = videoQuality;
                                            videoQualityForTalker =  videoQuality;
                                            eventState.put("current_video_quality", videoQualityForTalker);

                                            for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {

                                                EnxStream remoteSteam = entry.getValue();
                                                String streamId =  remoteSteam.getId();

                                                // Talker quality goes to every remote stream that is
                                                // neither a screen share nor a canvas. Screen and
                                                // canvas streams keep their own quality.
                                                if (!remoteSteam.hasScreen() && !remoteSteam.hasCanvas()) {
                                                    if (enxSignaling != null)
                                                        enxSignaling.setVideoQuality(videoQuality, streamId);
                                                }
                                            }
                                        }
                                    } else {
                                        mVideoQuality = videoQuality;
                                        videoQualityForTalker =  videoQuality;
                                        eventState.put("current_video_quality", videoQualityForTalker);

                                        for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {

                                            EnxStream remoteSteam = entry.getValue();
                                            String streamId =  remoteSteam.getId();
                                            if (!remoteSteam.hasScreen() && !remoteSteam.hasCanvas()) {
                                                if (enxSignaling != null)
                                                    enxSignaling.setVideoQuality(videoQuality, streamId);
                                            }
                                        }
                                    }
                                } else if (streamType.equalsIgnoreCase("canvas")) {

                                    if (eventState.has("canvas_video_quality")) {
                                        if (eventState.getString("canvas_video_quality").equalsIgnoreCase(videoQuality)) {
                                            reportEventError("Non-Contextual Method Call", 5057, "Retrying to set receivable Audio to the same quality");
                                        } else {
                                            // only the first canvas stream gets the new quality
                                            for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {
                                                EnxStream remoteSteam = entry.getValue();
                                                String streamId =  remoteSteam.getId();
                                                // Canvas state is written only when a canvas stream
                                                // exists and signaling is set. With no canvas stream
                                                // nothing is stored, nothing is sent and no error is
                                                // reported, so a later call with the same quality is
                                                // not treated as a repeat.
                                                if (enxSignaling != null && remoteSteam.hasCanvas()) {
                                                    videoQualityForCanvas =  videoQuality;
                                                    eventState.put("canvas_video_quality", videoQualityForCanvas);
                                                    enxSignaling.setVideoQuality(videoQuality, streamId);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {
                                            EnxStream remoteSteam = entry.getValue();
                                            String streamId =  remoteSteam.getId();
                                            if (enxSignaling != null && remoteSteam.hasCanvas()) {
                                                videoQualityForCanvas =  videoQuality;
                                                eventState.put("canvas_video_quality", videoQualityForCanvas);
                                                enxSignaling.setVideoQuality(videoQuality, streamId);
                                                break;
                                            }
                                        }
                                    }
                                }else{
                                    reportEventError("Invalid Param", 1200, "Invalid Param - StreamType");
                                }
                            }

                        }else{
                            reportEventError("Invalid Param - StreamType", 1200, "Invalid Param - StreamType");

                        }


                } catch (Exception e) {
                    e.printStackTrace();
                    reportEventError("Invalid Param", 1200, "Invalid Param - StreamType");
                }

                }
            });
        }
    }

    /**
     * Returns the cached value, not one read back from the server. An unknown or empty type
     * returns the literal text "Invalid Param - StreamType" rather than null. Null is returned
     * only when the room is not connected.
     */
    public String getReceiveVideoQuality(String streamType) {
        if(!isConnected()){
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return null;
        }
        if (streamType == null || streamType.length() == 0) {
            return "Invalid Param - StreamType";
        }else if(streamType.equalsIgnoreCase("talker")){
            return videoQualityForTalker;
        }else if(streamType.equalsIgnoreCase("canvas")){
            return videoQualityForCanvas;
        }else{
            return "Invalid Param - StreamType";
        }
    }

    /**
     * Share a private request for floor access to a room moderator
     *
     */
    public void requestFloor() {

        // Exceptions, for example from a null userList or eventState, are printed and dropped, so
        // the caller sees no error event.
        try {
            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            // At least one entry in userList must have role "moderator", or the request is refused
            // with 5041. An entry without a "role" key throws and ends the call through the catch
            // below.
            boolean isModractorAvailable = false;
            for (int index = 0; index < userList.length(); index++) {
                JSONObject jsonObject = userList.getJSONObject(index);
                String role = jsonObject.getString("role");
                if ((role.equalsIgnoreCase("moderator"))) {
                    isModractorAvailable = true;
                    break;
                }
            }

            if(!isModractorAvailable){
                reportEventError("Request for Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                return;
            }

            // Missing signaling, observer or mode ends the call without any error event. grant,
            // deny and release report 5045 in the same case.
            if(enxSignaling == null || mEnxRoomObserver == null) {
              return;
            }

            if(getMode() == null) {
                return;
            }


                // Floor requests exist only in "lecture" mode, and only a "participant" may make
                // them. With no state or an unrecognised state, the request is sent.
                // "requestfloor_in_progress" gives 5041 and "requestedfloor" gives 5042.
                if (getMode().equalsIgnoreCase("lecture")) {
                    if (getRole().equalsIgnoreCase("participant")) {

                        if (eventState.has("requestfloor")) {

                            if (eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")) {
                                reportEventError("Request for Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                                return;
                            }

                            else if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                reportEventError("Floor Access Request is pending with Moderator ", 5042, "Wait for Moderators approval or denial before requesting again");
                                return;
                            } else {
                                enxSignaling.processFloorRequest("requestFloor", mClientId);
                                // The state is marked in progress after sending, so a second call
                                // before the state changes is rejected with 5041.
                                eventState.put("requestfloor", "requestfloor_in_progress");
                            }
                        } else {
                            enxSignaling.processFloorRequest("requestFloor", mClientId);
                            eventState.put("requestfloor", "requestfloor_in_progress");
                        }
                    } else {
                        reportEventError("Unauthorized Access", 5003, "A User with moderator role is not authorized to request floor access");
                        return;
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "Floor Access Request is not available in Group mode Rooms");
                    return;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Share a private request for cancel floor access to the a room moderator
     */
    public void cancelFloor() {
        try {
            // Here the moderator scan runs before the connection check. A null userList is skipped,
            // so "not connected" is still reported.
            boolean isModractorAvailable = false;
            for (int index = 0; userList != null && index < userList.length(); index++) {
                JSONObject jsonObject = userList.getJSONObject(index);
                String role = jsonObject.getString("role");
                if ((role.equalsIgnoreCase("moderator"))) {
                    isModractorAvailable = true;
                    break;
                }
            }
            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            if(!isModractorAvailable) {
                reportEventError("Cancellation Request for Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
                return;
            }

            if(getMode() == null) {
                return;
            }

            if (getMode().equalsIgnoreCase("lecture")) {
                if (getRole().equalsIgnoreCase("participant")) {
                    if (eventState.has("cancelfloor")) {
                        if (eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")) {
                            reportEventError("Cancellation Request for Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                            return;
                        }

                        else if (eventState.getString("cancelfloor").equalsIgnoreCase("cancelfloor_in_progress")) {
                            reportEventError("Cancelling Floor Access Request is pending/in progress ", 5042, "Wait for completion of previous request before retrying");
                            return;
                        }

                        // Otherwise the cancel is sent only when the request state is
                        // "requestedfloor". The cancel state is then marked in progress.
                        if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                            enxSignaling.processFloorRequest("cancelFloor", mClientId);
                            eventState.put("cancelfloor", "cancelfloor_in_progress");
                            return;
                        } else {
                            reportEventError("Non-Contextual Method Call", 5117, "Trying to unlock an unlocked Room is illegible");
                        }
                    } else {
                        // Without a "cancelfloor" entry, a cancel is sent only when the request
                        // state is "requestedfloor". Any other state, or no request at all, gives
                        // 5117.
                        if (eventState.has("requestfloor")) {
                            if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                enxSignaling.processFloorRequest("cancelFloor", mClientId);
                                // A sent cancel marks the request state as in progress again.
                                // Until that state changes, requestFloor reports 5041 and
                                // finishFloor reports 5118.
                                eventState.put("requestfloor", "requestfloor_in_progress");
                                return;
                            } else {
                                reportEventError("Non-Contextual Method Call", 5117, "Trying to unlock an unlocked Room is illegible");
                                return;
                            }
                        } else {
                            reportEventError("Non-Contextual Method Call", 5117, "Trying to unlock an unlocked Room is illegible");
                            return;
                        }
                    }
                } else {
                    reportEventError("Unauthorized Access", 5003, "A User with moderator role is not authorized to cancel floor access request");
                    return;
                }
            } else {
                reportEventError("Non-Contextual Method Call", 5067, "Floor Access Request cancellation is not available in Group mode Rooms");
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Grants floor access request from a participant.
     *
     * @param clientId Client ID of the participant to grant access
     */
    public void grantFloor(String clientId) {

        try {

            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            // Null and empty IDs are rejected with 5045. The same code is also used when
            // signaling, observer or mode is missing.
            if(clientId == null || clientId.equalsIgnoreCase("")){
                reportEventError("Invalid Client ID", 5045, "Failed to grant Floor Access to an invalid Client ID");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to grant Floor Access to an invalid Client ID");
                return;
            }

            if(getMode() == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to grant Floor Access to an invalid Client ID");
                return;
            }


                // grant, deny and release all need "lecture" mode, a client ID present in
                // clientList and a caller with role "moderator", checked in that order.
                if (getMode().equalsIgnoreCase("lecture")) {

                    boolean isClientFound = false;
                    // Client IDs are compared ignoring case, so "ABC" matches a stored "abc".
                    for (int index = 0; index < clientList.size(); index++) {
                        String cId = clientList.get(index);
                        if(cId.equalsIgnoreCase(clientId)){
                            isClientFound = true;
                            break;
                        }
                    }

                    if(!isClientFound){
                        reportEventError("Invalid Client ID", 5045, "Failed to grant Floor Access to an invalid Client ID");
                        return;
                    }
                    if (getRole().equalsIgnoreCase("moderator")) {
                        // A grant is sent only when no status is stored for this client.
                        // "releasingfloorrequest" gives 5069 and "grantingfloorrequest" gives
                        // 5043. Any other stored status ends the call with no request and no error
                        // event.
                        if (storedProcessFloorRequest.size() > 0) {
                            String status = storedProcessFloorRequest.get(clientId);
                            if (status != null) {

                                if (status.equalsIgnoreCase("releasingfloorrequest")) {
                                    reportEventError("Non-Contextual Method Call", 5069,
                                            "Floor Access is  being released from a user. Granting Floor Access to same user is illegible");
                                    return;
                                } else if (status.equalsIgnoreCase("grantingfloorrequest")) {

                                    reportEventError("Granting Floor Access is in process", 5043,
                                                "Wait for completion of previous request before retrying");

                                }
                            } else {
                                processFloorRequest("grantFloor", clientId);
                                // Recording "grantingfloorrequest" makes a second grant for the
                                // same client report 5043, and a release report 5043, until the
                                // status changes.
                                storedProcessFloorRequest.put(clientId, "grantingfloorrequest");
                            }
                        } else {
                            processFloorRequest("grantFloor", clientId);
                            storedProcessFloorRequest.put(clientId, "grantingfloorrequest");
                        }
                    } else {
                        reportEventError("Unauthorized Access", 5004, "A User with participant role is not authorized to grant floor access");
                        return;
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "You are in group mode so your request is not processed");
                }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Denies floor access request from a participant.
     *
     * @param clientId Client ID of the participant to deny access
     */
    public void denyFloor(String clientId) {
        try {

            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            if(clientId == null || clientId.equalsIgnoreCase("")){
                reportEventError("Invalid Client ID", 5045, "Failed to deny Floor Access to an invalid Client ID");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to deny Floor Access to an invalid Client ID");
                return;
            }

            if(getMode() == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to deny Floor Access to an invalid Client ID");
                return;
            }


                if (getMode().equalsIgnoreCase("lecture")) {

                    boolean isClientFound = false;
                    for (int index = 0; index < clientList.size(); index++) {
                        String cId = clientList.get(index);
                        if(cId.equalsIgnoreCase(clientId)){
                            isClientFound = true;
                            break;
                        }
                    }

                    if(!isClientFound){
                        reportEventError("Invalid Client ID", 5045, "Failed to deny Floor Access to an invalid Client ID");
                        return;
                    }

                    if (getRole().equalsIgnoreCase("moderator")) {
                        // A denial is sent only when no status is stored for this client.
                        // "grantedfloorrequest" gives 5048 and "deningfloorrequest" gives 5047.
                        // Any other stored status ends the call silently.
                        if (storedProcessFloorRequest.size() > 0) {
                            String status = storedProcessFloorRequest.get(clientId);

                            if (status != null) {
                                if (status.equalsIgnoreCase("grantedfloorrequest")) {
                                    reportEventError("Non-Contextual Method Call", 5048, "Floor Access is  already granted to user. Denial Floor Access is illegible");
                                    return;
                                } else if (status.equalsIgnoreCase("deningfloorrequest")) {
                                    reportEventError("Denial of Floor Access Request is in process", 5047, "Wait for completion of previous request before retrying");
                                    return;
                                }

                            } else {

                                // Here the status is recorded before the request is sent, the
                                // reverse of the order used in grantFloor.
                                storedProcessFloorRequest.put(clientId, "deningfloorrequest");
                                processFloorRequest("denyFloor", clientId);
                            }


                        } else {
                            storedProcessFloorRequest.put(clientId, "deningfloorrequest");
                            processFloorRequest("denyFloor", clientId);
                        }
                    } else {
                        reportEventError("Unauthorized Access", 5005, "A User with participant role is not authorized to deny floor access");
                        return;
                    }


                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "You are in group mode so your request is not processed");
                }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Releases floor access request from a granted user.
     *
     * @param clientId Client ID of the granted participant to release access
     */

    public void releaseFloor(String clientId) {
        try {

            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }
            if(clientId == null || clientId.equalsIgnoreCase("")){
                reportEventError("Invalid Client ID", 5045, "Failed to release Floor Access from an invalid Client ID");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to release Floor Access from an invalid Client ID");
                return;
            }

            if(getMode() == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to release Floor Access from an invalid Client ID");
                return;
            }


                if (getMode().equalsIgnoreCase("lecture")) {
                    boolean isClientFound = false;
                    for (int index = 0; index < clientList.size(); index++) {
                        String cId = clientList.get(index);
                        if(cId.equalsIgnoreCase(clientId)){
                            isClientFound = true;
                            break;
                        }
                    }

                    if(!isClientFound){
                        reportEventError("Invalid Client ID", 5045, "Failed to release Floor Access from an invalid Client ID");
                        return;
                    }
                    if (getRole().equalsIgnoreCase("moderator")) {
                        // A release is sent only when the client's status is
                        // "grantedfloorrequest", and the status then becomes
                        // "releasingfloorrequest". A grant or release in progress gives 5043 or
                        // 5049. Any other status, or none, gives 5050.
                        if (storedProcessFloorRequest.size() > 0) {
                            String status = storedProcessFloorRequest.get(clientId);

                            if (status != null) {
                                if (status.equalsIgnoreCase("grantingfloorrequest")) {
                                    reportEventError("Granting Floor Access is in process", 5043, "Wait for completion of previous request before retrying");
                                    return;
                                } else if (status.equalsIgnoreCase("releasingfloorrequest")) {
                                    reportEventError("Releasing of Floor Access  is in process", 5049, "Wait for completion of previous request before retrying");
                                    return;
                                } else if (status.equalsIgnoreCase("grantedfloorrequest")) {
                                    processFloorRequest("releaseFloor", clientId);
                                    storedProcessFloorRequest.put(clientId, "releasingfloorrequest");
                                    return;
                                } else {
                                    reportEventError("Non-Contextual Method Call ", 5050, "Floor Access is not granted. Trying to Release Floor Access is illegible");
                                    return;
                                }
                            } else {
                                reportEventError("Non-Contextual Method Call ", 5050, "Floor Access is not granted. Trying to Release Floor Access is illegible");
                            }

                        } else {
                            reportEventError("Non-Contextual Method Call ", 5050, "Floor Access is not granted. Trying to Release Floor Access is illegible");
                        }
                    } else {
                        reportEventError("Unauthorized Access", 5006, "A User with participant role is not authorized to release granted floor access");
                        // A participant calling release gets 5006 and nothing is sent.
                        return;
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "You are in group mode so your request is not processed");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests to finish granted floor access.
     */

    public void finishFloor() {
        try {

            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            boolean isModractorAvailable = false;
            for (int index = 0; index < userList.length(); index++) {
                JSONObject jsonObject = userList.getJSONObject(index);
                String role = jsonObject.getString("role");
                if ((role.equalsIgnoreCase("moderator"))) {
                    isModractorAvailable = true;
                    break;
                }
            }
            if(!isModractorAvailable){
                reportEventError("Finishing Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
              return;
            }

            if(getMode() == null) {
                return;
            }


                if (getMode().equalsIgnoreCase("lecture")) {
                    // Only a participant may finish floor access. A moderator gets 5003.
                    if (getRole().equalsIgnoreCase("participant")) {
                        if (eventState.has("finishfloor")) {

                            if (eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")) {
                                reportEventError("Finishing Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                                return;
                            } else if (eventState.getString("finishfloor").equalsIgnoreCase("finishfloor_in_progress")) {
                                reportEventError("Finishing Floor Access is pending/in progress ", 5042, "Wait for completion of previous request before retrying");
                                return;
                            }
                            if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                // The "finishfloor" entry is never written in this method. Only
                                // the request state changes after sending.
                                enxSignaling.processFloorRequest("finishFloor", mClientId);
                                eventState.put("requestfloor", "requestfloor_in_progress");
                                return;
                            } else {
                                reportEventError("Non-Contextual Method Call", 5118, "Trying to finish floor request is illegible");
                                return;
                            }

                        } else {

                            if (eventState.has("requestfloor")) {
                                // Finishing is sent only when the request state is
                                // "requestedfloor". It then marks the request in progress, so
                                // requestFloor reports 5041 until the state changes. Any other
                                // state, or none, gives 5118.
                                if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                    enxSignaling.processFloorRequest("finishFloor", mClientId);
                                    eventState.put("requestfloor", "requestfloor_in_progress");
                                } else {
                                    reportEventError("Non-Contextual Method Call", 5118, "Trying to finish floor request is illegible");
                                    return;
                                }
                            } else {
                                reportEventError("Non-Contextual Method Call", 5118, "Trying to finish floor request is illegible");
                                return;
                            }

                        }
                    } else {
                        reportEventError("Unauthorized Access", 5003, "A User with moderator role is not authorized to finish granted floor access");
                        return;
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "Finish Floor Access  is not available in Group mode Rooms");
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moderator calls this to invite user to floor
     *
     * @param clientId  Client Id of the user.
     */
    public void inviteToFloor(String clientId) {
        try {

            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }
            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }
            if(clientId == null || clientId.equalsIgnoreCase("") ){
                reportEventError("Invalid Client ID", 5045, "Failed to invite user to Floor with an invalid Client IDD");
                return;
            }


                // Only the caller's role is checked. Mode, clientList membership and signaling are
                // not, so any non-empty ID is sent for a moderator. An exception from a null
                // signaling or role ends up in the catch below.
                if (getRole().equalsIgnoreCase("moderator")) {
                    enxSignaling.inviteToFloorRequest(clientId);
                } else {
                    reportEventError("Unauthorized Access", 5006, "A User with participant role is not authorized to invite another user");
                    return;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  // Cancels a floor access invite; moderators only
  public void cancelFloorInvite(String clientId){
    try {

      if (!isConnected()) {
        reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      // equalsIgnoreCase("") is just an emptiness test. Null and empty ids are both rejected with
      // 5045.
      if (clientId == null || clientId.equalsIgnoreCase("")) {
        reportEventError("Invalid Client ID", 5045, "Failed to cancel floor access invite with an invalid Client ID");
        return;
      }
      // Only moderators may cancel an invite. Accept and reject below are the reverse and refuse
      // moderators.
      if (!getRole().equalsIgnoreCase("moderator")) {
        reportEventError("Unauthorized Access", 5006,
                "A User with participant role is not authorized to cancel invite floor");
        return;
      }

      enxSignaling.processFloorRequest("cancelFloorInvite", clientId);

    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /*
   * rejects a floor access invite; not allowed for moderators
   * */
  public void rejectInviteFloor(String clientId) {

    try{
      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      if (clientId == null || clientId.equalsIgnoreCase("")) {
        reportEventError("Invalid Client ID", 5045, "Failed to reject invite floor with an invalid client ID");
        return;
      }
      if(getRole().equalsIgnoreCase("moderator")){
        reportEventError("Unauthorized Access", 5006, "A User with moderator role is not authorized to reject invite floor");
        return;
      }

      enxSignaling.processFloorRequest("rejectFloor", clientId);

    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /*
   * accepts a floor access invite; not allowed for moderators
   * */
  public void acceptInviteFloorRequest(String clientId) {

    try{
      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      if (clientId == null || clientId.equalsIgnoreCase("")) {
        reportEventError("Invalid Client ID", 5045, "Failed to accept floor access invite with an invalid client ID");
        return;
      }
      if(getRole().equalsIgnoreCase("moderator")){
        reportEventError("Unauthorized Access", 5006, "A User with moderator role is not authorized to accept invite floor");
        return;
      }

      enxSignaling.processFloorRequest("acceptFloor", clientId);

    }catch (Exception e){
      e.printStackTrace();
    }

}

  // Make outbound call with silent join
  public void makeOutboundCall(String phoneNumber, String callerId) {

    if(beforeMakingCallCheckRequest(phoneNumber,callerId)) {

      try {
        JSONObject jsonObject = new JSONObject();
        // This overload always asks for a silent join. The other overload passes the caller's
        // options unchanged.
        jsonObject.put("silent_join", true);
        enxSignaling.makeOutboundCall(phoneNumber, callerId, jsonObject);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Checks run in a fixed order: connection, chat-only, subscription, phone number, caller id.
   * Each failure reports an error event and a log entry, and only the first failure is reported.
   * An exception also yields false.
   */
  private boolean beforeMakingCallCheckRequest(String phoneNumber, String callerId){
    if (!isConnected()) {
      reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
      reportErrorEventLogs("5086","event_make_outbound_call_failed","Room is not connected");
      return false;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      reportErrorEventLogs("5097","event_make_outbound_call_failed","Room is chat only");
      return false;
    }

    try{
      // A missing "sip_outbound" key is treated like false. Both cases report 1170.
      if(subscriptionJsonObject != null && subscriptionJsonObject.has("sip_outbound")){
        if(!subscriptionJsonObject.getBoolean("sip_outbound")) {
          /* 1170  => Subscription does not support the feature*/
          reportEventError("Feature not supported", 1170, "Current Subscription doesn't support call feature");
          reportErrorEventLogs("1170","event_make_outbound_call_failed","Not supported");
          return false;
        }

      } else {
        /* 1170  => Subscription does not support the feature*/
        reportEventError("Feature not supported", 1170, "Current Subscription doesn't support call feature");
        reportErrorEventLogs("1170","event_make_outbound_call_failed","Not supported");
        return false;
      }

      if(phoneNumber == null || phoneNumber.length() <= 0){
        reportEventError("Invalid Phone Number", 5095, "Failed to dial an invalid Phone Number");
        reportErrorEventLogs("5095","event_make_outbound_call_failed","Please enter valid mobile number");
        return false;
      }

      if(callerId == null || callerId.length() <= 0){
        reportEventError("Invalid Phone Number", 5095, "Failed to dial an invalid Phone Number");
        reportErrorEventLogs("5095","event_make_outbound_call_failed","Please enter valid caller Id");
        return false;
      }
      // A null signaling object makes the check fail without any error event.
      if(enxSignaling == null)return false;
     return true;
    }catch (Exception e){
      e.printStackTrace();
    }
    return false;

  }

  // Make outbound call using JsonObject
  public void makeOutboundCall(String phoneNumber, String callerId, JSONObject jsonObject) {

    if(beforeMakingCallCheckRequest(phoneNumber,callerId)) {
     try {
        enxSignaling.makeOutboundCall(phoneNumber, callerId, jsonObject);
     }catch (Exception e){
      e.printStackTrace();
    }
  }
}

  // Cancel outbound call
  public void cancelOutboundCall(String callerId) {
    if (!isConnected()) {
      reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
      reportErrorEventLogs("5086","event_make_outbound_call_failed","Room is not connected");
      return;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      reportErrorEventLogs("5097","event_make_outbound_call_failed","Room is chat only");
      return;
    }

    // Only callerId is validated here. Failures are logged under the same event name as failed
    // outbound calls.
    if(callerId == null || callerId.length() == 0){
      reportEventError("Invalid Phone Number", 5095, "Failed to dial an invalid Phone Number");
      reportErrorEventLogs("5095","event_make_outbound_call_failed","Please enter valid mobile number");
      return;
    }

    enxSignaling.cancelMakeoutBondCall(callerId);
  }

  /**
   * Selects one of four log events from the mute/unmute and success/failure flags. Successful
   * calls pass "0000" as eCode.
   */
  private void signalingHardMuteUnmute(boolean isMuteRoom, boolean isSucess,String des, String eCode){
    /* Event logs for the outcome of a hard mute / hard unmute request */

    if(isMuteRoom) {
      if (isSucess) {
        reportSuccessEventLogs(eCode, "event_room_mute_success", des);
      } else {
        reportErrorEventLogs(eCode, "event_room_mute_failed", des);
      }
    }else{
      if (isSucess) {
        reportSuccessEventLogs(eCode, "event_room_unmute_success", des);
      } else {
        reportErrorEventLogs(eCode, "event_room_unmute_failed", des);
      }
    }


  }

  // Hard mute
  public void hardMute(){
    try{
      if (!isConnected()) {
        reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        signalingHardMuteUnmute(true,false,"Room is not connected", "5086");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        signalingHardMuteUnmute(true,false,"Room is chat only", "5097");
       return;
      }

      if(enxSignaling == null)return;
      if(mEnxRoomObserver == null)return;

      if (!getRole().equalsIgnoreCase("moderator")) {
        reportEventError("Unauthorized Access", 5001, "A User with participant role is not authorized to hard mute Room");
        signalingHardMuteUnmute(true,false,"Unauthorized Access", "5001");
        return;
      }



      // "muteroom" in eventState drives the state machine. A missing key or any value other than
      // "muteroom_in_progress" or "mutedroom" lets muteAll go out.
      if (eventState.has("muteroom")) {

        if (eventState.getString("muteroom").equalsIgnoreCase("muteroom_in_progress")) {

          reportEventError("Request to hard mute Room is in process", 5037, "Wait for completion of previous request before retrying");
          signalingHardMuteUnmute(true,false,"Wait, Mute Room is in progress", "5037");
        } else {
          if (eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
            // Already muted
            reportEventError("Non-Contextual Method Call", 5038, "Room is already in hard-muted state");
            signalingHardMuteUnmute(true,false,"Room has already muted", "5038");
          } else {
            enxSignaling.muteAll();
            eventState.put("muteroom", "muteroom_in_progress");
            // The success log is written when muteAll is sent, before any reply arrives.
            signalingHardMuteUnmute(true,true,"Room has muted", "0000");
          }

        }

      } else {

        enxSignaling.muteAll();
        eventState.put("muteroom", "muteroom_in_progress");
        signalingHardMuteUnmute(true,true,"Room has muted", "0000");
      }


    }catch (Exception e){
      e.printStackTrace();
    }
  }

  // Hard unmute
  public void hardUnMute(){
    try{
      if (!isConnected()) {
        reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        signalingHardMuteUnmute(false,false,"Room is not connected", "5086");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        signalingHardMuteUnmute(false,false,"Room is chat only", "5097");
        return;
      }

      if(enxSignaling == null)return;
      if(mEnxRoomObserver == null)return;

      if (!getRole().equalsIgnoreCase("moderator")) {
        reportEventError("Unauthorized Access", 5002, "A User with participant role is not authorized to hard unmute Room");
        signalingHardMuteUnmute(false,false,"Unauthorized Access", "5002");
        return;
      }


      // Only the "mutedroom" state allows unmuting. A missing key or any other state reports 5039.
      if (eventState.has("muteroom")) {

        if (eventState.getString("muteroom").equalsIgnoreCase("unmuteroom_in_progress")) {
          reportEventError("Request to hard unmute Room is in process ", 5040, "Wait for completion of previous request before retrying");
          signalingHardMuteUnmute(false,false,"Wait, UnMute Room is in progress", "5040");
        } else {
          if (eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
            enxSignaling.unMuteAll();
            eventState.put("muteroom", "unmuteroom_in_progress");
            signalingHardMuteUnmute(false,true,"Room has unmuted", "0000");
          } else {
            reportEventError("Non-Contextual Method Call ", 5039, "Room is already in unmuted state");
            signalingHardMuteUnmute(false,false,"Room can not be unmute without muting", "5039");
          }
        }
      }else {
        reportEventError("Non-Contextual Method Call ", 5039, "Room is already in unmuted state");
        signalingHardMuteUnmute(false,false,"Room can not be unmute without muting", "5039");
      }

    }catch (Exception e){
      e.printStackTrace();
    }

  }

  // Set talker count
  public void setTalkerCount(int talkerCount) {

    /*
     * maxAudioTalkers is never lower than 6.
     * For Audio Only Rooms the video talker count sent is 0.
     * */

    try{
      // maxAudioTalkers is never below 6. Example: 3 sends 6 and 10 sends 10.
      int maxAudioTalkers = 6;
      if(talkerCount > 6){
        maxAudioTalkers = talkerCount;
      }

      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      if(!isAudioOnlyRoom) {
        // This flag is set before the null checks below, so it stays true even when no request is
        // sent.
        isSetTalkerCheck = true;
        if(enxSignaling == null)return;
        if(mEnxRoomObserver == null)return;
        // "set_active_talker" guards against overlapping requests. Any stored value other than
        // "activetalker_in_progress" lets a new request go out.
        if (eventState.has("set_active_talker")) {
          if (eventState.getString("set_active_talker").equalsIgnoreCase("activetalker_in_progress")) {
            reportEventError("Setting Talker Count is in process", 5055, "Wait for completion of previous request to set Talker count before retrying");
          } else {
            enxSignaling.setTalkerCount(talkerCount,maxAudioTalkers,talkerCount,false);
            eventState.put("set_active_talker","activetalker_in_progress");
          }

        } else {

          enxSignaling.setTalkerCount(talkerCount,maxAudioTalkers, talkerCount,false);
          eventState.put("set_active_talker","activetalker_in_progress");
        }
      }else {
        isSetTalkerCheck = true;
        if(enxSignaling == null)return;
        if(mEnxRoomObserver == null)return;
        if (eventState.has("set_active_talker")) {
          if (eventState.getString("set_active_talker").equalsIgnoreCase("activetalker_in_progress")) {
            reportEventError("Setting Talker Count is in process", 5055, "Wait for completion of previous request to set Talker count before retrying");
          } else {
            // In an audio-only room the video talker count is forced to 0. Otherwise it equals
            // talkerCount.
            enxSignaling.setTalkerCount(talkerCount, maxAudioTalkers, 0,false);
            eventState.put("set_active_talker","activetalker_in_progress");
          }

        } else {

          enxSignaling.setTalkerCount(talkerCount, maxAudioTalkers,0,false);
          eventState.put("set_active_talker","activetalker_in_progress");
        }

      }

    }catch (Exception e){
      e.printStackTrace();
    }
  }

  // Get talker count
  public void getTalkerCount() {

    if (!isConnected()) {
      reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
      return;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      return;
    }

    if(enxSignaling != null)
    enxSignaling.getTalkerCount();

  }

  // Get max talkers
  public void getMaxTalkers() {

    if (!isConnected()) {
      reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
      return;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      return;
    }

    if(enxSignaling != null)
    enxSignaling.getMaxTalkers(0);

  }

  /* Sets the room to Audio Only room
   * @param isAudioOnly true for setting Room to Audio Only and false for Room with Audio Video streams
   */
  public void setAudioOnlyMode(boolean isAudioOnly) {
    try{

      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      // The subscription must allow audio-video publishing
      if(subscriptionJsonObject != null && subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")) {
        // These two checks together let the call through only when "audio_video" is true. If
        // either key is missing, the subscription is not checked at all.
        if(!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video")) {
          reportEventError("Feature not supported", 1170, "Current Subscription doesn't support publishing of stream");
          return;
        }
        if(subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video")) {
          reportEventError("Feature not supported", 1170, "Current Subscription doesn't support publishing of stream");
          return;
        }
      }

      if(enxSignaling == null)return;
      if(mEnxRoomObserver == null)return;

      if (eventState.has("change_to_audio")) {
        if (isAudioOnly) {
          if (eventState.getString("change_to_audio").equalsIgnoreCase("change_to_audio_in_progress")) {
            reportEventError("In process to move to Audio Only mode", 5051, "Wait for completion of previous request to move to Audio Only mode before retrying");
          } else {

            if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audio")) {
              reportEventError("Non-Contextual Method Call ", 5052, "Retrying to move to Audio Only mode being in Audio Only mode is illegible");
            } else {
              eventState.put("change_to_audio","change_to_audio_in_progress");
              audioTalkerCount = talkerCountByUser;
              videoTalkerCount = 0;
              // Own video is paused for audio-only mode only when the user has not already muted
              // it, so a user's own mute is left as it is.
              if(publishedStream != null && !publishedStream.muteSelfVideo){
                publishedStream.muteSelfVideoForAudioOnly(false);
              }
              this.isAudioOnlyRoom = isAudioOnly;
              // Switching to audio-only sends talkerCountByUser as the audio count and 0 as the
              // video count, with the last flag true. Example: talkerCountByUser 4 sends (4, 4, 0,
              // true). It is sent last, as its answer reads the mode and the state set above.
              enxSignaling.setTalkerCount( talkerCountByUser,audioTalkerCount, videoTalkerCount,true);

            }
          }
        } else {
          if (eventState.getString("change_to_audio").equalsIgnoreCase("change_to_audio")) {
            reportEventError("Non-Contextual Method Call ", 5053, "Retrying to move to Audio Only mode being in Audio Only mode is illegible");
          } else {

            if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audiovideo_in_progress")) {
              reportEventError("In process to move to Audio Only mode", 5054, "Wait for completion of previous request to move to Audio Only mode before retrying");
            } else {

              // Only the "changed_to_audio" state allows a return to audio-video. The video count
              // is then restored to talkerCountByUser.
              if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audio")) {
                this.isAudioOnlyRoom = isAudioOnly;
                eventState.put("change_to_audio","changed_to_audiovideo_in_progress");
                audioTalkerCount = talkerCountByUser;
                videoTalkerCount = talkerCountByUser;
                enxSignaling.setTalkerCount( talkerCountByUser,audioTalkerCount, videoTalkerCount,true);

                if(publishedStream != null && !publishedStream.muteSelfVideo){
                  publishedStream.muteSelfVideoForAudioOnly(true);
                }

              }else {
                eventState.put("change_to_audio","change_to_audio");
                reportEventError("Non-Contextual Method Call ", 5053, "Retrying to move to Audio Only mode being in Audio Only mode is illegible");
              }

            }
          }

        }
      } else {
        if (isAudioOnly) {
          audioTalkerCount = talkerCountByUser;
          videoTalkerCount = 0;

          if(publishedStream != null && !publishedStream.muteSelfVideo){
            publishedStream.muteSelfVideoForAudioOnly(false);
          }

          this.isAudioOnlyRoom = isAudioOnly;

          eventState.put("change_to_audio","change_to_audio_in_progress");
          enxSignaling.setTalkerCount( talkerCountByUser,audioTalkerCount, videoTalkerCount,true);

        } else {
          this.isAudioOnlyRoom = isAudioOnly;
          eventState.put("change_to_audio","changed_to_audiovideo_in_progress");
          audioTalkerCount = talkerCountByUser;
          videoTalkerCount = talkerCountByUser;
          enxSignaling.setTalkerCount( talkerCountByUser,audioTalkerCount, videoTalkerCount,true);

          if(publishedStream != null && !publishedStream.muteSelfVideo){
            publishedStream.muteSelfVideoForAudioOnly(true);
          }

        }
      }

      // This uses isAudioOnlyRoom, which keeps its old value when a branch above only reported an
      // error. The player view is then refreshed with the unchanged mode.
      if(publishedStream != null && publishedStream.mEnxPlayerView != null){
          publishedStream.mEnxPlayerView.updateAudioOnlyPlayer(isAudioOnlyRoom);

      }
    }catch (Exception e){
      e.printStackTrace();
    }


  }

  // Mutes/unmutes the audio of all subscribed streams in a Room
  public void muteSubscribeStreamsAudio(boolean mute) {
      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");

      return;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      return;
    }

    for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {
      String streamId = entry.getKey();
      EnxStream enxStream = getRemoteStreams().get(streamId);
      List<AudioTrack> audioTracks = enxStream.getMedia().audioTracks;
      // Only the first audio track of each remote stream is toggled. Streams with no audio track
      // are skipped. This is local and sends nothing to the server.
      if(audioTracks.size() > 0) {
        audioTracks.get(0).setEnabled(!mute);
      }

    }

  }

  /**
   * Advance Options
   */
  public void setAdvancedOptions(JSONArray options, EnxAdvancedOptionsObserver enxAdvancedOptionsObserver) {
    if (!isConnected()) {
      reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
      return;
    }

    // Both failures go through setEnxStreamEventError, not reportEventError.
    if (isAdvancedOptions){

      setEnxStreamEventError("Advance options forbidden", 5081, "Already advance option has been setted");
      return;
    }

    if(isAdvanceOptionSetting){

      setEnxStreamEventError("Advance options forbidden", 5081, "Already advance option has been setted");
      return;
    }


    mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
    // This is set before the options are parsed. Any later call is then refused with 5081, even
    // when parsing fails.
    isAdvanceOptionSetting=true;

    try {
    parseOptions(options);
    setLocalOptions();

    for (int i = 0; i < serverAdvancedOptions.length(); i++) {
       JSONObject jo = serverAdvancedOptions.getJSONObject(i);
       // Entries without an "id", or with an id not listed below, are skipped.
       if (jo.has("id")) {

         String id = jo.getString("id");

         if (id.equalsIgnoreCase("notify-video-resolution-change")) {

           // The resolution-change option is sent only when an observer was given.
           // "publisher-video-bw-update" needs only signaling.
           if (enxSignaling != null && mEnxAdvancedOptionsObserver != null) {

             try {
               // optBoolean returns false when "enable" is absent, so a missing value turns
               // notifications off.
               enxSignaling.setVideoResolutionChange(jo.optBoolean("enable"));
             } catch (Exception e) {
               e.printStackTrace();
             }
           }
         } else if (id.equalsIgnoreCase("publisher-video-bw-update")) {

           if (enxSignaling != null) {

              enxSignaling.setAdvanceOption(jo);


           }
         }
       }
    }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void getAdvancedOptions() {
    if (!isConnected()) {
      reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
      return;
    }
    if (enxSignaling != null) {
      enxSignaling.getVideoResolutionChange();
    }
  }

    /**
     * With the override flag set, an existing share leads to an override request, not a new share.
     * Without the flag, an existing share is rejected with 5108. isShareOverride is true only on
     * the override path.
     */
    public void startScreenShare() {
        try {
            if (getScreenShareCheck()) {
                if (checkforOverrideFlag()) {
                    if (null != screenSharedJsonObject) {
                        isShareOverride = true;
                        requestForOverrideScreen();
                    }else{
                        isShareOverride = false;
                        initiateScreenShare();
                    }
                } else {
                    if (null != screenSharedJsonObject) {
                        reportEventError("Invalid Stream", 5108, "Failed to start screen share as screen share already running in confrence");
                        reportErrorEventLogs("5108", "event_start_screenshare_failed", "Strat Screen shared failed", "Screen share is already running in the room");
                    } else {
                        isShareOverride = false;
                        initiateScreenShare();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when every precondition passes. Each failed check raises one error event
     * and one log entry, then stops. The check for a running annotation comes first, so it wins
     * even when the room is not connected.
     */
    private boolean getScreenShareCheck() {
        try {
            boolean isProceed = false;
            if (null != canvasJsonObject) {
                reportEventError("Invalid Stream", 5108, "Failed to start Canvas Streaming/Annotation with invalid Stream");
                reportErrorEventLogs("5108", "event_start_screenshare_failed", "Strat Screen shared failed", "Annotation is already running in Room");
                return false;
            }
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                reportErrorEventLogs("5086", "event_start_screenshare_failed", "Strat Screen shared failed", "Room is not connected");
                return false;
            }

            if (!roomScreenShareEnable) {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support screen share");
                reportErrorEventLogs("1170", "event_start_screenshare_failed", "Strat Screen shared failed", "Feature is not enabled because of room config or no licence");
                return false;
            }
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                reportErrorEventLogs("5097", "event_start_screenshare_failed", "Strat Screen shared failed", "Room is chat only");
                return false;
            }
            // A missing "annotations" key means nothing is running, so the share may go ahead. Any
            // value not named below also lets it go ahead, such as a stopped state. getString
            // throws if the value is not a string; the catch below then returns false and the
            // share does not start.
            if (eventState.has("annotations")) {
                if (eventState.getString("annotations").equalsIgnoreCase("annotations_in_progress")) {
                    reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                    reportErrorEventLogs("5094", "event_start_screenshare_failed", "Strat Screen shared failed", "Annotations is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                    reportEventError("Canvas is in process", 5107, "Wait for completion of previous screen share request before retrying");
                    reportErrorEventLogs("5107", "event_start_screenshare_failed", "Strat Screen shared failed", "Canvas is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_in_progress")) {
                    reportEventError("Screen Share is in process", 5107, "Wait for completion of previous screen share request before retrying");
                    reportErrorEventLogs("5107", "event_start_screenshare_failed", "Strat Screen shared failed", "Screen Sharing is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                    reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                    reportErrorEventLogs("5103", "event_start_screenshare_failed", "Strat Screen shared failed", "Canvas is already in progress. Please stop this first");
                } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                    reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                    reportErrorEventLogs("5094", "event_start_screenshare_failed", "Strat Screen shared failed", "Annotation is already in progress");
                } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                    reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                    reportErrorEventLogs("5103", "event_start_screenshare_failed", "Strat Screen shared failed", "Screen Share is already in progress");
                } else {
                    isProceed = true;
                }
                return isProceed;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void stopScreenShare() {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                reportErrorEventLogs("5086", "event_stop_screenshare_failed", "Stop Screen shared failed", "Room is not connected ");
                return;
            }
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                reportErrorEventLogs("5097", "event_stop_screenshare_failed", "Stop Screen shared failed", "Room is chat only");
                return;
            }
            if(!roomScreenShareEnable) {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support screen share");
                reportErrorEventLogs("1170", "event_stop_screenshare_failed", "Stop Screen shared failed", "Feature is not enabled because of room config or no licence");
                return;
            }
            if (eventState.has("annotations")) {
                if (eventState.getString("annotations").equalsIgnoreCase("screenshare_in_progress")) {
                    reportEventError("Screen Share is in process", 5107, "Wait for completion of previous screen share request before retrying");
                    reportErrorEventLogs("1170", "event_stop_screenshare_failed", "Stop Screen shared failed", "Screen Share is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                    reportEventError("Canvas is in process", 5107, "Wait for completion of previous Canvas request before retrying");
                    reportErrorEventLogs("5107", "event_stop_screenshare_failed", "Stop Screen shared failed", "Canvas is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                    reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                    reportErrorEventLogs("5103", "event_stop_screenshare_failed", "Stop Screen shared failed", "Canvas is already in progress. Please stop this first");
                }  else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                    reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                    reportErrorEventLogs("5103", "event_stop_screenshare_failed", "Stop Screen shared failed", "Canvas is already in progress. Please stop this first");
                }else if(eventState.getString("annotations").equalsIgnoreCase("annotations")) {
                reportEventError("In process to stop Annotation",5094,"Wait for completion of previous Stop Annotation request  before retrying");
                reportErrorEventLogs("5094","event_stop_screenshare_failed","Stop Screen shared failed","screen share is not in progress");
                        }else {
                            // The override mark is cleared before teardown, so the next start
                            // begins from a plain, non-override state.
                            isShareOverride = false;
                    unPublishCanvas();
                    doStopCanvas();
                }
            } else {
                    isShareOverride = false;
                    unPublishCanvas();
                    doStopCanvas();
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }


    public void startCanvas(View canvasView) {
        // A null view returns at once, with no error event and no log entry.
        if (null == canvasView)
            return;
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            reportErrorEventLogs("5086", "event_start_canvas_failed", "Start canvas failed", "Room is not connected");
            return;
        }

        if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            reportErrorEventLogs("5097", "event_start_canvas_failed", "Start canvas failed", "Room is chat only");
            return;
        }

        if (startAnnotationSharing) {
            reportEventError("In process to start Annotation", 5104, "Annotations are already active in the Room");
            reportErrorEventLogs("5104", "event_start_canvas_failed", "Start canvas failed", "Annotations is already in progress. Please stop annotation first");
            return;
        }
        try {
            // A missing "canvas" key counts as "not supported", the same as false. A value that
            // getBoolean cannot read throws JSONException. That exception is only printed, and no
            // error event is raised.
            if (null != subscriptionJsonObject && subscriptionJsonObject.has("canvas")) {
                if (subscriptionJsonObject.getBoolean("canvas")) {

                    // The flag is set before the capture starts, so a second call gets 5105 while
                    // the first is running. Nothing in this method clears it.
                    if (!localCanvasStarted) {
                        localCanvasStarted = true;
                        canvasStream = startTakingViewScreenShot(canvasView);
                    } else {
                        reportEventError("Canvas Streaming is in progress", 5105, "Wait for completion of previous canvas streaming  before retrying");
                        reportErrorEventLogs("5105", "event_start_canvas_failed", "Start canvas failed", "Canvas is already in progress");
                    }
                } else {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support canvas share");
                    reportErrorEventLogs("1170", "event_start_canvas_failed", "Start canvas failed", "Not supported");
                }
            } else {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support canvas share");
                reportErrorEventLogs("1170", "event_start_canvas_failed", "Start canvas failed", "Not supported");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This runs without a connection or chat-only check. The gate is only the subscription's
     * "canvas" flag. The snapshot timer is cancelled, then canvasStream goes first to doUnpublish
     * and then to unPublishStream with false.
     */
    public void stopCanvas() {
        try {
            if (null != subscriptionJsonObject && subscriptionJsonObject.has("canvas")) {
                if (subscriptionJsonObject.getBoolean("canvas")) {
                    if (canvasTimer != null) {
                        canvasTimer.cancel();
                        canvasTimer = null;
                    }
                    doUnpublish(canvasStream);
                    unPublishStream(canvasStream, false);
                } else {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support canvas share");
                    reportErrorEventLogs("1170", "event_stop_canvas_failed", "Stop canvas failed", "Not supported");
                }
            } else {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support canvas share");
                reportErrorEventLogs("1170", "event_stop_canvas_failed", "Stop canvas failed", "Not supported");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startAnnotation(EnxStream enxStream) {

        try {
            // A running canvas blocks annotation even before the stream is checked for null or the
            // room for a connection.
            if (null != canvasJsonObject) {
                reportEventError("Invalid Stream", 5108, "Failed to start Canvas Streaming/Annotation with invalid Stream");
                reportErrorEventLogs("5108", "event_start_annotation_failed", "Start annotation failed", "Annotation is already running in Room");
                return;
            }
            if (null == enxStream) {
                reportEventError("Invalid Stream", 5108, "Failed to start Canvas Streaming/Annotation with invalid Stream");
                reportErrorEventLogs("5108", "event_start_annotation_failed", "Start annotation failed", "Stream is not valid");
                return;
            }
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                reportErrorEventLogs("5086", "event_start_annotation_failed", "Start annotation failed", "Room is not connected");
                return;
            }


            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                reportErrorEventLogs("5097", "event_start_annotation_failed", "Start annotation failed", "Room is chat only");
                return;
            }
            if (null != subscriptionJsonObject && subscriptionJsonObject.has("canvas")) {
                if (subscriptionJsonObject.getBoolean("canvas")) {

                    if (eventState.has("annotations")) {
                        if (eventState.getString("annotations").equalsIgnoreCase("annotations_in_progress")) {
                            reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                            reportErrorEventLogs("5094", "event_start_annotation_failed", "Start annotation failed", "Annotations is starting");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                            reportEventError("Canvas Streaming is in process", 5107, "Wait for completion of previous canvas streaming  request before retrying");
                            reportErrorEventLogs("5107", "event_start_annotation_failed", "Start annotation failed", "Canvas is starting");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                            reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                            reportErrorEventLogs("5103", "event_start_annotation_failed", "Start annotation failed", "Canvas is already in progress. Please stop this first");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                            reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                            reportErrorEventLogs("5094", "event_start_annotation_failed", "Start annotation failed", "Annotation is already in progress");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_in_progress")) {
                            reportEventError("Screen Share is in process", 5107, "Wait for completion of previous screen share request before retrying");
                            reportErrorEventLogs("5107", "event_start_annotation_failed", "Start annotation failed", "Screen Sharing is starting");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                            reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                            reportErrorEventLogs("5103", "event_start_annotation_failed", "Start annotation failed", "Screen Share is already in progress");
                        } else {
                            // The state is set to in-progress before the publisher is created. A
                            // repeated call made while publishing is under way then hits the 5094
                            // branch above.
                            eventState.put("annotations", "annotations_in_progress");
                            // Kept so stopAnnotations can later remove the annotation view from
                            // this same stream's player view.
                            annotationSharingStream = enxStream;
                            createScreenPublisher();
                        }
                    } else {
                        eventState.put("annotations", "annotations_in_progress");
                        annotationSharingStream = enxStream;
                        createScreenPublisher();
                    }


                } else {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support Annotation");
                }
            } else {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support Annotation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void stopAnnotations() {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                reportErrorEventLogs("5086", "event_stop_annotation_failed", "Stop annotation failed", "Room is not connected");
                return;
            }
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                reportErrorEventLogs("5097", "event_stop_annotation_failed", "Stop annotation failed", "Room is chat only");
                return;
            }
            if (null != subscriptionJsonObject && subscriptionJsonObject.has("canvas")) {
                if (subscriptionJsonObject.getBoolean("canvas")) {
                    if (eventState.has("annotations")) {
                        if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                            reportEventError("Canvas Streaming is in process", 5107, "Wait for completion of previous canvas streaming  request before retrying");
                            reportErrorEventLogs("5107", "event_stop_annotation_failed", "Stop annotation failed", "Canvas is starting");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                            reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                            reportErrorEventLogs("5103", "event_stop_annotation_failed", "Stop annotation failed", "Canvas is already in progress. Please stop this first");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_stopped") || eventState.getString("annotations").equalsIgnoreCase("annotations")) {
                            reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                            reportErrorEventLogs("5094", "event_stop_annotation_failed", "Stop annotation failed", "Annotation is not in progress");
                        } else {
                            // The state is marked stopped before teardown, so a repeated stop call
                            // gets 5094. Teardown runs in this order: unpublish, remove the
                            // annotation overlay from the stored stream, then stop the canvas.
                            eventState.put("annotations", "annotations_stopped");
                            unPublishCanvas();
                            annotationSharingStream.mEnxPlayerView.removeAnnotationView();
                            doStopCanvas();
                        }
                    } else if (annotationSharingStream != null) {
                        eventState.put("annotations", "annotations_stopped");
                        unPublishCanvas();
                        annotationSharingStream.mEnxPlayerView.removeAnnotationView();
                        doStopCanvas();
                    }

                } else {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support Annotation");
                }
            } else {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support Annotation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchUserRole(String clientId) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        try {

            // Only a moderator may switch roles. A target whose role in userList is already
            // moderator is refused. A clientId not found in userList is still sent to signaling.
            // Client ids are compared without regard to case.
            if (getRole().equalsIgnoreCase("moderator")) {
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject jsonObject = this.userList.getJSONObject(i);
                    if (jsonObject.getString("clientId").equalsIgnoreCase(clientId)) {
                        if (jsonObject.getString("role").equalsIgnoreCase("moderator")) {
                            reportEventError("Unauthorized Access", 5085, "A User with participant role is not authorized to switch user role ");
                            return;
                        }
                    }
                }
                if (enxSignaling != null) {
                    enxSignaling.switchUserRole(clientId);
                }
            } else {
                reportEventError("Unauthorized Access", 5085, "A User with participant role is not authorized to switch user role ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * There is no role check here. When enxSignaling is null, the call does nothing silently.
     */
    public void extendConferenceDuration() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }
        if (enxSignaling != null) {
            enxSignaling.extendConferenceDuration();
        }
    }

    public void lockRoom() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        // Only an explicit "participant" role is refused. A null role passes on to the lock
        // request.
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized Access", 5115, "A User with participant role is not authorized to lock or unlock Room");
            return;
        }

        // rooomLock only blocks a repeat lock. This method does not change it, and lockedRoom only
        // sends the request.
        if (rooomLock) {
            reportEventError("Non-Contextual Method Call", 5117, "Trying to lock a locked Room is illegible");
            return;
        }
        lockedRoom(true);
    }

    public void unLockRoom() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized Access", 5115, "A User with participant role is not authorized to lock or unlock Room");
            return;
        }

        // Unlocking is refused unless rooomLock is already true.
        if (!rooomLock) {
            reportEventError("ontextual Method Call", 5118, "Trying to unlock an unlocked Room is illegible");
            return;
        }

        lockedRoom(false);


    }

    /**
     * Sends the lock or unlock request. When enxSignaling is null, nothing is sent and no error is
     * raised.
     */
    private void lockedRoom(boolean isShouldLock) {
        if (enxSignaling != null) {
            enxSignaling.lockRoom(isShouldLock);
        }
    }

    public void dropUser(List<String> userClientId) {

        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized Access", 5116, "A User with participant role is not authorized to drop another user from Room");
            return;
        }

        try {
            // A null list is refused, but an empty list still goes to signaling.
            if (null == userClientId) {
                reportEventError("Invalid Client ID", 1155, "Failed to pin a User Stream with an Invalid Client ID");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // "all": false limits the drop to the listed clients. The list keeps its order and any
            // duplicates. An empty list sends an empty "clientIds" array.
            jsonObject.put("all", false);

            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < userClientId.size(); i++) {
                jsonArray.put(userClientId.get(i));
            }
            jsonObject.put("clientIds", jsonArray);

            if (enxSignaling != null) {
                enxSignaling.dropUser(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void destroy() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized Access", 5116, "A User with participant role is not authorized to destroy Session");
            return;
        }

        try {
            if (enxSignaling != null) {
                JSONObject jsonObject = new JSONObject();
                // "all": true drops every user in the room, which is what ends the session for
                // everyone.
                jsonObject.put("all", true);
                // The cast picks the put(String, Object) overload. With org.json, a null value
                // removes the key, so the payload carries only "all": true.
                jsonObject.put("clientIds", (Object) null);

                enxSignaling.emitEvent("drop", jsonObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        if (args[0] != null)
                            triggerAcknowledgeDestroyInRoom((JSONObject) args[0]);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public void pinUsers(List<String> clientIds) {
        try {
            // Checks run in a fixed order: connection, chat-only room, a non-empty id list,
            // moderator role (compared case-insensitively), and finally signaling. A null
            // signaling object drops the request without any report.
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            } else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            } else {
                if (clientIds != null && clientIds.size() > 0) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        if (enxSignaling != null) {
                            JSONObject advanceOptions = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            // Ids are copied in list order. Duplicates are kept and sent as given.
                            for (int i = 0; i < clientIds.size(); i++) {
                                jsonArray.put(clientIds.get(i));
                            }
                            advanceOptions.put("clientIds", jsonArray);
                            // Pin and unpin share this id and differ only in "request" ("add"
                            // here).
                            advanceOptions.put("id", "update-pin-users");
                            advanceOptions.put("request", "add");
                            enxSignaling.setAdvanceOption(advanceOptions);
                        }
                    } else {
                        reportEventError("Unauthorised Access", 5003, "A User with participant role is not authorized to pin or unpin user streams");

                    }
                } else {
                    reportEventError("Invalid Client ID", 5126, "Failed to pin a User Stream with an Invalid Client ID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unpinUsers(List<String> clientIds) {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            } else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            } else {
                if (clientIds != null && clientIds.size() > 0) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        if (enxSignaling != null) {
                            JSONObject advanceOptions = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < clientIds.size(); i++) {
                                jsonArray.put(clientIds.get(i));
                            }
                            advanceOptions.put("clientIds", jsonArray);
                            advanceOptions.put("id", "update-pin-users");
                            // "remove" is what turns the shared update-pin-users request into an
                            // unpin.
                            advanceOptions.put("request", "remove");
                            enxSignaling.setAdvanceOption(advanceOptions);
                        }
                    } else {
                        reportEventError("Unauthorised Access", 5003, "A User with participant role is not authorized to pin or unpin user streams");
                    }
                } else {
                    reportEventError("Invalid Client ID", 5126, "Failed to pin a User Stream with an Invalid Client ID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableStats(boolean enable, EnxStatsObserver mEnxStatsObserver) {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            } else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            } else if (enxSignaling != null && mEnxRoomObserver != null && getMode() != null) {
                // Stats state machine. While a subscribe or unsubscribe is in flight, both
                // directions are refused (5075/5079 and 5076/5080). "subscribed_stats" only
                // accepts a disable. Any other stored value, or no value at all, only accepts an
                // enable.
                if (eventState.has("subscribe_stats")) {
                    if (eventState.getString("subscribe_stats").equalsIgnoreCase("subscribe_in-progress")) {
                        if (enable) {
                            reportEventError("Media Stats subscription is in process", 5075, "Wait for completion of previous request before retrying");
                        } else {
                            reportEventError("Media Stats subscription is in process", 5079, "Trying to unsubscribe Media Stats without waiting for completion of subscription request");
                        }
                    } else if (eventState.getString("subscribe_stats").equalsIgnoreCase("stop_subscribe_in-progress")) {
                        if (enable) {
                            reportEventError("Media Stats unsubscription is in process", 5076, "Wait for completion of previous request before retrying");
                        } else {
                            reportEventError("Media Stats unsubscription is in process", 5080, "Retrying to unsubscribe Media Stats without waiting for completion of previous unsubscription request");
                        }
                    } else if (eventState.getString("subscribe_stats").equalsIgnoreCase("subscribed_stats")) {
                        if (!enable) {
                            this.mEnxStatsObserver = mEnxStatsObserver;
                            stasEnable = enable;
                            // In group mode the published stream's id is sent, so a stream must
                            // already be published. Otherwise the exception lands in the catch at
                            // the end and the state is left unchanged.
                            if (getMode().equalsIgnoreCase("group")) {
                                enxSignaling.enableStats(publishedStream.getId(), enable);
                            } else {
                                enxSignaling.enableStats("localstream", enable);
                            }
                            // The state moves to in-progress right after the request is sent. Some
                            // later event is what must move it on from here.
                            eventState.put("subscribe_stats", "stop_subscribe_in-progress");

                            // Every entry in storedActiveList must have a player view, because it
                            // is dereferenced here without a check.
                            if (storedActiveList != null) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    storedActiveList.get(i).mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            // Screen-share and canvas streams are looked up separately in
                            // mRemoteStream by their "streamId". A missing stream or view is
                            // skipped.
                            if (screenSharedJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            if (canvasJsonObject != null) {
                                EnxStream enxStream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                                if (enxStream != null && enxStream.mEnxPlayerView != null) {
                                    enxStream.mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                        } else {
                            reportEventError("Non-Contextual Method Call", 5077, "Retrying to subscribe Media Stats after subscribing it is illegible");
                        }
                    } else {
                        if (enable) {
                            this.mEnxStatsObserver = mEnxStatsObserver;
                            stasEnable = enable;
                            if (getMode().equalsIgnoreCase("group")) {
                                enxSignaling.enableStats(publishedStream.getId(), enable);
                            } else {
                                enxSignaling.enableStats("localstream", enable);
                            }


                            eventState.put("subscribe_stats", "subscribe_in-progress");
                            if (storedActiveList != null) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    storedActiveList.get(i).mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }

                            if (screenSharedJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                            if (canvasJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                        } else {
                            reportEventError("Non-Contextual Method Call", 5078, "Trying to unsubscribe Media Stats without subscribing it is illegible");
                        }
                    }
                } else {
                    if (enable) {
                        this.mEnxStatsObserver = mEnxStatsObserver;
                        stasEnable = enable;
                        if (getMode().equalsIgnoreCase("group")) {
                            enxSignaling.enableStats(publishedStream.getId(), enable);
                        } else {
                            enxSignaling.enableStats("localstream", enable);
                        }

                        if (enable) {
                            eventState.put("subscribe_stats", "subscribe_in-progress");
                            if (storedActiveList != null) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    storedActiveList.get(i).mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                            if (screenSharedJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                            if (canvasJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                        } else {
                            eventState.put("subscribe_stats", "stop_subscribe_in-progress");

                            if (storedActiveList != null) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    storedActiveList.get(i).mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            if (screenSharedJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            if (canvasJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                        }

                    } else {
                        reportEventError("Non-Contextual Method Call", 5078, "Trying to unsubscribe Media Stats without subscribing it is illegible");
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void subscribeForTalkerNotification(boolean enable, EnxTalkerNotificationObserver mTalkerNotificationObserver) {
        try {
            // The flag and the observer are stored before the connection and room-type checks. A
            // call that is rejected still replaces them.
            mEnableTalkerNotification = enable;
            JSONObject advanceOptions = new JSONObject();
            advanceOptions.put("id", "speaker-notification");
            advanceOptions.put("enable", enable);
            mEnxTalkerNotificationObserver = mTalkerNotificationObserver;
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            } else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            } else if (enxSignaling != null && mEnxTalkerNotificationObserver != null) {

                if (mEnableTalkerNotification) {
                    // An absent key and the value "subscribe_talker_notofication" are both treated
                    // as "not subscribed", so either one lets a new subscribe request through.
                    if (eventState.has("subscribe_talker_notofication") && !eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribe_talker_notofication")) {
                        if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribe_talker_notofication_in_progress")) {
                            reportEventError("Talker Notification subscription is in process", 5128, "Wait for completion of previous request before retrying");
                        } else if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("stop_subscribe_talker_notofication_in_progress")) {
                            reportEventError("Talker Notification unsubscription is in process", 5129, "Wait for completion of previous request before retrying");
                        } else if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribed_talker_notofication")) {
                            reportEventError("Talker Notification has subscribed", 5130, "Talker Notification has all ready subscribed");
                        }
                    } else {
                        enxSignaling.setAdvanceOption(advanceOptions);
                        eventState.put("subscribe_talker_notofication", "subscribe_talker_notofication_in_progress");
                    }
                } else {
                    // Unsubscribing needs a stored state other than
                    // "subscribe_talker_notofication". Only the two in-progress values block it.
                    if (eventState.has("subscribe_talker_notofication") && !eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribe_talker_notofication")) {
                        if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribe_talker_notofication_in_progress")) {
                            reportEventError("Talker Notification subscription is in process", 5128, "Wait for completion of previous request before retrying");
                        } else if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("stop_subscribe_talker_notofication_in_progress")) {
                            reportEventError("Talker Notification unsubscription is in process", 5129, "Wait for completion of previous request before retrying");
                        } else {
                            // The same advanceOptions is sent, now carrying enable=false, and the
                            // stored state is set to the unsubscribe in-progress value.
                            enxSignaling.setAdvanceOption(advanceOptions);
                            eventState.put("subscribe_talker_notofication", "stop_subscribe_talker_notofication_in_progress");
                        }
                    } else {
                        reportEventError("Talker Notification is not subscribe", 5131, "Please subscribe the talker notification before unsubscribe");
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startStreaming(JSONObject streamingConfig) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");

        } else {
            // The configuration is validated before any state is read, so an invalid config is
            // reported even while a start is in progress.
            if (!validateStreamingConfig(streamingConfig)) {
                reportEventError("Invalid Stream Configuration", 5125, "Failed to start live streaming with invalid configuration parameter passed");
                return;
            }
            try {
                if (eventState.has("streamingstart")) {
                    if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstart_in_progress")) {
                        reportEventError("Starting Live Streaming is in process", 5121, "Wait for completion of previous request before retrying");
                    } else if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstarted")) {
                        reportEventError("Non-Contextual Method Call", 5122, "Live Streaming is in progress. Retrying to start live streaming is illegible");
                    } else if (enxSignaling != null) {
                        enxSignaling.startStreaming(streamingConfig);
                        // The state is written only after the request is handed to signaling. With
                        // no signaling object nothing is sent, and the state stays as it was.
                        eventState.put("streamingstart", "streamingstart_in_progress");
                    }
                } else {
                    if (enxSignaling != null) {
                        enxSignaling.startStreaming(streamingConfig);
                        eventState.put("streamingstart", "streamingstart_in_progress");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopStreaming(JSONObject streamingConfig) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");

        } else {
            // Stop runs the same configuration check as start, and fails with the same code 5125.
            if (!validateStreamingConfig(streamingConfig)) {
                reportEventError("Invalid Stream Configuration", 5125, "Failed to start live streaming with invalid configuration parameter passed");
                return;
            }
            try {
                if (eventState.has("streamingstart")) {
                    if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstop_in_progress")) {
                        reportEventError("Stopping Live Streaming is in process", 5123, "Wait for completion of previous request before retrying");
                    } else if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstarted")) {
                        if (enxSignaling != null) {
                            enxSignaling.stopStreaming(streamingConfig);
                            eventState.put("streamingstart", "streamingstop_in_progress");
                        }
                    } else {
                        reportEventError("Non-Contextual Method Call", 5124, "Live Streaming is neither being processed nor is in progress. Retrying to stop live streaming is illegible");
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5124, "Live Streaming is neither being processed nor is in progress. Retrying to stop live streaming is illegible");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads files, either as a broadcast or to the given clients.
     * The file share fragment is created first if it does not exist yet.
     *
     * @param isBroadcast
     * @param clientList
     */
    public void sendFiles(final boolean isBroadcast, final List<String> clientList, final Activity activity) {
        // Runs before any fragment or listener work. The lists used by the cancel and download
        // methods are expected to exist after this call.
        fileShareValidation();

        // Cleared before each new upload so that a previous "cancel all" does not affect this
        // batch.
        isAllUploadCancelled = false;

        // The fragment is created only when no EnxFileShare instance exists and fileObject is set.
        // If EnxFileShare.enxFileShare already exists but this room's fileShare is null, the else
        // branch uploads nothing.
        if (EnxFileShare.enxFileShare == null && fileObject != null) {
            // The container comes from mActivity, but the transaction uses the activity argument.
            // That argument must be a FragmentActivity, or the cast throws here with no catch.
            View contentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

            // The upload waits for onFragmentAvailable. FragmentTransaction.commit is
            // asynchronous, so the fragment is not ready when commit returns.
            fileShare = EnxFileShare.newInstance(mToken, fileObject);

            ((FragmentActivity) activity)
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .add(contentView.getId(), fileShare, "fileShare-fragment")
                    .commit();

            fileShare.setFileListener(new EnxFileShare.FileShareChannel() {

                @Override
                public void onFragmentAvailable() {
                    // The listener is attached before uploadFile so that the first progress event
                    // already has a receiver.
                    setFileUploadListener(isBroadcast, clientList);
                    if (fileShare != null) {
                        fileShare.uploadFile();

                    }

                }

                @Override
                public void onFragmentDestroyed() {
                    if (fileShare != null) {
                        fileShare.removeFragment();
                    }

                }
            });
        } else {
            setFileUploadListener(isBroadcast, clientList);
            if (fileShare != null) {
                fileShare.uploadFile();
            }
        }
    }

    /**
     * DOWNLOAD FILE
     *
     * @param fileMeta
     */
    public void downloadFile(final JSONObject fileMeta, final boolean autoSave) {

        fileShareValidation();

        // Cleared before each new download so that a previous "cancel all" does not affect this
        // one.
        isAllDownloadCancelled = false;

        // Without an "index" key the call returns silently.
        if (fileMeta.has("index")) {

            // optInt yields 0 when "index" is not a number. The index must be 0 or more, because
            // only the upper bound is checked below.
            final int index = fileMeta.optInt("index");

            // Example: with 3 available files, index 3 or higher is refused with 1181 and nothing
            // is downloaded.
            if (availableFilesJSON.size() <= index) {
                reportEventError("Non-Contextual Method Call", 1181, "File is not available for downloading.");
                return;
            }

            if (EnxFileShare.enxFileShare == null && fileObject != null && availableFilesJSON != null) {
                View contentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                fileShare = EnxFileShare.newInstance(mToken, fileObject);
                ((FragmentActivity) (mActivity))
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(contentView.getId(), fileShare, "fileShare-fragment")
                        .commit();
                fileShare.setFileListener(new EnxFileShare.FileShareChannel() {
                    @Override
                    public void onFragmentAvailable() {
                        try {
                            // Listener first, then the download, for the same reason as in
                            // sendFiles.
                            setFileDownloadListener(fileMeta, autoSave);
                            fileShare.downloadFile(availableFilesJSON.get(index), autoSave);
                            // The job is recorded in downloadInProgress on this path, after the
                            // download has been started.
                            downloadInProgress.add(availableFilesJSON.get(index));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFragmentDestroyed() {
                        if (fileShare != null) {
                            fileShare.removeFragment();
                        }

                    }
                });

            } else {
                setFileDownloadListener(fileMeta, autoSave);
                if (fileShare != null) {
                    fileShare.downloadFile(availableFilesJSON.get(index), autoSave);
                }
            }

        }
    }

    public void cancelUpload(int upJobId) {
        // An empty list means nothing is left to cancel, so the call reports 5098 instead of
        // reaching fileShare.
        if (uploadsInProgress.size() == 0) {
            reportEventError("Non-Contextual Method Call", 5098, "Trying to cancel file upload after the file got uploaded");
            return;
        }
        synchronized (uploadsInProgress) {
            for (int i = 0; i < uploadsInProgress.size(); i++) {
                // Only the first entry with a matching upJobId is cancelled. An id that matches
                // nothing is ignored silently.
                if (uploadsInProgress.get(i).optInt("upJobId") == upJobId) {
                    fileShare.cancelUpload(false, upJobId);
                    break;
                }
            }
        }

    }

    public void cancelDownload(int dnJobId) {
        if (downloadInProgress.size() == 0) {
            reportEventError("Non-Contextual Method Call", 5101, "Retrying to download file after download is completed");
            return;
        }
        for (int i = 0; i < downloadInProgress.size(); i++) {

            // Only the first match is cancelled, and an unknown id is ignored without an error.
            if (downloadInProgress.get(i).optInt("jobId") == dnJobId) {
                fileShare.cancelDownload(false, dnJobId);
                break;
            }
        }
    }

    public void cancelAllUploads() {
        if (uploadsInProgress.size() == 0) {
            reportEventError("Non-Contextual Method Call", 5098, "Trying to cancel file upload after the file got uploaded");
            return;
        }
        // true with -1 asks the fragment to cancel every upload instead of one job.
        fileShare.cancelUpload(true, -1);
    }

    public void cancelAllDownloads() {
        if (downloadInProgress.size() == 0) {
            reportEventError("Non-Contextual Method Call", 5101, "Retrying to download file after download is completed");
            return;
        }
        // true with -1 cancels every download instead of one job.
        fileShare.cancelDownload(true, -1);
    }

    /**
     * The size is stored before the early returns, so switchATView can later relayout with the
     * last known size. The leader view shows the first talker large and the rest in a strip. The
     * grid view shows all talkers in the recycler.
     */
    public void adjustLayout(int screenWidth, int screenHeight) {
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        if(mActivity == null)
            return;
        if(activeTalkerList == null)
            return;

        if (mRecyclerView == null)
            return;

        if(isLeaderView) {
            int listItemWidth = 0;
            int listItemHeight = 0;

            RelativeLayout.LayoutParams layoutParamsRecyclerView = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParamsATLeader     = (RelativeLayout.LayoutParams) layoutMostActiveTalker.getLayoutParams();

            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(activeTalkerList.size() > 1) {

                    // In portrait the leader takes 4/5 of the height and the strip below it the
                    // remaining 1/5. For example, height 1000 gives itemSize 200, a leader 800
                    // tall and strip items of 200x200.
                    int itemSize = mScreenHeight/5;

                    layoutParamsATLeader.height = itemSize * 4;

                    layoutParamsATLeader.width  = mScreenWidth;

                    // Exactly 3 talkers leaves two in the strip, so each is half the screen wide.
                    // For example, width 600 gives items of 300x200.
                    if(activeTalkerList.size() == 3) {
                        listItemWidth = mScreenWidth/2;
                        listItemHeight = itemSize;
                    } else {
                        listItemWidth = itemSize;
                        listItemHeight = itemSize;
                    }
                } else {
                    layoutParamsATLeader.height = mScreenHeight;
                    layoutParamsATLeader.width  = mScreenWidth;
                }

                layoutMostActiveTalker.setLayoutParams(layoutParamsATLeader);
                // These rules are added in landscape and must be dropped in portrait, or the strip
                // would stay beside the leader instead of below it.
                layoutParamsRecyclerView.removeRule(RelativeLayout.RIGHT_OF);
                layoutParamsRecyclerView.removeRule(RelativeLayout.ALIGN_TOP);
                mRecyclerView.setLayoutParams(layoutParamsRecyclerView);
                mLinearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(activeTalkerList.size() > 1) {

                    layoutParamsATLeader.height = mScreenHeight;

                    // In landscape the leader takes 4/5 of the width and the strip to its right
                    // the last 1/5. For example, width 1500 gives itemSize 300 and a leader 1200
                    // wide; with 3 talkers each strip item is 300 wide and half the screen tall.
                    int itemSize = mScreenWidth/5;
                    layoutParamsATLeader.width = itemSize * 4;

                    if(activeTalkerList.size() == 3) {
                        listItemHeight = mScreenHeight/2;
                        listItemWidth = itemSize;
                    } else {
                        listItemHeight = itemSize;
                        listItemWidth = itemSize;
                    }

                } else {
                    layoutParamsATLeader.height = mScreenHeight;
                    layoutParamsATLeader.width  = mScreenWidth;
                }

                layoutMostActiveTalker.setLayoutParams(layoutParamsATLeader);
                // This places the strip to the right of the leader, top-aligned with it. The
                // portrait branch removes these rules again.
                layoutParamsRecyclerView.addRule(RelativeLayout.RIGHT_OF, layoutMostActiveTalker.getId());
                layoutParamsRecyclerView.addRule(RelativeLayout.ALIGN_TOP, layoutMostActiveTalker.getId());
                mRecyclerView.setLayoutParams(layoutParamsRecyclerView);

                mLinearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            }

            // The layout params above are already applied at this point. With no talkers, the
            // leader container's content and visibility are left as they were.
            if(activeTalkerList.size() == 0)
                return;

            EnxStream stream = activeTalkerList.get(0);
            layoutMostActiveTalker.setVisibility(View.VISIBLE);
            layoutMostActiveTalker.removeAllViews();

            // A view can have only one parent, and addView throws if the player view is still
            // attached elsewhere, so it is detached first. The cast requires that parent to be a
            // RelativeLayout.
            ViewGroup viewGroup = (ViewGroup) stream.mEnxPlayerView.getParent();

            if(viewGroup == null){
                layoutMostActiveTalker.addView(stream.mEnxPlayerView);
            }else{
                RelativeLayout layout = (RelativeLayout) viewGroup;
                layout.removeView(stream.mEnxPlayerView);
                layoutMostActiveTalker.addView(stream.mEnxPlayerView);
            }

            // With a single talker the leader fills the screen, and the strip's layout manager and
            // adapter are not replaced.
            if(activeTalkerList.size() == 1)
                return;
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            // subList is a view backed by activeTalkerList, not a copy. A structural change to
            // activeTalkerList makes the adapter's list invalid until adjustLayout runs again.
            List<EnxStream> subTargets = activeTalkerList.subList(1, activeTalkerList.size());
            mEnxRecyclerViewAdapter = new EnxRecyclerViewAdapter(mActivity, subTargets, mScreenHeight, mScreenWidth, true);
            // The adapter is attached only when item sizes were computed. If the orientation is
            // neither portrait nor landscape, or a screen dimension is under 5, the sizes stay 0
            // and the old adapter remains.
            if(listItemWidth != 0 && listItemHeight != 0 && activeTalkerList.size() > 1) {
                mEnxRecyclerViewAdapter.setListItemWidth(listItemWidth);
                mEnxRecyclerViewAdapter.setListItemHeight(listItemHeight);
                mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
            }
        } else {
            // Grid mode has no leader, so its container is emptied and takes no space.
            layoutMostActiveTalker.removeAllViews();
            layoutMostActiveTalker.setVisibility(View.GONE);

            //here SpanCount = 2, if you need 1 item per row change to 1
            mGridLayoutManager = new WrapContentGridLayoutManager (mActivity, 2);
            // When the orientation is undefined, the manager keeps its default vertical
            // orientation.
            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            else if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mGridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            // The grid has 2 columns. With exactly 2 talkers each takes a full row. Otherwise a
            // last item at an even index fills the row alone; for example, with 5 talkers
            // positions 0-3 sit in pairs and position 4 spans both columns.
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(activeTalkerList.size() == 2) {
                        return 2;
                    }
                    else if ((position == activeTalkerList.size()-1) && activeTalkerList.size() != 2 && (position % 2) == 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            } );
            mEnxRecyclerViewAdapter = new EnxRecyclerViewAdapter(mActivity, activeTalkerList, mScreenHeight, mScreenWidth, false);
            mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
        }
    }


    /**
     * Send Message to Specific or broadcast to All clients
     * @param message Message text
     * @param broadCast Set false for Specific clients
     * @param clientIds List of Client Ids
     */
    public void sendMessage(String message, boolean broadCast,  List<String> clientIds) {
        // Nothing is built or sent when the room is not connected. Error 5086 is reported instead.
        if(!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("broadcast", broadCast);
            object.put("msg", message);
            object.put("type", "chat");

            // A private send needs at least one client id. With an observer set, a null or empty
            // list reports 1155 and sends nothing.
            if(!broadCast) {
                if(clientIds != null && clientIds.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < clientIds.size(); i++)
                        array.put(clientIds.get(i));
                    object.put("clients", array);

                } else {
                    if(mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventError(getCustomJsonObject("Invalid Client ID", 1155, "Failed to send message with an Invalid Client ID"));
                        reportErrorEventLogs("1155","event_send_message_failed","clients undefined","broadcast:"+broadCast) ;
                    }
                    return;
                }
            }

            // Without signaling the message is dropped with no error reported.
            if(enxSignaling != null)
                enxSignaling.sendPrivateMessage(object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send UserData to Specific or broadcast to All clients
     * @param data user Data
     * @param broadCast Set false for Specific clients
     * @param clientIds List of Client Ids
     */
    public void sendUserData(JSONObject data, boolean broadCast,  List<String> clientIds) {
        if(!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("broadcast", broadCast);
            object.put("msg", data);
            // Sending user data on "user_data" message type
            object.put("type", "user_data");

            if(!broadCast) {
                if(clientIds != null && clientIds.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < clientIds.size(); i++)
                        array.put(clientIds.get(i));
                    object.put("clients", array);

                } else {
                    if(mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventError(getCustomJsonObject("Invalid Client ID", 1155, "Failed to send data with an Invalid Client ID"));
                        reportErrorEventLogs("1155","event_send_data_failed","clients undefined","broadcast:"+broadCast) ;
                    }
                    return;
                }
            }

            // The limit is on the UTF-16BE byte length of the whole wrapped message, including
            // broadcast, type and clients, so most characters count as 2 bytes. For example, a
            // 60000-character payload is about 120000 bytes and is rejected, while 40000
            // characters (about 80000 bytes) passes.
            if(object.toString().getBytes("UTF-16BE").length > 100000){
                reportEventError("Large Data", 5127, "Failed to handle larger text-data. Max allowed 100KB");
                return;
            }

            // Queued messages are sent one per second. The queue and the timer are guarded by the
            // queue, so a message added while the timer ends is never left unsent.
            synchronized (userData) {
                userData.add(object);
                if(userDataTimer==null) {
                    userDataTimer = new Timer();
                    userDataTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (userData) {
                                if(userData.size()>0) {
                                    if (userData.size() > 0) {
                                        JSONObject object = userData.get(0);
                                        if (enxSignaling != null)
                                            enxSignaling.sendPrivateMessage(object);
                                        userData.remove(object);
                                    }
                                }else {
                                    if(userDataTimer!=null) {
                                        userDataTimer.cancel();
                                        userDataTimer = null;
                                    }
                                }
                            }
                        }}, 0, 1000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * CreateBreakOutRoom and invite extra users from parent Room to created sub-Room
     * @param object   JSONObject data required
     */
    public void createBreakOutRoom(JSONObject object) {
        // Breakout actions are refused inside a breakout room and in lecture mode. mMode must be
        // non-null here.
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestForCreateBreakOutRoom(object);
    }

    /**
     * CreateBreakOutRoom and invite users with Parent Room participant list to created sub-Room
     * @param object   JSONObject data required
     */
    public void createAndInviteBreakoutRoom(JSONObject object) {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecture mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestForCreateAndInviteBreakOutRoom(object);
    }

    /**
     * Request to Join Break-Out Room
     * @param roomInfo Break-Out Room data
     * @param object   JSONObject data required
     */
    public void joinBreakOutRoom(JSONObject roomInfo, JSONObject object) {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestForJoinBreakOutRoom(roomInfo, object);
    }

    /**
     * RejectBreakoutRoom or Decline Join Request
     * @param rid BreakOut Room Id
     */
    public void rejectBreakOutRoom(String rid) {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestRejectBreakOutRoom(rid);
    }

    /**
     * Invite extra users from parent Room to existing sub-Room
     * @param object   JSONObject data required
     */
    public void inviteToBreakOutRoom(JSONObject object) {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestForinviteToBreakOutRoom(object);

    }

    /**
     * PauseParentRoom audio and video Streams
     */
    public void pauseParentRoom() {
        // This mutes only what is not already muted by the user or by a hard mute, and records
        // what it muted in the BOR flags. resumeParentRoom then unmutes just those. A missing key
        // counts as unmuted. If eventState or publishedStream is null, the catch is reached and no
        // pause request is sent.
        try {
            if(eventState.has("self_mute_audio")) {
                if (eventState.getString("self_mute_audio").equalsIgnoreCase("self_muted_audio") ||
                        eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                    // Already muted - leave the audio state as it is
                } else {
                    isAudioMutedDueToBOR = true;
                    publishedStream.muteSelfAudio(true);
                }
            } else {
                isAudioMutedDueToBOR = true;
                publishedStream.muteSelfAudio(true);
            }

            if(eventState.has("selfmutevideo")) {
                if (eventState.getString("selfmutevideo").equalsIgnoreCase("self_muted_video") ||
                        eventState.getString("selfmutevideo").equalsIgnoreCase("single_hardmute_video")) {
                    // Already muted - leave the video state as it is
                } else {
                    isVideoMutedDueToBOR = true;
                    publishedStream.muteSelfVideo(true);
                }
            } else {
                isVideoMutedDueToBOR = true;
                publishedStream.muteSelfVideo(true);
            }

            if(enxSignaling != null) {
                JSONObject object = new JSONObject();
                object.put("audio", true);
                object.put("video", true);
                object.put("notify", true);
                enxSignaling.requestForPause(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ResumeParentRoom audio and video Streams
     */
    public void resumeParentRoom() {
        // Each flag is cleared before unmuting, so a second call does not unmute again. The resume
        // request is sent whether or not anything was unmuted.
        try {
            if(isAudioMutedDueToBOR) {
                isAudioMutedDueToBOR = false;
                publishedStream.muteSelfAudio(false);
            }

            if(isVideoMutedDueToBOR) {
                isVideoMutedDueToBOR = false;
                publishedStream.muteSelfVideo(false);
            }

            if(enxSignaling != null) {
                JSONObject object = new JSONObject();
                object.put("audio", false);
                object.put("video", false);
                object.put("notify", true);
                enxSignaling.requestForResume(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause audio and video Streams
     */
    public void pause() {
        // Unlike pauseParentRoom, this only sends the pause request and leaves the local mute
        // state and BOR flags unchanged.
        try {
            if(enxSignaling != null) {
                JSONObject object = new JSONObject();
                object.put("audio", true);
                object.put("video", true);
                object.put("notify", true);
                enxSignaling.requestForPause(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume audio and video Streams
     */
    public void resume() {
        try {
            if(enxSignaling != null) {
                JSONObject object = new JSONObject();
                object.put("audio", false);
                object.put("video", false);
                object.put("notify", true);
                enxSignaling.requestForResume(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Switch between Grid and Leader View for Active TalkerView Only
     */
    public void switchATView(String viewType) {
        try {
            if(mEnxActiveTalkerLeaderObserver == null)
                return;

            // Leader view is entered only with more than one talker. An unknown viewType is
            // ignored. A null viewType ends in the catch.
            if (viewType.equalsIgnoreCase("leader")) {
                if(!isLeaderView) {
                    if(activeTalkerList.size() > 1) {
                        isLeaderView = true;
                        adjustLayout(mScreenWidth, mScreenHeight);
                    }
                }
            } else if (viewType.equalsIgnoreCase("grid")) {
                if(isLeaderView) {
                    isLeaderView = false;
                    adjustLayout(mScreenWidth, mScreenHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns EnxPlayerView of the requested stream to be used as Custom view
     * @param id Client Id
     * @return EnxPlayerView
     */
    public EnxPlayerView getPlayer(String id) {
        if(id == null)
            return null;

        try {

            if(activeTalkerList != null && activeTalkerList.size() > 0) {
                for (int i = 0; i < activeTalkerList.size(); i++) {
                    // Ids are compared ignoring case, and the first match wins. Null is returned
                    // when no talker matches.
                    if(activeTalkerList.get(i).getClientId().equalsIgnoreCase(id))
                        return activeTalkerList.get(i).mEnxPlayerView;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * @param clientIDs List of clientIDs
     */
    public void highlightBorderForClient(final ArrayList<String> clientIDs) {
        try {
            if (clientIDs != null && clientIDs.size() > 0) {
                for (int i = 0; i < activeTalkerList.size(); i++) {
                    // Membership uses List.contains, which is case-sensitive. Listed talkers get
                    // the overlay and every other talker has it removed. A null or empty list
                    // changes nothing.
                    if (activeTalkerList.get(i) != null && clientIDs.contains(activeTalkerList.get(i).getClientId())) {
                        if(activeTalkerList.get(i) != null)
                            activeTalkerList.get(i).mEnxPlayerView.createAudioApiOverlayIcons();
                    } else {
                        if(activeTalkerList.get(i) != null)
                            activeTalkerList.get(i).mEnxPlayerView.removeAudioApiOverlayIcons();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param clientIDs List of clientIDs
     */
    public void changeBgColorForClients(final ArrayList<String> clientIDs, String mBackgroundColor) {
        try {
            if (clientIDs != null && clientIDs.size() > 0) {
                for (int i = 0; i < activeTalkerList.size(); i++) {
                    if (clientIDs.contains(activeTalkerList.get(i).getClientId())) {
                        if(activeTalkerList.get(i).mEnxPlayerView != null) {
                            if(activeTalkerList.get(i).mEnxPlayerView.getSurfaceViewRenderer() != null) {
                                // Color.parseColor throws IllegalArgumentException on an
                                // unrecognized color string. The catch then stops the loop, so
                                // later clients keep their color.
                                activeTalkerList.get(i).mEnxPlayerView.getSurfaceViewRenderer().setBackgroundColor(Color.parseColor(mBackgroundColor));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mute Room Streams
     * @param muteInfo may hold the keys audio and video
     */
    public void muteRoom(final JSONObject muteInfo) throws JSONException {
        // The local stream is changed before the request is sent. A non-boolean value throws
        // JSONException before anything is sent to signaling.
        if(muteInfo.has("audio")) {
            publishedStream.muteSelfAudio(muteInfo.getBoolean("audio"));
        }
        if(muteInfo.has("video")) {
            publishedStream.muteSelfVideo(muteInfo.getBoolean("video"));
        }

        if(enxSignaling != null)
            enxSignaling.requestForMuteRoom(muteInfo);
    }

    /**
     * UnMute Room Streams
     * @param muteInfo may hold the keys audio and video
     */
    public void unmuteRoom(final JSONObject muteInfo) throws JSONException {
        // The value is passed as-is to muteSelfAudio and muteSelfVideo, so callers pass false to
        // unmute.
        if(muteInfo.has("audio")) {
            publishedStream.muteSelfAudio(muteInfo.getBoolean("audio"));
        }
        if(muteInfo.has("video")) {
            publishedStream.muteSelfVideo(muteInfo.getBoolean("video"));
        }

        if(enxSignaling != null)
            enxSignaling.requestForUnMuteRoom(muteInfo);
    }

    /*
     * Destroy All BreakOut Rooms for Parent Room
     */
    public void destroyAllBreakOutSession() {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        // Only a moderator can destroy breakout rooms. The parent room is resumed before the
        // breakout rooms are cleared.
        if(mRole != null && mRole.equalsIgnoreCase("moderator")) {
            if(enxBreakoutRoom != null) {
                resumeParentRoom();
                enxBreakoutRoom.clearAllBOR();
            }
        } else {
            //restricted activity
            reportEventError("Non-Contextual Method Call", 5003, "A User with participant role is not authorized to destroy breakout room");
        }
    }

    /*
     * Clean All BreakOut Rooms session for Parent Room
     */
    public void clearAllBreakOutSession() {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        // Unlike destroyAllBreakOutSession, there is no role check here. The parent room is still
        // resumed before cleanup.
        if(enxBreakoutRoom != null) {
            resumeParentRoom();
            enxBreakoutRoom.cleanAllBreakoutRoom();
        }
    }

    public void setBreakoutRoomEventHandler(BreakoutRoomEventHandler breakoutRoomEventHandler) {
        this.breakoutRoomEventHandler = breakoutRoomEventHandler;
    }

    public void approveAwaitedUser(String clientId) {
        // Only a moderator may approve a waiting user. Any other role gets error 5067.
        if(mRole != null && mRole.equalsIgnoreCase("moderator")) {
            if (enxSignaling != null) {
                enxSignaling.approveAwaitedUser(clientId);
            }
        } else {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
        }
    }

    public void denyAwaitedUser(String clientId) {
        if(mRole != null && mRole.equalsIgnoreCase("moderator")) {
            if (enxSignaling != null) {
                enxSignaling.denyAwaitedUser(clientId);
            }
        } else {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
        }
    }

    public void addSpotlightUsers(List<String> selectedUsers) {
        try {
            // Checks run in this order: connection, chat-only room, a non-empty id list, then
            // moderator role. The request is sent as an advance option with id "spotlight-users"
            // and request "add".
            if(!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return ;
            }

            if(isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return ;
            }

            if(selectedUsers != null && selectedUsers.size() > 0) {
                if(mRole != null && mRole.equalsIgnoreCase("moderator")) {
                    if(enxSignaling != null) {
                        JSONObject object = new JSONObject();
                        JSONArray selUser = new JSONArray();
                        for(int i=0; i<selectedUsers.size();i++)
                            selUser.put(selectedUsers.get(i));
                        object.put("clientIds", selUser);
                        object.put("id", "spotlight-users");
                        object.put("request", "add");
                        enxSignaling.setAdvanceOption(object);
                    }

                } else {
                    //restricted activity
                    reportEventError("Unauthorised Access", 5003, "A User with participant role is not authorized to addSpotlightUsers or removeSpotlightUsers user streams");

                }
            } else {
                reportEventError("Invalid Client ID", 5126, "Failed to addSpotlightUsers  a User Stream with an Invalid Client ID");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

                    // check If Signaling is connected. Only a sent switch is marked in progress;
                    // later calls report 5130 until the acknowledgement puts the idle value back.
                    if (enxSignaling != null) {
                        enxSignaling.switchRoomMode(roomMode);
                        eventState.put("switchRoomMode", "switch_room_in_progress");
                    }
                } else {
                    //"Unauthorised Access", 5003, "A User with participant role is not authorized to change room mode"
                    reportEventError("Unauthorised Access", 5003, "A User with participant role is not authorized to change room mode");
                }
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
                    onAudioDevicesChanged(audioDevice, availableAudioDevices);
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
                        clientList.remove(clientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else if (id != null && id.equalsIgnoreCase("floorFinished")) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(clientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(clientId);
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
                reconnectPollCount = 0;
                reConnectTimer = new Timer();
                // Fires immediately and then every 1000 ms on the Timer thread, not the UI thread.
                reConnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting schedule " + reconnectPollCount);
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

                EnxStream stream = null;
                // The test looks at the whole serialized message, so "streamId" anywhere in it
                // selects the local publish stream. Otherwise the answer belongs to the subscribed
                // peer.
                if (object.toString().contains("streamId")) {
                    String streamId = object.getString("streamId");
                    stream = mLocalStream.get(streamId);
                    localAnswerStream = stream;
                } else {
                    String peerId = object.getString("peerId");
                    stream = mRemoteStream.get(peerId);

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
                        if (stream.pc != null && stream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                            stream.pc.setRemoteDescription((stream.hasScreen() || stream.hasCanvas()
                                    ? pcObsPublishCanvas : pcObsPublish).getSdpObserver(), newsdp);
                        }
                    } else {
                        if (stream.pc != null && stream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                            stream.pc.setRemoteDescription(pcObserverHashMap.get(object.getString("peerId")).getSdpObserver(), newsdp);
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
                    } else if (object.has("streamId") && object.getString("streamId").equals(localStreamID)) {
                        String streamId = object.getString("streamId");
                        eventState.put("publish", "published");
                        if (roomMetadata.has("room")) {
                            if (roomMetadata.getJSONObject("room").has("mute")) {
                                boolean mute = roomMetadata.getJSONObject("room").getBoolean("mute");
                                JSONObject muteStatus = new JSONObject();
                                muteStatus.put("status", mute);
                                muteStatus.put("moderator", "");
                                muteStatus.put("moderatorId", "");
                                // A room-wide mute is applied on publish only outside breakout
                                // rooms.
                                if (mute && !isBreakoutRoom) {
                                    triggerHardMuteRoom(muteStatus);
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
                        mEnxUtilityManager.d(EnxConstant.LogId, "Stream published successfully: " + streamId);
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
                stream.enxRoom = this;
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

    @Override
    public void onFloorManagementEvents(Object... arg) {
        try {
            if (arg[0] != null) {

                JSONObject requestData = (JSONObject) arg[0];
                String result = requestData.optString("result");
                String id = requestData.optString("id");
                if (id != null && id.equalsIgnoreCase("floorRequested")) {
                    // The raised hand is appended to roomMetadata before the app is told. The
                    // clientId is recorded after, so a payload without "clientId" still leaves the
                    // hand in raisedHands.
                    JSONArray raisedFloorJsonArray = roomMetadata.getJSONArray("raisedHands");
                    raisedFloorJsonArray.put(requestData);
                    triggerReceivedFloorRequest(requestData);
                    clientList.add(requestData.getString("clientId"));
                } else if (id != null && id.equalsIgnoreCase("floorGranted")) {
                    // The result code is compared as a string. optString yields "" when "result"
                    // is absent, so the branch is then skipped without error.
                    if (result.equalsIgnoreCase("1708")) {
                        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                            // Moderator SDK
                            handleProcessFloorOnModeratorSide(arg);
                        } else {
                            // Client SDK
                            doPublish(publishedStream, "publish");
                        }
                        // On the client, the stream is published before the app hears of the
                        // grant.
                        triggerGrantSuccess(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("floorDenied")) {
                    if (result.equalsIgnoreCase("1709")) {
                        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                            // Moderator SDK
                            handleProcessFloorOnModeratorSide(arg);
                        } else {
                            // Client SDK
                            eventState.put("requestfloor", "requestfloor");
                        }
                        triggerDenySuccess(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("floorReleased")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        handleProcessFloorOnModeratorSide(arg);
                    } else {
                        // Client SDK
                        releaseFloor();
                        // releaseFloor runs first. Then the state returns to "requestfloor" so the
                        // user can ask again.
                        eventState.put("requestfloor", "requestfloor");
                    }
                    triggerReleasedSuccess(requestData);
                } else if (id != null && id.equalsIgnoreCase("floorCancelled")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        handleProcessFloorOnModeratorSide(arg);
                    }
                    triggerCancelledSuccess(requestData);
                } else if (id != null && id.equalsIgnoreCase("floorFinished")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        handleProcessFloorOnModeratorSide(arg);
                    }
                    triggerFinishedSuccess(requestData);
                } else if (id != null && id.equalsIgnoreCase("inviteToFloor")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        triggerInvitedToFloorAccess(requestData);
                    } else if (requestData.optString("clientId").equalsIgnoreCase(getClientId())) {
                        // Client SDK
                        triggerInvitedFloorReceive(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("cancelFloorInvite")) {
                    // && binds tighter than ||. This reads as (role is moderator) or (event
                    // targets this client).
                    if (mRole != null && mRole.equalsIgnoreCase("moderator") || requestData.optString("clientId").equalsIgnoreCase(getClientId())) {
                        triggerInvitedFloorCancel(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("floorRejected")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        triggerInvitedFloorRejected(requestData);
                    }
                } else if (id != null && id.equalsIgnoreCase("floorAccepted")) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        // Moderator SDK
                        triggerAcceptedInviteFloor(requestData);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onHardMuteRoom(Object... arg) {
        try {
            // A payload that is not a JSONObject throws ClassCastException, which is caught, and
            // nothing is triggered.
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerHardMuteRoom(jsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "onHardMuteRoomSuccessInRoom: " + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onHardUnMuteRoom(Object... arg) {
        try {
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerHardUnMuteRoom(jsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "onHardUnMuteRoomSuccessInRoom : " + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRecordingStart(Object... arg) {
        try {
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerRoomRecordOn();
            // eventState holds "recording" while recording and "startrecord" otherwise.
            eventState.put("startrecord", "recording");
            mEnxUtilityManager.d(EnxConstant.LogId, "roomRecordOnSuccessInRoom : " + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRecordingStop(Object... arg) {
        try {
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerRoomRecordOff();
            eventState.put("startrecord", "startrecord");
            mEnxUtilityManager.d(EnxConstant.LogId, "roomRecordOffSuccessInRoom : " + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTalkerList(Object... arg) {
        try {
            // Stored in the field first because parseActiveTalkerList reads
            // activeTalkerJsonObject.
            activeTalkerJsonObject = (JSONObject) arg[0];
            parseActiveTalkerList();
            System.out.println("activeTalker aaaaa" + "Room" + activeTalkerJsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "ActiveList: " + activeTalkerJsonObject);
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId, "ActiveList: " + ex.getMessage());
        }
    }

    @Override
    public void onScreenSharedStart(Object... arg) {
        try {
            screenSharedJsonObject = (JSONObject) arg[0];
            triggerScreenSharedStart(screenSharedJsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "screenSharedStart : " + screenSharedJsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onScreenSharedStop(Object... arg) {
        try {
            // Cleared before notifying, so handlers see no active share.
            screenSharedJsonObject = null;
            JSONObject jsonObject = (JSONObject) arg[0];
            triggerScreenSharedStop(jsonObject);
            mEnxUtilityManager.d(EnxConstant.LogId, "screenSharedStop : " + jsonObject);

            // The pending override fires once. The flag is reset before initiateScreenShare, so a
            // failure there is not retried on the next stop.
            if (isShareOverride) {
                isShareOverride = false;
                initiateScreenShare();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStreamingNotification(Object... arg) {
        try {
            triggerStreamingNotification((JSONObject) arg[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onStreamingNotification : " + arg[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUserJoinedBreakoutRoomEvent(Object... arg) {
        try {
            triggerUserJoinedBreakoutRoom((JSONObject) arg[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onStreamingNotification : " + arg[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeLogs(Object... arg) {
        try {
            // A non-null arg[0] carries the success payload. Otherwise the error payload is in
            // arg[1]. Several acknowledgement handlers below use the same convention.
            if (arg[0] != null) {
                triggerAcknowledgeLogUpload((JSONObject) arg[0]);
            } else {
                triggerAcknowledgeLogUpload((JSONObject) arg[1]);
            }
            eventState.put("sendlogs", "sendlogs");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeProcessFloor(Object... arg) {
        try {
            int result;
            String clientId;
            String action;
            if (arg[0] != null) {
                JSONObject requestData = (JSONObject) arg[0];
                // optInt returns 0 when "result" is missing, so such a reply is handled like a
                // success.
                result = requestData.optInt("result");
                JSONObject requestObject = requestData.getJSONObject("request");
                JSONObject paramsObject = requestObject.getJSONObject("params");

                clientId = paramsObject.getString("clientId");
                action = paramsObject.getString("action");

                // A fresh request (0) and a duplicate request (1719) both leave the state at
                // "requestedfloor".
                if (action.equalsIgnoreCase("requestFloor") && result == 0) {
                    // Requested floor
                    eventState.put("requestfloor", "requestedfloor");
                    triggerAcknowledgeFloorRequest(requestData);
                } else if (action.equalsIgnoreCase("requestFloor") && result == 1719) {
                    // Already Requested floor
                    eventState.put("requestfloor", "requestedfloor");
                    triggerAcknowledgeFloorRequest(requestData);
                } else {
                    if (action.equalsIgnoreCase("cancelFloor") && result == 0) {
                        // Cancelled floor
                        eventState.put("requestfloor", "requestfloor");
                        eventState.put("cancelfloor", "cancelfloor");
                        triggerAcknowledgeFloorCancel(requestData);
                        // Cancel and finish return early. They skip
                        // triggerAcknowledgeProcessFloorRequest and the log line below.
                        return;
                    }
                    if (action.equalsIgnoreCase("finishFloor") && result == 0) {
                        // Finished floor
                        eventState.put("requestfloor", "requestfloor");
                        eventState.put("finishfloor", "finishfloor");
                        // The app is notified before the floor is released locally.
                        triggerAcknowledgeFloorFinish(requestData);
                        releaseFloor();
                        return;
                    }
                    if (action.equalsIgnoreCase("grantFloor") && result == 0) {
                        // Accept floor
                        JSONArray raisedHands = roomMetadata.getJSONArray("raisedHands");
                        JSONArray approvedHands = roomMetadata.getJSONArray("approvedHands");
                        // Only the first raised hand with this clientId moves to approvedHands.
                        // Breaking right after remove(i) keeps the loop index valid.
                        for (int i = 0; i < raisedHands.length(); i++) {
                            JSONObject hand = raisedHands.getJSONObject(i);
                            if (hand.getString("clientId").equalsIgnoreCase(clientId)) {
                                approvedHands.put(hand);
                                raisedHands.remove(i);
                                break;
                            }
                        }
                        storedProcessFloorRequest.put(clientId, "grantedfloorrequest");
                        if (moderatorHardMuteActiveState && (processClientId != null) && (enxSignaling != null)) {
                            enxSignaling.unMuteUser(processClientId);
                        }
                    } else if (action.equalsIgnoreCase("releaseFloor") && result == 0) {
                        // Release floor
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                        if (moderatorHardMuteActiveState && (processClientId != null) && (enxSignaling != null)) {
                            enxSignaling.muteUser(processClientId);
                        }
                    } else if (action.equalsIgnoreCase("denyFloor") && result == 0) {
                        // Reject floor request
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else if (action.equalsIgnoreCase("grantFloor") && result == 1710) {
                        storedProcessFloorRequest.remove(clientId);
                    } else if (action.equalsIgnoreCase("denyFloor") && result == 1709) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else if (action.equalsIgnoreCase("releaseFloor") && result == 1712) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                        if (moderatorHardMuteActiveState && (processClientId != null) && (enxSignaling != null)) {
                            enxSignaling.muteUser(processClientId);
                        }
                    }
                    triggerAcknowledgeProcessFloorRequest(requestData);
                }

                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeProcessFloorInRoom: " + requestData);
            } else {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeProcessFloorInRoom error: ");
            }
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeprocessFloorRequest" + ex);
        }

    }

    @Override
    public void onACKHandOverFloorRequest(Object... arg) {
        try {
            if (arg[0] != null) {
                triggerInviteFloorSentSuccess((JSONObject) arg[0]);
            } else {
                mEnxUtilityManager.d(EnxConstant.LogId, "onACKHandOverFloorRequest error: ");
            }
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onACKHandOverFloorRequest" + ex);
        }
    }

    @Override
    public void onAcknowledgeMuteAll(Object... arg) {
        try {
            if (arg[0] != null) {
                // The hard-mute flag changes only on success. On failure, eventState reverts to
                // the state it had before the request.
                moderatorHardMuteActiveState = true;
                eventState.put("muteroom", "mutedroom");
                triggerAcknowledgeMuteAll((JSONObject) arg[0]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteAllInRoom success");
            } else {
                eventState.put("muteroom", "muteroom");
                triggerAcknowledgeMuteAll((JSONObject) arg[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteAllInRoom failed");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUnMuteAll(Object... arg) {
        try {
            if (arg[0] != null) {
                moderatorHardMuteActiveState = false;
                eventState.put("muteroom", "muteroom");
                triggerAcknowledgeUnMuteAll((JSONObject) arg[0]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteAllInRoom success");
            } else {
                triggerAcknowledgeUnMuteAll((JSONObject) arg[1]);
                eventState.put("muteroom", "mutedroom");
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteAllInRoom failed");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeMuteUser(Object... arg) {
        try {
            triggerAcknowledgeMuteUser((JSONObject) arg[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteUserInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUnMuteUser(Object... arg) {
        try {
            triggerAcknowledgeUnMuteUser((JSONObject) arg[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteUserInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeSwitchUserRole(Object... arg) {
        try {
            if (arg[0] != null) {
                triggerAcknowledgeSwitchUserRole((JSONObject) arg[0]);
            } else {
                triggerAcknowledgeSwitchUserRole((JSONObject) arg[1]);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeSwitchUserRoleInRoom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReconnect(String msgComingFrom, String actualMessage) {
        mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting In Room " + msgComingFrom + " : " + actualMessage);
        // eventState is null when the room never got far enough to track state.
        if (eventState != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A reconnect already marked "reconnect_in_progress" is not started again.
                        if (eventState.has("reconnect")) {
                            String reconnectState = eventState.getString("reconnect");
                            if (!reconnectState.equalsIgnoreCase("reconnect_in_progress")) {
                                validateReconnect(msgComingFrom, actualMessage);
                            }
                        } else {
                            validateReconnect(msgComingFrom, actualMessage);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            // Signaling with no clientId, roomId or role means the room never joined. That case is
            // reported as error 1161, not as a reconnect.
            if (enxSignaling != null && enxSignaling.clientId == null && enxSignaling.roomId == null && enxSignaling.role == null) {
                JSONObject result = getCustomJsonObject("Network disconnected", 1161, "Network not responding");
                onRoomErrorInRoom(result, 0);
            }
        }
    }

    @Override
    public void onDisconnect(Object... arg) {
        try {
            if (arg[0] != null) {
                String data = arg[0].toString();
                // A server-initiated or client-initiated disconnect tears down enxRtc. Nulling it
                // makes a second disconnect event a no-op.
                if (data.equalsIgnoreCase("io server disconnect")) {
                    if (enxRtc != null && enxSignaling != null) {
                        enxRtc.destroy();
                        enxRtc = null;
                    }
                } else if (data.equalsIgnoreCase("io client disconnect")) {
                    if (enxRtc != null && enxSignaling != null) {
                        enxRtc.destroy();
                        enxRtc = null;
                    }
                } else if (data.equalsIgnoreCase("ping timeout")) {
                    // A ping timeout is treated as recoverable and goes through the reconnect
                    // path.
                    onReconnect("ping timeout", "room Error");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRoomErrorInRoom(JSONObject result, int flag) {
        // Only the first room error is handled. Later ones return here until roomError is cleared.
        if (roomError)
            return;

        // Marking the subscription as done keeps later subscribe logic from waiting on a room that
        // failed.
        subscribedDone = true;
        roomError = true;
        if (enxSignaling != null) {
            enxSignaling.socketEnxLogEmit(EnxLogParser.clientConnFailed(this, externalIp));
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "triggerRoomError " + mActivity + " " + mEnxRoomObserver);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR, "event_socket_connect_failed", result);
        // Flag 0 only disconnects. Any other flag first signals a reconnect, then disconnects.
        if (flag == 0) {
            disconnectingConnection(1);
        } else {
            triggerReconnect(1);
            disconnectingConnection(1);
        }

        // Errors in a breakout or aside room go to that room's handler and mark it disconnected.
        // The main room's error callback is not raised.
        if (isBreakoutRoom) {
            enxBreakoutRoom.isConnected = false;
            breakoutRoomError();
        } else if (isAsideRoom) {
            mergeRoom.isConnected = false;
            asideRoomError();
        } else {
            triggerRoomError(result);
        }
    }

    @Override
    public void onRemoveStream(Object... arg) {
        try {
            // The payload is re-parsed from its string form, so any object whose toString is JSON
            // works. An id not in mRemoteStream is ignored.
            JSONObject jsonObject = new JSONObject(arg[0].toString());
            String streamId = jsonObject.getString("id");
            EnxStream oldStream = mRemoteStream.get(streamId);
            if (oldStream != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "RemoveStreamInRoom: " + oldStream);
                removeStream(oldStream);
                // The stream leaves the map before the app is told. The peer connection is closed
                // last, after listeners have seen the stream.
                mRemoteStream.remove(streamId);
                triggerStreamRemoved(oldStream, streamId);
                if (oldStream.pc != null)
                    oldStream.pc.close();
            }
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId, "RemoveStreamInRoom: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Users are matched by "clientId" with Object.equals, which is case-sensitive for strings. An
     * entry without "clientId" throws JSONException.
     */
    private boolean containsObject(JSONObject jsonObject) throws JSONException {
        for (int i = 0; i < userList.length(); i++) {
            JSONObject obj = userList.getJSONObject(i);
            if (jsonObject.get("clientId").equals(obj.get("clientId")))
                return true;
        }
        return false;
    }

    @Override
    public void onUserConnect(Object... arg) {
        try {
            // Breakout rooms skip user tracking entirely.
            if (!isBreakoutRoom) {
                if (arg[0] != null) {
                    JSONObject jsonObject = (JSONObject) arg[0];
                    String clientId = jsonObject.getString("clientId");
                    // The local user's own join is not reported to the app, but it is still added
                    // to userList.
                    if (!getClientId().equalsIgnoreCase(clientId)) {
                        triggerUserConnected(jsonObject);
                    }
                    if (!containsObject(jsonObject)) {
                        userList.put(jsonObject);
                    }
                    // Once a second user is present, the publisher resolution is adjusted. This
                    // happens on every later join too.
                    if (userList.length() > 1) {
                        setPublisherResolution();
                    }
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onUserConnectedInRoom");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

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
                    JSONObject leftUser = ((JSONObject) args[0]);
                    triggerUserDisConnected(leftUser);
                    for (int i = 0; i < userList.length(); i++) {
                        if (userList.getJSONObject(i).getString("clientId").equalsIgnoreCase(leftUser.getString("clientId"))) {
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
        if (args[0] != null) {
            try {
                JSONArray jsonArr = (JSONArray) args[0];
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jObj = jsonArr.getJSONObject(i);
                    if (jObj.has("type")) {
                        String type_ = jObj.getString("type");
                        EnxStream stream = mRemoteStream.get(jObj.getString("streamId"));
                        if (stream != null && stream.mEnxPlayerView != null) {
                            // A "bw" value containing "low" shows an icon, using download for a
                            // "subscriber" entry and upload otherwise. Any other value clears the
                            // icons.
                            if (jObj.getString("bw").contains("low")) {
                                if (type_.equalsIgnoreCase("subscriber")) {
                                    stream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.download);
                                } else {
                                    stream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.upload);
                                }
                            } else {
                                stream.mEnxPlayerView.removeBandwidthOverlayIcons();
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
        if (args[0] != null) {
            // The listener is notified before the overlay update, so an overlay failure does not
            // stop the event from reaching it.
            triggerCanvasStreamEvent((JSONObject) args[0]);
            try {
                JSONObject jsonObj = (JSONObject) args[0];
                EnxStream stream = mRemoteStream.get(jsonObj.getString("streamId"));
                // Canvas events use the generic bandwidth icon for both directions.
                if (jsonObj.getString("bw").contains("low")) {
                    stream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxbandwidth);
                } else {
                    stream.mEnxPlayerView.removeBandwidthOverlayIcons();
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
        if (args[0] != null) {
            triggerSharedStreamEvent((JSONObject) args[0]);
            try {
                JSONObject jsonObj = (JSONObject) args[0];
                EnxStream stream = mRemoteStream.get(jsonObj.getString("streamId"));
                // A share event toggles the overlay on "videomuted", not on a "bw" value.
                if (jsonObj.getBoolean("videomuted")) {
                    stream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxbandwidth);
                } else {
                    stream.mEnxPlayerView.removeBandwidthOverlayIcons();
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
                if (eventState == null || eventState.has("reconnect") == false) {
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
                                PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(url)
                                        .setUsername(username)
                                        .setPassword(credential)
                                        .createIceServer();
                                mIceServers.add(iceServer);
                            }
                        } else {
                            // mStunServerUrl keeps the last credential-free url seen, and each one
                            // is still added to mIceServers.
                            mStunServerUrl = servers.getJSONObject(i).getJSONArray("urls").get(0).toString();
                            if (!mStunServerUrl.isEmpty()) {
                                PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(mStunServerUrl)
                                        .createIceServer();
                                mIceServers.add(iceServer);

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
            // With no stream to subscribe at join, the first batch is already done.
            if (streams.length() == 0) {
                subscribedDone = true;
            }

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

    private static final String STATS_DETAILS = "details";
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
            mEnxUtilityManager.d(EnxConstant.LogId, "triggerAcknowledgeSelfBandwidthAlert: " + args[0]);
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
        eventState.remove("sendlogs");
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
                mEnxUtilityManager.d(EnxConstant.LogId, "OnGenericEventsInRoom :" + args[0]);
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
                mEnxUtilityManager.d(EnxConstant.LogId, "OnGetAdvancedOptionsInRoom :" + args[0]);
            } else {
                triggerGetAdvancedOptions((JSONObject) args[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "OnGetAdvancedOptionsInRoom :" + args[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * States reported to outbound call observers. Server status "proceeding" maps to Ringing.
     */
    public enum EnxOutBoundCallState {

        Initiated,
        Ringing,
        Connected,
        Failed,
        Disconnected,
        Timeout

    }

    /**
     * The two checks below are separate ifs, not else-if. If old and new name this same client,
     * both branches run and the client ends as moderator. Needs mClientId, roomMetadata's "user"
     * object and eventState to be set. Any exception skips every remaining step and is only
     * printed.
     */
    @Override
    public void onUserRoleChanged(final Object... args) {
        try {
            if (args[0] != null) {
                JSONObject roleChange = (JSONObject) args[0];
                // Observers hear about the role change before local role, metadata and mute state
                // are updated.
                triggerRoleChanged(roleChange);

                if (roleChange.has("moderator")) {
                    JSONObject moderator = roleChange.getJSONObject("moderator");
                    String oldModeratorId = moderator.getString("old");
                    String newModeratorId = moderator.getString("new");

                    if (mClientId.equalsIgnoreCase(oldModeratorId)) {
                        // A demoted moderator in lecture mode gives up the floor, but only if it
                        // is publishing.
                        if (getMode() != null && getMode().equalsIgnoreCase("lecture")) {
                            if (isPublish) {
                                releaseFloor();
                            }
                        }
                        roomMetadata.getJSONObject("user").put("role", "participant");

                        updateWhoAmI("participant");
                        updateUserList("participant", oldModeratorId);
                        updateUserList("moderator", newModeratorId);

                        setRole("participant");

                        // The room was muted while this client was moderator. The flag goes back
                        // to "muteroom" and the mute is applied to this client's own stream as a
                        // hard mute, now that it is a participant.
                        if (eventState.has("muteroom") && eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
                            eventState.put("muteroom", "muteroom");
                            // Assumes publishedStream is non-null here. A null throws and aborts
                            // the rest of the handler.
                            boolean modMutedFlag = publishedStream.hardMuteAudioRemotely(false, roleChange, "");
                            // Lets the promotion branch find and undo this hard mute if the client
                            // is made moderator again.
                            eventState.put("self_mute_audio", "hard_mute_audio");

                            if (modMutedFlag && mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxMuteRoomObserver != null) {
                                            JSONObject muteStatus = new JSONObject();
                                            try {
                                                muteStatus.put("status", true);
                                                mEnxMuteRoomObserver.onReceivedHardMute(muteStatus);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        moderatorHardMuteActiveState = false;
                                        if (mEnxMuteRoomObserver != null)
                                            mEnxMuteRoomObserver.onHardUnMuted(getJsonObject("success"));
                                    }
                                });
                            }
                        }

                        // A recording in progress is acknowledged as stopped toward this client,
                        // then the room recording indicator is raised again.
                        if (eventState.has("startrecord") && eventState.getString("startrecord").equalsIgnoreCase("recording")) {

                            triggerAcknowledgeRecordingStop(getJsonObject("Success"));
                            triggerRoomRecordOn();
                        }

                        updateChairControlStates(roleChange);
                    }

                    if (mClientId.equalsIgnoreCase(newModeratorId)) {
                        if (getMode() != null && getMode().equalsIgnoreCase("lecture")) {
                            // A promoted moderator in lecture mode publishes straight away and
                            // marks the floor as requested.
                            doPublish(publishedStream, "publish");
                            eventState.put("requestfloor", "requestfloor");
                        }
                        roomMetadata.getJSONObject("user").put("role", "moderator");

                        updateWhoAmI("moderator");
                        updateUserList("moderator", newModeratorId);
                        updateUserList("participant", oldModeratorId);

                        setRole("moderator");

                        // Undoes the hard mute set on demotion. The room flag becomes "mutedroom"
                        // again because this client now owns the room mute.
                        if (eventState.has("self_mute_audio") && eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                            eventState.put("self_mute_audio", "self_mute_audio");
                            // hardMuteAudio is cleared before the call and again after it, so the
                            // stream ends with the field false whatever the call set.
                            publishedStream.hardMuteAudio = false;
                            boolean modUnMutedFlag = publishedStream.hardMuteAudioRemotely(false, roleChange, "");
                            publishedStream.hardMuteAudio = false;
                            eventState.put("muteroom", "mutedroom");

                            if (modUnMutedFlag && mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxMuteRoomObserver != null)
                                            mEnxMuteRoomObserver.onReceivedHardUnMute(getJsonObject("success"));

                                    }
                                });
                            }
                            // Reports the room as muted to the new moderator, matching the
                            // "mutedroom" flag just restored.
                            triggerAcknowledgeMuteAll(getJsonObject("success"));
                        }
                        if (eventState.has("startrecord") && eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            triggerAcknowledgeRecordingStart(getJsonObject("Success"));
                            triggerRoomRecordOn();
                        }

                        updateChairControlStates(roleChange);
                    }
                }

                mEnxUtilityManager.d(EnxConstant.LogId, "onUserRoleChangedInRoom :" + args[0]);

            } else {
                // Error payload: observers get it as a role change with no local state updated.
                triggerRoleChanged((JSONObject) args[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onUserRoleChangedInRoom :" + args[1]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnSendDataStream(Object... args) {

        if (args[0] != null)
            triggerReceivedChatData((JSONObject) args[0]);
        else
            triggerReceivedChatData((JSONObject) args[1]);
    }


    @Override
    public void onDialStateEvents(Object... args) {
        // Stays null for "dtmf-collected" and for unknown statuses, and null is still passed to
        // triggerDialStateEvents.
        EnxOutBoundCallState callstate = null;
        if (args[0] != null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onDialStateEventsnRoom  " + args[0]);
            try {
                JSONObject object = (JSONObject) args[0];
                String status = object.getString("status");
                if (status.equalsIgnoreCase("initiated")) {
                    callstate = EnxOutBoundCallState.Initiated;
                } else if (status.equalsIgnoreCase("proceeding")) {
                    callstate = EnxOutBoundCallState.Ringing;
                } else if (status.equalsIgnoreCase("connected")) {
                    callstate = EnxOutBoundCallState.Connected;
                } else if (status.equalsIgnoreCase("failed")) {
                    callstate = EnxOutBoundCallState.Failed;
                } else if (status.equalsIgnoreCase("disconnected")) {
                    callstate = EnxOutBoundCallState.Disconnected;
                } else if (status.equalsIgnoreCase("timeout")) {
                    callstate = EnxOutBoundCallState.Timeout;
                } else if (status.equalsIgnoreCase("dtmf-collected")) {
                    // DTMF digits go only to the outbound call observer. The dial-state trigger
                    // below still fires, with null.
                    if (mEnxOutBoundCallObserver != null)
                        mEnxOutBoundCallObserver.onDTMFCollected(object.getString("description"));
                }

                triggerDialStateEvents(callstate);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An error payload is reported as a null call state.
            triggerDialStateEvents(null);
            mEnxUtilityManager.d(EnxConstant.LogId, "onDialStateEventsnRoom  " + args[1]);
        }
    }

    @Override
    public void onAcknowledgeOutboundCall(Object... args) {
        try {
            if (args[0] != null) {
                String status = ((JSONObject) args[0]).getString("result");
                // The result arrives as a string, and "0" means success. Any other value is parsed
                // as the integer error code: for example "5" is reported as code 5. A non-numeric
                // result throws and is only printed.
                if (status.equalsIgnoreCase("0")) {
                    reportSuccessEventLogs("0000", "event_make_outbound_call_success", "Success");
                    triggerAcknowledgeOutboundCall((JSONObject) args[0]);
                } else {
                    JSONObject object = (JSONObject) args[0];
                    reportEventError(object.getString("msg"), Integer.parseInt(status), "");
                    reportErrorEventLogs(object.getString("result"), "event_make_outbound_call_failed", object.getString("msg"));
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeOutboundCallInRoom  " + args[0]);
            } else {
                JSONObject object = (JSONObject) args[1];
                reportEventError(object.getString("msg"), Integer.parseInt(object.getString("result")), "");
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeOutboundCallInRoom  " + args[1]);
                reportErrorEventLogs(object.getString("result"), "event_make_outbound_call_failed", object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeCancelOutboundCall(Object... args) {

        try {
            if (args[0] != null)
                triggerAcknowledgeCancelOutboundCall((JSONObject) args[0]);
            else
                triggerAcknowledgeCancelOutboundCall((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomManagementEvents(final Object... args) {
        try {
            if (args[0] != null) {

                final JSONObject object = (JSONObject) args[0];
                final String event = object.getString("id");

                if (event.equalsIgnoreCase("conference-remaining-duration")) {
                    if (mEnxRoomObserver != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxRoomObserver.onConferenceRemainingDuration(object);
                            }
                        });
                } else if (event.equalsIgnoreCase("room-locked")) {

                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        rooomLock = true;
                    }
                    if (mEnxLockRoomManagementObserver != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxLockRoomManagementObserver.onLockedRoom(object);
                            }
                        });

                } else if (event.equalsIgnoreCase("room-unlocked")) {

                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        rooomLock = false;
                    }
                    if (mEnxLockRoomManagementObserver != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxLockRoomManagementObserver.onUnLockedRoom(object);
                            }
                        });

                } else if (event.equalsIgnoreCase("updated-pinned-users")) {
                    if (mEnxRoomObserver != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxRoomObserver.onPinnedUsers(object);
                            }
                        });
                } else if (event.equalsIgnoreCase("wait-room-disabled")) {
                    // The wait-room update copies only the keys present in roomData into
                    // roomMetadata, leaving the others as they were.
                    if (object.has("roomData")) {
                        JSONObject roomData = object.getJSONObject("roomData");
                        if (roomData.has("userList")) {
                            roomMetadata.put("userList", roomData.get("userList"));
                        }
                        if (roomData.has("streams")) {
                            roomMetadata.put("streams", roomData.get("streams"));
                        }
                        if (roomData.has("videoMutedUser")) {
                            roomMetadata.put("videoMutedUser", roomData.get("videoMutedUser"));
                        }
                    }
                    if (object.has("mediaRecord")) {
                        roomMetadata.put("mediaRecord", object.get("mediaRecord"));
                    }
                    if (object.has("locked")) {
                        // Needs roomMetadata to contain a "room" object. Otherwise the exception
                        // skips the connect or disconnect below.
                        roomMetadata.getJSONObject("room").put("locked", object.get("locked"));
                    }
                    if (object.has("roomMute")) {
                        roomMetadata.getJSONObject("room").put("mute", object.get("roomMute"));
                    }
                    // Runs after the merge, so connectedToUser sees the updated user list, streams
                    // and lock and mute state. Nothing happens when no room observer is set or
                    // event_type is missing.
                    if (mEnxRoomObserver != null && object.has("event_type")) {
                        if (object.getString("event_type").equalsIgnoreCase("user-allowed")) {
                            connectedToUser(roomMetadata);
                        } else {
                            // Any event_type other than "user-allowed" is treated as refusal.
                            disconnect();
                        }
                    }
                } else if (event.equalsIgnoreCase("spotlight-users")) {


                    if (mEnxRoomObserver != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxRoomObserver.onUpdateSpotlightUsers(object);
                            }
                        });
                    }
                }
                else if (event.equalsIgnoreCase("breakout-room-created")) {
                    if (mEnxBreakoutRoomObserver != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               mEnxBreakoutRoomObserver.onBreakoutRoomCreated(object);
                            }
                        });
                    }
                } else if (event.equalsIgnoreCase("breakout-room-invited")) {
                    if (mEnxBreakoutRoomObserver != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxBreakoutRoomObserver.onBreakoutRoomInvited(object);
                            }
                        });
                    }
                }
                else if (event.equalsIgnoreCase("breakout-invite-rejected")) {
                    if (mEnxBreakoutRoomObserver != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxBreakoutRoomObserver.onBreakoutRoomInviteRejected(object);
                            }
                        });
                    }
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onRoomManagementEventsInRoom " + args[0]);
            } else {
                mEnxUtilityManager.d(EnxConstant.LogId, "onRoomManagementEventsInRoom " + args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRoomDisconnectEvents(Object... args) {

        try {
            if (args[0] != null) {
                JSONObject object = (JSONObject) args[0];
                String causeMessage = "";
                if (object.has("cause")) {
                    JSONObject jObj = object.getJSONObject("cause");
                    // A "cause" object without "msg" gives an empty string here, which falls
                    // through to "Conference Expired".
                    causeMessage = jObj.optString("msg");
                    if (causeMessage.equalsIgnoreCase("disconnected-by-moderator")) {
                        roomDisconnected = "disconnected-by-moderator";
                        disconnect();
                    } else if (causeMessage.equalsIgnoreCase("user-denied")) {
                        roomDisconnected = "user-denied";
                        // A denied user's published track is removed before the room disconnects.
                        if (publishedStream != null)
                            publishedStream.removeTrack();

                        disconnect();
                    } else {
                        roomDisconnected = "Conference Expired";
                        disconnect();
                    }

                } else {
                    // Without "cause", a top-level "msg" is required. If it is missing, the
                    // exception leaves the room connected.
                    causeMessage = object.getString("msg");
                    if (causeMessage.equalsIgnoreCase("disconnected-by-moderator")) {
                        roomDisconnected = "disconnected-by-moderator";
                        disconnect();
                    } else if (causeMessage.equalsIgnoreCase("user-denied")) {
                        roomDisconnected = "user-denied";
                        if (publishedStream != null)
                            publishedStream.removeTrack();

                        disconnect();
                    } else {
                        roomDisconnected = "Conference Expired";
                        disconnect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only success payloads are forwarded here and in the lock, unlock and drop acknowledgements
     * below. Error payloads are dropped without notice.
     */
    @Override
    public void onAcknowledgeExtendConferenceDuration(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeExtendConference((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeSendMessage(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeSendMessage((JSONObject) args[0]);
        else
            triggerAcknowledgeSendMessage((JSONObject) args[1]);
    }


    @Override
    public void onAcknowledgeLockRoom(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeLockedRoom((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeUnLockRoom(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeUnLockedRoom((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeDropUser(Object... args) {
        if (args[0] != null)
            triggerAcknowledgeDropUserInRoom((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeStreamingStart(Object... args) {

        try {
            if (args[0] != null) {
                // "streamingstarted" is set only on success. A failed start and every stop,
                // success or error, reset the flag to "streamingstart".
                eventState.put("streamingstart", "streamingstarted");
                triggerAcknowledgeStreamingStartInRoom((JSONObject) args[0]);
            } else {
                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStartInRoom((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAcknowledgeStreamingStop(Object... args) {

        try {
            if (args[0] != null) {
                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStopInRoom((JSONObject) args[0]);
            } else {
                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStopInRoom((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAcknowledgePingBack(Object... args) {
        // Forwarded only on success and only when a FaceX observer is set. This applies to all
        // three FaceX acknowledgements.
        if (args[0] != null)
            if (mEnxFaceXObserver != null)
                mEnxFaceXObserver.onPingBack((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeStartClientUsage(Object... args) {
        if (args[0] != null)
            if (mEnxFaceXObserver != null)
                mEnxFaceXObserver.onStartedClientUsage((JSONObject) args[0]);
    }


    @Override
    public void onAcknowledgeStopClientUsage(Object... args) {
        if (args[0] != null)
            if (mEnxFaceXObserver != null)
                mEnxFaceXObserver.onStoppedClientUsage((JSONObject) args[0]);
    }

    @Override
    public void onAcknowledgeCreateBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeCreateBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeCreateBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeCreateAndInviteBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeCreateAndInviteBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeCreateAndInviteBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeJoinBreakoutRoom(Object... args) {
        try {
            JSONObject object = null;
            if (args[0] != null) {
                object = ((JSONObject) args[0]);
                // A missing "result" counts as failure. Success passes the token with flag 0, and
                // failure passes "msg" with flag 1. Error payloads are handled the same way. A
                // missing "token" or "msg" throws, and no acknowledgement is sent.
                if (object.has("result") && object.getInt("result") == 0) {
                    triggerAcknowledgeJoinBreakoutRoom(object.getString("token"), 0);
                } else {
                    triggerAcknowledgeJoinBreakoutRoom(object.getString("msg"), 1);
                }
            } else {
                object = ((JSONObject) args[1]);
                if (object.has("result") && object.getInt("result") == 0) {
                    triggerAcknowledgeJoinBreakoutRoom(object.getString("token"), 0);
                } else {
                    triggerAcknowledgeJoinBreakoutRoom(object.getString("msg"), 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeRejectBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeRejectBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeRejectBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeInviteBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeInviteBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeInviteBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgePauseBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgePauseBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgePauseBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeResumeBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeResumeBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeResumeBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeMuteRoomForBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeMuteRoomForBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeMuteRoomForBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUnMuteRoomForBreakoutRoom(Object... args) {
        try {
            if (args[0] != null)
                triggerAcknowledgeUnMuteRoomForBreakoutRoom((JSONObject) args[0]);
            else
                triggerAcknowledgeUnMuteRoomForBreakoutRoom((JSONObject) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGotInvitationForBreakoutRoom(Object... args) {
        try {
            if (args[0] != null) {
                forceJoinBreakoutRoom((JSONObject) args[0]);
            } else {
                forceJoinBreakoutRoom((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When force_join is true, joins as a participant with audio on and video off, then reports
     * the join with the requestor's id. When the flag is false or absent, the invitation goes to
     * the app instead. isForceJoinBOR records the flag whenever it is present.
     */
    private void forceJoinBreakoutRoom(JSONObject object) throws JSONException {
        if (object.has("force_join")) {
            isForceJoinBOR = object.getBoolean("force_join");
            if (object.getBoolean("force_join")) {
                JSONObject roomInfo = new JSONObject();
                roomInfo.put("role", "participant");
                roomInfo.put("room_id", object.getString("room_id"));
                JSONObject json = new JSONObject();
                json.put("audio", true);
                json.put("video", false);
                joinBreakOutRoom(roomInfo, json);
                JSONObject requestorInfo = new JSONObject();
                // optString gives an empty id when requestor has no id. getJSONObject throws when
                // requestor is absent, and the handler catches that.
                requestorInfo.put("requestor", object.getJSONObject("requestor").optString("id"));
                triggerBreakoutRoomJoining(requestorInfo);
                // Returning here means a forced join is not also passed on as an invitation.
                return;
            }
        }
        triggerInvitationBreakoutRoom(object);
    }

    @Override
    public void onBreakoutRoomDestroyedEvent(Object... args) {
        try {
            if (args[0] != null) {
                triggerBreakoutRoomDestroyed((JSONObject) args[0]);
            } else {
                triggerBreakoutRoomDestroyed((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBreakoutRoomUserDisconnectedEvent(Object... args) {
        try {
            if (args[0] != null) {
                triggerBreakoutRoomUserDisconnected((JSONObject) args[0]);
            } else {
                triggerBreakoutRoomUserDisconnected((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUserAllowed(Object... args) {
        try {
            if (args[0] != null) {
                triggerUserAllowed(getJsonObject(args[0].toString()));
            } else {
                triggerUserAllowed((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUserDenied(Object... args) {
        try {
            if (args[0] != null) {
                triggerUserDenied((JSONObject) args[0]);
            } else {
                triggerUserDenied((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserAwaited(Object... args) {
        try {
            if (args[0] != null) {
                triggerUserAwaited((JSONObject) args[0]);
            } else {
                triggerUserAwaited((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAckSubscribeTalkerNotification(JSONObject object) {

        // Any failure here is dropped silently, with nothing logged.
        try {
            triggerAcknowledgeSubscribeTalkerNotification(object);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAckUnsubscribeTalkerNotification(JSONObject object) {
        try {
            triggerAcknowledgeUnSubscribeTalkerNotification(object);
            // Once talker notifications stop, the audio overlay icons are removed from every
            // stored stream's view.
            for (int i = 0; i < storedActiveList.size(); i++) {
                storedActiveList.get(i).mEnxPlayerView.removeAudioApiOverlayIcons();
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onAckUnsubscribeTalkerNotification");
        } catch (Exception e) {
        }
    }

    /**
     * Observer calls run on the UI thread. With no activity the event is dropped. The observer is
     * read when the runnable runs, so a change made after posting still applies.
     */
    private void triggerAcknowledgeSubscribeTalkerNotification(JSONObject object) {
        if (this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxTalkerNotificationObserver != null) {
                        mEnxTalkerNotificationObserver.onAckSubscribeTalkerNotification(object);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeUnSubscribeTalkerNotification(JSONObject object) {
        if (this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxTalkerNotificationObserver != null) {
                        mEnxTalkerNotificationObserver.onAckUnsubscribeTalkerNotification(object);
                    }
                }
            });
        }
    }
    private void triggerSpeakerNotification(JSONObject object) {
        if (this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxTalkerNotificationObserver != null) {
                        mEnxTalkerNotificationObserver.onTalkerNtification(object);
                    }
                }
            });
        }
    }

    /**
     * Marks switchRoomMode in eventState before passing on the acknowledgement.
     */
    @Override
    public void onAcknowledgeRoomSwitched(Object... args) {
        try {
            if (args[0] != null) {
                eventState.put("switchRoomMode", "switchRoomMode");
                triggerAcknowledgeRoomSwitched((JSONObject) args[0]);
            } else {
                eventState.put("switchRoomMode", "switchRoomMode");
                triggerAcknowledgeRoomSwitched((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the local mode between group and lecture. A participant leaving group mode releases
     * the floor first. A participant entering group mode republishes its stream and drops the
     * pending floor request marker. Others entering group mode clear all stored floor requests.
     * Nothing happens, and no callback is sent, when args[0] is null.
     */
    @Override
    public void onRoomModeSwitched(Object... args) {
        try {
            if (args[0] != null) {
                // mRole and mMode must already be set. If either is null the exception is caught
                // and the switch callback is never sent.
                if (mRole.equalsIgnoreCase("participant")) {
                    if (mMode.equalsIgnoreCase("group")) {
                        releaseFloor();
                        setMode("lecture");
                    } else if (mMode.equalsIgnoreCase("lecture")) {
                        doPublish(publishedStream, "publish");
                        setMode("group");
                        eventState.remove("requestfloor");
                    }
                } else {
                    if (mMode.equalsIgnoreCase("group")) {
                        setMode("lecture");
                    } else if (mMode.equalsIgnoreCase("lecture")) {
                        setMode("group");
                        storedProcessFloorRequest.clear();
                    }
                }

                triggerRoomSwitched((JSONObject) args[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills clientList from raisedHands and approvedHands. The list is emptied only when both
     * arrays are empty; otherwise new ids are added to what it already holds. A client in both
     * arrays is added twice. Approved clients are also marked "grantedfloorrequest" in
     * storedProcessFloorRequest.
     */
    private void updateChairControlStates(JSONObject object) {
        try {
            if (object.getJSONArray("raisedHands").length() == 0 && object.getJSONArray("approvedHands").length() == 0) {
                clientList.removeAll(clientList);
            }
            if (object.has("raisedHands")) {
                roomMetadata.put("raisedHands", object.getJSONArray("raisedHands"));
                JSONArray hands = object.getJSONArray("raisedHands");
                if (hands.length() > 0) {
                    for (int i = 0; i < hands.length(); i++) {
                        JSONObject obj = hands.getJSONObject(i);
                        clientList.add(obj.getString("clientId"));
                    }
                }
            }

            if (object.has("approvedHands")) {
                roomMetadata.put("approvedHands", object.getJSONArray("approvedHands"));
                JSONArray hands = object.getJSONArray("approvedHands");
                if (hands.length() > 0) {
                    for (int i = 0; i < hands.length(); i++) {
                        JSONObject obj = hands.getJSONObject(i);
                        clientList.add(obj.getString("clientId"));
                        storedProcessFloorRequest.put(obj.getString("clientId"), "grantedfloorrequest");
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateWhoAmI(String role) {
        try {
            whoAmI().put("role", role);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the role on every entry whose clientId matches ignoring case. A null id does nothing.
     */
    private void updateUserList(String userRole, String clientId) {
        if (clientId == null) return;
        try {
            for (int i = 0; i < userList.length(); i++) {
                JSONObject jsonObject = userList.getJSONObject(i);
                if (jsonObject.getString("clientId").equalsIgnoreCase(clientId)) {
                    jsonObject.put("role", userRole);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets audioMuted on every entry whose clientId matches ignoring case. A null id does nothing.
     */
    private void updateUserList(boolean audioMuted, String clientId) {
        if (clientId == null) return;
        try {
            for (int i = 0; i < userList.length(); i++) {
                JSONObject jsonObject = userList.getJSONObject(i);
                if (jsonObject.getString("clientId").equalsIgnoreCase(clientId)) {
                    jsonObject.put("audioMuted", audioMuted);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When battery updates are on, adds a battery_updates entry with enable true to the
     * notification's own options array, and returns that same object.
     */
    private JSONObject parseAdvancedOptions(JSONObject notify) {
        if (mBatteryUpdate) {
            JSONArray options = notify.optJSONArray("options");
            JSONObject batOption = new JSONObject();
            try {
                batOption.put("id", "battery_updates");
                batOption.put("enable", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            options.put(batOption);
        }

        return notify;
    }

    private boolean switchNetwork(String network) {
        if (network.equalsIgnoreCase("unknown") || !EnxUtils.isNetworkAvailable(mActivity)) {
            isNetworkSwitch = true;
            return true;
        }
        // previousNetwork changes only when the new name differs ignoring case. An "unknown" name,
        // or no connectivity, leaves it as it was.
        if (!network.equalsIgnoreCase(previousNetwork)) {
            previousNetwork = network;
            isNetworkSwitch = true;
            return true;
        } else if (network.equalsIgnoreCase(previousNetwork)) {
            isNetworkSwitch = true;
            return true;
        } else {
            isNetworkSwitch = false;
            return false;
        }
    }

    /**
     * Acts only on battery_updates entries. Enabling registers a receiver for power connect and
     * disconnect and battery low and okay broadcasts. It then tells the observer on the UI thread
     * and sets mBatteryUpdate, so later advanced-option notifications include the battery entry.
     * mBatteryUpdate changes only when an observer is set.
     */
    private void setLocalOptions() {
        try {
            for (int i = 0; i < localAdvancedOptions.length(); i++) {
                JSONObject obj = localAdvancedOptions.getJSONObject(i);
                if (obj.has("id")) {
                    if (obj.getString("id").equalsIgnoreCase("battery_updates")) {
                        if (obj.optBoolean("enable")) {
                            IntentFilter iFilter = new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED");
                            iFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
                            iFilter.addAction("android.intent.action.BATTERY_LOW");
                            iFilter.addAction("android.intent.action.BATTERY_OKAY");

                            // Each enable creates a new receiver. One still registered by an
                            // earlier enable is unregistered first.
                            if (mEnxBatteryLevelReceiver != null && mActivity != null) {
                                mActivity.unregisterReceiver(mEnxBatteryLevelReceiver);
                            }
                            mEnxBatteryLevelReceiver = new EnxBatteryLevelReceiver(mEnxAdvancedOptionsObserver, this, mEnxUtilityManager);

                            if (mActivity != null) {
                                mActivity.registerReceiver(mEnxBatteryLevelReceiver, iFilter);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxAdvancedOptionsObserver != null) {
                                            mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(getJsonObject("Battery updates event enabled"));
                                            // a later disable in the same options may have unregistered it
                                            if (mEnxBatteryLevelReceiver != null) {
                                                mEnxBatteryLevelReceiver.mBattery = true;
                                            }
                                            mBatteryUpdate = true;
                                        }
                                    }
                                });
                            }
                        } else {
                            if (mEnxAdvancedOptionsObserver != null) {
                                // Unregisters only when the observer, the receiver and the
                                // activity are all present.
                                if (mEnxBatteryLevelReceiver != null) {
                                    if (mActivity != null) {
                                        mActivity.unregisterReceiver(mEnxBatteryLevelReceiver);
                                        mEnxBatteryLevelReceiver = null;
                                    }
                                }
                            }
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxAdvancedOptionsObserver != null) {
                                            mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(getJsonObject("Battery updates event disabled"));
                                            // the receiver may never have been created, or was
                                            // unregistered above
                                            if (mEnxBatteryLevelReceiver != null) {
                                                mEnxBatteryLevelReceiver.mBattery = false;
                                            }
                                            mBatteryUpdate = false;
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Chat-only rooms and unconnected rooms return before any state changes. Proximity sensors
     * stop even in audio-only rooms, because that check comes after them.
     */
    public void stopVideoTracksOnApplicationBackground(boolean remoteVideo, boolean video) {
        try {
            if (!isConnected())
                return;
            if (isChatOnly)
                return;

            appIsInBackground = true;
            if (mEnxUtilityManager != null && proximitySensor) {
                mEnxUtilityManager.stopProximitySensors();
            }

            if (isAudioOnlyRoom)
                return;

            try {
                // Returns whenever audio_video is false, whatever audio_only says. For example,
                // audio_only true with audio_video false leaves all video running.
                if (subscriptionJsonObject != null && subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")) {
                    if (!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                        return;
                    if (subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (remoteVideo) {
                mRemoteVideoStopped = true;
                if (enxSignaling != null) {
                    // Asks the server for no video talkers while keeping the audio count at
                    // talkerCountByUser, which is -1 until the user sets it.
                    audioTalkerCount = talkerCountByUser;
                    videoTalkerCount = 0;
                    enxSignaling.setTalkerCount(audioTalkerCount, audioTalkerCount, videoTalkerCount, true);
                }
            }

            if (video) {

                // The foreground path needs this flag, so local capture resumes only if a video
                // source existed when it was stopped.
                if (mVideoSource != null) {
                    mVideoStopped = true;
                }

                if (mVideoCapturer != null) {
                    // If the selfmutevideo key exists, capture stops only when its value is
                    // "selfmutevideo". If the key is absent, capture always stops. Stats stop
                    // before capture stops.
                    if (eventState.has("selfmutevideo")) {
                        if (eventState.getString("selfmutevideo").equalsIgnoreCase("selfmutevideo")) {
                            stopLocalStas();
                            mVideoCapturer.stopCapture();
                            enxSignaling.muteSelfVideo();
                        }
                    } else {
                        stopLocalStas();
                        mVideoCapturer.stopCapture();
                        enxSignaling.muteSelfVideo();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void startVideoTracksOnApplicationForeground(boolean remoteVideo, boolean video) {
        try {
            if (!isConnected())
                return;
            if (isChatOnly)
                return;
            appIsInBackground = false;
            if (mEnxUtilityManager != null && mActivity != null && proximitySensor) {
                mEnxUtilityManager.startProximitySensors(mActivity.getApplicationContext());
            }

            if (isAudioOnlyRoom)
                return;

            try {
                if (subscriptionJsonObject != null && subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")) {
                    if (!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                        return;
                    if (subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (remoteVideo) {
                // Restores the remote video count only if the background path stopped it.
                if (enxSignaling != null && mRemoteVideoStopped) {
                    mRemoteVideoStopped = false;
                    audioTalkerCount = talkerCountByUser;
                    videoTalkerCount = talkerCountByUser;
                    enxSignaling.setTalkerCount(audioTalkerCount, audioTalkerCount, videoTalkerCount, true);
                }
            }

            // Local capture resumes only if it was stopped while in the background. It restarts at
            // the stored maximum width, height and frame rate, then unmutes, then reapplies the
            // publisher resolution.
            if (video && mVideoSource != null && mVideoStopped) {
                mVideoStopped = false;
                if (mVideoCapturer != null) {
                    if (eventState.has("selfmutevideo")) {
                        if (eventState.getString("selfmutevideo").equalsIgnoreCase("selfmutevideo")) {
                            mVideoCapturer.startCapture(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                            enxSignaling.unMuteSelfVideo();
                            setPublisherResolution();
                        }
                    } else {
                        mVideoCapturer.startCapture(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                        enxSignaling.unMuteSelfVideo();
                        setPublisherResolution();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels every timer first so that none of them fires during teardown. The utility manager
     * keeps running in breakout and aside rooms. A disconnect is sent only when the state is not
     * uninitialized, disconnected or disconnecting, so calling this again after teardown only
     * repeats the cleanup.
     */
    private void disconnectingConnection(int errorCode) {
        try {
            if (disconnectingTimer != null) {
                disconnectingTimer.cancel();
                disconnectingTimer = null;
            }
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }

            if (publishTimer != null) {
                publishTimer.cancel();
                publishTimer = null;
            }
            if (subscribeTimer != null) {
                subscribeTimer.cancel();
                subscribeTimer = null;
            }
            if (subscribeReadyTimer != null) {
                subscribeReadyTimer.cancel();
                subscribeReadyTimer = null;
            }
            if (reConnectTimer != null) {
                reConnectTimer.cancel();
                reConnectTimer = null;
            }
            if (networkTimer != null) {
                networkTimer.cancel();
                networkTimer = null;
            }
            if (userDataTimer != null) {
                userDataTimer.cancel();
                userDataTimer = null;
            }
            if (facialExpressionTimer != null) {
                facialExpressionTimer.cancel();
                facialExpressionTimer = null;
            }

            if (mEnxUtilityManager != null && !isBreakoutRoom && !isAsideRoom) {
                mEnxUtilityManager.stop();
            }
            if (mState.equalsIgnoreCase("kUninitialized") ||
                    mState.equalsIgnoreCase("kDisconnected") ||
                    mState.equalsIgnoreCase("kDisconnecting")) {
                return;
            } else {
                if (mState.equalsIgnoreCase("kConnecting")) {
                }
                doDisconnect(errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sorts options by id. The resolution-change and publisher bandwidth options go to
     * serverAdvancedOptions, and battery_updates goes to localAdvancedOptions. Entries with any
     * other id, or no id, are ignored. Both arrays are appended to and never cleared, so calling
     * this twice stores each option twice. One malformed entry ends the loop for all the entries
     * after it.
     */
    private void parseOptions(JSONArray options) {
        try {
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                if (option.has("id")) {
                    String id = option.getString("id");
                    if (id.equalsIgnoreCase("notify-video-resolution-change")) {
                        serverAdvancedOptions.put(option);
                    } else if (id.equalsIgnoreCase("publisher-video-bw-update")) {
                        serverAdvancedOptions.put(option);
                    } else if (id.equalsIgnoreCase("battery_updates")) {
                        localAdvancedOptions.put(option);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the file-upload descriptor. getString throws JSONException if any of hostName, port,
     * ssl, url or maxSize is missing from the input.
     */
    private JSONObject setFileObject(JSONObject fsFetailsJsonObject,String service_id,String conf_num) throws JSONException {
        JSONObject fileUploadInfo=new JSONObject();
        JSONObject fsDetails=new JSONObject();
        fsDetails.put("hostName",fsFetailsJsonObject.getString("hostName"));
        fsDetails.put("port",fsFetailsJsonObject.getString("port"));
        fsDetails.put("ssl",fsFetailsJsonObject.getString("ssl"));
        fsDetails.put("url",fsFetailsJsonObject.getString("url"));
        fsDetails.put("maxSize",fsFetailsJsonObject.getString("maxSize"));

        JSONObject callInfo=new JSONObject();
        callInfo.put("call_num",localStreamID);
        callInfo.put("room_id",mRoomId);
        callInfo.put("service_id",service_id);
        callInfo.put("conf_num",conf_num);
        callInfo.put("userName",clientName);
        fileUploadInfo.put("isMobile",true);
        // The same callInfo object is nested in fsDetails and also placed at the top level.
        fsDetails.put("callInfo",callInfo);
        fileUploadInfo.put("fsDetails",fsDetails);
        fileUploadInfo.put("callInfo",callInfo);
        return  fileUploadInfo;
    }

    /**
     * Ends the session. Removal events for remote streams go out before the map is cleared, and
     * local streams are unpublished before signaling disconnects.
     */
    private void doDisconnect(int reason) {
        mState="kDisconnecting";
        Set<String> keys = mRemoteStream.keySet();
        mEnxUtilityManager.d(EnxConstant.LogId,"keyset size : " + keys.size());
        // Iterating a ConcurrentHashMap key set does not throw if a removal callback changes the
        // map.
        for (String key : keys) {
            triggerStreamRemoved(mRemoteStream.get(key),key);
        }
        if(mRemoteStream!=null && mRemoteStream.size()>0)
            mRemoteStream.clear();
        mEnxUtilityManager.d(EnxConstant.LogId,"remoteStream cleared : " + mRemoteStream.size() + " mLocalStream size " + mLocalStream.size());
        // With a local stream, unpublish runs before signaling disconnects.
        if (mLocalStream.size()>0) {
            unpublish();
            if(enxSignaling!=null)
                enxSignaling.disconnect();
            destroyAllObject(reason);
            mState = "kDisconnected";
        } else {
            if(enxSignaling!=null){
                enxSignaling.disconnect();
            }
            mState = "kDisconnected";
            destroyAllObject(reason);
        }
    }

    protected void setRtcObject(EnxRtc enxRtc) {
        this.enxRtc = enxRtc;
    }

    protected void setBreakoutRoom(EnxBreakoutRoom enxBreakoutRoom) {
        // The first breakout room set is kept; later calls are ignored.
        if (this.enxBreakoutRoom == null) {
            this.enxBreakoutRoom = enxBreakoutRoom;
        }
    }

    /**
     * Rewrites an SDP. A null type adds a bandwidth line. "switchMediaCodec" strips one payload.
     * "simulcast" with more than one layer adds extra SSRC layers.
     */
    private SessionDescription modifySDP(SessionDescription sdp, String type,String codec) {
        int numlayers = mMaxVideoLayers;

        long firstSSRC = 0;
        long secondSSRC = 0;
        long thirdSSRC = 0;
        long secondLayerSSRC = 0;
        long thirdLayerSSRC = 0;

        StringBuffer newSDP = new StringBuffer();
        if (type == null) {

            ArrayList<Integer> delemeters = new ArrayList<Integer>();
            String[] sdpLines = sdp.description.split("\r\n");

            for (int i = 0; i < sdpLines.length; i++) {

                if (sdpLines[i].startsWith("m=video")) {
                    newSDP.append(sdpLines[i]);
                    newSDP.append("\r\n");
                    // b=AS carries the application-specific bandwidth in kbps, so codec holds a
                    // number here and is placed right after each m=video line.
                    newSDP.append("b=AS:" + codec);
                    newSDP.append("\r\n");

                } else {
                    delemeters.add(i);
                    newSDP.append(sdpLines[i]);
                    newSDP.append("\r\n");
                }
            }

            return new SessionDescription(sdp.type, newSDP.toString());
        } else if(codec.equalsIgnoreCase("switchMediaCodec")){

            // "default" strips changedPayload. Any other type strips defaultPayload. If the
            // payload to strip is unknown, the SDP is returned unchanged.
            if(type.equalsIgnoreCase("default")){

                if(changedPayload ==null)
                    return sdp;

                ArrayList<Integer> delemeters = new ArrayList<Integer>();
                String[] sdpLines = sdp.description.split("\r\n");

                for (int i = 0; i < sdpLines.length; i++) {

                    if (sdpLines[i].startsWith("m=video")) {
                        delemeters.add(i);
                        if(sdpLines[i].contains(changedPayload))
                            sdpLines[i]=sdpLines[i].replace(changedPayload,"");
                        // Removing a payload from the m=video format list leaves a double space
                        // where it stood. One pass collapses it so the list stays space-separated.
                        if(sdpLines[i].contains("  "))
                            sdpLines[i]=sdpLines[i].replace("  "," ");
                        newSDP.append(sdpLines[i]);
                        newSDP.append("\r\n");
                    } else if (sdpLines[i].startsWith("a=rtpmap:"+changedPayload) || sdpLines[i].startsWith("a=fmtp:"+changedPayload) || sdpLines[i].startsWith("a=rtcp-fb:"+changedPayload)) {
                        // lines of the removed payload are dropped
                    } else {
                        delemeters.add(i);
                        newSDP.append(sdpLines[i]);
                        newSDP.append("\r\n");
                    }
                }

            }else {

                if(defaultPayload==null)
                    return sdp;

                ArrayList<Integer> delemeters = new ArrayList<Integer>();
                String[] sdpLines = sdp.description.split("\r\n");

                for (int i = 0; i < sdpLines.length; i++) {

                    if (sdpLines[i].startsWith("m=video")) {
                        delemeters.add(i);
                        if(sdpLines[i].contains(defaultPayload))
                            sdpLines[i]=sdpLines[i].replace(defaultPayload,"");
                        if(sdpLines[i].contains("  "))
                            sdpLines[i]=sdpLines[i].replace("  "," ");
                        newSDP.append(sdpLines[i]);
                        newSDP.append("\r\n");
                    } else if (sdpLines[i].startsWith("a=rtpmap:"+defaultPayload) || sdpLines[i].startsWith("a=rtcp-fb:"+defaultPayload)) {
                        // lines of the removed payload are dropped
                    } else {
                        delemeters.add(i);
                        newSDP.append(sdpLines[i]);
                        newSDP.append("\r\n");
                    }
                }
            }
        } else if (codec.equalsIgnoreCase("simulcast") && numlayers > 1) {


            // Each a=ssrc-group:FID line gets a SIM group written before it and extra FID pairs
            // written after it, one pair per added layer, each offset by 1000.
            ArrayList<Integer> delemeters = new ArrayList<Integer>();
            String[] sdpLines = sdp.description.split("\r\n");

            int lastFidLineIndex=0;
            for (int i = 0; i < sdpLines.length; i++) {

                if (sdpLines[i].startsWith("a=ssrc-group:FID")) {
                    String[] split = sdpLines[i].split(" ");
                    if(split.length>1){
                        String fssrc = split[1];
                        String sssrc = split[2];

                        firstSSRC = Long.parseLong(fssrc);
                        secondSSRC = Long.parseLong(sssrc);
                        thirdSSRC = Long.parseLong(fssrc);


                        // Example: FID 111 222 with three layers gives SIM 111 1111 2111. The
                        // added FID lines are 1111 1222 and 2111 2222.
                        if (numlayers == 2) {
                            secondLayerSSRC = thirdSSRC + 1000;
                            newSDP.append("a=ssrc-group:SIM " + thirdSSRC + " " + secondLayerSSRC);
                            newSDP.append("\r\n");
                        } else if (numlayers == 3) {
                            secondLayerSSRC = thirdSSRC + 1000;
                            thirdLayerSSRC = secondLayerSSRC + 1000;
                            newSDP.append("a=ssrc-group:SIM " + thirdSSRC + " " + secondLayerSSRC + " " + thirdLayerSSRC);
                            newSDP.append("\r\n");
                        }
                    }
                    newSDP.append(sdpLines[i]);
                    newSDP.append("\r\n");
                    long fidSecondSSRC = secondSSRC;
                    long fidFirstSSRC = firstSSRC;
                    for (int j = 0; j < numlayers - 1; j++) {
                        fidFirstSSRC = fidFirstSSRC + 1000;
                        fidSecondSSRC = fidSecondSSRC + 1000;
                        newSDP.append("a=ssrc-group:FID " + fidFirstSSRC + " " + fidSecondSSRC);
                        newSDP.append("\r\n");
                    }
                    // Remembers the last FID line. The ssrc lines copied below are read from the
                    // four lines after it.
                    lastFidLineIndex=i;

                } else {
                    newSDP.append(sdpLines[i]);
                    newSDP.append("\r\n");
                }
            }

            // For each added layer, the four lines after the last FID line are copied twice. The
            // first SSRC is replaced by the layer's primary SSRC and then by its paired SSRC.
            // There must be at least four lines after that FID line; with no FID line nothing is
            // copied.
            if (numlayers > 1 && lastFidLineIndex > 0) {
                for (int i = 0; i < numlayers - 1; i++) {
                    for (int j = 0; j < 2; j++) {
                        // SSRC that replaces the original one in the copied ssrc lines of this layer
                        long layerSSRC;
                        if (i == 0) {
                            if (j == 0) {
                                layerSSRC = secondLayerSSRC;
                            } else {
                                layerSSRC = secondSSRC + 1000;
                            }

                        } else if (i == 1) {
                            if (j == 0) {
                                layerSSRC = thirdLayerSSRC;
                            } else {
                                layerSSRC = secondSSRC + 1000 + 1000;
                            }

                        } else {
                            layerSSRC = 0;
                        }

                        for (int k = 0; k < 4; k++) {
                            if (k ==0) {
                                newSDP.append(sdpLines[lastFidLineIndex + k + 1].replace(String.valueOf(thirdSSRC), String.valueOf(layerSSRC)));
                                newSDP.append("\r\n");
                            } else if (k == 1) {
                                newSDP.append(sdpLines[lastFidLineIndex + k + 1].replace(String.valueOf(thirdSSRC), String.valueOf(layerSSRC)));
                                newSDP.append("\r\n");

                            } else if (k == 2) {
                                newSDP.append(sdpLines[lastFidLineIndex + k + 1].replace(String.valueOf(thirdSSRC), String.valueOf(layerSSRC)));
                                newSDP.append("\r\n");
                            } else if (k == 3) {
                                newSDP.append(sdpLines[lastFidLineIndex + k + 1].replace(String.valueOf(thirdSSRC), String.valueOf(layerSSRC)));
                                newSDP.append("\r\n");
                            }
                        }
                    }
                }
            }
        }
        return new SessionDescription(sdp.type, newSDP.toString());
    }


    private void removeStream(EnxStream remotestream) {
        remotestream.onClosing();
    }

    /**
     * Returns null when no camera can be opened, because the RuntimeException from
     * createCameraCapturer is caught here.
     */
    private VideoCapturer getVideoCapturer() {
        VideoCapturer videoCapturer = null;
        try {
            // false selects byte-buffer capture instead of texture capture.
            Camera1Enumerator enumerator = new Camera1Enumerator(false);
            videoCapturer = createCameraCapturer(enumerator);
            mEnxUtilityManager.d(EnxConstant.LogId,"Creating capturer using camera1 API.");
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId,"Creating capturer using camera1 API." + ex.getMessage());
            ex.printStackTrace();
        }
        return videoCapturer;
    }

    /**
     * Prefers a front-facing camera and falls back to any other one. Throws when no device yields
     * a capturer.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        mEnxUtilityManager.d(EnxConstant.LogId,"Looking for front facing cameras.");

        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                mEnxUtilityManager.d(EnxConstant.LogId,"Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        mEnxUtilityManager.d(EnxConstant.LogId,"Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                mEnxUtilityManager.d(EnxConstant.LogId,"Creating other camera capturer.");
                CameraVideoCapturer  videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        throw new RuntimeException("Failed to open capturer");

    }

    /**
     * Enables or disables the first video track of the published stream on the executor. If there
     * is no published stream or no video track, the exception is logged and the request is
     * dropped.
     */
    private void requestToMuteVideo(boolean mute) {
        if (!mute) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (publishedStream.getMedia() != null) {
                            publishedStream.getMedia().videoTracks.get(0).setEnabled(true);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId,"MuteUnMuteVideo: " + e);
                    }
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (publishedStream.getMedia() != null) {
                            publishedStream.getMedia().videoTracks.get(0).setEnabled(false);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId,"MuteUnMuteVideo: " + e);
                    }
                }
            });
        }
    }

    /**
     * Moves the payload types of codec to the front of the first audio or video m= line. The SDP
     * is returned unchanged if there is no such line, no payload type is collected, or the m= line
     * is too short.
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        final String[] lines = sdp.split("\r\n");
        final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            return sdp;
        }
        // Payload types of |codec|, stored as strings.
        final List<String> codecPayloadTypes = new ArrayList<>();
        final Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            return sdp;
        }

        // Reconstruct the line with |codecPayloadTypes| moved to the beginning of the payload
        // types.
        final String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdp;
        }
        lines[mLineIndex] = newMLine;
        // The result is joined with a trailing CRLF, matching the SDP line format.
        return joinString(Arrays.asList(lines), "\r\n", true /* delimiterAtEnd */);
    }

    /**
     * Returns the index of the first m=audio or m=video line, or -1 if there is none. The trailing
     * space keeps longer media names from matching.
     */
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        final String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    private static String joinString(
            Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        // An empty input gives "" even when delimiterAtEnd is true.
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    /**
     * Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with preferred [98] gives "m=video 9
     * UDP/TLS/RTP/SAVPF 98 96 97". A line of three parts or fewer has no formats, so it gives
     * null.
     */
    private static String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
        // The format of the media description line should be: m=<media> <port> <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        if (origLineParts.size() <= 3) {
            return null;
        }
        final List<String> header = origLineParts.subList(0, 3);
        final List<String> unpreferredPayloadTypes =
                new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        // Drops the preferred types from the rest so that none appears twice.
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
        // Reconstruct the line with |preferredPayloadTypes| moved to the beginning of the payload
        // types.
        final List<String> newLineParts = new ArrayList<>();
        newLineParts.addAll(header);
        newLineParts.addAll(preferredPayloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newLineParts, " ", false /* delimiterAtEnd */);
    }
    /**
     * Rebuilds clientList from raised hands and then approved hands, and marks approved clients as
     * granted. On any parse failure the error is printed and the object is returned as it stands.
     */
    private JSONObject parseMetaData(JSONObject jsonObject) {
        try {

            // Empties the list so entries from an earlier call do not remain.
            clientList.removeAll(clientList);
            JSONArray raisedHandsArray = jsonObject.getJSONArray("raisedHands");
            if(raisedHandsArray.length()>0){
                for(int i=0; i<raisedHandsArray.length(); i++){
                    JSONObject hand = raisedHandsArray.getJSONObject(i);
                    clientList.add(hand.getString("clientId"));
                }
            }
            JSONArray approvedHands = jsonObject.getJSONArray("approvedHands");
            if(approvedHands.length()>0){
                for(int i=0; i<approvedHands.length(); i++){
                    JSONObject hand = approvedHands.getJSONObject(i);
                    clientList.add(hand.getString("clientId"));
                    storedProcessFloorRequest.put(hand.getString("clientId"), "grantedfloorrequest");
                }
            }

            // result and iceServers are removed before logging, so they are kept out of both the
            // log and the returned metadata.
            if(jsonObject.has("result"))
                jsonObject.remove("result");
            if(jsonObject.has("iceServers"))
                jsonObject.remove("iceServers");

            mEnxUtilityManager.d(EnxConstant.LogId,"Room MetaData: " + jsonObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return jsonObject;

    }


    /**
     * Updates each known remote stream from the stored active-talker list and publishes the
     * collected streams. Returns at once if no list has been stored. The socket thread and the
     * media thread both call it; each posts its list in the order it read the stored one, so an
     * older list never follows a newer one.
     */
    private synchronized void parseActiveTalkerList() {

        if(activeTalkerJsonObject==null)
            return;

        try {
            List<EnxStream> streams=new ArrayList<>();
            JSONArray activeTalkerArray  = activeTalkerJsonObject.getJSONArray("activeList");
            Log.d("jsonArray", activeTalkerArray.length()+"======================================================");
            System.out.println("activeTalkerArray *********"+activeTalkerArray);
            for(int i=0; i<activeTalkerArray.length(); i++){
                JSONObject talker = activeTalkerArray.getJSONObject(i);
                EnxStream remoteStream;
                String mediatype = "";

                String name = "";
                String reasonForMuteVideo = "";
                String videoAspectRatio = "";

                if(talker.has("mediatype"))
                    mediatype=talker.getString("mediatype");

                String streamId = talker.getString("streamId");

                if(mRemoteStream.get(streamId)!=null){
                    remoteStream=mRemoteStream.get(streamId);
                }else{
                    continue;
                }

                remoteStream.setPinned(talker.has("pinned") ? talker.getBoolean("pinned") : false);
                String  clientId = "";

                if (talker.has("clientId"))
                    clientId = talker.getString("clientId");
                for(int j=0;j<userList.length();j++){
                    JSONObject user=userList.getJSONObject(j);
                    String clientId_=talker.has("clientId") ? user.getString("clientId") : "";
                    if(clientId_.equalsIgnoreCase(clientId)){
                        remoteStream.mAudioActive = user.has("audioMuted") ? user.getBoolean("audioMuted") : false;
                    }
                }

                remoteStream.mClientId = clientId;

                remoteStream.setMediaType(mediatype);
                remoteStream.setAudioOnlyStream(getAudioOnly(mediatype));
                if (talker.has("name"))
                    name = talker.getString("name");
                if (talker.has("reason"))
                    reasonForMuteVideo = talker.getString("reason");
                // "bw" becomes the low-bandwidth text. Any other non-empty reason names who muted
                // the video. An empty reason stays empty.
                if(reasonForMuteVideo.equalsIgnoreCase("bw")){
                    reasonForMuteVideo="Video muted due to low bandwidth";
                }else if(!reasonForMuteVideo.equalsIgnoreCase("")){
                    reasonForMuteVideo="Video muted by " + reasonForMuteVideo;
                }
                if (talker.has("videoaspectratio"))
                    videoAspectRatio = talker.optString("videoaspectratio");

                remoteStream.getAttributes().put("name", name);
                remoteStream.setName(name);
                remoteStream.setReasonForMuteVideo(reasonForMuteVideo);
                remoteStream.setVideoAspectRatio(videoAspectRatio);
                // A missing videomuted flag counts as active video.
                remoteStream.mVideoActive = talker.has("videomuted") ? !talker.getBoolean("videomuted") : true;
                streams.add(remoteStream);

            }

            System.out.println("*******activeTalker2 *********");

            triggerActiveTalkerList(streams);
        } catch (Exception e) {
            System.out.println("*******activeTalkerexc *********");
            e.printStackTrace();
        }
    }

    /**
     * True only for "audio" or "audioOnly", ignoring case. mediaType must not be null.
     */
    private boolean getAudioOnly(String mediaType) {

        if(mediaType.equalsIgnoreCase("audio")||mediaType.equalsIgnoreCase("audioOnly")){
            return true;
        }

        return false;
    }
    /**
     * Called on audio focus loss. Nothing happens unless the published stream has an audio track.
     */
    protected void disableAudio(){
        mEnxUtilityManager.d(EnxConstant.LogId,"disableAudio from onAudioFocusChange");
        if(publishedStream!=null && publishedStream.getMedia()!=null && publishedStream.getMedia().audioTracks.size()>0) {
            try {
                // The local track is disabled only when the user has not muted it. If eventState
                // is null, the local track is left as it is.
                if(eventState!=null){
                    if(eventState.has("self_mute_audio")){
                        if(eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmute_audio") || eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")){
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(false);
                        }
                    }else{
                        publishedStream.getMedia().audioTracks.get(0).setEnabled(false);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // All remote audio is silenced, whatever the local mute state.
            for(Map.Entry<String,EnxStream> entry : mRemoteStream.entrySet()) {
                EnxStream remoteStream = entry.getValue();

                if(remoteStream.getMedia()!=null && remoteStream.getMedia().audioTracks !=null && remoteStream.getMedia().audioTracks.size()>0)
                    remoteStream.getMedia().audioTracks.get(0).setEnabled(false);
            }
        }
    }

    /**
     * Called when audio focus returns. It mirrors disableAudio and needs a published stream with
     * an audio track.
     */
    protected void enableAudio(){
        mEnxUtilityManager.d(EnxConstant.LogId,"enableAudio from onAudioFocusChange");
        if(publishedStream!=null && publishedStream.getMedia()!=null && publishedStream.getMedia().audioTracks.size()>0) {

            try {
                // The local track is re-enabled only when the user had not muted it, so a user
                // mute survives the focus change.
                if(eventState!=null){
                    if(eventState.has("self_mute_audio")){
                        if(eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmute_audio")|| eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")){
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(true);
                        }
                    }else{
                        publishedStream.getMedia().audioTracks.get(0).setEnabled(true);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            for(Map.Entry<String,EnxStream> entry : mRemoteStream.entrySet()) {
                EnxStream remoteStream = entry.getValue();
                if(remoteStream.getMedia()!=null && remoteStream.getMedia().audioTracks !=null && remoteStream.getMedia().audioTracks.size()>0)
                    remoteStream.getMedia().audioTracks.get(0).setEnabled(true);
            }
        }
    }



    /**
     * Drops remote streams whose ICE state is DISCONNECTED or FAILED. It reconnects the whole room
     * only once no remote stream remains.
     */
    private void closePeersDuringReconnect() {
        List<String> keyList = new ArrayList<>();
        Set<String> keySet = mRemoteStream.keySet();

        // Matching keys are only collected here. Removal happens in a second pass, after
        // triggerStreamRemoved has run for each.
        for(String key : keySet) {
            EnxStream value = mRemoteStream.get(key);

            if(value!=null && value.pc!=null) {

                mEnxUtilityManager.d(EnxConstant.LogId, "closePeersDuringReconnect: " +
                        value.pc.iceConnectionState());


                if(value.pc.iceConnectionState() == PeerConnection.IceConnectionState.DISCONNECTED || value.pc.iceConnectionState() == PeerConnection.IceConnectionState.FAILED ) {
                    triggerStreamRemoved(value, key);
                    keyList.add(key);
                }
            }
        }

        mEnxUtilityManager.d(EnxConstant.LogId, "KeyList Size: " + keyList.size());

        for (int index = 0; index < keyList.size(); index++) {
            if (mRemoteStream != null && mRemoteStream.size() > 0) {

                EnxStream value =mRemoteStream.get(keyList.get(index));
                if(value!=null && value.mEnxPlayerView != null)
                {
                    value.mEnxPlayerView.release();
                    value.mEnxPlayerView.clearImage();
                    value.mEnxPlayerView = null;
                }

                mRemoteStream.remove(keyList.get(index));
            }
        }

        // keySet is a live view of mRemoteStream, so its size here counts only streams that
        // survived the removal above. Zero means every remote peer had dropped, or there were
        // none, and a full reconnect follows.
        mEnxUtilityManager.d(EnxConstant.LogId, "Keyset Size: " + keySet.size());

        if(keySet.size() == 0) {
            if (mRemoteStream != null) {
                if(mRemoteStream.size() > 0) {
                    mRemoteStream.clear();
                }
                mEnxUtilityManager.d(EnxConstant.LogId,"remoteStream cleared : " + mRemoteStream.size());
            }

            mEnxUtilityManager.d(EnxConstant.LogId, "local stream unpublishing : " + mLocalStream.size());

            // Unpublishing happens only when a local stream exists. The state is then set back to
            // kConnecting.
            if (mLocalStream.size() > 0) {
                unpublish();
                mState = "kConnecting";
            }

            // Signaling and the socket are torn down before triggerReconnect(0) is issued.
            if(enxSignaling != null){
                enxSignaling.disconnect();
                enxSignaling.closeSocket();
            }

            if(reConnectTimer != null){
                reConnectTimer.cancel();
                reConnectTimer = null;
            }

            // With no network, the room reports connection loss and error 1161 instead of
            // reconnecting.
            if(EnxUtils.isNetworkAvailable(mActivity)) {
                triggerReconnect(0);
            }
            else {
                onConnectionLostInRoom();
                onRoomErrorInRoom(getCustomJsonObject("Network disconnected", 1161, "Network Not responding" ), 0);
            }


        } else {
            // Counts calls where some remote peers were still connected. The check uses ==, so
            // error 5087 fires only on the 50th such call and not on later ones.
            reconnectPollCount++;

            if(reconnectPollCount == 50) {
                if(reConnectTimer != null){
                    reConnectTimer.cancel();
                    reConnectTimer = null;
                }
                onRoomErrorInRoom(getCustomJsonObject("Network disconnected", 5087, "Failed to reconnect Server" ), 0);
            }
        }
    }

  

    /**
     * Optional constraints enabling RTP data channels and DTLS-SRTP key agreement.
     */
    private MediaConstraints makePcConstraints() {
        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair(
                "RtpDataChannels", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("EnableDtlsSrtp", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return pcConstraints;
    }



    /**
     * Publishes a "canvas" stream whose video is a snapshot of the given view, taken every 3
     * seconds.
     */
    private EnxStream startTakingViewScreenShot(View activityHomeUi) {
        String newId = "";

        MediaConstraints constraints = new MediaConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));


        canvasMediaStream = sFactory.createLocalMediaStream("ARDAMS");

        // Frames are pushed directly into the capturer observer, so the capturer itself does nothing
        VideoCapturer canvasCapturer = new VideoCapturer() {
            @Override
            public void initialize(SurfaceTextureHelper surfaceTextureHelper,  Context applicationContext, CapturerObserver capturerObserver) {

            }

            @Override
            public void startCapture(int width, int height, int framerate) {

            }

            @Override
            public void stopCapture() throws InterruptedException {

            }

            @Override
            public void changeCaptureFormat(int width, int height, int framerate) {

            }

            @Override
            public void dispose() {

            }

            @Override
            public boolean isScreencast() {
                return false;
            }
        };

        try {

            canvasSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", EnxEglBased.getInstance().getEglBaseContext());
            VideoSource videoSource = sFactory.createVideoSource(canvasCapturer.isScreencast());
            canvasCapturer.initialize(canvasSurfaceTextureHelper, mActivity, videoSource.getCapturerObserver());
            // This capturer's startCapture does nothing. The actual rate is one frame per 3000 ms
            // timer tick, not mFrameRate.
            canvasCapturer.startCapture(1920, 1080, mFrameRate);
            capturerObserver = videoSource.getCapturerObserver();


            canvasMediaStream.addTrack(sFactory.createVideoTrack("ARDAMSv0", videoSource));
            if (mAudio) {
                audioSource = sFactory.createAudioSource(constraints);
                canvasMediaStream.addTrack(sFactory.createAudioTrack("ARDAMSa0", audioSource));
            }

            canvasStream = new EnxStream(newId, mData, true, false, false, true, "canvas", "notify-break-recover", 320, 180, 1920, 1080, mAudioMuted, mVideoMuted, null,enxSignaling, mEnxStreamObserver);

            canvasStream.setLocal(true);

            canvasStream.setMedia(canvasMediaStream);

            canvasStream.enxRoom = this;
            publishCanvas(canvasStream, "canvas");

            EnxPlayerView view = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_BALANCED, true);
            canvasStream.attachRenderer(view);

            // Time base for frame timestamps. It is reset on each start, so timestamps restart
            // near zero.
            start = System.nanoTime();

            // The source is told capture has started before any frame is delivered to it.
            capturerObserver.onCapturerStarted(true);

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);

            yuvConverter = new YuvConverter();

            // Frames are always 300x300, whatever the size of the captured view.
            buffer = new TextureBufferImpl(300, 300, VideoFrame.TextureBuffer.Type.RGB, textures[0], new Matrix(), canvasSurfaceTextureHelper.getHandler(), yuvConverter, null);

            canvasTimer = new Timer();

            // Every 3 seconds: snapshot the view on the UI thread, then upload it and emit a frame on the capture thread
            canvasTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // The timer keeps running after the activity goes away, so a tick with no
                    // activity is skipped.
                    if(mActivity == null){
                        return;
                    }

                    mActivity.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {

                            // The view is drawn on the UI thread. The texture upload and YUV
                            // conversion are posted to the helper thread that owns the EGL
                            // context.
                            bitmap = getBitmapFromView(activityHomeUi);

                            canvasSurfaceTextureHelper.getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    // When bitmap is null, nothing is uploaded and the texture's
                                    // previous contents are sent again.
                                    if (bitmap != null) {
                                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                                    }
                                    VideoFrame.I420Buffer i420Buf = yuvConverter.convert(buffer);

                                    long frameTime = System.nanoTime() - start;

                                    // Every frame carries a 180 degree rotation and a timestamp in
                                    // nanoseconds since start. For example, the frame at the 3 s
                                    // tick has a timestamp near 3000000000.
                                    VideoFrame videoFrame = new VideoFrame(i420Buf, 180, frameTime);
                                    capturerObserver.onFrameCaptured(videoFrame);
                                    videoFrame.release();
                                }
                            });
                        }
                    });
                }
            }, 0, 3000);


        }catch (Exception e){
            // On any failure the method returns null. Fields assigned before the failure, such as
            // canvasMediaStream, keep their new values.
            mEnxUtilityManager.d(EnxConstant.LogId, e.getMessage());
            return null;
        }

        return canvasStream;
    }


    /**
     * Bitmap.createBitmap throws when the view's width or height is 0, as happens before layout.
     */
    private Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }


    /**
     * Filling with defaultColor first keeps transparent areas of the view from turning into
     * transparent black.
     */
    private Bitmap getBitmapFromView(View view, int defaultColor) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(defaultColor);
        view.draw(canvas);
        return returnedBitmap;
    }


    private void startCanvas(EnxStream stream) {

        if(stream == null){
            return;
        }

        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            return;
        }

        if (startAnnotationSharing) {
            reportEventError("In process to start Annotation", 5104, "Annotations are already active in the Room");
            return;
        }

        if (!localCanvasStarted) {
            localCanvasStarted = true;
            annotationSharingStream = stream;
            // annotationSharingStream must be assigned before this call, because
            // startTakingScreenShot reads its player view.
            canvasStream = startTakingScreenShot();

        } else {
            reportEventError("Canvas Streaming is in progress", 5105, "Wait for completion of previous canvas streaming  before retrying");
        }

    }

    /**
     * Publishes an "annotation" stream fed by snapshots of annotationSharingStream's player view
     * rather than by a timer.
     */
    private EnxStream startTakingScreenShot() {

        String newId = "";

        MediaConstraints constraints = new MediaConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));


        canvasMediaStream = sFactory.createLocalMediaStream("ARDAMS");

        VideoCapturer canvasCapturer = new VideoCapturer() {
            @Override
            public void initialize(SurfaceTextureHelper surfaceTextureHelper,  Context applicationContext, CapturerObserver capturerObserver) {

            }

            @Override
            public void startCapture(int width, int height, int framerate) {

            }

            @Override
            public void stopCapture() throws InterruptedException {

            }

            @Override
            public void changeCaptureFormat(int width, int height, int framerate) {

            }

            @Override
            public void dispose() {

            }

            @Override
            public boolean isScreencast() {
                return false;
            }
        };

        try {

            canvasSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", EnxEglBased.getInstance().getEglBaseContext());
            VideoSource videoSource = sFactory.createVideoSource(canvasCapturer.isScreencast());
            canvasCapturer.initialize(canvasSurfaceTextureHelper, mActivity, videoSource.getCapturerObserver());
            // A no-op for this capturer. Frames arrive only when captureScreenShot calls back.
            canvasCapturer.startCapture(1280, 720, 5);
            capturerObserver = videoSource.getCapturerObserver();


            canvasMediaStream.addTrack(sFactory.createVideoTrack("ARDAMSv0", videoSource));
            if (mAudio) {
                audioSource = sFactory.createAudioSource(constraints);
                canvasMediaStream.addTrack(sFactory.createAudioTrack("ARDAMSa0", audioSource));
            }

            canvasStream = new EnxStream(newId, mData, true, false, false, true, "annotation", "notify-break-recover", 320, 180,1280, 720, mAudioMuted, mVideoMuted,null, enxSignaling, mEnxStreamObserver);

            canvasStream.setLocal(true);

            canvasStream.setMedia(canvasMediaStream);

            canvasStream.enxRoom = this;
            publishCanvas(canvasStream, "annotation");

            EnxPlayerView view = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_BALANCED, true);
            canvasStream.attachRenderer(view);

            start = System.nanoTime();

            capturerObserver.onCapturerStarted(true);

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);

            yuvConverter = new YuvConverter();

            buffer = new TextureBufferImpl(300, 300, VideoFrame.TextureBuffer.Type.RGB, textures[0], new Matrix(), canvasSurfaceTextureHelper.getHandler(), yuvConverter, null);


            // Starts the capture chain. A missing player view on annotationSharingStream throws
            // here, and the catch returns null.
            annotationSharingStream.mEnxPlayerView.captureScreenShot(this::OnCapturedView);

        }catch (Exception e){
            mEnxUtilityManager.d(EnxConstant.LogId, e.getMessage());
            return null;
        }

        return canvasStream;

    }

    /**
     * I420 has no alpha channel, so the snapshot is composited onto white first. Transparent
     * pixels therefore arrive as white.
     */
    public void OnCapturedView(Bitmap snapshot) {
        Bitmap newBitmap = Bitmap.createBitmap(snapshot.getWidth(), snapshot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawRGB(255, 255, 255); // fill color
        canvas.drawBitmap(snapshot, 0f, 0f, null);

        canvasSurfaceTextureHelper.getHandler().post(() -> {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, newBitmap, 0);
            VideoFrame.I420Buffer i420Buf = yuvConverter.convert(buffer);
            long frameTime = System.nanoTime() - start;
            VideoFrame videoFrame = new VideoFrame(i420Buf, 180, frameTime);
            capturerObserver.onFrameCaptured(videoFrame);
            videoFrame.release();
        });

        // Keep capturing while canvas streaming is active
        if (localCanvasStarted) {
            // Each callback requests the next snapshot, so frame rate is bounded by how fast
            // captureScreenShot delivers. The chain stops on the first callback after
            // localCanvasStarted turns false.
            annotationSharingStream.mEnxPlayerView.captureScreenShot(this::OnCapturedView);
        }
    }

    /**
     * Returns true only when audio, video and data are all present and are JSON booleans. A
     * missing key returns false, and so does a string such as "true".
     */
    private boolean checkTypeValue(JSONObject offerConstraints) {

        Object isAudio = null, isVideo = null, isData = null;
        try {
            isAudio = offerConstraints.get("audio");

            isVideo = offerConstraints.get("video");

            isData = offerConstraints.get("data");

            if (isAudio instanceof Boolean && isVideo instanceof Boolean && isData instanceof Boolean) {

                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null token is ignored. A repeat call while still kUninitialized is ignored. Once the state
     * has moved on, a new token connects signaling again.
     */
    protected void setToken(String token) {
        mEnxUtilityManager.d(EnxConstant.LogId,"reconnect token: " + token);
        if (token != null) {
            if (mState.equalsIgnoreCase("kUninitialized") && isSetTokenCalled)
                return;

            isSetTokenCalled = true;
            mState = "kConnecting";

            if(enxSignaling != null) {
                enxSignaling.connectSignaling(token, serverAdvancedOptions);
            }
        }
    }

    private void doPublish(final EnxStream local_stream, String operation) {

      if(local_stream == null){
            return;
        }
            try {

                if (sFactory == null) {
                    return;
                }
                // A stream with no audio, video or data is rejected, and subscribedDone is still
                // set to true.
                if (!mAudio && !mVideo && !mData) {
                    reportEventError("Method Call not permitted", 5015,"Publishing a Stream  without Audio, Video or Data Track is not permitted");
                    reportErrorEventLogs("5015", "event_stream_publish_failed", "You are publishing a stream with no audio, no video and no data");
                    subscribedDone = true;
                    return;
                }

                // The in-progress state is recorded only for the "publish" operation.
                if (operation.equalsIgnoreCase("publish")) {
                    eventState.put("publish", "publish_in_progress");
                }
                makePcConstraints();

                pcObsPublish = new MyPcObserver(new VCXSdpObserver(local_stream, operation), local_stream, true, pc_local);

                PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(mIceServers);
                // Keeps gathering ICE candidates after the initial set, so changed networks yield
                // new candidates.
                rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;

                if (isForceTurn) {
                    // Restricts ICE to TURN relay candidates.
                    rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
                }

                // A null result makes the next line throw, which is reported as error 5015 and
                // lets the stream be published again.
                pc_local = sFactory.createPeerConnection(rtcConfig, pcObsPublish);

                pc_local.addStream(local_stream.getMedia());

                local_stream.initLocal(pc_local, pcObsPublish.getSdpObserver());

                setPublisherResolution();

                mEnxUtilityManager.d(EnxConstant.LogId, "Publishing Stream:");
            } catch (Exception e) {
                mEnxUtilityManager.d(EnxConstant.LogId, "Publishing Stream: Failed" + e.getMessage());
                reportErrorEventLogs("5015", "event_stream_publish_failed", "Publishing Stream: Failed");
                reportEventError("Publishing Stream: Failed", 5015, "Publishing Local Stream has failed");
                if (operation.equalsIgnoreCase("publish")) {
                    try {
                        eventState.put("publish", "publish");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
    }

    /**
     * The argument is in kbps and is scaled to bps for both the current and the max bitrate. For
     * example, 500 becomes 500000. Values above 2147483 overflow int.
     */
    private void updateBitRate(int bitrateKbps) {
        if (pc_local != null)
            pc_local.setBitrate(getMinBandwidth(), (bitrateKbps * 1000), (bitrateKbps * 1000));
    }



    /**
     * Minimum is 120000 bps for HD or SD and 80000 bps otherwise. A null quality throws.
     */
    private int getMinBandwidth(){
        int minBW;
        if(quality.equalsIgnoreCase("HD") || quality.equalsIgnoreCase("SD")){
            minBW = 120000;
        }else{
            minBW = 80000;
        }
        return minBW;
    }


    /**
     * Sends the new max video bandwidth as an advanced option with min 0. A null publishedStream
     * throws inside the try and is only printed.
     */
    private void notifyServerWithUserBW(int maxVideoBW) {

        try {
            JSONObject advanceObj = new JSONObject();
            advanceObj.put("id", "publisher-video-bw-update");

            advanceObj.put("streamId",publishedStream.getId());

            advanceObj.put("max",maxVideoBW);
            advanceObj.put("min",0);

            JSONArray advanceArray = new JSONArray();
            advanceArray.put(advanceObj);


            if (enxSignaling != null) {
                // Cleared before setAdvancedOptions is called.
                isAdvancedOptions = false;
                setAdvancedOptions(advanceArray, mEnxAdvancedOptionsObserver);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    protected void updateConfiguration(JSONObject configuration) {

        try {

            // Set even when validation below fails.
            updateConfigureOption = true;

            if (configuration != null) {

                // All four keys are required, but only maxVideoBW is used afterwards.
                if(!(configuration.has("maxVideoBW") && configuration.has("minVideoBW") && configuration.has("maxAudioBW") && configuration.has("minAudioBW"))){
                    reportEventError("Invalid Stream Configuration ", 5113, "Failed to update Stream with invalid configuration parameter passed");
                    return;
                }

                String maxVideoBW = configuration.getString("maxVideoBW");
                configuration.getString("minVideoBW");
                configuration.getString("maxAudioBW");
                configuration.getString("minAudioBW");


                // With neither a canvas nor a screen share recorded, the caller's maxVideoBW is
                // ignored and mSelfMaxBW is applied. Otherwise the request is capped at the server
                // maximum: with a server maximum of 1000, a request of 1500 applies 1000 and a
                // request of 800 applies 800.
                if( canvasJsonObject == null && screenSharedJsonObject==null){

                    updateBitRate(mSelfMaxBW);

                }else {

                    // A non-numeric maxVideoBW throws NumberFormatException, which the outer catch
                    // only prints.
                    int maxVideo = Integer.parseInt(maxVideoBW);

                    if (maxVideo >= mServerMaxVideoBW) {
                        updateBitRate(mServerMaxVideoBW);
                    } else {
                        updateBitRate(maxVideo);
                    }
                }

                // Resolution follows the requested maxVideoBW, not the capped value applied above.
                setServerResolution(Integer.valueOf(maxVideoBW));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Releases the canvas share. The renderer is detached before its view is released, and then
     * the media, audio source, capturer and video source are disposed, the annotation bar removed
     * and the annotation share and snapshot chain ended.
     */
    private void doStopCanvas() {

        if (canvasStream != null && canvasStream.mEnxPlayerView != null) {
            canvasStream.detachRenderer();
            canvasStream.mEnxPlayerView.clearImage();
            canvasStream.mEnxPlayerView.release();
            canvasStream.mEnxPlayerView=null;
        }
        // canvasStream is cleared only when it has media, so a stream without media stays
        // referenced.
        if (canvasStream != null && canvasStream.getMedia() != null) {
            canvasStream.getMedia().dispose();
            canvasStream=null;
        }
        if(mCanvasAudioSource!=null){
            mCanvasAudioSource.dispose();
            mCanvasAudioSource=null;
        }
        if(mCanvasVideoCapturer!=null){
            try {
                mCanvasVideoCapturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCanvasVideoCapturer.dispose();
        }
        mCanvasVideoCapturer=null;
        if (mCanvasVideoSource != null) {
            mCanvasVideoSource.dispose();
        }

        mCanvasVideoSource=null;
        if(mEnxAnnotationSharingBar!=null){
            wm.removeView(mEnxAnnotationSharingBar);
            mEnxAnnotationSharingBar=null;
        }
        startAnnotationSharing = false;
        localCanvasStarted = false;

        mMediaProjectionResultCode = -1;
        mMediaProjectionResultData = null;

    }

    /**
     * Adds a full-width bar at the top of the activity window. FLAG_NOT_FOCUSABLE keeps key input
     * with the activity. wm is kept so doStopCanvas and destroyAllObject can remove the bar.
     */
    private void createAnnotationSharingBar() {
        mEnxAnnotationSharingBar = new EnxAnnotationBar(mActivity, new EnxAnnotationBar.ScreenSharingBarListener() {

            @Override
            public void onClose() {

            }
        });
        wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        wm.addView(mEnxAnnotationSharingBar, params);
    }

    /**
     * Requires mActivity to be a FragmentActivity. The fragment has no view and is added by tag.
     * commit() only schedules the transaction, and the listener is set right after it.
     */
    private void createScreenSharePublisher() {

        mEnxScreensharingFragment = EnxAnnotationFragment.newInstance();
        FragmentManager fragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
        fragmentManager.beginTransaction().add(mEnxScreensharingFragment, "screensharing-fragment").commit();
        mEnxScreensharingFragment.setListener(screenshareListener);
    }

    private void startScreenSharePublisher(Intent data, int resultCode){

        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        canvasMediaStream = sFactory.createLocalMediaStream("ARDAMS");
        // createScreenCapturer returns null unless the projection result is RESULT_OK. The first
        // call on it below then throws inside the try, so nothing is published and no started
        // state is recorded.
        mCanvasVideoCapturer = createScreenCapturer(data,resultCode);
        try {
            // The helper thread uses the app-wide EGL context, so captured frames can be rendered
            // by views sharing that context.
            SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", EnxEglBased.getInstance().getEglBaseContext());
            mCanvasVideoSource = sFactory.createVideoSource(mCanvasVideoCapturer.isScreencast());
            mCanvasVideoCapturer.initialize(surfaceTextureHelper, mActivity, mCanvasVideoSource.getCapturerObserver());
            // Screen capture runs at 1920x1080 and 5 frames per second; startAnnotationShare uses
            // 1280x720 at the same rate.
            mCanvasVideoCapturer.startCapture(1920, 1080, 5);
            VideoTrack videoTrack = sFactory.createVideoTrack("ARDAMSv0", mCanvasVideoSource);
            canvasMediaStream.addTrack(videoTrack);

            if(mAudio){
                mCanvasAudioSource = sFactory.createAudioSource(audioConstraints);
                AudioTrack audioTrack = sFactory.createAudioTrack("ARDAMSa0", mCanvasAudioSource);
                canvasMediaStream.addTrack(audioTrack);
            }


            // The stream's audio flag comes only from the share options ("audio", default false).
            // It is independent of whether a canvas audio track was added from mAudio above.
            boolean audio=false;
            if (shareScreenOPtions!=null&&shareScreenOPtions.has("audio")){
                audio = shareScreenOPtions.getBoolean("audio");
            }

            // The minimum of 320x180 and maximum of 1920x1080 match the capture size started
            // above.
            canvasStream = new EnxStream("", false, true, audio, true, false, "", "notify-break-recover", 320, 180,1920,1080, false, false, null, enxSignaling, mEnxStreamObserver);
            canvasStream.setLocal(true);
            canvasStream.setMedia(canvasMediaStream);
            canvasStream.enxRoom=this;

            publishCanvas(canvasStream, "screenshare");

            // publishCanvas catches its own exceptions, so this state is recorded whenever the
            // capture setup above did not throw, even if no connection was created.
            eventState.put("annotations", "screenshare_started");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This matches createScreenSharePublisher, but the fragment reports to screenListener instead
     * of screenshareListener.
     */
    private void createScreenPublisher() {
        mEnxScreensharingFragment = EnxAnnotationFragment.newInstance();
        FragmentManager fragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
        fragmentManager.beginTransaction().add(mEnxScreensharingFragment, "screensharing-fragment").commit();
        mEnxScreensharingFragment.setListener(screenListener);
    }

    private void startAnnotationShare(Intent data, int resultCode){
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        canvasMediaStream = sFactory.createLocalMediaStream("ARDAMS");
        mCanvasVideoCapturer = createScreenCapturer(data,resultCode);
        try {
            SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", EnxEglBased.getInstance().getEglBaseContext());
            mCanvasVideoSource = sFactory.createVideoSource(mCanvasVideoCapturer.isScreencast());
            mCanvasVideoCapturer.initialize(surfaceTextureHelper, mActivity, mCanvasVideoSource.getCapturerObserver());
            mCanvasVideoCapturer.startCapture(1280, 720, 5);
            VideoTrack videoTrack = sFactory.createVideoTrack("ARDAMSv0", mCanvasVideoSource);
            canvasMediaStream.addTrack(videoTrack);

            if(mAudio){
                mCanvasAudioSource = sFactory.createAudioSource(audioConstraints);
                AudioTrack audioTrack = sFactory.createAudioTrack("ARDAMSa0", mCanvasAudioSource);
                canvasMediaStream.addTrack(audioTrack);
            }

            canvasStream = new EnxStream("", false, true, false, false, true,"annotation", "notify-break-recover", 320, 180,1280,720, false, false, null, enxSignaling, mEnxStreamObserver);
            canvasStream.setLocal(true);
            canvasStream.setMedia(canvasMediaStream);
            canvasStream.enxRoom=this;
            // annotationSharingStream and its player view must already exist, or this throws and
            // the catch swallows it, so the canvas is never published. The annotation view is
            // prepared before publishing.
            annotationSharingStream.mEnxPlayerView.initAnnotationView();
            createAnnotationSharingBar();
            publishCanvas(canvasStream, "annotation");
            eventState.put("annotations", "annotations_started");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void publishCanvas(final EnxStream localStream, String action) {

        try {
            if (localStream == null)
                return;

            if (sFactory == null)
                return;

            // This checks the room's audio, video and data flags, not the stream's tracks. When
            // all three are off it reports error 5015, sets subscribedDone and creates no
            // connection.
            if (!mAudio && !mVideo && !mData) {
                reportEventError("Method Call not permitted", 5015, "Publishing a Stream  without Audio, Video or Data Track is not permitted");
                subscribedDone = true;
                return;
            }

            // The observer receives pc_local_canvas as it stands before the next assignment, so it
            // holds the previous canvas connection, or null on the first share.
            pcObsPublishCanvas = new MyPcObserver(new VCXSdpObserver(localStream, action), localStream, true, pc_local_canvas);


            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(mIceServers);
            // Continual gathering keeps collecting ICE candidates after the first set, so a
            // network change can yield new ones. Forced TURN limits candidates to relay only.
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            if(isForceTurn){
                rtcConfig.iceTransportsType= PeerConnection.IceTransportsType.RELAY;
            }

            pc_local_canvas= sFactory.createPeerConnection(rtcConfig, pcObsPublishCanvas);

            pc_local_canvas.addStream(localStream.getMedia());
            localStream.initLocal(pc_local_canvas, pcObsPublishCanvas.getSdpObserver());

            mEnxUtilityManager.d(EnxConstant.LogId, "Publishing Stream:");
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no signal.
            mEnxUtilityManager.d(EnxConstant.LogId, "Publishing Stream: Failed" + e.getMessage());
        }
    }

    /**
     * publishedStream must be set. The view swap runs on the UI thread, and only when an
     * annotation observer is registered. The old view is released before a new one is attached, so
     * the stream never renders into two views.
     */
    private void attachPublisherScreenView(final EnxStream stream) {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mEnxAnnotationObserver != null) {
                        if (publishedStream.mEnxPlayerView != null) {
                            publishedStream.mEnxPlayerView.release();
                            publishedStream.mEnxPlayerView=null;
                        }

                        EnxPlayerView playerView = new EnxPlayerView(mActivity,EnxPlayerView.ScalingType.SCALE_ASPECT_BALANCED,false);
                        playerView.setPlayerViewOptions(mPlayerConfiguration);
                        publishedStream.attachRenderer(playerView);
                    }
                }
            });

        }

    }

    /**
     * The projection callback's onStop is empty, so the system stopping the projection is not
     * reported.
     */
    private VideoCapturer createScreenCapturer(Intent data, int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        return new ScreenCapturerAndroid(
                data, new MediaProjection.Callback() {
            @Override
            public void onStop() {

            }
        });
    }

    private void doUnpublish(EnxStream localstream) {
        if (localstream != null && localstream.isLocal() && localstream.getMedia() != null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "local stream iceconnection : " + localstream.pc.iceConnectionState());
            // Only unpublish once ICE has started; otherwise leave the stream registered
            if (localstream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CONNECTED &&
                    localstream.pc.iceConnectionState() != PeerConnection.IceConnectionState.COMPLETED &&
                    localstream.pc.iceConnectionState() != PeerConnection.IceConnectionState.DISCONNECTED &&
                    localstream.pc.iceConnectionState() != PeerConnection.IceConnectionState.FAILED &&
                    localstream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CHECKING) {
                return;
            }
            try {
                // Only camera streams update the publish state; canvas and screen streams leave it
                // unchanged.
                if (!localstream.hasCanvas() && !localstream.hasScreen()) {
                    eventState.put("publish", "unpublish_in_progress");
                }
                localstream.pc.removeStream(localstream.getMedia());
                streamRemoved(localstream, true);
                mEnxUtilityManager.d(EnxConstant.LogId, "Unpublish Successfully");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // localstream must not be null here, as this line runs outside the null check above. A
        // stream whose ICE never started returns early and stays in mLocalStream.
        mLocalStream.remove(localstream.getId());
    }

    /**
     * All teardown steps share one try, so an exception in any step skips every later step,
     * including the disconnect callbacks and clearing the stream references.
     */
    private void destroyAllObject(int reason) {
        try {
            mState = "kDisconnected";


            //Free all Streams
            if (mRemoteStream != null) {
                for (Map.Entry<String, EnxStream> elem : mRemoteStream.entrySet()) {
                    final EnxStream remoteStream = elem.getValue();
                    if (remoteStream.mEnxPlayerView != null) {

                        remoteStream.detachRenderer();
                        remoteStream.mEnxPlayerView.release();
                        remoteStream.mEnxPlayerView=null;

                    }

                }
            }


            if (recorder != null) {
                recorder.stop();
                recorder = null;

            }
            if (publishedStream != null) {
                MediaStream localMediaStream=  publishedStream.getMedia();
                if(localMediaStream!=null){
                    localMediaStream.dispose();
                }

            }
            if (publishedStream != null && publishedStream.mEnxPlayerView != null) {
                publishedStream.detachRenderer();
                publishedStream.mEnxPlayerView.release();
                publishedStream.mEnxPlayerView=null;

            }
            if (canvasStream != null && canvasStream.mEnxPlayerView != null) {
                canvasStream.detachRenderer();
                canvasStream.mEnxPlayerView.clearImage();
                canvasStream.mEnxPlayerView.release();
                canvasStream.mEnxPlayerView=null;

            }

            mEnxUtilityManager.d(EnxConstant.LogId, "Closing audio source.");

            if(audioSource!=null){
                audioSource.dispose();
                audioSource=null;
            }

            if (mAudioTrack != null) {
                try {

                    mAudioTrack.dispose();
                    mAudioTrack = null;
                } catch (Exception e) {
                    mAudioTrack = null;
                    e.printStackTrace();
                }
            }

            mEnxUtilityManager.d(EnxConstant.LogId, "Stopping capture.");
            // Capturers are disposed before the video source they feed.
            if (mVideoCapturer != null) {
                mVideoCapturer.dispose();
            }
            mVideoCapturer = null;

            if (mCanvasVideoCapturer != null) {
                mCanvasVideoCapturer.stopCapture();
                mCanvasVideoCapturer.dispose();
            }
            mCanvasVideoCapturer = null;
            // A canvas still streaming when the room goes stops its snapshots too.
            if (canvasTimer != null) {
                canvasTimer.cancel();
                canvasTimer = null;
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "Stopping video source.");
            // The video source is disposed only when it is not already marked stopped; the
            // reference is cleared either way.
            if (mVideoSource != null && !mVideoStopped) {
                mVideoSource.dispose();

            }
            mVideoSource=null;
            options = null;

            mEnxUtilityManager.d(EnxConstant.LogId, "kEventState removing ");

            EnxRoom.stasEnable = false;

            // The battery receiver is unregistered only when the advanced options observer is also
            // set.
            if (mEnxAdvancedOptionsObserver != null && mEnxBatteryLevelReceiver != null && mActivity != null)
                mActivity.unregisterReceiver(mEnxBatteryLevelReceiver);
            // init() registered these; removing the lifecycle observer, like adding it, runs on
            // the main thread.
            if (mActivity != null)
                LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mPlayerViewStatsReceiver);
            new Handler(Looper.getMainLooper()).post(() -> ProcessLifecycleOwner.get().getLifecycle().removeObserver(mEnxAppLifecycleObserver));

            if(mEnxAnnotationSharingBar!=null){
                wm.removeView(mEnxAnnotationSharingBar);
                mEnxAnnotationSharingBar=null;
            }

            if(fileShare!=null){
                fileShare.removeFragment();
                fileShare=null;
            }

            mEnxUtilityManager.d(EnxConstant.LogId, "Socket closing ");
            if (enxSignaling != null) {
                enxSignaling.closeSocket();
                enxSignaling=null;
            }

            if(!isBreakoutRoom && !isAsideRoom) {
                if (mEnxUtilityManager != null) {
                    mEnxUtilityManager.closeFile();
                    mEnxUtilityManager.bufferStore.removeAll(mEnxUtilityManager.bufferStore);
                    mEnxUtilityManager.setEventLoggerToken(null);
                }
            }

            stopFacialExpression();

            // The factory is disposed after the sources, tracks and capturers it created.
            if(sFactory!=null){
                sFactory.dispose();
                sFactory=null;
            }

            // Breakout and aside rooms report their own disconnect only when no room error was
            // recorded. A main room always reports with reason.
            if(isBreakoutRoom){
                if(!roomError) {

                    breakoutRoomDisconnected();
                }

            } else if(isAsideRoom){
                if(!roomError) {

                    mergeRoom.isConnected=false;
                    asideRoomDisconnected();
                }

            }else{
                triggerDisconnect(reason);
            }

            mEnxUtilityManager.d(EnxConstant.LogId, "disposing factory ");

            // A room that is not itself a breakout or aside room then tells any connected child
            // room that its parent is gone.
            if(!isBreakoutRoom) {

                if (enxBreakoutRoom != null && enxBreakoutRoom.isConnected) {
                    enxBreakoutRoom.parentsRoomDisconnected();
                }
            }
            if(!isAsideRoom) {

                if (mergeRoom != null && mergeRoom.isConnected) {
                    mergeRoom.originRoomDisconnect();

                }
            }
            if(publishedStream!=null)
                publishedStream=null;

            if(canvasStream!=null)
                canvasStream=null;

            if(localAnswerStream!=null)
                localAnswerStream=null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every listener and the activity reference, so the room holds no app objects after
     * teardown.
     */
    private void destroyAllObservers() {

        if (mEnxRoomObserver != null)
            mEnxRoomObserver = null;

        if (mEnxStreamObserver != null)
            mEnxStreamObserver = null;

        if (mEnxRecordingObserver != null)
            mEnxRecordingObserver = null;

        if (mEnxChairControlObserver != null)
            mEnxChairControlObserver = null;

        if (mEnxLogsObserver != null)
            mEnxLogsObserver = null;

        if (mEnxMuteRoomObserver != null)
            mEnxMuteRoomObserver = null;

        if (mEnxScreenShareObserver != null)
            mEnxScreenShareObserver = null;

        if (mEnxTalkerObserver != null)
            mEnxTalkerObserver = null;

        if (mEnxBandwidthObserver != null)
            mEnxBandwidthObserver = null;

        if (mEnxStatsObserver != null)
            mEnxStatsObserver = null;
        if (mEnxNetworkObserver != null)
            mEnxNetworkObserver = null;

        if (mEnxReconnectObserver != null)
            mEnxReconnectObserver = null;

        if (mEnxBatteryLevelReceiver != null) {
            mEnxBatteryLevelReceiver = null;
        }

        if (mEnxAdvancedOptionsObserver != null)
            mEnxAdvancedOptionsObserver = null;

        if (mEnxCanvasObserver != null)
            mEnxCanvasObserver = null;

        if (mActivity != null)
            mActivity = null;

        if(mEnxAsideRoomObserver!=null)
            mEnxAsideRoomObserver = null;

        if(mEnxSwitchRoomObserver!=null)
            mEnxSwitchRoomObserver = null;

        if(mEnxLiveStreamingObserver!=null)
            mEnxLiveStreamingObserver = null;

        if(mEnxBreakoutRoomObserver!=null)
            mEnxBreakoutRoomObserver = null;

        if(mEnxVadObserver!=null)
            mEnxVadObserver = null;

    }

    private void streamRemoved(EnxStream localStream, boolean setUnpublish) {
        destroy(localStream, setUnpublish);
    }
    private void initPeerFactory() {
        options = new PeerConnectionFactory.Options();
        // A mask of 0 ignores no network adapter types.
        options.networkIgnoreMask = 0;
        options.disableNetworkMonitor = true;
        String fieldTrials = "WebRTC-IntelVP8/Enabled/VideoFrameEmit/Enabled/";
        // initialize must run before the factory builder. Both the encoder and decoder factories
        // share the same EGL context, so rendering and hardware codecs use one GL context.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(mActivity.getApplicationContext())
                .setFieldTrials(fieldTrials).createInitializationOptions());
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(EnxEglBased.getInstance().getEglBaseContext(), true, true);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(EnxEglBased.getInstance().getEglBaseContext());
        sFactory = PeerConnectionFactory.builder().setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory)
                .setOptions(options).createPeerConnectionFactory();
    }

    //Creating the PeerConnection for a remote stream
    /**
     * @param stream : Stream which is required to be attached.
     */
    private void doSubscribe(EnxStream stream, String state) {
        try {
            // If Stream is local then
            // return
            if (stream.isLocal()) {
                mEnxUtilityManager.d(EnxConstant.LogId,"doSubscribe: Its a local stream");
                return;
            }
            // If sfactory is null then
            // init peer factory.
            if (sFactory == null) {
                initPeerFactory();
            }
            // If stream is already remote stream and in rendered state then
            // return;
            if (stream.getMedia() != null) {
                mEnxUtilityManager.d(EnxConstant.LogId,"doSubscribe: media available in stream and going for rendering");
                triggerMediaAvailable(stream);
                return;
            }
            // If stream reaches here then stream is remote but has no media yet,
            // so its PeerConnection is created.
            VCXSdpObserver vcxSdpObserver = new VCXSdpObserver(stream, state);

            MyPcObserver pcinit = new MyPcObserver(vcxSdpObserver,stream, false, null);

            // The observer map is keyed by the trimmed id; the peer connection map below uses the
            // id as given. The observer is stored before the connection exists, so it stays in the
            // map if creation throws.
            pcObserverHashMap.put(stream.getId().trim(),pcinit);
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(mIceServers);
            // Candidates are gathered once, so none are gathered again on later network changes.
            config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
            if (isForceTurn){
                // Force-TURN limits ICE to relay candidates only.
                config.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
            }
            PeerConnection pc = sFactory.createPeerConnection(config, pcinit);

            stream.initRemote(pc, pcinit.getSdpObserver());
            peerConnectionHashMap.put(stream.getId(), pc);
            mEnxUtilityManager.d(EnxConstant.LogId,"Subscribing to " + stream.getId() + " : " + peerConnectionHashMap.size());
        } catch (Exception e) {
            mEnxUtilityManager.e(EnxConstant.LogId,"Stream " + stream.getId() + " failed " + e.getMessage());
        }
    }
    //Sending File to Peer
    /**
     * @param file : File message which is required to be sent.
     * @param isBroadcast : fileType i.e whether broadcast or private.
     * @param sendTo : Client ids for a private send.
     */
    protected void sendFileData(JSONObject file,boolean isBroadcast,List<String> sendTo) {
        // Nothing is sent while disconnected; error 5086 is reported instead.
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }
        try {
            JSONObject msg = new JSONObject();
            msg.put("broadcast", isBroadcast);

            msg.put("msg", file);
            msg.put("type", "data-internal-in");
            if (!isBroadcast) {
                if (sendTo != null && sendTo.size()>0) {
                    JSONArray clients = new JSONArray();

                    for(int i = 0; i < sendTo.size(); i++)
                        clients.put(sendTo.get(i));
                    msg.put("clients", clients);

                }else {
                    if (mEnxRoomObserver != null)
                        mEnxRoomObserver.onEventError(getCustomJsonObject("Invalid Client ID", 1155,"Failed to send file with an Invalid Client ID"));
                    return;
                }
            }
            // Without signaling the message is dropped silently.
            if (enxSignaling != null) {
                enxSignaling.sendPrivateMessage(msg);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //GetStats for Local Stream. Adapts the local video resolution to the actual encoder bitrate.
    private void getStatsLocal(){
        if(pc_local == null){
            return;
        }else {
            pc_local.getStats(new StatsObserver() {
                @Override
                public void onComplete(StatsReport[] reports) {
                    for (StatsReport report : reports) {
                        // googActualEncBitrate is reported in bits per second and divided by 1000
                        // below, so the tiers compare kbps. For example, 250000 gives 250, which
                        // falls in the 200–350 tier: 480x360 at 20 fps. The value 350 matches the
                        // 200–350 tier because that test comes first.
                        if (report.id.equals("bweforvideo")) {
                            String bitrate=getReportMap(report).get("googActualEncBitrate");
                            statsbitrate = Integer.valueOf(bitrate);
                            statsbitrate = statsbitrate/1000;
                            if (statsbitrate<100) {
                                publishedStream.mMaxWidth = 80;
                                publishedStream.mMaxHeight = 45;
                                if (mVideoSource != null)
                                    mVideoSource.adaptOutputFormat(80, 45, 10);
                            }else if (statsbitrate>=200 && statsbitrate<=350 ) {

                                publishedStream.mMaxWidth = 480;
                                publishedStream.mMaxHeight = 360;
                                if (mVideoSource != null)
                                    mVideoSource.adaptOutputFormat(480, 360, 20);
                            }else if(statsbitrate>=350 && statsbitrate<=450) {
                                publishedStream.mMaxWidth = 640;
                                publishedStream.mMaxHeight = 480;
                                if (mVideoSource != null)
                                    mVideoSource.adaptOutputFormat(640, 480, 20);
                            }else {
                                if(mSelfMaxBW == 0){
                                    if(statsbitrate < mServerMaxVideoBW) {
                                        setServerResolution(statsbitrate);
                                    }
                                }else {
                                    if(statsbitrate < mSelfMaxBW) {
                                        setServerResolution(statsbitrate);
                                    }
                                }
                            }
                        }
                    }
                }
            }, null);
        }
    }

    private RecyclerView handleView(List<EnxStream> remoteStreamMapList) {

        // The first remote view gets padding and the selected background.
        if (remoteStreamMapList.size() > 0 && remoteStreamMapList.get(0).mEnxPlayerView != null) {
            remoteStreamMapList.get(0).mEnxPlayerView.setPadding(5,5,5,5);
            remoteStreamMapList.get(0).mEnxPlayerView.setSelectedColorBackground();
        }
        int viewHeight    = mScreenHeight;
        int viewWidth     = mScreenWidth;

        mGridLayoutManager = new WrapContentGridLayoutManager(mActivity, 2);
        // Portrait scrolls vertically and landscape horizontally. Any other orientation keeps the
        // manager's default.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // The span is looked up from activeTalkerList at layout time, not from the list passed in.
        // With exactly 2 talkers, each takes a full row. Otherwise the last item at an even index
        // spans both columns, so an odd count fills the last row. For example, with 3 talkers
        // position 2 spans 2, and with 5 position 4 does.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (activeTalkerList.size() == 2) {
                    return 2;
                }else if (position == activeTalkerList.size()-1 && activeTalkerList.size() != 2 && position%2 == 0)
                    return 2;
                else
                    return 1;
            }
        });
        mEnxRecyclerViewAdapter= new EnxRecyclerViewAdapter(mActivity, activeTalkerList,viewHeight, viewWidth);
        mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
        return mRecyclerView;
    }
    private RelativeLayout handleGridView(List<EnxStream> remoteStreamMapList) {

        if (remoteStreamMapList.size() > 0 && remoteStreamMapList.get(0).mEnxPlayerView != null) {
            remoteStreamMapList.get(0).mEnxPlayerView.setPadding(5,5,5,5);
            remoteStreamMapList.get(0).mEnxPlayerView.setSelectedColorBackground();
        }
        int viewHeight    = mScreenHeight;
        int viewWidth     = mScreenWidth;

        mGridLayoutManager = new WrapContentGridLayoutManager(mActivity, 2);
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (activeTalkerList.size() == 2) {
                    return 2;
                }else if (position == activeTalkerList.size()-1 && activeTalkerList.size() != 2 && position%2 == 0)
                    return 2;
                else
                    return 1;
            }
        });


        mEnxRecyclerViewAdapter= new EnxRecyclerViewAdapter(mActivity, activeTalkerList,viewHeight, viewWidth);
        mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
        return rootLayout;

    }

    private void destroy(EnxStream stream, boolean setUnpublish) {
        try {

            mEnxUtilityManager.d(EnxConstant.LogId,"stream removed before destroy" + " :" + stream.getId() + " : " + peerConnectionHashMap.size());
            mEnxUtilityManager.d(EnxConstant.LogId,"stream removed in destroy during" +"autoboxing:" + stream);
            if(stream == null){
                return;
            }
            mEnxUtilityManager.d(EnxConstant.LogId,"stream removed checking" +" stream:" + stream.pc);
            if (stream.pc != null) {
                mEnxUtilityManager.d(EnxConstant.LogId,"stream " + stream.getId() + " checking iceConnectionState " + stream.pc.iceConnectionState());
               // For live ICE states the connection is also disposed, but only in group mode and
               // only for non-canvas streams. Other states are closed without dispose.
               // removeStream runs before close in both paths.
               if (stream.pc.iceConnectionState() == PeerConnection.IceConnectionState.CONNECTED || stream.pc.iceConnectionState() == PeerConnection.IceConnectionState.COMPLETED || stream.pc.iceConnectionState() == PeerConnection.IceConnectionState.NEW || stream.pc.iceConnectionState() == PeerConnection.IceConnectionState.CHECKING) {

                    removeStream(stream);

                    stream.pc.close();
                    if(getMode().equalsIgnoreCase("group")&& !stream.hasCanvas()) {
                        try{
                            stream.pc.dispose();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Clearing pc makes a later destroy of the same stream skip the close step.
                    stream.pc = null;
                    mEnxUtilityManager.d(EnxConstant.LogId,"stream " + stream.getId() + " peerconnection closed");
                } else {
                    removeStream(stream);
                    stream.pc.close();
                    stream.pc = null;
                    mEnxUtilityManager.d(EnxConstant.LogId,"stream " + stream.getId() + " peerconnection closed");
                }
            }
            // With no "reconnect" key the stream is always destroyed. With the key present, it is
            // destroyed only when the value is exactly "reconnect".
            if (eventState.has("reconnect")) {
                if (eventState.getString("reconnect").equalsIgnoreCase("reconnect")) {
                    stream.onDestroyed();
                }
            }else{
                stream.onDestroyed();
            }
            // Unpublish is sent only for a local stream and only when the caller asks for it.
            if (stream.isLocal() && setUnpublish){
                unPublishStream(stream,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unPublishStream(EnxStream stream, boolean status) {
        if (enxSignaling != null) {
            enxSignaling.unpublishStream("unpublish", stream.getId(), new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        // When status is false the ack result is ignored.
                        if (status) {
                            // Only a camera stream (not canvas or screen) resets "publish" state
                            // so it can be published again. Its observer callback runs on the UI
                            // thread. If mActivity is null, no success log or callback happens.
                            if (!stream.hasCanvas() && !stream.hasScreen()) {
                                eventState.put("publish", "publish");
                                isPublish = false;
                            }
                            if (mActivity != null) {
                                reportSuccessEventLogs("0000", "event_stream_unpublish_success","Stream Unpublished successfully");
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!stream.hasCanvas() && !stream.hasScreen() && mEnxRoomObserver != null) {
                                            mEnxRoomObserver.onUnPublishedStream(stream);
                                        }
                                    }
                                });
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private void disable(final EnxStream stream) {
        if (stream.isLocal()) {
            return;
        }
        // Unsubscribes run on the single-thread executor, so they are sent and processed in call
        // order. close, dispose and onDisable run right after the request is sent and do not wait
        // for the ack.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (enxSignaling != null) {
                    enxSignaling.sendMessageSocket("unsubscribe", stream.getId(), new Ack() {
                        @Override
                        public void call(Object... args) {
                            try {
                                if (args[0] != null) {
                                    eventState.getJSONObject("unsubscribe").put(stream.getId(), "unsubscribe");
                                    eventState.getJSONObject("subscribe").put(stream.getId(), "subscribe");
                                    triggerUnSubscribedStream(stream);
                                }else {
                                    eventState.getJSONObject("unsubscribe").put(stream.getId(), "unsubscribe");
                                    eventState.getJSONObject("subscribe").put(stream.getId(), "subscribe");
                                    triggerUnSubscribedStream(stream);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("fail", stream.getId());
                                        subscribeSuccessOrFailedStream.add(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    sendStreamInfoToSignalingServer(false);
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    stream.pc.close();
                    stream.pc.dispose();
                    stream.onDisable();
                    mEnxUtilityManager.d(EnxConstant.LogId,"Unsubscribe Stream Successfully");
                }

            }
        });


    }

    //Attaching Renderer After onMedia Available.
    /**
     * @param stream :Stream which is required for rendering.
     */
    private void attachRenderer(EnxStream stream) {
        attachRendererIndex++;

        triggerSubscribedStream(stream);

        // This runs once every stream listed in "streams" has been rendered. For example, with 3
        // streams it runs on the third call. The counter is reset only in active-talker mode. The
        // one-time setup parses talkers, routes audio (Bluetooth if present, else earpiece),
        // replays pending canvas and screen-share events, then finishes a reconnect.
        if (activeTalker && attachRendererIndex==streams.length()) {
            attachRendererIndex=0;
            parseActiveTalkerList();
            List<String> deviceList = getDevices();
            boolean isBluetoothAvailable = false;
            for (int i =0; i<deviceList.size();i++) {
                if(deviceList.get(i).equalsIgnoreCase(EnxUtilityManager.AudioDevice.BLUETOOTH.name())) {
                    isBluetoothAvailable = true;
                    switchMediaDevice(EnxUtilityManager.AudioDevice.BLUETOOTH.name());
                    break;
                }
            }
            if(!isBluetoothAvailable)
            {
                switchMediaDevice(EnxUtilityManager.AudioDevice.EARPIECE.name());
            }
            if (canvasJsonObject != null){
                triggerCanvasStarted(canvasJsonObject);
            }
            if (screenSharedJsonObject !=null) {
                triggerScreenSharedStart(screenSharedJsonObject);
            }
            try {
                // "reconnect_in_progress" becomes "reconnect" only after state is restored.
                // destroy() calls onDestroyed only while the value is "reconnect" or the key is
                // absent.
                if (eventState.has("reconnect") && eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")) {

                    reconnectStateMaintain();
                    eventState.put("reconnect", "reconnect");
                    mFailedStreams.clear();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void reconnectStateMaintain() {
        try {
            // In an audio-only room the video talker count is forced to 0, and the audio count
            // equals the user's talker count.
            if (isAudioOnlyRoom) {
                audioTalkerCount = talkerCountByUser;
                videoTalkerCount = 0;
                enxSignaling.setTalkerCount(audioTalkerCount, talkerCountByUser, videoTalkerCount, true);
                if (!publishedStream.muteSelfVideo) {
                    publishedStream.muteSelfVideoForAudioOnly(false);
                }
            }
            if (isSetTalkerCheck) {
                setTalkerCount(talkerCountByUser);
            }
            // The video quality is reapplied only to camera streams; screen and canvas streams are
            // skipped.
            if (mVideoQuality != null && mVideoQuality.length() != 0) {

                Iterator<Map.Entry<String, EnxStream>> it = getRemoteStreams().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, EnxStream> pair = it.next();
                    EnxStream stream = pair.getValue();
                    String streamId = stream.getId();
                    boolean isScreen = stream.hasScreen();
                    boolean isCanvas = stream.hasCanvas();
                    if (!isScreen && !isCanvas) {
                        if (enxSignaling != null) {
                            enxSignaling.setVideoQuality(mVideoQuality,streamId);
                        }
                    }
                }
            }
            // A floor request pending before the reconnect is reset so it can be requested again.
            if (eventState.has("requestfloor") && eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                eventState.put("requestfloor", "requestfloor");
            }
            if (eventState.has("subscribe_stats")){
                if (eventState.getString("subscribe_stats").equalsIgnoreCase("subscribed_stats")){
                    // Group mode enables stats on the published stream id; other modes use
                    // "localstream".
                    if (getMode().equalsIgnoreCase("group")) {
                        enxSignaling.enableStats(publishedStream.getId(),stasEnable);
                    }else {
                        enxSignaling.enableStats("localstream",stasEnable);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void onAudioDevicesChanged(
            final EnxUtilityManager.AudioDevice device, final Set<EnxUtilityManager.AudioDevice> availableDevices) {
        mEnxUtilityManager.d(EnxConstant.LogId,"onmEnxUtilityManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
        triggerNotifyDeviceUpdate(4,device,null);
    }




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

                                // timeCount counts ticks, so with networkTimeoutTicks 45 the
                                // network must stay "unknown" for about 45 s before the room
                                // gives up. The equality test relies on timeCount rising by
                                // exactly one per tick.
                                if (timeCount == networkTimeoutTicks && currentNetwork.equalsIgnoreCase("unknown")) {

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
                            stopLocalStas();
                            if (mVideoCapturer != null) {
                                mVideoCapturer.stopCapture();
                            }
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
            if (report.type.equals("googCandidatePair")) {
                Map<String, String> reportMap = getReportMap(report);
                String active = reportMap.get("googActiveConnection");
                if (active != null && active.equals("true")) {
                    for (StatsReport.Value value : report.values) {
                        if (value.name.equalsIgnoreCase("googLocalAddress") && value.value != null) {
                            googLocalAddress = value.value;
                        }
                        if (value.name.equalsIgnoreCase("googRemoteAddress") && value.value != null) {
                            googRemoteAddress = value.value;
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
            int previousMinValue = mMinWidth * mMinHeight;
            if (previousMinValue < userResMinValue || previousMinValue > userResMaxValue) {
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
            JSONObject subscribeStates = new JSONObject();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject streamInfo = streams.getJSONObject(i);
                subscribeStates.put(streamInfo.getString("id"), "subscribe");
            }
            eventState.put("subscribe", subscribeStates);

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
            JSONObject subscribeStates = new JSONObject();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject streamInfo = streams.getJSONObject(i);
                subscribeStates.put(streamInfo.getString("id"), "subscribe");
            }
            eventState.put("subscribe", subscribeStates);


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


    /**
     * Groups the entries of statData.stats by stream id and pushes each group to that stream's
     * player view. Example: entries for "a", "b", "a" and one selfPubStat, with published id "p",
     * give {"a":[2 entries],"b":[1],"p":[1]}. A parse error prints and returns what was built so
     * far.
     */
    private JSONObject parseJsonStats(JSONObject statsObject)
    {
        ConcurrentHashMap<String, EnxStream> remoteStreams = this.mRemoteStream;
        if (remoteStreams == null || remoteStreams.size() == 0) {
            return null;
        }
        JSONObject streamStats = new JSONObject();
        try {
            JSONArray stats = statsObject.getJSONObject("statData").getJSONArray("stats");
            List<String> subscriberIds = new ArrayList<>();
            for (int i = 0; i < stats.length(); i++) {
                JSONObject stat = stats.getJSONObject(i);
                if (stat.has("subscriberStreamId")) {
                    subscriberIds.add(stat.getString("subscriberStreamId"));
                }
            }

            // distinct stream ids in order of appearance, plus the own published stream
            Set<String> streamIds = new LinkedHashSet<>(subscriberIds);
            // This is added after the subscriber ids. If the published id also came as a
            // subscriber id, the set keeps one entry at its first position. If publishedStream is
            // null, the NullPointerException is caught below and an empty object is returned.
            streamIds.add(publishedStream.getId());

            for (String streamId : streamIds) {
                JSONArray streamArray = new JSONArray();
                for (int i = 0; i < stats.length(); i++) {
                    JSONObject stat = stats.getJSONObject(i);
                    // Matching ignores case, but the set does not. Ids that differ only in case
                    // each collect the entries of both.
                    if (stat.has("subscriberStreamId")
                            && streamId.equalsIgnoreCase(stat.getString("subscriberStreamId"))) {
                        streamArray.put(stat);
                    } else if (stat.has("streamType")
                            && stat.getString("streamType").equalsIgnoreCase("selfPubStat")
                            && streamId.equalsIgnoreCase(publishedStream.getId())) {
                        streamArray.put(stat);
                    }
                }

                JSONObject viewStats = new JSONObject();
                viewStats.put(streamId, streamArray);
                // The lookup is case-sensitive. Any id without a remote stream, including an
                // unknown subscriber id, has its stats shown on the published stream's view.
                EnxStream stream = mRemoteStream.get(streamId);
                if (stream != null) {
                    if (stream.mEnxPlayerView != null) {
                        stream.mEnxPlayerView.setPlayerViewStats(viewStats);
                    }
                } else if (publishedStream.mEnxPlayerView != null) {
                    publishedStream.mEnxPlayerView.setPlayerViewStats(viewStats);
                }
                streamStats.put(streamId, streamArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamStats;
    }

    /**
     * The new object replaces the old one first. If a key is missing or not boolean, getBoolean
     * throws and the subscription keeps only the flags copied before it.
     */
    private void handleSubscription(JSONObject subscription)
    {
        try {
            subscriptionJsonObject = new JSONObject();
            subscriptionJsonObject.put("audio_video", subscription.getBoolean("audio_video"));
            subscriptionJsonObject.put("audio_only", subscription.getBoolean("audio_only"));
            subscriptionJsonObject.put("hd", subscription.getBoolean("hd"));
            subscriptionJsonObject.put("recording", subscription.getBoolean("recording"));
            subscriptionJsonObject.put("sip_outbound", subscription.getBoolean("sip_outbound"));
            subscriptionJsonObject.put("canvas", subscription.getBoolean("canvas"));
            subscriptionJsonObject.put("morphcast", subscription.getBoolean("morphcast"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mActivity and, from setEnxFacialExpressionObserver, an activity that is a
     * FragmentActivity; any other type throws ClassCastException. Every 1000 ms from now, on the
     * timer's thread, the published view is captured, and EnxConstant.latestFramePng is replaced
     * with the newest frame as PNG.
     */
    protected void startFacialExpression()
    {

        View rootview =  mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        enxFacialExpression = EnxFacialExpression.newInstance();
        enxFacialExpression.setEnxFacialExpressionObserver(mEnxFacialExpressionObserver,this);
        ((FragmentActivity) mFacialExpressionActivity).getSupportFragmentManager().beginTransaction().add(rootview.getId(),enxFacialExpression,"morphous-fragment").commit();


       // A second start replaces this reference without cancelling the earlier timer.
       // stopFacialExpression then cancels only the latest one.
       facialExpressionTimer = new Timer();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick because the published stream or its view may be absent or
                // change between ticks.
                if(publishedStream!=null && publishedStream.mEnxPlayerView!=null) {
                    publishedStream.mEnxPlayerView.captureScreenShot(new EnxScreenShotObserver() {
                        @Override
                        public void OnCapturedView(Bitmap screenShot) {

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect.
                            screenShot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            EnxConstant.latestFramePng = stream.toByteArray();

                        }
                    });


                }

            }
        };

        facialExpressionTimer.schedule(t, 0L, 1000);

    }

    /**
     * Can be called when nothing was started. removeFragment runs on every call because
     * enxFacialExpression is not cleared here.
     */
    protected void stopFacialExpression()
    {
            if(facialExpressionTimer!=null)
            {
                facialExpressionTimer.cancel();
                facialExpressionTimer = null;
            }
            if(enxFacialExpression!=null)
            {
               enxFacialExpression.removeFragment();
            }

    }

    /**
     * Must be called before startFacialExpression.
     */
    protected void setEnxFacialExpressionObserver(EnxFacialExpressionObserver observer,Activity activity)
    {
        mEnxFacialExpressionObserver = observer;
        mFacialExpressionActivity = activity;
    }

    /**
     * Each enable method sets one flag under a fixed key, and a later call overrides it. Keys stay
     * absent until set.
     */
    protected void enableFeatures(boolean status)
    {
        facialExpressionMap.put("Features",status);
    }
    protected void enableArousalValence(boolean status)
    {
        facialExpressionMap.put("ArousalValence",status);
    }

    protected void enableAttention(boolean status)
    {
        facialExpressionMap.put("Attention",status);
    }
    protected void enableAge(boolean status)
    {
        facialExpressionMap.put("Age",status);
    }

    protected void enablePose(boolean status)
    {
        facialExpressionMap.put("Pose",status);
    }
    protected void enableGender(boolean status)
    {
        facialExpressionMap.put("Gender",status);
    }

    protected void enableEmotion(boolean status)
    {
        facialExpressionMap.put("Emotion",status);
    }

    protected void enableDetector(boolean status)
    {
        facialExpressionMap.put("Detector",status);
    }

    protected void enableWish(boolean status)
    {
        facialExpressionMap.put("Wish",status);
    }





    /**
     * Removes the first entry whose upJobId matches, ignoring case. Does nothing when uploadInfo
     * has no upJobId. A null list or argument throws inside the try and is swallowed.
     */
    private void removeFromUploadList(JSONObject uploadInfo) {
        try {
            synchronized (uploadsInProgress) {
                if(uploadsInProgress.size() > 0) {
                    for (Iterator<JSONObject> iterator = uploadsInProgress.iterator(); iterator.hasNext(); ) {
                        JSONObject upObject = iterator.next();
                        if(uploadInfo.has("upJobId")) {
                            if (upObject.optString("upJobId").equalsIgnoreCase(uploadInfo.optString("upJobId"))) {
                                System.out.println("Removing " + upObject.toString());
                                iterator.remove();
                                return;
                            }
                        }

                    }
                }
            }
        }  catch(Exception e)  {

        }

    }

    /**
     * Same rules as removeFromUploadList, keyed by "jobId".
     */
    private void removeFromDownloadList(JSONObject downloadInfo) {
        try {
            if(downloadInProgress.size() > 0) {
                for (Iterator<JSONObject> iterator = downloadInProgress.iterator(); iterator.hasNext(); ) {
                    JSONObject downObject = iterator.next();
                    if(downloadInfo.has("jobId")) {
                        // optString compares as text, so an int jobId 7 matches the string "7".
                        if (downObject.optString("jobId").equalsIgnoreCase(downloadInfo.optString("jobId"))) {
                            System.out.println("Removing " + downObject.toString());
                            iterator.remove();
                            return;
                        }
                    }
                }
            }
        }  catch(Exception e)  {

        }

    }

    /**
     * Unknown events give an empty object. Size is the raw text plus "KB": "120" becomes "120KB",
     * and a missing size becomes "KB".
     */
    private JSONObject fileDetails(JSONObject object,String event) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        switch (event) {
            case "fs-file-available":
                jsonObject.put("name", object.optString("name"));
                jsonObject.put("size", object.optString("size") + "KB");
                jsonObject.put("speed", object.optString("speed"));
                jsonObject.put("createdAt", object.optString("createdAt"));
                jsonObject.put("dlimit", object.optString("dlimit"));
                jsonObject.put("time", object.optString("time"));
                jsonObject.put("expiresAt", object.optString("expiresAt"));
                jsonObject.put("timeLimit", object.optString("timeLimit"));
                break;

            case "fs-upload-started":
                // A missing "data" or "0" object throws NullPointerException to the caller.
                JSONObject uploadInfo = object.optJSONObject("data").optJSONObject("0");

                jsonObject.put("name", uploadInfo.optString("name"));
                jsonObject.put("type", uploadInfo.optString("type"));
                jsonObject.put("size", uploadInfo.optString("size") + "KB");
                jsonObject.put("lastModifiedDate", uploadInfo.optString("lastModifiedDate"));
                jsonObject.put("lastModified", uploadInfo.optString("lastModified"));
                break;

        }

        return jsonObject;
    }

    /**
     * The validation only reports errors, so the list is built either way. Returns null when the
     * list was never set and an empty "files" array when it is empty. Each entry must have a
     * "message" object.
     */
    public JSONObject getAvailableFiles() throws  JSONException {
        fileShareValidation();

        JSONObject publicAvailableFiles = new JSONObject();

        JSONObject fileDetailObject;
        JSONArray files = new JSONArray();

        if (availableFilesJSON != null) {
            for (int i = 0; i < availableFilesJSON.size(); i++) {
                fileDetailObject = new JSONObject();

                fileDetailObject.put("senderId", availableFilesJSON.get(i).optString("senderId"));
                fileDetailObject.put("sender", availableFilesJSON.get(i).optString("sender"));

                // This local shadows the fileObject field.
                JSONObject fileObject = availableFilesJSON.get(i).optJSONObject("message");
                fileDetailObject.put("name", fileObject.optString("name"));
                fileDetailObject.put("size", fileObject.optString("size") + "KB");
                fileDetailObject.put("speed", fileObject.optString("speed"));
                fileDetailObject.put("createdAt", fileObject.optString("createdAt"));
                fileDetailObject.put("dlimit", fileObject.optString("dlimit"));
                fileDetailObject.put("time", fileObject.optString("time"));
                fileDetailObject.put("expiresAt", fileObject.optString("expiresAt"));
                fileDetailObject.put("timeLimit", fileObject.optString("timeLimit"));
                fileDetailObject.put("index", availableFilesJSON.get(i).optString("index"));

                files.put(fileDetailObject);
            }

            publicAvailableFiles.put("files", files);

            return publicAvailableFiles;
        }

        return null;
    }



    private void reportErrorEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject errorObject = EnxUtils.getEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR,event ,errorObject);
    }

    private void reportSuccessEventLogs(String code,String event,String description,Object... msg)
    {
        // Only success logs use getSuccessEventMeta; the other levels use getEventMeta.
        JSONObject successObject = EnxUtils.getSuccessEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.SUCCESS,event ,successObject);
    }

    private void reportDebugEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject debugObject = EnxUtils.getEventMeta(code, description, msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.DEBUG, event, debugObject);
    }

    private void reportWarningEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject warningObject = EnxUtils.getEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.WARNING,event ,warningObject);
    }

    private void reportInfoEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject infoObject = EnxUtils.getEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.INFO,event ,infoObject);
    }

    private void reportTraceEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject traceObject = EnxUtils.getEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.TRACE,event ,traceObject);
    }

    private boolean checkStoragePermissions(){
        boolean status=false;
        // Both read and write must be granted.
        int write = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if(write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {
            status = true;
        }else {
            status= false;
        }
        return status;
    }

    /**
     * Sharing counts as allowed only when fsDetails.hostName is non-empty. A missing fsDetails
     * throws NullPointerException.
     */
    private boolean isFileSharingAllowed(){
        String fsHostName = fileObject.optJSONObject("fsDetails").optString("hostName");
        if(!(fsHostName.equalsIgnoreCase("")) )
            return true;
        return false;
    }

    /**
     * Reports at most one error. It never stops the caller.
     */
    private void fileShareValidation(){
        if (!checkStoragePermissions()) {
            reportEventError("Storage permission denied", 5089,"Failed to save downloaded file in an in accessible storage");
            return;
        }
        if (!isFileSharingAllowed()) {
            reportEventError("Feature not supported", 5091,"Current Subscription doesn't support file sharing");
        }
    }

    /**
     * Replaces any earlier listener. Completed and failed are handled on the UI thread; started
     * and cancelled run on the calling thread.
     */
    private void setFileDownloadListener(JSONObject availableFile,boolean available){
         if(fileShare != null){
               fileShare.setDownloadListener(new EnxFileShare.FileDownloadListener() {
                   @Override
                   public void onDownloadCompleted(final String data,final int jobId) {
                       mEnxUtilityManager.d("onDownloadCompleted", data);
                       mActivity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {

                               JSONObject downloadResult = new JSONObject();
                               try {
                                   downloadResult.put("data", data);
                                   downloadResult.put("jobId", jobId);
                                   removeFromDownloadList(downloadResult);
									reportSuccessEventLogs("0000","event_file_downlod_success","Download file success");
                                   if(mEnxFileShareObserver!=null)
                                   mEnxFileShareObserver.onFileDownloaded(downloadResult);
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }
                       });
                   }

                   @Override
                   public void onDownloadFailed(final JSONObject data) {

                       mEnxUtilityManager.d("onDownloadFailed", data.toString());
                       // Once a cancel-all has set the flag, later failures are dropped without
                       // reaching the observer.
                       if (!isAllDownloadCancelled) {
                           mActivity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {

                                   // All failure handling, including list cleanup, runs only when
                                   // an observer is set.
                                   if (mEnxFileShareObserver != null) {
                                       try {
                                           // This path returns before the download list is cleaned
                                           // up and before the observer is called.
                                           if(data.has("errorCode")){
											   reportEventError("Failed to save file",data.optInt("errorCode"),"Failed to save file");
                                               return;
                                           }
                                           // With "result", data itself is the removal key, so its
                                           // top-level "jobId" must match. Code 1181 is reported
                                           // in addition to the usual handling.
                                           if (data.has("result")) {
                                               if(data.optInt("result")==1181) {
												   reportEventError(data.optString("desc"),data.optInt("result"),"");
                                               }
                                               removeFromDownloadList(data);
                                           }
                                           else {
                                               removeFromDownloadList(data.optJSONObject("downloadInfo"));
                                           }
										   reportErrorEventLogs("0000","event_file_downlod_failed","Failed to download");
                                           mEnxFileShareObserver.onFileDownloadFailed(data);
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                       }
                                   }
                               }
                           });
                       }
                   }

                   @Override
                   public void onDownloadStarted(JSONObject data) {
                       mEnxUtilityManager.d("onDownloadStarted", data.toString());
                       // The stored entry is the same object that gets "jobId" below, and that
                       // only happens when an observer is set. Without it, removeFromDownloadList
                       // can never match this entry, because matching is by "jobId".
                       downloadInProgress.add(data.optJSONObject("downloadInfo"));
                       if (mEnxFileShareObserver != null) {
                           JSONObject downloadInfo = data.optJSONObject("downloadInfo");
                           try {
                               downloadInfo.put("jobId", data.optInt("jobId"));
                               mEnxFileShareObserver.onInitFileDownload(downloadInfo);
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }

                       }
                   }

                   @Override
                   public void onDownloadCancelled(JSONObject data) {
                       mEnxUtilityManager.d("onDownloadCancelled", data.toString());
                       // A cancel-all is recognised only by this description text, ignoring case.
                       if(data.optString("description").equalsIgnoreCase("Cancelled all downloads")){
                           downloadInProgress.clear();
                           isAllDownloadCancelled = true;
                       } else {
                           removeFromDownloadList(data.optJSONObject("downloadInfo"));
                       }

						if (mEnxFileShareObserver != null) {
							mEnxFileShareObserver.onFileDownloadCancelled(data);
                   	}

               }
               });
           }

    }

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
                                        JSONObject uploadedFile = fileDetails(responsedata.optJSONObject("uploadInfo"), "fs-file-available");
                                        uploadedFile.put("upJobId", responsedata.optInt("upJobId"));
                                        mEnxFileShareObserver.onFileUploaded(uploadedFile);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        // This tags the uploadInfo object from the response in place. Only that
                        // inner object is sent, not the whole response.
                        JSONObject uploadInfo = responsedata.optJSONObject("uploadInfo");
                        uploadInfo.put("type", "fs-file-available");

                        // The first entry whose "upJobId" matches as a string, ignoring case,
                        // decides the recipients. If nothing matches, no "fs-file-available"
                        // notice is sent, but the entry is still removed below.
                        synchronized (uploadsInProgress) {
                            if (uploadsInProgress.size() > 0) {
                                for (int i = 0; i < uploadsInProgress.size(); i++) {
                                    if (uploadsInProgress.get(i).optString("upJobId").equalsIgnoreCase(responsedata.optString("upJobId"))) {
                                        boolean isBroadcast = uploadsInProgress.get(i).optBoolean("isBroadcast");
                                        if (isBroadcast) {
                                            sendFileData(uploadInfo, isBroadcast, null);
                                        } else {
                                            List < String > clientidList = new ArrayList < >();
                                            JSONArray clientArray = uploadsInProgress.get(i).optJSONArray("clientIdList");
                                            if (clientArray != null) {
                                                for (int j = 0; j < clientArray.length(); j++) {
                                                    clientidList.add(clientArray.get(j).toString());
                                                }
                                            }
                                            sendFileData(uploadInfo, isBroadcast, clientidList);
                                        }
                                        break;
                                    }
                                }
                            }
                            removeFromUploadList(responsedata);
                        }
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
                        JSONObject uploadStartedNotice = new JSONObject();
                        JSONObject uploadList = new JSONObject();

                        uploadList.put("0", data.optJSONObject("uploadInfo"));

                        uploadList.put("length", 1);
                        uploadStartedNotice.put("data", uploadList);
                        uploadStartedNotice.put("type", "fs-upload-started");

                        sendFileData(uploadStartedNotice, isBroadcast, clientIdList);

                        mEnxUtilityManager.d("onUploadStart", uploadStartedNotice.toString());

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
                        final org.json.JSONObject vadNotice = new org.json.JSONObject();
                        vadNotice.put("result", 0);
                        vadNotice.put("msg", "Audio is muted, Please unmute");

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
                                        mEnxVadObserver.onSpeechDetected(vadNotice);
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
                        final org.json.JSONObject vadNotice = new org.json.JSONObject();
                        vadNotice.put("result", 0);
                        vadNotice.put("msg", "Too much Noise, Mute your audio");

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
                                        mEnxVadObserver.onNoiseDetected(vadNotice);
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

    // Moderators always get onReceivedHardUnMute. Other roles get it only when
    // hardMuteAudioRemotely reports success. Any exception, including a null eventState or
    // publishedStream, is printed and no callback is sent.
    private void triggerHardUnMuteRoom(final JSONObject jsonObject) {
        try {
            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                eventState.put("muteroom", "muteroom");
                publishedStream.muteAudioForModerator(false);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardUnMute(jsonObject);
                            }
                        }
                    });
                }
            } else {
                eventState.put("self_mute_audio", "self_mute_audio");
                boolean isHardUnMuteSuccess=publishedStream.hardMuteAudioRemotely(true,jsonObject,"");
                if (isHardUnMuteSuccess && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardUnMute(jsonObject);
                            }
                        }
                    });
                }
            }


        } catch (Exception exception) {

            exception.printStackTrace();
        }
    }
    // No try block here, so a null publishedStream throws into the caller.
    private void triggerUserAudioMuted(final JSONObject jsonObject) {
        publishedStream.participantMutedAudio(jsonObject);
    }

    private void triggerUserAudioUnMuted(final JSONObject jsonObject) {
        publishedStream.participantUnMutedAudio(jsonObject);
    }

    // Only moderators record the state in eventState, but every role receives the callback.
    private void triggerRoomRecordOn() {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {

            try {
                eventState.put("startrecord", "recording");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRecordingObserver != null) {
                        mEnxRecordingObserver.onRoomRecordingOn(getJsonObject("Room Recording On"));
                    }
                }
            });
        }
    }

    private void triggerRoomRecordOff() {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {

            try {
                // Uses the same key as recording-on. On writes "recording", off writes
                // "startrecord".
                eventState.put("startrecord", "startrecord");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRecordingObserver != null) {
                        mEnxRecordingObserver.onRoomRecordingOff(getJsonObject("Room Recording Off"));
                    }
                }
            });
        }
    }

    // Runs entirely on the UI thread because it creates and attaches views. First, it makes sure
    // every stream has a player view with overlays matching its state. Next, it builds or updates
    // the shared views ("view" mode) or passes the list on ("list" mode). Then it releases the
    // views of streams that left a shrinking list. Finally, it snapshots the list for the next
    // comparison.
    private void triggerActiveTalkerList(final List<EnxStream> enxStreamList) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Holds the caller's list by reference, not a copy.
                    activeTalkerList = enxStreamList;

                    for (int iStreamCount = 0; iStreamCount < enxStreamList.size(); iStreamCount++) {
                        EnxStream iStream = enxStreamList.get(iStreamCount);

                        // New streams get an ASPECT_FILL view with every overlay set. Existing
                        // views only have their screenshot, stats, video and pinned overlays
                        // refreshed. Audio overlays are set only when a view is created.
                        if (iStream.mEnxPlayerView == null) {
                            mEnxUtilityManager.d(EnxConstant.LogId,"PlayerView Created");
                            EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FILL, false);
                            enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                            enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                            iStream.attachRenderer(enxPlayerView);
                            if (!isAudioOnlyRoom) {
                                enxPlayerView.createScreenShotOverlayIcons();
                            }
                            if (stasEnable) {
                                enxPlayerView.createStatsOverlayIcons();
                            } else {
                                enxPlayerView.removeStatsOverlayIcons();
                            }
                            if (iStream.mAudioActive) {
                                enxPlayerView.createAudioOverlayIcons();
                            } else {
                                enxPlayerView.removeAudioOverlayIcons();
                            }

                            // Only the first video track is toggled, and streams without media or
                            // tracks are skipped. getReasonForMuteVideo must not return null here.
                            if (!iStream.mVideoActive) {
                                if (iStream.getMedia() != null) {
                                    if (iStream.getMedia().videoTracks.size() > 0) {
                                        iStream.getMedia().videoTracks.get(0).setEnabled(false);
                                    }

                                }
                                enxPlayerView.createVideoOverlayIcons();
                                if (iStream.getReasonForMuteVideo().contains("bandwidth")) {
                                    enxPlayerView.createBandwidthOverlayIcons(R.drawable.enxlowbandwidth);
                                }
                            } else {
                                if (iStream.getMedia() != null) {
                                    if (iStream.getMedia().videoTracks.size() > 0) {
                                        iStream.getMedia().videoTracks.get(0).setEnabled(true);
                                    }
                                }
                                enxPlayerView.removeVideoOverlayIcons();
                                enxPlayerView.removeBandwidthOverlayIcons();
                            }


                        } else {
                            if (iStream.mEnxPlayerView != null) {
                                if (!isAudioOnlyRoom) {
                                    iStream.mEnxPlayerView.createScreenShotOverlayIcons();
                                }
                                if (stasEnable) {
                                    iStream.mEnxPlayerView.createStatsOverlayIcons();
                                } else {
                                    iStream.mEnxPlayerView.removeStatsOverlayIcons();
                                }

                                if (!iStream.mVideoActive) {
                                    if (iStream.mEnxPlayerView != null) {
                                        if (iStream.getMedia() != null) {
                                            if (iStream.getMedia().videoTracks.size() > 0) {
                                                iStream.getMedia().videoTracks.get(0).setEnabled(false);
                                            }

                                        }
                                        iStream.mEnxPlayerView.createVideoOverlayIcons();
                                        if (iStream.getReasonForMuteVideo().contains("bandwidth")) {
                                            iStream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxlowbandwidth);
                                        }
                                    }
                                } else {
                                    if (iStream.mEnxPlayerView != null) {
                                        if (iStream.getMedia() != null) {
                                            if (iStream.getMedia().videoTracks.size() > 0) {
                                                iStream.getMedia().videoTracks.get(0).setEnabled(true);
                                            }
                                        }
                                        iStream.mEnxPlayerView.removeVideoOverlayIcons();
                                        iStream.mEnxPlayerView.removeBandwidthOverlayIcons();
                                    }
                                }

                                if(iStream.isPinned()){
                                    iStream.mEnxPlayerView.createPinnedOverlayIcons();
                                }else{
                                    iStream.mEnxPlayerView.removePinnedOverlayIcons();
                                }
                            }
                        }
                    }
                    if (isPlayerViewReturns.equalsIgnoreCase("view")) {
                        if (enxStreamList.size() != 0) {
                            // First non-empty list: both the RecyclerView and the grid are built
                            // from it. The RecyclerView is detached from any previous parent
                            // before being handed out, because Android throws if a view that
                            // already has a parent is added to another.
                            if (!isSdkFirst) {
                                RecyclerView playerList = handleView(enxStreamList);
                                RelativeLayout playerGridList = handleGridView(enxStreamList);
                                if (mEnxActiveTalkerViewObserver != null) {
                                    final ViewGroup parent = (ViewGroup) playerList.getParent();
                                    if (parent != null) {
                                        parent.removeView(playerList);
                                    }
                                    mEnxActiveTalkerViewObserver.onActiveTalkerList(playerList);

                                }
                                if(mEnxActiveTalkerLeaderObserver!= null){
                                    System.out.println("****activeTalker ****");
                                    mEnxActiveTalkerLeaderObserver.onActiveTalkerList(playerGridList);
                                    System.out.println("*******activeTalker *********");

                                }
                                isSdkFirst = true;
                            }else {
                                if (enxStreamList.size() == 0 && storedActiveList.size() == 0) {
                                    return;
                                }
                                // Equal sizes: each departed stream's slot is reused by a
                                // newcomer, so the adapter only redraws changed positions.
                                // Example: stored [A,B,C], new [A,D,C] gives departedStreams [B],
                                // departedPositions [1] and joinedStreams [D]. B's view is
                                // released, index 1 becomes D, and position 1 is notified.
                                if (storedActiveList.size() == enxStreamList.size()) {
                                    // Swap streams that left the talker list for newly joined ones at the same positions
                                    List<EnxStream> departedStreams = new ArrayList<EnxStream>();
                                    List<EnxStream> joinedStreams = new ArrayList<EnxStream>();
                                    List<Integer> departedPositions = new ArrayList<Integer>();
                                    for (int stCount = 0; stCount < storedActiveList.size(); stCount++) {
                                        boolean found = false;
                                        for (int sCount = 0; sCount < enxStreamList.size(); sCount++) {
                                            if (storedActiveList.get(stCount).getId().equalsIgnoreCase(enxStreamList.get(sCount).getId())) {
                                                found = true;
                                            }
                                        }
                                        if (!found) {
                                            departedStreams.add(storedActiveList.get(stCount));
                                            departedPositions.add(stCount);
                                        }
                                    }
                                    for (int stCount = 0; stCount < enxStreamList.size(); stCount++) {
                                        boolean found = false;
                                        for (int sCount = 0; sCount < storedActiveList.size(); sCount++) {
                                            if (enxStreamList.get(stCount).getId().equalsIgnoreCase(storedActiveList.get(sCount).getId())) {
                                                found = true;
                                            }
                                        }
                                        if (!found) {
                                            joinedStreams.add(enxStreamList.get(stCount));
                                        }
                                    }
                                    for (int fCount = 0; fCount < departedStreams.size(); fCount++) {
                                        for (int fsCount = 0; fsCount < storedActiveList.size(); fsCount++) {
                                            if (departedStreams.get(fCount).getId().equalsIgnoreCase(storedActiveList.get(fsCount).getId())) {
                                                EnxStream stream = storedActiveList.get(fsCount);
                                                // The renderer is detached before the view is
                                                // released, and the field is cleared so the first
                                                // loop creates a new view if this stream returns.
                                                stream.detachRenderer();
                                                if (stream.mEnxPlayerView != null) {
                                                    stream.mEnxPlayerView.clearImage();
                                                    stream.mEnxPlayerView.release();
                                                    stream.mEnxPlayerView = null;
                                                    mEnxUtilityManager.d(EnxConstant.LogId,"PlayerView removed");
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    for (int noCount = 0; noCount < departedPositions.size(); noCount++) {
                                        storedActiveList.set(departedPositions.get(noCount), joinedStreams.get(noCount));
                                        mEnxRecyclerViewAdapter.setItems(storedActiveList);
                                        mEnxRecyclerViewAdapter.notifyItemChanged(departedPositions.get(noCount));
                                    }
                                    // The first stream in the list is highlighted with padding 5
                                    // and the selected background, and the rest get padding 2.
                                    // This relies on the first loop having given every stream a
                                    // player view.
                                    for (int scount = 0; scount < enxStreamList.size(); scount++) {
                                        if (scount == 0) {
                                            enxStreamList.get(scount).mEnxPlayerView.setPadding(5, 5, 5, 5);
                                            enxStreamList.get(scount).mEnxPlayerView.setSelectedColorBackground();
                                        } else {
                                            enxStreamList.get(scount).mEnxPlayerView.setPadding(2, 2, 2, 2);
                                            enxStreamList.get(scount).mEnxPlayerView.setUnSelectedColorBackground();
                                        }
                                    }
                                    // Returning here skips adjustLayout, the shrink cleanup and
                                    // the snapshot below. storedActiveList is kept current by the
                                    // set calls above instead.
                                    return;
                                } else if (enxStreamList.size() > 0) {
                                    for (int scount = 0; scount < enxStreamList.size(); scount++) {
                                        if (scount == 0) {
                                            enxStreamList.get(scount).mEnxPlayerView.setPadding(5, 5, 5, 5);
                                            enxStreamList.get(scount).mEnxPlayerView.setSelectedColorBackground();
                                        } else {
                                            enxStreamList.get(scount).mEnxPlayerView.setPadding(2, 2, 2, 2);
                                            enxStreamList.get(scount).mEnxPlayerView.setUnSelectedColorBackground();
                                        }
                                    }
                                }
                                // Sizes differ, so the layout is recomputed from the stored screen
                                // dimensions.
                                adjustLayout(mScreenWidth, mScreenHeight);
                            }
                        } else {
                            // Empty list: observers receive null rather than an empty view.
                            isSdkFirst = false;
                            if (mEnxActiveTalkerViewObserver != null) {
                                mEnxActiveTalkerViewObserver.onActiveTalkerList(null);
                            } if(mEnxActiveTalkerLeaderObserver!= null){
                                System.out.println("*******activeTalkernull *********");
                                mEnxActiveTalkerLeaderObserver.onActiveTalkerList(null);
                            }
                        }
                    } else if (mEnxActiveTalkerListObserver != null) {

                        System.out.println("*******activeTalkerSend *********");
                        mEnxActiveTalkerListObserver.onActiveTalkerList(enxStreamList);
                    }
                    // Runs in both modes, but only when the list got shorter. Example: stored
                    // [A,B,C], new [A] releases the views of B and C.
                    if (storedActiveList != null && storedActiveList.size() > enxStreamList.size()) {
                        List<EnxStream> departedStreams = new ArrayList<EnxStream>();
                        for (int stCount = 0; stCount < storedActiveList.size(); stCount++) {
                            boolean found = false;
                            for (int sCount = 0; sCount < enxStreamList.size(); sCount++) {
                                if (storedActiveList.get(stCount).getId().equalsIgnoreCase(enxStreamList.get(sCount).getId())) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                departedStreams.add(storedActiveList.get(stCount));
                            }
                        }
                        for (int fCount = 0; fCount < departedStreams.size(); fCount++) {
                            for (int fsCount = 0; fsCount < storedActiveList.size(); fsCount++) {
                                if (departedStreams.get(fCount).getId().equalsIgnoreCase(storedActiveList.get(fsCount).getId())) {
                                    EnxStream stream = storedActiveList.get(fsCount);
                                    if (stream != null && stream.mEnxPlayerView != null) {
                                        stream.detachRenderer();
                                        stream.mEnxPlayerView.clearImage();
                                        stream.mEnxPlayerView.release();
                                        stream.mEnxPlayerView = null;
                                        storedActiveList.remove(stream);
                                    }
                                    mEnxUtilityManager.d(EnxConstant.LogId,"PlayerView removed");
                                    break;
                                }
                            }
                        }
                    }
                    // A copy, so that the next call compares against this call's contents even if
                    // the caller later changes the list it passed in.
                    storedActiveList = new ArrayList<EnxStream>();
                    storedActiveList.addAll(enxStreamList);
                }
            });
        }
    }

    // When eventState's "annotations" is "screenshare_started", this is the acknowledgement of
    // this client's own share, and result 0 means success. Otherwise it announces a remote share
    // whose stream must already be in mRemoteStream. An unknown id throws, the exception is
    // printed, and no callback is sent.
    private void triggerScreenSharedStart(final JSONObject jsonObject) {
        try {
            if (eventState.has("annotations") && eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                if (jsonObject.getInt("result") == 0) {
                    reportSuccessEventLogs("0000", "event_start_screenshare_success", "Screen shared Started", "Screen shared Started With :" + jsonObject.get("clientId"));
                    // canvasStream must be set whenever a start succeeds.
                    canvasStream.muteAudioForScreenshare();
                } else {
                    reportErrorEventLogs("1145", "event_start_screenshare_failed", "Screen shared failed", "Strat Screen shared failed With :" + jsonObject.get("clientId"));
                }
                if (mEnxScreenShareObserver != null) {
                    mEnxScreenShareObserver.onStartScreenShareACK(jsonObject);
                }
            } else {
                final EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                // These fields are reset to empty before the view is built, so values from earlier
                // use of this stream object are not carried over.
                stream.setMediaType("");
                stream.mClientId = jsonObject.getString("clientId");
                if (jsonObject.has("layout")) {
                    stream.mLayout = jsonObject.getString("layout");
                }
                stream.setAudioOnlyStream(false);
                final String name = jsonObject.getString("name");
                stream.getAttributes().put("name", name);
                stream.setName(name);
                stream.setReasonForMuteVideo("");
                stream.setVideoAspectRatio("");
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Screen shares always render in a new ASPECT_FIT view with the third
                            // constructor argument true, unlike talker views. Any existing view is
                            // released and replaced rather than reused.
                            if (stream.mEnxPlayerView == null) {
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                                if (stasEnable) {
                                    enxPlayerView.createStatsOverlayIcons();
                                } else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }

                            } else {
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                                if (stasEnable) {
                                    enxPlayerView.createStatsOverlayIcons();
                                } else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            if (mEnxScreenShareObserver != null) {
                                mEnxScreenShareObserver.onScreenSharedStarted(stream);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bandwidth is restored before anything else, so it is applied even if the branches below
    // throw. Example: mSelfMaxBW 0 and mServerMaxVideoBW 800 send maxVideoBW 800. The minimum and
    // audio values go as the string "120".
    private void triggerScreenSharedStop(final JSONObject jsonObject) {
        // Looked up before the stream's own removal, which follows this event, can take it out.
        final EnxStream stream = mRemoteStream.get(jsonObject.optString("streamId"));
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject videoBandwidth= new JSONObject();
                        if(mSelfMaxBW==0){
                            videoBandwidth.put("maxVideoBW",mServerMaxVideoBW);
                        } else {
                            videoBandwidth.put("maxVideoBW", mSelfMaxBW);
                        }
                        videoBandwidth.put("minVideoBW", "120");
                        videoBandwidth.put("maxAudioBW","120");
                        videoBandwidth.put("minAudioBW", "120");
                        updateConfiguration(videoBandwidth);


                        if (eventState.has("annotations") && eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                            // Clearing the marker means the next screen-share event is treated as
                            // remote unless a new start sets it again.
                            eventState.put("annotations", "annotations");
                            if (jsonObject.getInt("result") == 0) {
                                reportSuccessEventLogs("0000", "event_stop_screenshare_success", "Screen shared stopprd", "Screen shared has stopped");
                            } else {
                                reportErrorEventLogs("0000", "event_stop_screenshare_failed", "Screen shared failed", "Stop Screen shared failed");
                            }
                            if (mEnxScreenShareObserver != null) {
                                mEnxScreenShareObserver.onStoppedScreenShareACK(jsonObject);

                            }
                        } else {
                            // The observer receives the stream even when it had no view to tear
                            // down. An unknown id throws before the callback, and the exception is
                            // printed.
                            if (stream.mEnxPlayerView != null) {
                                stream.detachRenderer();
                                stream.mEnxPlayerView.removeStatsOverlayIcons();
                                stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                            }
                            if (mEnxScreenShareObserver != null) {
                                mEnxScreenShareObserver.onScreenSharedStopped(stream);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void triggerStreamingNotification(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveStreamingObserver != null) {
                        mEnxLiveStreamingObserver.onStreamingNotification(jsonObject);
                    }
                }
            });
        }
    }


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

    private void triggerBandwidthUpdate(final JSONArray bandwidthUpdates) {

        if (mActivity != null) {


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBandwidthObserver != null) {
                        mEnxBandwidthObserver.onBandWidthUpdated(bandwidthUpdates);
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
                                // down. A room error may have torn them down already.
                                if (mEnxRoomObserver != null)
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
        // The task delivers the text of this call, even when a later call replaces the field first.
        final String message = messageToUser;
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null && message != null) {
                        mEnxRoomObserver.onNotifyDeviceUpdate(message);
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
        // updated before the observer's callback runs. Without a published stream it is skipped.
        if (publishedStream != null) {
            publishedStream.hardMutedAudio(jsonMsg);
        }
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
        if (publishedStream != null) {
            publishedStream.hardUnMutedAudio(jsonMsg);
        }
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
        if (publishedStream != null) {
            publishedStream.hardMutedVideo(jsonMsg);
        }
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
        if (publishedStream != null) {
            publishedStream.hardUnMutedVideo(jsonMsg);
        }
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
                publishedStream.pc.setLocalDescription(pcObsPublish.getSdpObserver(), LocalSDPHashMap.get(""));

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
                JSONObject qualityEntry = bpsQualityMapTable.getJSONObject(i);
                if (qualityEntry.getInt("kbps") < bps) {
                    JSONObject resTable = qualityEntry.getJSONObject("resTable");
                    index = resTable.getInt("index");
                    // When isVideoResolution is set, the frame rate is capped at 23: a max of 30
                    // becomes 23, and a max of 15 stays 15.
                    if (isVideoResolution && qualityEntry.getJSONObject("fps").getInt("max") > 23) {
                        mFrameRate = 23;
                    } else {
                        mFrameRate = qualityEntry.getJSONObject("fps").getInt("max");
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
                        JSONObject firstResolution = res.getJSONObject(0);
                        height = firstResolution.getInt("height");
                        width = firstResolution.getInt("width");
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


    /**
     * Like the other trigger methods, this posts to the UI thread and checks the observer only
     * when the runnable runs, so setting or clearing it between posting and running decides
     * delivery.
     */
    private void triggerAcknowledgeDestroyInRoom(final JSONObject jsonObject) {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckDestroy(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeStreamingStartInRoom(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxLiveStreamingObserver!=null){
                        mEnxLiveStreamingObserver.onAckStartStreaming(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeStreamingStopInRoom(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxLiveStreamingObserver!=null){
                        mEnxLiveStreamingObserver.onAckStopStreaming(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeRoomSwitched(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxSwitchRoomObserver!=null){
                        mEnxSwitchRoomObserver.onAckSwitchedRoom(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerCanvasStarted(JSONObject jsonObject){
        try{
            // An unknown or missing streamId makes this lookup or the next line throw. The catch
            // below prints it, and the canvas observer is not called.
            final EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
            stream.setMediaType("");
            stream.setAudioOnlyStream(false);
            String canvasName = jsonObject.getString("name");
            stream.getAttributes().put("name",canvasName);
            stream.setName(canvasName);
            stream.setReasonForMuteVideo("");
            stream.setVideoAspectRatio("");

            // Stream fields change on the calling thread, but the player view is built only on the
            // UI thread and only while mActivity is set.
            if(mActivity!=null){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        {
                            if(stream.mEnxPlayerView==null) {
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);

                                // stasEnable is static and read when the runnable runs, so the
                                // stats overlay follows the setting at that moment, shared by
                                // every room.
                                if(stasEnable){
                                    enxPlayerView.createStatsOverlayIcons();
                                }else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }else{
                                // An existing view is released and dropped before the new one is
                                // attached, so the stream never keeps two renderers.
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView=null;
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);

                                if(stasEnable){
                                    enxPlayerView.createStatsOverlayIcons();
                                }else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                        }
                        // The observer runs after the renderer is attached, so it receives a
                        // stream that already has a view.
                        if(mEnxCanvasObserver!=null){
                            mEnxCanvasObserver.onCanvasStarted(stream);
                        }
                    }
                });
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void triggerCanvasStopped(final JSONObject jsonObject){
        // Looked up before the stream's own removal, which follows this event, can take it out.
        final EnxStream stream = mRemoteStream.get(jsonObject.optString("streamId"));
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // An unknown id is caught here and the observer is not told.
                        {
                            if(stream.mEnxPlayerView!=null) {
                                // The renderer is detached before its overlays are removed and the
                                // view released, and the reference is nulled so a later start
                                // builds a fresh view.
                                stream.detachRenderer();
                                stream.mEnxPlayerView.removeStatsOverlayIcons();
                                stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                            }
                        }
                        if(mEnxCanvasObserver!=null){
                            // canvasJsonObject is cleared only when a canvas observer is
                            // registered.
                            canvasJsonObject=null;
                            mEnxCanvasObserver.onCanvasStopped(stream);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same steps as triggerCanvasStarted, but the annotation observer is told instead.
     */
    private void triggerAnnotationStarted(JSONObject jsonObject){
        try{
            final EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
            stream.setMediaType("");
            stream.setAudioOnlyStream(false);
            String canvasName = jsonObject.getString("name");
            stream.getAttributes().put("name",canvasName);
            stream.setName(canvasName);
            stream.setReasonForMuteVideo("");
            stream.setVideoAspectRatio("");
            if(mActivity!=null){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        {
                            if(stream.mEnxPlayerView==null) {
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                                if(stasEnable){
                                    enxPlayerView.createStatsOverlayIcons();
                                }else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }else {
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView=null;
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                                if(stasEnable){
                                    enxPlayerView.createStatsOverlayIcons();
                                }else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                        }
                        if(mEnxAnnotationObserver!=null){
                            mEnxAnnotationObserver.onAnnotationStarted(stream);
                        }
                    }
                });
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same teardown as triggerCanvasStopped. canvasJsonObject is cleared only when an annotation
     * observer is registered.
     */
    private void triggerAnnotationStopped(final JSONObject jsonObject){
        // Looked up before the stream's own removal, which follows this event, can take it out.
        final EnxStream stream = mRemoteStream.get(jsonObject.optString("streamId"));
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        {
                            if(stream.mEnxPlayerView!=null) {
                                stream.detachRenderer();
                                stream.mEnxPlayerView.removeStatsOverlayIcons();
                                stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                            }
                        }
                        if(mEnxAnnotationObserver!=null){
                            canvasJsonObject = null;
                            mEnxAnnotationObserver.onAnnotationStopped(stream);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void triggerStatsSubscription(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxStatsObserver!=null){
                        // A null result from parseJsonStats means nothing is delivered for this
                        // event.
                        JSONObject jsonObj = parseJsonStats(jsonObject);
                        if (jsonObj!=null)
                            mEnxStatsObserver.onReceivedStats(jsonObj);
                    }
                }
            });
        }
    }

    private void triggerGenericEvents(final JSONObject jsonObject) {
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxAdvancedOptionsObserver!=null){
                        mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread and does nothing without a talker observer. A "result" key marks
     * an acknowledgement, and mEnableTalkerNotification decides whether it counts as subscribe or
     * unsubscribe. Without "result", only a "data" payload is handled. Any JSONException is
     * dropped silently.
     */
    private void triggerAckTalkerAndSpeakerNotification(JSONObject jsonObject){
        if(mEnxTalkerNotificationObserver!=null){
            try {
                if(jsonObject.has("result")) {
                    if(mEnableTalkerNotification){
                        JSONObject ackResult = jsonObject.getJSONObject("result");
                        if(ackResult.getString("msg").equalsIgnoreCase("Success")){
                            onAckSubscribeTalkerNotification(ackResult);
                            // eventState must be set by now. A null one throws
                            // NullPointerException, which the JSONException catch does not handle.
                            eventState.put("subscribe_talker_notofication", "subscribed_talker_notofication");

                        }else{
                            eventState.put("subscribe_talker_notofication", "subscribe_talker_notofication");
                        }
                    }else{
                        // A failed unsubscribe leaves eventState unchanged.
                        JSONObject ackResult = jsonObject.getJSONObject("result");
                        if(ackResult.getString("msg").equalsIgnoreCase("Success")){
                            onAckUnsubscribeTalkerNotification(ackResult);
                            eventState.put("subscribe_talker_notofication", "subscribe_talker_notofication");
                        }
                    }
                }else {
                    if(jsonObject.has("data")){
                        setandRemoveSpekerIconsforPlayer(jsonObject);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Icon changes run on the UI thread, and the speaker notification is sent from there after
     * them.
     */
    private void setandRemoveSpekerIconsforPlayer(final JSONObject jsonObject) {
        try{
            if(mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Log.d("Notification:", String.valueOf(jsonObject)+"======================================");
                            // Gathers every clientId under data[i].users[j]. Example: data
                            // [{users:[{clientId:"a"}]}] gives ["a"]. Stream "a" gets the audio
                            // overlay if its audio is inactive and loses it if active, and stream
                            // "b" loses it.
                            List<String> listUserid = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject element = jsonArray.getJSONObject(i);
                                if (element != null) {
                                    JSONArray users = element.getJSONArray("users");
                                    for (int j = 0; j < users.length();
                                         j++) {
                                        JSONObject user=users.getJSONObject(j);
                                        listUserid.add(user.getString("clientId"));
                                    }

                                }
                            }
                            // With no stored streams the icon pass is skipped, but the speaker
                            // notification still goes out.
                            if (storedActiveList != null && storedActiveList.size() > 0) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    EnxStream stream = storedActiveList.get(i);
                                    if (listUserid.contains(stream.mClientId)) {
                                        if(!stream.isAudioActive()) {
                                            if (stream.mEnxPlayerView != null) {
                                                stream.mEnxPlayerView.createAudioApiOverlayIcons();
                                            }
                                        }else{
                                            if (stream.mEnxPlayerView != null) {
                                                stream.mEnxPlayerView.removeAudioApiOverlayIcons();
                                            }
                                        }
                                    } else if(stream.mEnxPlayerView!=null){
                                        stream.mEnxPlayerView.removeAudioApiOverlayIcons();
                                    }
                                }
                            }
                            // Reached only if the whole payload parsed. A JSONException above
                            // skips both the icon update and this notification.
                            triggerSpeakerNotification(jsonObject);
                        } catch (JSONException e) {

                        }
                    }
                });
            }
        }catch(Exception e){

        }
    }

    private void triggerAckAddPinnedUser(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onAckPinUsers(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAckRemovePinnedUser(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onAckUnpinUsers(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAckAddSpotlightUser(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onAckAddSpotlightUsers(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAckRemoveSpotlightUser(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onAckRemoveSpotlightUsers(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerGetAdvancedOptions(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxAdvancedOptionsObserver!=null){
                        mEnxAdvancedOptionsObserver.onGetAdvancedOptions(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerRoleChanged(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onUserRoleChanged(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerRoomConnect(final JSONObject roomMetaData) {
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        // If the activity is finishing, the socket is closed and onRoomConnected
                        // is never called, so no stream gets subscribed.
                        if(mActivity != null && mActivity.isFinishing() ){
                            if(enxSignaling!=null){
                                enxSignaling.closeSocket();
                            }
                            System.out.print("Enablex  finish"+mActivity);
                        }else {
                            mEnxRoomObserver.onRoomConnected(EnxRoom.this, roomMetaData);
                            // The counter is reset after the observer returns and before
                            // subscribing, so each connect counts subscriptions from zero.
                            subscribedCount=0;
                            subscriberStreamCount =2;
                            subscribeAllStream(subscriberStreamCount, 0);
                        }
                    }
                }
            });
        }
    }

    private void triggerUserReconnectSuccess(final JSONObject roomMetaData) {
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // isSdkFirst is cleared and streams are resubscribed only when a reconnect
                    // observer is registered. Without one, a reconnect resubscribes nothing.
                    if(mEnxReconnectObserver!=null){
                        isSdkFirst = false;
                        mEnxReconnectObserver.onUserReconnectSuccess(EnxRoom.this, roomMetaData);
                        subscribedCount=0;
                        subscriberStreamCount =2;
                        subscribeAllStream(subscriberStreamCount, 0);
                    }
                }
            });
        }
    }
    /**
     * Worked example: with totalStreamSubscriberCount 3 and entries {success:s1}, {success:s2},
     * {fail:s3}, one success log gets "s1,s2", one error log gets "s3", and the list is cleared.
     */
    void sendStreamInfoToSignalingServer(boolean isSubscribed) throws JSONException {

        // Results pile up until exactly totalStreamSubscriberCount entries exist. Only then is the
        // batch reported and cleared, so earlier calls just add to the list.
        if(subscribeSuccessOrFailedStream.size() == totalStreamSubscriberCount){

            StringBuilder builderSucess = new StringBuilder();
            StringBuilder builderFail = new StringBuilder();
            String failedIds, successIds;
            if(isSubscribed) {
                for(int i = 0; i< subscribeSuccessOrFailedStream.size(); i++) {
                    if (subscribeSuccessOrFailedStream.get(i).has("success")) {
                        builderSucess.append(subscribeSuccessOrFailedStream.get(i).get("success"));
                        builderSucess.append(",");
                    }else{
                        builderFail.append(subscribeSuccessOrFailedStream.get(i).get("fail"));
                        builderFail.append(",");
                    }
                }
                // Every id was appended with a trailing comma, so dropping the last character
                // turns "s1,s2," into "s1,s2". With no entries of a kind, the fixed text is
                // assigned instead, and the check below then skips that log call.
                if (builderFail.length() > 0) {
                    builderFail.delete(builderFail.length() - 1, builderFail.length());
                    failedIds = builderFail.toString();
                }else{
                    failedIds = "subscribe failed:";
                }
                if(builderSucess.length() > 0){
                    builderSucess.delete(builderSucess.length()-1,builderSucess.length());
                    successIds = builderSucess.toString();
                }else{
                    successIds = "subscribe success:";
                }
                if(!successIds.equalsIgnoreCase("subscribe success:")) {
                    reportSuccessEventLogs("0000", "event_stream_subscribe_success","Stream Susbscribed with Stream ID"+successIds);
                }
                if(!failedIds.equalsIgnoreCase("subscribe failed:")) {
                    reportErrorEventLogs("0000", "event_stream_subscribe_failed", "Subscribe failed with Stream ID : " + failedIds);
                }

                // Clearing starts the next batch from zero so its size can again be compared with
                // totalStreamSubscriberCount.
                if(subscribeSuccessOrFailedStream.size()>0)
                subscribeSuccessOrFailedStream.clear();
                builderSucess.setLength(0);
                builderFail.setLength(0);
            } else {
                // Same grouping as the subscribe branch, but reported under the unsubscribe event
                // names.
                for(int i = 0; i< subscribeSuccessOrFailedStream.size(); i++) {
                    if (subscribeSuccessOrFailedStream.get(i).has("success")) {
                        builderSucess.append(subscribeSuccessOrFailedStream.get(i).get("success"));
                        builderSucess.append(",");
                    }else{
                        builderFail.append(subscribeSuccessOrFailedStream.get(i).get("fail"));
                        builderFail.append(",");
                    }
                }
                if (builderFail.length() > 0) {
                    builderFail.delete(builderFail.length() - 1, builderFail.length());
                    failedIds = builderFail.toString();
                }else{
                    failedIds = "subscribe failed:";
                }
                if(builderSucess.length() > 0){
                    builderSucess.delete(builderSucess.length()-1,builderSucess.length());
                    successIds = builderSucess.toString();
                }else{
                    successIds = "subscribe success:";
                }

                if(!successIds.equalsIgnoreCase("subscribe success:")) {
                    reportSuccessEventLogs("0000", "event_stream_unsubscribe_success", "Stream unsusbscribed with Stream ID:" + successIds);
                }
                if(!failedIds.equalsIgnoreCase("subscribe failed:")) {
                    reportErrorEventLogs("0000", "event_stream_unsubscribe_failed", "UnSubscribed Failed for Stream ID " + failedIds);
                }

                if(subscribeSuccessOrFailedStream.size()>0)
                    subscribeSuccessOrFailedStream.clear();
                builderSucess.setLength(0);
                builderFail.setLength(0);
            }

        }
    }

    private void triggerSubscribedStream(final EnxStream enxStream) {
        if(mActivity!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", enxStream.getId());
                // The result is recorded on the calling thread before the UI hop, so the batch
                // grows even when no room observer is registered. A JSONException from reporting
                // is printed and the observer is still notified.
                subscribeSuccessOrFailedStream.add(jsonObject);
                sendStreamInfoToSignalingServer(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxUtilityManager.d(EnxConstant.LogId, "stream return to user for rendering");
                        mEnxRoomObserver.onSubscribedStream(enxStream);
                    }
                }
            });
        }
    }

    private void triggerUnSubscribedStream(final EnxStream enxStream) {
        if(mActivity!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", enxStream.getId());
                // Unsubscribe results go into the same list as subscribe results, so one batch can
                // hold both.
                subscribeSuccessOrFailedStream.add(jsonObject);
                sendStreamInfoToSignalingServer(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUnSubscribedStream(enxStream);
                    }
                }
            });
        }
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
            mEnxAsideRoomObserver = enxAsideRoomObserver;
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
                    mergeRoom.joinAsideRoom(mActivity, token, mRoomoInfo, mEnxRoomObserver, mEnxStreamObserver, mEnxAsideRoomObserver);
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
    protected EnxStream setUpPublishInfo(JSONObject publishStreamInfo, EnxStream enxStream, MediaStream lcMediaStream, PeerConnectionFactory peerConnectionFactory, AudioSource aAudioSource, VideoSource videoSource) {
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
            if (videoSource != null) {
                mVideoSource = videoSource;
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
                            reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "video permission denied");
                            setEnxStreamEventError("Camera  Access denied", 5018, "Failed to get Camera Access to initiate local stream");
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

                    // isVideoResolution must be parsed before this point. A requested rate above
                    // 30 is replaced, not rejected: with isVideoResolution false, 31 becomes 25.
                    // Rates up to 30 are kept as given.
                    if (mPublishStreamInfo.has("framerate")) {
                        mFrameRate = mPublishStreamInfo.getInt("framerate");
                        if (mFrameRate > 30) {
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
                            JSONObject rtmpDetails = new JSONObject();
                            rtmpDetails.put("rtmpUrl", "");
                            // This writes rtmpDetails into the caller's own JSONObject, so the
                            // caller sees the added key after the call.
                            jsonObject.put("rtmpDetails", rtmpDetails);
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
    public void onAcknowledgeLiveRecordingStart(Object... args) {
        try {
            // Signalling callbacks carry the payload in the first argument, or in the second when
            // the first is null. A cast or index failure is caught and printed.
            if (args[0] != null) {
                trigerStartLiveRecordingACK((JSONObject) args[0]);
            } else {
                trigerStartLiveRecordingACK((JSONObject) args[1]);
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
    public void onAcknowledgeLiveRecordingStop(Object... args) {
        try {
            if (args[0] != null) {
                trigerStoptLiveRecordingACK((JSONObject) args[0]);
            } else {
                trigerStoptLiveRecordingACK((JSONObject) args[1]);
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
    public void onLiveRecordingNotification(Object... args) {
        try {
            if (args[0] != null) {
                triggetLiveRecordingNotification((JSONObject) args[0]);
            } else {
                triggetLiveRecordingNotification((JSONObject) args[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomliverecordOn(Object... args) {
        try {
            if (args[0] != null) {
                triggerRoomLiveRecordingON((JSONObject) args[0]);
            } else {
                triggerRoomLiveRecordingON((JSONObject) args[1]);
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
            JSONObject roomInfo = roomMetadata.getJSONObject("room");
            JSONObject roomSettings = roomInfo.getJSONObject("settings");
            if (roomSettings.has("screen_share_override")) {
                return roomSettings.getBoolean("screen_share_override");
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

    /**
     * Drives one stream's offer. It creates the offer, applies it locally, sends it over
     * signaling, and handles the server ack for the channel given at construction.
     * <p>
     * The channel names are compared ignoring case. Any channel other than these four is
     * handled as a subscription.
     * <p>
     * A missing stream counts as remote.
     * <p>
     * No offer is created without a peer connection, without constraints, or once ICE is
     * CLOSED. In that case nothing is retried.
     * <p>
     * Only the first offer is ever kept. mLocalSdp is set only once iceReady() has run, so
     * an offer created before that is still applied locally, but onSetSuccess then returns
     * early and nothing is sent.
     * <p>
     * The offer is rewritten with the server's max video bandwidth and stored under the
     * stream's current id. Before the server ack that id may still be the pre-ack value,
     * so entries can share a key.
     * <p>
     * setLocalDescription is skipped once ICE has FAILED. No local description is set and
     * nothing is sent.
     * <p>
     * A set failure ends the subscribe wait. If a local description exists it is logged;
     * otherwise the remote one is logged.
     * <p>
     * onSetSuccess also fires after a remote answer is set. Sending only while there is no
     * remote description means the offer goes out once, right after the local description
     * is applied.
     * <p>
     * Records the failure in three places: the server log event, error 5014, and a {"fail":
     * id} entry. That entry is sent with the stream info.
     * <p>
     * The ack handler branches on the original channel name. The socket event itself is only
     * ever "publish" or "subscribe".
     * <p>
     * Any result other than "0" ends the publish. subscribedDone is set, error
     * 5013 is reported, and no id is assigned.
     * <p>
     * Video mute is signalled first. Then the local audio track is muted if
     * the room started muted, and only then is audio mute signalled.
     * <p>
     * The server-assigned id replaces the local one on both publishedStream
     * and mStream, so mLocalStream and later signaling use the server id.
     * <p>
     * The stream is registered under the server id only after a successful
     * ack, so failed publishes never appear in mLocalStream.
     * <p>
     * mLocalSdp holds the offer as created, before modifySDP, so the
     * bandwidth rewrite is applied again here to the text sent with the
     * server-assigned stream id.
     * <p>
     * These channels send mLocalSdp as created, without the bandwidth rewrite
     * used for "publish".
     * <p>
     * Every subscribe ack is counted, failed ones included, so batching keeps
     * moving. When the count reaches the current batch end, the end grows by two
     * and the next batch is requested. For example, with the end at 2 and the
     * second ack in, the call is subscribeAllStream(4, 2).
     * <p>
     * Once every entry in streams has been acked, a single delayed check runs. It
     * fires only when subscribeReadyTimer exists.
     * <p>
     * After 30 seconds, treat streams that are still not ready as failed
     * <p>
     * If the ready count matches the stream count, the timer is
     * cancelled and dropped. Otherwise one subscribeFailed() is
     * reported for this observer's stream only, not one per
     * missing stream.
     * <p>
     * A missing or null ack body counts as a failure, just like a non-"0" result.
     * <p>
     * Publish-like channels build the offer with "media_engine" and subscriptions with null. A
     * null offer means nothing is sent and no ack will arrive.
     * <p>
     * shareMetadata is attached only for screenshare with options set. If adding
     * it fails, the offer is still sent without it.
     */
    private class VCXSdpObserver implements SdpObserver {

        final EnxStream mStream;
        SessionDescription mLocalSdp = null;

        boolean mIsPublish = false;

        String mSignalChannel = "subscribe";
        boolean mIceReady = false;

        VCXSdpObserver(EnxStream stream, String signalChannel) {
            mStream = stream;
            
            
            if (signalChannel.equalsIgnoreCase("publish") ||
                    signalChannel.equalsIgnoreCase("annotation") ||
                    signalChannel.equalsIgnoreCase("canvas")||
                    signalChannel.equalsIgnoreCase("screenshare")) {
                mIsPublish = true;
            } else {
                mIsPublish = false;
            }
            mSignalChannel = signalChannel;
        }

        public boolean isLocal() {
            
            return mStream == null ? false : mStream.isLocal();
        }

        public void iceReady() {
            mIceReady = true;
            startConnecting();
        }

        
        private void startConnecting() {
            if (mStream.pc != null &&
                    mStream.sdpConstraints() != null
                    && mStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED)  {
                mStream.pc.createOffer(this, mStream.sdpConstraints());
            }
        }

        @Override
        public void onCreateFailure(final String error) {
            mEnxUtilityManager.d(EnxConstant.LogId,"SdpObserver#onCreateFailure: " + error);
        }

        @Override
        public void onCreateSuccess(SessionDescription localSdp) {
            
            
            
            if (mLocalSdp != null)
                return;
            if (mIceReady == true)
                mLocalSdp = localSdp;
            if(mStream.getId().equalsIgnoreCase("")) {
                int maxLayer = mMaxVideoLayers;
            }
            
            
            
            localSdp = modifySDP(localSdp, null,String.valueOf(mServerMaxVideoBW));
            LocalSDPHashMap.put(mStream.getId(), localSdp);

            
            
            if (mStream.pc != null && (mStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.FAILED)) {
                mStream.pc.setLocalDescription(this, localSdp);
            }
        }

        @Override
        public void onSetFailure(String error) {
            
            
            subscribedDone = true;
            if ((mStream.pc != null) && (mStream.pc.getLocalDescription() != null)) {
                reportErrorEventLogs("0000", "event_set_local_description", "Failed to setting local description",
                        mStream.pc.getLocalDescription().type,
                        mStream.pc.getLocalDescription().description);
            } else if ((mStream.pc != null) && (mStream.pc.getRemoteDescription() != null)) {
                reportErrorEventLogs("0000", "event_set_remote_description", "Failed to setting remote description",
                        mStream.pc.getRemoteDescription().type,
                        mStream.pc.getRemoteDescription().description);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "#onSetSdpObserverFailure: " + mStream.getId() + ": " + error);
        }

        @Override
        public void onSetSuccess() {
            
            
            
            if (mLocalSdp == null)
                return;
            if (mStream.pc.getRemoteDescription() == null) {
                mEnxUtilityManager.d(EnxConstant.LogId,"onSetSuccess for sending local description" + mStream.getId());
                sendLocalDescription();
            }
        }

        
        private void subscribeFailed () {
            if (enxSignaling != null) {
                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamSusbscribeFailed(EnxRoom.this, sendNegotiatedCodec(), mStream.getId(),
                        googRemoteAddress, googLocalAddress, externalIp));
            }
            mEnxUtilityManager.d(EnxConstant.LogId,"Stream " + mStream.getId() + " subscribed failed");
            reportEventError("Failed to subscribe", 5014,
                    "Subscribing to a Remote Stream has failed");
            JSONObject subscribefail = new JSONObject();
            try {
                subscribefail.put("fail", mStream.getId());
                subscribeSuccessOrFailedStream.add(subscribefail);
                sendStreamInfoToSignalingServer(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        
        private Ack onAcknowledgeSDPPacket = new Ack() {
            @Override
            public void call(Object... args) {
                mEnxUtilityManager.d(EnxConstant.LogId,"SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + args.toString());
                if (mSignalChannel.equalsIgnoreCase("publish")) {
                    try {
                        JSONObject signalBody = (JSONObject) args[0];
                        
                        
                        if(!signalBody.getString("result").equalsIgnoreCase("0")) {
                            subscribedDone = true;
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamPublishFailed(EnxRoom.this, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                            }
                            reportEventError(signalBody.optString("msg"), 5013,
                                    "Publishing Local Stream has failed");
                            return;
                        }
                        
                        
                        if (mVideoMuted && enxSignaling != null) {
                            enxSignaling.muteSelfVideo();
                        }
                        if (mAudio && mAudioMuted) {
                            eventState.put("self_mute_audio", "self_mute_audio");
                            publishedStream.muteAudio(false);
                        }
                        if (mAudioMuted && enxSignaling != null) {
                            enxSignaling.muteSelfAudio();
                        }
                        
                        
                        localStreamID = signalBody.getString("id");
                        if (mIsPublish) {
                            publishedStream.setId(localStreamID);
                            mStream.setId(localStreamID);
                            if ((lMS != null) && (mStream.getMedia() == null)) {
                                publishedStream.setMedia(lMS);
                                mStream.setMedia(lMS);
                            }

                            
                            
                            mLocalStream.put(localStreamID, mStream);
                            JSONObject messageJSON = new JSONObject();
                            messageJSON.put("streamId", localStreamID);
                            JSONObject msgJSON = new JSONObject();
                            msgJSON.put("type", "offer");
                            
                            
                            
                            msgJSON.put("sdp", modifySDP(mLocalSdp, null,String.valueOf(mServerMaxVideoBW)).description);
                            messageJSON.put("msg", msgJSON);
                            mEnxUtilityManager.d(EnxConstant.LogId,"SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                            if (enxSignaling != null) {
                                enxSignaling.emitEvent("signaling_message", messageJSON, null);
                            }
                            updateBitRate(mServerMaxVideoBW);
                        }

                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId,"SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (mSignalChannel.equalsIgnoreCase("annotation")) {
                    try {
                        JSONObject signalBody = (JSONObject) args[0];
                        if (!signalBody.getString("result").equalsIgnoreCase("0")) {
                            eventState.put("annotations", "annotations");
                            reportEventError("Failed to start Annotation", 5109, "Failed to publish annotation Stream");
                            return;
                        }

                        String streamId = signalBody.getString("id");
                        canvasStream.setId(streamId);
                        mStream.setId(streamId);

                        if ((canvasMediaStream != null) && (mStream.getMedia() == null)) {
                            canvasStream.setMedia(canvasMediaStream);
                            mStream.setMedia(canvasMediaStream);
                        }

                        mLocalStream.put(streamId, mStream);
                        JSONObject messageJSON = new JSONObject();
                        messageJSON.put("streamId", streamId);
                        JSONObject msgJSON = new JSONObject();
                        msgJSON.put("type", "offer");
                        
                        
                        msgJSON.put("sdp", mLocalSdp.description);
                        messageJSON.put("msg", msgJSON);
                        mEnxUtilityManager.d(EnxConstant.LogId,"SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                        if (enxSignaling != null) {
                            enxSignaling.emitEvent("signaling_message", messageJSON, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mSignalChannel.equalsIgnoreCase("canvas")) {
                    try {
                        JSONObject signalBody = (JSONObject) args[0];
                        if (!signalBody.getString("result").equalsIgnoreCase("0")) {
                            eventState.put("annotations", "annotations");
                            reportEventError("Failed to start Annotation", 5110, "Failed to publish annotation Stream");
                            return;
                        }

                        String streamId = signalBody.getString("id");
                        canvasStream.setId(streamId);
                        mStream.setId(streamId);

                        if ((canvasMediaStream != null) && (mStream.getMedia() == null)) {
                            canvasStream.setMedia(canvasMediaStream);
                            mStream.setMedia(canvasMediaStream);
                        }

                        mLocalStream.put(streamId, mStream);
                        JSONObject messageJSON = new JSONObject();
                        messageJSON.put("streamId", streamId);
                        JSONObject msgJSON = new JSONObject();
                        msgJSON.put("type", "offer");
                        msgJSON.put("sdp", mLocalSdp.description);
                        messageJSON.put("msg", msgJSON);
                        mEnxUtilityManager.d(EnxConstant.LogId,"SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                        if (enxSignaling != null) {
                            enxSignaling.emitEvent("signaling_message", messageJSON, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mSignalChannel.equalsIgnoreCase("screenshare")) {
                    try {
                        JSONObject signalBody = (JSONObject) args[0];
                        if (!signalBody.getString("result").equalsIgnoreCase("0")) {
                            eventState.put("annotations", "annotations");
                            reportEventError("Failed to start Annotation", 5110, "Failed to publish annotation Stream");
                            return;
                        }

                        String streamId = signalBody.getString("id");
                        canvasStream.setId(streamId);
                        mStream.setId(streamId);

                        if ((canvasMediaStream != null) && (mStream.getMedia() == null)) {
                            canvasStream.setMedia(canvasMediaStream);
                            mStream.setMedia(canvasMediaStream);
                        }

                        mLocalStream.put(streamId, mStream);
                        JSONObject messageJSON = new JSONObject();
                        messageJSON.put("streamId", streamId);
                        JSONObject msgJSON = new JSONObject();
                        msgJSON.put("type", "offer");
                        msgJSON.put("sdp", mLocalSdp.description);
                        messageJSON.put("msg", msgJSON);
                        mEnxUtilityManager.d(EnxConstant.LogId,"SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                        if (enxSignaling != null) {
                            enxSignaling.emitEvent("signaling_message", messageJSON, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    
                    
                    
                    
                    subscribedCount += 1;
                    if (subscriberStreamCount == subscribedCount) {
                        int previousBatchEnd = subscriberStreamCount;
                        subscriberStreamCount += 2;
                        subscribeAllStream(subscriberStreamCount, previousBatchEnd);
                    }
                    
                    
                    if (subscribedCount == streams.length()) {
                        subscribedDone = true;
                        if (subscribeReadyTimer != null) {
                            
                            subscribeReadyTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    
                                    
                                    
                                    
                                    if (subscribedReady == streams.length()) {
                                        if (subscribeReadyTimer != null) {
                                            subscribeReadyTimer.cancel();
                                            subscribeReadyTimer = null;
                                        }
                                    } else {
                                        subscribeFailed();
                                    }
                                }
                            }, 30000);
                        }
                    }
                    
                    if ((args.length > 0) && (args[0] != null)) {
                        JSONObject signalBody = (JSONObject) args[0];
                        try {
                            if (signalBody.getString("result").equalsIgnoreCase("0")) {
                                mEnxUtilityManager.d(EnxConstant.LogId,"Stream " + mStream.getId() + " subscribe acknowledged");
                            } else {
                                subscribeFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        subscribeFailed();
                    }
                }
            }
        };

        
        void sendLocalDescription() {
            JSONObject msgJSON = null;
            if (mIsPublish) {
                msgJSON = mStream.toJsonOffer("media_engine");
            } else {
                msgJSON = mStream.toJsonOffer(null);
            }
            if (msgJSON == null) {
                return;
            }
            mEnxUtilityManager.d(EnxConstant.LogId,"SdpObserver#sendLocalDescription; to: " + mSignalChannel + "; msg: " + msgJSON.toString());
            if (enxSignaling != null) {
                if (mSignalChannel.equalsIgnoreCase("publish") ||
                        mSignalChannel.equalsIgnoreCase("annotation") ||
                        mSignalChannel.equalsIgnoreCase("canvas") ||
                        mSignalChannel.equalsIgnoreCase("screenshare")) {
                    
                    
                    if(mSignalChannel.equalsIgnoreCase("screenshare")){
                        if(shareScreenOPtions != null){
                            try {
                                msgJSON.put("shareMetadata",shareScreenOPtions);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    enxSignaling.sendSDPSocket("publish",
                            msgJSON, onAcknowledgeSDPPacket, "");
                } else {
                    enxSignaling.sendSDPSocket("subscribe",
                            msgJSON, onAcknowledgeSDPPacket, "");
                }
            }
        }
    }

    /**
     * There is one observer per peer connection. It ties WebRTC callbacks to the stream mStream and
     * forwards ICE readiness to mSdpObserver.
     * <p>
     * Set for both FAILED and DISCONNECTED, although only FAILED triggers recovery.
     * <p>
     * During a network switch the room reconnects at once, and the stream is not
     * recorded in mFailedStreams.
     * <p>
     * Retry after a delay: reconnect the room if many streams failed, else retry this stream alone
     * <p>
     * Integer division sets the threshold, and only failures not yet retried count. With 10
     * remote streams it is 5, so 6 failed streams take the room reconnect branch and 5 take the
     * per-stream retry. With 1 remote stream it is 0, so its failure reconnects the room.
     * <p>
     * Streams with ids longer than four characters are published
     * again; shorter ids are subscribed again.
     * <p>
     * Reported on every FAILED event, whichever recovery branch was taken.
     * <p>
     * The candidate is the connection's own: it is only sent over signaling.
     * <p>
     * A non-empty id must parse as an integer. If it does not, the exception goes to
     * the catch below and this candidate is never sent.
     * <p>
     * The string form of the candidate starts with "audio:0:" or "video:1:", and that
     * prefix is rewritten to "a=". Other mid and index pairs are sent unchanged.
     * <p>
     * The candidate is dropped silently when there is no signaling channel. The ack
     * ignores the reply.
     * <p>
     * iceReady fires on the first candidate. It can fire again when gathering
     * completes, so it may run twice per connection.
     * <p>
     * publishDone and the advanced options only change when an observer is
     * registered.
     * <p>
     * The callback is posted to the UI thread and skipped when no activity is
     * attached.
     * <p>
     * Delivers the room's publishedStream field, not mStream.
     * <p>
     * The flag is set before the call so that setLocalOptions runs at most
     * once.
     */
    private class MyPcObserver implements PeerConnection.Observer {

        private VCXSdpObserver mSdpObserver;
        private boolean isStartCall = false;
        private EnxStream mStream;
        private boolean isPublishing;
        PeerConnection peerConnection;

        public MyPcObserver(VCXSdpObserver observer, EnxStream stream, boolean isPublish, PeerConnection pc) {
            mSdpObserver = observer;
            this.mStream = stream;
            isPublishing = isPublish;
            peerConnection = pc;
        }

        public VCXSdpObserver getSdpObserver() {
            return mSdpObserver;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onSignalingChange: Stream " + mStream.getId() + ":" + signalingState);
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceRemoveStream: Stream " + mStream.getId() + ":" + stream);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceGatheringState: Stream " + mStream.getId() + ":" + newState);
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                mSdpObserver.iceReady();
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceConnectionState: Stream " + mStream.getId() + ":" + newState.toString());

            if (newState == PeerConnection.IceConnectionState.FAILED
                    || newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                
                subscribedDone = true;
                if (newState == PeerConnection.IceConnectionState.FAILED) {
                
                
                if (isNetworkSwitch) {
                    Log.i("fdasds","g"+mFailedStreams.size());
                    onReconnect("onIceConnectionChange","Media connection failure");
                } else {
                    mFailedStreams.add(mStream);
                    Log.i("fdasds","g"+mFailedStreams.size());
                    
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            
                            
                            
                            
                            if(( mRemoteStream.size()/2) < mFailedStreams.size()){
                                onReconnect("onIceConnectionChange","Media connection failure");
                            } else {
                                
                                
                                if (mStream.getId().length() > 4) {
                                    doPublish(mStream, "publish");
                                } else {
                                    doSubscribe(mStream, "subscribe");
                                }
                                // A retried stream no longer counts as failed; a room reconnect
                                // clears them all once it is done.
                                mFailedStreams.remove(mStream);
                            }

                        }
                    }, 2000);
                }
                    
                    reportErrorEventLogs("1145", "event_ice_failed", "IceConnectionState failed:", "IceConnectionState: Stream " + mStream.getId() + ":" + newState.toString());
                }
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceConnectionReceiving changed to: Stream " + mStream.getId() + ":" + receiving);
        }

        @Override
        public void onIceCandidate(final IceCandidate iceCandidate) {

            try {

                mEnxUtilityManager.d(EnxConstant.LogId, "Sending Signaling_Message: Stream " + mStream.getId() + ": " + iceCandidate.toString());

                JSONObject signalingMessage = new JSONObject();
                
                
                if (this.mSdpObserver.mStream.getId().equalsIgnoreCase("")) {
                    signalingMessage.put("streamId", "");
                } else {
                    signalingMessage.put("streamId", Integer.parseInt(this.mSdpObserver.mStream.getId()));
                }

                JSONObject msg = new JSONObject();
                signalingMessage.put("msg", msg);
                msg.put("type", "candidate");
                JSONObject candidate = new JSONObject();
                msg.put("candidate", candidate);
                candidate.put("sdpMid", iceCandidate.sdpMid);
                candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                String sdp = iceCandidate.toString();
                
                
                if (sdp.contains("audio:0:")) {
                    sdp = sdp.replace("audio:0:", "a=");
                } else if (iceCandidate.toString().contains("video:1:")) {
                    sdp = sdp.replace("video:1:", "a=");
                }
                candidate.put("candidate", sdp);

                
                
                if (enxSignaling != null) {
                    enxSignaling.sendSDPSocket("signaling_message", signalingMessage, new Ack() {
                        @Override
                        public void call(Object... args) {

                        }
                    }, "");
                }
                
                
                if (!isStartCall) {
                    isStartCall = true;
                    this.mSdpObserver.iceReady();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceCandidateRemoved: Stream " + mStream.getId()  + ": " + iceCandidates.toString());
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            mEnxUtilityManager.d(EnxConstant.LogId, "DataChannel: Stream " + mStream.getId()  + ": " + dataChannel);
        }

        @Override
        public void onAddStream(MediaStream stream) {
            if (this.mSdpObserver.isLocal()) {
                if (mStream != null) {

                    reportSuccessEventLogs("0000", "event_stream_publish_success", "Published local stream success");
                    if(recorder != null) {
                        recorder.start();
                    }
                    isPublish = true;
                    
                    
                    if(mEnxRoomObserver!=null){
                        publishDone = true;

                        
                        
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    
                                    mEnxRoomObserver.onPublishedStream(publishedStream);
                                }
                            });
                        }
                        if (isAdvancedOptions && !isAdvanceOptionSetting) {
                            
                            
                            isAdvanceOptionSetting = true;
                            setLocalOptions();
                        }
                    }
                }
            } else {
                if (mStream != null) {
                    mStream.setMedia(stream);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Subscriber added");
                    triggerMediaAvailable(mStream);
                }
            }
        }

        @Override
        public void onRenegotiationNeeded() {
            mEnxUtilityManager.v(EnxConstant.LogId, "Renegotiation Needed");
        }
    }
}
