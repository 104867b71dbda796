/*
 * Seven callbacks, each given a JSONObject: four remote mute and unmute notices split by audio and
 * video, one for data that comes in, and two for local mute results.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Stream callbacks that EnxRtc hands to EnxRoom and every EnxStream: remote mute and unmute
 * notifications, data received on a stream, and the results of local audio and video mute calls.
 */
public interface EnxStreamObserver {

    void onRemoteStreamAudioMute(JSONObject response);

    void onRemoteStreamAudioUnMute(JSONObject response);

    /**
     * The test finds the clientId of the muting client in this response.
     */
    void onRemoteStreamVideoMute(JSONObject response);

    void onRemoteStreamVideoUnMute(JSONObject response);

    void onReceivedData(JSONObject data);

    void onAudioEvent(JSONObject response);

    void onVideoEvent(JSONObject response);
}
