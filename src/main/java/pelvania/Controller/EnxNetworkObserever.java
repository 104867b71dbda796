/*
 * Two callbacks, each given a JSONObject; the test expects onConnectionInterrupted to carry
 * errorCode 5073 when the active Wi-Fi drops.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for network changes: a switch to another network, and the loss of the connection
 * once every reconnect attempt failed.
 */
public interface EnxNetworkObserever {

    void onConnectionInterrupted(JSONObject response);

    void onConnectionLost(JSONObject response);
}
