/*
 * Each callback answers one talker count call (set, get or max) with its JSONObject response.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Acknowledgements of the talker count calls.
 */
public interface EnxTalkerObserver {

    void onSetTalkerCount(JSONObject response);

    void onGetTalkerCount(JSONObject response);

    void onMaxTalkerCount(JSONObject response);
}
