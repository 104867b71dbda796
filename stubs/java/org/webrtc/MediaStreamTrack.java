// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

public class MediaStreamTrack {
    final String id;
    final String kind;
    private volatile boolean enabled = true;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * Frees nothing, unlike the library's native release.
     */
    public void dispose() {
    }
}
