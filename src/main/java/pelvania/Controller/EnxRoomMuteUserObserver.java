package pelvania.Controller;

import org.json.JSONObject;

/**
 * This will notify the Possibility of success/failure of Hard Mute media messages send by different client
 * on Hard Mute Stream
 */

public interface EnxRoomMuteUserObserver {
    /**
     * Notifies a onhard mute user audio ack message send by   Client
     *
     * @param jsonObect response data which conatins error message details
     */
    void onAckHardMuteUserAudio(JSONObject jsonObect);

    /**
     * Notifies a on hard unmute user audio ack message send by   Client
     *
     * @param jsonObect response data which conatins error message details
     */
    void onAckHardunMuteUserAudio(JSONObject jsonObect);

    /**
     * Notifies a on hard mute user video ack message send by   Client
     *
     * @param jsonObect response data which conatins error message details
     */
    void onAckHardMuteUserVideo(JSONObject jsonObect);

    /**
     * Notifies a on hard unmute user video ack message send by   Client
     *
     * @param jsonObect response data which conatins error message details
     */
    void onAckHardUnMuteUserVideo(JSONObject jsonObect);
}
