/*
 * A single callback that carries the JSON response to a log upload.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Acknowledgement of a log upload.
 */
public interface EnxLogsObserver {

    void onLogUploaded(JSONObject response);
}
