package pelvania.Controller;

import org.json.JSONObject;

/**
 * Reports progress, completion and failure of a client bitrate check.
 */
public interface EnxClientBitrateObserver {
    void onClientBitrateStatus(JSONObject obj);
    void onClientBitrateFinished(JSONObject obj);
    void onClientBitrateFailed(JSONObject obj);
}
