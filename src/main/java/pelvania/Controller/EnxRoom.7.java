package pelvania.Controller;

import android.app.Activity;
import android.view.View;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Room controller that checks each request against the connection, the room type, the user's role
 * and the per-feature progress stored in eventState before passing it to EnxSignaling. Rejected
 * calls are reported through reportEventError with a numeric code instead of being thrown.
 */
public class EnxRoom implements EnxSignalingObserver {

    private EnxStatsObserver mEnxStatsObserver;
    /**
     * Static, so one enableStats call switches this flag for every EnxRoom instance in the
     * process, not just this one.
     */
    protected static boolean stasEnable = false;

    /**
     * Static like stasEnable, and shared the same way across rooms.
     */
    protected static boolean mEnableTalkerNotification = false;
    private EnxTalkerNotificationObserver mEnxTalkerNotificationObserver;

    private EnxFileShare fileShare;
    private List<JSONObject> uploadsInProgress;
    private List<JSONObject> downloadInProgress;
    private List<JSONObject> availableFilesJSON;
    private JSONObject fileObject;
    private boolean isAllUploadCancelled = false;
    private boolean isAllDownloadCancelled = false;

    /**
     * Remote streams keyed by stream id, which is how the screen-share and canvas "streamId"
     * values are resolved. A concurrent map, because it is read here while signaling callbacks may
     * be updating it.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private EnxRoomObserver mEnxRoomObserver;
    private EnxSignaling enxSignaling;
    private String mToken;
    protected JSONObject eventState;
    private String mRole;
    private EnxStream publishedStream;
    private JSONObject screenSharedJsonObject;
    private JSONObject canvasJsonObject;
    protected boolean isChatOnly = false;
    private List<EnxStream> storedActiveList;
    /**
     * Volatile so that a replaced activity is seen by threads that build the file-share fragment.
     */
    protected volatile Activity mActivity;
    View view;


    public void pinUsers(List<String> clientIds) {
        try {
            // Checks run in a fixed order: connection, chat-only room, a non-empty id list,
            // moderator role (compared case-insensitively), and finally signaling. A null
            // signaling object drops the request without any report.
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            } else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            } else {
                if (clientIds != null && clientIds.size() > 0) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        if (enxSignaling != null) {
                            JSONObject advanceOptions = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            // Ids are copied in list order. Duplicates are kept and sent as given.
                            for (int i = 0; i < clientIds.size(); i++) {
                                jsonArray.put(clientIds.get(i));
                            }
                            advanceOptions.put("clientIds", jsonArray);
                            // Pin and unpin share this id and differ only in "request" ("add"
                            // here).
                            advanceOptions.put("id", "update-pin-users");
                            advanceOptions.put("request", "add");
                            enxSignaling.setAdvanceOption(advanceOptions);
                        }
                    } else {
                        reportEventError("Unauthorised Access", 5003, "A User with participant role is not authorized to pin or unpin user streams");

                    }
                } else {
                    reportEventError("Invalid Client ID", 5126, "Failed to pin a User Stream with an Invalid Client ID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unpinUsers(List<String> clientIds) {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            } else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            } else {
                if (clientIds != null && clientIds.size() > 0) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        if (enxSignaling != null) {
                            JSONObject advanceOptions = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < clientIds.size(); i++) {
                                jsonArray.put(clientIds.get(i));
                            }
                            advanceOptions.put("clientIds", jsonArray);
                            advanceOptions.put("id", "update-pin-users");
                            // "remove" is what turns the shared update-pin-users request into an
                            // unpin.
                            advanceOptions.put("request", "remove");
                            enxSignaling.setAdvanceOption(advanceOptions);
                        }
                    } else {
                        reportEventError("Unauthorised Access", 5003, "A User with participant role is not authorized to pin or unpin user streams");
                    }
                } else {
                    reportEventError("Invalid Client ID", 5126, "Failed to pin a User Stream with an Invalid Client ID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableStats(boolean enable, EnxStatsObserver mEnxStatsObserver) {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            } else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            } else if (enxSignaling != null && mEnxRoomObserver != null && getMode() != null) {
                // Stats state machine. While a subscribe or unsubscribe is in flight, both
                // directions are refused (5075/5079 and 5076/5080). "subscribed_stats" only
                // accepts a disable. Any other stored value, or no value at all, only accepts an
                // enable.
                if (eventState.has("subscribe_stats")) {
                    if (eventState.getString("subscribe_stats").equalsIgnoreCase("subscribe_in-progress")) {
                        if (enable) {
                            reportEventError("Media Stats subscription is in process", 5075, "Wait for completion of previous request before retrying");
                        } else {
                            reportEventError("Media Stats subscription is in process", 5079, "Trying to unsubscribe Media Stats without waiting for completion of subscription request");
                        }
                    } else if (eventState.getString("subscribe_stats").equalsIgnoreCase("stop_subscribe_in-progress")) {
                        if (enable) {
                            reportEventError("Media Stats unsubscription is in process", 5076, "Wait for completion of previous request before retrying");
                        } else {
                            reportEventError("Media Stats unsubscription is in process", 5080, "Retrying to unsubscribe Media Stats without waiting for completion of previous unsubscription request");
                        }
                    } else if (eventState.getString("subscribe_stats").equalsIgnoreCase("subscribed_stats")) {
                        if (!enable) {
                            this.mEnxStatsObserver = mEnxStatsObserver;
                            stasEnable = enable;
                            // In group mode the published stream's id is sent, so a stream must
                            // already be published. Otherwise the exception lands in the catch at
                            // the end and the state is left unchanged.
                            if (getMode().equalsIgnoreCase("group")) {
                                enxSignaling.enableStats(publishedStream.getId(), enable);
                            } else {
                                enxSignaling.enableStats("localstream", enable);
                            }
                            // The state moves to in-progress right after the request is sent. Some
                            // later event is what must move it on from here.
                            eventState.put("subscribe_stats", "stop_subscribe_in-progress");

                            // Every entry in storedActiveList must have a player view, because it
                            // is dereferenced here without a check.
                            if (storedActiveList != null) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    storedActiveList.get(i).mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            // Screen-share and canvas streams are looked up separately in
                            // mRemoteStream by their "streamId". A missing stream or view is
                            // skipped.
                            if (screenSharedJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            if (canvasJsonObject != null) {
                                EnxStream enxStream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                                if (enxStream != null && enxStream.mEnxPlayerView != null) {
                                    enxStream.mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                        } else {
                            reportEventError("Non-Contextual Method Call", 5077, "Retrying to subscribe Media Stats after subscribing it is illegible");
                        }
                    } else {
                        if (enable) {
                            this.mEnxStatsObserver = mEnxStatsObserver;
                            stasEnable = enable;
                            if (getMode().equalsIgnoreCase("group")) {
                                enxSignaling.enableStats(publishedStream.getId(), enable);
                            } else {
                                enxSignaling.enableStats("localstream", enable);
                            }


                            eventState.put("subscribe_stats", "subscribe_in-progress");
                            if (storedActiveList != null) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    storedActiveList.get(i).mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }

                            if (screenSharedJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                            if (canvasJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                        } else {
                            reportEventError("Non-Contextual Method Call", 5078, "Trying to unsubscribe Media Stats without subscribing it is illegible");
                        }
                    }
                } else {
                    if (enable) {
                        this.mEnxStatsObserver = mEnxStatsObserver;
                        stasEnable = enable;
                        if (getMode().equalsIgnoreCase("group")) {
                            enxSignaling.enableStats(publishedStream.getId(), enable);
                        } else {
                            enxSignaling.enableStats("localstream", enable);
                        }

                        if (enable) {
                            eventState.put("subscribe_stats", "subscribe_in-progress");
                            if (storedActiveList != null) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    storedActiveList.get(i).mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                            if (screenSharedJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                            if (canvasJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.createStatsOverlayIcons();
                                }
                            }
                        } else {
                            eventState.put("subscribe_stats", "stop_subscribe_in-progress");

                            if (storedActiveList != null) {
                                for (int i = 0; i < storedActiveList.size(); i++) {
                                    storedActiveList.get(i).mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            if (screenSharedJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            if (canvasJsonObject != null) {
                                EnxStream stream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                                if (stream != null && stream.mEnxPlayerView != null) {
                                    stream.mEnxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                        }

                    } else {
                        reportEventError("Non-Contextual Method Call", 5078, "Trying to unsubscribe Media Stats without subscribing it is illegible");
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void subscribeForTalkerNotification(boolean enable, EnxTalkerNotificationObserver mTalkerNotificationObserver) {
        try {
            // The flag and the observer are stored before the connection and room-type checks. A
            // call that is rejected still replaces them.
            mEnableTalkerNotification = enable;
            JSONObject advanceOptions = new JSONObject();
            advanceOptions.put("id", "speaker-notification");
            advanceOptions.put("enable", enable);
            mEnxTalkerNotificationObserver = mTalkerNotificationObserver;
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            } else if (isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
            } else if (enxSignaling != null && mEnxTalkerNotificationObserver != null) {

                if (mEnableTalkerNotification) {
                    // An absent key and the value "subscribe_talker_notofication" are both treated
                    // as "not subscribed", so either one lets a new subscribe request through.
                    if (eventState.has("subscribe_talker_notofication") && !eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribe_talker_notofication")) {
                        if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribe_talker_notofication_in_progress")) {
                            reportEventError("Talker Notification subscription is in process", 5128, "Wait for completion of previous request before retrying");
                        } else if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("stop_subscribe_talker_notofication_in_progress")) {
                            reportEventError("Talker Notification unsubscription is in process", 5129, "Wait for completion of previous request before retrying");
                        } else if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribed_talker_notofication")) {
                            reportEventError("Talker Notification has subscribed", 5130, "Talker Notification has all ready subscribed");
                        }
                    } else {
                        enxSignaling.setAdvanceOption(advanceOptions);
                        eventState.put("subscribe_talker_notofication", "subscribe_talker_notofication_in_progress");
                    }
                } else {
                    // Unsubscribing needs a stored state other than
                    // "subscribe_talker_notofication". Only the two in-progress values block it.
                    if (eventState.has("subscribe_talker_notofication") && !eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribe_talker_notofication")) {
                        if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("subscribe_talker_notofication_in_progress")) {
                            reportEventError("Talker Notification subscription is in process", 5128, "Wait for completion of previous request before retrying");
                        } else if (eventState.getString("subscribe_talker_notofication").equalsIgnoreCase("stop_subscribe_talker_notofication_in_progress")) {
                            reportEventError("Talker Notification unsubscription is in process", 5129, "Wait for completion of previous request before retrying");
                        } else {
                            // The same advanceOptions is sent, now carrying enable=false, and the
                            // stored state is set to the same in-progress value as a subscribe.
                            enxSignaling.setAdvanceOption(advanceOptions);
                            eventState.put("subscribe_talker_notofication", "subscribe_talker_notofication_in_progress");
                        }
                    } else {
                        reportEventError("Talker Notification is not subscribe", 5131, "Please subscribe the talker notification before unsubscribe");
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startStreaming(JSONObject streamingConfig) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");

        } else {
            // The configuration is validated before any state is read, so an invalid config is
            // reported even while a start is in progress.
            if (!validateStreamingConfig(streamingConfig)) {
                reportEventError("Invalid Stream Configuration", 5125, "Failed to start live streaming with invalid configuration parameter passed");
                return;
            }
            try {
                if (eventState.has("streamingstart")) {
                    if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstart_in_progress")) {
                        reportEventError("Starting Live Streaming is in process", 5121, "Wait for completion of previous request before retrying");
                    } else if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstarted")) {
                        reportEventError("Non-Contextual Method Call", 5122, "Live Streaming is in progress. Retrying to start live streaming is illegible");
                    } else if (enxSignaling != null) {
                        enxSignaling.startStreaming(streamingConfig);
                        // The state is written only after the request is handed to signaling. With
                        // no signaling object nothing is sent, and the state stays as it was.
                        eventState.put("streamingstart", "streamingstart_in_progress");
                    }
                } else {
                    if (enxSignaling != null) {
                        enxSignaling.startStreaming(streamingConfig);
                        eventState.put("streamingstart", "streamingstart_in_progress");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopStreaming(JSONObject streamingConfig) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (isChatOnly) {
            reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");

        } else {
            // Stop runs the same configuration check as start, and fails with the same code 5125.
            if (!validateStreamingConfig(streamingConfig)) {
                reportEventError("Invalid Stream Configuration", 5125, "Failed to start live streaming with invalid configuration parameter passed");
                return;
            }
            try {
                if (eventState.has("streamingstart")) {
                    if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstop_in_progress")) {
                        reportEventError("Stopping Live Streaming is in process", 5123, "Wait for completion of previous request before retrying");
                    } else if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstarted")) {
                        if (enxSignaling != null) {
                            enxSignaling.stopStreaming(streamingConfig);
                            eventState.put("streamingstart", "streamingstop_in_progress");
                        }
                    } else {
                        reportEventError("Non-Contextual Method Call", 5124, "Live Streaming is neither being processed nor is in progress. Retrying to stop live streaming is illegible");
                    }
                } else {
                    reportEventError("Non-Contextual Method Call", 5124, "Live Streaming is neither being processed nor is in progress. Retrying to stop live streaming is illegible");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads files, either as a broadcast or to the given clients.
     * The file share fragment is created first if it does not exist yet.
     *
     * @param isBroadcast
     * @param clientList
     */
    public void sendFiles(final boolean isBroadcast, final List<String> clientList, final Activity activity) {
        // Runs before any fragment or listener work. The lists used by the cancel and download
        // methods are expected to exist after this call.
        fileShareValidation();

        // Cleared before each new upload so that a previous "cancel all" does not affect this
        // batch.
        isAllUploadCancelled = false;

        // The fragment is created only when no EnxFileShare instance exists and fileObject is set.
        // If EnxFileShare.enxFileShare already exists but this room's fileShare is null, the else
        // branch uploads nothing.
        if (EnxFileShare.enxFileShare == null && fileObject != null) {
            // The container comes from mActivity, but the transaction uses the activity argument.
            // That argument must be a FragmentActivity, or the cast throws here with no catch.
            View vg = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

            // The upload waits for onFragmentAvailable. FragmentTransaction.commit is
            // asynchronous, so the fragment is not ready when commit returns.
            fileShare = EnxFileShare.newInstance(mToken, fileObject);

            ((FragmentActivity) activity)
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .add(vg.getId(), fileShare, "fileShare-fragment")
                    .commit();

            fileShare.setFileListener(new EnxFileShare.FileShareChannel() {

                @Override
                public void onFragmentAvailable() {
                    // The listener is attached before uploadFile so that the first progress event
                    // already has a receiver.
                    setFileUploadListener(isBroadcast, clientList);
                    if (fileShare != null) {
                        fileShare.uploadFile();

                    }

                }

                @Override
                public void onFragmentDestroyed() {
                    if (fileShare != null) {
                        fileShare.removeFragment();
                    }

                }
            });
        } else {
            setFileUploadListener(isBroadcast, clientList);
            if (fileShare != null) {
                fileShare.uploadFile();
            }
        }
    }

    /**
     * DOWNLOAD FILE
     *
     * @param fileMeta
     */
    public void downloadFile(final JSONObject fileMeta, final boolean autoSave) {

        fileShareValidation();

        // Cleared before each new download so that a previous "cancel all" does not affect this
        // one.
        isAllDownloadCancelled = false;

        // Without an "index" key the call returns silently.
        if (fileMeta.has("index")) {

            // optInt yields 0 when "index" is not a number. The index must be 0 or more, because
            // only the upper bound is checked below.
            final int index = fileMeta.optInt("index");

            // Example: with 3 available files, index 3 or higher is refused with 1181 and nothing
            // is downloaded.
            if (availableFilesJSON.size() <= index) {
                reportEventError("Non-Contextual Method Call", 1181, "File is not available for downloading.");
                return;
            }

            if (EnxFileShare.enxFileShare == null && fileObject != null && availableFilesJSON != null) {
                View vg = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                fileShare = EnxFileShare.newInstance(mToken, fileObject);
                ((FragmentActivity) (mActivity))
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(vg.getId(), fileShare, "fileShare-fragment")
                        .commit();
                fileShare.setFileListener(new EnxFileShare.FileShareChannel() {
                    @Override
                    public void onFragmentAvailable() {
                        try {
                            // Listener first, then the download, for the same reason as in
                            // sendFiles.
                            setFileDownloadListener(fileMeta, autoSave);
                            fileShare.downloadFile(availableFilesJSON.get(index), autoSave);
                            // The job is recorded in downloadInProgress on this path, after the
                            // download has been started.
                            downloadInProgress.add(availableFilesJSON.get(index));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFragmentDestroyed() {
                        if (fileShare != null) {
                            fileShare.removeFragment();
                        }

                    }
                });

            } else {
                setFileDownloadListener(fileMeta, autoSave);
                if (fileShare != null) {
                    fileShare.downloadFile(availableFilesJSON.get(index), autoSave);
                }
            }

        }
    }

    public void cancelUpload(int upJobId) {
        // An empty list means nothing is left to cancel, so the call reports 5098 instead of
        // reaching fileShare.
        if (uploadsInProgress.size() == 0) {
            reportEventError("Non-Contextual Method Call", 5098, "Trying to cancel file upload after the file got uploaded");
            return;
        }
        for (int i = 0; i < uploadsInProgress.size(); i++) {
            // Only the first entry with a matching upJobId is cancelled. An id that matches
            // nothing is ignored silently.
            if (uploadsInProgress.get(i).optInt("upJobId") == upJobId) {
                fileShare.cancelUpload(false, upJobId);
                break;
            }
        }

    }

    public void cancelDownload(int dnJobId) {
        if (downloadInProgress.size() == 0) {
            reportEventError("Non-Contextual Method Call", 5101, "Retrying to download file after download is completed");
            return;
        }
        for (int i = 0; i < downloadInProgress.size(); i++) {

            // Download entries are matched on their "upJobId" field. Only the first match is
            // cancelled, and an unknown id is ignored without an error.
            if (downloadInProgress.get(i).optInt("upJobId") == dnJobId) {
                fileShare.cancelDownload(false, dnJobId);
                break;
            }
        }
    }

    public void cancelAllUploads() {
        if (uploadsInProgress.size() == 0) {
            reportEventError("Non-Contextual Method Call", 5098, "Trying to cancel file upload after the file got uploaded");
            return;
        }
        // true with -1 asks the fragment to cancel every upload instead of one job.
        fileShare.cancelUpload(true, -1);
    }

    public void cancelAllDownloads() {
        if (downloadInProgress.size() == 0) {
            reportEventError("Non-Contextual Method Call", 5101, "Retrying to download file after download is completed");
            return;
        }
        // true with -1 cancels every download instead of one job.
        fileShare.cancelDownload(true, -1);
    }


}
