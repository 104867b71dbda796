/*
 * Callbacks for live recording: start and stop acknowledgements, notifications and the room's
 * live-recording state, each delivered as a JSON object.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxLiveRecordingObserver {
    void onACKStartLiveRecording(JSONObject recordstartAck);

    void onLiveRecordingNotification(JSONObject liverecordObj);

    void onRoomliverecordOn(JSONObject roomLiveRecordObj);

    void onACKStopLiveRecording(JSONObject liverecordstopdata);
}
