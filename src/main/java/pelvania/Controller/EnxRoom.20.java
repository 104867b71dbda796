package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnxRoom implements EnxSignalingObserver {

    private EnxUtilityManager mEnxUtilityManager = null;
    private JSONObject fileObject;
    protected JSONObject subscriptionJsonObject;
    
    private boolean isAllDownloadCancelled = false;

    private List<JSONObject> availableFilesJSON;
    private List<JSONObject> downloadInProgress;
    private List<JSONObject> uploadsInProgress;
    private EnxFileShare fileShare;
    private EnxFileShareObserver mEnxFileShareObserver;
    protected volatile Activity mActivity;
    private EnxStream publishedStream;
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();

    protected HashMap<String,Boolean>  facialExpressionMap = new HashMap<>();
    private EnxFacialExpression enxFacialExpression;
    private EnxFacialExpressionObserver mEnxFacialExpressionObserver;
    private Activity mFacialExpressionActivity;
    private Bitmap bitmap;
    private Timer facialExpressionTimer;


    /**
     * Groups the entries of statData.stats by stream id and pushes each group to that stream's
     * player view. Example: entries for "a", "b", "a" and one selfPubStat, with published id "p",
     * give {"a":[2 entries],"b":[1],"p":[1]}. A parse error prints and returns what was built so
     * far.
     */
    private JSONObject parseJsonStats(JSONObject statsObject)
    {
        ConcurrentHashMap<String, EnxStream> remoteStreams = this.mRemoteStream;
        if (remoteStreams == null && remoteStreams.size() == 0) {
            return null;
        }
        JSONObject streamStats = new JSONObject();
        try {
            JSONArray stats = statsObject.getJSONObject("statData").getJSONArray("stats");
            List<String> subscriberIds = new ArrayList<>();
            for (int i = 0; i < stats.length(); i++) {
                JSONObject stat = stats.getJSONObject(i);
                if (stat.has("subscriberStreamId")) {
                    subscriberIds.add(stat.getString("subscriberStreamId"));
                }
            }

            // distinct stream ids in order of appearance, plus the own published stream
            Set<String> streamIds = new LinkedHashSet<>(subscriberIds);
            // This is added after the subscriber ids. If the published id also came as a
            // subscriber id, the set keeps one entry at its first position. If publishedStream is
            // null, the NullPointerException is caught below and an empty object is returned.
            streamIds.add(publishedStream.getId());

            for (String streamId : streamIds) {
                JSONArray streamArray = new JSONArray();
                for (int i = 0; i < stats.length(); i++) {
                    JSONObject stat = stats.getJSONObject(i);
                    // Matching ignores case, but the set does not. Ids that differ only in case
                    // each collect the entries of both.
                    if (stat.has("subscriberStreamId")
                            && streamId.equalsIgnoreCase(stat.getString("subscriberStreamId"))) {
                        streamArray.put(stat);
                    } else if (stat.has("streamType")
                            && stat.getString("streamType").equalsIgnoreCase("selfPubStat")
                            && streamId.equalsIgnoreCase(publishedStream.getId())) {
                        streamArray.put(stat);
                    }
                }

                JSONObject viewStats = new JSONObject();
                viewStats.put(streamId, streamArray);
                // The lookup is case-sensitive. Any id without a remote stream, including an
                // unknown subscriber id, has its stats shown on the published stream's view.
                EnxStream stream = mRemoteStream.get(streamId);
                if (stream != null) {
                    if (stream.mEnxPlayerView != null) {
                        stream.mEnxPlayerView.setPlayerViewStats(viewStats);
                    }
                } else if (publishedStream.mEnxPlayerView != null) {
                    publishedStream.mEnxPlayerView.setPlayerViewStats(viewStats);
                }
                streamStats.put(streamId, streamArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamStats;
    }

    /**
     * The new object replaces the old one first. If a key is missing or not boolean, getBoolean
     * throws and the subscription keeps only the flags copied before it.
     */
    private void handleSubscription(JSONObject subscription)
    {
        try {
            subscriptionJsonObject = new JSONObject();
            subscriptionJsonObject.put("audio_video", subscription.getBoolean("audio_video"));
            subscriptionJsonObject.put("audio_only", subscription.getBoolean("audio_only"));
            subscriptionJsonObject.put("hd", subscription.getBoolean("hd"));
            subscriptionJsonObject.put("recording", subscription.getBoolean("recording"));
            subscriptionJsonObject.put("sip_outbound", subscription.getBoolean("sip_outbound"));
            subscriptionJsonObject.put("canvas", subscription.getBoolean("canvas"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mActivity and, from setEnxFacialExpressionObserver, an activity that is a
     * FragmentActivity; any other type throws ClassCastException. Every 1000 ms from now, on the
     * timer's thread, the published view is captured, and EnxConstant.g_data is replaced with the
     * newest frame as PNG.
     */
    protected void startFacialExpression()
    {

        View rootview =  mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        enxFacialExpression = EnxFacialExpression.newInstance();
        enxFacialExpression.setEnxFacialExpressionObserver(mEnxFacialExpressionObserver,this);
        ((FragmentActivity) mFacialExpressionActivity).getSupportFragmentManager().beginTransaction().add(rootview.getId(),enxFacialExpression,"morphous-fragment").commit();


       // A second start replaces this reference without cancelling the earlier timer.
       // stopFacialExpression then cancels only the latest one.
       facialExpressionTimer = new Timer();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick because the published stream or its view may be absent or
                // change between ticks.
                if(publishedStream!=null && publishedStream.mEnxPlayerView!=null) {
                    publishedStream.mEnxPlayerView.captureScreenShot(new EnxScreenShotObserver() {
                        @Override
                        public void OnCapturedView(Bitmap screenShot) {

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect.
                            screenShot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            EnxConstant.g_data = stream.toByteArray();

                        }
                    });


                }

            }
        };

        facialExpressionTimer.schedule(t, 0L, 1000);

    }

    /**
     * Can be called when nothing was started. removeFragment runs on every call because
     * enxFacialExpression is not cleared here.
     */
    protected void stopFacialExpression()
    {
            if(facialExpressionTimer!=null)
            {
                facialExpressionTimer.cancel();
                facialExpressionTimer = null;
            }
            if(enxFacialExpression!=null)
            {
               enxFacialExpression.removeFragment();
            }

    }

    /**
     * Must be called before startFacialExpression.
     */
    protected void setEnxFacialExpressionObserver(EnxFacialExpressionObserver observer,Activity activity)
    {
        mEnxFacialExpressionObserver = observer;
        mFacialExpressionActivity = activity;
    }

    /**
     * Each enable method sets one flag under a fixed key, and a later call overrides it. Keys stay
     * absent until set.
     */
    protected void enableFeatures(boolean status)
    {
        facialExpressionMap.put("Features",status);
    }
    protected void enableArousalValence(boolean status)
    {
        facialExpressionMap.put("ArousalValence",status);
    }

    protected void enableAttention(boolean status)
    {
        facialExpressionMap.put("Attention",status);
    }
    protected void enableAge(boolean status)
    {
        facialExpressionMap.put("Age",status);
    }

    protected void enablePose(boolean status)
    {
        facialExpressionMap.put("Pose",status);
    }
    protected void enableGender(boolean status)
    {
        facialExpressionMap.put("Gender",status);
    }

    protected void enableEmotion(boolean status)
    {
        facialExpressionMap.put("Emotion",status);
    }

    protected void enableDetector(boolean status)
    {
        facialExpressionMap.put("Detector",status);
    }

    protected void enableWish(boolean status)
    {
        facialExpressionMap.put("Wish",status);
    }





    /**
     * Removes the first entry whose upJobId matches, ignoring case. Does nothing when uploadInfo
     * has no upJobId. A null list or argument throws inside the try and is swallowed.
     */
    private void removeFromUploadList(JSONObject uploadInfo) {
        try {
            if(uploadsInProgress.size() > 0) {
                for (Iterator<JSONObject> iterator = uploadsInProgress.iterator(); iterator.hasNext(); ) {
                    JSONObject upObject = iterator.next();
                    if(uploadInfo.has("upJobId")) {
                        if (upObject.optString("upJobId").equalsIgnoreCase(uploadInfo.optString("upJobId"))) {
                            System.out.println("Removing " + upObject.toString());
                            iterator.remove();
                            return;
                        }
                    }

                }
            }
        }  catch(Exception e)  {

        }

    }

    /**
     * Same rules as removeFromUploadList, keyed by "jobId".
     */
    private void removeFromDownloadList(JSONObject downloadInfo) {
        try {
            if(downloadInProgress.size() > 0) {
                for (Iterator<JSONObject> iterator = downloadInProgress.iterator(); iterator.hasNext(); ) {
                    JSONObject downObject = iterator.next();
                    if(downloadInfo.has("jobId")) {
                        // optString compares as text, so an int jobId 7 matches the string "7".
                        if (downObject.optString("jobId").equalsIgnoreCase(downloadInfo.optString("jobId"))) {
                            System.out.println("Removing " + downObject.toString());
                            iterator.remove();
                            return;
                        }
                    }
                }
            }
        }  catch(Exception e)  {

        }

    }

    /**
     * Unknown events give an empty object. Size is the raw text plus "KB": "120" becomes "120KB",
     * and a missing size becomes "KB".
     */
    private JSONObject fileDetails(JSONObject object,String event) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        switch (event) {
            case "fs-file-available":
                jsonObject.put("name", object.optString("name"));
                jsonObject.put("size", object.optString("size") + "KB");
                jsonObject.put("speed", object.optString("speed"));
                jsonObject.put("createdAt", object.optString("createdAt"));
                jsonObject.put("dlimit", object.optString("dlimit"));
                jsonObject.put("time", object.optString("time"));
                jsonObject.put("expiresAt", object.optString("expiresAt"));
                jsonObject.put("timeLimit", object.optString("timeLimit"));
                break;

            case "fs-upload-started":
                // A missing "data" or "0" object throws NullPointerException to the caller.
                JSONObject uploadInfo = object.optJSONObject("data").optJSONObject("0");

                jsonObject.put("name", uploadInfo.optString("name"));
                jsonObject.put("type", uploadInfo.optString("type"));
                jsonObject.put("size", uploadInfo.optString("size") + "KB");
                jsonObject.put("lastModifiedDate", uploadInfo.optString("lastModifiedDate"));
                jsonObject.put("lastModified", uploadInfo.optString("lastModified"));
                break;

        }

        return jsonObject;
    }

    /**
     * The validation only reports errors, so the list is built either way. Returns null when the
     * list was never set and an empty "files" array when it is empty. Each entry must have a
     * "message" object.
     */
    public JSONObject getAvailableFiles() throws  JSONException {
        fileShareValidation();

        JSONObject publicAvailableFiles = new JSONObject();

        JSONObject fileDetailObject;
        JSONArray files = new JSONArray();

        if (availableFilesJSON != null) {
            for (int i = 0; i < availableFilesJSON.size(); i++) {
                fileDetailObject = new JSONObject();

                fileDetailObject.put("senderId", availableFilesJSON.get(i).optString("senderId"));
                fileDetailObject.put("sender", availableFilesJSON.get(i).optString("sender"));

                // This local shadows the fileObject field.
                JSONObject fileObject = availableFilesJSON.get(i).optJSONObject("message");
                fileDetailObject.put("name", fileObject.optString("name"));
                fileDetailObject.put("size", fileObject.optString("size") + "KB");
                fileDetailObject.put("speed", fileObject.optString("speed"));
                fileDetailObject.put("createdAt", fileObject.optString("createdAt"));
                fileDetailObject.put("dlimit", fileObject.optString("dlimit"));
                fileDetailObject.put("time", fileObject.optString("time"));
                fileDetailObject.put("expiresAt", fileObject.optString("expiresAt"));
                fileDetailObject.put("timeLimit", fileObject.optString("timeLimit"));
                fileDetailObject.put("index", fileObject.optString("index"));

                files.put(fileDetailObject);
            }

            publicAvailableFiles.put("files", files);

            return publicAvailableFiles;
        }

        return null;
    }



    private void reportErrorEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject errorObject = EnxUtils.getEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR,event ,errorObject);
    }

    private void reportSuccessEventLogs(String code,String event,String description,Object... msg)
    {
        // Only success logs use getSuccessEventMeta; the other levels use getEventMeta.
        JSONObject errorObject = EnxUtils.getSuccessEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.SUCCESS,event ,errorObject);
    }

    private void reportDebugEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject debugObject = EnxUtils.getEventMeta(code, description, msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.DEBUG, event, debugObject);
    }

    private void reportWarningEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject warningObject = EnxUtils.getEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.WARNING,event ,warningObject);
    }

    private void reportInfoEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject infoObject = EnxUtils.getEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.INFO,event ,infoObject);
    }

    private void reportTraceEventLogs(String code,String event,String description,Object... msg)
    {
        JSONObject traceObject = EnxUtils.getEventMeta(code,description,msg);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.TRACE,event ,traceObject);
    }

    private boolean checkStoragePermissions(){
        boolean status=false;
        // Both read and write must be granted.
        int write = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if(write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {
            status = true;
        }else {
            status= false;
        }
        return status;
    }

    /**
     * Sharing counts as allowed only when fsDetails.hostName is non-empty. A missing fsDetails
     * throws NullPointerException.
     */
    private boolean isFileSharingAllowed(){
        String enableFs = fileObject.optJSONObject("fsDetails").optString("hostName");
        if(!(enableFs.equalsIgnoreCase("")) )
            return true;
        return false;
    }

    /**
     * Reports at most one error. It never stops the caller.
     */
    private void fileShareValidation(){
        if (!checkStoragePermissions()) {
            reportEventError("Storage permission denied", 5089,"Failed to save downloaded file in an in accessible storage");
            return;
        }
        if (!isFileSharingAllowed()) {
            reportEventError("Feature not supported", 5091,"Current Subscription doesn't support file sharing");
        }
    }

    /**
     * Replaces any earlier listener. Completed and failed are handled on the UI thread; started
     * and cancelled run on the calling thread.
     */
    private void setFileDownloadListener(JSONObject availableFile,boolean available){
         if(fileShare != null){
               fileShare.setDownloadListener(new EnxFileShare.FileDownloadListener() {
                   @Override
                   public void onDownloadCompleted(final String data,final int jobId) {
                       mEnxUtilityManager.d("onDownloadCompleted", data);
                       mActivity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {

                               JSONObject dd = new JSONObject();
                               try {
                                   dd.put("data", data);
                                   dd.put("jobId", jobId);
                                   removeFromDownloadList(dd);
									reportSuccessEventLogs("0000","event_file_downlod_success","Download file success");
                                   if(mEnxFileShareObserver!=null)
                                   mEnxFileShareObserver.onFileDownloaded(dd);
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }
                       });
                   }

                   @Override
                   public void onDownloadFailed(final JSONObject data) {

                       mEnxUtilityManager.d("onDownloadFailed", data.toString());
                       // Once a cancel-all has set the flag, later failures are dropped without
                       // reaching the observer.
                       if (!isAllDownloadCancelled) {
                           mActivity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {

                                   // All failure handling, including list cleanup, runs only when
                                   // an observer is set.
                                   if (mEnxFileShareObserver != null) {
                                       try {
                                           // This path returns before the download list is cleaned
                                           // up and before the observer is called.
                                           if(data.has("errorCode")){
											   reportEventError("Failed to save file",data.optInt("errorCode"),"Failed to save file");
                                               return;
                                           }
                                           // With "result", data itself is the removal key, so its
                                           // top-level "jobId" must match. Code 1181 is reported
                                           // in addition to the usual handling.
                                           if (data.has("result")) {
                                               if(data.optInt("result")==1181) {
												   reportEventError(data.optString("desc"),data.optInt("result"),"");
                                               }
                                               removeFromDownloadList(data);
                                           }
                                           else {
                                               removeFromDownloadList(data.optJSONObject("downloadInfo"));
                                           }
										   reportErrorEventLogs("0000","event_file_downlod_failed","Failed to download");
                                           mEnxFileShareObserver.onFileDownloadFailed(data);
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                       }
                                   }
                               }
                           });
                       }
                   }

                   @Override
                   public void onDownloadStarted(JSONObject data) {
                       mEnxUtilityManager.d("onDownloadStarted", data.toString());
                       // The stored entry is the same object that gets "jobId" below, and that
                       // only happens when an observer is set. Without it, removeFromDownloadList
                       // can never match this entry, because matching is by "jobId".
                       downloadInProgress.add(data.optJSONObject("downloadInfo"));
                       if (mEnxFileShareObserver != null) {
                           JSONObject jsonObjectReponse = data.optJSONObject("downloadInfo");
                           try {
                               jsonObjectReponse.put("jobId", data.optInt("jobId"));
                               mEnxFileShareObserver.onInitFileDownload(jsonObjectReponse);
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }

                       }
                   }

                   @Override
                   public void onDownloadCancelled(JSONObject data) {
                       mEnxUtilityManager.d("onDownloadCancelled", data.toString());
                       // A cancel-all is recognised only by this description text, ignoring case.
                       if(data.optString("description").equalsIgnoreCase("Cancelled all downloads")){
                           downloadInProgress.clear();
                           isAllDownloadCancelled = true;
                       } else {
                           removeFromDownloadList(data.optJSONObject("downloadInfo"));
                       }

						if (mEnxFileShareObserver != null) {
							mEnxFileShareObserver.onFileDownloadCancelled(data);
                   	}

               }
               });
           }

    }
}
