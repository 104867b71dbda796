package pelvania.Controller;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives signaling events and hands them to the registered observers, mostly by posting to the
 * activity's UI thread. While mActivity is null, those posted events are dropped, not queued.
 */
public class EnxRoom implements EnxSignalingObserver {

    /**
     * Volatile because it is read on the calling thread and again inside runnables posted to the
     * UI thread.
     */
    protected volatile Activity         mActivity;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxReconnectObserver mEnxReconnectObserver;
    private EnxStatsObserver mEnxStatsObserver;
    private EnxUtilityManager mEnxUtilityManager = null;
    private EnxLiveStreamingObserver mEnxLiveStreamingObserver;
    private EnxSwitchRoomObserver mEnxSwitchRoomObserver;
    private EnxCanvasObserver mEnxCanvasObserver;
    private EnxAnnotationObserver mEnxAnnotationObserver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private EnxTalkerNotificationObserver mEnxTalkerNotificationObserver;
    private EnxScreenShotObserver mEnxScreenShotObserver;
    private JSONObject canvasJsonObject;
    private List<EnxStream> storedActiveList;

    protected JSONObject mPlayerConfiguration;
    View view;
    protected JSONObject eventState;
    protected static boolean stasEnable;
    protected static boolean mEnableTalkerNotification;

    private List<JSONObject> subscribeSuccessOrFailedStream=new ArrayList<>();
    /**
     * Batch size. Results are reported only when the list reaches exactly this many entries.
     */
    int totalStreamSubscriberCount=0;


    /**
     * Like the other trigger methods, this posts to the UI thread and checks the observer only
     * when the runnable runs, so setting or clearing it between posting and running decides
     * delivery.
     */
    private void triggerAcknowledgeDestroyInRoom(final JSONObject jsonObject) {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckDestroy(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeStreamingStartInRoom(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxLiveStreamingObserver!=null){
                        mEnxLiveStreamingObserver.onAckStartStreaming(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeStreamingStopInRoom(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxLiveStreamingObserver!=null){
                        mEnxLiveStreamingObserver.onAckStopStreaming(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeRoomSwitched(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxSwitchRoomObserver!=null){
                        mEnxSwitchRoomObserver.onAckSwitchedRoom(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerCanvasStarted(JSONObject jsonObject){
        try{
            // An unknown or missing streamId makes this lookup or the next line throw. The catch
            // below prints it, and the canvas observer is not called.
            final EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
            stream.setMediaType("");
            stream.setAudioOnlyStream(false);
            String canvasName = jsonObject.getString("name");
            stream.getAttributes().put("name",canvasName);
            stream.setName(canvasName);
            stream.setReasonForMuteVideo("");
            stream.setVideoAspectRatio("");

            // Stream fields change on the calling thread, but the player view is built only on the
            // UI thread and only while mActivity is set.
            if(mActivity!=null){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        {
                            if(stream.mEnxPlayerView==null) {
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);

                                // stasEnable is static and read when the runnable runs, so the
                                // stats overlay follows the setting at that moment, shared by
                                // every room.
                                if(stasEnable){
                                    enxPlayerView.createStatsOverlayIcons();
                                }else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }else{
                                // An existing view is released and dropped before the new one is
                                // attached, so the stream never keeps two renderers.
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView=null;
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);

                                if(stasEnable){
                                    enxPlayerView.createStatsOverlayIcons();
                                }else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                        }
                        // The observer runs after the renderer is attached, so it receives a
                        // stream that already has a view.
                        if(mEnxCanvasObserver!=null){
                            mEnxCanvasObserver.onCanvasStarted(stream);
                        }
                    }
                });
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void triggerCanvasStopped(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The lookup runs inside the UI runnable, so an unknown id is caught here
                        // and the observer is not told.
                        final EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                        {
                            if(stream.mEnxPlayerView!=null) {
                                // The renderer is detached before its overlays are removed and the
                                // view released, and the reference is nulled so a later start
                                // builds a fresh view.
                                stream.detachRenderer();
                                stream.mEnxPlayerView.removeStatsOverlayIcons();
                                stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                            }
                        }
                        if(mEnxCanvasObserver!=null){
                            // canvasJsonObject is cleared only when a canvas observer is
                            // registered.
                            canvasJsonObject=null;
                            mEnxCanvasObserver.onCanvasStopped(stream);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same steps as triggerCanvasStarted, but the annotation observer is told instead.
     */
    private void triggerAnnotationStarted(JSONObject jsonObject){
        try{
            final EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
            stream.setMediaType("");
            stream.setAudioOnlyStream(false);
            String canvasName = jsonObject.getString("name");
            stream.getAttributes().put("name",canvasName);
            stream.setName(canvasName);
            stream.setReasonForMuteVideo("");
            stream.setVideoAspectRatio("");
            if(mActivity!=null){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        {
                            if(stream.mEnxPlayerView==null) {
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                                if(stasEnable){
                                    enxPlayerView.createStatsOverlayIcons();
                                }else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }else {
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView=null;
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                                if(stasEnable){
                                    enxPlayerView.createStatsOverlayIcons();
                                }else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                        }
                        if(mEnxAnnotationObserver!=null){
                            mEnxAnnotationObserver.onAnnotationStarted(stream);
                        }
                    }
                });
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same teardown as triggerCanvasStopped. canvasJsonObject is cleared only when an annotation
     * observer is registered.
     */
    private void triggerAnnotationStopped(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        final EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                        {
                            if(stream.mEnxPlayerView!=null) {
                                stream.detachRenderer();
                                stream.mEnxPlayerView.removeStatsOverlayIcons();
                                stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                            }
                        }
                        if(mEnxAnnotationObserver!=null){
                            canvasJsonObject = null;
                            mEnxAnnotationObserver.onAnnotationStopped(stream);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void triggerStatsSubscription(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxStatsObserver!=null){
                        // A null result from parseJsonStats means nothing is delivered for this
                        // event.
                        JSONObject jsonObj = parseJsonStats(jsonObject);
                        if (jsonObj!=null)
                            mEnxStatsObserver.onReceivedStats(jsonObj);
                    }
                }
            });
        }
    }

    private void triggerGenericEvents(final JSONObject jsonObject) {
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxAdvancedOptionsObserver!=null){
                        mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread and does nothing without a talker observer. A "result" key marks
     * an acknowledgement, and mEnableTalkerNotification decides whether it counts as subscribe or
     * unsubscribe. Without "result", only a "data" payload is handled. Any JSONException is
     * dropped silently.
     */
    private void triggerAckTalkerAndSpeakerNotification(JSONObject jsonObject){
        if(mEnxTalkerNotificationObserver!=null){
            try {
                if(jsonObject.has("result")) {
                    if(mEnableTalkerNotification){
                        JSONObject jObj = jsonObject.getJSONObject("result");
                        if(jObj.getString("msg").equalsIgnoreCase("Success")){
                            onAckSubscribeTalkerNotification(jObj);
                            // eventState must be set by now. A null one throws
                            // NullPointerException, which the JSONException catch does not handle.
                            eventState.put("subscribe_talker_notofication", "subscribed_talker_notofication");

                        }else{
                            eventState.put("subscribe_talker_notofication", "subscribe_talker_notofication");
                        }
                    }else{
                        // A failed unsubscribe leaves eventState unchanged.
                        JSONObject jObj = jsonObject.getJSONObject("result");
                        if(jObj.getString("msg").equalsIgnoreCase("Success")){
                            onAckUnsubscribeTalkerNotification(jObj);
                            eventState.put("subscribe_talker_notofication", "subscribe_talker_notofication");
                        }
                    }
                }else {
                    if(jsonObject.has("data")){
                        setandRemoveSpekerIconsforPlayer(jsonObject);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Icon changes run on the UI thread, and the speaker notification is sent from there after
     * them.
     */
    private void setandRemoveSpekerIconsforPlayer(final JSONObject jsonObject) {
        try{
            if(mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Log.d("Notification:", String.valueOf(jsonObject)+"======================================");
                            // Gathers every clientId under data[i].users[j]. Example: data
                            // [{users:[{clientId:"a"}]}] gives ["a"]. Stream "a" gets the audio
                            // overlay if its audio is inactive and loses it if active, and stream
                            // "b" loses it.
                            List<String> listUserid = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject element = jsonArray.getJSONObject(i);
                                if (element != null) {
                                    JSONArray users = element.getJSONArray("users");
                                    for (int j = 0; j < users.length();
                                         j++) {
                                        JSONObject user=users.getJSONObject(j);
                                        listUserid.add(user.getString("clientId"));
                                    }

                                }
                            }
                            // With no stored streams the icon pass is skipped, but the speaker
                            // notification still goes out.
                            if (storedActiveList != null && storedActiveList.size() > 0) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    EnxStream stream = storedActiveList.get(i);
                                    if (listUserid.contains(stream.mClientId)) {
                                        if(!stream.isAudioActive()) {
                                            if (stream.mEnxPlayerView != null) {
                                                stream.mEnxPlayerView.createAudioApiOverlayIcons();
                                            }
                                        }else{
                                            if (stream.mEnxPlayerView != null) {
                                                stream.mEnxPlayerView.removeAudioApiOverlayIcons();
                                            }
                                        }
                                    } else if(stream.mEnxPlayerView!=null){
                                        stream.mEnxPlayerView.removeAudioApiOverlayIcons();
                                    }
                                }
                            }
                            // Reached only if the whole payload parsed. A JSONException above
                            // skips both the icon update and this notification.
                            triggerSpeakerNotification(jsonObject);
                        } catch (JSONException e) {

                        }
                    }
                });
            }
        }catch(Exception e){

        }
    }

    private void triggerAckAddPinnedUser(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onAckPinUsers(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAckRemovePinnedUser(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onAckUnpinUsers(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAckAddSpotlightUser(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onAckAddSpotlightUsers(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerAckRemoveSpotlightUser(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onAckRemoveSpotlightUsers(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerGetAdvancedOptions(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxAdvancedOptionsObserver!=null){
                        mEnxAdvancedOptionsObserver.onGetAdvancedOptions(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerRoleChanged(final JSONObject jsonObject){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        mEnxRoomObserver.onUserRoleChanged(jsonObject);
                    }
                }
            });
        }
    }

    private void triggerRoomConnect(final JSONObject roomMetaData) {
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(mEnxRoomObserver!=null){
                        // If the activity is finishing, the socket is closed and onRoomConnected
                        // is never called, so no stream gets subscribed.
                        if(mActivity != null && mActivity.isFinishing() ){
                            if(enxSignaling!=null){
                                enxSignaling.closeSocket();
                            }
                            System.out.print("Enablex  finish"+mActivity);
                        }else {
                            mEnxRoomObserver.onRoomConnected(EnxRoom.this, roomMetaData);
                            // The counter is reset after the observer returns and before
                            // subscribing, so each connect counts subscriptions from zero.
                            subscribedCount=0;
                            subscriberStreamCount =2;
                            subscribeAllStream(subscriberStreamCount, 0);
                        }
                    }
                }
            });
        }
    }

    private void triggerUserReconnectSuccess(final JSONObject roomMetaData) {
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // isSdkFirst is cleared and streams are resubscribed only when a reconnect
                    // observer is registered. Without one, a reconnect resubscribes nothing.
                    if(mEnxReconnectObserver!=null){
                        isSdkFirst = false;
                        mEnxReconnectObserver.onUserReconnectSuccess(EnxRoom.this, roomMetaData);
                        subscribedCount=0;
                        subscriberStreamCount =2;
                        subscribeAllStream(subscriberStreamCount, 0);
                    }
                }
            });
        }
    }
    /**
     * Worked example: with totalStreamSubscriberCount 3 and entries {success:s1}, {success:s2},
     * {fail:s3}, one success log gets "s1,s2", one error log gets "s3", and the list is cleared.
     */
    void sendStreamInfoToSignalingServer(boolean isSubscribed) throws JSONException {

        // Results pile up until exactly totalStreamSubscriberCount entries exist. Only then is the
        // batch reported and cleared, so earlier calls just add to the list.
        if(subscribeSuccessOrFailedStream.size() == totalStreamSubscriberCount){

            StringBuilder builderSucess = new StringBuilder();
            StringBuilder builderFail = new StringBuilder();
            String failedIds, successIds;
            if(isSubscribed) {
                for(int i = 0; i< subscribeSuccessOrFailedStream.size(); i++) {
                    if (subscribeSuccessOrFailedStream.get(i).has("success")) {
                        builderSucess.append(subscribeSuccessOrFailedStream.get(i).get("success"));
                        builderSucess.append(",");
                    }else{
                        builderFail.append(subscribeSuccessOrFailedStream.get(i).get("fail"));
                        builderFail.append(",");
                    }
                }
                // Every id was appended with a trailing comma, so dropping the last character
                // turns "s1,s2," into "s1,s2". With no entries of a kind, the fixed text is
                // assigned instead, and the check below then skips that log call.
                if (builderFail.length() > 0) {
                    builderFail.delete(builderFail.length() - 1, builderFail.length());
                    failedIds = builderFail.toString();
                }else{
                    failedIds = "subscribe failed:";
                }
                if(builderSucess.length() > 0){
                    builderSucess.delete(builderSucess.length()-1,builderSucess.length());
                    successIds = builderSucess.toString();
                }else{
                    successIds = "subscribe success:";
                }
                if(!successIds.equalsIgnoreCase("subscribe success:")) {
                    reportSuccessEventLogs("0000", "event_stream_subscribe_success","Stream Susbscribed with Stream ID"+successIds);
                }
                if(!failedIds.equalsIgnoreCase("subscribe failed:")) {
                    reportErrorEventLogs("0000", "event_stream_subscribe_failed", "Subscribe failed with Stream ID : " + failedIds);
                }

                // Clearing starts the next batch from zero so its size can again be compared with
                // totalStreamSubscriberCount.
                if(subscribeSuccessOrFailedStream.size()>0)
                subscribeSuccessOrFailedStream.clear();
                builderSucess.setLength(0);
                builderFail.setLength(0);
            } else {
                // Same grouping as the subscribe branch, but reported under the unsubscribe event
                // names.
                for(int i = 0; i< subscribeSuccessOrFailedStream.size(); i++) {
                    if (subscribeSuccessOrFailedStream.get(i).has("success")) {
                        builderSucess.append(subscribeSuccessOrFailedStream.get(i).get("success"));
                        builderSucess.append(",");
                    }else{
                        builderFail.append(subscribeSuccessOrFailedStream.get(i).get("fail"));
                        builderFail.append(",");
                    }
                }
                if (builderFail.length() > 0) {
                    builderFail.delete(builderFail.length() - 1, builderFail.length());
                    failedIds = builderFail.toString();
                }else{
                    failedIds = "subscribe failed:";
                }
                if(builderSucess.length() > 0){
                    builderSucess.delete(builderSucess.length()-1,builderSucess.length());
                    successIds = builderSucess.toString();
                }else{
                    successIds = "subscribe success:";
                }

                if(!successIds.equalsIgnoreCase("subscribe success:")) {
                    reportSuccessEventLogs("0000", "event_stream_unsubscribe_success", "Stream unsusbscribed with Stream ID:" + successIds);
                }
                if(!failedIds.equalsIgnoreCase("subscribe failed:")) {
                    reportErrorEventLogs("0000", "event_stream_unsubscribe_failed", "UnSubscribed Failed for Stream ID " + failedIds);
                }

                if(subscribeSuccessOrFailedStream.size()>0)
                    subscribeSuccessOrFailedStream.clear();
                builderSucess.setLength(0);
                builderFail.setLength(0);
            }

        }
    }

    private void triggerSubscribedStream(final EnxStream enxStream) {
        if(mActivity!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", enxStream.getId());
                // The result is recorded on the calling thread before the UI hop, so the batch
                // grows even when no room observer is registered. A JSONException from reporting
                // is printed and the observer is still notified.
                subscribeSuccessOrFailedStream.add(jsonObject);
                sendStreamInfoToSignalingServer(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxUtilityManager.d(EnxConstant.LogId, "stream return to user for rendering");
                        mEnxRoomObserver.onSubscribedStream(enxStream);
                    }
                }
            });
        }
    }

    private void triggerUnSubscribedStream(final EnxStream enxStream) {
        if(mActivity!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", enxStream.getId());
                // Unsubscribe results go into the same list as subscribe results, so one batch can
                // hold both.
                subscribeSuccessOrFailedStream.add(jsonObject);
                sendStreamInfoToSignalingServer(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUnSubscribedStream(enxStream);
                    }
                }
            });
        }
    }

    private int subscribedCount=0;

    private EnxSignaling enxSignaling;
    private boolean isSdkFirst = false;
    private int subscriberStreamCount = 0;
    private String mClientId;
    /**
     * Concurrent because it is read both on the calling thread and inside UI-thread runnables.
     */
    private ConcurrentHashMap<String,EnxStream> mRemoteStream = new ConcurrentHashMap<String, EnxStream>();
}
