/*
 * Exercises the moderator-only jobs over the test server: recording, live recording, streaming,
 * floor control in a lecture room, screen share, canvas and annotation. Each test joins a
 * moderator and a participant to one room and registers the matching observer on both. It then
 * reads callbacks with next, so every expected event is taken before a later one of the same name.
 * Several tests first try a job while the room lacks the feature, then enable it and join fresh
 * clients. allowCapture and shareConnected step in where the library waits on the capture prompt
 * or on the separate share connection.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.webrtc.PeerConnection;

import pelvania.annotations.EnxAnnotationsView;

public class ModerationJobsTest extends Conference {
    /**
     * Acknowledgements and error events carry their code under different keys. errorCode is
     * preferred when present, and result is used otherwise. A first argument with neither key
     * makes getInt throw, which fails the test.
     */
    private static int code(Object[] call) throws Exception {
        JSONObject json = (JSONObject) call[0];
        return json.has("errorCode") ? json.getInt("errorCode") : json.getInt("result");
    }

    @Test
    public void recordsTheRoom() throws Exception {
        String roomId = server.createRoom("group");
        Client unpaid = joined(roomId, "unpaid", "moderator", false);
        // Attempted before enableFeature, so this is expected to fail with 1170. The other tests
        // expect the same code whenever a feature is not yet enabled.
        unpaid.room.startRecord();
        assertEquals(1170, code(unpaid.next("onEventError")));
        server.enableFeature(roomId, "recording");
        Client mod = joined(roomId, "mod", "moderator", false);
        Client bob = joined(roomId, "bob", "participant", false);
        mod.room.setRecordingObserver((EnxRecordingObserver) mod.observer);
        bob.room.setRecordingObserver((EnxRecordingObserver) bob.observer);
        // A participant asking to record is refused with 5007. The moderator's request below is
        // acknowledged with 0.
        bob.room.startRecord();
        assertEquals(5007, code(bob.next("onEventError")));
        mod.room.startRecord();
        assertEquals(0, code(mod.next("onStartRecordingEvent")));
        // Both clients receive the room-wide recording notice, the requester included, and both
        // receive the off notice after the stop.
        mod.next("onRoomRecordingOn");
        bob.next("onRoomRecordingOn");
        mod.room.stopRecord();
        assertEquals(0, code(mod.next("onStopRecordingEvent")));
        mod.next("onRoomRecordingOff");
        bob.next("onRoomRecordingOff");
    }

    @Test
    public void recordsTheRoomLive() throws Exception {
        String roomId = server.createRoom("group");
        Client mod = joined(roomId, "mod", "moderator", false);
        Client bob = joined(roomId, "bob", "participant", false);
        mod.room.setLiveRecordingObserver((EnxLiveRecordingObserver) mod.observer);
        bob.room.setLiveRecordingObserver((EnxLiveRecordingObserver) bob.observer);
        // Stopping a live recording that was never started is refused with 5140.
        mod.room.stopLiveRecording();
        assertEquals(5140, code(mod.next("onEventError")));
        mod.room.startLiveRecording(new JSONObject("{\"urlDetails\":{\"url\":\"https://localhost/view\"}}"));
        // The live-recording acknowledgement nests its code under status.resultCode rather than
        // result or errorCode, so the code helper cannot read it.
        assertEquals(0, ((JSONObject) mod.next("onACKStartLiveRecording")[0]).getJSONObject("status").getInt("resultCode"));
        assertEquals("room-live-recording-on", ((JSONObject) bob.next("onLiveRecordingNotification")[0]).getString("type"));
        // The moderator gets the same on notice as bob, and it is taken here before the stop.
        mod.next("onLiveRecordingNotification");
        mod.room.stopLiveRecording();
        assertEquals(0, ((JSONObject) mod.next("onACKStopLiveRecording")[0]).getJSONObject("status").getInt("resultCode"));
        assertEquals("room-live-recording-off", ((JSONObject) bob.next("onLiveRecordingNotification")[0]).getString("type"));
    }

    @Test
    public void streamsTheRoomLive() throws Exception {
        String roomId = server.createRoom("group");
        Client mod = joined(roomId, "mod", "moderator", false);
        Client bob = joined(roomId, "bob", "participant", false);
        mod.room.setLiveStreamingObserver((EnxLiveStreamingObserver) mod.observer);
        bob.room.setLiveStreamingObserver((EnxLiveStreamingObserver) bob.observer);
        // One config holds both an RTMP target and a view URL, and it is passed to the stop and
        // start calls alike.
        JSONObject config = new JSONObject("{\"rtmpDetails\":{\"rtmpUrl\":\"rtmp://localhost/live\"},"
                + "\"urlDetails\":{\"url\":\"https://localhost/view\"}}");
        // A stop sent before any start is refused with 5124.
        mod.room.stopStreaming(config);
        assertEquals(5124, code(mod.next("onEventError")));
        mod.room.startStreaming(config);
        assertEquals(0, code(mod.next("onAckStartStreaming")));
        assertEquals("streaming-started", ((JSONObject) bob.next("onStreamingNotification")[0]).getString("type"));
        mod.room.stopStreaming(config);
        assertEquals(0, code(mod.next("onAckStopStreaming")));
        assertEquals("streaming-stopped", ((JSONObject) bob.next("onStreamingNotification")[0]).getString("type"));
    }

    /** A lecture room with a moderator and a participant, both watching the chair control. */
    private static Client[] lecture() throws Exception {
        String roomId = server.createRoom("lecture");
        // Audio and video are enabled so that a participant given the floor can publish; the floor
        // tests expect onPublishedStream after each grant or accepted invite.
        server.enableFeature(roomId, "audio_video");
        Client mod = joined(roomId, "mod", "moderator", false);
        Client bob = joined(roomId, "bob", "participant", false);
        mod.room.setChairControlObserver((EnxChairControlObserver) mod.observer);
        bob.room.setChairControlObserver((EnxChairControlObserver) bob.observer);
        return new Client[]{mod, bob};
    }

    @Test
    public void controlsTheFloorOnRequest() throws Exception {
        Client[] c = lecture();
        Client mod = c[0], bob = c[1];
        // The moderator's grant, release and deny calls all take bob's client id.
        String bobId = bob.room.getClientId();
        mod.room.requestFloor();
        // A moderator asking for the floor is refused with 5003.
        assertEquals(5003, code(mod.next("onEventError")));
        bob.room.requestFloor();
        assertEquals(0, code(bob.next("onFloorRequested")));
        assertEquals(bobId, ((JSONObject) mod.next("onFloorRequestReceived")[0]).getString("clientId"));
        // A second request while bob's first is still pending is refused with 5042.
        bob.room.requestFloor();
        assertEquals(5042, code(bob.next("onEventError")));
        mod.room.grantFloor(bobId);
        assertEquals(0, code(mod.next("onProcessFloorRequested")));
        // Bob's grant callback carries 1708, and the release and deny below carry 1712 and 1709.
        // The moderator's own acknowledgements carry 0 each time.
        assertEquals(1708, code(bob.next("onGrantedFloorRequest")));
        // Being granted the floor makes bob's client publish its local stream.
        bob.next("onPublishedStream");
        // A third participant requests and then cancels, so the moderator sees a cancellation
        // between bob's grant and release.
        Client paul = joined(mod.room.getRoomId(), "paul", "participant", false);
        paul.room.setChairControlObserver((EnxChairControlObserver) paul.observer);
        paul.room.requestFloor();
        paul.next("onFloorRequested");
        mod.next("onFloorRequestReceived");
        paul.room.cancelFloor();
        assertEquals(0, code(paul.next("onFloorCancelled")));
        mod.next("onCancelledFloorRequest");
        mod.room.releaseFloor(bobId);
        assertEquals(0, code(mod.next("onProcessFloorRequested")));
        assertEquals(1712, code(bob.next("onReleasedFloorRequest")));

        // After the release bob can request again. This round ends in a denial.
        bob.room.requestFloor();
        bob.next("onFloorRequested");
        mod.next("onFloorRequestReceived");
        mod.room.denyFloor(bobId);
        assertEquals(0, code(mod.next("onProcessFloorRequested")));
        assertEquals(1709, code(bob.next("onDeniedFloorRequest")));

        // Third round: bob is granted again and then ends the floor himself, which the moderator
        // sees as onFinishedFloorRequest.
        bob.room.requestFloor();
        bob.next("onFloorRequested");
        mod.next("onFloorRequestReceived");
        mod.room.grantFloor(bobId);
        bob.next("onGrantedFloorRequest");
        bob.room.finishFloor();
        assertEquals(0, code(bob.next("onFloorFinished")));
        mod.next("onFinishedFloorRequest");
    }

    @Test
    public void invitesToTheFloor() throws Exception {
        Client[] c = lecture();
        Client mod = c[0], bob = c[1];
        String bobId = bob.room.getClientId();
        bob.room.inviteToFloor(mod.room.getClientId());
        // A participant inviting the moderator to the floor is refused with 5006.
        assertEquals(5006, code(bob.next("onEventError")));
        mod.room.inviteToFloor(bobId);
        assertEquals(0, code(mod.next("onACKInviteToFloorRequested")));
        bob.next("onInvitedForFloorAccess");
        // rejectInviteFloor and acceptInviteFloorRequest take the invited client's own id, here
        // bob's.
        bob.room.rejectInviteFloor(bobId);
        mod.next("onRejectedInviteFloor");

        mod.room.inviteToFloor(bobId);
        bob.next("onInvitedForFloorAccess");
        mod.room.cancelFloorInvite(bobId);
        // Cancelling a pending invite is acknowledged through the same onProcessFloorRequested
        // callback as grant and release.
        assertEquals(0, code(mod.next("onProcessFloorRequested")));
        bob.next("onCanceledFloorInvite");

        mod.room.inviteToFloor(bobId);
        bob.next("onInvitedForFloorAccess");
        bob.room.acceptInviteFloorRequest(bobId);
        // Accepting puts bob on the floor, so he is granted and publishes just as after a direct
        // grant.
        assertEquals(bobId, ((JSONObject) mod.next("onAcceptedFloorInvite")[0]).getString("clientId"));
        bob.next("onGrantedFloorRequest");
        bob.next("onPublishedStream");
    }

    /** Answers the screen-capture request that the client's activity started, as the user allowing it. */
    private static void allowCapture(Client client) {
        ShadowActivity activity = shadowOf(client.activity);
        // The capture request may start after the share call returns, so the shadow activity is
        // polled until it has recorded one.
        await("the screen-capture request", () -> activity.peekNextStartedActivityForResult() != null);
        // Feeds RESULT_OK back against the intent that was started, with an empty Intent as the
        // result data, which the activity handles as the user accepting.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    }

    /** Waits until the connection that carries the client's share or canvas is connected. */
    private static void shareConnected(Client client) throws Exception {
        // pc_local_canvas is private to EnxRoom, so it is read by reflection. The test depends on
        // that field name and type.
        Field field = EnxRoom.class.getDeclaredField("pc_local_canvas");
        field.setAccessible(true);
        PeerConnection connection = (PeerConnection) field.get(client.room);
        // Waiting for the ICE state to reach CONNECTED lets later calls run against a live
        // connection rather than one still negotiating.
        await("the share connected", () -> connection.iceConnectionState() == PeerConnection.IceConnectionState.CONNECTED);
    }

    @Test
    public void sharesTheScreen() throws Exception {
        String roomId = server.createRoom(Map.of("mode", "group", "screen_share_override", true));
        server.enableFeature(roomId, "audio_video");
        Client unpaid = joined(roomId, "unpaid", "moderator", false);
        // Attempted before share and canvas are enabled, so it is refused with 1170.
        unpaid.room.startScreenShare();
        assertEquals(1170, code(unpaid.next("onEventError")));
        server.enableFeature(roomId, "share");
        server.enableFeature(roomId, "canvas");
        Client mod = joined(roomId, "mod", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", false);
        mod.room.setScreenShareObserver((EnxScreenShareObserver) mod.observer);
        bob.room.setScreenShareObserver((EnxScreenShareObserver) bob.observer);
        bob.room.startScreenShare();
        allowCapture(bob);
        assertEquals(0, code(bob.next("onStartScreenShareACK")));
        // The stream handed to the moderator is kept so the stop notice can be checked to carry
        // the same object.
        EnxStream share = (EnxStream) mod.next("onScreenSharedStarted")[0];
        shareConnected(bob);
        bob.room.startAnnotation(bob.local);
        // Starting annotation while the screen is shared is refused with 5103.
        assertEquals(5103, code(bob.next("onEventError")));
        bob.room.publish(bob.local);
        // The share's connection reports the local stream published as the camera's does.
        assertSame(bob.local, bob.next("onPublishedStream")[0]);
        assertSame(bob.local, bob.next("onPublishedStream")[0]);
        bob.room.stopScreenShare();
        assertEquals(0, code(bob.next("onStoppedScreenShareACK")));
        assertSame(share, mod.next("onScreenSharedStopped")[0]);

        bob.room.startScreenShare();
        allowCapture(bob);
        bob.next("onStartScreenShareACK");
        mod.next("onScreenSharedStarted");
        // The moderator starts while bob is still sharing. Bob's share is stopped first, seen as
        // bob's stop acknowledgement and the moderator's stop notice, and only then does the
        // moderator's capture prompt appear.
        mod.room.startScreenShare();
        bob.next("onStoppedScreenShareACK");
        mod.next("onScreenSharedStopped");
        allowCapture(mod);
        assertEquals(0, code(mod.next("onStartScreenShareACK")));
        bob.next("onScreenSharedStarted");

        bob.room.stopAllSharing();
        // A participant stopping all sharing is refused with 5097. The moderator can do it, and
        // his own share stops with it.
        assertEquals(5097, code(bob.next("onEventError")));
        mod.room.stopAllSharing();
        assertEquals(0, code(mod.next("onStopAllSharingACK")));
        mod.next("onStoppedScreenShareACK");
        bob.next("onScreenSharedStopped");
    }

    @Test
    public void streamsAViewAsCanvas() throws Exception {
        String roomId = server.createRoom("group");
        server.enableFeature(roomId, "audio_video");
        Client unpaid = joined(roomId, "unpaid", "moderator", false);
        // A one-element array lets the anonymous view count its draws, since a local captured by
        // an inner class must be effectively final.
        int[] draws = {0};
        View board = new View(unpaid.activity) {
            @Override
            public void draw(Canvas canvas) {
                draws[0]++;
                super.draw(canvas);
            }
        };
        // Laid out at 320 by 240 so the view has a non-zero size to draw.
        board.layout(0, 0, 320, 240);
        unpaid.room.startCanvas(board);
        // The canvas feature is not yet enabled, so this start is refused with 1170.
        assertEquals(1170, code(unpaid.next("onEventError")));
        server.enableFeature(roomId, "canvas");
        Client mod = joined(roomId, "mod", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", false);
        mod.room.setCanvasObserver((EnxCanvasObserver) mod.observer);
        bob.room.setCanvasObserver((EnxCanvasObserver) bob.observer);
        bob.room.startCanvas(board);
        assertEquals(0, code(bob.next("onStartCanvasAck")));
        EnxStream canvas = (EnxStream) mod.next("onCanvasStarted")[0];
        shareConnected(bob);
        bob.room.startCanvas(board);
        // Starting a second canvas while one is running is refused with 5105.
        assertEquals(5105, code(bob.next("onEventError")));
        bob.room.stopCanvas();
        assertEquals(0, code(bob.next("onStoppedCanvasAck")));
        assertSame(canvas, mod.next("onCanvasStopped")[0]);
        // The view is no longer snapshot once the canvas is stopped (a snapshot is taken every 3 s).
        int drawn = draws[0];
        // Sleeping past one 3 s period and then draining the main looper gives any pending
        // snapshot the chance to run. An unchanged count shows that none did.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(drawn, draws[0]);
    }

    @Test
    public void annotatesAStream() throws Exception {
        String roomId = server.createRoom("group");
        server.enableFeature(roomId, "audio_video");
        server.enableFeature(roomId, "canvas");
        Client mod = joined(roomId, "mod", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", true);
        mod.room.setAnnotationObserver((EnxAnnotationObserver) mod.observer);
        bob.room.setAnnotationObserver((EnxAnnotationObserver) bob.observer);
        // Annotation draws over the player view, so bob's local stream needs a renderer attached
        // before annotation starts.
        bob.local.attachRenderer(new EnxPlayerView(bob.activity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true));
        bob.room.startAnnotation(null);
        // A null stream is refused with 5108.
        assertEquals(5108, code(bob.next("onEventError")));
        bob.room.startAnnotation(bob.local);
        // Starting annotation also asks for screen capture, and the prompt is answered the same
        // way as for a share.
        allowCapture(bob);
        assertEquals(0, code(bob.next("onStartAnnotationAck")));
        EnxStream annotation = (EnxStream) mod.next("onAnnotationStarted")[0];
        // The annotation toolbar is added as its own window, so it is looked for among the shadow
        // window manager's views rather than in the activity's hierarchy.
        ShadowWindowManagerImpl windows = Shadow.extract(bob.activity.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof EnxAnnotationBar));
        // While annotating, the annotations layer is the top child of bob's player view. After
        // stopping it is gone, and so is the toolbar window.
        assertTrue(layer(bob.local.mEnxPlayerView) instanceof EnxAnnotationsView);
        bob.room.stopAnnotations();
        assertEquals(0, code(bob.next("onStoppedAnnotationAck")));
        assertSame(annotation, mod.next("onAnnotationStopped")[0]);
        assertFalse(windows.getViews().stream().anyMatch(v -> v instanceof EnxAnnotationBar));
        assertFalse(layer(bob.local.mEnxPlayerView) instanceof EnxAnnotationsView);

        // After annotation stops, a canvas started on the same client still succeeds, so nothing
        // left over from the annotation blocks it.
        mod.room.setCanvasObserver((EnxCanvasObserver) mod.observer);
        bob.room.setCanvasObserver((EnxCanvasObserver) bob.observer);
        View board = new View(bob.activity);
        board.layout(0, 0, 320, 240);
        bob.room.startCanvas(board);
        assertEquals(0, code(bob.next("onStartCanvasAck")));
        mod.next("onCanvasStarted");
    }

    /** The top child of a player view. */
    private static View layer(EnxPlayerView view) {
        // Takes the last child, which is drawn on top. An empty view gives index -1, where
        // getChildAt returns null, so the instanceof checks above are then false.
        return view.getChildAt(view.getChildCount() - 1);
    }
}
