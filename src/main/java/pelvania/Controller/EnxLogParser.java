/*
 * Six public factories share one private builder. They differ only in the action ("connect",
 * "publish" or "subscribe"), the status and which stream fields they pass. Each entry takes the
 * log id from EnxConstant, the room and client ids from the room, and a time from EnxUtils.
 */
package pelvania.Controller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the client log entries that EnxSignaling emits as "logClientEvents": the result of the
 * room connection, and of each publish and subscribe with its codecs and ICE addresses.
 */
public class EnxLogParser {

    public static JSONObject clientConnSuccess(EnxRoom room, String externalIp) {
        return entry(room, "connect", "success", externalIp, null, null, null, null);
    }

    public static JSONObject clientConnFailed(EnxRoom room, String externalIp) {
        return entry(room, "connect", "failed", externalIp, null, null, null, null);
    }

    public static JSONObject clientStreamPublishSuccess(EnxRoom room, JSONObject codec, String remoteAddress, String localAddress, String externalIp) {
        // Publish entries always name the room's own local stream.
        return entry(room, "publish", "success", externalIp, room.getLocalStreamID(), codec, remoteAddress, localAddress);
    }

    public static JSONObject clientStreamPublishFailed(EnxRoom room, JSONObject codec, String remoteAddress, String localAddress, String externalIp) {
        return entry(room, "publish", "failed", externalIp, room.getLocalStreamID(), codec, remoteAddress, localAddress);
    }

    public static JSONObject clientStreamSubscribeSuccess(EnxRoom room, String streamId, JSONObject codec, String remoteAddress, String localAddress, String externalIp) {
        return entry(room, "subscribe", "success", externalIp, streamId, codec, remoteAddress, localAddress);
    }

    /**
     * The argument order differs from clientStreamSubscribeSuccess: here codec comes before
     * streamId, so callers must not swap them.
     */
    public static JSONObject clientStreamSusbscribeFailed(EnxRoom room, JSONObject codec, String streamId, String remoteAddress, String localAddress, String externalIp) {
        return entry(room, "subscribe", "failed", externalIp, streamId, codec, remoteAddress, localAddress);
    }

    /**
     * A null value leaves its key out, so connection entries carry no stream fields.
     */
    private static JSONObject entry(EnxRoom room, String action, String status, String externalIp,
                                    String streamId, JSONObject codec, String remoteAddress, String localAddress) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("logId", EnxConstant.LogId);
            entry.put("action", action);
            entry.put("status", status);
            entry.put("roomId", room.getRoomId());
            entry.put("clientId", room.getClientId());
            entry.put("externalIp", externalIp);
            // A null externalIp is dropped the same way. For example, a connect entry keeps only
            // logId, action, status, roomId, clientId, externalIp and time.
            entry.put("streamId", streamId);
            entry.put("codec", codec);
            entry.put("remoteAddress", remoteAddress);
            entry.put("localAddress", localAddress);
            entry.put("time", EnxUtils.getTime());
        } catch (JSONException e) {
            // On a JSON error the trace is printed and the partly filled entry is still returned,
            // so the result is never null.
            e.printStackTrace();
        }
        return entry;
    }
}
