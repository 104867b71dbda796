package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for floor requests and chair control. The first group is raised by both the old and
 * the new floor control, the second only by the old one, and the rest by chair control invitations
 * and acknowledgements. Each callback receives the server message as a JSONObject.
 */
public interface EnxChairControlObserver {

    /////////////////////////////Callbacks for old Floor Control and New Floor Control/////////////////////////////////////
    void onFloorFinished(JSONObject jsonObject);

    /**
     * get called on the request has been sent sucessfully.
     * @param message
     */
    void onFloorRequested(JSONObject message);

    /**
     * get called on user (Holding the floor now) want to release the floor.
     * @param message
     */
    void onFloorCancelled(JSONObject message);

    /**
     * get called on the any user release the floor request.
     * @param message
     */
    void onFinishedFloorRequest(JSONObject message);

    /**
     * get called on floor has been granted to user.
     * @param message
     */
    void onGrantedFloorRequest(JSONObject message);

    /**
     * get called on floor has denied to user.
     * @param message
     */
    void onDeniedFloorRequest(JSONObject message);

    /**
     * get called on the floor request has been sent sucessfully and chairman returns a call.
     * @param message
     */
    void onProcessFloorRequested(JSONObject message);
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////Callbacks for only old Floor Control//////////////////////////////////////////////////
    /**
     * get called on the request has been released.
     * @param message
     */
    void onReleasedFloorRequest(JSONObject message);

    /**
     * get called on the floor request has been send sucessfully and get called .
     * @param message
     */
    void onCancelledFloorRequest(JSONObject message);
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////Chair Control Related Callbacks//////////////////////////////////////////////////////////////

    /**
     * get called on when chairman has sent the floor request permission.
     * @param message
     */
    void onFloorRequestReceived(JSONObject message);


    /**
     * get called on chairman has been invite a user to give a floor permission.
     * @param message
     */
    void onInviteToFloorRequested(JSONObject message);

    /**
     * get called on user has been invited a user to give floor chairman permission.
     * @param message
     */
     void onInvitedForFloorAccess(JSONObject message);

    /**
     * get called on user has been invited acces confirmPublish floor chairman permission.
     * @param message
     */
    void onAcceptedFloorInvite(JSONObject message);

    /**
     * get called on user has been reject a invitation of floor chairman permission.
     * @param message
     */
    void onRejectedInviteFloor(JSONObject message);

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * get called on user has been cancelled a invitation of floor chairman permission.
     * @param message
     */
    void onCanceledFloorInvite(JSONObject message);

    /**
     * get called on host has sent a acknowledgement.
     * @param message
     */
    void onACKInviteToFloorRequested(JSONObject message);

}
