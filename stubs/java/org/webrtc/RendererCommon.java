// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    /**
     * Has no callbacks, unlike the library's renderer events.
     */
    public interface RendererEvents {
    }
}
