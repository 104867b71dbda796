/*
 * Robolectric tests that drive real rooms through the Conference base class: breakout rooms with
 * invitations, pause and resume, aside rooms, dial-out, voice activity detection on fed audio
 * frames, facial expression results from a WebView bridge, screenshots, background video,
 * reconnect after network loss, and advanced options. Each test makes rooms with room, joins
 * clients with joined or app, and takes callbacks in order with next, which is given the expected
 * observer method's name and returns its arguments for the test to index. Failures are checked by
 * the errorCode that onEventError carries.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.enablex.vad.EnxVadConfig;
import com.enablex.vad.EnxVadObserver;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.webrtc.VideoTrack;

/** Breakout and aside rooms, dial-out and the device-side jobs (J22 to J30). */
public class BreakoutAndDeviceJobsTest extends Conference {
    /**
     * Create options shared by the breakout tests: one room for two participants, audio without
     * video; the forced test adds force_join.
     */
    private static final String BREAKOUT = "{\"participants\":2,\"audio\":true,\"video\":false,\"max_rooms\":1}";

    /** A client whose room reports breakout and pause events to its observer. */
    private static Client breakoutClient(String roomId, String name, String role) throws Exception {
        // Casting client.observer to each observer interface requires the harness observer to
        // implement all of them.
        Client client = joined(roomId, name, role, true);
        client.room.setBreakoutRoomObserver((EnxBreakoutRoomObserver) client.observer);
        client.room.setmEnxRemoteStreamMediaObserver((EnxRemoteStreamMediaObserver) client.observer);
        return client;
    }

    private static JSONObject json(Object[] args, int index) {
        // Picks one callback argument; a wrong index or type fails with a cast exception.
        return (JSONObject) args[index];
    }

    @Test
    public void aParticipantJoinsAnInvitedBreakoutRoomAndComesBack() throws Exception {
        String roomId = room("group");
        Client alice = breakoutClient(roomId, "alice", "moderator");
        Client bob = breakoutClient(roomId, "bob", "participant");
        // The acknowledgement lists the ids of the new breakout rooms; with max_rooms 1 the test
        // takes the first.
        alice.room.createBreakOutRoom(new JSONObject(BREAKOUT));
        String breakoutId = json(alice.next("onAckCreateBreakOutRoom"), 0).getJSONArray("rooms").getString(0);
        alice.room.inviteToBreakOutRoom(new JSONObject().put("room_id", breakoutId)
                .put("clients", new JSONArray().put(bob.room.getClientId())));
        assertEquals(0, json(alice.next("onAckInviteBreakOutRoom"), 0).getInt("result"));
        assertEquals(breakoutId, json(bob.next("onInvitationForBreakoutRoom"), 0).getString("room_id"));

        // Bob pauses the parent room before he joins, and alice sees onUserPaused with his
        // clientId under data.
        bob.room.pauseParentRoom();
        assertEquals(0, json(bob.next("onAckPause"), 0).getInt("result"));
        assertEquals(bob.room.getClientId(), json(alice.next("onUserPaused"), 0).getJSONObject("data").getString("clientId"));
        // The join names role and room id; the second object asks for audio without video.
        bob.room.joinBreakOutRoom(new JSONObject().put("role", "participant").put("room_id", breakoutId),
                new JSONObject("{\"audio\":true,\"video\":false}"));
        assertEquals(breakoutId, ((EnxRoom) bob.next("onConnectedBreakoutRoom")[0]).getRoomId());
        // Argument 1, not 0, carries the client that joined.
        assertEquals(bob.room.getClientId(), json(alice.next("onUserJoinedBreakoutRoom"), 1).getString("clientId"));

        // Clearing the session disconnects bob from the breakout room and then resumes the parent
        // room, in that callback order.
        bob.room.clearAllBreakOutSession();
        bob.next("onDisconnectedBreakoutRoom");
        assertEquals(0, json(bob.next("onAckResume"), 0).getInt("result"));
        alice.next("onUserResumed");
        // Alice then sees bob leave, and afterwards the breakout room destroyed.
        assertEquals(bob.room.getClientId(), json(alice.next("onUserDisconnectedFromBreakoutRoom"), 1).getString("clientId"));
        assertEquals(breakoutId, json(alice.next("onDestroyedBreakoutRoom"), 0).getString("room_id"));
        // A second clear, with no breakout session left, is still answered by onAckResume.
        bob.room.clearAllBreakOutSession();
        bob.next("onAckResume");
    }

    @Test
    public void aForcedInvitationJoinsAndTheModeratorDestroysTheSession() throws Exception {
        String roomId = room("group");
        Client alice = breakoutClient(roomId, "alice", "moderator");
        Client bob = breakoutClient(roomId, "bob", "participant");
        // With force_join, bob does not accept anything: he gets onBreakoutroomjoining naming
        // alice as requestor, then pauses and connects on his own.
        alice.room.createAndInviteBreakoutRoom(new JSONObject(BREAKOUT).put("force_join", true));
        String breakoutId = json(alice.next("onAckCreateAndInviteBreakOutRoom"), 0).getJSONArray("rooms").getString(0);
        assertEquals(alice.room.getClientId(), json(bob.next("onBreakoutroomjoining"), 0).getString("requestor"));
        bob.next("onAckPause");
        bob.next("onConnectedBreakoutRoom");
        alice.next("onUserJoinedBreakoutRoom");

        // Alice joins as moderator, and bob then subscribes to her stream in the breakout room.
        alice.room.joinBreakOutRoom(new JSONObject().put("role", "moderator").put("room_id", breakoutId),
                new JSONObject("{\"audio\":true,\"video\":false}"));
        alice.next("onConnectedBreakoutRoom");
        bob.next("onSubscribedStream");
        // Destroying all sessions disconnects both clients before alice is told the room is gone.
        alice.room.destroyAllBreakOutSession();
        alice.next("onDisconnectedBreakoutRoom");
        bob.next("onDisconnectedBreakoutRoom");
        assertEquals(breakoutId, json(alice.next("onDestroyedBreakoutRoom"), 0).getString("room_id"));

        bob.room.destroyAllBreakOutSession();
        // Bob, a participant, gets error 5003 from the same call.
        assertEquals(5003, json(bob.next("onEventError"), 0).getInt("errorCode"));
    }

    @Test
    public void anInvitationIsRejectedAndTheRoomIsMuted() throws Exception {
        String roomId = room("group");
        Client alice = breakoutClient(roomId, "alice", "moderator");
        Client bob = breakoutClient(roomId, "bob", "participant");
        alice.room.createBreakOutRoom(new JSONObject(BREAKOUT));
        String breakoutId = json(alice.next("onAckCreateBreakOutRoom"), 0).getJSONArray("rooms").getString(0);
        alice.room.inviteToBreakOutRoom(new JSONObject().put("room_id", breakoutId)
                .put("clients", new JSONArray().put(bob.room.getClientId())));
        bob.next("onInvitationForBreakoutRoom");
        // Rejecting is acknowledged to bob with result 0, and alice learns which client rejected.
        bob.room.rejectBreakOutRoom(breakoutId);
        assertEquals(0, json(bob.next("onAckRejectBreakOutRoom"), 0).getInt("result"));
        assertEquals(bob.room.getClientId(), json(alice.next("onBreakoutRoomInviteRejected"), 0).getString("clientId"));

        // Muting and unmuting the room are each acknowledged with result 0.
        bob.room.muteRoom(new JSONObject("{\"audio\":true,\"video\":true}"));
        assertEquals(0, json(bob.next("onAckMuteRoom"), 0).getInt("result"));
        bob.room.unmuteRoom(new JSONObject("{\"audio\":false,\"video\":false}"));
        assertEquals(0, json(bob.next("onAckUnmuteRoom"), 0).getInt("result"));
    }

    @Test
    public void breakoutRoomsAreRefusedInLectureMode() throws Exception {
        Client alice = breakoutClient(room("lecture"), "alice", "moderator");
        alice.room.createBreakOutRoom(new JSONObject(BREAKOUT));
        // The same create options in a lecture room fail with 5067.
        assertEquals(5067, json(alice.next("onEventError"), 0).getInt("errorCode"));
    }

    @Test
    public void aModeratorJoinsAnAsideRoomAndLeavesIt() throws Exception {
        // The aside room is a second group room that only bob joins.
        String asideId = room("group");
        Client alice = joined(room("group"), "alice", "moderator", true);
        Client bob = joined(asideId, "bob", "participant", true);
        alice.room.joinAsideRoom(asideId, (EnxAsideRoomObserver) alice.observer);
        // The EnxRoom handed to onJoinedAsideRoom has the aside room's id, not that of alice.room.
        EnxRoom aside = (EnxRoom) alice.next("onJoinedAsideRoom")[0];
        assertEquals(asideId, aside.getRoomId());
        assertEquals("alice", json(bob.next("onUserConnected"), 0).getString("name"));
        bob.next("onStreamAdded");
        published(aside);
        // Disconnecting the aside room ends only alice's presence there; bob sees her leave.
        aside.disconnect();
        alice.next("onDisconnectedAsideRoom");
        assertEquals("alice", json(bob.next("onUserDisConnected"), 0).getString("name"));

        // A null room id is refused with 5128.
        alice.room.joinAsideRoom(null, (EnxAsideRoomObserver) alice.observer);
        assertEquals(5128, json(alice.next("onEventError"), 0).getInt("errorCode"));
    }

    @Test
    public void aCallIsDialledOutAndCancelled() throws Exception {
        String roomId = room("group");
        // Outbound calls need the sip_outbound feature on the room; bob's room below lacks it and
        // gets 1170.
        server.enableFeature(roomId, "sip_outbound");
        Client alice = joined(roomId, "alice", "moderator", false);
        alice.room.setOutBoundCallObserver((EnxOutBoundCallObserver) alice.observer);
        alice.room.makeOutboundCall("+15550100", "+15550199");
        assertEquals("+15550100", json(alice.next("onOutBoundCallInitiated"), 0).getString("number"));
        // The dial states arrive in the order Initiated, Ringing, Connected, and Disconnected
        // after the cancel.
        assertEquals(EnxRoom.EnxOutBoundCallState.Initiated, alice.next("onDialStateEvents")[0]);
        assertEquals(EnxRoom.EnxOutBoundCallState.Ringing, alice.next("onDialStateEvents")[0]);
        assertEquals(EnxRoom.EnxOutBoundCallState.Connected, alice.next("onDialStateEvents")[0]);
        alice.room.cancelOutboundCall("+15550100");
        assertEquals(0, json(alice.next("onOutBoundCallCancel"), 0).getInt("result"));
        assertEquals(EnxRoom.EnxOutBoundCallState.Disconnected, alice.next("onDialStateEvents")[0]);

        Client bob = joined(room("group"), "bob", "moderator", false);
        bob.room.makeOutboundCall("+15550100", "+15550199");
        assertEquals(1170, json(bob.next("onEventError"), 0).getInt("errorCode"));
    }

    @Test
    public void theRecorderFramesReachTheVadObserver() throws Exception {
        BlockingQueue<short[]> frames = new LinkedBlockingQueue<>();
        // Replaces the recorder's source: each read blocks until a frame is queued and then copies
        // it in, so the test decides exactly which samples the detector sees.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    short[] frame = frames.take();
                    System.arraycopy(frame, 0, data, offset, frame.length);
                    return frame.length;
                } catch (InterruptedException e) {
                    // An interrupted read returns no samples.
                    return 0;
                }
            }
        });
        try {
            Client alice = joined(room("group"), "alice", "moderator", false);
            alice.room.setVadObserver((EnxVadObserver) alice.observer);
            alice.room.publish(alice.local);
            alice.next("onPublishedStream");
            feed(frames, 550, 0);
            assertEquals("Too much Noise, Mute your audio", json(alice.next("onNoiseDetected"), 0).getString("msg"));

            alice.local.muteSelfAudio(true);
            // 160 samples at 16 kHz make 10 ms frames, so 500 ms of voice or silence is 50 frames.
            alice.room.updateVadConfig(EnxVadConfig.newBuilder().setSampleRate(EnxVadConfig.SampleRate.SAMPLE_RATE_16K)
                    .setFrameSize(EnxVadConfig.FrameSize.FRAME_SIZE_160).setMode(EnxVadConfig.Mode.NORMAL)
                    .setSilenceDurationMillis(500).setVoiceDurationMillis(500).build());
            // 130 frames of amplitude 600 last 1.3 s, well past the 500 ms voice duration, while
            // audio is muted.
            feed(frames, 130, 600);
            assertEquals("Audio is muted, Please unmute", json(alice.next("onSpeechDetected"), 0).getString("msg"));
        } finally {
            // Runs even after a failure, so the recorder thread is not left blocked in take.
            feed(frames, 1, -1);
            await("the recorder to stop", frames::isEmpty);
        }
    }

    /** Queues frames of 160 samples of the given amplitude; a negative one ends the recorder. */
    private static void feed(BlockingQueue<short[]> frames, int count, int amplitude) {
        for (int i = 0; i < count; i++) {
            // A negative amplitude gives an empty frame, so the source returns 0 samples; fill on
            // an empty array changes nothing.
            short[] frame = new short[amplitude < 0 ? 0 : 160];
            java.util.Arrays.fill(frame, (short) amplitude);
            frames.add(frame);
        }
    }

    @Test
    public void thePagesFaceResultsReachTheFacialExpressionObserver() throws Exception {
        String roomId = room("group");
        // The morphcast feature must be enabled; bob's room without it gets 1170.
        server.enableFeature(roomId, "morphcast");
        Client alice = joined(roomId, "alice", "moderator", true);
        alice.local.setEnxFacialExpressionObserver((EnxFacialExpressionObserver) alice.observer, alice.activity);
        alice.local.enableFaceEmotion(true);
        Fragment[] page = new Fragment[1];
        // Waits until the fragment tagged morphous-fragment and its WebView exist.
        await("the face page", () -> (page[0] = alice.activity.getSupportFragmentManager()
                .findFragmentByTag("morphous-fragment")) != null && page[0].getView() != null);
        WebView web = (WebView) page[0].getView();
        // Robolectric loads no page, so the test calls onPageFinished itself; the client then
        // starts the expression detection by loading a javascript: URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:startFacialExpression()", shadowOf(web).getLastLoadedUrl());
        // The object registered under the name Android is the bridge that the page would call.
        EnxFacialExpression.WebInterface bridge = (EnxFacialExpression.WebInterface) shadowOf(web).getJavascriptInterface("Android");
        // Only the enabled feature, Emotion, is requested.
        assertEquals("[\"Emotion\"]", bridge.getFeatures());
        await("a captured frame", () -> !bridge.getFrame().isEmpty());
        // The Age result is not passed on, so the next callback carries the Emotion result, with
        // its fields next to feature.
        bridge.onFacialExpression("Age", "{\"age\":30}");
        bridge.onFacialExpression("Emotion", "{\"dominant\":\"happy\"}");
        JSONObject result = json(alice.next("onFacialExpression"), 0);
        assertEquals("Emotion", result.getString("feature"));
        assertEquals("happy", result.getString("dominant"));

        Client bob = joined(room("group"), "bob", "moderator", true);
        bob.local.enableFaceEmotion(true);
        assertEquals(1170, json(bob.next("onEventError"), 0).getInt("errorCode"));
    }

    @Test
    public void aPlayerCapturesItsFrameUnlessTheVideoIsMuted() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", true);
        alice.room.subscribe((EnxStream) alice.next("onStreamAdded")[0]);
        EnxStream stream = (EnxStream) alice.next("onSubscribedStream")[0];
        // The player appears some time after the subscription, hence the wait.
        await("bob's player", () -> alice.room.getPlayer(bob.room.getClientId()) != null);
        EnxPlayerView player = alice.room.getPlayer(bob.room.getClientId());
        player.captureScreenShot((EnxScreenShotObserver) alice.observer);
        assertNotNull(alice.next("OnCapturedView")[0]);

        bob.local.muteSelfVideo(true);
        // Moving the main looper on by 500 ms lets the mute reach alice's side before the track is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await("bob's video to stop", () -> !stream.getMedia().videoTracks.get(0).enabled());
        player.captureScreenShot((EnxScreenShotObserver) alice.observer);
        // Capturing while the remote video is off gives an onEventError with desc instead of a
        // bitmap.
        assertEquals("Video has muted so you can not take screenshot", json(alice.next("onEventError"), 0).getString("desc"));
    }

    @Test
    public void theAppLifecycleStopsAndRestartsTheLocalVideo() throws Exception {
        Client alice = joined(room("group"), "alice", "moderator", true);
        VideoTrack track = alice.local.getMedia().videoTracks.get(0);
        // The process lifecycle is driven by hand; the first ON_START moves it to started so that
        // ON_STOP is a valid step, and each event then turns the local video track off or on.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(track.enabled());
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(track.enabled());
    }

    @Test
    public void backgroundStopsTheVideoBothWaysAndForegroundRestartsIt() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", true);
        alice.room.subscribe((EnxStream) alice.next("onStreamAdded")[0]);
        VideoTrack bobVideo = ((EnxStream) alice.next("onSubscribedStream")[0]).getMedia().videoTracks.get(0);
        await("bob's player", () -> alice.room.getPlayer(bob.room.getClientId()) != null);
        // Backgrounding with both flags true mutes alice's video toward bob and also disables
        // bob's video in alice's subscription; foregrounding undoes both.
        alice.room.stopVideoTracksOnApplicationBackground(true, true);
        assertEquals(alice.room.getClientId(), json(bob.next("onRemoteStreamVideoMute"), 0).getString("clientId"));
        await("bob's video to stop", () -> !bobVideo.enabled());
        alice.room.startVideoTracksOnApplicationForeground(true, true);
        assertEquals(alice.room.getClientId(), json(bob.next("onRemoteStreamVideoUnMute"), 0).getString("clientId"));
        await("bob's video to start", bobVideo::enabled);
    }

    @Test
    public void aRoomRejoinsWithItsClientIdWhenTheNetworkComesBack() throws Exception {
        String roomId = room("group");
        Client bob = joined(roomId, "bob", "participant", false);
        // Reconnect options are given at join; bob, who joined without them, observes alice coming
        // back.
        Client alice = new Client(server.mintToken(roomId, "alice", "moderator"), "{\"audio\":true,\"video\":true,\"data\":true}",
                "{\"allow_reconnect\":true,\"number_of_attempts\":3,\"timeout_interval\":15}");
        alice.next("onRoomConnected");
        alice.room.publish(alice.local);
        alice.next("onPublishedStream");
        alice.room.setReconnectObserver((EnxReconnectObserver) alice.observer);
        alice.room.setNetworkChangeObserver((EnxNetworkObserever) alice.observer);
        String clientId = alice.room.getClientId();
        assertEquals(clientId, json(bob.next("onUserConnected"), 0).getString("clientId"));

        ConnectivityManager manager = (ConnectivityManager) alice.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current Wi-Fi info is kept so it can be restored later.
        NetworkInfo wifi = manager.getActiveNetworkInfo();
        // A disconnected Wi-Fi network as the active one triggers onConnectionInterrupted with
        // 5073.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(5073, json(alice.next("onConnectionInterrupted"), 0).getInt("errorCode"));
        network(wifi);
        assertEquals("Reconnecting", alice.next("onReconnect")[0]);
        // Argument 1 is the room metadata, whose id is the room id; the client id is unchanged,
        // bob sees alice connect again, and her stream is published once more.
        assertEquals(roomId, json(alice.next("onUserReconnectSuccess"), 1).getString("id"));
        assertEquals(clientId, alice.room.getClientId());
        assertEquals(clientId, json(bob.next("onUserConnected"), 0).getString("clientId"));
        alice.next("onPublishedStream");
    }

    @Test
    public void advancedOptionsGivenAtJoinAreKeptAndBatteryUpdatesReported() throws Exception {
        String roomId = room("group");
        // Two options given at join; the battery updates option is confirmed when the stream is
        // published.
        JSONArray options = new JSONArray("[{\"id\":\"battery_updates\",\"enable\":true},"
                + "{\"id\":\"notify-video-resolution-change\",\"enable\":true}]");
        Client alice = app(true, server.mintToken(roomId, "alice", "moderator"), options);
        alice.room.publish(alice.local);
        assertEquals("Battery updates event enabled", json(alice.next("onAdvancedOptionsUpdate"), 0).getString("msg"));
        alice.room.getAdvancedOptions();
        // The stored options come back in the reverse order of the array given at join.
        JSONArray kept = json(alice.next("onGetAdvancedOptions"), 0).getJSONArray("options");
        assertEquals("notify-video-resolution-change", kept.getJSONObject(0).getString("id"));
        assertEquals("battery_updates", kept.getJSONObject(1).getString("id"));
        // The system broadcast for a connected charger becomes an onAdvancedOptionsUpdate saying
        // Charger connected.
        alice.activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals("Charger connected", json(alice.next("onAdvancedOptionsUpdate"), 0).getString("msg"));

        // Setting options again after join options were given fails with 5081.
        alice.room.setAdvancedOptions(options, (EnxAdvancedOptionsObserver) alice.observer);
        assertEquals(5081, json(alice.next("onEventError"), 0).getInt("errorCode"));
    }

    @Test
    public void advancedOptionsSetInTheRoomReachTheServer() throws Exception {
        Client alice = app(false, server.mintToken(room("group"), "alice", "moderator"), null);
        // With no advanced observer at construction, options set later are still acknowledged and
        // stored as enabled.
        alice.room.setAdvancedOptions(new JSONArray("[{\"id\":\"notify-video-resolution-change\",\"enable\":true}]"),
                (EnxAdvancedOptionsObserver) alice.observer);
        assertEquals("notify-video-resolution-change", json(alice.next("onAdvancedOptionsUpdate"), 0).getString("id"));
        alice.room.getAdvancedOptions();
        assertTrue(json(alice.next("onGetAdvancedOptions"), 0).getJSONArray("options").getJSONObject(0).getBoolean("enable"));
    }

    /**
     * An app that builds EnxRtc with or without the advanced-options observer and joins with the
     * given options; a harness client whose own join failed lends it its activity and observer.
     */
    private static Client app(boolean advancedObserver, String token, JSONArray options) throws Exception {
        // The invalid token makes this client fail with onRoomError, so only its activity and
        // observer are used, for the new EnxRtc.
        Client app = new Client("not a token");
        app.next("onRoomError");
        EnxRtc rtc = advancedObserver
                ? new EnxRtc(app.activity, (EnxRoomObserver) app.observer, (EnxStreamObserver) app.observer,
                        (EnxAdvancedOptionsObserver) app.observer)
                : new EnxRtc(app.activity, (EnxRoomObserver) app.observer, (EnxStreamObserver) app.observer);
        // joinRoom returns the local stream, kept in app.local so the tests can publish it.
        app.local = rtc.joinRoom(token, new JSONObject("{\"audio\":true,\"video\":true,\"data\":true}"), new JSONObject(), options);
        app.next("onRoomConnected");
        return app;
    }

    /** Makes the given network the device's active one, as the system announces it. */
    private static void network(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the shadow's active network, then sends CONNECTIVITY_ACTION, the action the
        // receiver from EnxUtilityManager.start listens for.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
