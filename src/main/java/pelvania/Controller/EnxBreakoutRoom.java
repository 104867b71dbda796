/*
 * Runs breakout rooms beside a parent room. joinBreakOutRoom builds an EnxRoom flagged as a
 * breakout room, connects it with a token and registers this object as its breakout event handler.
 * When that room reports connection, a local stream built from the shared publish info is
 * published and both are recorded by client id. Disconnect events remove those entries, and the
 * last one clears isConnected and both maps.
 */
package pelvania.Controller;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

public class EnxBreakoutRoom implements BreakoutRoomEventHandler {

    private EnxRoom enxRoom;
    private EnxStream breakOutLocalStream;
    private JSONObject mPublishStreamInfo;

    /**
     * Both maps are keyed by the breakout room's client id and set to null once the last room
     * disconnects; onBreakoutRoomConnected recreates them.
     */
    private HashMap<String, EnxRoom> roomHashMap = new HashMap<String, EnxRoom>();
    private HashMap<String, EnxStream> publisherStreamHashMap = new HashMap<String, EnxStream>();

    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;

    protected boolean isConnected;

    /**
     * The put writes into the caller's own JSONObject, so video stays false in it and in every
     * local stream initLocalStream later builds from it.
     */
    public EnxBreakoutRoom(JSONObject publishStreamInfo ){
        mPublishStreamInfo = publishStreamInfo;
        try {
            mPublishStreamInfo.put("video", false);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void joinBreakOutRoom(Activity innerActivity,String token, JSONObject connectInfo, EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver) {

        enxRoom = new EnxRoom(enxRoomObserver,enxStreamObserver);
        enxRoom.isBreakoutRoom =  true;
        enxRoom.init(innerActivity);

        // With a null token no connection is attempted, yet the handler is still attached.
        if (token != null) {
            enxRoom.connect(token, connectInfo, null);

        }
        enxRoom.setBreakoutRoomEventHandler(this);



    }

    @Override
    public void onBreakoutRoomConnected(EnxRoom enxRoom, JSONObject roomMetadata) {

        EnxStream publisherStream = enxRoom.initLocalStream(mPublishStreamInfo);

        enxRoom.isBreakoutRoom =  true;
        if(roomHashMap == null) {
            roomHashMap = new HashMap<String, EnxRoom>();
        }
        roomHashMap.put(enxRoom.getClientId(),enxRoom);
        isConnected = true;

        enxRoom.publish(publisherStream);


        if(publisherStreamHashMap == null){
            publisherStreamHashMap = new HashMap<String, EnxStream>();
        }
        publisherStreamHashMap.put(enxRoom.getClientId(),publisherStream);

    }

    protected void parentsRoomDisconnected() {
        cleanAllBreakoutRoom();
    }

    protected void cleanAllBreakoutRoom() {
        // The map is null once the last room has disconnected, and then there is nothing to clean.
        if (roomHashMap == null) {
            return;
        }
        for (String key : roomHashMap.keySet()) {
            EnxRoom enxBORRoom = roomHashMap.get(key);
            if(enxBORRoom != null)
            {
                enxBORRoom.disconnect();
            }
        }
    }


    @Override
    public void onBreakoutRoomDisconnected(EnxRoom enxRoom) {
        for (String key : roomHashMap.keySet()) {
            EnxRoom mappedRoom = roomHashMap.get(key);

            // Rooms are matched by reference. Removing inside the key-set loop only works because
            // the loop breaks right after; iterating on would throw
            // ConcurrentModificationException.
            if(enxRoom == mappedRoom)
            {
                roomHashMap.remove(key);
                mappedRoom.isBreakoutRoom = false;

                break;
            }
        }

        for (String key : publisherStreamHashMap.keySet()) {
            EnxStream publisherStream = publisherStreamHashMap.get(key);
            // The stream is found by identity with the room's local stream, and its audio tracks
            // are cleared once it is removed.
            if(enxRoom.getLocalStream() == publisherStream) {

                publisherStreamHashMap.remove(key);
                if(publisherStream != null && publisherStream.getMedia()!= null) {
                    if (publisherStream.getMedia().audioTracks.size() > 0) {
                        publisherStream.getMedia().audioTracks.clear();
                    }
                }

                break;
            }

        }

        if(roomHashMap.size() <= 0) {
            isConnected = false;
            if (roomHashMap != null) {
                roomHashMap = null;
            }

            if(publisherStreamHashMap != null) {
                publisherStreamHashMap = null;
            }

        }
    }

    /**
     * Needs joinBreakOutRoom to have run first, since enxRoom is assigned only there.
     */
    public void setBreakoutRoomObserver(EnxBreakoutRoomObserver enxBreakoutRoomObserver) {
        enxRoom.setBreakoutRoomObserver(enxBreakoutRoomObserver);
    }

    /**
     * Unlike cleanAllBreakoutRoom, which disconnects every mapped room, this destroys only rooms
     * that still report isConnected.
     */
    protected void clearAllBOR() {
        if (roomHashMap == null) {
            return;
        }
        for (String key : roomHashMap.keySet()) {
            EnxRoom enxBORRoom = roomHashMap.get(key);
            if(enxBORRoom.isConnected()) {
                enxBORRoom.destroy();
            }
        }
    }

}
