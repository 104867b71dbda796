package pelvania.Controller;

import org.json.JSONObject;

/**
 * This will notify the Possibility of success/failure of Mute media messages send by different client
 * on Remote Stream
 */
public interface EnxRemoteStreamMediaObserver {
    /**
     * Notifies a mute room ack message send by Remote Client
     *
     * @param response response data which conatins error message details
     */
    void onAckMuteRoom(JSONObject response);


    /**
     * Notifies a unmute room ack message send by Remote Client
     *
     * @param response response data which conatins error message details
     */
    void onAckUnmuteRoom(JSONObject response);

    /**
     * Notifies when different client on local stream
     *
     * @param response response data which conatins error message details
     */
    void onUserPaused(JSONObject response);


    /**
     * Notifies when different client off local stream
     *
     * @param response response data which conatins error message details
     */
    void onUserResumed(JSONObject response);


    /**
     * Notifies a pause ack message on publish remote stream
     *
     * @param response response data which conatins error message details
     */
    void onAckPause(JSONObject response);

    /**
     * Notifies a resume ack message on publish remote stream
     *
     * @param response response data which conatins error message details
     */
    void onAckResume(JSONObject response);
}
