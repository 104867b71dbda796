/*
 * Three callbacks; share and canvas stream events arrive as single JSON objects, and bandwidth
 * updates arrive as an array.
 */
package pelvania.Controller;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks for bandwidth alerts. Only onBandWidthUpdated receives a JSONArray, one entry per
 * affected stream.
 */
public interface EnxBandwidthObserver {

    void onBandWidthUpdated(JSONArray response);

    void onShareStreamEvent(JSONObject response);

    void onCanvasStreamEvent(JSONObject response);
}
