package pelvania.Controller;

import android.app.Activity;
import android.content.IntentFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

/**
 * Receives signaling callbacks and passes them to the app's observers. Most handlers read the
 * payload from args[0], or from args[1] when args[0] is null.
 */
public class EnxRoom implements EnxSignalingObserver {

    protected volatile Activity mActivity;
    private EnxSignaling enxSignaling;
    private EnxStream publishedStream = null;
    private VideoSource mVideoSource = null;
    public VideoCapturer mVideoCapturer;
    private String mRole;


    private String mMode;
    private JSONObject roomMetadata;


    private List<EnxStream> storedActiveList;


    private Timer statsTimer;

    private Timer publishTimer;
    private Timer subscribeTimer;
    private Timer subscribeReadyTimer;
    private Timer disconnectingTimer;
    private Timer reConnectTimer;


    private boolean mVideoStopped = false;
    private boolean mRemoteVideoStopped = false;


    private int mMaxWidthSupported;
    private int mMaxHeightSupported;
    private int mFrameRate;

    private int audioTalkerCount;
    private int videoTalkerCount;

    private int talkerCountByUser = -1;

    private EnxUtilityManager mEnxUtilityManager = null;

    protected boolean isBreakoutRoom;
    protected boolean isChatOnly;
    protected boolean isAudioOnlyRoom;
    protected JSONObject subscriptionJsonObject;



    protected boolean appIsInBackground;

    List<String> clientList = new ArrayList<>();

    private volatile String mState = "kUninitialized";

    private boolean proximitySensor = false;

    Timer userDataTimer;
    private boolean isForceJoinBOR = false;

    private String previousNetwork;
    private boolean isNetworkSwitch;

    private EnxBatteryLevelReceiver mEnxBatteryLevelReceiver;

    private HashMap<String, String> storedProcessFloorRequest;
    private EnxTalkerNotificationObserver mEnxTalkerNotificationObserver;

    private JSONArray userList;
    private JSONObject whoAmI;

    protected JSONObject eventState;
    private Timer networkTimer;

    private JSONArray serverAdvancedOptions;
    private JSONArray localAdvancedOptions;

    private boolean mBatteryUpdate;
    private Timer facialExpressionTimer;

    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    protected boolean isAsideRoom;

    @Override
    public void onGotInvitationForBreakoutRoom(Object... args) {
        JSONObject obj;
        try {
            if (args[0] != null) {
                obj = (JSONObject) args[0];
                forceJoinBreakoutRoom(obj);
            } else {
                obj = (JSONObject) args[1];
                forceJoinBreakoutRoom(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When force_join is true, joins as a participant with audio on and video off, then reports
     * the join with the requestor's id. When the flag is false or absent, the invitation goes to
     * the app instead. isForceJoinBOR records the flag whenever it is present.
     */
    private void forceJoinBreakoutRoom(JSONObject object) throws JSONException {
        if (object.has("force_join")) {
            isForceJoinBOR = object.getBoolean("force_join");
            if (object.getBoolean("force_join")) {
                JSONObject obj = new JSONObject();
                obj.put("role", "participant");
                obj.put("room_id", object.getString("room_id"));
                JSONObject json = new JSONObject();
                json.put("audio", true);
                json.put("video", false);
                joinBreakOutRoom(obj, json);
                JSONObject jsonnew = new JSONObject();
                // optString gives an empty id when requestor has no id. getJSONObject throws when
                // requestor is absent, and the handler catches that.
                jsonnew.put("requestor", object.getJSONObject("requestor").optString("id"));
                triggerBreakoutRoomJoining(jsonnew);
                // Returning here means a forced join is not also passed on as an invitation.
                return;
            }
        }
        triggerInvitationBreakoutRoom(object);
    }

    @Override
    public void onBreakoutRoomDestroyedEvent(Object... args) {
        JSONObject obj;
        try {
            if (args[0] != null) {
                obj = (JSONObject) args[0];
                triggerBreakoutRoomDestroyed(obj);
            } else {
                obj = (JSONObject) args[1];
                triggerBreakoutRoomDestroyed(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBreakoutRoomUserDisconnectedEvent(Object... args) {
        JSONObject obj;
        try {
            if (args[0] != null) {
                obj = (JSONObject) args[0];
                triggerBreakoutRoomUserDisconnected(obj);
            } else {
                obj = (JSONObject) args[1];
                triggerBreakoutRoomUserDisconnected(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUserAllowed(Object... args) {
        JSONObject obj;
        try {
            if (args[0] != null) {
                obj = getJsonObject(args[0].toString());
                triggerUserAllowed(obj);
            } else {
                obj = (JSONObject) args[0];
                triggerUserAllowed(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUserDenied(Object... args) {
        JSONObject obj;
        try {
            if (args[0] != null) {
                obj = (JSONObject) args[0];
                triggerUserDenied(obj);
            } else {
                obj = (JSONObject) args[1];
                triggerUserDenied(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserAwaited(Object... args) {
        JSONObject obj;
        try {
            if (args[0] != null) {
                obj = (JSONObject) args[0];
                triggerUserAwaited(obj);
            } else {
                obj = (JSONObject) args[1];
                triggerUserAwaited(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAckSubscribeTalkerNotification(JSONObject object) {

        // Any failure here is dropped silently, with nothing logged.
        try {
            triggerAcknowledgeSubscribeTalkerNotification(object);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAckUnsubscribeTalkerNotification(JSONObject object) {
        try {
            triggerAcknowledgeUnSubscribeTalkerNotification(object);
            // Once talker notifications stop, the audio overlay icons are removed from every
            // stored stream's view.
            for (int i = 0; i < storedActiveList.size(); i++) {
                storedActiveList.get(i).mEnxPlayerView.removeAudioApiOverlayIcons();
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onAckUnsubscribeTalkerNotification");
        } catch (Exception e) {
        }
    }

    /**
     * Observer calls run on the UI thread. With no activity the event is dropped. The observer is
     * read when the runnable runs, so a change made after posting still applies.
     */
    private void triggerAcknowledgeSubscribeTalkerNotification(JSONObject object) {
        if (this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxTalkerNotificationObserver != null) {
                        mEnxTalkerNotificationObserver.onAckSubscribeTalkerNotification(object);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeUnSubscribeTalkerNotification(JSONObject object) {
        if (this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxTalkerNotificationObserver != null) {
                        mEnxTalkerNotificationObserver.onAckUnsubscribeTalkerNotification(object);
                    }
                }
            });
        }
    }
    private void triggerSpeakerNotification(JSONObject object) {
        if (this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxTalkerNotificationObserver != null) {
                        mEnxTalkerNotificationObserver.onTalkerNtification(object);
                    }
                }
            });
        }
    }

    /**
     * Marks switchRoomMode in eventState before passing on the acknowledgement.
     */
    @Override
    public void onAcknowledgeRoomSwitched(Object... args) {
        JSONObject obj;
        try {
            if (args[0] != null) {
                eventState.put("switchRoomMode", "switchRoomMode");
                obj = (JSONObject) args[0];
                triggerAcknowledgeRoomSwitched(obj);
            } else {
                eventState.put("switchRoomMode", "switchRoomMode");
                obj = (JSONObject) args[1];
                triggerAcknowledgeRoomSwitched(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the local mode between group and lecture. A participant leaving group mode releases
     * the floor first. A participant entering group mode republishes its stream and drops the
     * pending floor request marker. Others entering group mode clear all stored floor requests.
     * Nothing happens, and no callback is sent, when args[0] is null.
     */
    @Override
    public void onRoomModeSwitched(Object... args) {
        JSONObject obj;
        try {
            if (args[0] != null) {
                // mRole and mMode must already be set. If either is null the exception is caught
                // and the switch callback is never sent.
                if (mRole.equalsIgnoreCase("participant")) {
                    if (mMode.equalsIgnoreCase("group")) {
                        releaseFloor();
                        setMode("lecture");
                    } else if (mMode.equalsIgnoreCase("lecture")) {
                        doPublish(publishedStream, "publish");
                        setMode("group");
                        eventState.remove("requestfloor");
                    }
                } else {
                    if (mMode.equalsIgnoreCase("group")) {
                        setMode("lecture");
                    } else if (mMode.equalsIgnoreCase("lecture")) {
                        setMode("group");
                        storedProcessFloorRequest.clear();
                    }
                }

                obj = (JSONObject) args[0];
                triggerRoomSwitched(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills clientList from raisedHands and approvedHands. The list is emptied only when both
     * arrays are empty; otherwise new ids are added to what it already holds. A client in both
     * arrays is added twice. Approved clients are also marked "grantedfloorrequest" in
     * storedProcessFloorRequest.
     */
    private void updateChairControlStates(JSONObject object) {
        try {
            if (object.getJSONArray("raisedHands").length() == 0 && object.getJSONArray("approvedHands").length() == 0) {
                clientList.removeAll(clientList);
            }
            if (object.has("raisedHands")) {
                roomMetadata.put("raisedHands", object.getJSONArray("raisedHands"));
                JSONArray hands = object.getJSONArray("raisedHands");
                if (hands.length() > 0) {
                    for (int i = 0; i < hands.length(); i++) {
                        JSONObject obj = hands.getJSONObject(i);
                        clientList.add(obj.getString("clientId"));
                    }
                }
            }

            if (object.has("approvedHands")) {
                roomMetadata.put("approvedHands", object.getJSONArray("approvedHands"));
                JSONArray hands = object.getJSONArray("approvedHands");
                if (hands.length() > 0) {
                    for (int i = 0; i < hands.length(); i++) {
                        JSONObject obj = hands.getJSONObject(i);
                        clientList.add(obj.getString("clientId"));
                        storedProcessFloorRequest.put(obj.getString("clientId"), "grantedfloorrequest");
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateWhoAmI(String value) {
        try {
            whoAmI().put("role", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the role on every entry whose clientId matches ignoring case. A null id does nothing.
     */
    private void updateUserList(String userRole, String clientId) {
        if (clientId == null) return;
        try {
            for (int i = 0; i < userList.length(); i++) {
                JSONObject jsonObject = userList.getJSONObject(i);
                if (jsonObject.getString("clientId").equalsIgnoreCase(clientId)) {
                    jsonObject.put("role", userRole);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets audioMuted on every entry whose clientId matches ignoring case. A null id does nothing.
     */
    private void updateUserList(boolean value, String clientId) {
        if (clientId == null) return;
        try {
            for (int i = 0; i < userList.length(); i++) {
                JSONObject jsonObject = userList.getJSONObject(i);
                if (jsonObject.getString("clientId").equalsIgnoreCase(clientId)) {
                    jsonObject.put("audioMuted", value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When battery updates are on, adds a battery_updates entry with enable true to the
     * notification's own options array, and returns that same object.
     */
    private JSONObject parseAdvancedOptions(JSONObject notify) {
        if (mBatteryUpdate) {
            JSONArray options = notify.optJSONArray("options");
            JSONObject batOption = new JSONObject();
            try {
                batOption.put("id", "battery_updates");
                batOption.put("enable", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            options.put(batOption);
        }

        return notify;
    }

    private boolean switchNetwork(String network) {
        if (network.equalsIgnoreCase("unknown") || !EnxUtils.isNetworkAvailable(mActivity)) {
            isNetworkSwitch = true;
            return true;
        }
        // previousNetwork changes only when the new name differs ignoring case. An "unknown" name,
        // or no connectivity, leaves it as it was.
        if (!network.equalsIgnoreCase(previousNetwork)) {
            previousNetwork = network;
            isNetworkSwitch = true;
            return true;
        } else if (network.equalsIgnoreCase(previousNetwork)) {
            isNetworkSwitch = true;
            return true;
        } else {
            isNetworkSwitch = false;
            return false;
        }
    }

    /**
     * Acts only on battery_updates entries. Enabling registers a receiver for power connect and
     * disconnect and battery low and okay broadcasts. It then tells the observer on the UI thread
     * and sets mBatteryUpdate, so later advanced-option notifications include the battery entry.
     * mBatteryUpdate changes only when an observer is set.
     */
    private void setLocalOptions() {
        try {
            for (int i = 0; i < localAdvancedOptions.length(); i++) {
                JSONObject obj = localAdvancedOptions.getJSONObject(i);
                if (obj.has("id")) {
                    if (obj.getString("id").equalsIgnoreCase("battery_updates")) {
                        if (obj.optBoolean("enable")) {
                            IntentFilter iFilter = new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED");
                            iFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
                            iFilter.addAction("android.intent.action.BATTERY_LOW");
                            iFilter.addAction("android.intent.action.BATTERY_OKAY");

                            // Each enable creates a new receiver that replaces the previous
                            // reference.
                            mEnxBatteryLevelReceiver = new EnxBatteryLevelReceiver(mEnxAdvancedOptionsObserver, this, mEnxUtilityManager);

                            if (mActivity != null) {
                                mActivity.registerReceiver(mEnxBatteryLevelReceiver, iFilter);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxAdvancedOptionsObserver != null) {
                                            mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(getJsonObject("Battery updates event enabled"));
                                            mEnxBatteryLevelReceiver.mBattery = true;
                                            mBatteryUpdate = true;
                                        }
                                    }
                                });
                            }
                        } else {
                            if (mEnxAdvancedOptionsObserver != null) {
                                // Unregisters only when the observer, the receiver and the
                                // activity are all present.
                                if (mEnxBatteryLevelReceiver != null) {
                                    if (mActivity != null) {
                                        mActivity.unregisterReceiver(mEnxBatteryLevelReceiver);
                                    }
                                }
                            }
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxAdvancedOptionsObserver != null) {
                                            mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(getJsonObject("Battery updates event disabled"));
                                            // the receiver may never have been created
                                            if (mEnxBatteryLevelReceiver != null) {
                                                mEnxBatteryLevelReceiver.mBattery = true;
                                            }
                                            mBatteryUpdate = false;
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Chat-only rooms and unconnected rooms return before any state changes. Proximity sensors
     * stop even in audio-only rooms, because that check comes after them.
     */
    public void stopVideoTracksOnApplicationBackground(boolean remoteVideo, boolean video) {
        try {
            if (!isConnected())
                return;
            if (isChatOnly)
                return;

            appIsInBackground = true;
            if (mEnxUtilityManager != null && proximitySensor) {
                mEnxUtilityManager.stopProximitySensors();
            }

            if (isAudioOnlyRoom)
                return;

            try {
                // Returns whenever audio_video is false, whatever audio_only says. For example,
                // audio_only true with audio_video false leaves all video running.
                if (subscriptionJsonObject != null && subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")) {
                    if (!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                        return;
                    if (subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (remoteVideo) {
                mRemoteVideoStopped = true;
                if (enxSignaling != null) {
                    // Asks the server for no video talkers while keeping the audio count at
                    // talkerCountByUser, which is -1 until the user sets it.
                    audioTalkerCount = talkerCountByUser;
                    videoTalkerCount = 0;
                    enxSignaling.setTalkerCount(audioTalkerCount, audioTalkerCount, videoTalkerCount, true);
                }
            }

            if (video) {

                // The foreground path needs this flag, so local capture resumes only if a video
                // source existed when it was stopped.
                if (mVideoSource != null) {
                    mVideoStopped = true;
                }

                if (mVideoCapturer != null) {
                    // If the selfmutevideo key exists, capture stops only when its value is
                    // "selfmutevideo". If the key is absent, capture always stops. Stats stop
                    // before capture stops.
                    if (eventState.has("selfmutevideo")) {
                        if (eventState.getString("selfmutevideo").equalsIgnoreCase("selfmutevideo")) {
                            stopLocalStas();
                            mVideoCapturer.stopCapture();
                            enxSignaling.muteSelfVideo();
                        }
                    } else {
                        stopLocalStas();
                        mVideoCapturer.stopCapture();
                        enxSignaling.muteSelfVideo();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void startVideoTracksOnApplicationForeground(boolean remoteVideo, boolean video) {
        try {
            if (!isConnected())
                return;
            if (isChatOnly)
                return;
            appIsInBackground = false;
            if (mEnxUtilityManager != null && mActivity != null && proximitySensor) {
                mEnxUtilityManager.startProximitySensors(mActivity.getApplicationContext());
            }

            if (isAudioOnlyRoom)
                return;

            try {
                if (subscriptionJsonObject != null && subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")) {
                    if (!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                        return;
                    if (subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (remoteVideo) {
                // Restores the remote video count only if the background path stopped it.
                if (enxSignaling != null && mRemoteVideoStopped) {
                    mRemoteVideoStopped = false;
                    audioTalkerCount = talkerCountByUser;
                    videoTalkerCount = talkerCountByUser;
                    enxSignaling.setTalkerCount(audioTalkerCount, audioTalkerCount, videoTalkerCount, true);
                }
            }

            // Local capture resumes only if it was stopped while in the background. It restarts at
            // the stored maximum width, height and frame rate, then unmutes, then reapplies the
            // publisher resolution.
            if (video && mVideoSource != null && mVideoStopped) {
                mVideoStopped = false;
                if (mVideoCapturer != null) {
                    if (eventState.has("selfmutevideo")) {
                        if (eventState.getString("selfmutevideo").equalsIgnoreCase("selfmutevideo")) {
                            mVideoCapturer.startCapture(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                            enxSignaling.unMuteSelfVideo();
                            setPublisherResolution();
                        }
                    } else {
                        mVideoCapturer.startCapture(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                        enxSignaling.unMuteSelfVideo();
                        setPublisherResolution();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels every timer first so that none of them fires during teardown. The utility manager
     * keeps running in breakout and aside rooms. A disconnect is sent only when the state is not
     * uninitialized, disconnected or disconnecting, so calling this again after teardown only
     * repeats the cleanup.
     */
    private void disconnectingConnection(int errorCode) {
        try {
            if (disconnectingTimer != null) {
                disconnectingTimer.cancel();
                disconnectingTimer = null;
            }
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }

            if (publishTimer != null) {
                publishTimer.cancel();
                publishTimer = null;
            }
            if (subscribeTimer != null) {
                subscribeTimer.cancel();
                subscribeTimer = null;
            }
            if (subscribeReadyTimer != null) {
                subscribeReadyTimer.cancel();
                subscribeReadyTimer = null;
            }
            if (reConnectTimer != null) {
                reConnectTimer.cancel();
                reConnectTimer = null;
            }
            if (networkTimer != null) {
                networkTimer.cancel();
                networkTimer = null;
            }
            if (userDataTimer != null) {
                userDataTimer.cancel();
                userDataTimer = null;
            }
            if (facialExpressionTimer != null) {
                facialExpressionTimer.cancel();
                facialExpressionTimer = null;
            }

            if (mEnxUtilityManager != null && !isBreakoutRoom && !isAsideRoom) {
                mEnxUtilityManager.stop();
            }
            if (mState.equalsIgnoreCase("kUninitialized") ||
                    mState.equalsIgnoreCase("kDisconnected") ||
                    mState.equalsIgnoreCase("kDisconnecting")) {
                return;
            } else {
                if (mState.equalsIgnoreCase("kConnecting")) {
                }
                doDisconnect(errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sorts options by id. The resolution-change and publisher bandwidth options go to
     * serverAdvancedOptions, and battery_updates goes to localAdvancedOptions. Entries with any
     * other id, or no id, are ignored. Both arrays are appended to and never cleared, so calling
     * this twice stores each option twice. One malformed entry ends the loop for all the entries
     * after it.
     */
    private void parseOptions(JSONArray options) {
        try {
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                if (option.has("id")) {
                    String id = option.getString("id");
                    if (id.equalsIgnoreCase("notify-video-resolution-change")) {
                        serverAdvancedOptions.put(option);
                    } else if (id.equalsIgnoreCase("publisher-video-bw-update")) {
                        serverAdvancedOptions.put(option);
                    } else if (id.equalsIgnoreCase("battery_updates")) {
                        localAdvancedOptions.put(option);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
