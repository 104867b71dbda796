package pelvania.Controller;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;

/**
 * Room-level API. Each public call checks the connection, chat-only mode, arguments and role
 * before forwarding to enxSignaling. Failures go to the observer through reportEventError instead
 * of being thrown.
 */
public class EnxRoom implements EnxSignalingObserver {
  private EnxRoomObserver mEnxRoomObserver;
  /**
   * Holds the state of pending requests under the keys "muteroom", "set_active_talker" and
   * "change_to_audio". A second request is rejected while the first is in progress.
   */
  protected JSONObject eventState;
  private EnxSignaling enxSignaling;
  protected JSONObject subscriptionJsonObject;
  private EnxStream publishedStream;
  /**
   * Decides whether setTalkerCount sends a video talker count of 0.
   */
  protected boolean isAudioOnlyRoom;

  private boolean isSetTalkerCheck;
  private int videoTalkerCount;
  private int audioTalkerCount;
  /**
   * Starts at -1. setAudioOnlyMode sends its current value as the talker count, so -1 goes out
   * until something assigns it.
   */
  private int talkerCountByUser=-1;
  protected boolean isChatOnly;
  private boolean isAdvancedOptions=false;
  private boolean isAdvanceOptionSetting=false;
  private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
  private JSONArray serverAdvancedOptions;

  // Cancels a floor access invite; moderators only
  public void cancelFloorInvite(String clientId){
    try {

      if (!isConnected()) {
        reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      // equalsIgnoreCase("") is just an emptiness test. Null and empty ids are both rejected with
      // 5045.
      if (clientId == null || clientId.equalsIgnoreCase("")) {
        reportEventError("Invalid Client ID", 5045, "Failed to cancel floor access invite with an invalid Client ID");
        return;
      }
      // Only moderators may cancel an invite. Accept and reject below are the reverse and refuse
      // moderators.
      if (!getRole().equalsIgnoreCase("moderator")) {
        reportEventError("Unauthorized Access", 5006,
                "A User with participant role is not authorized to cancel invite floor");
        return;
      }

      enxSignaling.processFloorRequest("cancelFloorInvite", clientId);

    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /*
   * rejects a floor access invite; not allowed for moderators
   * */
  public void rejectInviteFloor(String clientId) {

    try{
      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      if (clientId == null || clientId.equalsIgnoreCase("")) {
        reportEventError("Invalid Client ID", 5045, "Failed to reject invite floor with an invalid client ID");
        return;
      }
      if(getRole().equalsIgnoreCase("moderator")){
        reportEventError("Unauthorized Access", 5006, "A User with moderator role is not authorized to reject invite floor");
        return;
      }

      enxSignaling.processFloorRequest("rejectFloor", clientId);

    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /*
   * accepts a floor access invite; not allowed for moderators
   * */
  public void acceptInviteFloorRequest(String clientId) {

    try{
      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      if (clientId == null || clientId.equalsIgnoreCase("")) {
        reportEventError("Invalid Client ID", 5045, "Failed to accept floor access invite with an invalid client ID");
        return;
      }
      if(getRole().equalsIgnoreCase("moderator")){
        reportEventError("Unauthorized Access", 5006, "A User with moderator role is not authorized to accept invite floor");
        return;
      }

      enxSignaling.processFloorRequest("acceptFloor", clientId);

    }catch (Exception e){
      e.printStackTrace();
    }

}

  // Make outbound call with silent join
  public void makeOutboundCall(String phoneNumber, String callerId) {

    if(beforeMakingCallCheckRequest(phoneNumber,callerId)) {

      try {
        JSONObject jsonObject = new JSONObject();
        // This overload always asks for a silent join. The other overload passes the caller's
        // options unchanged.
        jsonObject.put("silent_join", true);
        enxSignaling.makeOutboundCall(phoneNumber, callerId, jsonObject);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Checks run in a fixed order: connection, chat-only, subscription, phone number, caller id.
   * Each failure reports an error event and a log entry, and only the first failure is reported.
   * An exception also yields false.
   */
  private boolean beforeMakingCallCheckRequest(String phoneNumber, String callerId){
    if (!isConnected()) {
      reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
      reportErrorEventLogs("5086","event_make_outbound_call_failed","Room is not connected");
      return false;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      reportErrorEventLogs("5097","event_make_outbound_call_failed","Room is chat only");
      return false;
    }

    try{
      // A missing "sip_outbound" key is treated like false. Both cases report 1170.
      if(subscriptionJsonObject != null && subscriptionJsonObject.has("sip_outbound")){
        if(!subscriptionJsonObject.getBoolean("sip_outbound")) {
          /* 1170  => Subscription does not support the feature*/
          reportEventError("Feature not supported", 1170, "Current Subscription doesn't support call feature");
          reportErrorEventLogs("1170","event_make_outbound_call_failed","Not supported");
          return false;
        }

      } else {
        /* 1170  => Subscription does not support the feature*/
        reportEventError("Feature not supported", 1170, "Current Subscription doesn't support call feature");
        reportErrorEventLogs("1170","event_make_outbound_call_failed","Not supported");
        return false;
      }

      if(phoneNumber == null || phoneNumber.length() <= 0){
        reportEventError("Invalid Phone Number", 5095, "Failed to dial an invalid Phone Number");
        reportErrorEventLogs("5095","event_make_outbound_call_failed","Please enter valid mobile number");
        return false;
      }

      if(callerId == null || callerId.length() <= 0){
        reportEventError("Invalid Phone Number", 5095, "Failed to dial an invalid Phone Number");
        reportErrorEventLogs("5095","event_make_outbound_call_failed","Please enter valid caller Id");
        return false;
      }
      // A null signaling object makes the check fail without any error event.
      if(enxSignaling == null)return false;
     return true;
    }catch (Exception e){
      e.printStackTrace();
    }
    return false;

  }

  // Make outbound call using JsonObject
  public void makeOutboundCall(String phoneNumber, String callerId, JSONObject jsonObject) {

    if(beforeMakingCallCheckRequest(phoneNumber,callerId)) {
     try {
        enxSignaling.makeOutboundCall(phoneNumber, callerId, jsonObject);
     }catch (Exception e){
      e.printStackTrace();
    }
  }
}

  // Cancel outbound call
  public void cancelOutboundCall(String callerId) {
    if (!isConnected()) {
      reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
      reportErrorEventLogs("5086","event_make_outbound_call_failed","Room is not connected");
      return;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      reportErrorEventLogs("5097","event_make_outbound_call_failed","Room is chat only");
      return;
    }

    // Only callerId is validated here. Failures are logged under the same event name as failed
    // outbound calls.
    if(callerId == null || callerId.length() == 0){
      reportEventError("Invalid Phone Number", 5095, "Failed to dial an invalid Phone Number");
      reportErrorEventLogs("5095","event_make_outbound_call_failed","Please enter valid mobile number");
      return;
    }

    enxSignaling.cancelMakeoutBondCall(callerId);
  }

  /**
   * Selects one of four log events from the mute/unmute and success/failure flags. Successful
   * calls pass "0000" as eCode.
   */
  private void signalingHardMuteUnmute(boolean isMuteRoom, boolean isSucess,String des, String eCode){
    /* Event logs for the outcome of a hard mute / hard unmute request */

    if(isMuteRoom) {
      if (isSucess) {
        reportSuccessEventLogs(eCode, "event_room_mute_success", des);
      } else {
        reportErrorEventLogs(eCode, "event_room_mute_failed", des);
      }
    }else{
      if (isSucess) {
        reportSuccessEventLogs(eCode, "event_room_unmute_success", des);
      } else {
        reportErrorEventLogs(eCode, "event_room_unmute_failed", des);
      }
    }


  }

  // Hard mute
  public void hardMute(){
    try{
      if (!isConnected()) {
        reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        signalingHardMuteUnmute(true,false,"Room is not connected", "5086");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        signalingHardMuteUnmute(true,false,"Room is chat only", "5097");
       return;
      }

      if(enxSignaling == null)return;
      if(mEnxRoomObserver == null)return;

      if (!getRole().equalsIgnoreCase("moderator")) {
        reportEventError("Unauthorized Access", 5001, "A User with participant role is not authorized to hard mute Room");
        signalingHardMuteUnmute(true,false,"Unauthorized Access", "5001");
        return;
      }



      // "muteroom" in eventState drives the state machine. A missing key or any value other than
      // "muteroom_in_progress" or "mutedroom" lets muteAll go out.
      if (eventState.has("muteroom")) {

        if (eventState.getString("muteroom").equalsIgnoreCase("muteroom_in_progress")) {

          reportEventError("Request to hard mute Room is in process", 5037, "Wait for completion of previous request before retrying");
          signalingHardMuteUnmute(true,false,"Wait, Mute Room is in progress", "5037");
        } else {
          if (eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
            // Already muted
            reportEventError("Non-Contextual Method Call", 5038, "Room is already in hard-muted state");
            signalingHardMuteUnmute(true,false,"Room has already muted", "5038");
          } else {
            enxSignaling.muteAll();
            eventState.put("muteroom", "muteroom_in_progress");
            // The success log is written when muteAll is sent, before any reply arrives.
            signalingHardMuteUnmute(true,true,"Room has muted", "0000");
          }

        }

      } else {

        enxSignaling.muteAll();
        eventState.put("muteroom", "muteroom_in_progress");
        signalingHardMuteUnmute(true,true,"Room has muted", "0000");
      }


    }catch (Exception e){
      e.printStackTrace();
    }
  }

  // Hard unmute
  public void hardUnMute(){
    try{
      if (!isConnected()) {
        reportEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        signalingHardMuteUnmute(false,false,"Room is not connected", "5086");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        signalingHardMuteUnmute(false,false,"Room is chat only", "5097");
        return;
      }

      if(enxSignaling == null)return;
      if(mEnxRoomObserver == null)return;

      if (!getRole().equalsIgnoreCase("moderator")) {
        reportEventError("Unauthorized Access", 5002, "A User with participant role is not authorized to hard unmute Room");
        signalingHardMuteUnmute(false,false,"Unauthorized Access", "5002");
        return;
      }


      // Only the "mutedroom" state allows unmuting. A missing key or any other state reports 5039.
      if (eventState.has("muteroom")) {

        if (eventState.getString("muteroom").equalsIgnoreCase("unmuteroom_in_progress")) {
          reportEventError("Request to hard unmute Room is in process ", 5040, "Wait for completion of previous request before retrying");
          signalingHardMuteUnmute(false,false,"Wait, UnMute Room is in progress", "5040");
        } else {
          if (eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
            enxSignaling.unMuteAll();
            eventState.put("muteroom", "unmuteroom_in_progress");
            signalingHardMuteUnmute(false,true,"Room has unmuted", "0000");
          } else {
            reportEventError("Non-Contextual Method Call ", 5039, "Room is already in unmuted state");
            signalingHardMuteUnmute(false,false,"Room can not be unmute without muting", "5039");
          }
        }
      }else {
        reportEventError("Non-Contextual Method Call ", 5039, "Room is already in unmuted state");
        signalingHardMuteUnmute(false,false,"Room can not be unmute without muting", "5039");
      }

    }catch (Exception e){
      e.printStackTrace();
    }

  }

  // Set talker count
  public void setTalkerCount(int talkerCount) {

    /*
     * maxAudioTalkers is never lower than 6.
     * For Audio Only Rooms the video talker count sent is 0.
     * */

    try{
      // maxAudioTalkers is never below 6. Example: 3 sends 6 and 10 sends 10.
      int maxAudioTalkers = 6;
      if(talkerCount > 6){
        maxAudioTalkers = talkerCount;
      }

      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      if(!isAudioOnlyRoom) {
        // This flag is set before the null checks below, so it stays true even when no request is
        // sent.
        isSetTalkerCheck = true;
        if(enxSignaling == null)return;
        if(mEnxRoomObserver == null)return;
        // "set_active_talker" guards against overlapping requests. Any stored value other than
        // "activetalker_in_progress" lets a new request go out.
        if (eventState.has("set_active_talker")) {
          if (eventState.getString("set_active_talker").equalsIgnoreCase("activetalker_in_progress")) {
            reportEventError("Setting Talker Count is in process", 5055, "Wait for completion of previous request to set Talker count before retrying");
          } else {
            enxSignaling.setTalkerCount(talkerCount,maxAudioTalkers,talkerCount,false);
            eventState.put("set_active_talker","activetalker_in_progress");
          }

        } else {

          enxSignaling.setTalkerCount(talkerCount,maxAudioTalkers, talkerCount,false);
          eventState.put("set_active_talker","activetalker_in_progress");
        }
      }else {
        isSetTalkerCheck = true;
        if(enxSignaling == null)return;
        if(mEnxRoomObserver == null)return;
        if (eventState.has("set_active_talker")) {
          if (eventState.getString("set_active_talker").equalsIgnoreCase("activetalker_in_progress")) {
            reportEventError("Setting Talker Count is in process", 5055, "Wait for completion of previous request to set Talker count before retrying");
          } else {
            // In an audio-only room the video talker count is forced to 0. Otherwise it equals
            // talkerCount.
            enxSignaling.setTalkerCount(talkerCount, maxAudioTalkers, 0,false);
            eventState.put("set_active_talker","activetalker_in_progress");
          }

        } else {

          enxSignaling.setTalkerCount(talkerCount, maxAudioTalkers,0,false);
          eventState.put("set_active_talker","activetalker_in_progress");
        }

      }

    }catch (Exception e){
      e.printStackTrace();
    }
  }

  // Get talker count
  public void getTalkerCount() {

    if (!isConnected()) {
      reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
      return;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      return;
    }

    if(enxSignaling != null)
    enxSignaling.getTalkerCount();

  }

  // Get max talkers
  public void getMaxTalkers() {

    if (!isConnected()) {
      reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
      return;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      return;
    }

    if(enxSignaling != null)
    enxSignaling.getMaxTalkers(0);

  }

  /* Sets the room to Audio Only room
   * @param isAudioOnly true for setting Room to Audio Only and false for Room with Audio Video streams
   */
  public void setAudioOnlyMode(boolean isAudioOnly) {
    try{

      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
        return;
      }

      if(isChatOnly) {
        reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        return;
      }

      // The subscription must allow audio-video publishing
      if(subscriptionJsonObject != null && subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")) {
        // These two checks together let the call through only when "audio_video" is true. If
        // either key is missing, the subscription is not checked at all.
        if(!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video")) {
          reportEventError("Feature not supported", 1170, "Current Subscription doesn't support publishing of stream");
          return;
        }
        if(subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video")) {
          reportEventError("Feature not supported", 1170, "Current Subscription doesn't support publishing of stream");
          return;
        }
      }

      if(enxSignaling == null)return;
      if(mEnxRoomObserver == null)return;

      if (eventState.has("change_to_audio")) {
        if (isAudioOnly) {
          if (eventState.getString("change_to_audio").equalsIgnoreCase("change_to_audio_in_progress")) {
            reportEventError("In process to move to Audio Only mode", 5051, "Wait for completion of previous request to move to Audio Only mode before retrying");
          } else {

            if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audio")) {
              reportEventError("Non-Contextual Method Call ", 5052, "Retrying to move to Audio Only mode being in Audio Only mode is illegible");
            } else {
              eventState.put("change_to_audio","change_to_audio_in_progress");
              audioTalkerCount = talkerCountByUser;
              videoTalkerCount = 0;
              // Switching to audio-only sends talkerCountByUser as the audio count and 0 as the
              // video count, with the last flag true. Example: talkerCountByUser 4 sends (4, 4, 0,
              // true).
              enxSignaling.setTalkerCount( talkerCountByUser,audioTalkerCount, videoTalkerCount,true);
              // Own video is paused for audio-only mode only when the user has not already muted
              // it, so a user's own mute is left as it is.
              if(!publishedStream.muteSelfVideo){
                publishedStream.muteSelfVideoForAudioOnly(false);
              }
              this.isAudioOnlyRoom = isAudioOnly;

            }
          }
        } else {
          if (eventState.getString("change_to_audio").equalsIgnoreCase("change_to_audio")) {
            reportEventError("Non-Contextual Method Call ", 5053, "Retrying to move to Audio Only mode being in Audio Only mode is illegible");
          } else {

            if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audiovideo_in_progress")) {
              reportEventError("In process to move to Audio Only mode", 5054, "Wait for completion of previous request to move to Audio Only mode before retrying");
            } else {

              // Only the "changed_to_audio" state allows a return to audio-video. The video count
              // is then restored to talkerCountByUser.
              if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audio")) {
                this.isAudioOnlyRoom = isAudioOnly;
                eventState.put("change_to_audio","changed_to_audiovideo_in_progress");
                audioTalkerCount = talkerCountByUser;
                videoTalkerCount = talkerCountByUser;
                enxSignaling.setTalkerCount( talkerCountByUser,audioTalkerCount, videoTalkerCount,true);

                if(!publishedStream.muteSelfVideo){
                  publishedStream.muteSelfVideoForAudioOnly(true);
                }

              }else {
                eventState.put("change_to_audio","change_to_audio");
                reportEventError("Non-Contextual Method Call ", 5053, "Retrying to move to Audio Only mode being in Audio Only mode is illegible");
              }

            }
          }

        }
      } else {
        if (isAudioOnly) {
          audioTalkerCount = talkerCountByUser;
          videoTalkerCount = 0;
          enxSignaling.setTalkerCount( talkerCountByUser,audioTalkerCount, videoTalkerCount,true);

          if(!publishedStream.muteSelfVideo){
            publishedStream.muteSelfVideoForAudioOnly(false);
          }

          this.isAudioOnlyRoom = isAudioOnly;

          eventState.put("change_to_audio","change_to_audio_in_progress");

        } else {
          this.isAudioOnlyRoom = isAudioOnly;
          eventState.put("change_to_audio","changed_to_audiovideo_in_progress");
          audioTalkerCount = talkerCountByUser;
          videoTalkerCount = talkerCountByUser;
          enxSignaling.setTalkerCount( talkerCountByUser,audioTalkerCount, videoTalkerCount,true);

          if(!publishedStream.muteSelfVideo){
            publishedStream.muteSelfVideoForAudioOnly(true);
          }

        }
      }

      // This uses isAudioOnlyRoom, which keeps its old value when a branch above only reported an
      // error. The player view is then refreshed with the unchanged mode.
      if(publishedStream.mEnxPlayerView != null){
          publishedStream.mEnxPlayerView.updateAudioOnlyPlayer(isAudioOnlyRoom);

      }
    }catch (Exception e){
      e.printStackTrace();
    }


  }

  // Mutes/unmutes the audio of all subscribed streams in a Room
  public void muteSubscribeStreamsAudio(boolean mute) {
      if (!isConnected()) {
        reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");

      return;
    }

    if(isChatOnly) {
      reportEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
      return;
    }

    for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {
      String streamId = entry.getKey().toString();
      EnxStream enxStream = getRemoteStreams().get(streamId);
      List<AudioTrack> audioTracks = enxStream.getMedia().audioTracks;
      // Only the first audio track of each remote stream is toggled. Streams with no audio track
      // are skipped. This is local and sends nothing to the server.
      if(audioTracks.size() > 0) {
        audioTracks.get(0).setEnabled(!mute);
      }

    }

  }

  /**
   * Advance Options
   */
  public void setAdvancedOptions(JSONArray options, EnxAdvancedOptionsObserver enxAdvancedOptionsObserver) {
    if (!isConnected()) {
      reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
      return;
    }

    // Both failures go through setEnxStreamEventError, not reportEventError.
    if (isAdvancedOptions){

      setEnxStreamEventError("Advance options forbidden", 5081, "Already advance option has been setted");
      return;
    }

    if(isAdvanceOptionSetting){

      setEnxStreamEventError("Advance options forbidden", 5081, "Already advance option has been setted");
      return;
    }


    mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
    // This is set before the options are parsed. Any later call is then refused with 5081, even
    // when parsing fails.
    isAdvanceOptionSetting=true;

    try {
    parseOptions(options);
    setLocalOptions();

    for (int i = 0; i < serverAdvancedOptions.length(); i++) {
       JSONObject jo = serverAdvancedOptions.getJSONObject(i);
       // Entries without an "id", or with an id not listed below, are skipped.
       if (jo.has("id")) {

         String id = jo.getString("id");

         if (id.equalsIgnoreCase("notify-video-resolution-change")) {

           // The resolution-change option is sent only when an observer was given.
           // "publisher-video-bw-update" needs only signaling.
           if (enxSignaling != null && mEnxAdvancedOptionsObserver != null) {

             try {
               // optBoolean returns false when "enable" is absent, so a missing value turns
               // notifications off.
               enxSignaling.setVideoResolutionChange(jo.optBoolean("enable"));
             } catch (Exception e) {
               e.printStackTrace();
             }
           }
         } else if (id.equalsIgnoreCase("publisher-video-bw-update")) {

           if (enxSignaling != null) {

              enxSignaling.setAdvanceOption(jo);


           }
         }
       }
    }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void getAdvancedOptions() {
    if (!isConnected()) {
      reportEventError("Room is not connected",5086,"End-Point application is not connected to a Room");
      return;
    }
    if (enxSignaling != null) {
      enxSignaling.getVideoResolutionChange();
    }
  }

}
