// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

public class YuvConverter {
    /**
     * Ignores the texture; WebRTC copies its pixels into the buffer.
     */
    public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer buffer) {
        return new VideoFrame.I420Buffer() {
        };
    }
}
