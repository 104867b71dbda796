/*
 * Uses the same split as the audio mute observer, but for the whole room: the moderator gets the
 * acknowledgements, and every participant gets the onReceived calls.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for the hard mute of the whole room: the moderator's acknowledgements and the
 * notifications that every participant receives.
 */
public interface EnxMuteRoomObserver {

    void onHardMuted(JSONObject response);

    void onHardUnMuted(JSONObject response);

    void onReceivedHardMute(JSONObject response);

    void onReceivedHardUnMute(JSONObject response);
}
