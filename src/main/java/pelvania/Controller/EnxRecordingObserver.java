/*
 * Two callbacks acknowledge this client's own start and stop requests; the other two report that
 * the room's recording turned on or off.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for room recording: acknowledgements of start and stop, and the room's recording
 * state.
 */
public interface EnxRecordingObserver {

    void onStartRecordingEvent(JSONObject response);

    void onStopRecordingEvent(JSONObject response);

    void onRoomRecordingOn(JSONObject response);

    void onRoomRecordingOff(JSONObject response);
}
