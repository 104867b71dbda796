package pelvania.Controller;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;

/**
 * Room controller that receives signaling callbacks and keeps the room's state, published stream
 * and remote streams.
 */
public class EnxRoom implements EnxSignalingObserver {
    private EnxUtilityManager mEnxUtilityManager=null;

    List<String> clientList = new ArrayList<String>();

    /**
     * Volatile because the state is set here and may be read from other threads; it moves to
     * kDisconnecting, then kDisconnected, during doDisconnect.
     */
    private volatile String mState = "kUninitialized";

    private EnxSignaling enxSignaling;
    private EnxRtc enxRtc;
    private EnxBreakoutRoom enxBreakoutRoom;

    private EnxStream publishedStream;


    private int mMaxVideoLayers;
    private String localStreamID;

    private String mRoomId;
    private String clientName;

    private HashMap<String, String> storedProcessFloorRequest;

    private String defaultPayload;
    private String changedPayload;

    /**
     * A single thread, so queued track changes run one at a time, in the order they were
     * requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Both maps are keyed by stream id. Concurrent maps let streams be iterated while other
     * threads add or remove entries.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    protected JSONObject eventState;


    /**
     * Builds the file-upload descriptor. getString throws JSONException if any of hostName, port,
     * ssl, url or maxSize is missing from the input.
     */
    private JSONObject setFileObject(JSONObject fsFetailsJsonObject,String service_id,String conf_num) throws JSONException {
        JSONObject fileUploadInfo=new JSONObject();
        JSONObject fsDetails=new JSONObject();
        fsDetails.put("hostName",fsFetailsJsonObject.getString("hostName"));
        fsDetails.put("port",fsFetailsJsonObject.getString("port"));
        fsDetails.put("ssl",fsFetailsJsonObject.getString("ssl"));
        fsDetails.put("url",fsFetailsJsonObject.getString("url"));
        fsDetails.put("maxSize",fsFetailsJsonObject.getString("maxSize"));

        JSONObject callInfo=new JSONObject();
        callInfo.put("call_num",localStreamID);
        callInfo.put("room_id",mRoomId);
        callInfo.put("service_id",service_id);
        callInfo.put("conf_num",conf_num);
        callInfo.put("userName",clientName);
        fileUploadInfo.put("isMobile",true);
        // The same callInfo object is nested in fsDetails and also placed at the top level.
        fsDetails.put("callInfo",callInfo);
        fileUploadInfo.put("fsDetails",fsDetails);
        fileUploadInfo.put("callInfo",callInfo);
        return  fileUploadInfo;
    }

    /**
     * Ends the session. Removal events for remote streams go out before the map is cleared, and
     * local streams are unpublished before signaling disconnects.
     */
    private void doDisconnect(int tempState) {
        mState="kDisconnecting";
        Set<String> keys = mRemoteStream.keySet();
        mEnxUtilityManager.d(EnxConstant.LogId,"keyset size : " + keys.size());
        // Iterating a ConcurrentHashMap key set does not throw if a removal callback changes the
        // map.
        for (String key : keys) {
            triggerStreamRemoved(mRemoteStream.get(key),key);
        }
        if(mRemoteStream!=null && mRemoteStream.size()>0)
            mRemoteStream.clear();
        mEnxUtilityManager.d(EnxConstant.LogId,"remoteStream cleared : " + mRemoteStream.size() + " mLocalStream size " + mLocalStream.size());
        // With a local stream, unpublish runs before signaling disconnects. The state becomes
        // kDisconnected after destroyAllObject here, but before it in the other branch.
        if (mLocalStream.size()>0) {
            unpublish();
            if(enxSignaling!=null)
                enxSignaling.disconnect();
            destroyAllObject(tempState);
            mState = "kDisconnected";
        } else {
            if(enxSignaling!=null){
                enxSignaling.disconnect();
            }
            mState = "kDisconnected";
            destroyAllObject(tempState);
        }
    }

    protected void setRtcObject(EnxRtc enxRtc) {
        this.enxRtc = enxRtc;
    }

    protected void setBreakoutRoom(EnxBreakoutRoom enxBreakoutRoom) {
        // The first breakout room set is kept; later calls are ignored.
        if (this.enxBreakoutRoom == null) {
            this.enxBreakoutRoom = enxBreakoutRoom;
        }
    }

    /**
     * Rewrites an SDP. A null type adds a bandwidth line. "switchMediaCodec" strips one payload.
     * "simulcast" with more than one layer adds extra SSRC layers.
     */
    private SessionDescription modifySDP(SessionDescription sdp, String type,String codec) {
        int numlayers = mMaxVideoLayers;

        long firstSSRC = 0;
        long secondSSRC = 0;
        long thirdSSRC = 0;
        long secondLayerSSRC = 0;
        long thirdLayerSSRC = 0;

        StringBuffer newSDP = new StringBuffer();
        if (type == null) {

            ArrayList<Integer> delemeters = new ArrayList<Integer>();
            String[] sdpTemp = sdp.description.split("\r\n");

            for (int i = 0; i < sdpTemp.length; i++) {

                if (sdpTemp[i].startsWith("m=video")) {
                    newSDP.append(sdpTemp[i]);
                    newSDP.append("\r\n");
                    // b=AS carries the application-specific bandwidth in kbps, so codec holds a
                    // number here and is placed right after each m=video line.
                    newSDP.append("b=AS:" + codec);
                    newSDP.append("\r\n");

                } else {
                    delemeters.add(i);
                    newSDP.append(sdpTemp[i]);
                    newSDP.append("\r\n");
                }
            }

            return new SessionDescription(sdp.type, newSDP.toString());
        } else if(codec.equalsIgnoreCase("switchMediaCodec")){

            // "default" strips changedPayload. Any other type strips defaultPayload. If the
            // payload to strip is unknown, the SDP is returned unchanged.
            if(type.equalsIgnoreCase("default")){

                if(changedPayload ==null)
                    return sdp;

                ArrayList<Integer> delemeters = new ArrayList<Integer>();
                String[] sdpTemp = sdp.description.split("\r\n");

                for (int i = 0; i < sdpTemp.length; i++) {

                    if (sdpTemp[i].startsWith("m=video")) {
                        delemeters.add(i);
                        if(sdpTemp[i].contains(changedPayload))
                            sdpTemp[i]=sdpTemp[i].replace(changedPayload,"");
                        // Removing a payload from the m=video format list leaves a double space
                        // where it stood. One pass collapses it so the list stays space-separated.
                        if(sdpTemp[i].contains("  "))
                            sdpTemp[i]=sdpTemp[i].replace("  "," ");
                        newSDP.append(sdpTemp[i]);
                        newSDP.append("\r\n");
                    } else if (sdpTemp[i].startsWith("a=rtpmap:"+changedPayload) || sdpTemp[i].startsWith("a=fmtp:"+changedPayload) || sdpTemp[i].startsWith("a=rtcp-fb:"+changedPayload)) {
                        // lines of the removed payload are dropped
                    } else {
                        delemeters.add(i);
                        newSDP.append(sdpTemp[i]);
                        newSDP.append("\r\n");
                    }
                }

            }else {

                if(defaultPayload==null)
                    return sdp;

                ArrayList<Integer> delemeters = new ArrayList<Integer>();
                String[] sdpTemp = sdp.description.split("\r\n");

                for (int i = 0; i < sdpTemp.length; i++) {

                    if (sdpTemp[i].startsWith("m=video")) {
                        delemeters.add(i);
                        if(sdpTemp[i].contains(defaultPayload))
                            sdpTemp[i]=sdpTemp[i].replace(defaultPayload,"");
                        if(sdpTemp[i].contains("  "))
                            sdpTemp[i]=sdpTemp[i].replace("  "," ");
                        newSDP.append(sdpTemp[i]);
                        newSDP.append("\r\n");
                    } else if (sdpTemp[i].startsWith("a=rtpmap:"+defaultPayload) || sdpTemp[i].startsWith("a=rtcp-fb:"+defaultPayload)) {
                        // lines of the removed payload are dropped
                    } else {
                        delemeters.add(i);
                        newSDP.append(sdpTemp[i]);
                        newSDP.append("\r\n");
                    }
                }
            }
        } else if (codec.equalsIgnoreCase("simulcast") && numlayers > 1) {


            // Each a=ssrc-group:FID line gets a SIM group written before it and extra FID pairs
            // written after it, one pair per added layer, each offset by 1000.
            ArrayList<Integer> delemeters = new ArrayList<Integer>();
            String[] sdpTemp = sdp.description.split("\r\n");

            int delemeter=0;
            for (int i = 0; i < sdpTemp.length; i++) {

                if (sdpTemp[i].startsWith("a=ssrc-group:FID")) {
                    String[] split = sdpTemp[i].split(" ");
                    if(split.length>1){
                        String fssrc = split[1];
                        String sssrc = split[2];

                        firstSSRC = Long.parseLong(fssrc);
                        secondSSRC = Long.parseLong(sssrc);
                        thirdSSRC = Long.parseLong(fssrc);


                        // Example: FID 111 222 with three layers gives SIM 111 1111 2111. The
                        // added FID lines are 1111 1222 and 2111 2222.
                        if (numlayers == 2) {
                            secondLayerSSRC = thirdSSRC + 1000;
                            newSDP.append("a=ssrc-group:SIM " + thirdSSRC + " " + secondLayerSSRC);
                            newSDP.append("\r\n");
                        } else if (numlayers == 3) {
                            secondLayerSSRC = thirdSSRC + 1000;
                            thirdLayerSSRC = secondLayerSSRC + 1000;
                            newSDP.append("a=ssrc-group:SIM " + thirdSSRC + " " + secondLayerSSRC + " " + thirdLayerSSRC);
                            newSDP.append("\r\n");
                        }
                    }
                    newSDP.append(sdpTemp[i]);
                    newSDP.append("\r\n");
                    long fidSecondSSRC = secondSSRC;
                    long fidFirstSSRC = firstSSRC;
                    for (int j = 0; j < numlayers - 1; j++) {
                        fidFirstSSRC = fidFirstSSRC + 1000;
                        fidSecondSSRC = fidSecondSSRC + 1000;
                        newSDP.append("a=ssrc-group:FID " + fidFirstSSRC + " " + fidSecondSSRC);
                        newSDP.append("\r\n");
                    }
                    // Remembers the last FID line. The ssrc lines copied below are read from the
                    // four lines after it.
                    delemeter=i;

                } else {
                    newSDP.append(sdpTemp[i]);
                    newSDP.append("\r\n");
                }
            }

            // For each added layer, the four lines after the last FID line are copied twice. The
            // first SSRC is replaced by the layer's primary SSRC and then by its paired SSRC.
            // There must be at least four lines after that FID line.
            if (numlayers > 1) {
                for (int i = 0; i < numlayers - 1; i++) {
                    for (int j = 0; j < 2; j++) {
                        // SSRC that replaces the original one in the copied ssrc lines of this layer
                        long layerSSRC;
                        if (i == 0) {
                            if (j == 0) {
                                layerSSRC = secondLayerSSRC;
                            } else {
                                layerSSRC = secondSSRC + 1000;
                            }

                        } else if (i == 1) {
                            if (j == 0) {
                                layerSSRC = thirdLayerSSRC;
                            } else {
                                layerSSRC = secondSSRC + 1000 + 1000;
                            }

                        } else {
                            layerSSRC = 0;
                        }

                        for (int k = 0; k < 4; k++) {
                            if (k ==0) {
                                newSDP.append(sdpTemp[delemeter + k + 1].replace(String.valueOf(thirdSSRC), String.valueOf(layerSSRC)));
                                newSDP.append("\r\n");
                            } else if (k == 1) {
                                newSDP.append(sdpTemp[delemeter + k + 1].replace(String.valueOf(thirdSSRC), String.valueOf(layerSSRC)));
                                newSDP.append("\r\n");

                            } else if (k == 2) {
                                newSDP.append(sdpTemp[delemeter + k + 1].replace(String.valueOf(thirdSSRC), String.valueOf(layerSSRC)));
                                newSDP.append("\r\n");
                            } else if (k == 3) {
                                newSDP.append(sdpTemp[delemeter + k + 1].replace(String.valueOf(thirdSSRC), String.valueOf(layerSSRC)));
                                newSDP.append("\r\n");
                            }
                        }
                    }
                }
            }
        }
        return new SessionDescription(sdp.type, newSDP.toString());
    }


    private void removeStream(EnxStream remotestream) {
        remotestream.onClosing();
    }

    /**
     * Returns null when no camera can be opened, because the RuntimeException from
     * createCameraCapturer is caught here.
     */
    private VideoCapturer getVideoCapturer() {
        VideoCapturer videoCapturer = null;
        try {
            // false selects byte-buffer capture instead of texture capture.
            Camera1Enumerator enumerator = new Camera1Enumerator(false);
            videoCapturer = createCameraCapturer(enumerator);
            mEnxUtilityManager.d(EnxConstant.LogId,"Creating capturer using camera1 API.");
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId,"Creating capturer using camera1 API." + ex.getMessage());
            ex.printStackTrace();
        }
        return videoCapturer;
    }

    /**
     * Prefers a front-facing camera and falls back to any other one. Throws when no device yields
     * a capturer.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        mEnxUtilityManager.d(EnxConstant.LogId,"Looking for front facing cameras.");

        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                mEnxUtilityManager.d(EnxConstant.LogId,"Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        mEnxUtilityManager.d(EnxConstant.LogId,"Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                mEnxUtilityManager.d(EnxConstant.LogId,"Creating other camera capturer.");
                CameraVideoCapturer  videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        throw new RuntimeException("Failed to open capturer");

    }

    /**
     * Enables or disables the first video track of the published stream on the executor. If there
     * is no published stream or no video track, the exception is logged and the request is
     * dropped.
     */
    private void requestToMuteVideo(boolean mute) {
        if (!mute) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (publishedStream.getMedia() != null) {
                            publishedStream.getMedia().videoTracks.get(0).setEnabled(true);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId,"MuteUnMuteVideo: " + e);
                    }
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (publishedStream.getMedia() != null) {
                            publishedStream.getMedia().videoTracks.get(0).setEnabled(false);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId,"MuteUnMuteVideo: " + e);
                    }
                }
            });
        }
    }

    /**
     * Moves the payload types of codec to the front of the first audio or video m= line. The SDP
     * is returned unchanged if there is no such line, no payload type is collected, or the m= line
     * is too short.
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        final String[] lines = sdp.split("\r\n");
        final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            return sdp;
        }
        // Payload types of |codec|, stored as strings.
        final List<String> codecPayloadTypes = new ArrayList<>();
        final Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches() && codecMatcher.group(1).trim().contains("H264")) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            return sdp;
        }

        // Reconstruct the line with |codecPayloadTypes| moved to the beginning of the payload
        // types.
        final String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdp;
        }
        lines[mLineIndex] = newMLine;
        // The result is joined with a trailing CRLF, matching the SDP line format.
        return joinString(Arrays.asList(lines), "\r\n", true /* delimiterAtEnd */);
    }

    /**
     * Returns the index of the first m=audio or m=video line, or -1 if there is none. The trailing
     * space keeps longer media names from matching.
     */
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        final String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    private static String joinString(
            Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        // An empty input gives "" even when delimiterAtEnd is true.
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    /**
     * Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with preferred [98] gives "m=video 9
     * UDP/TLS/RTP/SAVPF 98 96 97". A line of three parts or fewer has no formats, so it gives
     * null.
     */
    private static String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
        // The format of the media description line should be: m=<media> <port> <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        if (origLineParts.size() <= 3) {
            return null;
        }
        final List<String> header = origLineParts.subList(0, 3);
        final List<String> unpreferredPayloadTypes =
                new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        // Drops the preferred types from the rest so that none appears twice.
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
        // Reconstruct the line with |preferredPayloadTypes| moved to the beginning of the payload
        // types.
        final List<String> newLineParts = new ArrayList<>();
        newLineParts.addAll(header);
        newLineParts.addAll(preferredPayloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newLineParts, " ", false /* delimiterAtEnd */);
    }

    private  JSONArray userList;
    private  JSONObject activeTalkerJsonObject;
    /**
     * Rebuilds clientList from raised hands and then approved hands, and marks approved clients as
     * granted. On any parse failure the error is printed and the object is returned as it stands.
     */
    private JSONObject parseMetaData(JSONObject jsonObject) {
        try {

            // Empties the list so entries from an earlier call do not remain.
            clientList.removeAll(clientList);
            JSONArray raisedHandsArray = jsonObject.getJSONArray("raisedHands");
            if(raisedHandsArray.length()>0){
                for(int i=0; i<raisedHandsArray.length(); i++){
                    JSONObject tempJsonObject = raisedHandsArray.getJSONObject(i);
                    clientList.add(tempJsonObject.getString("clientId"));
                }
            }
            JSONArray approvedHands = jsonObject.getJSONArray("approvedHands");
            if(approvedHands.length()>0){
                for(int i=0; i<approvedHands.length(); i++){
                    JSONObject tempJsonObject = approvedHands.getJSONObject(i);
                    clientList.add(tempJsonObject.getString("clientId"));
                    storedProcessFloorRequest.put(tempJsonObject.getString("clientId"), "grantedfloorrequest");
                }
            }

            // result and iceServers are removed before logging, so they are kept out of both the
            // log and the returned metadata.
            if(jsonObject.has("result"))
                jsonObject.remove("result");
            if(jsonObject.has("iceServers"))
                jsonObject.remove("iceServers");

            mEnxUtilityManager.d(EnxConstant.LogId,"Room MetaData: " + jsonObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return jsonObject;

    }


    /**
     * Updates each known remote stream from the stored active-talker list and publishes the
     * collected streams. Returns at once if no list has been stored.
     */
    private void parseActiveTalkerList() {

        if(activeTalkerJsonObject==null)
            return;

        try {
            List<EnxStream> streams=new ArrayList<>();
            JSONArray activeTalkerArray  = activeTalkerJsonObject.getJSONArray("activeList");
            Log.d("jsonArray", activeTalkerArray.length()+"======================================================");
            System.out.println("activeTalkerArray *********"+activeTalkerArray);
            for(int i=0; i<activeTalkerArray.length(); i++){
                JSONObject tempJsonObject = activeTalkerArray.getJSONObject(i);
                EnxStream remoteStream;
                String mediatype = "";

                String name = "";
                String reasonForMuteVideo = "";
                String videoAspectRatio = "";

                if(tempJsonObject.has("mediatype"))
                    mediatype=tempJsonObject.getString("mediatype");

                String streamId = tempJsonObject.getString("streamId");

                if(mRemoteStream.get(streamId)!=null){
                    remoteStream=mRemoteStream.get(streamId);
                }else{
                    return;
                }

                remoteStream.setPinned(tempJsonObject.has("pinned") ? tempJsonObject.getBoolean("pinned") : false);
                String  clientId = "";

                if (tempJsonObject.has("clientId"))
                    clientId = tempJsonObject.getString("clientId");
                for(int j=0;j<userList.length();j++){
                    JSONObject jObj=userList.getJSONObject(j);
                    String clientId_=tempJsonObject.has("clientId") ? jObj.getString("clientId") : "";
                    if(clientId_.equalsIgnoreCase(clientId)){
                        remoteStream.mAudioActive = jObj.has("audioMuted") ? jObj.getBoolean("audioMuted") : false;
                    }
                }

                remoteStream.mClientId = clientId;

                remoteStream.setMediaType(mediatype);
                remoteStream.setAudioOnlyStream(getAudioOnly(mediatype));
                if (tempJsonObject.has("name"))
                    name = tempJsonObject.getString("name");
                if (tempJsonObject.has("reason"))
                    reasonForMuteVideo = tempJsonObject.getString("reason");
                // "bw" becomes the low-bandwidth text. Any other non-empty reason names who muted
                // the video. An empty reason stays empty.
                if(reasonForMuteVideo.equalsIgnoreCase("bw")){
                    reasonForMuteVideo="Video muted due to low bandwidth";
                }else if(!reasonForMuteVideo.equalsIgnoreCase("")){
                    reasonForMuteVideo="Video muted by " + reasonForMuteVideo;
                }
                if (tempJsonObject.has("videoaspectratio"))
                    videoAspectRatio = tempJsonObject.optString("videoaspectratio");

                remoteStream.getAttributes().put("name", name);
                remoteStream.setName(name);
                remoteStream.setReasonForMuteVideo(reasonForMuteVideo);
                remoteStream.setVideoAspectRatio(videoAspectRatio);
                // A missing videomuted flag counts as active video.
                remoteStream.mVideoActive = tempJsonObject.has("videomuted") ? !tempJsonObject.getBoolean("videomuted") : true;
                streams.add(remoteStream);

            }

            System.out.println("*******activeTalker2 *********");

            triggerActiveTalkerList(streams);
        } catch (Exception e) {
            System.out.println("*******activeTalkerexc *********");
            e.printStackTrace();
        }
    }

    /**
     * True only for "audio" or "audioOnly", ignoring case. mediaType must not be null.
     */
    private boolean getAudioOnly(String mediaType) {

        if(mediaType.equalsIgnoreCase("audio")||mediaType.equalsIgnoreCase("audioOnly")){
            return true;
        }

        return false;
    }
    /**
     * Called on audio focus loss. Nothing happens unless the published stream has an audio track.
     */
    protected void disableAudio(){
        mEnxUtilityManager.d(EnxConstant.LogId,"disableAudio from onAudioFocusChange");
        if(publishedStream!=null && publishedStream.getMedia()!=null && publishedStream.getMedia().audioTracks.size()>0) {
            try {
                // The local track is disabled only when the user has not muted it. If eventState
                // is null, the local track is left as it is.
                if(eventState!=null){
                    if(eventState.has("self_mute_audio")){
                        if(eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmute_audio") || eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")){
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(false);
                        }
                    }else{
                        publishedStream.getMedia().audioTracks.get(0).setEnabled(false);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // All remote audio is silenced, whatever the local mute state.
            for(Map.Entry<String,EnxStream> entry : mRemoteStream.entrySet()) {
                EnxStream remoteStream = entry.getValue();

                if(remoteStream.getMedia()!=null && remoteStream.getMedia().audioTracks !=null && remoteStream.getMedia().audioTracks.size()>0)
                    remoteStream.getMedia().audioTracks.get(0).setEnabled(false);
            }
        }
    }

    /**
     * Called when audio focus returns. It mirrors disableAudio and needs a published stream with
     * an audio track.
     */
    protected void enableAudio(){
        mEnxUtilityManager.d(EnxConstant.LogId,"enableAudio from onAudioFocusChange");
        if(publishedStream!=null && publishedStream.getMedia()!=null && publishedStream.getMedia().audioTracks.size()>0) {

            try {
                // The local track is re-enabled only when the user had not muted it, so a user
                // mute survives the focus change.
                if(eventState!=null){
                    if(eventState.has("self_mute_audio")){
                        if(eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmute_audio")|| eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")){
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(true);
                        }
                    }else{
                        publishedStream.getMedia().audioTracks.get(0).setEnabled(true);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            for(Map.Entry<String,EnxStream> entry : mRemoteStream.entrySet()) {
                EnxStream remoteStream = entry.getValue();
                if(remoteStream.getMedia()!=null && remoteStream.getMedia().audioTracks !=null && remoteStream.getMedia().audioTracks.size()>0)
                    remoteStream.getMedia().audioTracks.get(0).setEnabled(true);
            }
        }
    }
}
