// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    VideoTrack(String id) {
        super(id, "video");
    }

    /**
     * No frames ever reach the sink here, unlike WebRTC.
     */
    public void addSink(VideoSink sink) {
    }

    public void removeSink(VideoSink sink) {
    }
}
