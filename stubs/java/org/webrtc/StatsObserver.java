// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
