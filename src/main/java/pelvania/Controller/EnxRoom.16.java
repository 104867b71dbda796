package pelvania.Controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.CapturerObserver;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.YuvConverter;

/**
 * Use instance of this class to manage various Contextual and Non-Contextual methods available during Video Conference Session
 */
public class EnxRoom implements EnxSignalingObserver {


    private Bitmap bitmap;
    View view;

    private boolean localCanvasStarted;
    private MediaStream canvasMediaStream;
    private EnxStream canvasStream;
    private JSONObject canvasJsonObject;
    private AudioSource audioSource;
    private PeerConnectionFactory sFactory;
    private JSONObject screenSharedJsonObject;
    protected JSONObject eventState;

    private boolean mAudio;
    private boolean mVideo;
    private boolean mData;
    private int mFrameRate;

    private EnxStream annotationSharingStream;
    private boolean startAnnotationSharing;

    private boolean mAudioMuted;
    private boolean mVideoMuted;

    private JSONArray serverAdvancedOptions;

    private boolean updateConfigureOption;

    private int mSelfMaxBW ;
    private int mServerMaxVideoBW;
    private String quality;

    private int closePeersDuringReconnect;
    private EnxSignaling enxSignaling;
    protected boolean isChatOnly;
    protected boolean isForceTurn;
    private boolean isSetTokenCalled;
    protected volatile Activity mActivity;
    private MyPcObserver pcObsPublish;
    private EnxStream publishedStream;
    private Timer reConnectTimer;
    private volatile String mState = "kUninitialized";
    private boolean subscribedDone = false;
    private PeerConnection pc_local = null;
    private EnxUtilityManager mEnxUtilityManager = null;
    private boolean isAdvancedOptions = false;
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<>();
    private EnxStreamObserver mEnxStreamObserver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;

    SurfaceTextureHelper canvasSurfaceTextureHelper;
    CapturerObserver capturerObserver;
    TextureBufferImpl buffer;
    long start;
    YuvConverter yuvConverter;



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
            closePeersDuringReconnect++;

            if(closePeersDuringReconnect == 50) {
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
        VideoCapturer videoCapturerAndroid = new VideoCapturer() {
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
            VideoSource videoSource = sFactory.createVideoSource(videoCapturerAndroid.isScreencast());
            videoCapturerAndroid.initialize(canvasSurfaceTextureHelper, mActivity, videoSource.getCapturerObserver());
            // This capturer's startCapture does nothing. The actual rate is one frame per 3000 ms
            // timer tick, not mFrameRate.
            videoCapturerAndroid.startCapture(1920, 1080, mFrameRate);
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

            Timer timer = new Timer();

            // Every 3 seconds: snapshot the view on the UI thread, then upload it and emit a frame on the capture thread
            timer.schedule(new TimerTask() {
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
        }

        if (!localCanvasStarted) {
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

        VideoCapturer videoCapturerAndroid = new VideoCapturer() {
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
            VideoSource videoSource = sFactory.createVideoSource(videoCapturerAndroid.isScreencast());
            videoCapturerAndroid.initialize(canvasSurfaceTextureHelper, mActivity, videoSource.getCapturerObserver());
            // A no-op for this capturer. Frames arrive only when captureScreenShot calls back.
            videoCapturerAndroid.startCapture(1280, 720, 5);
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

                // A null result makes the next line throw, which is reported as error 5015.
                pc_local = sFactory.createPeerConnection(rtcConfig, pcObsPublish);

                pc_local.addStream(local_stream.getMedia());

                local_stream.initLocal(pc_local, pcObsPublish.getSdpObserver());

                setPublisherResolution();

                mEnxUtilityManager.d(EnxConstant.LogId, "Publishing Stream:");
            } catch (Exception e) {
                mEnxUtilityManager.d(EnxConstant.LogId, "Publishing Stream: Failed" + e.getMessage());
                reportErrorEventLogs("5015", "event_stream_publish_failed", "Publishing Stream: Failed");
            }
    }

    /**
     * The argument is in kbps and is scaled to bps for both the current and the max bitrate. For
     * example, 500 becomes 500000. Values above 2147483 overflow int.
     */
    private void updateBitRate(int bit) {
        if (pc_local != null)
            pc_local.setBitrate(getMinBandwidth(), (bit * 1000), (bit * 1000));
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
}
