// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

public class VideoFrame {
    public interface Buffer {
    }

    public interface I420Buffer extends Buffer {
    }

    public interface TextureBuffer extends Buffer {
        enum Type { RGB }
    }

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
    }

    /**
     * Releases nothing; the library releases the frame's buffer.
     */
    public void release() {
    }
}
