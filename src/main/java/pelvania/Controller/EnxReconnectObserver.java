/*
 * Two callbacks; in the test, onReconnect gets the message "Reconnecting" first, then
 * onUserReconnectSuccess follows once the room is joined again.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for reconnecting to the room after the connection was lost.
 */
public interface EnxReconnectObserver {

    void onReconnect(String message);

    /**
     * Receives the room and its metadata once the reconnect succeeded.
     */
    void onUserReconnectSuccess(EnxRoom room, JSONObject roomMetadata);
}
