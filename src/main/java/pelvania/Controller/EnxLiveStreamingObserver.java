/*
 * Two acknowledgements for start and stop, plus general streaming notifications, all passed as
 * JSON.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Acknowledgements and notifications for live streaming of the room.
 */
public interface EnxLiveStreamingObserver {

    void onAckStartStreaming(JSONObject response);

    void onAckStopStreaming(JSONObject response);

    void onStreamingNotification(JSONObject response);
}
