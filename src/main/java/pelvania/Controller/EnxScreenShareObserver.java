/*
 * Acknowledgements come as JSONObject responses, while the started and stopped callbacks hand over
 * the EnxStream of the shared screen itself.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for screen sharing: acknowledgements of start and stop, and screen streams that
 * start or stop in the room.
 */
public interface EnxScreenShareObserver {

    void onStartScreenShareACK(JSONObject response);

    void onStoppedScreenShareACK(JSONObject response);

    void onScreenSharedStarted(EnxStream stream);

    void onScreenSharedStopped(EnxStream stream);
}
