/*
 * onAcknowledgeStats answers the enable request; onReceivedStats then delivers each stats payload.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for the stats enabled through EnxRoom.enableStats.
 */
public interface EnxStatsObserver {

    void onAcknowledgeStats(JSONObject response);

    void onReceivedStats(JSONObject statsData);
}
