package pelvania.Controller;

import android.view.View;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen share, canvas and annotation share one gate: the "annotations" value in eventState. Each
 * start or stop method checks it before acting. Start and stop annotation also write it, so a
 * second call made while the first is still pending gets an error instead of running twice.
 */
public class EnxRoom implements EnxSignalingObserver {
    protected boolean isChatOnly;
    protected JSONObject subscriptionJsonObject;
    private boolean roomScreenShareEnable;
    private JSONObject screenSharedJsonObject;
    private boolean localCanvasStarted;
    private EnxStream canvasStream;
    private JSONObject canvasJsonObject;
    private boolean startAnnotationSharing;
    private EnxSignaling enxSignaling;
    private JSONArray userList;
    private EnxStream annotationSharingStream;
    private boolean rooomLock = false;
    private boolean isShareOverride = false;
    protected JSONObject eventState;

    /**
     * With the override flag set, an existing share leads to an override request, not a new share.
     * Without the flag, an existing share is rejected with 5108. isShareOverride is true only on
     * the override path.
     */
    public void startScreenShare() {
        try {
            if (getScreenShareCheck()) {
                if (checkforOverrideFlag()) {
                    if (null != screenSharedJsonObject) {
                        isShareOverride = true;
                        requestForOverrideScreen();
                    }else{
                        isShareOverride = false;
                        initiateScreenShare();
                    }
                } else {
                    if (null != screenSharedJsonObject) {
                        reportEventError("Invalid Stream", 5108, "Failed to start screen share as screen share already running in confrence");
                        reportErrorEventLogs("5108", "event_start_screenshare_failed", "Strat Screen shared failed", "Screen share is already running in the room");
                    } else {
                        isShareOverride = false;
                        initiateScreenShare();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when every precondition passes. Each failed check raises one error event
     * and one log entry, then stops. The check for a running annotation comes first, so it wins
     * even when the room is not connected.
     */
    private boolean getScreenShareCheck() {
        try {
            boolean isProceed = false;
            if (null != canvasJsonObject) {
                reportEventError("Invalid Stream", 5108, "Failed to start Canvas Streaming/Annotation with invalid Stream");
                reportErrorEventLogs("5108", "event_start_screenshare_failed", "Strat Screen shared failed", "Annotation is already running in Room");
                return false;
            }
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                reportErrorEventLogs("5086", "event_start_screenshare_failed", "Strat Screen shared failed", "Room is not connected");
                return false;
            }

            if (!roomScreenShareEnable) {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support screen share");
                reportErrorEventLogs("1170", "event_start_screenshare_failed", "Strat Screen shared failed", "Feature is not enabled because of room config or no licence");
                return false;
            }
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                reportErrorEventLogs("5097", "event_start_screenshare_failed", "Strat Screen shared failed", "Room is chat only");
                return false;
            }
            // A missing "annotations" key means nothing is running, so the share may go ahead. Any
            // value not named below also lets it go ahead, such as a stopped state. getString
            // throws if the value is not a string; the catch below then returns false and the
            // share does not start.
            if (eventState.has("annotations")) {
                if (eventState.getString("annotations").equalsIgnoreCase("annotations_in_progress")) {
                    reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                    reportErrorEventLogs("5094", "event_start_screenshare_failed", "Strat Screen shared failed", "Annotations is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                    reportEventError("Canvas is in process", 5107, "Wait for completion of previous screen share request before retrying");
                    reportErrorEventLogs("5107", "event_start_screenshare_failed", "Strat Screen shared failed", "Canvas is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_in_progress")) {
                    reportEventError("Screen Share is in process", 5107, "Wait for completion of previous screen share request before retrying");
                    reportErrorEventLogs("5107", "event_start_screenshare_failed", "Strat Screen shared failed", "Screen Sharing is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                    reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                    reportErrorEventLogs("5103", "event_start_screenshare_failed", "Strat Screen shared failed", "Canvas is already in progress. Please stop this first");
                } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                    reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                    reportErrorEventLogs("5094", "event_start_screenshare_failed", "Strat Screen shared failed", "Annotation is already in progress");
                } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                    reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                    reportErrorEventLogs("5103", "event_start_screenshare_failed", "Strat Screen shared failed", "Screen Share is already in progress");
                } else {
                    isProceed = true;
                }
                return isProceed;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void stopScreenShare() {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                reportErrorEventLogs("5086", "event_stop_screenshare_failed", "Stop Screen shared failed", "Room is not connected ");
                return;
            }
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                reportErrorEventLogs("5097", "event_stop_screenshare_failed", "Stop Screen shared failed", "Room is chat only");
                return;
            }
            if(!roomScreenShareEnable) {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support screen share");
                reportErrorEventLogs("1170", "event_stop_screenshare_failed", "Stop Screen shared failed", "Feature is not enabled because of room config or no licence");
                return;
            }
            if (eventState.has("annotations")) {
                if (eventState.getString("annotations").equalsIgnoreCase("screenshare_in_progress")) {
                    reportEventError("Screen Share is in process", 5107, "Wait for completion of previous screen share request before retrying");
                    reportErrorEventLogs("1170", "event_stop_screenshare_failed", "Stop Screen shared failed", "Screen Share is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                    reportEventError("Canvas is in process", 5107, "Wait for completion of previous Canvas request before retrying");
                    reportErrorEventLogs("5107", "event_stop_screenshare_failed", "Stop Screen shared failed", "Canvas is starting");
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                    reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                    reportErrorEventLogs("5103", "event_stop_screenshare_failed", "Stop Screen shared failed", "Canvas is already in progress. Please stop this first");
                }  else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                    reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                    reportErrorEventLogs("5103", "event_stop_screenshare_failed", "Stop Screen shared failed", "Canvas is already in progress. Please stop this first");
                }else if(eventState.getString("annotations").equalsIgnoreCase("annotations")) {
                reportEventError("In process to stop Annotation",5094,"Wait for completion of previous Stop Annotation request  before retrying");
                reportErrorEventLogs("5094","event_stop_screenshare_failed","Stop Screen shared failed","screen share is not in progress");
                        }else {
                            // The override mark is cleared before teardown, so the next start
                            // begins from a plain, non-override state.
                            isShareOverride = false;
                    unPublishCanvas();
                    doStopCanvas();
                }
            } else {
                    isShareOverride = false;
                    unPublishCanvas();
                    doStopCanvas();
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }


    public void startCanvas(View canvasView) {
        // A null view returns at once, with no error event and no log entry.
        if (null == canvasView)
            return;
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            reportErrorEventLogs("5086", "event_start_canvas_failed", "Start canvas failed", "Room is not connected");
            return;
        }

        if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            reportErrorEventLogs("5097", "event_start_canvas_failed", "Start canvas failed", "Room is chat only");
            return;
        }

        if (startAnnotationSharing) {
            reportEventError("In process to start Annotation", 5104, "Annotations are already active in the Room");
            reportErrorEventLogs("5104", "event_start_canvas_failed", "Start canvas failed", "Annotations is already in progress. Please stop annotation first");
            return;
        }
        try {
            // A missing "canvas" key counts as "not supported", the same as false. A value that
            // getBoolean cannot read throws JSONException. That exception is only printed, and no
            // error event is raised.
            if (null != subscriptionJsonObject && subscriptionJsonObject.has("canvas")) {
                if (subscriptionJsonObject.getBoolean("canvas")) {

                    // The flag is set before the capture starts, so a second call gets 5105 while
                    // the first is running. Nothing in this method clears it.
                    if (!localCanvasStarted) {
                        localCanvasStarted = true;
                        canvasStream = startTakingViewScreenShot(canvasView);
                    } else {
                        reportEventError("Canvas Streaming is in progress", 5105, "Wait for completion of previous canvas streaming  before retrying");
                        reportErrorEventLogs("5105", "event_start_canvas_failed", "Start canvas failed", "Canvas is already in progress");
                    }
                } else {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support canvas share");
                    reportErrorEventLogs("1170", "event_start_canvas_failed", "Start canvas failed", "Not supported");
                }
            } else {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support canvas share");
                reportErrorEventLogs("1170", "event_start_canvas_failed", "Start canvas failed", "Not supported");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This runs without a connection or chat-only check. The gate is only the subscription's
     * "canvas" flag. canvasStream goes first to doUnpublish and then to unPublishStream with
     * false.
     */
    public void stopCanvas() {
        try {
            if (null != subscriptionJsonObject && subscriptionJsonObject.has("canvas")) {
                if (subscriptionJsonObject.getBoolean("canvas")) {
                    doUnpublish(canvasStream);
                    unPublishStream(canvasStream, false);
                } else {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support canvas share");
                    reportErrorEventLogs("1170", "event_stop_canvas_failed", "Stop canvas failed", "Not supported");
                }
            } else {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support canvas share");
                reportErrorEventLogs("1170", "event_stop_canvas_failed", "Stop canvas failed", "Not supported");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startAnnotation(EnxStream enxStream) {

        try {
            // A running canvas blocks annotation even before the stream is checked for null or the
            // room for a connection.
            if (null != canvasJsonObject) {
                reportEventError("Invalid Stream", 5108, "Failed to start Canvas Streaming/Annotation with invalid Stream");
                reportErrorEventLogs("5108", "event_start_annotation_failed", "Start annotation failed", "Annotation is already running in Room");
                return;
            }
            if (null == enxStream) {
                reportEventError("Invalid Stream", 5108, "Failed to start Canvas Streaming/Annotation with invalid Stream");
                reportErrorEventLogs("5108", "event_start_annotation_failed", "Start annotation failed", "Stream is not valid");
                return;
            }
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                reportErrorEventLogs("5086", "event_start_annotation_failed", "Start annotation failed", "Room is not connected");
                return;
            }


            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                reportErrorEventLogs("5097", "event_start_annotation_failed", "Start annotation failed", "Room is chat only");
                return;
            }
            if (null != subscriptionJsonObject && subscriptionJsonObject.has("canvas")) {
                if (subscriptionJsonObject.getBoolean("canvas")) {

                    if (eventState.has("annotations")) {
                        if (eventState.getString("annotations").equalsIgnoreCase("annotations_in_progress")) {
                            reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                            reportErrorEventLogs("5094", "event_start_annotation_failed", "Start annotation failed", "Annotations is starting");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                            reportEventError("Canvas Streaming is in process", 5107, "Wait for completion of previous canvas streaming  request before retrying");
                            reportErrorEventLogs("5107", "event_start_annotation_failed", "Start annotation failed", "Canvas is starting");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                            reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                            reportErrorEventLogs("5103", "event_start_annotation_failed", "Start annotation failed", "Canvas is already in progress. Please stop this first");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                            reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                            reportErrorEventLogs("5094", "event_start_annotation_failed", "Start annotation failed", "Annotation is already in progress");
                        } else {
                            // The state is set to in-progress before the publisher is created. A
                            // repeated call made while publishing is under way then hits the 5094
                            // branch above.
                            eventState.put("annotations", "annotations_in_progress");
                            // Kept so stopAnnotations can later remove the annotation view from
                            // this same stream's player view.
                            annotationSharingStream = enxStream;
                            createScreenPublisher();
                        }
                    } else {
                        eventState.put("annotations", "annotations_in_progress");
                        annotationSharingStream = enxStream;
                        createScreenPublisher();
                    }


                } else {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support Annotation");
                }
            } else {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support Annotation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void stopAnnotations() {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                reportErrorEventLogs("5086", "event_stop_annotation_failed", "Stop annotation failed", "Room is not connected");
                return;
            }
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                reportErrorEventLogs("5097", "event_stop_annotation_failed", "Stop annotation failed", "Room is chat only");
                return;
            }
            if (null != subscriptionJsonObject && subscriptionJsonObject.has("canvas")) {
                if (subscriptionJsonObject.getBoolean("canvas")) {
                    if (eventState.has("annotations")) {
                        if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                            reportEventError("Canvas Streaming is in process", 5107, "Wait for completion of previous canvas streaming  request before retrying");
                            reportErrorEventLogs("5107", "event_stop_annotation_failed", "Stop annotation failed", "Canvas is starting");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                            reportEventError("Method call not permitted", 5103, "A new Canvas Stream is not permitted when another Canvas Stream or Screen Share is in progress");
                            reportErrorEventLogs("5103", "event_stop_annotation_failed", "Stop annotation failed", "Canvas is already in progress. Please stop this first");
                        } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_stopped") || eventState.getString("annotations").equalsIgnoreCase("annotations")) {
                            reportEventError("In process to stop Annotation", 5094, "Wait for completion of previous Stop Annotation request  before retrying");
                            reportErrorEventLogs("5094", "event_stop_annotation_failed", "Stop annotation failed", "Annotation is not in progress");
                        } else {
                            // The state is marked stopped before teardown, so a repeated stop call
                            // gets 5094. Teardown runs in this order: unpublish, remove the
                            // annotation overlay from the stored stream, then stop the canvas.
                            eventState.put("annotations", "annotations_stopped");
                            unPublishCanvas();
                            annotationSharingStream.mEnxPlayerView.removeAnnotationView();
                            doStopCanvas();
                        }
                    } else {
                        eventState.put("annotations", "annotations_stopped");
                        unPublishCanvas();
                        annotationSharingStream.mEnxPlayerView.removeAnnotationView();
                        doStopCanvas();
                    }

                } else {
                    reportEventError("Feature not supported", 1170, "Current Subscription doesn't support Annotation");
                }
            } else {
                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support Annotation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchUserRole(String clientId) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        try {

            // Only a moderator may switch roles. A target whose role in userList is already
            // moderator is refused. A clientId not found in userList is still sent to signaling.
            // Client ids are compared without regard to case.
            if (getRole().equalsIgnoreCase("moderator")) {
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject jsonObject = this.userList.getJSONObject(i);
                    if (jsonObject.getString("clientId").equalsIgnoreCase(clientId)) {
                        if (jsonObject.getString("role").equalsIgnoreCase("moderator")) {
                            reportEventError("Unauthorized Access", 5085, "A User with participant role is not authorized to switch user role ");
                            return;
                        }
                    }
                }
                if (enxSignaling != null) {
                    enxSignaling.switchUserRole(clientId);
                }
            } else {
                reportEventError("Unauthorized Access", 5085, "A User with participant role is not authorized to switch user role ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * There is no role check here. When enxSignaling is null, the call does nothing silently.
     */
    public void extendConferenceDuration() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }
        if (enxSignaling != null) {
            enxSignaling.extendConferenceDuration();
        }
    }

    public void lockRoom() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        // Only an explicit "participant" role is refused. A null role passes on to the lock
        // request.
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized Access", 5115, "A User with participant role is not authorized to lock or unlock Room");
            return;
        }

        // rooomLock only blocks a repeat lock. This method does not change it, and lockedRoom only
        // sends the request.
        if (rooomLock) {
            reportEventError("Non-Contextual Method Call", 5117, "Trying to lock a locked Room is illegible");
            return;
        }
        lockedRoom(true);
    }

    public void unLockRoom() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized Access", 5115, "A User with participant role is not authorized to lock or unlock Room");
            return;
        }

        // Unlocking is refused unless rooomLock is already true.
        if (!rooomLock) {
            reportEventError("ontextual Method Call", 5118, "Trying to unlock an unlocked Room is illegible");
            return;
        }

        lockedRoom(false);


    }

    /**
     * Sends the lock or unlock request. When enxSignaling is null, nothing is sent and no error is
     * raised.
     */
    private void lockedRoom(boolean isShouldLock) {
        if (enxSignaling != null) {
            enxSignaling.lockRoom(isShouldLock);
        }
    }

    public void dropUser(List<String> userClientId) {

        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized Access", 5116, "A User with participant role is not authorized to drop another user from Room");
            return;
        }

        try {
            // A null list is refused, but an empty list still goes to signaling.
            if (null == userClientId) {
                reportEventError("Invalid Client ID", 1155, "Failed to pin a User Stream with an Invalid Client ID");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // "all": false limits the drop to the listed clients. The list keeps its order and any
            // duplicates. An empty list sends an empty "clientIds" array.
            jsonObject.put("all", false);

            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < userClientId.size(); i++) {
                jsonArray.put(userClientId.get(i));
            }
            jsonObject.put("clientIds", jsonArray);

            if (enxSignaling != null) {
                enxSignaling.dropUser(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void destroy() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized Access", 5116, "A User with participant role is not authorized to destroy Session");
            return;
        }

        try {
            if (enxSignaling != null) {
                JSONObject jsonObject = new JSONObject();
                // "all": true drops every user in the room, which is what ends the session for
                // everyone.
                jsonObject.put("all", true);
                // The cast picks the put(String, Object) overload. With org.json, a null value
                // removes the key, so the payload carries only "all": true.
                jsonObject.put("clientIds", (Object) null);

                enxSignaling.dropUser(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
