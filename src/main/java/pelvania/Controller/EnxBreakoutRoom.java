package pelvania.Controller;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Joins breakout rooms as child EnxRoom instances and tracks each room and its published stream by
 * client id.
 */
public class EnxBreakoutRoom implements BreakoutRoomEventHandler {

    private EnxRoom enxRoom;
    private EnxStream breakOutLocalStream;
    private JSONObject mPublishStreamInfo;

    private HashMap<String, EnxRoom> roomHasMap = new HashMap<String, EnxRoom>();
    private HashMap<String, EnxStream> publisherStreamHasMap = new HashMap<String, EnxStream>();

    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;

    protected boolean isConnected;

    /**
     * The caller's publish info is changed in place: video is set to false, so every breakout
     * stream built from it publishes without video.
     */
    public EnxBreakoutRoom(JSONObject publishStreamInfo ){
        mPublishStreamInfo = publishStreamInfo;
        try {
            mPublishStreamInfo.put("video", false);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh room flagged as breakout. Connect is skipped when token is null, but the
     * event handler is still registered.
     */
    protected void joinBreakOutRoom(Activity innerActivity,String token, JSONObject connectInfo, EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver) {

        enxRoom = new EnxRoom(enxRoomObserver,enxStreamObserver);
        enxRoom.isBreakoutRoom =  true;
        enxRoom.init(innerActivity);

        if (token != null) {
            enxRoom.connect(token, connectInfo, null);

        }
        enxRoom.setBreakoutRoomEventHandler(this);



    }

    @Override
    public void onBreakoutRoomConnected(EnxRoom enxRoom, JSONObject objRoomSync) {

        EnxStream publisherStream = enxRoom.initLocalStream(mPublishStreamInfo);

        enxRoom.isBreakoutRoom =  true;
        // Both maps are set to null after the last room disconnects, so they are recreated here.
        if(roomHasMap == null) {
            roomHasMap = new HashMap<String, EnxRoom>();
        }
        roomHasMap.put(enxRoom.getClientId(),enxRoom);
        isConnected = true;

        enxRoom.publish(publisherStream);


        if(publisherStreamHasMap == null){
            publisherStreamHasMap = new HashMap<String, EnxStream>();
        }
        publisherStreamHasMap.put(enxRoom.getClientId(),publisherStream);

    }

    protected void parentsRoomDisconnected() {
        cleanAllBreakoutRoom();
    }

    protected void cleanAllBreakoutRoom() {
        // The map is null once the last room has disconnected, and then there is nothing to clean.
        if (roomHasMap == null) {
            return;
        }
        for (String key : roomHasMap.keySet()) {
            EnxRoom enxBORRoom = roomHasMap.get(key);
            if(enxBORRoom != null)
            {
                enxBORRoom.disconnect();
            }
        }
    }


    @Override
    public void onBreakoutRoomDisconnected(EnxRoom enxRoom) {
        // The loop breaks right after remove, so iteration never continues over the changed map,
        // which would throw ConcurrentModificationException.
        for (String key : roomHasMap.keySet()) {
            EnxRoom _enxRoom = roomHasMap.get(key);

            if(enxRoom == _enxRoom)
            {
                roomHasMap.remove(key);
                _enxRoom.isBreakoutRoom = false;

                break;
            }
        }

        for (String key : publisherStreamHasMap.keySet()) {
            EnxStream pstream = publisherStreamHasMap.get(key);
            // Matches by identity with the room's local stream; its audio tracks are cleared once
            // it leaves the map.
            if(enxRoom.getLocalStream() == pstream) {

                publisherStreamHasMap.remove(key);
                if(pstream != null && pstream.getMedia()!= null) {
                    if (pstream.getMedia().audioTracks.size() > 0) {
                        pstream.getMedia().audioTracks.clear();
                    }
                }

                break;
            }

        }

        // Once no room remains, both maps are dropped to null; onBreakoutRoomConnected recreates
        // them.
        if(roomHasMap.size() <= 0) {
            isConnected = false;
            if (roomHasMap != null) {
                roomHasMap = null;
            }

            if(publisherStreamHasMap != null) {
                publisherStreamHasMap = null;
            }

        }
    }

    /**
     * Delegates to the most recently joined room, so joinBreakOutRoom must have run first.
     */
    public void setBreakoutRoomObserver(EnxBreakoutRoomObserver enxBreakoutRoomObserver) {
        enxRoom.setBreakoutRoomObserver(enxBreakoutRoomObserver);
    }

    /**
     * Destroys only rooms that report connected, while cleanAllBreakoutRoom disconnects every
     * non-null room.
     */
    protected void clearAllBOR() {
        if (roomHasMap == null) {
            return;
        }
        for (String key : roomHasMap.keySet()) {
            EnxRoom enxBORRoom = roomHasMap.get(key);
            if(enxBORRoom.isConnected()) {
                enxBORRoom.destroy();
            }
        }
    }

}
