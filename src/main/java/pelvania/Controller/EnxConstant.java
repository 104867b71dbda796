/*
 * Holds state for the whole process: the current log id, the newest frame of the published view,
 * and a table of event entries filled once when the class loads. LogId and latestFramePng are
 * plain static fields that any class may overwrite. CUSTOM_EVENTS is final as a reference, but its
 * content is built in the static block below.
 */
package pelvania.Controller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values shared by the room's classes.
 */
public class EnxConstant {
    /**
     * The logId of the last decoded token. Log lines, event entries and client logs carry it.
     */
    public static String LogId;

    /**
     * The newest capture of the published view as PNG, replaced every second while facial
     * expressions run.
     */
    public static byte[] latestFramePng;

    /**
     * One entry per event name that the room, stream and signaling report. EnxEventHandler sends
     * the entry as the event of each posted log; a name without an entry is posted without one.
     */
    public static final JSONObject CUSTOM_EVENTS = new JSONObject();

    static {
        // Each name maps to an entry of the form {"name": name}, for example "event_ice_failed" to
        // {"name":"event_ice_failed"}. The spellings are the lookup keys and must stay exactly as
        // they are.
        String[] names = {"event_audio_device_access_success", "event_connection_lost",
                "event_file_downlod_failed", "event_file_downlod_success", "event_file_shared_failed",
                "event_file_shared_success", "event_ice_failed", "event_make_outbound_call_failed",
                "event_make_outbound_call_state", "event_make_outbound_call_success",
                "event_media_access_denied", "event_media_access_success", "event_mute_self_audio_failed",
                "event_mute_self_audio_success", "event_mute_self_video_failed",
                "event_mute_self_video_success", "event_network_changes", "event_reconnect_socket_success",
                "event_room_connection_failed", "event_room_connection_success",
                "event_room_disconnection_failed", "event_room_disconnection_success",
                "event_room_mute_failed", "event_room_mute_success", "event_room_reconnection_failed",
                "event_room_reconnection_success", "event_room_unmute_failed", "event_room_unmute_success",
                "event_send_data_failed", "event_send_message_failed", "event_set_local_description",
                "event_set_remote_description", "event_socket_connect_failed",
                "event_socket_connect_success", "event_start_annotation_failed",
                "event_start_annotation_success", "event_start_canvas_failed", "event_start_canvas_success",
                "event_start_recording_failed", "event_start_recording_success",
                "event_start_screenshare_failed", "event_start_screenshare_success",
                "event_stop_annotation_failed", "event_stop_canvas_failed", "event_stop_recording_failed",
                "event_stop_recording_success", "event_stop_screenshare_failed",
                "event_stop_screenshare_success", "event_stream_publish_failed",
                "event_stream_publish_success", "event_stream_subscribe_failed",
                "event_stream_subscribe_success", "event_stream_unpublish_failed",
                "event_stream_unpublish_success", "event_stream_unsubscribe_failed",
                "event_stream_unsubscribe_success", "event_unmute_self_audio_failed",
                "event_unmute_self_audio_success", "event_unmute_self_video_failed",
                "event_unmute_self_video_success", "event_video_device_access_success"};
        // A failure stops the loop, so the names after it get no entry and are then posted without
        // an event.
        try {
            for (String name : names) {
                // Each name gets a fresh object, so changing one entry leaves the others
                // untouched.
                CUSTOM_EVENTS.put(name, new JSONObject().put("name", name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
