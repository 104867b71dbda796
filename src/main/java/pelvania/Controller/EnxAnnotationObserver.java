/*
 * Four callbacks: two acknowledge start and stop with the JSON response, and two report annotation
 * streams in the room as EnxStream.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for annotation: acknowledgements of start and stop, and annotation streams that
 * start or stop in the room.
 */
public interface EnxAnnotationObserver {

    void onStartAnnotationAck(JSONObject response);

    void onStoppedAnnotationAck(JSONObject response);

    void onAnnotationStarted(EnxStream stream);

    void onAnnotationStopped(EnxStream stream);
}
