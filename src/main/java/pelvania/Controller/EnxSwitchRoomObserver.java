/*
 * onAckSwitchedRoom answers the switch request; onRoomModeSwitched reports that the mode changed.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for switching the room between modes.
 */
public interface EnxSwitchRoomObserver {

    void onAckSwitchedRoom(JSONObject response);

    void onRoomModeSwitched(JSONObject response);
}
