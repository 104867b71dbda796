package pelvania.Controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnxRoom implements EnxSignalingObserver {

    private EnxRoomObserver mEnxRoomObserver;
    protected volatile Activity mActivity;

    private int mScreenWidth;
    private int mScreenHeight;

    private LinearLayoutManager mLinearLayoutManager;
    private GridLayoutManager mGridLayoutManager;
    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;
    private RecyclerView mRecyclerView;
    RelativeLayout layoutMostActiveTalker;

    private List<EnxStream> activeTalkerList;
    private EnxStream publishedStream;

    private boolean isLeaderView;

    private EnxActiveTalkerLeaderObserver mEnxActiveTalkerLeaderObserver;

    private String mRole;
    private EnxSignaling enxSignaling;
    private String mMode;
    private EnxBreakoutRoom enxBreakoutRoom;
    protected JSONObject eventState;

    private boolean isVideoMutedDueToBOR, isAudioMutedDueToBOR;
    private BreakoutRoomEventHandler breakoutRoomEventHandler;
    protected boolean isBreakoutRoom;

    protected boolean isChatOnly;
    List<JSONObject> userData = new ArrayList<>();
    Timer userDataTimer;

    /**
     * The size is stored before the early returns, so switchATView can later relayout with the
     * last known size. The leader view shows the first talker large and the rest in a strip. The
     * grid view shows all talkers in the recycler.
     */
    public void adjustLayout(int screenWidth, int screenHeight) {
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        if(mActivity == null)
            return;
        if(activeTalkerList == null)
            return;

        if (mRecyclerView == null)
            return;

        if(isLeaderView) {
            int listItemWidth = 0;
            int listItemHeight = 0;

            RelativeLayout.LayoutParams layoutParamsRecyclerView = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParamsATLeader     = (RelativeLayout.LayoutParams) layoutMostActiveTalker.getLayoutParams();

            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(activeTalkerList.size() > 1) {

                    // In portrait the leader takes 4/5 of the height and the strip below it the
                    // remaining 1/5. For example, height 1000 gives itemSize 200, a leader 800
                    // tall and strip items of 200x200.
                    int itemSize = mScreenHeight/5;

                    layoutParamsATLeader.height = itemSize * 4;

                    layoutParamsATLeader.width  = mScreenWidth;

                    // Exactly 3 talkers leaves two in the strip, so each is half the screen wide.
                    // For example, width 600 gives items of 300x200.
                    if(activeTalkerList.size() == 3) {
                        listItemWidth = mScreenWidth/2;
                        listItemHeight = itemSize;
                    } else {
                        listItemWidth = itemSize;
                        listItemHeight = itemSize;
                    }
                } else {
                    layoutParamsATLeader.height = mScreenHeight;
                    layoutParamsATLeader.width  = mScreenWidth;
                }

                layoutMostActiveTalker.setLayoutParams(layoutParamsATLeader);
                // These rules are added in landscape and must be dropped in portrait, or the strip
                // would stay beside the leader instead of below it.
                layoutParamsRecyclerView.removeRule(RelativeLayout.RIGHT_OF);
                layoutParamsRecyclerView.removeRule(RelativeLayout.ALIGN_TOP);
                mRecyclerView.setLayoutParams(layoutParamsRecyclerView);
                mLinearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(activeTalkerList.size() > 1) {

                    layoutParamsATLeader.height = mScreenHeight;

                    // In landscape the leader takes 4/5 of the width and the strip to its right
                    // the last 1/5. For example, width 1500 gives itemSize 300 and a leader 1200
                    // wide; with 3 talkers each strip item is 300 wide and half the screen tall.
                    int itemSize = mScreenWidth/5;
                    layoutParamsATLeader.width = itemSize * 4;

                    if(activeTalkerList.size() == 3) {
                        listItemHeight = mScreenHeight/2;
                        listItemWidth = itemSize;
                    } else {
                        listItemHeight = itemSize;
                        listItemWidth = itemSize;
                    }

                } else {
                    layoutParamsATLeader.height = mScreenHeight;
                    layoutParamsATLeader.width  = mScreenWidth;
                }

                layoutMostActiveTalker.setLayoutParams(layoutParamsATLeader);
                // This places the strip to the right of the leader, top-aligned with it. The
                // portrait branch removes these rules again.
                layoutParamsRecyclerView.addRule(RelativeLayout.RIGHT_OF, layoutMostActiveTalker.getId());
                layoutParamsRecyclerView.addRule(RelativeLayout.ALIGN_TOP, layoutMostActiveTalker.getId());
                mRecyclerView.setLayoutParams(layoutParamsRecyclerView);

                mLinearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            }

            // The layout params above are already applied at this point. With no talkers, the
            // leader container's content and visibility are left as they were.
            if(activeTalkerList.size() == 0)
                return;

            EnxStream stream = activeTalkerList.get(0);
            layoutMostActiveTalker.setVisibility(View.VISIBLE);
            layoutMostActiveTalker.removeAllViews();

            // A view can have only one parent, and addView throws if the player view is still
            // attached elsewhere, so it is detached first. The cast requires that parent to be a
            // RelativeLayout.
            ViewGroup viewGroup = (ViewGroup) stream.mEnxPlayerView.getParent();

            if(viewGroup == null){
                layoutMostActiveTalker.addView(stream.mEnxPlayerView);
            }else{
                RelativeLayout layout = (RelativeLayout) viewGroup;
                layout.removeView(stream.mEnxPlayerView);
                layoutMostActiveTalker.addView(stream.mEnxPlayerView);
            }

            // With a single talker the leader fills the screen, and the strip's layout manager and
            // adapter are not replaced.
            if(activeTalkerList.size() == 1)
                return;
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            // subList is a view backed by activeTalkerList, not a copy. A structural change to
            // activeTalkerList makes the adapter's list invalid until adjustLayout runs again.
            List<EnxStream> subTargets = activeTalkerList.subList(1, activeTalkerList.size());
            mEnxRecyclerViewAdapter = new EnxRecyclerViewAdapter(mActivity, subTargets, mScreenHeight, mScreenWidth, true);
            // The adapter is attached only when item sizes were computed. If the orientation is
            // neither portrait nor landscape, or a screen dimension is under 5, the sizes stay 0
            // and the old adapter remains.
            if(listItemWidth != 0 && listItemHeight != 0 && activeTalkerList.size() > 1) {
                mEnxRecyclerViewAdapter.setListItemWidth(listItemWidth);
                mEnxRecyclerViewAdapter.setListItemHeight(listItemHeight);
                mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
            }
        } else {
            // Grid mode has no leader, so its container is emptied and takes no space.
            layoutMostActiveTalker.removeAllViews();
            layoutMostActiveTalker.setVisibility(View.GONE);

            //here SpanCount = 2, if you need 1 item per row change to 1
            mGridLayoutManager = new WrapContentGridLayoutManager (mActivity, 2);
            // When the orientation is undefined, the manager keeps its default vertical
            // orientation.
            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            else if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mGridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            // The grid has 2 columns. With exactly 2 talkers each takes a full row. Otherwise a
            // last item at an even index fills the row alone; for example, with 5 talkers
            // positions 0-3 sit in pairs and position 4 spans both columns.
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(activeTalkerList.size() == 2) {
                        return 2;
                    }
                    else if ((position == activeTalkerList.size()-1) && activeTalkerList.size() != 2 && (position % 2) == 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            } );
            mEnxRecyclerViewAdapter = new EnxRecyclerViewAdapter(mActivity, activeTalkerList, mScreenHeight, mScreenWidth, false);
            mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
        }
    }


    /**
     * Send Message to Specific or broadcast to All clients
     * @param message Message text
     * @param broadCast Set false for Specific clients
     * @param clientIds List of Client Ids
     */
    public void sendMessage(String message, boolean broadCast,  List<String> clientIds) {
        // Nothing is built or sent when the room is not connected. Error 5086 is reported instead.
        if(!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("broadcast", broadCast);
            object.put("msg", message);
            object.put("type", "chat");

            // A private send needs at least one client id. With an observer set, a null or empty
            // list reports 1155 and sends nothing.
            if(!broadCast) {
                if(clientIds != null && clientIds.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < clientIds.size(); i++)
                        array.put(clientIds.get(i));
                    object.put("clients", array);

                } else {
                    if(mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventError(getCustomJsonObject("Invalid Client ID", 1155, "Failed to send message with an Invalid Client ID"));
                        reportErrorEventLogs("1155","event_send_message_failed","clients undefined","broadcast:"+broadCast) ;
                        return;
                    }
                }
            }

            // Without signaling the message is dropped with no error reported.
            if(enxSignaling != null)
                enxSignaling.sendPrivateMessage(object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send UserData to Specific or broadcast to All clients
     * @param data user Data
     * @param broadCast Set false for Specific clients
     * @param clientIds List of Client Ids
     */
    public void sendUserData(JSONObject data, boolean broadCast,  List<String> clientIds) {
        if(!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("broadcast", broadCast);
            object.put("msg", data);
            // Sending user data on "user_data" message type
            object.put("type", "user_data");

            if(!broadCast) {
                if(clientIds != null && clientIds.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < clientIds.size(); i++)
                        array.put(clientIds.get(i));
                    object.put("clients", array);

                } else {
                    if(mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventError(getCustomJsonObject("Invalid Client ID", 1155, "Failed to send data with an Invalid Client ID"));
                        reportErrorEventLogs("1155","event_send_data_failed","clients undefined","broadcast:"+broadCast) ;
                        return;
                    }
                }
            }

            // The limit is on the UTF-16BE byte length of the whole wrapped message, including
            // broadcast, type and clients, so most characters count as 2 bytes. For example, a
            // 60000-character payload is about 120000 bytes and is rejected, while 40000
            // characters (about 80000 bytes) passes.
            if(object.toString().getBytes("UTF-16BE").length > 100000){
                reportEventError("Large Data", 5127, "Failed to handle larger text-data. Max allowed 100KB");
                return;
            }

            // Queued messages are sent one per second
            userData.add(object);
            if(userDataTimer==null) {
                userDataTimer = new Timer();
                userDataTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(userData.size()>0) {
                            if (userData.size() > 0) {
                                JSONObject object = userData.get(0);
                                if (enxSignaling != null)
                                    enxSignaling.sendPrivateMessage(object);
                                userData.remove(object);
                            }
                        }else {
                            if(userDataTimer!=null) {
                                userDataTimer.cancel();
                                userDataTimer = null;
                            }
                        }
                    }}, 0, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * CreateBreakOutRoom and invite extra users from parent Room to created sub-Room
     * @param object   JSONObject data required
     */
    public void createBreakOutRoom(JSONObject object) {
        // Breakout actions are refused inside a breakout room and in lecture mode. mMode must be
        // non-null here.
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestForCreateBreakOutRoom(object);
    }

    /**
     * CreateBreakOutRoom and invite users with Parent Room participant list to created sub-Room
     * @param object   JSONObject data required
     */
    public void createAndInviteBreakoutRoom(JSONObject object) {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecture mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestForCreateAndInviteBreakOutRoom(object);
    }

    /**
     * Request to Join Break-Out Room
     * @param roomInfo Break-Out Room data
     * @param object   JSONObject data required
     */
    public void joinBreakOutRoom(JSONObject roomInfo, JSONObject object) {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestForJoinBreakOutRoom(roomInfo, object);
    }

    /**
     * RejectBreakoutRoom or Decline Join Request
     * @param rid BreakOut Room Id
     */
    public void rejectBreakOutRoom(String rid) {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestRejectBreakOutRoom(rid);
    }

    /**
     * Invite extra users from parent Room to existing sub-Room
     * @param object   JSONObject data required
     */
    public void inviteToBreakOutRoom(JSONObject object) {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        if(enxSignaling != null)
            enxSignaling.requestForinviteToBreakOutRoom(object);

    }

    /**
     * PauseParentRoom audio and video Streams
     */
    public void pauseParentRoom() {
        // This mutes only what is not already muted by the user or by a hard mute, and records
        // what it muted in the BOR flags. resumeParentRoom then unmutes just those. A missing key
        // counts as unmuted. If eventState or publishedStream is null, the catch is reached and no
        // pause request is sent.
        try {
            if(eventState.has("self_mute_audio")) {
                if (eventState.getString("self_mute_audio").equalsIgnoreCase("self_muted_audio") ||
                        eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                    // Already muted - leave the audio state as it is
                } else {
                    isAudioMutedDueToBOR = true;
                    publishedStream.muteSelfAudio(true);
                }
            } else {
                isAudioMutedDueToBOR = true;
                publishedStream.muteSelfAudio(true);
            }

            if(eventState.has("selfmutevideo")) {
                if (eventState.getString("selfmutevideo").equalsIgnoreCase("self_muted_video") ||
                        eventState.getString("selfmutevideo").equalsIgnoreCase("single_hardmute_video")) {
                    // Already muted - leave the video state as it is
                } else {
                    isVideoMutedDueToBOR = true;
                    publishedStream.muteSelfVideo(true);
                }
            } else {
                isVideoMutedDueToBOR = true;
                publishedStream.muteSelfVideo(true);
            }

            if(enxSignaling != null) {
                JSONObject object = new JSONObject();
                object.put("audio", true);
                object.put("video", true);
                object.put("notify", true);
                enxSignaling.requestForPause(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ResumeParentRoom audio and video Streams
     */
    public void resumeParentRoom() {
        // Each flag is cleared before unmuting, so a second call does not unmute again. The resume
        // request is sent whether or not anything was unmuted.
        try {
            if(isAudioMutedDueToBOR) {
                isAudioMutedDueToBOR = false;
                publishedStream.muteSelfAudio(false);
            }

            if(isVideoMutedDueToBOR) {
                isVideoMutedDueToBOR = false;
                publishedStream.muteSelfVideo(false);
            }

            if(enxSignaling != null) {
                JSONObject object = new JSONObject();
                object.put("audio", false);
                object.put("video", false);
                object.put("notify", true);
                enxSignaling.requestForResume(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause audio and video Streams
     */
    public void pause() {
        // Unlike pauseParentRoom, this only sends the pause request and leaves the local mute
        // state and BOR flags unchanged.
        try {
            if(enxSignaling != null) {
                JSONObject object = new JSONObject();
                object.put("audio", true);
                object.put("video", true);
                object.put("notify", true);
                enxSignaling.requestForPause(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume audio and video Streams
     */
    public void resume() {
        try {
            if(enxSignaling != null) {
                JSONObject object = new JSONObject();
                object.put("audio", false);
                object.put("video", false);
                object.put("notify", true);
                enxSignaling.requestForResume(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Switch between Grid and Leader View for Active TalkerView Only
     */
    public void switchATView(String viewType) {
        try {
            if(mEnxActiveTalkerLeaderObserver == null)
                return;

            // Leader view is entered only with more than one talker. An unknown viewType is
            // ignored. A null viewType ends in the catch.
            if (viewType.equalsIgnoreCase("leader")) {
                if(!isLeaderView) {
                    if(activeTalkerList.size() > 1) {
                        isLeaderView = true;
                        adjustLayout(mScreenWidth, mScreenHeight);
                    }
                }
            } else if (viewType.equalsIgnoreCase("grid")) {
                if(isLeaderView) {
                    isLeaderView = false;
                    adjustLayout(mScreenWidth, mScreenHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns EnxPlayerView of the requested stream to be used as Custom view
     * @param id Client Id
     * @return EnxPlayerView
     */
    public EnxPlayerView getPlayer(String id) {
        if(id == null)
            return null;

        try {

            if(activeTalkerList != null && activeTalkerList.size() > 0) {
                for (int i = 0; i < activeTalkerList.size(); i++) {
                    // Ids are compared ignoring case, and the first match wins. Null is returned
                    // when no talker matches.
                    if(activeTalkerList.get(i).getClientId().equalsIgnoreCase(id))
                        return activeTalkerList.get(i).mEnxPlayerView;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * @param clientIDs List of clientIDs
     */
    public void highlightBorderForClient(final ArrayList<String> clientIDs) {
        try {
            if (clientIDs != null && clientIDs.size() > 0) {
                for (int i = 0; i < activeTalkerList.size(); i++) {
                    // Membership uses List.contains, which is case-sensitive. Listed talkers get
                    // the overlay and every other talker has it removed. A null or empty list
                    // changes nothing.
                    if (activeTalkerList.get(i) != null && clientIDs.contains(activeTalkerList.get(i).getClientId())) {
                        if(activeTalkerList.get(i) != null)
                            activeTalkerList.get(i).mEnxPlayerView.createAudioApiOverlayIcons();
                    } else {
                        if(activeTalkerList.get(i) != null)
                            activeTalkerList.get(i).mEnxPlayerView.removeAudioApiOverlayIcons();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param clientIDs List of clientIDs
     */
    public void changeBgColorForClients(final ArrayList<String> clientIDs, String mBackgroundColor) {
        try {
            if (clientIDs != null && clientIDs.size() > 0) {
                for (int i = 0; i < activeTalkerList.size(); i++) {
                    if (clientIDs.contains(activeTalkerList.get(i).getClientId())) {
                        if(activeTalkerList.get(i).mEnxPlayerView != null) {
                            if(activeTalkerList.get(i).mEnxPlayerView.getSurfaceViewRenderer() != null) {
                                // Color.parseColor throws IllegalArgumentException on an
                                // unrecognized color string. The catch then stops the loop, so
                                // later clients keep their color.
                                activeTalkerList.get(i).mEnxPlayerView.getSurfaceViewRenderer().setBackgroundColor(Color.parseColor(mBackgroundColor));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mute Room Streams
     * @param muteInfo may hold the keys audio and video
     */
    public void muteRoom(final JSONObject muteInfo) throws JSONException {
        // The local stream is changed before the request is sent. A non-boolean value throws
        // JSONException before anything is sent to signaling.
        if(muteInfo.has("audio")) {
            publishedStream.muteSelfAudio(muteInfo.getBoolean("audio"));
        }
        if(muteInfo.has("video")) {
            publishedStream.muteSelfVideo(muteInfo.getBoolean("video"));
        }

        if(enxSignaling != null)
            enxSignaling.requestForMuteRoom(muteInfo);
    }

    /**
     * UnMute Room Streams
     * @param muteInfo may hold the keys audio and video
     */
    public void unmuteRoom(final JSONObject muteInfo) throws JSONException {
        // The value is passed as-is to muteSelfAudio and muteSelfVideo, so callers pass false to
        // unmute.
        if(muteInfo.has("audio")) {
            publishedStream.muteSelfAudio(muteInfo.getBoolean("audio"));
        }
        if(muteInfo.has("video")) {
            publishedStream.muteSelfVideo(muteInfo.getBoolean("video"));
        }

        if(enxSignaling != null)
            enxSignaling.requestForUnMuteRoom(muteInfo);
    }

    /*
     * Destroy All BreakOut Rooms for Parent Room
     */
    public void destroyAllBreakOutSession() {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        // Only a moderator can destroy breakout rooms. The parent room is resumed before the
        // breakout rooms are cleared.
        if(mRole != null && mRole.equalsIgnoreCase("moderator")) {
            if(enxBreakoutRoom != null) {
                resumeParentRoom();
                enxBreakoutRoom.clearAllBOR();
            }
        } else {
            //restricted activity
            reportEventError("Non-Contextual Method Call", 5003, "A User with participant role is not authorized to destroy breakout room");
        }
    }

    /*
     * Clean All BreakOut Rooms session for Parent Room
     */
    public void clearAllBreakOutSession() {
        if(isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
            return;
        }

        // Unlike destroyAllBreakOutSession, there is no role check here. The parent room is still
        // resumed before cleanup.
        if(enxBreakoutRoom != null) {
            resumeParentRoom();
            enxBreakoutRoom.cleanAllBreakoutRoom();
        }
    }

    public void setBreakoutRoomEventHandler(BreakoutRoomEventHandler breakoutRoomEventHandler) {
        this.breakoutRoomEventHandler = breakoutRoomEventHandler;
    }

    public void approveAwaitedUser(String clientId) {
        // Only a moderator may approve a waiting user. Any other role gets error 5067.
        if(mRole != null && mRole.equalsIgnoreCase("moderator")) {
            if (enxSignaling != null) {
                enxSignaling.approveAwaitedUser(clientId);
            }
        } else {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
        }
    }

    public void denyAwaitedUser(String clientId) {
        if(mRole != null && mRole.equalsIgnoreCase("moderator")) {
            if (enxSignaling != null) {
                enxSignaling.denyAwaitedUser(clientId);
            }
        } else {
            reportEventError("Non-Contextual Method Call", 5067, "Break-Out Room is not  available in Lecure mode Rooms");
        }
    }

    public void addSpotlightUsers(List<String> selectedUsers) {
        try {
            // Checks run in this order: connection, chat-only room, a non-empty id list, then
            // moderator role. The request is sent as an advance option with id "spotlight-users"
            // and request "add".
            if(!isConnected()) {
                reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                return ;
            }

            if(isChatOnly) {
                reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                return ;
            }

            if(selectedUsers != null && selectedUsers.size() > 0) {
                if(mRole != null && mRole.equalsIgnoreCase("moderator")) {
                    if(enxSignaling != null) {
                        JSONObject object = new JSONObject();
                        JSONArray selUser = new JSONArray();
                        for(int i=0; i<selectedUsers.size();i++)
                            selUser.put(selectedUsers.get(i));
                        object.put("clientIds", selUser);
                        object.put("id", "spotlight-users");
                        object.put("request", "add");
                        enxSignaling.setAdvanceOption(object);
                    }

                } else {
                    //restricted activity
                    reportEventError("Unauthorised Access", 5003, "A User with participant role is not authorized to addSpotlightUsers or removeSpotlightUsers user streams");

                }
            } else {
                reportEventError("Invalid Client ID", 5126, "Failed to addSpotlightUsers  a User Stream with an Invalid Client ID");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
