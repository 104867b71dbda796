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

public class EnxRoom implements EnxSignalingObserver {

    /**
     * Set per class, not per room, so every EnxRoom in the process sees the same value.
     */
    protected static boolean eventTalkerEnable;
    protected static boolean stasEnable;
    /**
     * Shared by all rooms in the process. init() waits on it before touching any state.
     */
    private static Object sVcLock = new Object();
    private JSONObject screenSharedJsonObject;
    protected volatile Activity mActivity;
    private EnxSignaling enxSignaling;
    private EnxUtilityManager mEnxUtilityManager;


    private PeerConnection pc_local;
    private PeerConnection pc_local_canvas;

    private String clientName;
    private String mToken;
    private String currentNetwork;
    private String previousNetwork;
    private MediaStream lMS;
    private HashMap<String, MyPcObserver> pcObserverHashMap;
    private SessionDescription localAnswerSdp;
    private EnxStream localAnswerStream;
    private HashMap<String, String> storedProcessFloorRequest;

    private Timer networkTimer;
    private boolean isNetworkSwitch;

    private List<JSONObject> availableFilesJSON;
    private List<JSONObject> uploadsInProgress;
    private List<JSONObject> downloadInProgress;
    private JSONObject fileObject;
    protected JSONObject eventState;
    private JSONArray serverAdvancedOptions;
    private JSONArray localAdvancedOptions;
    private String changedPayload;

    private String publisherName;
    private int attachRendererIndex = 0;
    protected String isPlayerViewReturns = "list";
    private int timeCount = 0;
    private int userTime = 45;
    private boolean isAdvancedOptions = false;
    private boolean isAdvanceOptionSetting = false;
    private SurfaceTextureHelper surfaceTextureHelper = null;
    private boolean updateConfigureOption;
    private boolean roomError = false;
    private boolean isAllUploadCancelled = false;
    private boolean isAllDownloadCancelled = false;
    private boolean proximitySensor = false;
    private boolean rooomLock = false;
    private boolean isSdkFirst = false;
    private String roomDisconnected = "Room Disconnected";
    private int fileIndex = 0;
    private String messageToUser = "";
    private int speechDetectedCount = 0;
    private int noiseDetectedCount = 0;
    private int baseforSpeech = 3;
    private int baseforNoise = 4;
    private int exponentForSpeechDedector = 2;
    private long resultForSpeechDedector = 1;
    private int exponentForNoiseDedector = 2;
    private long resultForNoiseDedector = 1;
    private boolean reconnect_Flag_SelfMute = false;
    private boolean moderatorHardMuteActiveState;
    private String processClientId;
    private int subscriberStreamCount = 0;
    private List<JSONObject> subscribeSuccessOrFailedStream = new ArrayList<>();
    int totalStreamSubscriberCount = 0;

    private ConcurrentHashMap<String, EnxStream> mRemoteStream;
    private ConcurrentHashMap<String, EnxStream> mLocalStream;
    private List<EnxStream> mFailedStreams = new ArrayList<>();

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
     */
    private EnxVadConfig.SampleRate DEFAULT_SAMPLE_RATE = EnxVadConfig.SampleRate.SAMPLE_RATE_16K;
    private EnxVadConfig.FrameSize DEFAULT_FRAME_SIZE = EnxVadConfig.FrameSize.FRAME_SIZE_160;
    private EnxVadConfig.Mode DEFAULT_MODE = EnxVadConfig.Mode.VERY_AGGRESSIVE;
    private int DEFAULT_SILENCE_DURATION = 500;
    private int DEFAULT_VOICE_DURATION = 500;

    private EnxRtc enxRtc;
    private Timer reConnectTimer;
    private boolean disconnectingState;
    private Timer disconnectingTimer;
    private int closePeersDuringReconnect;

    private WindowManager wm;
    private boolean roomScreenShareEnable;

    private PeerConnectionFactory sFactory;
    private PeerConnectionFactory.Options options = null;
    private String googLocalAddress = "";
    private String googRemoteAddress = "";
    private String externalIp = "";

    private String loggingVideoCodecName = "";

    protected static boolean mEnableTalkerNotification;
    private EnxMergeRoom mergeRoom;

    // Remote Stream Event Listner
    private EnxRemoteStreamMediaObserver mEnxRemoteStreamMediaObserver;

    /**
     * Volatile, so a thread that reads the field sees the latest list reference assigned to it.
     */
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<>();
    private String mStunServerUrl;

    protected JSONObject mPlayerConfiguration;

    private String mClientId;
    private String mRoomId;
    private JSONObject mRoomoInfo;
    private String localStreamID;
    /**
     * Starts as "kUninitialized". init() moves it to "kDisconnected", and it is volatile so other
     * threads see the change.
     */
    private volatile String mState = "kUninitialized";
    private String mMode;

    private boolean isSetTokenCalled = false;
    protected boolean isVideoMute = false;

    protected boolean isChatOnly;
    private GridLayoutManager mGridLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;

    List<JSONObject> userData;
    private EnxBatteryLevelReceiver mEnxBatteryLevelReceiver;

    private HashMap<String, SessionDescription> LocalSDPHashMap = new HashMap<>();

    private boolean isLeaderView;

    private String quality;
    private int subscribedCount = 0;

    private RecyclerView mRecyclerView;

    private EnxScreenShareObserver mEnxScreenShareObserver;

    private Timer publishTimer, subscribeTimer,subscribeReadyTimer;
    private int subscribedReady = 0;
    private boolean subscribedDone = false;
    private boolean publishDone = false;
    protected AudioTrack mAudioTrack;

    /**
     * Fallback wake-lock level. init() replaces it with the value read from PowerManager and keeps
     * this value only when that lookup throws.
     */
    private int field = 0x00000020;
    private int talkerCountByUser=-1;
    private boolean isSetTalkerCheck;

    //Add Multiple Talker audio observer
    private EnxTalkerNotificationObserver mEnxTalkerNotificationObserver;
    private EnxTalkerObserver mEnxTalkerObserver;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxRoomMuteUserObserver enxRoomMuteUserObserver;

    private EnxNetworkObserever mEnxNetworkObserver;      //Listener

    private Timer statsTimer;
    private EnxStatsObserver mEnxStatsObserver;

    private EnxBandwidthObserver mEnxBandwidthObserver;

    private List<EnxStream> activeTalkerList;

    private EnxOutBoundCallObserver mEnxOutBoundCallObserver;


    private PowerManager mPowerManager;
    private PowerManager.WakeLock wl;

    private EnxAsideRoomObserver mEnxAsideRoomObserver;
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
    private int videoTalkerCount;

    RelativeLayout layoutMostActiveTalker, rootLayout;

    protected boolean isForceTurn;

    private HashMap<Integer, Integer> constantBandwidthPool;

    private HashMap<String, PeerConnection> peerConnectionHashMap;

    private EnxAnnotationBar mEnxAnnotationSharingBar;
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
    private VideoSource mVideoSource;
    private int mFrameRate;
    private int mMaxHeight;
    private int mMaxHeightSupported;
    private int mMaxVideoLayers;
    private int mMaxWidth;
    private int mMaxWidthSupported;
    private int mMinHeight;
    private int mMinHeightSupported;
    private int mMinWidth;
    private int mMinWidthSupported;

    protected JSONObject subscriptionJsonObject;

    private boolean localCanvasStarted;

    private EnxCanvasObserver mEnxCanvasObserver;
    private EnxAnnotationFragment mEnxScreensharingFragment;

    protected boolean isFirstTimemaxTalkerCount=false;

    private JSONObject canvasJsonObject;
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

    private EnxFacialExpression enxFacialExpression;
    private EnxFacialExpressionObserver mEnxFacialExpressionObserver;
    private Timer facialExpressionTimer;
    protected HashMap<String, Boolean> facialExpressionMap = new HashMap<>();



    CapturerObserver capturerObserver;
    protected boolean isAudioOnlyRoom;
    protected boolean appIsInBackground;
    private int mSelfMaxBW;
    private int mServerMaxVideoBW;
    private String mVideoQuality;

    private JSONArray streams;
    private JSONArray userList;
    Timer userDataTimer;
    private JSONObject videoBitrateQualityMap;
    private EnxStream publishedStream;
    int statsbitrate;
    private Bitmap bitmap;

    long start;
    List<String> clientList =new ArrayList<>();

    private EnxActiveTalkerViewObserver mEnxActiveTalkerViewObserver;
    private EnxActiveTalkerLeaderObserver mEnxActiveTalkerLeaderObserver;
    private EnxActiveTalkerListObserver mEnxActiveTalkerListObserver;

    private String defaultPayload;
    private String videoQualityForTalker="Auto";
    private String videoQualityForCanvas="HD";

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
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Screen share capture callbacks
    EnxAnnotationFragment.ScreenSharingListener screenshareListener = new EnxAnnotationFragment.ScreenSharingListener() {
        @Override
        public void onScreenCapturerReady(Intent intent, int resultCode) {
            startScreenSharePublisher(intent, resultCode);
        }

        @Override
        public void onError(String error) {
            // A failure to record the state is only printed, so the error report below is still
            // reached.
            try {
                eventState.put("annotations", "annotations");
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportEventError("Screen Share Access denied", 5093, "Screen Share Access denied");
        }
    };

    // Annotation capture callbacks
    EnxAnnotationFragment.ScreenSharingListener screenListener = new EnxAnnotationFragment.ScreenSharingListener() {
        // Same callbacks as above, used for annotation capture.
        @Override
        public void onScreenCapturerReady(Intent intent, int resultCode) {
            // Set before the share starts, so the flag is already true while startAnnotationShare
            // runs.
            startAnnotationSharing = true;
            startAnnotationShare(intent, resultCode);
        }

        @Override
        public void onError(String error) {
            // As with screen share, a failed state write must not block the error report.
            try {
                eventState.put("annotations", "annotations");
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportEventError("Annotation Access denied", 5093, "Annotation Access denied");
        }
    };

    // PlayerView Stats broadcast receiver
    private BroadcastReceiver mPlayerViewStatsReceiver = new BroadcastReceiver() {
        // Receives the local broadcasts registered in init() under "enx-player-view".
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            int code = intent.getIntExtra("code", 0);
            // Only this exact text, compared ignoring case, is passed on as info. Any other
            // message, with the "code" extra (0 when missing), is reported as an error.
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
        uploadsInProgress = new ArrayList<>();
        downloadInProgress = new ArrayList<>();
        mState = "kDisconnected";

        try {
            // Reads the static constant by reflection. getInt(null) works because the field is
            // static. Any failure keeps the default in field.
            field = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Exception ignored){
            ignored.printStackTrace();
        }
        mPowerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here, not acquired. It is tagged with the activity's local
        // class name.
        wl = mPowerManager.newWakeLock(field, mActivity.getLocalClassName());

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

}
