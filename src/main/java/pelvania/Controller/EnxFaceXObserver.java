/*
 * Three JSON callbacks: the ping back is separate from the start and stop acknowledgements of
 * client usage.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for the ping back and the client usage start and stop acknowledgements.
 */
public interface EnxFaceXObserver {

    void onPingBack(JSONObject response);

    void onStartedClientUsage(JSONObject response);

    void onStoppedClientUsage(JSONObject response);
}
