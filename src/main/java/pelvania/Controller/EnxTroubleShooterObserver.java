/*
 * Declares four client diagnosis callbacks, each given its result as a parsed JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxTroubleShooterObserver {

    void onClientDiagnosisFinished(JSONObject message);
    void onClientDiagnosisFailed(JSONObject message);
    void onClientDiagnosisStopped(JSONObject message);
    void onClientDiagnosisStatus(JSONObject message);

}
