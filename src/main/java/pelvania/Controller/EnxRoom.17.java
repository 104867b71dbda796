package pelvania.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.enablex.vad.EnxVadObserver;
import com.enablex.vad.EnxVoiceRecorder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class EnxRoom implements EnxSignalingObserver {

    protected JSONObject eventState;
    protected JSONObject mPlayerConfiguration;

    /**
     * Keyed by stream id; doUnpublish removes local entries by getId().
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    private PeerConnectionFactory.Options options = null;

    private EnxUtilityManager mEnxUtilityManager = null;

    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<>();

    protected volatile Activity mActivity;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxRecordingObserver mEnxRecordingObserver;
    private EnxChairControlObserver mEnxChairControlObserver;
    private EnxLogsObserver mEnxLogsObserver;
    private EnxMuteRoomObserver mEnxMuteRoomObserver;
    private EnxScreenShareObserver mEnxScreenShareObserver;
    private EnxTalkerObserver mEnxTalkerObserver;
    private EnxBandwidthObserver mEnxBandwidthObserver;
    private EnxStatsObserver mEnxStatsObserver;
    private EnxNetworkObserever mEnxNetworkObserver;
    private EnxReconnectObserver mEnxReconnectObserver;
    private EnxBatteryLevelReceiver mEnxBatteryLevelReceiver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private EnxCanvasObserver mEnxCanvasObserver;
    private EnxAsideRoomObserver mEnxAsideRoomObserver;
    private EnxSwitchRoomObserver mEnxSwitchRoomObserver;
    private EnxLiveStreamingObserver mEnxLiveStreamingObserver;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;
    private EnxVadObserver mEnxVadObserver;
    private EnxAnnotationObserver mEnxAnnotationObserver;
    protected boolean isAsideRoom,isForceTurn,isBreakoutRoom;


    private EnxStream publishedStream;
    private EnxStream localAnswerStream;

    public VideoCapturer mVideoCapturer;
    View view;
    private boolean mVideo, mAudio,mData;

    //Canvas
    private EnxStream annotationSharingStream;
    private EnxStream canvasStream;
    private AudioSource mCanvasAudioSource;
    private VideoSource mCanvasVideoSource;
    private VideoCapturer mCanvasVideoCapturer;
    private MediaStream canvasMediaStream;
    private WindowManager wm;

    private boolean roomError=false;
    private boolean subscribedDone = false;
    private JSONObject shareScreenOPtions = null;

    private VideoSource mVideoSource;
    private AudioSource audioSource;
    private boolean mVideoStopped=false;
    private EnxSignaling enxSignaling;
    private EnxAnnotationBar mEnxAnnotationSharingBar;
    private EnxAnnotationFragment mEnxScreensharingFragment;

    /**
     * The flag is static, so it is shared by all rooms; destroyAllObject resets it.
     */
    protected static boolean  stasEnable = false;

    private EnxMergeRoom mergeRoom;
    protected AudioTrack mAudioTrack;

    private EnxBreakoutRoom enxBreakoutRoom;

    private EnxFileShare fileShare;

    private EnxVoiceRecorder recorder;

    private PeerConnectionFactory sFactory;

    private MyPcObserver pcObsPublishCanvas;

    private PeerConnection pc_local_canvas = null;

    private int mMediaProjectionResultCode;
    private Intent mMediaProjectionResultData;


    /**
     * Releases the canvas share. The renderer is detached before its view is released, and then
     * the media, audio source, capturer and video source are disposed.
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
            mCanvasVideoCapturer.dispose();
        }
        mCanvasVideoCapturer=null;
        if (mCanvasVideoSource != null) {
            mCanvasVideoSource.dispose();
        }

        mCanvasVideoSource=null;

        mMediaProjectionResultCode = -1;
        mMediaProjectionResultData = null;

    }

    /**
     * Adds a full-width bar at the top of the activity window. FLAG_NOT_FOCUSABLE keeps key input
     * with the activity. wm is kept so destroyAllObject can remove the bar.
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
        final Intent mediaProjectionPermissionResultData = data;
        return new ScreenCapturerAndroid(
                mediaProjectionPermissionResultData, new MediaProjection.Callback() {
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
                streamRemoved(localstream, false);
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


            //Free all Streams
            if (mRemoteStream != null) {
                for (Map.Entry<String, EnxStream> elem : mRemoteStream.entrySet()) {
                    final EnxStream olduser = elem.getValue();
                    if (olduser.mEnxPlayerView != null) {

                        olduser.detachRenderer();
                        olduser.mEnxPlayerView.release();
                        olduser.mEnxPlayerView=null;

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
                mCanvasVideoCapturer.dispose();
            }
            mCanvasVideoCapturer = null;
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

            if(!isBreakoutRoom || !isAsideRoom) {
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

    private void streamRemoved(EnxStream localStream, boolean isAdded) {
        destroy(localStream, isAdded);
    }

}
