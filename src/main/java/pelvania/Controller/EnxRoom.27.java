package pelvania.Controller;

import io.socket.client.Ack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class EnxRoom implements EnxSignalingObserver {
    private EnxSignaling enxSignaling;
    private JSONArray streams;
    private String localStreamID;
    private String googLocalAddress = "";
    private String googRemoteAddress = "";
    private String externalIp = "";
    private EnxStream publishedStream;
    private EnxStream canvasStream;
    private MediaStream lMS, canvasMediaStream;
    private HashMap<String, SessionDescription> LocalSDPHashMap = new HashMap<>();
    private int subscribedCount = 0, subscribedReady = 0;
    private Timer subscribeReadyTimer;
    private boolean subscribedDone = false;
    private EnxUtilityManager mEnxUtilityManager = null;

    private int subscriberStreamCount = 0;
    private int mServerMaxVideoBW;
    private List<JSONObject> subscribeSuccessOrFailedStream = new ArrayList<>();
    protected JSONObject eventState;
    private int mMaxVideoLayers;
    private boolean mVideoMuted;
    private boolean mAudioMuted;
    private boolean mAudio;
    private JSONObject shareScreenOPtions = null;
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<String, EnxStream>();

    /**
     * Drives one stream's offer. It creates the offer, applies it locally, sends it over
     * signaling, and handles the server ack for the channel given at construction.
     */
    private class VCXSdpObserver implements SdpObserver {

        final EnxStream mStream;
        SessionDescription mLocalSdp = null;

        boolean mIsPublish = false;

        String mSignalChannel = "subscribe";
        boolean mIceReady = false;

        VCXSdpObserver(EnxStream stream, String signalChannel) {
            mStream = stream;
            // The channel names are compared ignoring case. Any channel other than these four is
            // handled as a subscription.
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
            // A missing stream counts as remote.
            return mStream == null ? false : mStream.isLocal();
        }

        public void iceReady() {
            mIceReady = true;
            startConnecting();
        }

        /**
         * No offer is created without a peer connection, without constraints, or once ICE is
         * CLOSED. In that case nothing is retried.
         */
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
            // Only the first offer is ever kept. mLocalSdp is set only once iceReady() has run, so
            // an offer created before that is still applied locally, but onSetSuccess then returns
            // early and nothing is sent.
            if (mLocalSdp != null)
                return;
            if (mIceReady == true)
                mLocalSdp = localSdp;
            if(mStream.getId().equalsIgnoreCase("")) {
                int maxLayer = mMaxVideoLayers;
            }
            // The offer is rewritten with the server's max video bandwidth and stored under the
            // stream's current id. Before the server ack that id may still be the pre-ack value,
            // so entries can share a key.
            localSdp = modifySDP(localSdp, null,String.valueOf(mServerMaxVideoBW));
            LocalSDPHashMap.put(mStream.getId(), localSdp);

            // setLocalDescription is skipped once ICE has FAILED. No local description is set and
            // nothing is sent.
            if (mStream.pc != null && (mStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.FAILED)) {
                mStream.pc.setLocalDescription(this, localSdp);
            }
        }

        @Override
        public void onSetFailure(String error) {
            // A set failure ends the subscribe wait. If a local description exists it is logged;
            // otherwise the remote one is logged.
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
            // onSetSuccess also fires after a remote answer is set. Sending only while there is no
            // remote description means the offer goes out once, right after the local description
            // is applied.
            if (mLocalSdp == null)
                return;
            if (mStream.pc.getRemoteDescription() == null) {
                mEnxUtilityManager.d(EnxConstant.LogId,"onSetSuccess for sending local description" + mStream.getId());
                sendLocalDescription();
            }
        }

        /**
         * Records the failure in three places: the server log event, error 5014, and a {"fail":
         * id} entry. That entry is sent with the stream info.
         */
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

        /**
         * The ack handler branches on the original channel name. The socket event itself is only
         * ever "publish" or "subscribe".
         */
        private Ack onAcknowledgeSDPPacket = new Ack() {
            @Override
            public void call(Object... args) {
                mEnxUtilityManager.d(EnxConstant.LogId,"SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + args.toString());
                if (mSignalChannel.equalsIgnoreCase("publish")) {
                    try {
                        JSONObject signalBody = (JSONObject) args[0];
                        // Any result other than "0" ends the publish. subscribedDone is set, error
                        // 5013 is reported, and no id is assigned.
                        if(!signalBody.getString("result").equalsIgnoreCase("0")) {
                            subscribedDone = true;
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamPublishFailed(EnxRoom.this, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                            }
                            reportEventError(signalBody.optString("msg"), 5013,
                                    "Publishing Local Stream has failed");
                            return;
                        }
                        // Video mute is signalled first. Then the local audio track is muted if
                        // the room started muted, and only then is audio mute signalled.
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
                        // The server-assigned id replaces the local one on both publishedStream
                        // and mStream, so mLocalStream and later signaling use the server id.
                        localStreamID = signalBody.getString("id");
                        if (mIsPublish) {
                            publishedStream.setId(localStreamID);
                            mStream.setId(localStreamID);
                            if ((lMS != null) && (mStream.getMedia() == null)) {
                                publishedStream.setMedia(lMS);
                                mStream.setMedia(lMS);
                            }

                            // The stream is registered under the server id only after a successful
                            // ack, so failed publishes never appear in mLocalStream.
                            mLocalStream.put(localStreamID, mStream);
                            JSONObject messageJSON = new JSONObject();
                            messageJSON.put("streamId", localStreamID);
                            JSONObject msgJSON = new JSONObject();
                            msgJSON.put("type", "offer");
                            // mLocalSdp holds the offer as created, before modifySDP, so the
                            // bandwidth rewrite is applied again here to the text sent with the
                            // server-assigned stream id.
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
                        // These channels send mLocalSdp as created, without the bandwidth rewrite
                        // used for "publish".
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
                    // Every subscribe ack is counted, failed ones included, so batching keeps
                    // moving. When the count reaches the current batch end, the end grows by two
                    // and the next batch is requested. For example, with the end at 2 and the
                    // second ack in, the call is subscribeAllStream(4, 2).
                    subscribedCount += 1;
                    if (subscriberStreamCount == subscribedCount) {
                        int tempCount = subscriberStreamCount;
                        subscriberStreamCount += 2;
                        subscribeAllStream(subscriberStreamCount, tempCount);
                    }
                    // Once every entry in streams has been acked, a single delayed check runs. It
                    // fires only when subscribeReadyTimer exists.
                    if (subscribedCount == streams.length()) {
                        subscribedDone = true;
                        if (subscribeReadyTimer != null) {
                            // After 30 seconds, treat streams that are still not ready as failed
                            subscribeReadyTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // If the ready count matches the stream count, the timer is
                                    // cancelled and dropped. Otherwise one subscribeFailed() is
                                    // reported for this observer's stream only, not one per
                                    // missing stream.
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
                    // A missing or null ack body counts as a failure, just like a non-"0" result.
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

        /**
         * Publish-like channels build the offer with "media_engine" and subscriptions with null. A
         * null offer means nothing is sent and no ack will arrive.
         */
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
                    // shareMetadata is attached only for screenshare with options set. If adding
                    // it fails, the offer is still sent without it.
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
}
