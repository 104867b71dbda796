// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onFrameCaptured(VideoFrame frame);
}
