package pelvania.Controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.enablex.pelvania.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * Implements EnxSignalingObserver. The trigger handlers below turn signaling events into observer
 * callbacks, and every callback is posted to the activity's UI thread. If mActivity is null, the
 * callback is dropped instead of being delivered on the calling thread.
 */
@SuppressWarnings({"JavaDoc","unused"})
public  class EnxRoom implements EnxSignalingObserver {

    private EnxLiveStreamingObserver mEnxLiveStreamingObserver;
    private EnxRecordingObserver mEnxRecordingObserver;
    private EnxMuteRoomObserver mEnxMuteRoomObserver;
    private EnxActiveTalkerListObserver mEnxActiveTalkerListObserver;
    private EnxScreenShareObserver mEnxScreenShareObserver;
    private EnxActiveTalkerViewObserver mEnxActiveTalkerViewObserver;
    private EnxActiveTalkerLeaderObserver mEnxActiveTalkerLeaderObserver;

    private EnxScreenShotObserver mEnxScreenShotObserver;

    private List<EnxStream> activeTalkerList;
    private List<EnxStream> storedActiveList;

    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;

    protected JSONObject eventState;
    // Maps stream id to stream for the screen-share handlers. An unknown id returns null. A null
    // id throws, because ConcurrentHashMap rejects null keys.
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<String, EnxStream>();

    private EnxUtilityManager mEnxUtilityManager = null;
    // Starts false, and becomes true once a non-empty talker list has been turned into views in
    // "view" mode. Later lists then take the incremental update path. An empty list resets it, so
    // the next non-empty list builds fresh views.
    private boolean isSdkFirst = false;
    private EnxStream publishedStream;
    private EnxStream canvasStream;

    View view;
    // Static, so it is shared by every EnxRoom. It decides whether stats overlays are added or
    // removed each time a player view is created or refreshed.
    protected static boolean stasEnable = false;
    protected JSONObject mPlayerConfiguration;
    protected boolean isAudioOnlyRoom;
    // Volatile so that an assignment made on one thread is seen by the handlers that check it
    // before posting to the UI thread.
    protected volatile Activity mActivity;
    private String mClientId;
    private String mRole;
    private int mScreenHeight;
    private int mScreenWidth;
    // With the default "list", talker streams go unchanged to mEnxActiveTalkerListObserver. With
    // "view", compared case-insensitively, the SDK builds and manages the views.
    protected String isPlayerViewReturns = "list";

    // Zero means no self-imposed cap. When a screen share stops, mServerMaxVideoBW is used
    // instead.
    private int mSelfMaxBW = 0;
    private int mServerMaxVideoBW = 0;

    // Moderators always get onReceivedHardUnMute. Other roles get it only when
    // hardMuteAudioRemotely reports success. Any exception, including a null eventState or
    // publishedStream, is printed and no callback is sent.
    private void triggerHardUnMuteRoom(final JSONObject jsonObject) {
        try {
            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                eventState.put("muteroom", "muteroom");
                publishedStream.muteAudioForModerator(false);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardUnMute(jsonObject);
                            }
                        }
                    });
                }
            } else {
                eventState.put("self_mute_audio", "self_mute_audio");
                boolean isHardUnMuteSuccess=publishedStream.hardMuteAudioRemotely(true,jsonObject,"");
                if (isHardUnMuteSuccess && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardUnMute(jsonObject);
                            }
                        }
                    });
                }
            }


        } catch (Exception exception) {

            exception.printStackTrace();
        }
    }
    // No try block here, so a null publishedStream throws into the caller.
    private void triggerUserAudioMuted(final JSONObject jsonObject) {
        publishedStream.participantMutedAudio(jsonObject);
    }

    private void triggerUserAudioUnMuted(final JSONObject jsonObject) {
        publishedStream.participantUnMutedAudio(jsonObject);
    }

    // Only moderators record the state in eventState, but every role receives the callback.
    private void triggerRoomRecordOn() {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {

            try {
                eventState.put("startrecord", "recording");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRecordingObserver != null) {
                        mEnxRecordingObserver.onRoomRecordingOn(getJsonObject("Room Recording On"));
                    }
                }
            });
        }
    }

    private void triggerRoomRecordOff() {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {

            try {
                // Uses the same key as recording-on. On writes "recording", off writes
                // "startrecord".
                eventState.put("startrecord", "startrecord");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRecordingObserver != null) {
                        mEnxRecordingObserver.onRoomRecordingOff(getJsonObject("Room Recording Off"));
                    }
                }
            });
        }
    }

    // Runs entirely on the UI thread because it creates and attaches views. First, it makes sure
    // every stream has a player view with overlays matching its state. Next, it builds or updates
    // the shared views ("view" mode) or passes the list on ("list" mode). Then it releases the
    // views of streams that left a shrinking list. Finally, it snapshots the list for the next
    // comparison.
    private void triggerActiveTalkerList(final List<EnxStream> enxStreamList) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Holds the caller's list by reference, not a copy.
                    activeTalkerList = enxStreamList;

                    for (int iStreamCount = 0; iStreamCount < enxStreamList.size(); iStreamCount++) {
                        EnxStream iStream = enxStreamList.get(iStreamCount);

                        // New streams get an ASPECT_FILL view with every overlay set. Existing
                        // views only have their screenshot, stats, video and pinned overlays
                        // refreshed. Audio overlays are set only when a view is created.
                        if (iStream.mEnxPlayerView == null) {
                            mEnxUtilityManager.d(EnxConstant.LogId,"PlayerView Created");
                            EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FILL, false);
                            enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                            enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                            iStream.attachRenderer(enxPlayerView);
                            if (!isAudioOnlyRoom) {
                                enxPlayerView.createScreenShotOverlayIcons();
                            }
                            if (stasEnable) {
                                enxPlayerView.createStatsOverlayIcons();
                            } else {
                                enxPlayerView.removeStatsOverlayIcons();
                            }
                            if (iStream.mAudioActive) {
                                enxPlayerView.createAudioOverlayIcons();
                            } else {
                                enxPlayerView.removeAudioOverlayIcons();
                            }

                            // Only the first video track is toggled, and streams without media or
                            // tracks are skipped. getReasonForMuteVideo must not return null here.
                            if (!iStream.mVideoActive) {
                                if (iStream.getMedia() != null) {
                                    if (iStream.getMedia().videoTracks.size() > 0) {
                                        iStream.getMedia().videoTracks.get(0).setEnabled(false);
                                    }

                                }
                                enxPlayerView.createVideoOverlayIcons();
                                if (iStream.getReasonForMuteVideo().contains("bandwidth")) {
                                    enxPlayerView.createBandwidthOverlayIcons(R.drawable.enxlowbandwidth);
                                }
                            } else {
                                if (iStream.getMedia() != null) {
                                    if (iStream.getMedia().videoTracks.size() > 0) {
                                        iStream.getMedia().videoTracks.get(0).setEnabled(true);
                                    }
                                }
                                enxPlayerView.removeVideoOverlayIcons();
                                enxPlayerView.removeBandwidthOverlayIcons();
                            }


                        } else {
                            if (iStream.mEnxPlayerView != null) {
                                if (!isAudioOnlyRoom) {
                                    iStream.mEnxPlayerView.createScreenShotOverlayIcons();
                                }
                                if (stasEnable) {
                                    iStream.mEnxPlayerView.createStatsOverlayIcons();
                                } else {
                                    iStream.mEnxPlayerView.removeStatsOverlayIcons();
                                }

                                if (!iStream.mVideoActive) {
                                    if (iStream.mEnxPlayerView != null) {
                                        if (iStream.getMedia() != null) {
                                            if (iStream.getMedia().videoTracks.size() > 0) {
                                                iStream.getMedia().videoTracks.get(0).setEnabled(false);
                                            }

                                        }
                                        iStream.mEnxPlayerView.createVideoOverlayIcons();
                                        if (iStream.getReasonForMuteVideo().contains("bandwidth")) {
                                            iStream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxlowbandwidth);
                                        }
                                    }
                                } else {
                                    if (iStream.mEnxPlayerView != null) {
                                        if (iStream.getMedia() != null) {
                                            if (iStream.getMedia().videoTracks.size() > 0) {
                                                iStream.getMedia().videoTracks.get(0).setEnabled(true);
                                            }
                                        }
                                        iStream.mEnxPlayerView.removeVideoOverlayIcons();
                                        iStream.mEnxPlayerView.removeBandwidthOverlayIcons();
                                    }
                                }

                                if(iStream.isPinned()){
                                    iStream.mEnxPlayerView.createPinnedOverlayIcons();
                                }else{
                                    iStream.mEnxPlayerView.removePinnedOverlayIcons();
                                }
                            }
                        }
                    }
                    if (isPlayerViewReturns.equalsIgnoreCase("view")) {
                        if (enxStreamList.size() != 0) {
                            // First non-empty list: both the RecyclerView and the grid are built
                            // from it. The RecyclerView is detached from any previous parent
                            // before being handed out, because Android throws if a view that
                            // already has a parent is added to another.
                            if (!isSdkFirst) {
                                RecyclerView playerList = handleView(enxStreamList);
                                RelativeLayout playerGridList = handleGridView(enxStreamList);
                                if (mEnxActiveTalkerViewObserver != null) {
                                    final ViewGroup parent = (ViewGroup) playerList.getParent();
                                    if (parent != null) {
                                        parent.removeView(playerList);
                                    }
                                    mEnxActiveTalkerViewObserver.onActiveTalkerList(playerList);

                                }
                                if(mEnxActiveTalkerLeaderObserver!= null){
                                    System.out.println("****activeTalker ****");
                                    mEnxActiveTalkerLeaderObserver.onActiveTalkerList(playerGridList);
                                    System.out.println("*******activeTalker *********");

                                }
                                isSdkFirst = true;
                            }else {
                                if (enxStreamList.size() == 0 && storedActiveList.size() == 0) {
                                    return;
                                }
                                // Equal sizes: each departed stream's slot is reused by a
                                // newcomer, so the adapter only redraws changed positions.
                                // Example: stored [A,B,C], new [A,D,C] gives filterList [B],
                                // noticeGroup [1] and semiList [D]. B's view is released, index 1
                                // becomes D, and position 1 is notified.
                                if (storedActiveList.size() == enxStreamList.size()) {
                                    // Swap streams that left the talker list for newly joined ones at the same positions
                                    List<EnxStream> filterList = new ArrayList<EnxStream>();
                                    List<EnxStream> semiList = new ArrayList<EnxStream>();
                                    List<Integer> noticeGroup = new ArrayList<Integer>();
                                    for (int stCount = 0; stCount < storedActiveList.size(); stCount++) {
                                        boolean state = false;
                                        for (int sCount = 0; sCount < enxStreamList.size(); sCount++) {
                                            if (storedActiveList.get(stCount).getId().equalsIgnoreCase(enxStreamList.get(sCount).getId())) {
                                                state = true;
                                            }
                                        }
                                        if (!state) {
                                            filterList.add(storedActiveList.get(stCount));
                                            noticeGroup.add(stCount);
                                        }
                                    }
                                    for (int stCount = 0; stCount < enxStreamList.size(); stCount++) {
                                        boolean state = false;
                                        for (int sCount = 0; sCount < storedActiveList.size(); sCount++) {
                                            if (enxStreamList.get(stCount).getId().equalsIgnoreCase(storedActiveList.get(sCount).getId())) {
                                                state = true;
                                            }
                                        }
                                        if (!state) {
                                            semiList.add(enxStreamList.get(stCount));
                                        }
                                    }
                                    for (int fCount = 0; fCount < filterList.size(); fCount++) {
                                        for (int fsCount = 0; fsCount < storedActiveList.size(); fsCount++) {
                                            if (filterList.get(fCount).getId().equalsIgnoreCase(storedActiveList.get(fsCount).getId())) {
                                                EnxStream stream = storedActiveList.get(fsCount);
                                                // The renderer is detached before the view is
                                                // released, and the field is cleared so the first
                                                // loop creates a new view if this stream returns.
                                                stream.detachRenderer();
                                                if (stream.mEnxPlayerView != null) {
                                                    stream.mEnxPlayerView.clearImage();
                                                    stream.mEnxPlayerView.release();
                                                    stream.mEnxPlayerView = null;
                                                    mEnxUtilityManager.d(EnxConstant.LogId,"PlayerView removed");
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    for (int noCount = 0; noCount < noticeGroup.size(); noCount++) {
                                        for (int semiCount = 0; semiCount < semiList.size(); semiCount++) {
                                            storedActiveList.set(noticeGroup.get(noCount), semiList.get(semiCount));
                                            mEnxRecyclerViewAdapter.setItems(storedActiveList);
                                            mEnxRecyclerViewAdapter.notifyItemChanged(noticeGroup.get(noCount));
                                        }
                                    }
                                    // The first stream in the list is highlighted with padding 5
                                    // and the selected background, and the rest get padding 2.
                                    // This relies on the first loop having given every stream a
                                    // player view.
                                    for (int scount = 0; scount < enxStreamList.size(); scount++) {
                                        if (scount == 0) {
                                            enxStreamList.get(scount).mEnxPlayerView.setPadding(5, 5, 5, 5);
                                            enxStreamList.get(scount).mEnxPlayerView.setSelectedColorBackground();
                                        } else {
                                            enxStreamList.get(scount).mEnxPlayerView.setPadding(2, 2, 2, 2);
                                            enxStreamList.get(scount).mEnxPlayerView.setUnSelectedColorBackground();
                                        }
                                    }
                                    // Returning here skips adjustLayout, the shrink cleanup and
                                    // the snapshot below. storedActiveList is kept current by the
                                    // set calls above instead.
                                    return;
                                } else if (enxStreamList.size() > 0) {
                                    for (int scount = 0; scount < enxStreamList.size(); scount++) {
                                        if (scount == 0) {
                                            enxStreamList.get(scount).mEnxPlayerView.setPadding(5, 5, 5, 5);
                                            enxStreamList.get(scount).mEnxPlayerView.setSelectedColorBackground();
                                        } else {
                                            enxStreamList.get(scount).mEnxPlayerView.setPadding(2, 2, 2, 2);
                                            enxStreamList.get(scount).mEnxPlayerView.setUnSelectedColorBackground();
                                        }
                                    }
                                }
                                // Sizes differ, so the layout is recomputed from the stored screen
                                // dimensions.
                                adjustLayout(mScreenWidth, mScreenHeight);
                            }
                        } else {
                            // Empty list: observers receive null rather than an empty view.
                            isSdkFirst = false;
                            if (mEnxActiveTalkerViewObserver != null) {
                                mEnxActiveTalkerViewObserver.onActiveTalkerList(null);
                            } if(mEnxActiveTalkerLeaderObserver!= null){
                                System.out.println("*******activeTalkernull *********");
                                mEnxActiveTalkerLeaderObserver.onActiveTalkerList(null);
                            }
                        }
                    } else if (mEnxActiveTalkerListObserver != null) {

                        System.out.println("*******activeTalkerSend *********");
                        mEnxActiveTalkerListObserver.onActiveTalkerList(enxStreamList);
                    }
                    // Runs in both modes, but only when the list got shorter. Example: stored
                    // [A,B,C], new [A] releases the views of B and C.
                    if (storedActiveList != null && storedActiveList.size() > enxStreamList.size()) {
                        List<EnxStream> filterList = new ArrayList<EnxStream>();
                        for (int stCount = 0; stCount < storedActiveList.size(); stCount++) {
                            boolean state = false;
                            for (int sCount = 0; sCount < enxStreamList.size(); sCount++) {
                                if (storedActiveList.get(stCount).getId().equalsIgnoreCase(enxStreamList.get(sCount).getId())) {
                                    state = true;
                                }
                            }
                            if (!state) {
                                filterList.add(storedActiveList.get(stCount));
                            }
                        }
                        for (int fCount = 0; fCount < filterList.size(); fCount++) {
                            for (int fsCount = 0; fsCount < storedActiveList.size(); fsCount++) {
                                if (filterList.get(fCount).getId().equalsIgnoreCase(storedActiveList.get(fsCount).getId())) {
                                    EnxStream stream = storedActiveList.get(fsCount);
                                    if (stream != null && stream.mEnxPlayerView != null) {
                                        stream.detachRenderer();
                                        stream.mEnxPlayerView.clearImage();
                                        stream.mEnxPlayerView.release();
                                        stream.mEnxPlayerView = null;
                                        storedActiveList.remove(stream);
                                    }
                                    mEnxUtilityManager.d(EnxConstant.LogId,"PlayerView removed");
                                    break;
                                }
                            }
                        }
                    }
                    // A copy, so that the next call compares against this call's contents even if
                    // the caller later changes the list it passed in.
                    storedActiveList = new ArrayList<EnxStream>();
                    storedActiveList.addAll(enxStreamList);
                }
            });
        }
    }

    // When eventState's "annotations" is "screenshare_started", this is the acknowledgement of
    // this client's own share, and result 0 means success. Otherwise it announces a remote share
    // whose stream must already be in mRemoteStream. An unknown id throws, the exception is
    // printed, and no callback is sent.
    private void triggerScreenSharedStart(final JSONObject jsonObject) {
        try {
            if (eventState.has("annotations") && eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                if (jsonObject.getInt("result") == 0) {
                    reportSuccessEventLogs("0000", "event_start_screenshare_success", "Screen shared Started", "Screen shared Started With :" + jsonObject.get("clientId"));
                    // canvasStream must be set whenever a start succeeds.
                    canvasStream.muteAudioForScreenshare();
                } else {
                    reportErrorEventLogs("1145", "event_start_screenshare_failed", "Screen shared failed", "Strat Screen shared failed With :" + jsonObject.get("clientId"));
                }
                if (mEnxScreenShareObserver != null) {
                    mEnxScreenShareObserver.onStartScreenShareACK(jsonObject);
                }
            } else {
                final EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                // These fields are reset to empty before the view is built, so values from earlier
                // use of this stream object are not carried over.
                stream.setMediaType("");
                stream.mClientId = jsonObject.getString("clientId");
                if (jsonObject.has("layout")) {
                    stream.mLayout = jsonObject.getString("layout");
                }
                stream.setAudioOnlyStream(false);
                final String name = jsonObject.getString("name");
                stream.getAttributes().put("name", name);
                stream.setName(name);
                stream.setReasonForMuteVideo("");
                stream.setVideoAspectRatio("");
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Screen shares always render in a new ASPECT_FIT view with the third
                            // constructor argument true, unlike talker views. Any existing view is
                            // released and replaced rather than reused.
                            if (stream.mEnxPlayerView == null) {
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                                if (stasEnable) {
                                    enxPlayerView.createStatsOverlayIcons();
                                } else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }

                            } else {
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                                EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                                enxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(enxPlayerView);
                                enxPlayerView.createScreenShotOverlayIcons();
                                enxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                                if (stasEnable) {
                                    enxPlayerView.createStatsOverlayIcons();
                                } else {
                                    enxPlayerView.removeStatsOverlayIcons();
                                }
                            }
                            if (mEnxScreenShareObserver != null) {
                                mEnxScreenShareObserver.onScreenSharedStarted(stream);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bandwidth is restored before anything else, so it is applied even if the branches below
    // throw. Example: mSelfMaxBW 0 and mServerMaxVideoBW 800 send maxVideoBW 800. The minimum and
    // audio values go as the string "120".
    private void triggerScreenSharedStop(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject VideoBandWidth= new JSONObject();
                        if(mSelfMaxBW==0){
                            VideoBandWidth.put("maxVideoBW",mServerMaxVideoBW);
                        } else {
                            VideoBandWidth.put("maxVideoBW", mSelfMaxBW);
                        }
                        VideoBandWidth.put("minVideoBW", "120");
                        VideoBandWidth.put("maxAudioBW","120");
                        VideoBandWidth.put("minAudioBW", "120");
                        updateConfiguration(VideoBandWidth);


                        if (eventState.has("annotations") && eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                            // Clearing the marker means the next screen-share event is treated as
                            // remote unless a new start sets it again.
                            eventState.put("annotations", "annotations");
                            if (jsonObject.getInt("result") == 0) {
                                reportSuccessEventLogs("0000", "event_stop_screenshare_success", "Screen shared stopprd", "Screen shared has stopped");
                            } else {
                                reportErrorEventLogs("0000", "event_stop_screenshare_failed", "Screen shared failed", "Stop Screen shared failed");
                            }
                            if (mEnxScreenShareObserver != null) {
                                mEnxScreenShareObserver.onStoppedScreenShareACK(jsonObject);

                            }
                        } else {
                            // The observer receives the stream even when it had no view to tear
                            // down. An unknown id throws before the callback, and the exception is
                            // printed.
                            EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                            if (stream.mEnxPlayerView != null) {
                                stream.detachRenderer();
                                stream.mEnxPlayerView.removeStatsOverlayIcons();
                                stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                            }
                            if (mEnxScreenShareObserver != null) {
                                mEnxScreenShareObserver.onScreenSharedStopped(stream);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void triggerStreamingNotification(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveStreamingObserver != null) {
                        mEnxLiveStreamingObserver.onStreamingNotification(jsonObject);
                    }
                }
            });
        }
    }

}
