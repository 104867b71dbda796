/*
 * Receives a client bitrate check's status, its finish, or its failure as JSON.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxClientBitrateObserver {
    void onClientBitrateStatus(JSONObject response);
    void onClientBitrateFinished(JSONObject response);
    void onClientBitrateFailed(JSONObject response);
}
