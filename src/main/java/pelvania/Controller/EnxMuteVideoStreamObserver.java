/*
 * Each hard video mute or unmute has two callbacks, one for the side that asked and one for the
 * user it targets, and every callback gets the server's JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for the hard mute of a user's video: the moderator's acknowledgements and the
 * notifications that the muted user receives.
 */
public interface EnxMuteVideoStreamObserver {

    void onHardMutedVideo(JSONObject response);

    void onHardUnMutedVideo(JSONObject response);

    void onReceivedHardMuteVideo(JSONObject response);

    void onReceivedHardUnMuteVideo(JSONObject response);
}
