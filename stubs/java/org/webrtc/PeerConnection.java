// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers on one signaling thread, as the library does. createOffer writes an SDP with an m= line
 * per kind that is sent or asked for. Setting the local description gathers one candidate per
 * m= line; once both descriptions are set, the remote media is added as a stream and ICE connects.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum IceTransportsType { RELAY }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        /**
         * Ignores the URL, and the builder ignores user and password; the library keeps them for
         * its ICE servers.
         */
        public static Builder builder(String url) {
            return new Builder();
        }

        public static class Builder {
            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    public static class RTCConfiguration {
        public ContinualGatheringPolicy continualGatheringPolicy;
        public IceTransportsType iceTransportsType;

        /**
         * Ignores the server list, which the library stores in its iceServers field.
         */
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    private static final ExecutorService SIGNALING_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });

    private final RTCConfiguration config;
    private final Observer observer;
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private MediaStream remoteStream;
    private int bitrate;
    private int version;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void addStream(MediaStream stream) {
        localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public void setBitrate(int min, int current, int max) {
        // Keeps only the current value and returns nothing; the library applies all three limits
        // and reports whether it succeeded.
        bitrate = current;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING_THREAD.execute(() -> {
            if (iceState == IceConnectionState.CLOSED) {
                sdpObserver.onCreateFailure("PeerConnection is closed");
                return;
            }
            // A hand-built offer with no ICE credentials or DTLS fingerprint, unlike the
            // library's; the session version goes up by one per offer.
            StringBuilder sdp = new StringBuilder("v=0\r\no=- " + Math.abs(hashCode()) + " " + ++version
                    + " IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            for (String kind : new String[] {"audio", "video"}) {
                boolean receive = false;
                for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                    receive |= pair.key.equalsIgnoreCase("OfferToReceive" + kind) && pair.value.equals("true");
                }
                List<String> ssrcLines = new ArrayList<>();
                for (MediaStream stream : localStreams) {
                    for (MediaStreamTrack track : kind.equals("audio") ? stream.audioTracks : stream.videoTracks) {
                        ssrcLines.add("a=ssrc:" + ssrc(track) + " msid:" + stream.getId() + " " + track.id + "\r\n");
                    }
                }
                if (ssrcLines.isEmpty() && !receive) {
                    continue;
                }
                sdp.append(kind.equals("audio") ? "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n" : "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n")
                        .append("c=IN IP4 0.0.0.0\r\na=mid:").append(kind).append("\r\n")
                        .append(ssrcLines.isEmpty() ? "a=recvonly" : receive ? "a=sendrecv" : "a=sendonly").append("\r\n")
                        .append(kind.equals("audio") ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
                for (String line : ssrcLines) {
                    sdp.append(line);
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING_THREAD.execute(() -> {
            if (iceState == IceConnectionState.CLOSED) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            localDescription = sdp;
            // Always reports HAVE_LOCAL_OFFER, even for an answer; the library moves to STABLE
            // when a local answer is set.
            observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
            sdpObserver.onSetSuccess();
            // Gathers once, at once and on this thread, with one loopback candidate per m= line;
            // the library gathers asynchronously from the network.
            if (localCandidates.isEmpty()) {
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                String[] sections = sdp.description.split("\r?\nm=");
                String type = config.iceTransportsType == IceTransportsType.RELAY ? "relay" : "host";
                for (int i = 1; i < sections.length; i++) {
                    IceCandidate candidate = new IceCandidate(sections[i].substring(0, sections[i].indexOf(' ')), i - 1,
                            "candidate:1 1 udp 2122260223 127.0.0.1 9 typ " + type);
                    localCandidates.add(candidate);
                    observer.onIceCandidate(candidate);
                }
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            connect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING_THREAD.execute(() -> {
            if (iceState == IceConnectionState.CLOSED) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            remoteDescription = sdp;
            // Always STABLE, even after a remote offer, where the library moves to
            // HAVE_REMOTE_OFFER.
            observer.onSignalingChange(SignalingState.STABLE);
            if (remoteStream == null) {
                remoteStream = remoteStream(sdp.description);
                observer.onAddStream(remoteStream);
            }
            sdpObserver.onSetSuccess();
            connect();
        });
    }

    public void getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        SIGNALING_THREAD.execute(() -> {
            List<StatsReport> reports = new ArrayList<>();
            for (MediaStream stream : localStreams) {
                addTrackReports(reports, stream, "_send");
            }
            if (remoteStream != null) {
                addTrackReports(reports, remoteStream, "_recv");
            }
            reports.add(new StatsReport("bweforvideo", "VideoBwe",
                    new StatsReport.Value("googTargetEncBitrate", String.valueOf(bitrate))));
            reports.add(new StatsReport("Conn-0", "googCandidatePair",
                    new StatsReport.Value("googActiveConnection", String.valueOf(iceState == IceConnectionState.CONNECTED)),
                    new StatsReport.Value("googLocalAddress", address(localCandidates))));
            statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        });
    }

    public void close() {
        // Only marks the state and fires no callback, while the library shuts its transports and
        // tells the observer.
        iceState = IceConnectionState.CLOSED;
    }

    public void dispose() {
        close();
        localStreams.clear();
    }

    /** Runs on the signaling thread: the first time both descriptions are set, ICE connects. */
    private void connect() {
        // Connects once both descriptions are set, with no remote candidates or connectivity
        // checks, both of which the library needs.
        if (iceState == IceConnectionState.NEW && localDescription != null && remoteDescription != null) {
            for (IceConnectionState state : new IceConnectionState[] {IceConnectionState.CHECKING, IceConnectionState.CONNECTED}) {
                iceState = state;
                observer.onIceConnectionChange(state);
            }
        }
    }

    /** The media that the remote side sends: one track per m= line that isn't recvonly or inactive. */
    private static MediaStream remoteStream(String sdp) {
        String label = "default";
        List<AudioTrack> audioTracks = new ArrayList<>();
        List<VideoTrack> videoTracks = new ArrayList<>();
        String[] sections = sdp.split("\r?\nm=");
        for (int i = 1; i < sections.length; i++) {
            String section = sections[i];
            if (section.contains("a=recvonly") || section.contains("a=inactive")) {
                continue;
            }
            String kind = section.substring(0, section.indexOf(' '));
            String id = kind + (i - 1);
            int msid = section.indexOf("msid:");
            if (msid >= 0) {
                String[] parts = section.substring(msid + 5).split("[ \r\n]+");
                label = parts[0];
                id = parts.length > 1 ? parts[1] : id;
            }
            if (kind.equals("audio")) {
                audioTracks.add(new AudioTrack(id));
            } else if (kind.equals("video")) {
                videoTracks.add(new VideoTrack(id));
            }
        }
        MediaStream stream = new MediaStream(label);
        stream.audioTracks.addAll(audioTracks);
        stream.videoTracks.addAll(videoTracks);
        return stream;
    }

    private static void addTrackReports(List<StatsReport> reports, MediaStream stream, String direction) {
        List<MediaStreamTrack> tracks = new ArrayList<>(stream.audioTracks);
        tracks.addAll(stream.videoTracks);
        for (MediaStreamTrack track : tracks) {
            reports.add(new StatsReport("ssrc_" + ssrc(track) + direction, "ssrc",
                    new StatsReport.Value("mediaType", track.kind),
                    new StatsReport.Value("googTrackId", track.id),
                    new StatsReport.Value("enabled", String.valueOf(track.enabled()))));
        }
    }

    private static long ssrc(MediaStreamTrack track) {
        return track.id.hashCode() & 0xffffffffL;
    }

    /** "address:port" of the first candidate, or null when there is none. */
    private static String address(List<IceCandidate> candidates) {
        if (candidates.isEmpty()) {
            return null;
        }
        String[] parts = candidates.get(0).sdp.split(" ");
        return parts.length > 5 ? parts[4] + ":" + parts[5] : null;
    }
}
