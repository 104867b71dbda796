/*
 * Two acknowledgements answer the subscribe and unsubscribe requests; while subscribed,
 * onTalkerNtification delivers each talker notification as a JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for the talker notification subscription and the notifications it brings.
 */
public interface EnxTalkerNotificationObserver {

    void onAckSubscribeTalkerNotification(JSONObject response);

    void onAckUnsubscribeTalkerNotification(JSONObject response);

    /**
     * The name is spelled as EnxRoom calls it.
     */
    void onTalkerNtification(JSONObject response);
}
