/*
 * One callback that hands over the player's stats as a JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Receives the stats of a player view while they are enabled.
 */
public interface EnxPlayerStatsObserver {

    void onPlayerStats(JSONObject statsData);
}
