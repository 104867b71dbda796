/*
 * Callbacks for an aside room being joined with its metadata, disconnected, or failing.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxAsideRoomObserver {
    void onJoinedAsideRoom(EnxRoom asideRoom,JSONObject roomMetadata);
    void onDisconnectedAsideRoom(JSONObject jsonObject);
    void onFailedAsideRoom(JSONObject jsonObject);

}
