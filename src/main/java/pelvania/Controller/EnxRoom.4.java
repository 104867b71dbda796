package pelvania.Controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Room object that also receives signaling callbacks. Its public methods check connection,
 * chat-only mode and role, and report failures through reportEventError instead of throwing.
 */
public class EnxRoom implements EnxSignalingObserver {
    private EnxSignaling enxSignaling;
    /**
     * Per-room state keyed by "current_video_quality", "canvas_video_quality", "requestfloor",
     * "cancelfloor" and "finishfloor". The floor methods read these keys to decide whether a new
     * request may be sent.
     */
    protected JSONObject eventState;
    protected JSONObject subscriptionJsonObject;
    protected boolean isChatOnly;

    private String mVideoQuality;

    /**
     * Default returned for talker streams until setReceiveVideoQuality changes it.
     */
    private String videoQualityForTalker = "Auto";
    /**
     * Default returned for canvas streams until a canvas stream actually receives a new quality.
     */
    private String videoQualityForCanvas = "HD";

    /**
     * Client IDs that grantFloor, denyFloor and releaseFloor accept. A call with an ID not in this
     * list reports 5045.
     */
    List<String> clientList =  new ArrayList<>();

    private EnxRoomObserver mEnxRoomObserver;
    private String mClientId;


    /**
     * Moderator-side floor status per client ID. The values used here are "grantingfloorrequest",
     * "grantedfloorrequest", "deningfloorrequest" and "releasingfloorrequest". They are compared
     * as literal strings ignoring case, so their spelling must stay exactly as written.
     */
    private HashMap<String,String> storedProcessFloorRequest;
    private JSONArray userList;

    /**
     * A single thread runs quality changes one at a time, in the order they were submitted, so two
     * quick calls cannot interleave their updates to eventState.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Sets the receive quality for "talker" or "canvas" streams. The type is matched ignoring
     * case, e.g. {"streamType":"talker","videoQuality":"HD"}. The connection and chat-only checks
     * run on the caller's thread and report at once. Parameter checks and signaling run later on
     * the executor, so those errors arrive after this method returns.
     */
    public void setReceiveVideoQuality(final JSONObject jsonObject) {
        if(!isConnected()){
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else {
            if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {

            try {

                        String videoQuality;
                        String streamType;

                        if(jsonObject.has("streamType")&& jsonObject.has("videoQuality")) {
                            videoQuality = jsonObject.getString("videoQuality");
                            streamType = jsonObject.getString("streamType");
                            // HD is refused only when the subscription object exists and
                            // explicitly has "hd" set to false. A missing subscription or a
                            // missing "hd" key lets HD through. This check runs before the
                            // empty-value check below.
                            if ((videoQuality.equalsIgnoreCase("HD")) && (subscriptionJsonObject != null && subscriptionJsonObject.has("hd") && !subscriptionJsonObject.getBoolean("hd"))) {
                                reportEventError("Feature not supported", 1170, "Current Subscription doesn't support hd video");
                                return;
                            }

                            if (videoQuality == null || videoQuality.length() == 0 || streamType == null || streamType.length() == 0) {
                                reportEventError("Invalid Param", 1200, "Invalid Param - StreamType");
                            } else {

                                if (streamType.equalsIgnoreCase("talker")) {

                                    // A value equal to the stored one, ignoring case, is rejected
                                    // with 5057 and nothing is sent. The first call, made while no
                                    // value is stored, always applies.
                                    if (eventState.has("current_video_quality")) {
                                        if (eventState.getString("current_video_quality").equalsIgnoreCase(videoQuality)) {
                                            reportEventError("Non-Contextual Method Call", 5057, "Retrying to set receivable Audio to the same quality");
                                        } else {
                                            // The stored quality is updated before any stream is
                                            // signalled. It is kept even when there are no remote
                                            // streams or signaling is null, so repeating the call
                                            // with the same value then gets 5057.
                                            mVideoQuality = videoQuality;
                                            videoQualityForTalker =  videoQuality;
                                            eventState.put("current_video_quality", videoQualityForTalker);

                                            for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {

                                                EnxStream remoteSteam = entry.getValue();
                                                String streamId =  remoteSteam.getId();

                                                // Talker quality goes to every remote stream that is
                                                // neither a screen share nor a canvas. Screen and
                                                // canvas streams keep their own quality.
                                                if (!remoteSteam.hasScreen() && !remoteSteam.hasCanvas()) {
                                                    if (enxSignaling != null)
                                                        enxSignaling.setVideoQuality(videoQuality, streamId);
                                                }
                                            }
                                        }
                                    } else {
                                        mVideoQuality = videoQuality;
                                        videoQualityForTalker =  videoQuality;
                                        eventState.put("current_video_quality", videoQualityForTalker);

                                        for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {

                                            EnxStream remoteSteam = entry.getValue();
                                            String streamId =  remoteSteam.getId();
                                            if (!remoteSteam.hasScreen() && !remoteSteam.hasCanvas()) {
                                                if (enxSignaling != null)
                                                    enxSignaling.setVideoQuality(videoQuality, streamId);
                                            }
                                        }
                                    }
                                } else if (streamType.equalsIgnoreCase("canvas")) {

                                    if (eventState.has("canvas_video_quality")) {
                                        if (eventState.getString("canvas_video_quality").equalsIgnoreCase(videoQuality)) {
                                            reportEventError("Non-Contextual Method Call", 5057, "Retrying to set receivable Audio to the same quality");
                                        } else {
                                            // only the first canvas stream gets the new quality
                                            for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {
                                                EnxStream remoteSteam = entry.getValue();
                                                String streamId =  remoteSteam.getId();
                                                // Canvas state is written only when a canvas stream
                                                // exists and signaling is set. With no canvas stream
                                                // nothing is stored, nothing is sent and no error is
                                                // reported, so a later call with the same quality is
                                                // not treated as a repeat.
                                                if (enxSignaling != null && remoteSteam.hasCanvas()) {
                                                    videoQualityForCanvas =  videoQuality;
                                                    eventState.put("canvas_video_quality", videoQualityForCanvas);
                                                    enxSignaling.setVideoQuality(videoQuality, streamId);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {
                                            EnxStream remoteSteam = entry.getValue();
                                            String streamId =  remoteSteam.getId();
                                            if (enxSignaling != null && remoteSteam.hasCanvas()) {
                                                videoQualityForCanvas =  videoQuality;
                                                eventState.put("canvas_video_quality", videoQualityForCanvas);
                                                enxSignaling.setVideoQuality(videoQuality, streamId);
                                                break;
                                            }
                                        }
                                    }
                                }else{
                                    reportEventError("Invalid Param", 1200, "Invalid Param - StreamType");
                                }
                            }

                        }else{
                            reportEventError("Invalid Param - StreamType", 1200, "Invalid Param - StreamType");

                        }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                }
            });
        }
    }

    /**
     * Returns the cached value, not one read back from the server. An unknown or empty type
     * returns the literal text "Invalid Param - StreamType" rather than null. Null is returned
     * only when the room is not connected.
     */
    public String getReceiveVideoQuality(String streamType) {
        if(!isConnected()){
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return null;
        }
        if (streamType == null || streamType.length() == 0) {
            return "Invalid Param - StreamType";
        }else if(streamType.equalsIgnoreCase("talker")){
            return videoQualityForTalker;
        }else if(streamType.equalsIgnoreCase("canvas")){
            return videoQualityForCanvas;
        }else{
            return "Invalid Param - StreamType";
        }
    }

    /**
     * Share a private request for floor access to a room moderator
     *
     */
    public void requestFloor() {

        // Exceptions, for example from a null userList or eventState, are printed and dropped, so
        // the caller sees no error event.
        try {
            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            // At least one entry in userList must have role "moderator", or the request is refused
            // with 5041. An entry without a "role" key throws and ends the call through the catch
            // below.
            boolean isModractorAvailable = false;
            for (int index = 0; index < userList.length(); index++) {
                JSONObject jsonObject = userList.getJSONObject(index);
                String role = jsonObject.getString("role");
                if ((role.equalsIgnoreCase("moderator"))) {
                    isModractorAvailable = true;
                    break;
                }
            }

            if(!isModractorAvailable){
                reportEventError("Request for Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                return;
            }

            // Missing signaling, observer or mode ends the call without any error event. grant,
            // deny and release report 5045 in the same case.
            if(enxSignaling == null || mEnxRoomObserver == null) {
              return;
            }

            if(getMode() == null) {
                return;
            }


                // Floor requests exist only in "lecture" mode, and only a "participant" may make
                // them. With no state or an unrecognised state, the request is sent.
                // "requestfloor_in_progress" gives 5041 and "requestedfloor" gives 5042.
                if (getMode().equalsIgnoreCase("lecture")) {
                    if (getRole().equalsIgnoreCase("participant")) {

                        if (eventState.has("requestfloor")) {

                            if (eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")) {
                                reportEventError("Request for Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                                return;
                            }

                            else if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                reportEventError("Floor Access Request is pending with Moderator ", 5042, "Wait for Moderators approval or denial before requesting again");
                                return;
                            } else {
                                enxSignaling.processFloorRequest("requestFloor", mClientId);
                                // The state is marked in progress after sending, so a second call
                                // before the state changes is rejected with 5041.
                                eventState.put("requestfloor", "requestfloor_in_progress");
                            }
                        } else {
                            enxSignaling.processFloorRequest("requestFloor", mClientId);
                            eventState.put("requestfloor", "requestfloor_in_progress");
                        }
                    } else {
                        reportEventError("Unauthorized Access", 5003, "A User with moderator role is not authorized to request floor access");
                        return;
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "Floor Access Request is not available in Group mode Rooms");
                    return;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Share a private request for cancel floor access to the a room moderator
     */
    public void cancelFloor() {
        try {
            // Here the moderator scan runs before the connection check, so a null userList throws
            // before "not connected" can be reported.
            boolean isModractorAvailable = false;
            for (int index = 0; index < userList.length(); index++) {
                JSONObject jsonObject = userList.getJSONObject(index);
                String role = jsonObject.getString("role");
                if ((role.equalsIgnoreCase("moderator"))) {
                    isModractorAvailable = true;
                    break;
                }
            }
            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            if(!isModractorAvailable) {
                reportEventError("Cancellation Request for Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
                return;
            }

            if(getMode() == null) {
                return;
            }

            if (getMode().equalsIgnoreCase("lecture")) {
                if (getRole().equalsIgnoreCase("participant")) {
                    if (eventState.has("cancelfloor")) {
                        if (eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")) {
                            reportEventError("Cancellation Request for Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                        }

                        else if (eventState.getString("cancelfloor").equalsIgnoreCase("cancelfloor_in_progress")) {
                            reportEventError("Cancelling Floor Access Request is pending/in progress ", 5042, "Wait for completion of previous request before retrying");
                        }

                        // Whatever the checks above reported, the cancel is sent only when the
                        // request state is "requestedfloor". The cancel state is then marked in
                        // progress.
                        if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                            enxSignaling.processFloorRequest("cancelFloor", mClientId);
                            eventState.put("cancelfloor", "cancelfloor_in_progress");
                            return;
                        } else {
                            reportEventError("Non-Contextual Method Call", 5117, "Trying to unlock an unlocked Room is illegible");
                        }
                    } else {
                        // Without a "cancelfloor" entry, a cancel is sent only when the request
                        // state is "requestedfloor". Any other state, or no request at all, gives
                        // 5117.
                        if (eventState.has("requestfloor")) {
                            if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                enxSignaling.processFloorRequest("cancelFloor", mClientId);
                                // A sent cancel marks the request state as in progress again.
                                // Until that state changes, requestFloor reports 5041 and
                                // finishFloor reports 5118.
                                eventState.put("requestfloor", "requestfloor_in_progress");
                                return;
                            } else {
                                reportEventError("Non-Contextual Method Call", 5117, "Trying to unlock an unlocked Room is illegible");
                                return;
                            }
                        } else {
                            reportEventError("Non-Contextual Method Call", 5117, "Trying to unlock an unlocked Room is illegible");
                            return;
                        }
                    }
                } else {
                    reportEventError("Unauthorized Access", 5003, "A User with moderator role is not authorized to cancel floor access request");
                    return;
                }
            } else {
                reportEventError("Non-Contextual Method Call", 5067, "Floor Access Request cancellation is not available in Group mode Rooms");
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Grants floor access request from a participant.
     *
     * @param clientId Client ID of the participant to grant access
     */
    public void grantFloor(String clientId) {

        try {

            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            // Null and empty IDs are rejected with 5045. The same code is also used when
            // signaling, observer or mode is missing.
            if(clientId == null || clientId.equalsIgnoreCase("")){
                reportEventError("Invalid Client ID", 5045, "Failed to grant Floor Access to an invalid Client ID");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to grant Floor Access to an invalid Client ID");
                return;
            }

            if(getMode() == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to grant Floor Access to an invalid Client ID");
                return;
            }


                // grant, deny and release all need "lecture" mode, a client ID present in
                // clientList and a caller with role "moderator", checked in that order.
                if (getMode().equalsIgnoreCase("lecture")) {

                    boolean isClientFound = false;
                    // Client IDs are compared ignoring case, so "ABC" matches a stored "abc".
                    for (int index = 0; index < clientList.size(); index++) {
                        String cId = clientList.get(index);
                        if(cId.equalsIgnoreCase(clientId)){
                            isClientFound = true;
                            break;
                        }
                    }

                    if(!isClientFound){
                        reportEventError("Invalid Client ID", 5045, "Failed to grant Floor Access to an invalid Client ID");
                        return;
                    }
                    if (getRole().equalsIgnoreCase("moderator")) {
                        // A grant is sent only when no status is stored for this client.
                        // "releasingfloorrequest" gives 5069 and "grantingfloorrequest" gives
                        // 5043. Any other stored status ends the call with no request and no error
                        // event.
                        if (storedProcessFloorRequest.size() > 0) {
                            String status = storedProcessFloorRequest.get(clientId);
                            if (status != null) {

                                if (status.equalsIgnoreCase("releasingfloorrequest")) {
                                    reportEventError("Non-Contextual Method Call", 5069,
                                            "Floor Access is  being released from a user. Granting Floor Access to same user is illegible");
                                    return;
                                } else if (status.equalsIgnoreCase("grantingfloorrequest")) {

                                    reportEventError("Granting Floor Access is in process", 5043,
                                                "Wait for completion of previous request before retrying");

                                }
                            } else {
                                processFloorRequest("grantFloor", clientId);
                                // Recording "grantingfloorrequest" makes a second grant for the
                                // same client report 5043, and a release report 5043, until the
                                // status changes.
                                storedProcessFloorRequest.put(clientId, "grantingfloorrequest");
                            }
                        } else {
                            processFloorRequest("grantFloor", clientId);
                            storedProcessFloorRequest.put(clientId, "grantingfloorrequest");
                        }
                    } else {
                        reportEventError("Unauthorized Access", 5004, "A User with participant role is not authorized to grant floor access");
                        return;
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "You are in group mode so your request is not processed");
                }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Denies floor access request from a participant.
     *
     * @param clientId Client ID of the participant to deny access
     */
    public void denyFloor(String clientId) {
        try {

            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            if(clientId == null || clientId.equalsIgnoreCase("")){
                reportEventError("Invalid Client ID", 5045, "Failed to deny Floor Access to an invalid Client ID");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to deny Floor Access to an invalid Client ID");
                return;
            }

            if(getMode() == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to deny Floor Access to an invalid Client ID");
                return;
            }


                if (getMode().equalsIgnoreCase("lecture")) {

                    boolean isClientFound = false;
                    for (int index = 0; index < clientList.size(); index++) {
                        String cId = clientList.get(index);
                        if(cId.equalsIgnoreCase(clientId)){
                            isClientFound = true;
                            break;
                        }
                    }

                    if(!isClientFound){
                        reportEventError("Invalid Client ID", 5045, "Failed to deny Floor Access to an invalid Client ID");
                        return;
                    }

                    if (getRole().equalsIgnoreCase("moderator")) {
                        // A denial is sent only when no status is stored for this client.
                        // "grantedfloorrequest" gives 5048 and "deningfloorrequest" gives 5047.
                        // Any other stored status ends the call silently.
                        if (storedProcessFloorRequest.size() > 0) {
                            String status = storedProcessFloorRequest.get(clientId);

                            if (status != null) {
                                if (status.equalsIgnoreCase("grantedfloorrequest")) {
                                    reportEventError("Non-Contextual Method Call", 5048, "Floor Access is  already granted to user. Denial Floor Access is illegible");
                                    return;
                                } else if (status.equalsIgnoreCase("deningfloorrequest")) {
                                    reportEventError("Denial of Floor Access Request is in process", 5047, "Wait for completion of previous request before retrying");
                                    return;
                                }

                            } else {

                                // Here the status is recorded before the request is sent, the
                                // reverse of the order used in grantFloor.
                                storedProcessFloorRequest.put(clientId, "deningfloorrequest");
                                processFloorRequest("denyFloor", clientId);
                            }


                        } else {
                            storedProcessFloorRequest.put(clientId, "deningfloorrequest");
                            processFloorRequest("denyFloor", clientId);
                        }
                    } else {
                        reportEventError("Unauthorized Access", 5005, "A User with participant role is not authorized to deny floor access");
                        return;
                    }


                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "You are in group mode so your request is not processed");
                }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Releases floor access request from a granted user.
     *
     * @param clientId Client ID of the granted participant to release access
     */

    public void releaseFloor(String clientId) {
        try {

            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }
            if(clientId == null || clientId.equalsIgnoreCase("")){
                reportEventError("Invalid Client ID", 5045, "Failed to release Floor Access from an invalid Client ID");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to release Floor Access from an invalid Client ID");
                return;
            }

            if(getMode() == null) {
                reportEventError("Invalid Client ID", 5045, "Failed to release Floor Access from an invalid Client ID");
                return;
            }


                if (getMode().equalsIgnoreCase("lecture")) {
                    boolean isClientFound = false;
                    for (int index = 0; index < clientList.size(); index++) {
                        String cId = clientList.get(index);
                        if(cId.equalsIgnoreCase(clientId)){
                            isClientFound = true;
                            break;
                        }
                    }

                    if(!isClientFound){
                        reportEventError("Invalid Client ID", 5045, "Failed to release Floor Access from an invalid Client ID");
                        return;
                    }
                    if (getRole().equalsIgnoreCase("moderator")) {
                        // A release is sent only when the client's status is
                        // "grantedfloorrequest", and the status then becomes
                        // "releasingfloorrequest". A grant or release in progress gives 5043 or
                        // 5049. Any other status, or none, gives 5050.
                        if (storedProcessFloorRequest.size() > 0) {
                            String status = storedProcessFloorRequest.get(clientId);

                            if (status != null) {
                                if (status.equalsIgnoreCase("grantingfloorrequest")) {
                                    reportEventError("Granting Floor Access is in process", 5043, "Wait for completion of previous request before retrying");
                                    return;
                                } else if (status.equalsIgnoreCase("releasingfloorrequest")) {
                                    reportEventError("Releasing of Floor Access  is in process", 5049, "Wait for completion of previous request before retrying");
                                    return;
                                } else if (status.equalsIgnoreCase("grantedfloorrequest")) {
                                    processFloorRequest("releaseFloor", clientId);
                                    storedProcessFloorRequest.put(clientId, "releasingfloorrequest");
                                    return;
                                } else {
                                    reportEventError("Non-Contextual Method Call ", 5050, "Floor Access is not granted. Trying to Release Floor Access is illegible");
                                    return;
                                }
                            } else {
                                reportEventError("Non-Contextual Method Call ", 5050, "Floor Access is not granted. Trying to Release Floor Access is illegible");
                            }

                        } else {
                            reportEventError("Non-Contextual Method Call ", 5050, "Floor Access is not granted. Trying to Release Floor Access is illegible");
                        }
                    } else {
                        reportEventError("Unauthorized Access", 5006, "A User with participant role is not authorized to release granted floor access");
                        // A participant calling release gets 5006 and nothing is sent.
                        return;
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "You are in group mode so your request is not processed");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests to finish granted floor access.
     */

    public void finishFloor() {
        try {

            if(!isConnected()){
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }

            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }

            boolean isModractorAvailable = false;
            for (int index = 0; index < userList.length(); index++) {
                JSONObject jsonObject = userList.getJSONObject(index);
                String role = jsonObject.getString("role");
                if ((role.equalsIgnoreCase("moderator"))) {
                    isModractorAvailable = true;
                    break;
                }
            }
            if(!isModractorAvailable){
                reportEventError("Finishing Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                return;
            }

            if(enxSignaling == null || mEnxRoomObserver == null) {
              return;
            }

            if(getMode() == null) {
                return;
            }


                if (getMode().equalsIgnoreCase("lecture")) {
                    // Only a participant may finish floor access. A moderator gets 5003.
                    if (getRole().equalsIgnoreCase("participant")) {
                        if (eventState.has("finishfloor")) {

                            if (eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")) {
                                reportEventError("Finishing Floor Access is in process", 5041, "Wait for completion of previous request before retrying");
                                return;
                            } else if (eventState.getString("finishfloor").equalsIgnoreCase("finishfloor_in_progress")) {
                                reportEventError("Finishing Floor Access is pending/in progress ", 5042, "Wait for completion of previous request before retrying");
                                return;
                            }
                            if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                // The "finishfloor" entry is never written in this method. Only
                                // the request state changes after sending.
                                enxSignaling.processFloorRequest("finishFloor", mClientId);
                                eventState.put("requestfloor", "requestfloor_in_progress");
                                return;
                            } else {
                                reportEventError("Non-Contextual Method Call", 5118, "Trying to finish floor request is illegible");
                                return;
                            }

                        } else {

                            if (eventState.has("requestfloor")) {
                                // Finishing is sent only when the request state is
                                // "requestedfloor". It then marks the request in progress, so
                                // requestFloor reports 5041 until the state changes. Any other
                                // state, or none, gives 5118.
                                if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                    enxSignaling.processFloorRequest("finishFloor", mClientId);
                                    eventState.put("requestfloor", "requestfloor_in_progress");
                                } else {
                                    reportEventError("Non-Contextual Method Call", 5118, "Trying to finish floor request is illegible");
                                    return;
                                }
                            } else {
                                reportEventError("Non-Contextual Method Call", 5118, "Trying to finish floor request is illegible");
                                return;
                            }

                        }
                    } else {
                        reportEventError("Unauthorized Access", 5003, "A User with moderator role is not authorized to finish granted floor access");
                        return;
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5067, "Finish Floor Access  is not available in Group mode Rooms");
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moderator calls this to invite user to floor
     *
     * @param clientId  Client Id of the user.
     */
    public void inviteToFloor(String clientId) {
        try {

            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return;
            }
            if(isChatOnly){
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return;
            }
            if(clientId == null || clientId.equalsIgnoreCase("") ){
                reportEventError("Invalid Client ID", 5045, "Failed to invite user to Floor with an invalid Client IDD");
                return;
            }


                // Only the caller's role is checked. Mode, clientList membership and signaling are
                // not, so any non-empty ID is sent for a moderator. An exception from a null
                // signaling or role ends up in the catch below.
                if (getRole().equalsIgnoreCase("moderator")) {
                    enxSignaling.inviteToFloorRequest(clientId);
                } else {
                    reportEventError("Unauthorized Access", 5006, "A User with participant role is not authorized to invite another user");
                    return;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
