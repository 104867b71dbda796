/*
 * A single callback; the JSONObject is the page's result with a "feature" key added, delivered on
 * the UI thread.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Receives the facial expression results of the local stream, one JSONObject per enabled
 * feature, named under "feature".
 */
public interface EnxFacialExpressionObserver {

    void onFacialExpression(JSONObject result);
}
