/*
 * The two acknowledgement callbacks answer lock and unlock requests; onLockedRoom and
 * onUnLockedRoom report the resulting room state, each with its JSON.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for locking the room: the moderator's acknowledgements and the notifications that
 * the room was locked or unlocked.
 */
public interface EnxLockRoomManagementObserver {

    void onAckLockRoom(JSONObject response);

    void onAckUnLockRoom(JSONObject response);

    void onLockedRoom(JSONObject response);

    void onUnLockedRoom(JSONObject response);
}
