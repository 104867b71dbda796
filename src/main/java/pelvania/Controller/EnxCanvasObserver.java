/*
 * Mirrors EnxAnnotationObserver for canvas: JSON acknowledgements for start and stop, and
 * EnxStream callbacks for canvas streams that start or stop.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for canvas streaming: acknowledgements of start and stop, and canvas streams that
 * start or stop in the room.
 */
public interface EnxCanvasObserver {

    void onStartCanvasAck(JSONObject response);

    void onStoppedCanvasAck(JSONObject response);

    void onCanvasStarted(EnxStream stream);

    void onCanvasStopped(EnxStream stream);
}
