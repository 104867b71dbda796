/*
 * Models one local or remote media stream of a room and carries out its mute, camera, data,
 * rendering and facial-analysis requests. A stream is built from signaling JSON by parseJson, gets
 * its room through the protected enxRoom field, its MediaStream through setMedia and its
 * PeerConnection through initLocal or initRemote, which also start the SDP offer. Self-mute calls
 * check room state, permissions and a status string kept in the room's shared eventState object.
 * They then add or remove the room's audio track or start and stop capture, tell the server
 * through EnxSignaling and post observer callbacks on the UI thread of the room's activity. Video
 * mute work runs 500 ms later on the main looper, while moderator hard-mute requests only check
 * the role and forward to signaling. Video frames reach the on-screen SurfaceViewRenderer through
 * one ProxyVideoSink whose target is swapped on attach and detach.
 */
package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.PermissionChecker;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Work is spread over threads: the renderer methods are synchronized, mMediaStream is volatile,
 * observer callbacks are posted to the activity's UI thread, audio mutes run on the caller's
 * thread and the video mute runs later on the main looper.
 */
public class EnxStream {

    /**
     * Process-wide singleton taken in the constructor; used for debug logs under EnxConstant.LogId
     * and for the stream-event success and error logs.
     */
    private EnxUtilityManager mEnxUtilityManager;
    /**
     * Set by attachRenderer once a SurfaceViewRenderer child is found; participantMutedAudio reads
     * this field directly on other stream instances to clear their audio overlay icons.
     */
    public EnxPlayerView mEnxPlayerView;
    private boolean isPinned;
    private EnxMuteAudioStreamObserver mEnxMuteAudioStreamObserver;
    private EnxMuteVideoStreamObserver mEnxMuteVideoStreamObserver;
    /**
     * Kept as text, but sendDataSocket parses it with Long.parseLong and the null-argument branch
     * of toJsonOffer with Integer.parseInt, so those paths need numeric text such as 42. Only
     * setId on a local stream may change it.
     */
    private String mStreamId;
    /**
     * Lifecycle label: UNKNOWN at creation, LOCAL or OPENING from initLocal or initRemote, ACTIVE
     * once attachRenderer hooks a single video track to the proxy, then CLOSING, DESTROYED or
     * BLOCKED from onClosing, onDestroyed and onDisable.
     */
    private String mState = "UNKNOWN";
    /**
     * Capabilities parsed from the stream JSON and left unchanged after construction; mAudio and
     * mVideo also gate muteSelfAudio, muteSelfVideo and switchCamera, which refuse a stream
     * created without that media.
     */
    private boolean mData, mVideo, mAudio, mScreen, mCanvas;
    /**
     * Sent back as canvasType by toJsonOffer; streams built by parseJson get an empty string here.
     */
    private String mCanvasType;

    /**
     * Copied from the scheme key of the stream JSON and echoed unchanged in the publish payload of
     * toJsonOffer.
     */
    private String mScheme;
    /**
     * The room this stream belongs to; the constructor leaves it null, so it has to be assigned
     * before use. Public entry points return early on null, while protected paths such as
     * muteAudioForScreenshare and hardMuteAudioRemotely dereference it directly.
     */
    protected EnxRoom enxRoom;
    private boolean mLocal;
    /**
     * Written by setMedia and cleared by onDestroyed and onDisable; volatile so a reference
     * written on one thread is seen by readers on other threads without locking.
     */
    private volatile MediaStream mMediaStream;
    /**
     * Starts as an empty object so a fresh stream has attributes to return; the constructor swaps
     * it only for a non-null argument, and toJsonOffer writes type=public into whichever object is
     * held.
     */
    private JSONObject mAttributes = new JSONObject();
    /**
     * Null until initLocal or initRemote builds it; sdpConstraints returns it as is.
     */
    private MediaConstraints mSdpConstraints;
    /**
     * These hold true while the media is muted: the constructor stores the audioMuted and
     * videoMuted flags here, muteAudio and muteVideo set true on mute and false on unmute, and
     * toJsonOffer sends them under audioMuted and videoMuted.
     */
    protected boolean mAudioActive = true, mVideoActive = true;
    /**
     * One proxy for the whole life of the stream; the video track keeps this same sink while
     * attachRenderer, detachRenderer and clearProxySink only swap the view it forwards frames to.
     */
    private final ProxyVideoSink mRenderer = new ProxyVideoSink();
    /**
     * Set by initLocal or initRemote even when it is null or closed, and handed to the player view
     * by attachRenderer.
     */
    protected PeerConnection pc = null;
    /**
     * Receives audio, video, data and remote-participant events; muteAudio and
     * muteAudioForModerator do nothing at all when it is null.
     */
    private EnxStreamObserver mEnxStreamObserver;
    /**
     * Channel to the server; the mute, hard-mute and data methods skip their server call when it
     * is null.
     */
    private EnxSignaling mEnxSignaling;
    /**
     * Filled in from elsewhere in the package; participantMutedAudio matches getClientId against
     * an event's clientId ignoring case.
     */
    protected String mLayout, mClientId;
    private String mName, mMediaType;
    /**
     * Set by hardMuteAudioRemotely to the opposite of the received active flag; while it is true,
     * muteSelfAudio refuses with error 5062.
     */
    protected boolean hardMuteAudio;
    /**
     * Set by hardMuteVideoRemotely the same way; while it is true, muteSelfVideo refuses with
     * error 5066.
     */
    private boolean hardMuteVideo;
    private boolean isAudioOnlyStream;
    /**
     * True while this stream has started the room's facial-expression service, so the enableFace*
     * methods start it just once and stop it only when the room's map shows no feature still on.
     */
    private boolean isFacialExpression;
    private String mReasonForMuteVideo;
    /**
     * Server JSON stored by setRemoteStreamJsonObject and returned, with streamId and muteStream
     * added, by toJsonOffer when it gets a null argument.
     */
    private JSONObject mStreamJsonObject;
    /**
     * True after a self mute by muteAudio and false after a self unmute; while it is true,
     * hardMuteAudioRemotely changes no track and returns false.
     */
    private boolean muteSelfAudio;
    /**
     * Set by muteVideo; while it is true, hardMuteVideoRemotely only records hardMuteVideo, and
     * switchCamera refuses with an info event.
     */
    protected boolean muteSelfVideo;
    private String mVideoAspectRatio;
    /**
     * Resolution bounds from the stream JSON, 0 when a key was absent; toJsonOffer nests them
     * under videoSize.
     */
    protected int mMinWidth, mMinHeight, mMaxWidth, mMaxHeight;
    /**
     * Created lazily on the main looper by callSelfVideo, reused across calls and dropped by
     * onDestroyed.
     */
    Handler handler;
    /**
     * True only between a mute made by muteAudioForModerator and the next moderator unmute or any
     * muteSelfAudio call; it lets the moderator path undo its own mute despite the
     * self_muted_audio status that otherwise blocks it.
     */
    boolean checkingModeratorMuteAudio;
    /**
     * Video counterpart, set by muteVideoForModerator and cleared by muteSelfVideo at its start.
     */
    boolean checkingModeratorMuteVideo;

    /**
     * parseJson builds streams through this constructor; the room, local flag, media and peer
     * connection are filled in later by their setters and init methods.
     */
    protected EnxStream(String streamId, boolean hasData, boolean hasVideo, boolean hasAudio,
                        boolean hasScreen, boolean hasCanvas, String canvasType, String scheme,
                        int minWidth, int minHeight, int maxWidth, int maxHeight,boolean isAudioMuted,
                        boolean isVideoMuted, JSONObject attributes, EnxSignaling enxSignaling,
                        EnxStreamObserver enxStreamObserver) {
        mStreamId = streamId;
        mData = hasData;
        mVideo = hasVideo;
        mAudio = hasAudio;
        // The muted flags land in the fields whose getters are isAudioActive and isVideoActive, so
        // a stream announced with audioMuted true starts with isAudioActive() returning true.
        mAudioActive = isAudioMuted;
        mVideoActive = isVideoMuted;
        mScreen = hasScreen;
        mCanvas = hasCanvas;
        mCanvasType = canvasType;
        mScheme = scheme;
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mEnxSignaling = enxSignaling;
        // A null argument keeps the empty default object, so toJsonOffer can add to it without a
        // check.
        if (attributes != null) {
            mAttributes = attributes;
        }
        mEnxStreamObserver = enxStreamObserver;
        mEnxUtilityManager = EnxUtilityManager.getInstance();
    }

    /**
     * Reads each known key only when present, leaving false, 0 or null otherwise, and returns a
     * stream in every case. A value of the wrong type makes its getter throw; the catch logs it
     * and the keys after it keep their defaults, so a number such as 5 under video leaves video,
     * audio, screen, canvas and the rest unset even when they appear in the JSON.
     */
    protected static EnxStream parseJson(JSONObject jsonObject, EnxSignaling signalingChannel,
                                         EnxStreamObserver enxStreamObserver) {
        String streamId = null;
        String scheme = null;
        JSONObject attributes = null;
        int minHeight = 0, maxHeight = 0, minWidth = 0, maxWidth = 0;
        boolean hasData = false, hasAudio = false, hasVideo = false, hasCanvas = false,
                hasScreen = false;

        boolean audioMuted = false, videoMuted = false;

        try {
            if (jsonObject.has("id")) {
                streamId = jsonObject.getString("id");
            }
            if (jsonObject.has("data")) {
                hasData = jsonObject.getBoolean("data");
            }
            if (jsonObject.has("video")) {
                hasVideo = jsonObject.getBoolean("video");
            }
            if (jsonObject.has("audio")) {
                hasAudio = jsonObject.getBoolean("audio");
            }
            if (jsonObject.has("screen")) {
                hasScreen = jsonObject.getBoolean("screen");
            }
            if (jsonObject.has("canvas")) {
                hasCanvas = jsonObject.getBoolean("canvas");
            }
            // bandwidth values are read but not used
            if (jsonObject.has("minVideoBW")) {
                // getInt still throws on a non-numeric value, which ends parsing before scheme,
                // sizes, attributes and the mute flags are read.
                jsonObject.getInt("minVideoBW");
            }
            if (jsonObject.has("maxVideoBW")) {
                jsonObject.getInt("maxVideoBW");
            }
            if (jsonObject.has("scheme")) {
                scheme = jsonObject.getString("scheme");
            }
            if (jsonObject.has("minWidth")) {
                minWidth = jsonObject.getInt("minWidth");
            }
            if (jsonObject.has("minHeight")) {
                minHeight = jsonObject.getInt("minHeight");
            }
            if (jsonObject.has("maxWidth")) {
                maxWidth = jsonObject.getInt("maxWidth");
            }
            if (jsonObject.has("maxHeight")) {
                maxHeight = jsonObject.getInt("maxHeight");
            }
            if (jsonObject.has("attributes")) {
                attributes = jsonObject.getJSONObject("attributes");
            }
            if (jsonObject.has("audioMuted")) {
                audioMuted = jsonObject.getBoolean("audioMuted");
            }
            if (jsonObject.has("videoMuted")) {
                videoMuted = jsonObject.getBoolean("videoMuted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Streams built here start with mLocal false, so setId throws on them until setLocal(true)
        // has been called.
        return new EnxStream(streamId, hasData, hasVideo, hasAudio, hasScreen,
                hasCanvas, "", scheme, minWidth, minHeight, maxWidth, maxHeight,
                audioMuted, videoMuted, attributes, signalingChannel, enxStreamObserver);
    }

    public String getId() {
        return mStreamId;
    }

    /**
     * Allowed for local streams only; a remote stream throws UnsupportedOperationException, so
     * setLocal(true) has to come first.
     */
    protected void setId(String id) {
        if (!mLocal) {
            throw new UnsupportedOperationException("May not change id of a non-local stream!");
        }
        mStreamId = id;
    }

    protected void setLocal(boolean local) {
        mLocal = local;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public void setMuteAudioStreamObserver(EnxMuteAudioStreamObserver mMuteAudioStreamObserver) {
        this.mEnxMuteAudioStreamObserver = mMuteAudioStreamObserver;
    }

    public void setMuteVideoStreamObserver(EnxMuteVideoStreamObserver mMuteVideoStreamObserver) {
        this.mEnxMuteVideoStreamObserver = mMuteVideoStreamObserver;
    }

    /**
     * Removes id and attributes from the caller's object itself and keeps a reference to it;
     * toJsonOffer later writes streamId and muteStream into that same object.
     */
    protected void setRemoteStreamJsonObject(JSONObject jsonObject) {
        jsonObject.remove("id");
        jsonObject.remove("attributes");
        this.mStreamJsonObject = jsonObject;
    }

    /**
     * Builds one of two payloads. With a non-null argument it describes this stream for
     * publishing, placing the argument under state and the size bounds under videoSize. With null
     * it reuses the stored server JSON: for id 42 it adds streamId 42 and muteStream {audio:false,
     * video:false} and returns that same object. Returns null after a JSONException; a non-numeric
     * id makes Integer.parseInt throw out of the method, since only JSONException is caught.
     */
    protected JSONObject toJsonOffer(String streamId) {
        try {
            if (streamId != null) {

                JSONObject hubStreamJsonObject = new JSONObject();
                hubStreamJsonObject.put("state", streamId);
                hubStreamJsonObject.put("data", mData);
                if (mAttributes == null) {
                    mAttributes = new JSONObject();
                }
                // This put changes the object getAttributes returns, so callers see type=public
                // after the first publish payload is built.
                mAttributes.put("type", "public");
                JSONObject resolutionJsonObject = new JSONObject();
                resolutionJsonObject.put("minWidth", mMinWidth);
                resolutionJsonObject.put("minHeight", mMinHeight);
                resolutionJsonObject.put("maxWidth", mMaxWidth);
                resolutionJsonObject.put("maxHeight", mMaxHeight);
                hubStreamJsonObject.put("audio", mAudio);
                hubStreamJsonObject.put("video", mVideo);
                hubStreamJsonObject.put("videoSize", resolutionJsonObject);
                hubStreamJsonObject.put("screen", mScreen);
                hubStreamJsonObject.put("canvas", mCanvas);
                hubStreamJsonObject.put("canvasType", mCanvasType);
                hubStreamJsonObject.put("scheme", mScheme);
                hubStreamJsonObject.put("audioMuted", mAudioActive);
                hubStreamJsonObject.put("videoMuted", mVideoActive);
                hubStreamJsonObject.put("attributes", mAttributes);

                return hubStreamJsonObject;
            } else {
                // Needs setRemoteStreamJsonObject to have stored the server JSON beforehand; both
                // mute flags are sent as false here regardless of the stream's current state.
                JSONObject muteStreamJSON = new JSONObject();
                muteStreamJSON.put("audio", false);
                muteStreamJSON.put("video", false);
                mStreamJsonObject.put("streamId", Integer.parseInt(getId()));
                mStreamJsonObject.put("muteStream", muteStreamJSON);
                return mStreamJsonObject;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getAttributes() {
        return mAttributes;
    }

    protected MediaConstraints sdpConstraints() {
        return mSdpConstraints;
    }

    /**
     * Sets the state and constraints before looking at the connection, so a null or closed
     * PeerConnection leaves the stream LOCAL with constraints but no offer. Otherwise the offer
     * asks to receive both audio and video, and its SDP or failure comes back through sdpObserver.
     */
    protected void initLocal(PeerConnection peerConnection, SdpObserver sdpObserver) {
        mState = "LOCAL";
        pc = peerConnection;
        mSdpConstraints = new MediaConstraints();
        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", "true"));
        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", "true"));
        if (pc == null || pc.iceConnectionState() == PeerConnection.IceConnectionState.CLOSED) {
            return;
        }
        pc.createOffer(sdpObserver, mSdpConstraints);
        mEnxUtilityManager.d(EnxConstant.LogId, "Creating Offer for Local Stream");
    }

    /**
     * Same sequence as initLocal, but the stream is labelled OPENING; a remote stream also creates
     * an offer here with both receive flags on.
     */
    protected void initRemote(PeerConnection peerConnection, SdpObserver sdpObserver) {
        mState = "OPENING";
        pc = peerConnection;
        mSdpConstraints = new MediaConstraints();
        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", "true"));
        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", "true"));
        if (pc == null || pc.iceConnectionState() == PeerConnection.IceConnectionState.CLOSED) {
            return;
        }
        pc.createOffer(sdpObserver, mSdpConstraints);
        mEnxUtilityManager.d(EnxConstant.LogId, "Creating Offer for Remote Stream");
    }

    /**
     * Has to run before the mute, track, hasAudio and hasVideo calls, which read mMediaStream and
     * dereference it directly.
     */
    protected void setMedia(MediaStream mediaStream) {
        mMediaStream = mediaStream;
    }

    public MediaStream getMedia() {
        return mMediaStream;
    }

    /**
     * Forwards the JSON to the room unchanged; enxRoom has to be set.
     */
    public void updateConfiguration(JSONObject jsonObject) {
        enxRoom.updateConfiguration(jsonObject);
    }

    /* renderer */
    public synchronized void attachRenderer(EnxPlayerView enxPlayerView) {
        try {
            SurfaceViewRenderer videoView = null;
            for (int x = 0, c = enxPlayerView.getChildCount(); x < c; x++) {
                if (enxPlayerView.getChildAt(x) instanceof SurfaceViewRenderer) {
                    videoView = (SurfaceViewRenderer) enxPlayerView.getChildAt(x);
                }
            }

            if (videoView != null) {
                mRenderer.setTarget(videoView);
                mEnxPlayerView = enxPlayerView;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    mState = "ACTIVE";
                    if (mRenderer != null) {
                        // frames go through the proxy so that detachRenderer can remove it again
                        mMediaStream.videoTracks.get(0).addSink(mRenderer);
                    }
                }
                // The player view gets this stream's id, its PeerConnection and the room's
                // audio-only flag even when no sink was added to a track.
                mEnxPlayerView.setPlayerId(mStreamId);
                mEnxPlayerView.setPeerConnection(pc);
                mEnxPlayerView.setIsAudioOnlyPlayer(enxRoom.isAudioOnlyRoom);
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "attach rendering failed for stream " + mStreamId);
        }
    }

    /* remove track renderer */
    public synchronized void detachRenderer() {
        try {
            if (mRenderer != null && mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                if (mRenderer.target != null) {
                    mMediaStream.videoTracks.get(0).removeSink(mRenderer);
                }
                mRenderer.setTarget(null);
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "detachRenderer: " + e.getMessage());
        }
    }

    /**
     * Clears the target without touching the track, so the proxy stays attached and drops frames
     * in onFrame; a later detachRenderer then skips removeSink because the target is already null.
     */
    void clearProxySink() {
        if (mRenderer != null) {
            mRenderer.setTarget(null);
        }
    }

    protected void onClosing() {
        mState = "CLOSING";
    }

    /**
     * Drops the media and handler references; nulling the handler does not remove a
     * muteProcessSelfVideo already posted by callSelfVideo, which still runs on the main looper.
     */
    protected void onDestroyed() {
        mState = "DESTROYED";
        if (mMediaStream != null) {
            mMediaStream = null;
        }

        if (handler != null) {
            handler = null;
        }
    }

    /**
     * Like onDestroyed, but the state becomes BLOCKED and the handler is kept.
     */
    protected void onDisable() {
        mState = "BLOCKED";
        if (mMediaStream != null) {
            mMediaStream = null;
        }
    }

    public String getState() {
        return mState;
    }

    /* Receive Hard Mute and Hard Unmute events and disable or enable the Audio track accordingly */
    protected boolean hardMuteAudioRemotely(boolean audioActive, final JSONObject jsonObject,
                                            String event) throws JSONException {
        // Recorded before the self-mute check, so a moderator mute blocks later muteSelfAudio
        // calls even when the user had muted themselves and no track changes here.
        hardMuteAudio = !audioActive;
        // A user self mute takes priority: track, eventState and signaling stay as they are, and
        // false tells the caller nothing was applied.
        if (!muteSelfAudio) {
            if (audioActive) {
                // Unmute re-adds the room's shared audio track and writes self_mute_audio as the
                // status, a value none of muteSelfAudio's checks match, so the next self call goes
                // straight on to muteAudio.
                mMediaStream.addTrack(enxRoom.mAudioTrack); // audio track
                if (enxRoom.eventState != null) {
                    try {
                        enxRoom.eventState.put("self_mute_audio", "self_mute_audio");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mEnxSignaling != null) {
                    mEnxSignaling.unMuteSelfAudio();
                }
                // Observers hear about it only for the userHardMute event name; other event names
                // change the track and server state without a callback.
                if (event.equalsIgnoreCase("userHardMute")) {
                    if (enxRoom != null && enxRoom.mActivity != null) {
                        enxRoom.mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxMuteAudioStreamObserver != null) {
                                    mEnxMuteAudioStreamObserver.onReceivedHardUnMuteAudio(jsonObject);
                                }
                            }
                        });
                    }
                }
                return true;
            } else {
                // Mute acts only when the stream holds exactly one audio track; with none, nothing
                // changes and false is returned.
                if (mMediaStream.audioTracks.size() == 1) {
                    mMediaStream.removeTrack(enxRoom.mAudioTrack); // audio track
                    if (enxRoom.eventState != null) {
                        try {
                            enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mEnxSignaling != null) {
                        mEnxSignaling.muteSelfAudio();
                    }
                    if (event.equalsIgnoreCase("userHardMute")) {
                        if (enxRoom != null && enxRoom.mActivity != null) {
                            enxRoom.mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (mEnxMuteAudioStreamObserver != null) {
                                        mEnxMuteAudioStreamObserver.onReceivedHardMuteAudio(jsonObject);
                                    }
                                }
                            });
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the room's audio track without signaling, eventState, mAudioActive or observer
     * updates, so the server and isAudioActive still report the earlier state.
     */
    protected void muteAudioForScreenshare() {
        if (mMediaStream.audioTracks.size() == 1) {
            mMediaStream.removeTrack(enxRoom.mAudioTrack); // audio track
        }
    }

    /**
     * Picks the log name from both flags: muted selects mute or unmute and result selects success
     * or failed, so muted=false with result=false logs event_unmute_self_audio_failed at ERROR
     * level.
     */
    private void signalingAudioMuteEvent(boolean muted, boolean result, String msg) {
        if (muted) {
            if(result){
                reportSuccessEventLogs("0000", "event_mute_self_audio_success", msg);
            }else{
                reportErrorEventLogs("0000", "event_mute_self_audio_failed", msg);
            }
        } else {
            if(result){
                reportSuccessEventLogs("0000", "event_unmute_self_audio_success", msg);
            }else{
                reportErrorEventLogs("0000", "event_unmute_self_audio_failed", msg);
            }
        }
    }

    /**
     * As in signalingAudioMuteEvent, true selects the mute event name.
     */
    private void signalingVideoMuteEvent(boolean muted, boolean result, String msg) {
        if (muted) {
            if(result){
                reportSuccessEventLogs("0000", "event_mute_self_video_success", msg);
            }else{
                reportErrorEventLogs("0000", "event_mute_self_video_failed", msg);
            }
        } else {
            if(result){
                reportSuccessEventLogs("0000", "event_unmute_self_video_success",msg);
            }else{
                reportErrorEventLogs("0000", "event_unmute_self_video_failed", msg);
            }
        }
    }
    /* Validate and perform Self Mute Audio and Self Unmute Audio */
    public void muteSelfAudio(boolean muted) {
        try {
            // A self call ends any moderator override, so muteAudioForModerator will again refuse
            // to undo a self mute made from here on.
            checkingModeratorMuteAudio = false;
            if (enxRoom == null) {
                return;
            }
            // In the lobby the call is allowed while disconnected; a lobby mute then changes the
            // status in muteAudio without removing the track.
            if (!enxRoom.isConnected() && !enxRoom.isLobby) {
                // room not connected
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
                signalingAudioMuteEvent(muted,false,"Room is not connected");
                return;
            }
            if (enxRoom.isChatOnly) {
                //method not available
                enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097,
                        "Audio Video methods are not available in a Chat-Only Room");
                signalingAudioMuteEvent(muted,false,"Room is chat only");
                return;
            }
            if (hardMuteAudio) {
                //message already muted by moderator
                enxRoom.setEnxStreamEventError("Method Call not permitted", 5062,
                        " You are already muted by the Moderator.");
                signalingAudioMuteEvent(muted,false,"Audio is hard muted by moderator");
                return;
            }
            // Needs enxRoom.mActivity; a null activity throws here and the outer catch only prints
            // it, so no error event is raised.
            if ((PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(),
                    Manifest.permission.RECORD_AUDIO)) != PackageManager.PERMISSION_GRANTED
                    || !mAudio) {
                //access denied
                enxRoom.setEnxStreamEventError("Microphone  Access denied", 5019,
                        "Failed to get Microphone Access. Session may not conitnue");
                signalingAudioMuteEvent(muted,false,"Does not have permission to access audio");
                return;
            }
            if (enxRoom != null) {
                // Unmute needs a recorded status: with no eventState or no self_mute_audio key it
                // fails as 5061, as does self_unmuted_audio; a mute in progress gives 5059 and
                // hard_mute_audio gives 5062. Any other value, such as self_muted_audio, leads to
                // muteAudio(true).
                if (!muted) {
                    if ((enxRoom.eventState != null) && enxRoom.eventState.has("self_mute_audio")) {
                        if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase(
                                "self_unmuted_audio")) {
                            //method not contextual
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5061,
                                    "Trying to unmute Audio without muting it first is illegible");
                            signalingAudioMuteEvent(muted,false,"Can not be unmute without mute");
                        } else if (enxRoom.eventState.getString("self_mute_audio"
                        ).equalsIgnoreCase("self_mute_audio_in_progress")) {
                            //method process
                            enxRoom.setEnxStreamEventError("Unmuting Audio is in process", 5059,
                                    "Wait for completion of previous request before retrying");
                            signalingAudioMuteEvent(muted,false,"Wait, your request is processing");
                        } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase(
                                "hard_mute_audio")) {
                            //message already muted by the moderator
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5062,
                                    " You are already muted by the Moderator.");
                            signalingAudioMuteEvent(muted,false,"Audio is hard muted by moderator");
                        } else {
                            // muteAudio takes the active flag, so !muted is true here and means
                            // unmute.
                            muteAudio(!muted);
                        }
                    } else {
                        //method call
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5061,
                                "Trying to unmute Audio without muting it first is illegible");
                        signalingAudioMuteEvent(muted,false,"Can not be unmute without mute");
                    }
                } else {
                    // Mute goes ahead when no status is recorded; self_muted_audio (5060), a mute
                    // in progress (5058) and hard_mute_audio (5062) are refused, and any other
                    // value mutes.
                    if ((enxRoom.eventState != null) && enxRoom.eventState.has("self_mute_audio")) {
                        if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase(
                                "self_muted_audio")) { // Self mute when already self muted second time it is blocked
                            //message already muted by self
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5060,
                                    "Audio is muted by the Moderator.");
                            signalingAudioMuteEvent(muted,false,"Already, Audio is muted");
                        } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase(
                                "self_mute_audio_in_progress")) {
                            //method process
                            enxRoom.setEnxStreamEventError("Muting Audio is in process", 5058,
                                    "Wait for completion of previous request before retrying");
                            signalingAudioMuteEvent(muted,false,"\"Wait, your request is processing");
                        } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase(
                                "hard_mute_audio")) {
                            //message already muted by moderator
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5062,
                                    " You are already muted by the Moderator.");
                            signalingAudioMuteEvent(muted,false,"Audio is hard muted by moderator");
                        } else {
                            muteAudio(!muted);
                        }
                    } else {
                        muteAudio(!muted);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* Send Self Mute Audio and Self Unmute Audio event to server */
    protected void muteAudio(boolean audioActive) {
        try {
            if (mEnxStreamObserver != null && mEnxSignaling != null) {
                if (audioActive) {
                    muteSelfAudio = false;
                    mMediaStream.addTrack(enxRoom.mAudioTrack); // audio track
                    mAudioActive = false;
                    if (enxRoom.eventState != null) {
                        // This in-progress status is replaced by self_unmuted_audio before the
                        // call returns.
                        enxRoom.eventState.put("self_mute_audio", "self_unmute_audio_in_progress");
                    }
                    if (enxRoom != null && enxRoom.isPublishing()) {
                        mEnxSignaling.unMuteSelfAudio();
                    }
                    signalingAudioMuteEvent(!audioActive,true,"Audio Unmuted");
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("self_mute_audio", "self_unmuted_audio");
                    }
                    triggerAudioEvent(getCustomJsonObject(0, "Audio On"));
                } else {
                    // Mute needs exactly one audio track; with none, no flag, status or event
                    // changes.
                    if (mMediaStream.audioTracks.size() == 1) {
                        // In the lobby the track stays and nothing is signaled or logged, yet the
                        // status still becomes self_muted_audio and Audio Off fires;
                        // muteSelfAudio(true) before joining thus reports muted while the track
                        // remains in the stream.
                        if (!enxRoom.isLobby) {
                            muteSelfAudio = true;
                            mMediaStream.removeTrack(enxRoom.mAudioTrack); // audio track
                            mAudioActive = true;
                            if (enxRoom.eventState != null) {
                                enxRoom.eventState.put("self_mute_audio", "self_mute_audio_in_progress");
                            }
                            if (enxRoom != null && enxRoom.isPublishing()) {
                                mEnxSignaling.muteSelfAudio();
                            }
                            signalingAudioMuteEvent(!audioActive,true,"Audio muted");
                        }
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                        }
                        triggerAudioEvent(getCustomJsonObject(0, "Audio Off"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Send Self Mute Audio and Self Unmute Audio event to server */
    protected void muteAudioForModerator(boolean muted) {
        try {
            if ((enxRoom.eventState != null) && enxRoom.eventState.has("self_mute_audio")
                    && enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_muted_audio")) {
                if (!checkingModeratorMuteAudio) {
                    return;
                }
            }
            if (mEnxStreamObserver != null && mEnxSignaling != null) {
                if (!muted) {
                    try {
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_unmute_audio_in_progress");
                        }
                        checkingModeratorMuteAudio = false;
                        mMediaStream.addTrack(enxRoom.mAudioTrack); // audio track
                        mAudioActive = false;
                        // Signals the server without the isPublishing check that muteAudio
                        // applies.
                        mEnxSignaling.unMuteSelfAudio();
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_unmuted_audio");
                        }
                        triggerAudioEvent(getCustomJsonObject(0, "Audio On"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Mute again needs exactly one audio track; otherwise the override flag stays
                    // as it was.
                    if (mMediaStream.audioTracks.size() == 1) {
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_mute_audio_in_progress");
                        }
                        checkingModeratorMuteAudio = true;
                        mMediaStream.removeTrack(enxRoom.mAudioTrack); // audio track
                        mAudioActive = true;
                        mEnxSignaling.muteSelfAudio();
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                        }
                        triggerAudioEvent(getCustomJsonObject(0, "Audio Off"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Send Self Mute Video and Self Unmute Video event to server */
    protected void muteVideoForModerator(boolean muted) {
        try {
            if ((enxRoom.eventState != null) && enxRoom.eventState.has("selfmutevideo")
                    && enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_muted_video")) {
                if (!checkingModeratorMuteVideo) {
                    return;
                }
            }

            if (!muted) {
                checkingModeratorMuteVideo = false;
                callSelfVideo(true);
            } else {
                checkingModeratorMuteVideo = true;
                callSelfVideo(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moderator request to hard mute another client: checks run as null room (silent), chat-only
     * (5097), not connected (5086), then the role compared with moderator ignoring case (5009).
     * Passing them only sends muteUser to the server; no local state changes here.
     */
    public void hardMuteAudio(String clientId) {
        if (enxRoom == null) {
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097,
                    "Audio Video methods are not available in a Chat-Only Room");
            return;
        }

        if (!enxRoom.isConnected()) {
            // room not connected
            enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                    "End-Point application is not connected to a Room");
            return;
        }
        if (!enxRoom.getRole().equalsIgnoreCase("moderator")) {
            enxRoom.setEnxStreamEventError("Unauthorized Access",
                    5009, "A User with participant role is not authorized to hard mute another user");
            return;
        }
        if (mEnxSignaling != null) {
            mEnxSignaling.muteUser(clientId);
        }
    }

    /**
     * Mirror of hardMuteAudio that sends unMuteUser; a non-moderator gets 5010.
     */
    public void hardUnMuteAudio(String clientId) {
        if (enxRoom == null) {
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097,
                    "Audio Video methods are not available in a Chat-Only Room");
            return;
        }

        if (!enxRoom.isConnected()) {
            // room not connected
            enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                    "End-Point application is not connected to a Room");
            return;
        }
        if (!enxRoom.getRole().equalsIgnoreCase("moderator")) {
            enxRoom.setEnxStreamEventError("Unauthorized Access",
                    5010, "A User with participant role is not authorized to hard unmute another user");
            return;
        }
        if (mEnxSignaling != null) {
            mEnxSignaling.unMuteUser(clientId);
        }
    }

    /* Trigger Self Hard Mute Audio callBack message */
    protected void hardMutedAudio(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxMuteAudioStreamObserver != null) {
                        mEnxMuteAudioStreamObserver.onHardMutedAudio(jsonObject);
                    }
                }
            });
        }
    }

    /* Trigger Self Hard UnMute Audio callBack message */
    protected void hardUnMutedAudio(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxMuteAudioStreamObserver != null) {
                        mEnxMuteAudioStreamObserver.onHardUnMutedAudio(jsonObject);
                    }
                }
            });
        }
    }

    /* Trigger remote stream Mute Audio callBack message */
    protected void participantMutedAudio(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamAudioMute(jsonObject);
                        if(jsonObject.has("result") && jsonObject.optInt("result") == 0){
                            String clientId = jsonObject.optString("clientId");
                            List<EnxStream> activeTalkers = enxRoom.getActiveTalkers();
                            if (activeTalkers != null && activeTalkers.size() > 0) {
                                for (EnxStream enxStream: activeTalkers) {
                                    if(enxStream.getClientId().equalsIgnoreCase(clientId)){
                                        if(enxStream.mEnxPlayerView != null){
                                            enxStream.mEnxPlayerView.removeAudioApiOverlayIcons();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /* Trigger remote stream UnMute Audio callBack message */
    protected void participantUnMutedAudio(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamAudioUnMute(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Video counterpart of hardMuteAudioRemotely with no return value: it starts or stops the
     * room's capturer instead of moving tracks, and a user self mute again makes it skip
     * everything except recording hardMuteVideo.
     */
    protected void hardMuteVideoRemotely(boolean videoActive, final JSONObject jsonObject,
                                         String event) {
        hardMuteVideo = !videoActive;
        if (!muteSelfVideo) {
            if (videoActive) {
                // The room's isVideoMute flag is cleared before the media check, so it changes
                // even when the stream has no media.
                enxRoom.isVideoMute = false;
                if (mMediaStream != null) {
                    // Unmute does not look at the video track count, while the mute branch needs
                    // exactly one video track.
                    enxRoom.startCapture();
                    if (enxRoom.eventState != null) {
                        try {
                            // Writes selfmutevideo as the status, a value none of muteSelfVideo's
                            // checks match, so the next self call reaches callSelfVideo.
                            enxRoom.eventState.put("selfmutevideo", "selfmutevideo");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mEnxSignaling != null) {
                        mEnxSignaling.unMuteSelfVideo();
                    }

                    // Only the userHardMute event name reaches onReceivedHardUnMuteVideo; other
                    // names start capture without a callback.
                    if (event.equalsIgnoreCase("userHardMute")) {
                        if (enxRoom != null && enxRoom.mActivity != null) {
                            enxRoom.mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (mEnxMuteVideoStreamObserver != null) {
                                        mEnxMuteVideoStreamObserver.onReceivedHardUnMuteVideo(jsonObject);
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                if (enxRoom != null) {
                    enxRoom.isVideoMute = true;
                    if (mMediaStream != null) {
                        if (mMediaStream.videoTracks.size() == 1) {
                            // Mute stops the capturer rather than removing the track, so hasVideo
                            // keeps returning true.
                            enxRoom.stopCapture();
                            if (enxRoom.eventState != null) {
                                try {
                                    enxRoom.eventState.put("selfmutevideo", "self_muted_video");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (mEnxSignaling != null) {
                                mEnxSignaling.muteSelfVideo();
                            }
                            if (event.equalsIgnoreCase("userHardMute")) {
                                if (enxRoom != null && enxRoom.mActivity != null) {
                                    enxRoom.mActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (mEnxMuteVideoStreamObserver != null) {
                                                mEnxMuteVideoStreamObserver.onReceivedHardMuteVideo(jsonObject);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks in order and stops at the first failure: null room (silent), not connected outside
     * the lobby (5086), audio-only room (reported as info with code 0), chat-only (5097),
     * moderator hard mute (5066), missing CAMERA permission or no video in the stream (5020).
     * Calls that pass go through the selfmutevideo status and end in callSelfVideo, which
     * completes 500 ms later.
     */
    public void muteSelfVideo(boolean muted) {
        try {
            checkingModeratorMuteVideo = false;
            if (enxRoom == null) {
                return;
            }
            if (!enxRoom.isConnected() && !enxRoom.isLobby) {
                // room not connected
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
                signalingVideoMuteEvent(muted,false,"Room is not connected");
                return;
            }
            if (enxRoom.isAudioOnlyRoom) {
                enxRoom.setEnxStreamEventInfo(
                        "Method Call not permitted", 0,
                        "Trying to mute video in a Audio Only call caused by Camera inaccessibility");
                signalingVideoMuteEvent(muted,false,"Your video has been muted because it is a Audio Only Room.");
                return;
            }
            if (enxRoom.isChatOnly) {
                // method not available
                enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097,
                        "Audio Video methods are not available in a Chat-Only Room");
                signalingVideoMuteEvent(muted,false,"Room is chat only.");
                return;
            }
            if (hardMuteVideo) {
                //message already muted by moderator
                enxRoom.setEnxStreamEventError("Method Call not permitted", 5066,
                        "Video is muted by the Moderator.");
                signalingVideoMuteEvent(muted,false,"Video is hard muted by moderator.");
                return;
            }
            if ((PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(),
                    Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED
                    || !mVideo) {
                //not permitted
                enxRoom.setEnxStreamEventError("Method Call not permitted", 5020,
                        "Trying to start Video in a Audio Only call caused by Camera inaccessibility");
                signalingVideoMuteEvent(muted,false,"Does not have permission that's why its a audio only call. If you want to get audio and video both then you have to restart the app with both camera and audio permission");
                return;
            }
            if (enxRoom != null) {
                // Mute with self_muted_video is refused (5063), with a mute in progress 5071 and
                // with single_hardmute_video 5066; any other value mutes.
                if (muted) {
                    if ((enxRoom.eventState != null) && enxRoom.eventState.has("selfmutevideo")) {
                        if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase(
                                "self_muted_video")) { // Self mute when already self muted second time it is blocked
                            //message already muted by self
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5063,
                                    "Video is stopped already. Retrying to stop video is illegible");
                            signalingVideoMuteEvent(muted,false,"Already, video is muted");
                        } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase(
                                "self_mute_video_in_progress")) {
                            //method process
                            enxRoom.setEnxStreamEventError("Stopping Video is in process", 5071,
                                    "Wait for completion of previous request before retrying");
                            signalingVideoMuteEvent(muted,false,"Can not be unmute video without mute");
                        } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase(
                                "single_hardmute_video")) {
                            //message already muted by moderator
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5066,
                                    "Video is muted by the Moderator.");
                            signalingVideoMuteEvent(muted,false,"Video is hard muted by moderator");
                        } else {
                            callSelfVideo(!muted);
                        }
                    } else {
                        // With no recorded status the in-progress mark is written here and again
                        // by callSelfVideo.
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("selfmutevideo", "self_mute_video_in_progress");
                        }
                        callSelfVideo(!muted);
                    }
                } else {
                    if (enxRoom.isAudioOnlyRoom) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5070,
                                "Trying to stop Video in a Audio Only call is illegible");
                        signalingVideoMuteEvent(muted,false,"Room is Audio Only");
                    } else if (enxRoom.eventState != null) {
                        if (enxRoom.eventState.has("selfmutevideo")) {
                            if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase(
                                    "self_unmute_video_in_progress")) {
                                // method process
                                enxRoom.setEnxStreamEventError("Stopping Video is in process", 5071,
                                        "Wait for completion of previous request before retrying");
                                signalingVideoMuteEvent(muted,false,"Wait, your request is processing.");
                            } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase(
                                    "self_unmuted_video")) {
                                //message already unmuted
                                enxRoom.setEnxStreamEventError(
                                        "Non-Contextual Method Call", 5064,
                                        "Video is started already. Retrying to start video is illegible");
                                signalingVideoMuteEvent(muted,false,"Already, video is unmuted");
                            } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase(
                                    "single_hardmute_video")) {
                                //message already muted by moderator
                                enxRoom.setEnxStreamEventError(
                                        "Method Call not permitted", 5066,
                                        "Video is muted by the Moderator.");
                                signalingVideoMuteEvent(muted,false,"Video is hard muted by moderator");
                            } else {
                                callSelfVideo(!muted);
                            }
                        } else {
                            //method call
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5065,
                                    "Trying to start Video without stopping it first is illegible");
                            signalingVideoMuteEvent(muted,false,"Can not be unmute video without mute");
                        }
                    } else {
                        // With no eventState at all the unmute goes ahead, whereas muteSelfAudio
                        // refuses an unmute in that case.
                        callSelfVideo(!muted);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the status in progress at once, then runs the real change 500 ms later on the main
     * looper. The mark makes repeat calls in that window fail: muteSelfVideo(true) at 0 ms sets
     * self_mute_video_in_progress, a second mute at 200 ms gets 5071, and at 500 ms muteVideo
     * writes self_muted_video. A null eventState throws inside the try and is only printed; the
     * delayed work is still posted.
     */
    protected void callSelfVideo(final boolean videoActive) { // video self video (mute and unmute)
        try {
            if (videoActive) {
                enxRoom.eventState.put("selfmutevideo", "self_unmute_video_in_progress");
            } else {
                enxRoom.eventState.put("selfmutevideo", "self_mute_video_in_progress");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One handler is reused across calls; after onDestroyed clears the field, the next call
        // creates a new one.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                muteProcessSelfVideo(videoActive);
            }
        }, 500);
    }

    /**
     * Re-checks the audio-only flag when the delayed task runs, since it may have changed during
     * the 500 ms; in an audio-only room the observer gets a video event with result 5070 and
     * nothing is muted.
     */
    private void muteProcessSelfVideo(boolean videoActive) {
        if (enxRoom.isAudioOnlyRoom) {
            if (mEnxStreamObserver != null) {
                triggerVideoEvent(getCustomJsonObject(5070,
                        "Room is Audio Only"));
            }
        } else {
            try {
                muteVideo(videoActive);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the active flag: true starts capture, false stops it. joinAsVideoMuted, isVideoMute
     * and muteSelfVideo change first in both cases; capture, signaling, status, observer event and
     * success log follow only when the media holds exactly one video track, and the server is told
     * only while the room is publishing.
     */
    private void muteVideo(boolean videoActive) {
        try {
            enxRoom.joinAsVideoMuted = false;
            if (videoActive) {
                enxRoom.isVideoMute = false;
                muteSelfVideo = false;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.startCapture();
                    mVideoActive = false;
                    if (mEnxSignaling != null && enxRoom != null && enxRoom.isPublishing()) {
                        mEnxSignaling.unMuteSelfVideo();
                    }
                    enxRoom.eventState.put("selfmutevideo", "self_unmuted_video");
                    JSONObject infoJsonObject = getCustomJsonObject(0, "Video On");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(infoJsonObject);
                    }
                    signalingVideoMuteEvent(!videoActive,true,"Video Unmuted");
                }
            } else {
                enxRoom.isVideoMute = true;
                muteSelfVideo = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.stopCapture();
                    if (mEnxSignaling != null && enxRoom != null && enxRoom.isPublishing()) {
                        mEnxSignaling.muteSelfVideo();
                    }
                    mVideoActive = true;
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("selfmutevideo", "self_muted_video");
                    }
                    JSONObject infoJsonObject = getCustomJsonObject(0, "Video Off");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(infoJsonObject);
                    }
                    signalingVideoMuteEvent(!videoActive,true,"Video muted");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or stops capture without validation, status write, muteSelfVideo or mVideoActive
     * change or stream-event log, and signals the server whether or not the room is publishing; it
     * still needs exactly one video track and posts Video On or Video Off.
     */
    protected void muteSelfVideoForAudioOnly(boolean videoActive) {
        if (videoActive) {
            if (enxRoom != null) {
                enxRoom.isVideoMute = false;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.startCapture();
                    if (mEnxSignaling != null) {
                        mEnxSignaling.unMuteSelfVideo();
                    }
                    JSONObject infoJsonObject = getCustomJsonObject(0, "Video On");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(infoJsonObject);
                    }
                }
            }
        } else {
            if (enxRoom != null) {
                enxRoom.isVideoMute = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.stopCapture();
                    if (mEnxSignaling != null) {
                        mEnxSignaling.muteSelfVideo();
                    }
                    JSONObject infoJsonObject = getCustomJsonObject(0, "Video Off");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(infoJsonObject);
                    }
                }
            }
        }
    }

    /**
     * Checks run in a different order than hardMuteAudio: connection (5086) is tested before
     * chat-only (5097), then the moderator role (5011); passing them sends hardMuteVideo for the
     * client with no local change.
     */
    public void hardMuteVideo(String clientId) {
        if (enxRoom == null) {
            return;
        }
        if (!enxRoom.isConnected()) {
            // room not connected
            enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                    "End-Point application is not connected to a Room");
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097,
                    "Audio Video methods are not available in a Chat-Only Room");
            return;
        }

        if (!enxRoom.getRole().equalsIgnoreCase("moderator")) {
            enxRoom.setEnxStreamEventError("Unauthorized Access",
                    5011, "A User with participant role is not authorized to hard stop another user's video");
            return;
        }
        if (mEnxSignaling != null) {
            mEnxSignaling.hardMuteVideo(clientId);
        }
    }

    /**
     * Mirror of hardMuteVideo that sends hardUnMuteVideo; a non-moderator gets 5012.
     */
    public void hardUnMuteVideo(String clientId) {
        if (enxRoom == null) {
            return;
        }

        if (!enxRoom.isConnected()) {
            // room not connected
            enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                    "End-Point application is not connected to a Room");
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097,
                    "Audio Video methods are not available in a Chat-Only Room");
            return;
        }

        if (!enxRoom.getRole().equalsIgnoreCase("moderator")) {
            enxRoom.setEnxStreamEventError("Unauthorized Access",
                    5012,
                    "A User with participant role is not authorized to hard start another user's video");
            return;
        }
        if (mEnxSignaling != null) {
            mEnxSignaling.hardUnMuteVideo(clientId);
        }
    }

    /**
     * Posted to the UI thread like the audio callbacks; dropped when the room or its activity is
     * null.
     */
    protected void hardMutedVideo(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxMuteVideoStreamObserver != null) {
                        mEnxMuteVideoStreamObserver.onHardMutedVideo(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Unmute counterpart with the same UI-thread hop and null handling.
     */
    protected void hardUnMutedVideo(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxMuteVideoStreamObserver != null) {
                        mEnxMuteVideoStreamObserver.onHardUnMutedVideo(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Forwards a remote participant's video mute to the stream observer; unlike
     * participantMutedAudio it touches no player view.
     */
    protected void participantMutedVideo(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamVideoMute(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Forwards a remote participant's video unmute on the UI thread, dropped without a room or
     * activity.
     */
    protected void participantUnMutedVideo(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamVideoUnMute(jsonObject);
                    }
                }
            });
        }
    }

    /* data events */
    public void sendData(JSONObject msg) {
        // A null room returns silently, and a disconnected room reports 5086 without sending;
        // everything else is left to sendDataSocket under this stream's id.
        if (enxRoom == null) {
            return;
        }
        if (!enxRoom.isConnected()) {
            // room not connected
            enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                    "End-Point application is not connected to a Room");
            return;
        }
        sendDataSocket(mStreamId, msg);
    }

    /**
     * Hands an incoming data message to the stream observer on the UI thread; dropped when the
     * room or activity is null.
     */
    protected void receivedData(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onReceivedData(jsonObject);
                    }
                }
            });

        }
    }

    /**
     * Wraps the message with the id as a number: stream 42 with {text: hi} becomes {id: 42, msg:
     * {text: hi}}, sent as sendDataStream. A null or blank id sends nothing and reports nothing; a
     * non-numeric id throws in Long.parseLong and the catch prints it.
     */
    private void sendDataSocket(String streamId, JSONObject dataJsonObject) {
        try {
            JSONObject jsonData = new JSONObject();
            if (streamId == null || streamId.trim().equalsIgnoreCase("")) {
                return;
            }
            jsonData.put("id",
                    Long.parseLong(streamId));
            jsonData.put("msg", dataJsonObject);

            if (mEnxSignaling != null) {
                mEnxSignaling.sendMessage("sendDataStream", jsonData);
            }
            // Logs the full payload, also when signaling is null and nothing went out.
            mEnxUtilityManager.d(EnxConstant.LogId, "data sent: " + jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks stop at the first failure: null room, not connected (5086), audio-only room (info,
     * code 0), chat-only (5097), self-muted video (info, code 0), missing CAMERA permission or no
     * video (5021). The room's capturer is then cast to CameraVideoCapturer; a capturer of another
     * type throws ClassCastException, which is caught and printed. The null handler means success
     * or failure of the switch is not reported.
     */
    public void switchCamera() {
        if (enxRoom == null) {
            return;
        }
        if (!enxRoom.isConnected()) {
            // room not connected
            enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                    "End-Point application is not connected to a Room");
            return;
        }
        if (enxRoom.isAudioOnlyRoom) {
            enxRoom.setEnxStreamEventInfo(
                    "Method Call not permitted", 0,
                    "Trying to switch Camera in a Audio Only call caused by Camera inaccessibility");
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097,
                    "Audio Video methods are not available in a Chat-Only Room");
            return;
        }
        if (muteSelfVideo) {
            enxRoom.setEnxStreamEventInfo(
                    "Method Call not permitted ", 0,
                    "Trying to mute video in a Audio Only call caused by Camera inaccessibility");
            return;
        }
        if ((PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(),
                Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED
                || !mVideo) {
            enxRoom.setEnxStreamEventError("Method Call not permitted", 5021,
                    "Trying to switch Camera in a Audio Only call caused by Camera inaccessibility");
            return;
        }
        try {
            if (enxRoom.mVideoCapturer != null) {
                ((CameraVideoCapturer) enxRoom.mVideoCapturer)
                        .switchCamera(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasData() {
        return mData;
    }

    public boolean hasScreen() {
        return mScreen;
    }

    public boolean hasCanvas() {
        return mCanvas;
    }

    /**
     * Reflects the tracks now in the media rather than the audio flag from the JSON, so it turns
     * false once a self mute removes the track; setMedia has to have run.
     */
    public boolean hasAudio() {
        return mMediaStream.audioTracks.size() > 0;
    }

    /**
     * Video mute stops capture but keeps the track, so this stays true while video is muted.
     */
    public boolean hasVideo() {
        return mMediaStream.videoTracks.size() > 0;
    }

    /**
     * Returns the muted flag: after a successful muteSelfAudio(true) it is true, after an unmute
     * false.
     */
    public boolean isAudioActive() {
        return mAudioActive;
    }

    /**
     * Same convention for video: true after muteVideo stops capture, false after it restarts it.
     */
    public boolean isVideoActive() {
        return mVideoActive;
    }

    public boolean isAudioOnlyStream() {
        return isAudioOnlyStream;
    }

    protected void setAudioOnlyStream(boolean isAudioOnlyStream) {
        this.isAudioOnlyStream = isAudioOnlyStream;
    }

    public boolean isPinned() {
        return isPinned;
    }

    protected void setPinned(boolean isPinned) {
        this.isPinned = isPinned;
    }

    public String getMediaType() {
        return mMediaType;
    }

    protected void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    public String getName() {
        return mName;
    }

    protected void setName(String name) {
        this.mName = name;
    }

    public String getReasonForMuteVideo() {
        return mReasonForMuteVideo;
    }

    protected void setReasonForMuteVideo(String reasonForMuteVideo) {
        this.mReasonForMuteVideo = reasonForMuteVideo;
    }

    public String getVideoAspectRatio() {
        return mVideoAspectRatio;
    }

    protected void setVideoAspectRatio(String videoAspectRatio) {
        this.mVideoAspectRatio = videoAspectRatio;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getLayout() {
        return mLayout;
    }

    protected boolean isClosing() {
        return mState == "CLOSING";
    }

    /**
     * Builds the observer payload {msg, result, breakoutroom}; the mute paths pass result 0 with
     * texts such as Audio On, and muteProcessSelfVideo passes 5070. A null room makes the
     * breakoutroom read throw, and the catch returns the object with just msg and result.
     */
    private JSONObject getCustomJsonObject(int result, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("result", result);
            jsonObject.put("breakoutroom", enxRoom.isBreakoutRoom);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The observer is called inside the runnable without a check; muteAudio and
     * muteAudioForModerator return early when it is null, and it is assigned only in the
     * constructor.
     */
    private void triggerAudioEvent(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mEnxStreamObserver.onAudioEvent(jsonObject);
                }
            });
        }
    }

    /**
     * muteVideo, muteProcessSelfVideo and muteSelfVideoForAudioOnly test the observer before
     * calling this, which invokes it without a check.
     */
    private void triggerVideoEvent(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mEnxStreamObserver.onVideoEvent(jsonObject);
                }
            });
        }
    }

    /**
     * Only registers the observer and activity with the room; analysis itself begins through the
     * enableFace* methods.
     */
    public void setEnxFacialExpressionObserver(EnxFacialExpressionObserver enxFacialExpressionObserver, Activity activity) {
        if (enxRoom != null) {
            enxRoom.setEnxFacialExpressionObserver(enxFacialExpressionObserver, activity);
        }
    }

    /**
     * Marks this stream as the one running the room's service before starting it; without a room
     * neither the flag nor the service changes.
     */
    private void startFacialExpression() {
        if (enxRoom != null) {
            isFacialExpression = true;
            enxRoom.startFacialExpression();
        }
    }

    /**
     * Clears the mark and stops the room's service; the enableFace* methods call it only when no
     * feature is left on.
     */
    private void stopFacialExpression() {
        if (enxRoom != null) {
            isFacialExpression = false;
            enxRoom.stopFacialExpression();
        }
    }

    /**
     * True only when the room's subscription JSON holds true under the key checked here; a null
     * room or object, a missing key or a value getBoolean rejects all give false.
     */
    private boolean isMorphCastSubscriptionEnable() {
        try {
            if (enxRoom.subscriptionJsonObject != null && enxRoom.subscriptionJsonObject.has("morphcast") && enxRoom.subscriptionJsonObject.getBoolean("morphcast")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /******************************
     * Facial Api Methods
     ************************************/
    public void enableFaceFeatures(boolean state) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!state) {
                        enxRoom.enableFeatures(false);
                        // The scan reads the map as the room left it after the call above.
                        // Example: with Features and Age on, disabling Features finds Age true and
                        // keeps the service; disabling Age next finds nothing true and stops it.
                        boolean isAnyFacialEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            isAnyFacialEnable = entry.getValue();
                            if (isAnyFacialEnable) {
                                break;
                            }
                        }
                        if (!isAnyFacialEnable && isFacialExpression) {
                            stopFacialExpression();
                        }
                        return;
                    }
                    // A null entry means the feature was never set and is handled like false, so
                    // enabling goes ahead.
                    if (enxRoom.facialExpressionMap.get("Features") != null) {
                        if (enxRoom.facialExpressionMap.get("Features")) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120,
                                    "Facial Expressio Evaluation is enabled already");
                        } else {
                            // service start
                            if (isLocal()) {
                                // isFacialExpression keeps a second feature from restarting the
                                // service; only the room-side feature flag is added then.
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableFeatures(true);
                                } else {
                                    enxRoom.enableFeatures(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                        "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    } else {
                        // service start
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableFeatures(true);
                            } else {
                                enxRoom.enableFeatures(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                    "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170,
                            "Current Subscription doesn't support face feature");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures for the ArousalValence entry, calling enableArousalValence
     * on the room. Disabling works on a remote stream too, since the locality check applies only
     * when enabling.
     */
    public void enableFaceArousalValence(boolean state) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!state) {
                        enxRoom.enableArousalValence(false);
                        boolean isAnyFacialEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            isAnyFacialEnable = entry.getValue();
                            if (isAnyFacialEnable) {
                                break;
                            }
                        }
                        if (!isAnyFacialEnable && isFacialExpression) {
                            stopFacialExpression();
                        }
                        return;
                    }
                    // Already true gives 5120 and a remote stream gives 5119; a null or false
                    // entry on a local stream starts the service if needed and turns the feature
                    // on.
                    if (enxRoom.facialExpressionMap.get("ArousalValence") != null) {
                        if (enxRoom.facialExpressionMap.get("ArousalValence")) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120,
                                    "Facial Expressio Evaluation is enabled already");
                        } else {
                            // service start
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableArousalValence(true);
                                } else {
                                    enxRoom.enableArousalValence(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                        "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    } else {
                        // service start
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableArousalValence(true);
                            } else {
                                enxRoom.enableArousalValence(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                    "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170,
                            "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
            }
        }
    }

    /**
     * Same flow for the Attention entry through enableAttention. Turning it off stops the shared
     * service only when the map has no other feature left on and this stream started it.
     */
    public void enableFaceAttention(boolean state) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!state) {
                        enxRoom.enableAttention(false);
                        boolean isAnyFacialEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            isAnyFacialEnable = entry.getValue();
                            if (isAnyFacialEnable) {
                                break;
                            }
                        }
                        if (!isAnyFacialEnable && isFacialExpression) {
                            stopFacialExpression();
                        }
                        return;
                    }
                    // 5120 when Attention is already on; a remote stream is refused with 5119
                    // before anything starts.
                    if (enxRoom.facialExpressionMap.get("Attention") != null) {
                        if (enxRoom.facialExpressionMap.get("Attention")) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120,
                                    "Facial Expressio Evaluation is enabled already");
                        } else {
                            // service start
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableAttention(true);
                                } else {
                                    enxRoom.enableAttention(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                        "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    } else {
                        // service start
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableAttention(true);
                            } else {
                                enxRoom.enableAttention(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                    "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170,
                            "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
            }
        }
    }

    /**
     * Same flow for the Age entry through enableAge. A subscription without the feature gives 1170
     * before the state argument is looked at, so disabling is refused too.
     */
    public void enableFaceAge(boolean state) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!state) {
                        enxRoom.enableAge(false);
                        boolean isAnyFacialEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            isAnyFacialEnable = entry.getValue();
                            if (isAnyFacialEnable) {
                                break;
                            }
                        }
                        if (!isAnyFacialEnable && isFacialExpression) {
                            stopFacialExpression();
                        }
                        return;
                    }
                    // A null entry counts as off; a local stream then starts the service once and
                    // calls enableAge(true).
                    if (enxRoom.facialExpressionMap.get("Age") != null) {
                        if (enxRoom.facialExpressionMap.get("Age")) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120,
                                    "Facial Expressio Evaluation is enabled already");
                        } else {
                            // service start
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableAge(true);
                                } else {
                                    enxRoom.enableAge(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                        "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    } else {
                        // service start
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableAge(true);
                            } else {
                                enxRoom.enableAge(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                    "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170,
                            "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
            }
        }
    }

    /**
     * Same flow for the Pose entry through enablePose, with the same gating by room, connection
     * and subscription.
     */
    public void enableFacePose(boolean state) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!state) {
                        enxRoom.enablePose(false);
                        boolean isAnyFacialEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            isAnyFacialEnable = entry.getValue();
                            if (isAnyFacialEnable) {
                                break;
                            }
                        }
                        if (!isAnyFacialEnable && isFacialExpression) {
                            stopFacialExpression();
                        }
                        return;
                    }
                    // 5120 when Pose is already on; otherwise a local stream enables it and a
                    // remote one gets 5119.
                    if (enxRoom.facialExpressionMap.get("Pose") != null) {
                        if (enxRoom.facialExpressionMap.get("Pose")) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120,
                                    "Facial Expressio Evaluation is enabled already");
                        } else {
                            // service start
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enablePose(true);
                                } else {
                                    enxRoom.enablePose(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                        "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    } else {
                        // service start
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enablePose(true);
                            } else {
                                enxRoom.enablePose(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                    "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170,
                            "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
            }
        }
    }

    /**
     * Same flow for the Gender entry through enableGender; disabling calls the room first and only
     * then decides whether to stop the service.
     */
    public void enableFaceGender(boolean state) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!state) {
                        enxRoom.enableGender(false);
                        boolean isAnyFacialEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            isAnyFacialEnable = entry.getValue();
                            if (isAnyFacialEnable) {
                                break;
                            }
                        }
                        if (!isAnyFacialEnable && isFacialExpression) {
                            stopFacialExpression();
                        }
                        return;
                    }
                    // A null entry is treated as off; a true entry is refused with 5120.
                    if (enxRoom.facialExpressionMap.get("Gender") != null) {
                        if (enxRoom.facialExpressionMap.get("Gender")) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120,
                                    "Facial Expressio Evaluation is enabled already");
                        } else {
                            // service start
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableGender(true);
                                } else {
                                    enxRoom.enableGender(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                        "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    } else {
                        // service start
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableGender(true);
                            } else {
                                enxRoom.enableGender(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                    "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170,
                            "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
            }
        }
    }

    /**
     * Same flow for the Emotion entry through enableEmotion; the service start is shared, so it
     * runs once however many features are enabled.
     */
    public void enableFaceEmotion(boolean state) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!state) {
                        enxRoom.enableEmotion(false);
                        boolean isAnyFacialEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            isAnyFacialEnable = entry.getValue();
                            if (isAnyFacialEnable) {
                                break;
                            }
                        }
                        if (!isAnyFacialEnable && isFacialExpression) {
                            stopFacialExpression();
                        }
                        return;
                    }
                    // 5120 when Emotion is already on; a remote stream gets 5119.
                    if (enxRoom.facialExpressionMap.get("Emotion") != null) {
                        if (enxRoom.facialExpressionMap.get("Emotion")) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120,
                                    "Facial Expressio Evaluation is enabled already");
                        } else {
                            // service start
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableEmotion(true);
                                } else {
                                    enxRoom.enableEmotion(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                        "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    } else {
                        // service start
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableEmotion(true);
                            } else {
                                enxRoom.enableEmotion(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                    "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170,
                            "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
            }
        }
    }

    /**
     * Same flow for the Detector entry through enableDetector; disabling needs neither a local
     * stream nor a true entry.
     */
    public void enableFaceDetector(boolean state) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!state) {
                        enxRoom.enableDetector(false);
                        boolean isAnyFacialEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            isAnyFacialEnable = entry.getValue();
                            if (isAnyFacialEnable) {
                                break;
                            }
                        }
                        if (!isAnyFacialEnable && isFacialExpression) {
                            stopFacialExpression();
                        }
                        return;
                    }
                    // A null or false Detector entry on a local stream enables it; a true entry
                    // gives 5120.
                    if (enxRoom.facialExpressionMap.get("Detector") != null) {
                        if (enxRoom.facialExpressionMap.get("Detector")) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120,
                                    "Facial Expressio Evaluation is enabled already");
                        } else {
                            // service start
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableDetector(true);
                                } else {
                                    enxRoom.enableDetector(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                        "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    } else {
                        // service start
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableDetector(true);
                            } else {
                                enxRoom.enableDetector(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                    "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170,
                            "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
            }
        }
    }

    /**
     * Same flow for the Wish entry through enableWish, ending the shared service only when no map
     * entry stays true and this stream started it.
     */
    public void enableFaceWish(boolean state) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!state) {
                        enxRoom.enableWish(false);
                        boolean isAnyFacialEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            isAnyFacialEnable = entry.getValue();
                            if (isAnyFacialEnable) {
                                break;
                            }
                        }
                        if (!isAnyFacialEnable && isFacialExpression) {
                            stopFacialExpression();
                        }
                        return;
                    }
                    // 5120 when Wish is already on; a remote stream is refused with 5119.
                    if (enxRoom.facialExpressionMap.get("Wish") != null) {
                        if (enxRoom.facialExpressionMap.get("Wish")) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120,
                                    "Facial Expressio Evaluation is enabled already");
                        } else {
                            // service start
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableWish(true);
                                } else {
                                    enxRoom.enableWish(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                        "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    } else {
                        // service start
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableWish(true);
                            } else {
                                enxRoom.enableWish(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119,
                                    "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170,
                            "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086,
                        "End-Point application is not connected to a Room");
            }
        }
    }

    /**
     * Same effect as muteAudioForScreenshare: drops the room's audio track when exactly one is
     * present, with no signaling, status or flag update.
     */
    protected void removeTrack() {
        if (mMediaStream.audioTracks.size() == 1) {
            mMediaStream.removeTrack(enxRoom.mAudioTrack);
        }
    }

    /**
     * Lets the track keep one sink while the view changes. Both methods lock the proxy, so once
     * setTarget(null) returns no later frame reaches the old view, and frames arriving with no
     * target are dropped.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }
            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

    /**
     * Every caller passes "0000" as statusCode. eventType carries the event name, such as
     * "event_mute_self_audio_failed".
     */
    private void reportErrorEventLogs(String statusCode, String eventType, String msg, Object... args) {
        // No caller passes extra args, so args is empty here and the meta is built from the status
        // code and message alone.
        JSONObject jsonObject = EnxUtils.getEventMeta(statusCode, msg, args);
        mEnxUtilityManager.eventLogging("stream-event", EnxUtilityManager.LogsLavel.ERROR,eventType,jsonObject);
    }

    /**
     * This logs at SUCCESS level under "stream-event". The event name goes in eventType, as for
     * errors.
     */
    private void reportSuccessEventLogs(String statusCode, String eventType, String msg, Object... args) {
        // getSuccessEventMeta builds the payload for the SUCCESS entry; as with errors, the
        // callers pass no extra args.
        JSONObject jsonObject = EnxUtils.getSuccessEventMeta(statusCode, msg, args);
        mEnxUtilityManager.eventLogging("stream-event", EnxUtilityManager.LogsLavel.SUCCESS,eventType,jsonObject);
    }
}
