package pelvania.Controller;

import android.app.Activity;
import android.util.Log;
import com.enablex.vad.EnxVoiceRecorder;

import io.socket.client.Ack;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class EnxRoom implements EnxSignalingObserver{

    public enum EnxOutBoundCallState {
        Initiated, Ringing, Connected, Failed, Disconnected, Timeout

    }

    protected volatile Activity mActivity;
    long start;
    private EnxVoiceRecorder recorder;

    private EnxSignaling enxSignaling;
    private  EnxStream publishedStream;
    private boolean isNetworkSwitch;
    private boolean isPublish;
    private JSONArray streams;
    private boolean subscribedDone = false;
    private boolean publishDone = false;

    private boolean isAdvancedOptions = false;
    private boolean isAdvanceOptionSetting = false;

    private EnxRoomObserver mEnxRoomObserver;
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private List<EnxStream> mFailedStreams = new ArrayList<>();

    /**
     * There is one observer per peer connection. It ties WebRTC callbacks to the stream mDesc and
     * forwards ICE readiness to mSdpObserver.
     */
    private class MyPcObserver implements PeerConnection.Observer {

        private VCXSdpObserver mSdpObserver;
        private boolean isStartCall = false;
        private EnxStream mDesc;
        private boolean isPublishing;
        PeerConnection peerConnection;

        public MyPcObserver(VCXSdpObserver observer, EnxStream mDesc, boolean isPublish, PeerConnection pc) {
            mSdpObserver = observer;
            this.mDesc = mDesc;
            isPublishing = isPublish;
            peerConnection = pc;
        }

        public VCXSdpObserver getSdpObserver() {
            return mSdpObserver;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onSignalingChange: Stream " + mDesc.getId() + ":" + signalingState);
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceRemoveStream: Stream " + mDesc.getId() + ":" + stream);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceGatheringState: Stream " + mDesc.getId() + ":" + newState);
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                mSdpObserver.iceReady();
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceConnectionState: Stream " + mDesc.getId() + ":" + newState.toString());

            if (newState == PeerConnection.IceConnectionState.FAILED
                    || newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                // Set for both FAILED and DISCONNECTED, although only FAILED triggers recovery.
                subscribedDone = true;
                if (newState == PeerConnection.IceConnectionState.FAILED) {
                // During a network switch the room reconnects at once, and the stream is not
                // recorded in mFailedStreams.
                if (isNetworkSwitch) {
                    Log.i("fdasds","g"+mFailedStreams.size());
                    onReconnect("onIceConnectionChange","Media connection failure");
                } else {
                    mFailedStreams.add(mDesc);
                    Log.i("fdasds","g"+mFailedStreams.size());
                    // Retry after a delay: reconnect the room if many streams failed, else retry this stream alone
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Integer division sets the threshold. With 10 remote streams it is 5,
                            // so 3 failed streams take the room reconnect branch and 5 take the
                            // per-stream retry. With 1 remote stream it is 0, so only the retry
                            // branch runs.
                            if(( mRemoteStream.size()/2) > mFailedStreams.size()){
                                onReconnect("onIceConnectionChange","Media connection failure");
                            } else {
                                // Streams with ids longer than four characters are published
                                // again; shorter ids are subscribed again.
                                if (mDesc.getId().length() > 4) {
                                    doPublish(mDesc, "publish");
                                } else {
                                    doSubscribe(mDesc, "subscribe");
                                }
                            }

                        }
                    }, 2000);
                }
                    // Reported on every FAILED event, whichever recovery branch was taken.
                    reportErrorEventLogs("1145", "event_ice_failed", "IceConnectionState failed:", "IceConnectionState: Stream " + mDesc.getId() + ":" + newState.toString());
                }
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceConnectionReceiving changed to: Stream " + mDesc.getId() + ":" + b);
        }

        @Override
        public void onIceCandidate(final IceCandidate iceCandidate) {

            try {

                // The candidate is added locally only once a remote description exists; it is sent
                // over signaling either way.
                if (this.mSdpObserver.mStream.pc.getRemoteDescription() != null) {
                    this.mSdpObserver.mStream.pc.addIceCandidate(iceCandidate);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Storing IceCandidate: Stream " + mDesc.getId() + ": " + iceCandidate.toString());
                }

                mEnxUtilityManager.d(EnxConstant.LogId, "Sending Signaling_Message: Stream " + mDesc.getId() + ": " + iceCandidate.toString());

                JSONObject object = new JSONObject();
                // A non-empty id must parse as an integer. If it does not, the exception goes to
                // the catch below and this candidate is never sent.
                if (this.mSdpObserver.mStream.getId().equalsIgnoreCase("")) {
                    object.put("streamId", "");
                } else {
                    object.put("streamId", Integer.parseInt(this.mSdpObserver.mStream.getId()));
                }

                JSONObject msg = new JSONObject();
                object.put("msg", msg);
                msg.put("type", "candidate");
                JSONObject candidate = new JSONObject();
                msg.put("candidate", candidate);
                candidate.put("sdpMid", iceCandidate.sdpMid);
                candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                String sdp = iceCandidate.toString();
                // The string form of the candidate starts with "audio:0:" or "video:1:", and that
                // prefix is rewritten to "a=". Other mid and index pairs are sent unchanged.
                if (sdp.contains("audio:0:")) {
                    sdp = sdp.replace("audio:0:", "a=");
                } else if (iceCandidate.toString().contains("video:1:")) {
                    sdp = sdp.replace("video:1:", "a=");
                }
                candidate.put("candidate", sdp);

                // The candidate is dropped silently when there is no signaling channel. The ack
                // ignores the reply.
                if (enxSignaling != null) {
                    enxSignaling.sendSDPSocket("signaling_message", object, new Ack() {
                        @Override
                        public void call(Object... args) {

                        }
                    }, "");
                }
                // iceReady fires on the first candidate. It can fire again when gathering
                // completes, so it may run twice per connection.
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
            mEnxUtilityManager.d(EnxConstant.LogId, "IceCandidateRemoved: Stream " + mDesc.getId()  + ": " + iceCandidates.toString());
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            mEnxUtilityManager.d(EnxConstant.LogId, "DataChannel: Stream " + mDesc.getId()  + ": " + dataChannel);
        }

        @Override
        public void onAddStream(MediaStream stream) {
            if (this.mSdpObserver.isLocal()) {
                if (mDesc != null) {

                    reportSuccessEventLogs("0000", "event_stream_publish_success", "Published local stream success");
                    if(recorder != null) {
                        recorder.start();
                    }
                    isPublish = true;
                    // publishDone and the advanced options only change when an observer is
                    // registered.
                    if(mEnxRoomObserver!=null){
                        publishDone = true;

                        // The callback is posted to the UI thread and skipped when no activity is
                        // attached.
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Delivers the room's publishedStream field, not mDesc.
                                    mEnxRoomObserver.onPublishedStream(publishedStream);
                                }
                            });
                        }
                        if (isAdvancedOptions && !isAdvanceOptionSetting) {
                            // The flag is set before the call so that setLocalOptions runs at most
                            // once.
                            isAdvanceOptionSetting = true;
                            setLocalOptions();
                        }
                    }
                }
            } else {
                if (mDesc != null) {
                    mDesc.setMedia(stream);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Subscriber added");
                    triggerMediaAvailable(mDesc);
                }
            }
        }

        @Override
        public void onRenegotiationNeeded() {
            mEnxUtilityManager.v(EnxConstant.LogId, "Renegotiation Needed");
        }
    }

    private EnxUtilityManager mEnxUtilityManager = null;
}
