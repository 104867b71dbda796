package pelvania.Controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.socket.client.Ack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoSource;

public class EnxRoom implements EnxSignalingObserver{
    private PeerConnectionFactory sFactory;
    private JSONObject canvasJsonObject;
    private JSONObject screenSharedJsonObject;
    private EnxSignaling enxSignaling;
    private int mSelfMaxBW;
    private int mServerMaxVideoBW;
    private int mMaxWidth, mMaxHeight;
    private int mScreenHeight, mScreenWidth;
    protected JSONObject eventState;
    private HashMap<String, PeerConnection> peerConnectionHashMap;
    private HashMap<String, MyPcObserver> pcObserverHashMap;
    protected boolean isForceTurn;
    protected boolean isAudioOnlyRoom;
    private boolean activeTalker;
    private List<EnxStream> activeTalkerList;
    private JSONArray streams;
    private int audioTalkerCount;
    private int videoTalkerCount;
    private EnxStream publishedStream;
    protected volatile Activity mActivity;
    private EnxRoomObserver mEnxRoomObserver;
    /**
     * Counts rendered streams until it reaches the number of listed streams.
     */
    private int attachRendererIndex=0;
    private VideoSource mVideoSource;
    /**
     * Holds {"fail": streamId} entries reported to the signaling server.
     */
    private List<JSONObject> subscribeSuccessOrFailedStream = new ArrayList<>();
    /**
     * Read each time a PeerConnection is created, so later updates affect only new connections.
     */
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<>();

    private PeerConnectionFactory.Options options = null;
    private boolean isSetTalkerCheck;
    private int talkerCountByUser=-1;
    private PeerConnection pc_local = null;
    private EnxUtilityManager mEnxUtilityManager = null;
    private void initPeerFactory() {
        options = new PeerConnectionFactory.Options();
        // A mask of 0 ignores no network adapter types.
        options.networkIgnoreMask = 0;
        options.disableNetworkMonitor = true;
        String fieldTrials = "WebRTC-IntelVP8/Enabled/VideoFrameEmit/Enabled/";
        // initialize must run before the factory builder. Both the encoder and decoder factories
        // share the same EGL context, so rendering and hardware codecs use one GL context.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(mActivity.getApplicationContext())
                .setFieldTrials(fieldTrials).createInitializationOptions());
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(EnxEglBased.getInstance().getEglBaseContext(), true, true);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(EnxEglBased.getInstance().getEglBaseContext());
        sFactory = PeerConnectionFactory.builder().setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory)
                .setOptions(options).createPeerConnectionFactory();
    }

    //Creating the PeerConnection for a remote stream
    /**
     * @param stream : Stream which is required to be attached.
     */
    private void doSubscribe(EnxStream stream, String state) {
        try {
            // If Stream is local then
            // return
            if (stream.isLocal()) {
                mEnxUtilityManager.d(EnxConstant.LogId,"doSubscribe: Its a local stream");
                return;
            }
            // If sfactory is null then
            // init peer factory.
            if (sFactory == null) {
                initPeerFactory();
            }
            // If stream is already remote stream and in rendered state then
            // return;
            if (stream.getMedia() != null) {
                mEnxUtilityManager.d(EnxConstant.LogId,"doSubscribe: media available in stream and going for rendering");
                triggerMediaAvailable(stream);
                return;
            }
            // If stream reaches here then stream is remote but has no media yet,
            // so its PeerConnection is created.
            VCXSdpObserver vcxSdpObserver = new VCXSdpObserver(stream, state);

            MyPcObserver pcinit = new MyPcObserver(vcxSdpObserver,stream, false, null);

            // The observer map is keyed by the trimmed id; the peer connection map below uses the
            // id as given. The observer is stored before the connection exists, so it stays in the
            // map if creation throws.
            pcObserverHashMap.put(stream.getId().trim(),pcinit);
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(mIceServers);
            // Candidates are gathered once, so none are gathered again on later network changes.
            config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
            if (isForceTurn){
                // Force-TURN limits ICE to relay candidates only.
                config.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
            }
            PeerConnection pc = sFactory.createPeerConnection(config, pcinit);

            stream.initRemote(pc, pcinit.getSdpObserver());
            peerConnectionHashMap.put(stream.getId(), pc);
            mEnxUtilityManager.d(EnxConstant.LogId,"Subscribing to " + stream.getId() + " : " + peerConnectionHashMap.size());
        } catch (Exception e) {
            mEnxUtilityManager.e(EnxConstant.LogId,"Stream " + stream.getId() + " failed " + e.getMessage());
        }
    }
    //Sending File to Peer
    /**
     * @param file : File message which is required to be sent.
     * @param isBroadcast : fileType i.e whether broadcast or private.
     * @param sendTo : Client ids for a private send.
     */
    protected void sendFileData(JSONObject file,boolean isBroadcast,List<String> sendTo) {
        // Nothing is sent while disconnected; error 5086 is reported instead.
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            return;
        }
        try {
            JSONObject msg = new JSONObject();
            msg.put("broadcast", isBroadcast);

            msg.put("msg", file);
            msg.put("type", "data-internal-in");
            if (!isBroadcast) {
                if (sendTo != null && sendTo.size()>0) {
                    JSONArray clients = new JSONArray();

                    for(int i = 0; i < sendTo.size(); i++)
                        clients.put(sendTo.get(i));
                    msg.put("clients", clients);

                }else if (mEnxRoomObserver != null) {
                    mEnxRoomObserver.onEventError(getCustomJsonObject("Invalid Client ID", 1155,"Failed to send file with an Invalid Client ID"));
                    return;
                }
            }
            // Without signaling the message is dropped silently.
            if (enxSignaling != null) {
                enxSignaling.sendPrivateMessage(msg);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //GetStats for Local Stream. Adapts the local video resolution to the actual encoder bitrate.
    private void getStatsLocal(){
        if(pc_local == null){
            return;
        }else {
            pc_local.getStats(new StatsObserver() {
                @Override
                public void onComplete(StatsReport[] reports) {
                    for (StatsReport report : reports) {
                        // googActualEncBitrate is reported in bits per second and divided by 1000
                        // below, so the tiers compare kbps. For example, 250000 gives 250, which
                        // falls in the 200–350 tier: 480x360 at 20 fps. The value 350 matches the
                        // 200–350 tier because that test comes first.
                        if (report.id.equals("bweforvideo")) {
                            String bitrate=getReportMap(report).get("googActualEncBitrate");
                            statsbitrate = Integer.valueOf(bitrate);
                            statsbitrate = statsbitrate/1000;
                            if (statsbitrate<100) {
                                publishedStream.mMaxWidth = 80;
                                publishedStream.mMaxHeight = 45;
                                if (mVideoSource != null)
                                    mVideoSource.adaptOutputFormat(80, 45, 10);
                            }else if (statsbitrate>=200 && statsbitrate<=350 ) {

                                publishedStream.mMaxWidth = 480;
                                publishedStream.mMaxHeight = 360;
                                if (mVideoSource != null)
                                    mVideoSource.adaptOutputFormat(480, 360, 20);
                            }else if(statsbitrate>=350 && statsbitrate<=450) {
                                publishedStream.mMaxWidth = 640;
                                publishedStream.mMaxHeight = 480;
                                if (mVideoSource != null)
                                    mVideoSource.adaptOutputFormat(640, 480, 20);
                            }else {
                                if(mSelfMaxBW == 0){
                                    if(statsbitrate < mServerMaxVideoBW) {
                                        setServerResolution(statsbitrate);
                                    }
                                }else {
                                    if(statsbitrate < mSelfMaxBW) {
                                        setServerResolution(statsbitrate);
                                    }
                                }
                            }
                        }
                    }
                }
            }, null);
        }
    }

     /**
      * Written from the stats callback and holds kbps after division.
      */
     int statsbitrate;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;

    private RecyclerView handleView(List<EnxStream> remoteStreamMapList) {

        // The first remote view gets padding and the selected background.
        if (remoteStreamMapList.size() > 0 && remoteStreamMapList.get(0).mEnxPlayerView != null) {
            remoteStreamMapList.get(0).mEnxPlayerView.setPadding(5,5,5,5);
            remoteStreamMapList.get(0).mEnxPlayerView.setSelectedColorBackground();
        }
        int totalCells    = mScreenHeight;
        int cellHeight    = mScreenWidth;

        mGridLayoutManager = new WrapContentGridLayoutManager(mActivity, 2);
        // Portrait scrolls vertically and landscape horizontally. Any other orientation keeps the
        // manager's default.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // The span is looked up from activeTalkerList at layout time, not from the list passed in.
        // With exactly 2 talkers, each takes a full row. Otherwise the last item at an even index
        // spans both columns, so an odd count fills the last row. For example, with 3 talkers
        // position 2 spans 2, and with 5 position 4 does.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (activeTalkerList.size() == 2) {
                    return 2;
                }else if (position == activeTalkerList.size()-1 && activeTalkerList.size() != 2 && position%2 == 0)
                    return 2;
                else
                    return 1;
            }
        });
        mEnxRecyclerViewAdapter= new EnxRecyclerViewAdapter(mActivity, activeTalkerList,totalCells, cellHeight);
        mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
        return mRecyclerView;
    }

    RelativeLayout rootLayout;
    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;
    private RelativeLayout handleGridView(List<EnxStream> remoteStreamMapList) {

        if (remoteStreamMapList.size() > 0 && remoteStreamMapList.get(0).mEnxPlayerView != null) {
            remoteStreamMapList.get(0).mEnxPlayerView.setPadding(5,5,5,5);
            remoteStreamMapList.get(0).mEnxPlayerView.setSelectedColorBackground();
        }
        int totalCells    = mScreenHeight;
        int cellHeight    = mScreenWidth;

        mGridLayoutManager = new WrapContentGridLayoutManager(mActivity, 2);
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (activeTalkerList.size() == 2) {
                    return 2;
                }else if (position == activeTalkerList.size()-1 && activeTalkerList.size() != 2 && position%2 == 0)
                    return 2;
                else
                    return 1;
            }
        });


        mEnxRecyclerViewAdapter= new EnxRecyclerViewAdapter(mActivity, activeTalkerList,totalCells, cellHeight);
        mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
        return rootLayout;

    }

    private void destroy(EnxStream stream, boolean setUnpublish) {
        try {

            mEnxUtilityManager.d(EnxConstant.LogId,"stream removed before destroy" + " :" + stream.getId() + " : " + peerConnectionHashMap.size());
            mEnxUtilityManager.d(EnxConstant.LogId,"stream removed in destroy during" +"autoboxing:" + stream);
            if(stream == null){
                return;
            }
            mEnxUtilityManager.d(EnxConstant.LogId,"stream removed checking" +" stream:" + stream.pc);
            if (stream.pc != null) {
                mEnxUtilityManager.d(EnxConstant.LogId,"stream " + stream.getId() + " checking iceConnectionState " + stream.pc.iceConnectionState());
               // For live ICE states the connection is also disposed, but only in group mode and
               // only for non-canvas streams. Other states are closed without dispose.
               // removeStream runs before close in both paths.
               if (stream.pc.iceConnectionState() == PeerConnection.IceConnectionState.CONNECTED || stream.pc.iceConnectionState() == PeerConnection.IceConnectionState.COMPLETED || stream.pc.iceConnectionState() == PeerConnection.IceConnectionState.NEW || stream.pc.iceConnectionState() == PeerConnection.IceConnectionState.CHECKING) {

                    removeStream(stream);

                    stream.pc.close();
                    if(getMode().equalsIgnoreCase("group")&& !stream.hasCanvas()) {
                        try{
                            stream.pc.dispose();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Clearing pc makes a later destroy of the same stream skip the close step.
                    stream.pc = null;
                    mEnxUtilityManager.d(EnxConstant.LogId,"stream " + stream.getId() + " peerconnection closed");
                } else {
                    removeStream(stream);
                    stream.pc.close();
                    stream.pc = null;
                    mEnxUtilityManager.d(EnxConstant.LogId,"stream " + stream.getId() + " peerconnection closed");
                }
            }
            // With no "reconnect" key the stream is always destroyed. With the key present, it is
            // destroyed only when the value is exactly "reconnect".
            if (eventState.has("reconnect")) {
                if (eventState.getString("reconnect").equalsIgnoreCase("reconnect")) {
                    stream.onDestroyed();
                }
            }else{
                stream.onDestroyed();
            }
            // Unpublish is sent only for a local stream and only when the caller asks for it.
            if (stream.isLocal() && setUnpublish){
                unPublishStream(stream,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unPublishStream(EnxStream stream, boolean status) {
        if (enxSignaling != null) {
            enxSignaling.unpublishStream("unpublish", stream.getId(), new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        // When status is false the ack result is ignored.
                        if (status) {
                            // Only a camera stream (not canvas or screen) resets "publish" state
                            // so it can be published again. Its observer callback runs on the UI
                            // thread. If mActivity is null, no success log or callback happens.
                            if (!stream.hasCanvas() && !stream.hasScreen()) {
                                eventState.put("publish", "publish");
                                isPublish = false;
                            }
                            if (mActivity != null) {
                                reportSuccessEventLogs("0000", "event_stream_unpublish_success","Stream Unpublished successfully");
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!stream.hasCanvas() && !stream.hasScreen() && mEnxRoomObserver != null) {
                                            mEnxRoomObserver.onUnPublishedStream(stream);
                                        }
                                    }
                                });
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private void disable(final EnxStream stream) {
        if (stream.isLocal()) {
            return;
        }
        // Unsubscribes run on the single-thread executor, so they are sent and processed in call
        // order. close, dispose and onDisable run right after the request is sent and do not wait
        // for the ack.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (enxSignaling != null) {
                    enxSignaling.sendMessageSocket("unsubscribe", stream.getId(), new Ack() {
                        @Override
                        public void call(Object... args) {
                            try {
                                if (args[0] != null) {
                                    eventState.getJSONObject("unsubscribe").put(stream.getId(), "unsubscribe");
                                    eventState.getJSONObject("subscribe").put(stream.getId(), "subscribe");
                                    triggerUnSubscribedStream(stream);
                                }else {
                                    eventState.getJSONObject("unsubscribe").put(stream.getId(), "unsubscribe");
                                    eventState.getJSONObject("subscribe").put(stream.getId(), "subscribe");
                                    triggerUnSubscribedStream(stream);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("fail", stream.getId());
                                        subscribeSuccessOrFailedStream.add(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    sendStreamInfoToSignalingServer(false);
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    stream.pc.close();
                    stream.pc.dispose();
                    stream.onDisable();
                    mEnxUtilityManager.d(EnxConstant.LogId,"Unsubscribe Stream Successfully");
                }

            }
        });


    }

    /**
     * Single thread, so disable requests never run concurrently.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    //Attaching Renderer After onMedia Available.
    /**
     * @param stream :Stream which is required for rendering.
     */
    private void attachRenderer(EnxStream stream) {
        attachRendererIndex++;

        triggerSubscribedStream(stream);

        // This runs once every stream listed in "streams" has been rendered. For example, with 3
        // streams it runs on the third call. The counter is reset only in active-talker mode. The
        // one-time setup parses talkers, routes audio (Bluetooth if present, else earpiece),
        // replays pending canvas and screen-share events, then finishes a reconnect.
        if (activeTalker && attachRendererIndex==streams.length()) {
            attachRendererIndex=0;
            parseActiveTalkerList();
            List<String> deviceList = getDevices();
            boolean isBluetoothAvailable = false;
            for (int i =0; i<deviceList.size();i++) {
                if(deviceList.get(i).equalsIgnoreCase(EnxUtilityManager.AudioDevice.BLUETOOTH.name())) {
                    isBluetoothAvailable = true;
                    switchMediaDevice(EnxUtilityManager.AudioDevice.BLUETOOTH.name());
                    break;
                }
            }
            if(!isBluetoothAvailable)
            {
                switchMediaDevice(EnxUtilityManager.AudioDevice.EARPIECE.name());
            }
            if (canvasJsonObject != null){
                triggerCanvasStarted(canvasJsonObject);
            }
            if (screenSharedJsonObject !=null) {
                triggerScreenSharedStart(screenSharedJsonObject);
            }
            try {
                // "reconnect_in_progress" becomes "reconnect" only after state is restored.
                // destroy() calls onDestroyed only while the value is "reconnect" or the key is
                // absent.
                if (eventState.has("reconnect") && eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")) {

                    reconnectStateMaintain();
                    eventState.put("reconnect", "reconnect");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void reconnectStateMaintain() {
        try {
            // In an audio-only room the video talker count is forced to 0, and the audio count
            // equals the user's talker count.
            if (isAudioOnlyRoom) {
                audioTalkerCount = talkerCountByUser;
                videoTalkerCount = 0;
                enxSignaling.setTalkerCount(audioTalkerCount, talkerCountByUser, videoTalkerCount, true);
                if (!publishedStream.muteSelfVideo) {
                    publishedStream.muteSelfVideoForAudioOnly(false);
                }
            }
            if (isSetTalkerCheck) {
                setTalkerCount(talkerCountByUser);
            }
            // The video quality is reapplied only to camera streams; screen and canvas streams are
            // skipped.
            if (mVideoQuality != null && mVideoQuality.length() != 0) {

                Iterator<Map.Entry<String, EnxStream>> it = getRemoteStreams().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, EnxStream> pair = it.next();
                    EnxStream stream = pair.getValue();
                    String streamId = stream.getId();
                    boolean isScreen = stream.hasScreen();
                    boolean isCanvas = stream.hasCanvas();
                    if (!isScreen && !isCanvas) {
                        if (enxSignaling != null) {
                            enxSignaling.setVideoQuality(mVideoQuality,streamId);
                        }
                    }
                }
            }
            // A floor request pending before the reconnect is reset so it can be requested again.
            if (eventState.has("requestfloor") && eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                eventState.put("requestfloor", "requestfloor");
            }
            if (eventState.has("subscribe_stats")){
                if (eventState.getString("subscribe_stats").equalsIgnoreCase("subscribed_stats")){
                    // Group mode enables stats on the published stream id; other modes use
                    // "localstream".
                    if (getMode().equalsIgnoreCase("group")) {
                        enxSignaling.enableStats(publishedStream.getId(),stasEnable);
                    }else {
                        enxSignaling.enableStats("localstream",stasEnable);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static, so shared by every room instance in the process.
     */
    protected static boolean stasEnable;
    private boolean isPublish;
    private String mVideoQuality;
    private void onmEnxUtilityManagerDevicesChanged(
            final EnxUtilityManager.AudioDevice device, final Set<EnxUtilityManager.AudioDevice> availableDevices) {
        mEnxUtilityManager.d(EnxConstant.LogId,"onmEnxUtilityManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
        triggerNotifyDeviceUpdate(4,device,null);
    }

}
