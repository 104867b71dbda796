/*
 * Split by side: onHardMutedAudio and onHardUnMutedAudio acknowledge the moderator's requests, and
 * the two onReceived callbacks reach the user being muted or unmuted.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for the hard mute of a user's audio: the moderator's acknowledgements and the
 * notifications that the muted user receives.
 */
public interface EnxMuteAudioStreamObserver {

    void onHardMutedAudio(JSONObject response);

    void onHardUnMutedAudio(JSONObject response);

    void onReceivedHardMuteAudio(JSONObject response);

    void onReceivedHardUnMuteAudio(JSONObject response);
}
