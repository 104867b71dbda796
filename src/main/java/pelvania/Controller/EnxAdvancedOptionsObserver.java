/*
 * EnxBatteryLevelReceiver calls onAdvancedOptionsUpdate with its charger and battery messages.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for the room's advanced options, such as battery updates.
 */
public interface EnxAdvancedOptionsObserver {

    void onAdvancedOptionsUpdate(JSONObject response);

    void onGetAdvancedOptions(JSONObject response);
}
