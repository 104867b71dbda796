/*
 * Callbacks for an outbound dial-out: initiation and cancel acknowledgements as JSON, dial state
 * changes, and collected DTMF digits.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxOutBoundCallObserver {

    void onOutBoundCallInitiated(JSONObject dialACKdata);

    void onOutBoundCallCancel(JSONObject dialACKdata);

    void onDialStateEvents(EnxRoom.EnxOutBoundCallState state);

    void onDTMFCollected(String DTMFDigit);
}
