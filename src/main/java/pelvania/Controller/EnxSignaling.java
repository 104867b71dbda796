/*
 * Connects to a Socket.IO signaling server described by a base64 access token, forwards the
 * server's events to an EnxSignalingObserver, and sends room commands back. connectSignaling
 * decodes the token, reads the room mode, builds websocket-only options, picks the server URL,
 * registers every listener and then connects. When the socket connects, onConnect sends the token
 * payload, and the reply arrives in onAcknowledge. Inbound events reach the observer through the
 * Emitter.Listener fields. Each outbound method checks mSocket for null, emits, and routes the
 * reply through an Ack field to a matching observer callback. State shared between calls is
 * mSocket (read under mSocketLock in a few methods), the decoded token, the room mode and the
 * identity fields cached from room-connected.
 */
package pelvania.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds at most one socket at a time in mSocket. connectSignaling assigns the field
 * and closeSocket clears it, so every emit method depends on whether connectSignaling has built a
 * socket.
 */
public class EnxSignaling {
  /**
   * Guards mSocket in disconnect, closeSocket, postClientLogs, sendMessageSocket and
   * sendSDPSocket. The other emit methods read mSocket without taking this lock.
   */
  private Object mSocketLock=new Object();

  /**
   * Receives every forwarded event and acknowledgement. Most listeners and acks check it for null
   * first, so a null observer means those events are dropped after logging.
   */
  private EnxSignalingObserver mEnxSignalingObserver;

  /**
   * Set together with allowReconnect only by setReconnectAttempt. Being protected, both can also
   * be read by other classes in this package.
   */
  protected int  reConnectAttempt=3;
  protected boolean allowReconnect=true;
  /**
   * Sent as reconnectAttempt in the token payload when the room reports a reconnect in progress.
   * This class only reads it.
   */
  protected   int reConnectCounter=0;

  /**
   * Cleared at the start of each sendTokenToSocket and set there when eventState says
   * reconnect_in_progress. onConnect reads it before sendTokenToSocket runs again, so the connect
   * log reflects the previous token send. For example, a first connect logs
   * event_socket_connect_success, and a connect after a reconnect-flagged send logs
   * event_reconnect_socket_success.
   */
  private boolean isReconnect=false;

  /**
   * clientId, roomId, role and name are filled from the room-connected payload. They are sent back
   * as oldClientIdForReconnect, room, role and name when a reconnect is in progress.
   */
  protected String clientId;
  protected String roomId;
  protected String role;
  protected String name;
  protected String currentRoomMode;
  /**
   * Taken from the token's currentRoomMode or from roomMeta settings. enableStats compares it with
   * "group" to decide how to encode stream ids.
   */
  protected String mode;

  private EnxUtilityManager mEnxUtilityManager;
  /**
   * Holds the decoded token JSON text, not the base64 access token. sendTokenToSocket and
   * sendMessageSocket parse it again for each payload they build.
   */
  private String token;
  /**
   * Passed to the utility manager's initLogger when the token names an event server.
   */
  private Context mContext;
  private Socket mSocket;
  /**
   * Only its eventState is read here, to decide whether the token payload carries reconnect
   * fields.
   */
  private EnxRoom mEnxRoom;

  /**
   * Runs on each successful socket connect. It logs first and then sends the token, so the room
   * join request always follows an open transport, and its reply goes to onAcknowledge.
   */
  private final Emitter.Listener onConnect = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (isReconnect){
        reportSuccessEventLogs("0000", "event_reconnect_socket_success", "Socket reconnected successfully");

      }else {
        reportSuccessEventLogs("0000", "event_socket_connect_success", "Socket connected successfully");

      }
      sendTokenToSocket("token", onAcknowledge);
    }
  };
  /**
   * The array given to connectSignaling. It is added unchanged as advancedOptions to every token
   * payload.
   */
  private JSONArray advancedOptions;


  /**
   * The first argument is the disconnect reason given by the socket library. The whole argument
   * array is passed to the observer, and only when that first argument is non-null.
   */
  private Emitter.Listener onDisconnect = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      try {
        if(args[0]!=null) {
          mEnxUtilityManager.d(EnxConstant.LogId, "Socket DisConnected " + args[0].toString());
          if(mEnxSignalingObserver!=null){
            mEnxSignalingObserver.onDisconnect(args);
          }
        }
      }catch (Exception e){
        mEnxUtilityManager.d(EnxConstant.LogId, "Socket DisConnected " + args[1].toString());
        e.printStackTrace();
      }
    }
  };


  /**
   * Wraps the connect error text into a JSON object with msg and result "1161" and reports it
   * through onRoomErrorInRoom with 0. Here result is a String, while the token failure in
   * connectSignaling puts an int under the same key.
   */
  private Emitter.Listener onConnectError = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      try {
        if(args[0]!=null) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("msg", args[0].toString());
          jsonObject.put("result", "1161");

          mEnxSignalingObserver.onRoomErrorInRoom(jsonObject,0);
          mEnxUtilityManager.d(EnxConstant.LogId, "Socket Error: " + args[0].toString());
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  };

  /**
   * Registered for connect_timeout. It reports through onReconnect with the tag "timeOutError", so
   * the observer learns of a timeout by the same callback it uses for socket errors.
   */
  private Emitter.Listener onTimeOutError = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      try {
        if(args[0]!=null) {
          if (mEnxSignalingObserver != null) {
            mEnxSignalingObserver.onReconnect("timeOutError", args[0].toString());
          }
          mEnxUtilityManager.d(EnxConstant.LogId, "TimeOutError: " + args[0].toString());
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  };

  /**
   * This listener and the next few only log. No observer method is called for these events.
   */
  private Emitter.Listener onRemoveTrack = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "RemoveTrack: " + args);
    }
  };

  private Emitter.Listener onUnpublishMe = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "Unpublish_me: " + args);
    }
  };

  /**
   * This and the following forwarders pass the raw argument array unchanged, so payload parsing
   * happens in the observer.
   */
  private Emitter.Listener onBandwidthAlert = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onBandWidthAlert(args);
      }
    }
  };

  private Emitter.Listener onCanvasStateEvent = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onCanvasStateEvent(args);
      }
    }
  };

  private Emitter.Listener onShareStateEvent = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onShareStateEvent(args);
      }
    }
  };

  /**
   * Only logs. Connection failure is reported to the observer through onConnectError or
   * onTimeOutError instead.
   */
  private Emitter.Listener onConnectionFailed = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "Connection_failed: " + args);
    }
  };

  /**
   * Reports through the same onReconnect callback as onTimeOutError, tagged "onError". The tag is
   * the only way the observer can tell the two causes apart.
   */
  private Emitter.Listener onError = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(args[0]!=null) {
        if (mEnxSignalingObserver != null) {
          mEnxSignalingObserver.onReconnect("onError", args[0].toString());
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "onError: " + args[0].toString());
      }
    }
  };

  /**
   * connectSignaling sets reconnection to false, so the library does not retry by itself. These
   * reconnect listeners only log, and retrying is not driven by this class.
   */
  private Emitter.Listener onReconnecting = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting: " + args);
    }
  };

  private Emitter.Listener onReconnect = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
    }
  };

  private Emitter.Listener onReconnected = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "Reconnected: " + args);
    }
  };

  private Emitter.Listener onReconnect_attempt = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "Reconnect_attempt: " + args);
    }
  };

  private Emitter.Listener onReconnect_error = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "Reconnect_error: " + args);
    }
  };

  private Emitter.Listener onReConnectFailed = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "ReConnectFailed: " + args);
    }
  };

  /**
   * user-connected and user-disconnected are forwarded with their raw argument arrays.
   */
  private Emitter.Listener onUserConnected = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onUserConnect(args);
      }
    }
  };
  private Emitter.Listener onUserDisconnected = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onUserDisConnect(args);
      }
    }
  };

  private Emitter.Listener onUserSubscribed = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "UserSubscribed: " + args);
    }
  };

  private Emitter.Listener onUserUnsubscribed = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "UserUnsubscribed: " + args);
    }
  };


  /**
   * Registered for both "onSubscribeP2P" and "subscribe". In either case it only logs.
   */
  private Emitter.Listener onSubscribeP2PListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "SubsCribeP2PListener: " + args);
    }
  };

  /**
   * Registered for both "onPublishP2P" and "publish". It only logs.
   */
  private Emitter.Listener onPublishP2PListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "PublishP2PListener: " + args);
    }
  };

  private Emitter.Listener onSignalingMessagePeer = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "SignalingMessagePeer: " + args);
    }
  };

  private Emitter.Listener onPublishMe = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "PublishMe: " + args);
    }
  };

  private Emitter.Listener onUpdateAttributeStream = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      mEnxUtilityManager.d(EnxConstant.LogId, "SignalingMessage: " + args);
    }
  };


  /**
   * Registered for media_engine_connecting, and it reaches the observer as
   * onReceiveSignalingMessage. A maintainer searching for the event name under the callback's name
   * will not find it.
   */
  private Emitter.Listener onSignalingMediaConnecting = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onReceiveSignalingMessage(args);
      }
    }
  };

  /**
   * onAddStream, onDataStream and onRemoveStream are forwarded to separate observer methods with
   * raw arguments.
   */
  private Emitter.Listener onAddStreamListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAddStream(args);
      }
    }
  };

  private Emitter.Listener onDataStreamListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onDataAdded(args);
      }
    }
  };

  private Emitter.Listener onRemoveStreamListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onRemoveStream(args);
      }
    }
  };


  /**
   * The same "room-muted" name is used outbound by muteAll. The inbound event reaches
   * onHardMuteRoom, and the reply to the outbound emit reaches onAcknowledgeMuteAll.
   */
  private Emitter.Listener onRoomMuted = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onHardMuteRoom(args);
      }
    }
  };

  private Emitter.Listener onRoomUnMuted = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onHardUnMuteRoom(args);
      }
    }
  };


  /**
   * Recording start and stop notices from the server. They are separate from the acks of
   * startRecording and stopRecording.
   */
  private Emitter.Listener roomRecordOn = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onRecordingStart(args);
      }
    }
  };

  private Emitter.Listener roomRecordOff = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onRecordingStop(args);
      }
    }
  };



  /**
   * Caches the identity fields before notifying the observer, so they are ready for the reconnect
   * fields in a later sendTokenToSocket. For example,
   * {"clientId":"c1","id":"r1","user":{"role":"participant","name":"A"}} sets clientId c1, roomId
   * r1, role participant and name A. If parsing throws part way, the fields set so far keep their
   * new values, the rest keep their old ones, and onConnected still fires.
   */
  private Emitter.Listener roomConnected = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      try {
        if(args[0]!=null) {
          JSONObject jsonObject = (JSONObject) args[0];
          clientId=jsonObject.getString("clientId");
          roomId=jsonObject.getString("id");
          role=jsonObject.getJSONObject("user").getString("role");
          name=jsonObject.getJSONObject("user").getString("name");
        }
      }catch (Exception e){

        e.printStackTrace();
      }
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onConnected(args);
      }
    }
  };

  /**
   * Forwards the active talker list whenever the server updates it. It also writes a line to
   * standard output.
   */
  private Emitter.Listener activeTalkerList = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        System.out.println("activeTalker aaaaa"+args);
        mEnxSignalingObserver.onTalkerList(args);
      }
    }
  };

  private Emitter.Listener screenSharedStart = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onScreenSharedStart(args);
      }
    }
  };

  private Emitter.Listener screenSharedStop = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onScreenSharedStop(args);
      }
    }
  };

  /**
   * The "user-video-muted" name is also emitted by muteSelfVideo. This listener handles the
   * server's notice about another user.
   */
  private Emitter.Listener userMuteVideo = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.userMuteVideoInRoom(args);
      }
    }
  };

  /**
   * The hard mute and unmute events share names with the commands sent by hardMuteVideo and
   * hardUnMuteVideo.
   */
  private Emitter.Listener userHardMuteVideo = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.userHardMuteVideoInRoom(args);
      }
    }
  };


  private Emitter.Listener onUserAudioMuted = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.userMuteAudioInRoom(args);
      }
    }
  };

  private Emitter.Listener onUserAudioUnMuted = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.userUnMuteAudioInRoom(args);
      }
    }
  };

  /**
   * Inbound "hardmute-user-audio" uses the same event name that muteUser emits.
   */
  private Emitter.Listener onUserHardAudioMuted = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.userHardAudioMutedInRoom(args);
      }
    }
  };

  private Emitter.Listener onUserHardAudioUnMuted = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.userHardAudioUnMutedInRoom(args);
      }
    }
  };

  private Emitter.Listener userHardUnMutedVideo = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.userHardUnMutedVideoInRoom(args);
      }
    }
  };

  private Emitter.Listener userUnMutedVideo = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.userUnMuteVideoInRoom(args);
      }
    }
  };

  /**
   * This forwarder and those below pass raw arguments to observer methods named after the event.
   */
  private Emitter.Listener switchPublishMediaCodec = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onSwitchPublishMediaCodec(args);
      }
    }
  };

  private Emitter.Listener onSelfBandwidthAlert = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onSelfBandwidthAlert(args);
      }
    }
  };

  private Emitter.Listener onCanvasStarted = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onCanvasStarted(args);
      }
    }
  };

  private Emitter.Listener onCanvasStopped = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onCanvasStopped(args);
      }
    }
  };

  private Emitter.Listener onStatSubscription = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onStatSubscription(args);
      }
    }
  };

  private Emitter.Listener onGenericEvents = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.OnGenericEvents(args);
      }
    }
  };

  private Emitter.Listener onUserRoleChanged = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onUserRoleChanged(args);
      }
    }
  };

  /**
   * Answers the server before forwarding. The last argument must be the server's Ack, or the cast
   * throws. With an observer present, the reply is {"msg":"success","result":"0"} and then the
   * event is forwarded. Without one, the reply is {"msg":"failed","result":"1169"} and nothing is
   * forwarded.
   */
  private Emitter.Listener onSendDataStreamToRoom=new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      Ack ack=(Ack)args[args.length-1];
      if(mEnxSignalingObserver!=null) {
        JSONObject jsonObject=new JSONObject();
        try {
          jsonObject.put("msg", "success");
          jsonObject.put("result", "0");
        }catch (JSONException e){
          e.printStackTrace();
        }
        ack.call(jsonObject);
        mEnxSignalingObserver.OnSendDataStream(args);
      }else {
        JSONObject jsonObject=new JSONObject();
        try {
          jsonObject.put("msg","failed");
          jsonObject.put("result","1169");
        }catch (JSONException e) {
          e.printStackTrace();
        }
        ack.call(jsonObject);
      }
    }
  };

  /**
   * Dial, room management, room disconnect and floor events are forwarded unchanged to their own
   * observer methods.
   */
  private Emitter.Listener onDialStateEvents = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onDialStateEvents(args);
      }
    }
  };

  private Emitter.Listener onRoomManagementEvents = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onRoomManagementEvents(args);
      }
    }
  };

  private Emitter.Listener onRoomDisconnectEvents = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onRoomDisconnectEvents(args);
      }
    }
  };

  private Emitter.Listener onFloorManagementEvents = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onFloorManagementEvents(args);
      }
    }
  };

  private Emitter.Listener onStreamingNotification = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onStreamingNotification(args);
      }
    }
  };

  /**
   * The breakout room listeners that follow forward invitations, joins, destruction and user
   * disconnects with raw arguments.
   */
  private Emitter.Listener onInvitedBreakoutRoom = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onGotInvitationForBreakoutRoom(args);
      }
    }
  };

  private Emitter.Listener onUserJoinBreakOutRoom = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onUserJoinedBreakoutRoomEvent(args);
      }
    }
  };

  private Emitter.Listener onBreakoutRoomDestroyed = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onBreakoutRoomDestroyedEvent(args);
      }
    }
  };

  private Emitter.Listener onBreakoutRoomUserDisconnected = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onBreakoutRoomUserDisconnectedEvent(args);
      }
    }
  };

  /**
   * Forwards a user waiting to be let in. approveAwaitedUser and denyAwaitedUser answer it.
   */
  private Emitter.Listener onUserAwaited = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onUserAwaited(args);
      }
    }
  };

  /**
   * Registered for the server's "roomSwitched" event. switchRoomMode sends "switchRoomMode" and
   * gets its own ack.
   */
  private Emitter.Listener onRoomModeSwitched = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onRoomModeSwitched(args);
      }
    }
  };

  private Emitter.Listener onLiveRecordingNotification = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onLiveRecordingNotification(args);
      }
    }
  };

  private Emitter.Listener onRoomLiverecordOn = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onRoomliverecordOn(args);
      }
    }
  };

  /**
   * Dispatches on the payload's id. "bw-alert" sends the msg array to onBandWidthAlert.
   * "publisher-bw" or "share-bw" sends the msg object to onSelfBandwidthAlert. Any other id,
   * including a missing one, which optString turns into an empty string, goes to
   * onRoomBandWidthAlert. If msg has the wrong JSON type, the JSONException is swallowed and no
   * callback runs. A non-JSONObject first argument would throw a cast error instead.
   */
  private Emitter.Listener unifideBandWidthAlert = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {

        try {
          if(((JSONObject)args[0])!=null) {
            JSONObject jsonObject=((JSONObject)args[0]);
            String id=jsonObject.optString("id");
            if (id.equalsIgnoreCase("bw-alert")){
              mEnxSignalingObserver.onBandWidthAlert(jsonObject.getJSONArray("msg"));
            }else if (id.equalsIgnoreCase("publisher-bw") || id.equalsIgnoreCase("share-bw")){
              mEnxSignalingObserver.onSelfBandwidthAlert(jsonObject.getJSONObject("msg"));
            }else {
              mEnxSignalingObserver.onRoomBandWidthAlert(jsonObject.getJSONObject("msg"));

            }
          }
        }catch (JSONException e)
        {
        }

      }
    }
  };

  /**
   * stopSharing and shareOverride notices are forwarded. stopAllSharing and overrideScreenSharing
   * send the matching commands.
   */
  private Emitter.Listener stopAllSharing = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onStopAllSharing(args);
      }
    }
  };

  private Emitter.Listener overrideScreenShare = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onScreenSharingOverride(args);
      }
    }
  };

  /**
   * Each Ack field is created once and reused for every emit of its command. The observer cannot
   * tell which emit a reply belongs to, except by what the payload holds.
   */
  private  Ack onAcknowledgeGetTalkerCount=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeGetTalkerCount(args);
      }
    }
  };

  /**
   * The self-mute and subscriber video mute acks only log. The observer is checked but never
   * called for these replies.
   */
  private Ack onAcknowledgeSubscriberVideoMute=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeSubscriberVideoMute: ");
      }
    }
  };

  private Ack onAcknowledgeMuteAll=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeMuteAll(args);
      }
    }
  };

  private Ack onAcknowledgeUnMuteAll=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeUnMuteAll(args);
      }
    }
  };

  private Ack onAcknowledgeMuteUser=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeMuteUser(args);
      }
    }
  };

  private Ack onAcknowledgeUnMuteUser=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeUnMuteUser(args);
      }
    }
  };

  private Ack onAcknowledgeMuteSelfVideo=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeMuteSelfVideo: ");
      }
    }
  };

  private Ack onAcknowledgeUnMuteSelfVideo=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeUnMuteSelfVideo: ");
      }
    }
  };

  private Ack onAcknowledgeMuteSelfAudio=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeMuteSelfAudio: ");
      }
    }
  };

  private Ack onAcknowledgeUnMuteSelfAudio=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeUnMuteSelfAudio: ");
      }
    }
  };

  private Ack onAcknowledgeHardMuteVideo=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeHardMuteVideo(args);
      }
    }
  };

  private Ack onAcknowledgeHardUnMuteVideo=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeHardUnMuteVideo(args);
      }
    }
  };

  /**
   * Reply to postClientLogs' clientLogPosted emit.
   */
  private Ack onAcknowledgeClientLogs=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeLogs(args);
      }
    }
  };
  /**
   * Reply to processFloorRequest.
   */
  private Ack onAcknowledgeProcessFloorRequest=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeProcessFloor(args);
      }
    }
  };

  private Ack onAcknowledgeStartRecording=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeStartRecording(args);
        mEnxUtilityManager.d(EnxConstant.LogId,"Recording start Acknowledge: "+args);
      }
    }
  };

  private Ack onAcknowledgeStopRecording=new Ack() {
    @Override
    public void call(Object... args) {
      if(mEnxSignalingObserver!=null) {
        mEnxSignalingObserver.onAcknowledgeStopRecording(args);
        mEnxUtilityManager.d(EnxConstant.LogId,"Recording stop Acknowledge: "+args);
      }
    }
  };

  /**
   * Shared by the token emit in onConnect and the two-argument emitEvent. Both replies reach
   * onAcknowledgeInRoom, so the observer sees the room join result and generic command replies in
   * one callback.
   */
  private Ack onAcknowledge=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onAcknowledgeInRoom(args);
      }
    }
  };

  private Ack onAcknowledgeStats = new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onAcknowledgeStats(args);
      }
    }
  };

  private Ack onAcknowledgeSwitchUserRole = new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onAcknowledgeSwitchUserRole(args);
      }
    }
  };

  private Ack onAcknowledgeMakeOutboundCall = new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null && mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeOutboundCall(args);
      }
    }
  };

  private Ack onAcknowledgeCancelOutboundCall = new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null && mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeCancelOutboundCall(args);
      }
    }
  };

  /**
   * Used by both setVideoResolutionChange and setAdvanceOption. The reply is delivered through
   * OnGenericEvents rather than a dedicated ack callback.
   */
  private Ack onAckSetVideoResolutionChange= new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.OnGenericEvents(args);
        mEnxUtilityManager.d(EnxConstant.LogId,"onAckSetVideoResolutionChange "+args);
      }
    }
  };


  /**
   * Reply to getAdvancedOptions, delivered through OnGetAdvancedOptions.
   */
  private Ack onAckGetVideoResolutionChange = new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.OnGetAdvancedOptions(args);
        mEnxUtilityManager.d(EnxConstant.LogId,"onAckGetVideoResolutionChange "+args);
      }
    }
  };

  private Ack onAcknowledgeExtendConferenceDuration = new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeExtendConferenceDuration(args);
      }
    }
  };

  /**
   * Each breakout room command has its own ack field. requestForPause and requestForMuteRoom emit
   * the same "muteRoom" event but land in different callbacks here.
   */
  private Ack onAckCreateBreakoutRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeCreateBreakoutRoom(args);
      }
    }
  };

  private Ack onAckCreateAndInviteBreakoutRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeCreateAndInviteBreakoutRoom(args);
      }
    }
  };

  private Ack onAckJoinBreakoutRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeJoinBreakoutRoom(args);
      }
    }
  };

  private Ack onAckRejectBreakoutRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeRejectBreakoutRoom(args);
      }
    }
  };

  private Ack onAckInviteBreakoutRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeInviteBreakoutRoom(args);
      }
    }
  };

  private Ack onAckPauseBreakoutRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgePauseBreakoutRoom(args);
      }
    }
  };

  private Ack onAckResumeBreakoutRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeResumeBreakoutRoom(args);
      }
    }
  };

  private Ack onAckMuteRoomForBreakoutRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeMuteRoomForBreakoutRoom(args);
      }
    }
  };

  private Ack onAckUnMuteRoomForBreakoutRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeUnMuteRoomForBreakoutRoom(args);
      }
    }
  };

  /**
   * Replies to approveAwaitedUser and denyAwaitedUser.
   */
  private Ack onAckUserAllowed=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeUserAllowed(args);
      }
    }
  };

  private Ack onAckUserDenied=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeUserDenied(args);
      }
    }
  };

  private Ack onAckSwitchedRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeRoomSwitched(args);
      }
    }
  };


  /**
   * Reply to inviteToFloorRequest, delivered as onACKHandOverFloorRequest.
   */
  private Ack onAcknowledgeInviteFloor = new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver != null) {
        mEnxSignalingObserver.onACKHandOverFloorRequest(args);
      }
    }
  };

  private Ack onAckCreateTokenForAsideRoom=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAckCreateTokenForAsideRoom(args);
      }
    }
  };

  /**
   * Replies to stopAllSharing and overrideScreenSharing commands.
   */
  private Ack onAcknowledgeStoppedAllShare=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onACKStopAllSharing(args);
      }
    }
  };

  private Ack onAcknowledgeOverrideScreenShare=new Ack() {
    @Override
    public void call(Object... args) {
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onACKOverrideScreenSharing(args);
      }
    }
  };




  /**
   * Stores the collaborators and fetches the shared utility manager. No socket is created until
   * connectSignaling runs.
   */
  protected EnxSignaling(EnxSignalingObserver mEnxSignalingObserver, Context context, EnxRoom enxRoom){
    this.mEnxSignalingObserver = mEnxSignalingObserver;
     this.mContext=context;
     this.mEnxRoom=enxRoom;

    mEnxUtilityManager = EnxUtilityManager.getInstance();
   }

  /**
   * connectSignaling must run before any emit method does anything. Before it assigns mSocket,
   * every emit method returns at its null check.
   */
  protected void connectSignaling(String accessToken,JSONArray roomArray) {

    // decodeToken also sets the global log id and may start the remote logger, so these happen
    // even when the rest of the setup later fails.
    token=decodeToken(accessToken);
    advancedOptions=roomArray;

    try{

      // A token that failed to decode stops setup here. The observer gets msg "Token validation
      // failed" with an int result, and mSocket is left unassigned.
      if (token==null){
        if(mEnxSignalingObserver!=null) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("msg", "Token validation failed");
          jsonObject.put("result", 1161);
          mEnxSignalingObserver.onRoomErrorInRoom(jsonObject, 0);
        }
        reportSuccessEventLogs("0000", "event_socket_connect_failed", "Token Can't be nil value");
        return;
      }


      // roomMeta and settings are JSON text nested as strings, so each is parsed again. For
      // example, a token with roomMeta "{\"settings\":\"{\\\"mode\\\":\\\"group\\\"}\"}" yields
      // mode group, unless the token also has currentRoomMode.
      JSONObject jsonObjectToken = new JSONObject(token);
      String roomMeta = jsonObjectToken.getString("roomMeta");
      JSONObject jsonObjectRoomMeta = new JSONObject(roomMeta);
      String settings = jsonObjectRoomMeta.getString("settings");
      JSONObject jsonObjectSettings = new JSONObject(settings);

      // currentRoomMode in the token wins over the mode in settings.
      if (jsonObjectToken.has("currentRoomMode")){
        mode=jsonObjectToken.getString("currentRoomMode");
        } else {
        mode=jsonObjectSettings.getString("mode");
      }

      // The observer learns the mode before any socket exists.
      if (mEnxSignalingObserver!=null){
        mEnxSignalingObserver.onAcknowledgeMode(mode);
      }
      String gateway=null;
      if (jsonObjectToken.has("gateway")) {
         gateway = jsonObjectToken.getString("gateway");
      }

         // One 10000 ms connect timeout, no automatic reconnection, and a websocket transport
         // only.
         IO.Options options = new IO.Options();
         options.secure = jsonObjectToken.getBoolean("secure");
         options.timeout = 10000;
         options.reconnection = false;
         options.transports = new String[]{"websocket"};// websocket only, no polling
         String host = jsonObjectToken.getString("host");
      mEnxUtilityManager.d(EnxConstant.LogId,"Connecting socket with host "+host);

      if (!host.startsWith("http://" ) && !host.startsWith("https://"))
        {
         if (gateway!=null && gateway.length()>0) {
           mSocket = IO.socket("https://"+gateway, options);
           // Listens on the manager, not the socket, so the header hook is attached to each
           // transport the manager opens.
           mSocket.io().on("transport", new Emitter.Listener() {

             @Override
             public void call(Object... args) {
               final Transport transport = (Transport)args[0];

               transport.on("requestHeaders", new Emitter.Listener() {
                 @Override
                 public void call(Object... args) {
                   @SuppressWarnings("unchecked")
                   Map<String, List<String>> headers = (Map<String, List<String>>)args[0];
                   // route the request to the real host through the gateway
                   List<String> host_URL = new ArrayList<>();
                   host_URL.add(host);
                   headers.put("X-Forwarded-Host",host_URL);
                 }
               });
             }
           });

         } else {
           mSocket = IO.socket("https://" + host, options);
         }
        } else {
         // A host that already names its scheme is used as it is.
         mSocket = IO.socket(host, options);
        }


      // All listeners are attached before connect, so no early event, including connect itself,
      // arrives without a handler.
      mSocket.on("connect", onConnect);
      mSocket.on("disconnect", onDisconnect);
      mSocket.on("connect_error", onConnectError);
      mSocket.on("connect_timeout", onTimeOutError);
      mSocket.on("media_engine_connecting", onSignalingMediaConnecting);
      mSocket.on("signaling_message_peer", onSignalingMessagePeer);
      mSocket.on("publish_me", onPublishMe);
      mSocket.on("onUpdateAttributeStream", onUpdateAttributeStream);
      mSocket.on("onAddStream", onAddStreamListener);
      mSocket.on("onSubscribeP2P", onSubscribeP2PListener);
      mSocket.on("onPublishP2P", onPublishP2PListener);
      mSocket.on("onDataStream", onDataStreamListener);
      mSocket.on("onRemoveStream", onRemoveStreamListener);
      mSocket.on("subscribe", onSubscribeP2PListener);
      mSocket.on("publish", onPublishP2PListener);
      mSocket.on("onRemoveTrack", onRemoveTrack);
      mSocket.on("unpublish_me", onUnpublishMe);
      mSocket.on("onBandwidthAlert", onBandwidthAlert);
      mSocket.on("canvasStateEvents", onCanvasStateEvent);
      mSocket.on("shareStateEvents", onShareStateEvent);
      mSocket.on("connection_failed", onConnectionFailed);
      mSocket.on("error", onError);
      mSocket.on("reconnecting", onReconnecting);
      mSocket.on("reconnect", onReconnect);
      mSocket.on("reconnected", onReconnected);
      mSocket.on("reconnect_attempt", onReconnect_attempt);
      mSocket.on("reconnect_error", onReconnect_error);
      mSocket.on("reconnect_failed", onReConnectFailed);
      mSocket.on("user-connected", onUserConnected);
      mSocket.on("user-disconnected", onUserDisconnected);
      mSocket.on("user-subscribed", onUserSubscribed);
      mSocket.on("user-unsubscribed", onUserUnsubscribed);
      mSocket.on("room-muted", onRoomMuted);
      mSocket.on("room-unmuted", onRoomUnMuted);
      mSocket.on("user-audio-muted", onUserAudioMuted);
      mSocket.on("user-audio-unmuted", onUserAudioUnMuted);
      mSocket.on("hardmute-user-audio", onUserHardAudioMuted);
      mSocket.on("hardunmute-user-audio", onUserHardAudioUnMuted);
      mSocket.on("room-record-on", roomRecordOn);
      mSocket.on("room-record-off", roomRecordOff);
      mSocket.on("room-connected", roomConnected);
      mSocket.on("active-talkers-updated", activeTalkerList);
      mSocket.on("shareStarted", screenSharedStart);
      mSocket.on("shareStopped", screenSharedStop);
      mSocket.on("user-video-muted", userMuteVideo);
      mSocket.on("user-video-unmuted", userUnMutedVideo);
      mSocket.on("hardmute-user-video", userHardMuteVideo);
      mSocket.on("hardunmute-user-video", userHardUnMutedVideo);
      mSocket.on("switch-publish-media-codec", switchPublishMediaCodec);
      mSocket.on("onSelfBandwidthAlert", onSelfBandwidthAlert);
      mSocket.on("canvasStarted", onCanvasStarted);
      mSocket.on("canvasStopped", onCanvasStopped);
      mSocket.on("onStatSubscription", onStatSubscription);
      mSocket.on("onDataStreamToRoom", onSendDataStreamToRoom);
      mSocket.on("genericEvents",onGenericEvents);
      mSocket.on("userRoleChanged",onUserRoleChanged);
      mSocket.on("dialStateEvents",onDialStateEvents);
      mSocket.on("roomManagementEvents",onRoomManagementEvents);
      mSocket.on("room-disconnected",onRoomDisconnectEvents);
      mSocket.on("floorManagementEvents",onFloorManagementEvents);
      mSocket.on("onStreamingNotification",onStreamingNotification);
      mSocket.on("invite-breakout-room",onInvitedBreakoutRoom);
      mSocket.on("user-joined-breakout-room",onUserJoinBreakOutRoom);
      mSocket.on("breakout-room-destroyed",onBreakoutRoomDestroyed);
      mSocket.on("breakout-user-disconnected",onBreakoutRoomUserDisconnected);
      mSocket.on("user-awaited",onUserAwaited);
      mSocket.on("roomSwitched",onRoomModeSwitched);
      mSocket.on("onLiveRecordingNotification",onLiveRecordingNotification);
      mSocket.on("room-live-recording-on",onRoomLiverecordOn);
      mSocket.on("bandwidthEvents",unifideBandWidthAlert);
      mSocket.on("stopSharing", stopAllSharing);
      mSocket.on("shareOverride", overrideScreenShare);

      // connect returns at once. Success or failure arrives later through onConnect,
      // onConnectError or onTimeOutError.
      mSocket.connect();
    }catch (Exception e){
     e.printStackTrace();
    }
  }

  /**
   * Closes the connection but keeps mSocket and its listeners, so later null checks still pass.
   * closeSocket is the call that clears the field.
   */
  protected void disconnect() {
    synchronized (mSocketLock) {
      if (mSocket!=null){

        mSocket.disconnect();
      }
    }
  }

  /**
   * Removes every listener before closing, so no handler fires during teardown. Then clears
   * mSocket so later calls stop at their null checks. Holds mSocketLock, so no emit that checked
   * mSocket under it sees the field cleared.
   */
  protected void closeSocket(){
    synchronized (mSocketLock) {
      if (mSocket!=null){
        mSocket.off();
        mSocket.close();
        mSocket=null;
      }
    }
  }

  private  final String decodeToken(String accessToken){

    try {
      byte[] decodedBytes = Base64.decode(accessToken.getBytes(),Base64.DEFAULT );
      String decodedStringToken = new String(decodedBytes, "UTF-8");
      JSONObject jsonObjectToken = new JSONObject(decodedStringToken);
      // Sets a static shared by every log call in the program, not just this instance.
      EnxConstant.LogId=jsonObjectToken.getString("logId");
      System.out.println("logId"+EnxConstant.LogId);
      mEnxUtilityManager.d(EnxConstant.LogId,"token decoded");

      if (jsonObjectToken.has("eventServer")){
        JSONObject jsonEventObject=    jsonObjectToken.getJSONObject("eventServer");
        if (jsonEventObject.has("url")){
          String url="https://"+jsonEventObject.getString("url");
          mEnxUtilityManager.initLogger(url,mContext);
        }
      }
      return decodedStringToken;
    }catch (Exception exception){
       mEnxUtilityManager.d(EnxConstant.LogId,"Failed to decode token: "+exception.getMessage());
    }
    return null;
  }

  //1)  startRecording
  protected void  startRecording(){

    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during startRecording");
      return;
    }
    try
    {
      JSONObject jsonObject=new JSONObject();
      jsonObject.put("to",null);
      mSocket.emit("startRecord",jsonObject,onAcknowledgeStartRecording);
      mEnxUtilityManager.d(EnxConstant.LogId,"Recording start:");

    }catch (JSONException e){
      e.printStackTrace();
    }
  }
  //2)  StopRecording

  protected void stopRecording() {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during stopRecording");
      return;
    }
    try
    {
      JSONObject jsonObject=new JSONObject();
      jsonObject.put("id",null);
      mSocket.emit("stopRecord",jsonObject,onAcknowledgeStopRecording);
      mEnxUtilityManager.d(EnxConstant.LogId,"Recording stop:");
    }catch (JSONException e){
      e.printStackTrace();
    }

  }

  /*3)  postClientLogs*/
  protected void postClientLogs(){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during postClientLogs");
      return;
    }

    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {

        final String logs= mEnxUtilityManager.readLogsFromFile();

                mEnxUtilityManager.d(EnxConstant.LogId,"posting client logs:");
                if (!logs.isEmpty()){
                  synchronized (mSocketLock) {
                    if (EnxConstant.LogId==null || mSocket==null){
                      return;
                    }
                    mSocket.emit("clientLogPosted",EnxConstant.LogId,logs,onAcknowledgeClientLogs);
                  }

                }else {
                 // An empty log file is not posted. The observer gets onAcknowledgeFailLogs with
                 // code 5083 instead.
                 mEnxSignalingObserver.onAcknowledgeFailLogs("Posting empty log skipped",5083,"console log is empty.. Posting request of empty log is skipped");
                }

      }
    });

  }


  /*4) Floor Handling processFloorRequest*/
  protected void processFloorRequest(String status,String id){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestFloor");
      return;
    }
      mSocket.emit("processFloorRequest",id,status,onAcknowledgeProcessFloorRequest);
      mEnxUtilityManager.d(EnxConstant.LogId,"processFloorRequest: "+status+" "+id);


  }

  /*invitetoFloorRequest*/
  protected void inviteToFloorRequest(String clientId) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestFloor");
      return;
    }
    try {
      // Sent as {"clientId":...}; the reply reaches onACKHandOverFloorRequest.
      JSONObject jsonObject=new JSONObject();
      jsonObject.put("clientId",clientId);
      mSocket.emit("inviteToFloor",jsonObject,onAcknowledgeInviteFloor);
    }catch (Exception e){
      e.printStackTrace();
    }

  }

  //5)  MuteAll
  protected void muteAll(){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during muteAll"+mSocket);
      return;
    }

      mSocket.emit("room-muted",onAcknowledgeMuteAll);
      mEnxUtilityManager.d(EnxConstant.LogId,"muteAll: room-muted");

  }

  //6)  unMuteAll()
  protected void unMuteAll(){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during unMuteAll"+mSocket);
      return;
    }

      mSocket.emit("room-unmuted",onAcknowledgeUnMuteAll);
      mEnxUtilityManager.d(EnxConstant.LogId,"muteAll: room-unmuted");

  }

  //7)  muteUser

  protected void muteUser(String viewerId){
    if (mSocket==null || viewerId==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during muteUser"+mSocket+" : clientId: "+viewerId);
    } else{
      try{
        JSONObject jsonObjectViewerFilter=new JSONObject();
        jsonObjectViewerFilter.put("clientId",viewerId);
        mSocket.emit("hardmute-user-audio",jsonObjectViewerFilter,onAcknowledgeMuteUser);
        mEnxUtilityManager.d(EnxConstant.LogId,"muteUser: hardmute-user-audio"+jsonObjectViewerFilter);
      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  //8)  unMuteUser
  protected void unMuteUser(String viewerId){
    if (mSocket==null || viewerId==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"mSocket: "+mSocket+" : clientId: "+viewerId);
    } else{
      try{
        JSONObject jsonObjectViewerFilter=new JSONObject();
        jsonObjectViewerFilter.put("clientId",viewerId);
        mSocket.emit("hardunmute-user-audio",jsonObjectViewerFilter,onAcknowledgeUnMuteUser);
        mEnxUtilityManager.d(EnxConstant.LogId,"muteUser: hardmute-user-audio"+jsonObjectViewerFilter);
      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  //9)  MuteSelfVideo
  protected void muteSelfVideo() {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during muteSelfVideo"+mSocket);
    }
    else{
      mSocket.emit("user-video-muted",onAcknowledgeMuteSelfVideo);
      mEnxUtilityManager.d(EnxConstant.LogId,"muteSelfVideo: user-video-muted");
    }


  }

  //10)  unMuteSelfVideo
  protected void unMuteSelfVideo(){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during unMuteSelfVideo"+mSocket);
    }
    else{
      mSocket.emit("user-video-unmuted",onAcknowledgeUnMuteSelfVideo);
      mEnxUtilityManager.d(EnxConstant.LogId,"unMuteSelfVideo: user-video-unmuted");
    }
  }

  //11)  MuteSelfAudio
  protected void muteSelfAudio() {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during muteSelfAudio"+mSocket);
    }
    else{
      mSocket.emit("user-audio-muted",onAcknowledgeMuteSelfAudio);
      mEnxUtilityManager.d(EnxConstant.LogId,"muteSelfAudio: user-audio-muted");
    }
  }

  //12)  unMuteSelfAudio
  protected void unMuteSelfAudio(){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during unMuteSelfAudio"+mSocket);
    }
    else{
      mSocket.emit("user-audio-unmuted",onAcknowledgeUnMuteSelfAudio);
      mEnxUtilityManager.d(EnxConstant.LogId,"unMuteSelfAudio: user-audio-unmuted");
    }
  }

  //13)  hardMuteVideo
  protected void hardMuteVideo(String clientId) {
    if (mSocket==null || clientId==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"mSocket: during hardmutevideo : clientId: "+clientId);
    }
    else{
      try {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("clientId",clientId);
        mSocket.emit("hardmute-user-video",jsonObject,onAcknowledgeHardMuteVideo);
        mEnxUtilityManager.d(EnxConstant.LogId,"hardMuteVideo: hardmute-user-video"+jsonObject);
      }catch (Exception e){
        e.printStackTrace();
      }


    }
  }

  //14)  hardUnMuteVideo
  protected void hardUnMuteVideo(String clientId) {
    if (mSocket==null || clientId==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket: "+mSocket+" : clientId: "+clientId);
    }
    else{
      try {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("clientId",clientId);
        mSocket.emit("hardunmute-user-video",jsonObject,onAcknowledgeHardUnMuteVideo);
        mEnxUtilityManager.d(EnxConstant.LogId,"hardUnMuteVideo: hardunmute-user-video"+jsonObject);
      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }


  //17)  setTalkerCount
  protected void setTalkerCount(final int numTalkers, int numAudioTalkers, int numVideoTalkers, final boolean talkerObserver) {
    if (mSocket==null){
      return;
    }
    try {
      JSONObject jsonObject=new JSONObject();
      jsonObject.put("numTalkers",numTalkers);
      jsonObject.put("numAudioTalkers",numAudioTalkers);
      jsonObject.put("numVideoTalkers",numVideoTalkers);
      mSocket.emit("setNumberOfTalker",jsonObject, new Ack() {
        @Override
        public void call(Object... args) {
          if (mEnxSignalingObserver!=null){
            if (args[0]!=null){
              Log.e("setTalkerCount",((JSONObject)args[0]).toString());
            }else {
              Log.e("setTalkerCount",((JSONObject)args[1]).toString());

            }

            mEnxSignalingObserver.onAcknowledgeSetTalkerCount(talkerObserver,args);
          }
        }
      });
      mEnxUtilityManager.d(EnxConstant.LogId,"setTalkerCount: setNumberOfTalker"+jsonObject);
    }catch (Exception e){
      e.printStackTrace();
    }
  }





  //19)  getTalkerCount
  protected void getTalkerCount(){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during getTalkerCount"+mSocket);
    }
    else{
      mSocket.emit("getNumberOfTalker",onAcknowledgeGetTalkerCount);
      mEnxUtilityManager.d(EnxConstant.LogId,"getTalkerCount: getNumberOfTalker");
    }
  }

  //20)  getMaxTalkers
  protected void getMaxTalkers(final int type) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during getMaxTalkers"+mSocket);
    }
    else{
      mSocket.emit("getMaxNumberOfTalker", new Ack() {
        @Override
        public void call(Object... args) {
          if (mEnxSignalingObserver!=null){
            // The type value is handed back untouched with the ack.
            mEnxSignalingObserver.onAcknowledgeMaxTalkerCount(type,args);
          }
        }
      });
      mEnxUtilityManager.d(EnxConstant.LogId,"getMaxTalkers: getMaxNumberOfTalker");
    }
  }

  //24)  subscriberVideoMute
  protected void subscriberVideoMute(String streamId){
    if (mSocket==null || streamId==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket: "+mSocket+" : streamId: "+streamId);
    }
    else{
      try {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("streamId",streamId);
        mSocket.emit("subscriber-video-mute",jsonObject,onAcknowledgeSubscriberVideoMute);
        mEnxUtilityManager.d(EnxConstant.LogId,"subscriberVideoMute: setNumberOfTalker"+jsonObject);
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }


  //25)  setVideoQuality
  protected void setVideoQuality(String videoQuality, String streamId){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized  during setVideoQuality"+mSocket);
      return;
    }
    // Width and height stay 0 for an unknown quality, which the check below treats as nothing to
    // send. HD maps to 960x720, SD to 640x480, LD to 320x240, and AUTO to -1 by -1.
    int width=0;
    int height=0;
    if (videoQuality.equalsIgnoreCase("HD")){
      height=720;
      width=960;
    }
    else if (videoQuality.equalsIgnoreCase("SD")){
      height=480;
      width=640;
    }
    else if (videoQuality.equalsIgnoreCase("LD")){
      height=240;
      width=320;
    }
    else if (videoQuality.equalsIgnoreCase("AUTO")){
      height=-1;
      width=-1;
    }

    // For example, "SD" on stream s1 sends
    // {"streamId":"s1","msg":{"type":"updatestream","config":{"video":{"width":640,"height":480,"frameRate":30}}}}
    // with no ack.
    if (width==0 ||  height ==0 || streamId==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"width: "+width+" height: "+height +" streamId: "+streamId);
    }else {
      try {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("streamId",streamId);

        JSONObject msgObject=new JSONObject();
        msgObject.put("type","updatestream");

        JSONObject configObject=new JSONObject();

        JSONObject videoObject=new JSONObject();
        videoObject.put("width",width);
        videoObject.put("height",height);
        videoObject.put("frameRate",30);

        configObject.put("video",videoObject);
        msgObject.put("config",configObject);

        jsonObject.put("msg",msgObject);
        mSocket.emit("signaling_message",jsonObject,null);
        mEnxUtilityManager.d(EnxConstant.LogId,"setVideoQuality : "+jsonObject.toString());
      }catch (Exception e){
        e.printStackTrace();
      }

    }

  }

  //26) enableStats
  protected void enableStats(String streamId, boolean statsInfo){
    if(mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized  during enableStats: "+mSocket);
      return;
    }
    if (streamId==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"StreamId is null  during enableStats: "+mSocket);
      return;
    }
    try {

      JSONObject jsonObject=new JSONObject();

      // In group mode the id is sent as a number, so "42" becomes 42. A non-numeric id throws
      // NumberFormatException, and a null mode throws inside this try; either way the catch means
      // nothing is sent.
      if (mode.equalsIgnoreCase("group")){
        jsonObject.put("streamId",Integer.parseInt(streamId));

      }else {
        jsonObject.put("streamId",streamId);
      }
      jsonObject.put("statsEnabled",statsInfo);
      mSocket.emit("subscribeStreamStatsForClient",jsonObject,onAcknowledgeStats);
      mEnxUtilityManager.d(EnxConstant.LogId,"enableStats: "+jsonObject);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  //29)  sendTokenToSocket
  private void sendTokenToSocket( String eventName,Ack callBack){
    // eventName is "token" when called from onConnect. The payload is built from the field
    // this.token, the decoded token JSON, so the two must not be confused.
    if (mSocket==null) {
      return;
    }
    try{
      // Reset before the eventState check, so a send with no reconnect in progress leaves the flag
      // false for the next onConnect.
      isReconnect=false;
      int device_ver=Build.VERSION.SDK_INT;

      String mAppVersion="2.1.2";
      String mSdkVersion="2.1.2";
      // Builds a fresh object from the decoded token each time, so fields added here never change
      // the stored token.
      JSONObject jsonObject=new JSONObject(this.token);
      jsonObject.put("version",mAppVersion);
      jsonObject.put("sdkVersion",mSdkVersion);
      jsonObject.put("hostType","Android" );
      jsonObject.put("hostVersion",String.valueOf(device_ver));
      jsonObject.put("advancedOptions",advancedOptions);

      // Reconnect fields are added only when the room's eventState has reconnect set to
      // reconnect_in_progress, compared ignoring case. They reuse the identity cached by
      // roomConnected.
      if (mEnxRoom.eventState!=null && mEnxRoom.eventState.has("reconnect")){
        if (mEnxRoom.eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")){
          isReconnect=true;
          jsonObject.put("isReconnecting ",true);
          jsonObject.put("reconnectAttempt",reConnectCounter);
          jsonObject.put("oldClientIdForReconnect",clientId);
          jsonObject.put("room",roomId);
          jsonObject.put("role",role);
          jsonObject.put("name",name);

        }
      }

      mEnxUtilityManager.d(EnxConstant.LogId,"sendTokenToSocket");

      mSocket.emit(eventName,jsonObject,callBack);

    }catch (Exception e){
      e.printStackTrace();
    }
  }


  //35)  sendMessage
  protected void sendMessageSocket(String event,Object object,Ack callBack){

    synchronized (mSocketLock) {
      if (mSocket==null){
        mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during sendMessageSocket");
        return;
      }
      JSONArray jsonArray=new JSONArray();
      jsonArray.put(object);
      try
      {
        JSONObject jsonObject=new JSONObject(token);
        jsonObject.put("version","1.0");
        mSocket.emit(event,jsonObject,callBack);
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * streamId must be numeric text, since it is sent as a long. A null or non-numeric id is caught,
   * and nothing is emitted.
   */
  protected void unpublishStream(String event,String streamId,Ack callBack){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at unpublishStream");
      return;
    }
    if (mSocket!=null){
      try
      {
        mSocket.emit(event,Long.parseLong(streamId),callBack);

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  //37)  switchUserRole
  protected void switchUserRole(String role) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at switchUserRole");
      return;
    }
    if (mSocket!=null){
      mSocket.emit("switchUserRole",role,onAcknowledgeSwitchUserRole);
    }
  }


  //38)  makeOutboundCall
  protected void makeOutboundCall(String toNumber, String fromNumber, JSONObject jsonObjectOption) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at makeOutboundCall");
      return;
    }
    if (mSocket!=null){
      try
      {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("number",toNumber);
        jsonObject.put("caller_id",fromNumber);
        jsonObject.put("options",jsonObjectOption);
        mSocket.emit("makeOutboundCall",jsonObject,onAcknowledgeMakeOutboundCall);

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  /**
   * Sends only the number. The reply goes to onAcknowledgeCancelOutboundCall.
   */
  protected void cancelMakeoutBondCall(String toNumber) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at makeOutboundCall");
      return;
    }
    try
    {
      JSONObject jsonObject=new JSONObject();
      jsonObject.put("number",toNumber);
      mSocket.emit("cancelOutboundCall",jsonObject,onAcknowledgeCancelOutboundCall);

    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Sent with no payload.
   */
  protected void extendConferenceDuration(){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at extendConferenceDuration");
      return;
    }
    if (mSocket!=null){
      try
      {
        mSocket.emit("extendConferenceDuration",onAcknowledgeExtendConferenceDuration);

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  /**
   * Both branches emit "lockRoom" with the boolean. Only the observer callback differs: true goes
   * to onAcknowledgeLockRoom and false to onAcknowledgeUnLockRoom.
   */
  protected void lockRoom(final boolean roomAction) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at lockRoom");
      return;
    }
    if (mSocket!=null){
      try
      {
          if (roomAction){
            mSocket.emit("lockRoom",roomAction, new Ack() {
              @Override
              public void call(Object... args) {
                if (mEnxSignalingObserver!=null){
                  mEnxSignalingObserver.onAcknowledgeLockRoom(args);
                }
              }
            });
          }else {
            mSocket.emit("lockRoom", roomAction, new Ack() {
              @Override
              public void call(Object... args) {
                if (mEnxSignalingObserver!=null){
                  mEnxSignalingObserver.onAcknowledgeUnLockRoom(args);
                }
              }
            });
          }

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  /**
   * The caller's object is sent unchanged as the "drop" payload.
   */
  protected void dropUser(JSONObject jsonObject){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at dropUser");
      return;
    }
    if (mSocket!=null){
      try
      {
        mSocket.emit("drop",jsonObject, new Ack() {
          @Override
          public void call(Object... args) {
            if (mEnxSignalingObserver!=null){
              mEnxSignalingObserver.onAcknowledgeDropUser(args);
            }
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  /**
   * The streaming and live recording methods below each create a fresh ack per call, bound to one
   * observer callback.
   */
  protected void startStreaming(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at startStreaming");
      return;
    }
    if (mSocket!=null){
      try
      {
        mSocket.emit("startStreaming",jsonObject, new Ack() {
          @Override
          public void call(Object... args) {
            if (mEnxSignalingObserver!=null){
              mEnxSignalingObserver.onAcknowledgeStreamingStart(args);
            }
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  protected void stopStreaming(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at stopStreaming");
      return;
    }
    if (mSocket!=null){
      try
      {
        mSocket.emit("stopStreaming",jsonObject, new Ack() {
          @Override
          public void call(Object... args) {
            if (mEnxSignalingObserver!=null){
              mEnxSignalingObserver.onAcknowledgeStreamingStop(args);
            }
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  protected void startLiveRecording(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at startLiveRecording");
      return;
    }
    if (mSocket!=null){
      try
      {
        mSocket.emit("startLiveRecording",jsonObject, new Ack() {
          @Override
          public void call(Object... args) {
            if (mEnxSignalingObserver!=null){
              mEnxSignalingObserver.onAcknowledgeLiveRecordingStart(args);
            }
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  /**
   * Sends an empty object, because the server command takes no fields.
   */
  protected void stopLiveRecording() {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at stopLiveRecording");
      return;
    }
    if (mSocket!=null){
      try
      {
        JSONObject jsonObject=new JSONObject();
        mSocket.emit("stopLiveRecording",jsonObject, new Ack() {
          @Override
          public void call(Object... args) {
            if (mEnxSignalingObserver!=null){
              mEnxSignalingObserver.onAcknowledgeLiveRecordingStop(args);
            }
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  /**
   * Sent with no payload. The reply goes to onAcknowledgePingBack.
   */
  protected void pingBack() {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at pingBack");
      return;
    }
    if (mSocket!=null){
      try
      {
        mSocket.emit("pingBack", new Ack() {
          @Override
          public void call(Object... args) {
            if (mEnxSignalingObserver!=null){
              mEnxSignalingObserver.onAcknowledgePingBack(args);
            }
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  /**
   * startClientUsage and stopClientUsage forward the caller's object unchanged.
   */
  protected void startClientUsage(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at startClientUsage");
      return;
    }
    if (mSocket!=null){
      try
      {
        mSocket.emit("startClientUsage",jsonObject, new Ack() {
          @Override
          public void call(Object... args) {
            if (mEnxSignalingObserver!=null){
              mEnxSignalingObserver.onAcknowledgeStartClientUsage(args);
            }
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }

  protected void stopClientUsage(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized at stopClientUsage");
      return;
    }
    if (mSocket!=null){
      try
      {
        mSocket.emit("stopClientUsage",jsonObject, new Ack() {
          @Override
          public void call(Object... args) {
            if (mEnxSignalingObserver!=null){
              mEnxSignalingObserver.onAcknowledgeStopClientUsage(args);
            }
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }

    }
  }


  /**
   * Without an explicit ack, replies go to onAcknowledge, the same callback that receives the
   * token reply.
   */
  protected void emitEvent(String event,JSONObject jsonObject){
    if (mSocket==null){
      return;
    }
    mSocket.emit(event,jsonObject,onAcknowledge);

  }
  /**
   * The caller supplies the ack, so the reply goes wherever that ack sends it.
   */
  protected void emitEvent(String event,JSONObject jsonObject,Ack ack){
    if (mSocket==null){
      return;
    }
    mSocket.emit(event,jsonObject,ack);

  }
  /**
   * Fire-and-forget: a null ack means no reply is handled.
   */
  protected void sendMessage(String event,JSONObject jsonObject){
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during sendMessage");
      return;
    }
    mSocket.emit(event,jsonObject,null);

  }

  /**
   * Sent on "sendDataStreamToRoom". A null first reply argument is logged as a failure by type,
   * "chat" or "user_data", and other types log nothing. The reply then goes to
   * onAcknowledgeSendMessage. If the reply is null and the message has no "type", getString
   * throws, and the catch skips the observer call.
   */
  protected  void sendPrivateMessage(final JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during sendPrivateMessage");
      return;
    }
    mSocket.emit("sendDataStreamToRoom", jsonObject, new Ack() {
      @Override
      public void call(Object... args) {
        try {
          if (args[0]==null){
            if (jsonObject.getString("type").equalsIgnoreCase("chat")){
              reportErrorEventLogs("0000", "event_send_message_failed", "Send message failed");

            }else if (jsonObject.getString("type").equalsIgnoreCase("user_data")){
              reportErrorEventLogs("0000", "event_send_data_failed", "Send data over signaling failed");

            }
          }
          if(mEnxSignalingObserver!=null) {
            mEnxSignalingObserver.onAcknowledgeSendMessage(args);
          }
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    });

  }

  /**
   * Holds mSocketLock during the emit. The server receives json followed by a null argument, with
   * callBack as the ack.
   */
  protected void sendSDPSocket(String method,JSONObject json,Ack callBack,String origin){

    synchronized (mSocketLock) {
      if (mSocket == null) {
        return;
      }
      mSocket.emit(method, json, null, callBack);
    }
  }

  /**
   * The ack logs args[0] under a fixed tag and throws if the reply has no arguments.
   */
  protected void socketEnxLogEmit(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during socketEnxLogEmit");
      return;
    }
    mSocket.emit("logClientEvents",jsonObject, new Ack() {
      @Override
      public void call(Object... args) {
        mEnxUtilityManager.d("responselogClientEvents",args[0].toString());
      }
    });
    mEnxUtilityManager.d(EnxConstant.LogId,jsonObject.toString());
  }


  /**
   * Only stores the values. Nothing in this class reads them back.
   */
  protected void setReconnectAttempt(boolean reconnect,int connectionAttempt){
    allowReconnect=reconnect;
    reConnectAttempt=connectionAttempt;

  }


  /**
   * Sends a one-element array, for example
   * [{"id":"notify-video-resolution-change","enable":true}]. The reply is routed through
   * onAckSetVideoResolutionChange.
   */
  protected void setVideoResolutionChange(boolean enable) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during startRecording");
      return;
    }
    try
    {
      JSONArray jsonArray=new JSONArray();
      JSONObject jsonObject=new JSONObject();
      jsonObject.put("id","notify-video-resolution-change");
      jsonObject.put("enable",enable);
      jsonArray.put(jsonObject);
      mSocket.emit("setAdvancedOptions",jsonArray,onAckSetVideoResolutionChange);
      mEnxUtilityManager.d(EnxConstant.LogId,"setVideoResolutionChange:");

    }catch (JSONException e){
      e.printStackTrace();
    }
  }


  /**
   * Wraps the caller's single option in an array, because setAdvancedOptions takes a list. It
   * shares its ack with setVideoResolutionChange.
   */
  protected void setAdvanceOption(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during setAdvanceOption");
      return;
    }
    try
    {
      JSONArray jsonArray=new JSONArray();
      jsonArray.put(jsonObject);
      mSocket.emit("setAdvancedOptions",jsonArray,onAckSetVideoResolutionChange);
      mEnxUtilityManager.d(EnxConstant.LogId,"setAdvanceOptionChange:");

    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Asks for the current advanced options. The reply goes to OnGetAdvancedOptions.
   */
  protected void getVideoResolutionChange() {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during startRecording");
      return;
    }
     mSocket.emit("getAdvancedOptions",onAckGetVideoResolutionChange);
      mEnxUtilityManager.d(EnxConstant.LogId,"getVideoResolutionChange:");
  }

  /**
   * Each breakout room method sends its argument as is and routes the reply to its own ack field.
   */
  protected void requestForCreateBreakOutRoom(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("create-breakout-room",jsonObject,onAckCreateBreakoutRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"requestForCreateBreakOutRoom:");
  }

  protected void requestForCreateAndInviteBreakOutRoom(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("create-invite-breakout-room",jsonObject,onAckCreateAndInviteBreakoutRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"requestForCreateBreakOutRoom:");
  }

  /**
   * Only jsonObject is sent on join-breakout-room.
   */
  protected void requestForJoinBreakOutRoom(JSONObject jsonObject,JSONObject jsonObjectOptions) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("join-breakout-room",jsonObject,onAckJoinBreakoutRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"requestForCreateBreakOutRoom:");
  }

  /**
   * The room id is sent as a bare string.
   */
  protected void requestRejectBreakOutRoom(String roomId) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("reject-breakout-room",roomId,onAckRejectBreakoutRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"requestForRejectBreakOutRoom:");
  }

  protected void requestForinviteToBreakOutRoom(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("invite-breakout-room",jsonObject,onAckInviteBreakoutRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"requestForCreateBreakOutRoom:");
  }

  /**
   * Sends "muteRoom" like requestForMuteRoom, but the reply goes to
   * onAcknowledgePauseBreakoutRoom.
   */
  protected void requestForPause(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("muteRoom",jsonObject,onAckPauseBreakoutRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"requestForCreateBreakOutRoom:");
  }

  /**
   * Sends "unMuteRoom" like requestForUnMuteRoom, but the reply goes to
   * onAcknowledgeResumeBreakoutRoom.
   */
  protected void requestForResume(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("unMuteRoom",jsonObject,onAckResumeBreakoutRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"requestForCreateBreakOutRoom:");
  }

  protected void requestForMuteRoom(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("muteRoom",jsonObject,onAckMuteRoomForBreakoutRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"requestForCreateBreakOutRoom:");
  }

  protected void requestForUnMuteRoom(JSONObject jsonObject) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("unMuteRoom",jsonObject,onAckUnMuteRoomForBreakoutRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"requestForCreateBreakOutRoom:");
  }

  /**
   * The client id is sent as a bare string. The reply goes to onAcknowledgeUserAllowed.
   */
  protected void approveAwaitedUser(String clientId) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("user-allowed",clientId,onAckUserAllowed);
    mEnxUtilityManager.d(EnxConstant.LogId,"approveAwaitedUser:");
  }

  /**
   * Same shape as approveAwaitedUser, but on user-denied.
   */
  protected void denyAwaitedUser(String clientId) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("user-denied",clientId,onAckUserDenied);
    mEnxUtilityManager.d(EnxConstant.LogId,"denyAwaitedUser:");
  }

  /**
   * Sends the room id as a bare string on "createToken". The reply goes to
   * onAckCreateTokenForAsideRoom.
   */
  protected void createTokenForAsideRoom(String mixedRoomId) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("createToken",mixedRoomId,onAckCreateTokenForAsideRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"onAckCreateTokenForAsideRoom:");
  }

  /**
   * The reply goes to onAcknowledgeRoomSwitched. The server's own notice arrives separately on
   * "roomSwitched".
   */
  protected void switchRoomMode(String mode) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("switchRoomMode",mode,onAckSwitchedRoom);
    mEnxUtilityManager.d(EnxConstant.LogId,"switchRoom:");
  }

   /**
    * Logs an error-level event under the fixed category "socket-event". The meta object is built
    * from the code, message and any extras.
    */
   private void reportErrorEventLogs(String statusCode, String eventType, String msg, Object... extras){
     JSONObject errorEventMeta = EnxUtils.getEventMeta(statusCode, msg, extras);
    mEnxUtilityManager.eventLogging("socket-event", EnxUtilityManager.LogsLavel.ERROR, eventType, errorEventMeta);
  }
  /**
   * Success counterpart of reportErrorEventLogs, under the same "socket-event" category.
   */
  private void reportSuccessEventLogs(String statusCode, String eventType, String msg, Object... extras){

     JSONObject successEventMeta = EnxUtils.getSuccessEventMeta(statusCode, msg, extras);
    mEnxUtilityManager.eventLogging("socket-event", EnxUtilityManager.LogsLavel.SUCCESS, eventType, successEventMeta);

  }

  /**
   * The client id is sent as a bare string on "stopAllSharing".
   */
  protected void stopAllSharing(String clientId) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("stopAllSharing",clientId,onAcknowledgeStoppedAllShare);
    mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeStoppedAllShare");
  }

  /**
   * Emits "screenShareOverRide", a different name from the inbound "shareOverride" notice handled
   * by overrideScreenShare.
   */
  protected void overrideScreenSharing(String clientId) {
    if (mSocket==null){
      mEnxUtilityManager.d(EnxConstant.LogId,"Socket is not initialized during requestForCreateBreakOutRoom");
      return;
    }
    mSocket.emit("screenShareOverRide",clientId,onAcknowledgeOverrideScreenShare);
    mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeOverrideScreenShare");
  }


}
