/*
 * Joins a second room next to the current one and publishes the caller's existing local media
 * there again. The constructor keeps the publisher's stream info, stream, media stream, factory
 * and audio and video sources. joinAsideRoom creates an EnxRoom marked as an aside room, connects
 * it and links it back to this object. onAsideRoomConnected then builds a stream from the kept
 * objects and publishes it, and originRoomDisconnect closes the room. Both of those methods use
 * the room that joinAsideRoom creates, so they must come after it.
 */
package pelvania.Controller;

import android.app.Activity;

import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;

public class EnxMergeRoom {
    private EnxRoom enxRoom;
    private JSONObject mPublishStreamInfo;
    private EnxStream publisherStream;
    private MediaStream publisherMedia;
    private PeerConnectionFactory publisherPeerConnectionFactory;
    private AudioSource publisherAudioSource;
    private VideoSource publisherVideoSource;
    /**
     * Set to true when the stream is published and to false on disconnect.
     */
    protected boolean isConnected;

    public EnxMergeRoom(JSONObject publishStreamInfo, EnxStream publisherStream,
                        MediaStream publisherMedia, PeerConnectionFactory publisherPeerConnectionFactory,
                        AudioSource publisherAudioSource, VideoSource publisherVideoSource){

        mPublishStreamInfo = publishStreamInfo;
        this.publisherStream = publisherStream;
        this.publisherMedia = publisherMedia;
        this.publisherPeerConnectionFactory = publisherPeerConnectionFactory;
        this.publisherAudioSource = publisherAudioSource;
        this.publisherVideoSource = publisherVideoSource;
    }

    // join and connect to a ASide room
    protected void joinAsideRoom(Activity activity, String token, JSONObject roomInfo, EnxRoomObserver roomObserver, EnxStreamObserver streamObserver, EnxAsideRoomObserver asideRoomObserver){
        enxRoom = new EnxRoom(roomObserver,streamObserver);
        enxRoom.isAsideRoom = true;
        enxRoom.mEnxAsideRoomObserver = asideRoomObserver;
        enxRoom.init(activity);
        // With a null token the room is created and initialised but never connected, so no publish
        // follows.
        if(token!=null){
            enxRoom.connect(token,roomInfo,null);
        }
        enxRoom.setAsideRoom(this);
    }

    // after connecting to a ASide room, Publish your stream to that room
    protected void onAsideRoomConnected(JSONObject loginInfo){

        // Builds the aside stream from the same factory and sources that the original publisher
        // uses.
        EnxStream asideStream = enxRoom.setUpPublishInfo(mPublishStreamInfo,publisherStream,publisherMedia,publisherPeerConnectionFactory,publisherAudioSource,publisherVideoSource);

        isConnected = true;
        enxRoom.publish(asideStream);
    }

    protected void originRoomDisconnect(){
        isConnected = false;
        enxRoom.disconnect();
    }
}
