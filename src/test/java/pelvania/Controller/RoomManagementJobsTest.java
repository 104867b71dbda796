/*
 * Covers the room-wide jobs run once clients are connected: role switching, locking, dropping and
 * destroying, knock rooms, mode switching, pinning and spotlight, talker views and counts, stats
 * and receive quality, audio devices and the proximity sensor, log upload, event posting, usage
 * and media modes. Each test builds its own room on the shared test server and reads callbacks
 * with next. error(...) reads the code of a refusal. Calls paired inside beforeTheServerAnswers
 * are expected to give one refusal and one acknowledgement.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Room management: roles, room control, layout, talkers, stats, devices, logs, usage and media modes. */
public class RoomManagementJobsTest extends Conference {
    /**
     * Acknowledgements here put their code under result in the first argument. getInt throws when
     * the key is missing, which fails the test.
     */
    private static int result(Object[] call) throws Exception {
        return ((JSONObject) call[0]).getInt("result");
    }

    @Test
    public void switchingARoleTellsBothSides() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", false);
        Client bob = joined(roomId, "bob", "participant", false);
        // Switching hands the moderator role to bob. Both sides hear onUserRoleChanged, whose
        // moderator.new names the new holder.
        alice.room.switchUserRole(bob.room.getClientId());
        assertEquals(0, result(alice.next("onSwitchedUserRole")));
        JSONObject moderator = ((JSONObject) bob.next("onUserRoleChanged")[0]).getJSONObject("moderator");
        assertEquals(bob.room.getClientId(), moderator.getString("new"));
        alice.next("onUserRoleChanged");
        // getRole on both clients is polled until the two roles have swapped.
        await("roles switched", () -> "moderator".equals(bob.room.getRole()) && "participant".equals(alice.room.getRole()));
        // alice is now a participant, so the same call is refused with 5085.
        alice.room.switchUserRole(bob.room.getClientId());
        assertEquals(5085, error(alice));
    }

    @Test
    public void lockingDroppingAndExtendingTheRoom() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", false);
        Client bob = joined(roomId, "bob", "participant", false);
        alice.room.setLockRoomManagementObserver((EnxLockRoomManagementObserver) alice.observer);
        bob.room.setLockRoomManagementObserver((EnxLockRoomManagementObserver) bob.observer);
        alice.room.lockRoom();
        assertEquals(0, result(alice.next("onAckLockRoom")));
        bob.next("onLockedRoom");
        bob.room.unLockRoom();
        // A participant trying to unlock is refused with 5115, while the moderator's unlock
        // succeeds and bob is told.
        assertEquals(5115, error(bob));
        alice.room.unLockRoom();
        assertEquals(0, result(alice.next("onAckUnLockRoom")));
        bob.next("onUnLockedRoom");
        alice.room.extendConferenceDuration();
        assertEquals(10, ((JSONObject) alice.next("onConferencessExtended")[0]).getInt("extendedTime"));
        // dropUser takes a list of client ids. Bob is told the room disconnected, while alice sees
        // a user leave.
        alice.room.dropUser(Collections.singletonList(bob.room.getClientId()));
        assertEquals(0, result(alice.next("onAckDropUser")));
        bob.next("onRoomDisConnected");
        alice.next("onUserDisConnected");
    }

    @Test
    public void destroyingTheRoomDisconnectsEveryone() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", false);
        Client bob = joined(roomId, "bob", "participant", false);
        // destroy ends the room for everyone, including the moderator who called it.
        alice.room.destroy();
        assertEquals(0, result(alice.next("onAckDestroy")));
        bob.next("onRoomDisConnected");
        alice.next("onRoomDisConnected");
    }

    @Test
    public void aKnockRoomWaitsForTheModerator() throws Exception {
        // knock is set when the room is created, so joining participants wait in onRoomAwaited
        // until a moderator approves or denies them.
        String roomId = server.createRoom(Map.of("mode", "group", "knock", true));
        server.enableFeature(roomId, "audio_video");
        Client alice = joined(roomId, "alice", "moderator", false);
        Client bob = new Client(server.mintToken(roomId, "bob", "participant"));
        bob.next("onRoomAwaited");
        // The id used for approval is read from the moderator's onUserAwaited notice, under
        // user.clientId.
        String bobId = ((JSONObject) alice.next("onUserAwaited")[0]).getJSONObject("user").getString("clientId");
        alice.room.approveAwaitedUser(bobId);
        assertEquals(0, result(alice.next("onAckForApproveAwaitedUser")));
        bob.next("onRoomConnected");
        alice.next("onUserConnected");
        Client carol = new Client(server.mintToken(roomId, "carol", "participant"));
        carol.next("onRoomAwaited");
        String carolId = ((JSONObject) alice.next("onUserAwaited")[0]).getJSONObject("user").getString("clientId");
        alice.room.denyAwaitedUser(carolId);
        assertEquals(0, result(alice.next("onAckForDenyAwaitedUser")));
        // A denied participant is disconnected.
        carol.next("onRoomDisConnected");
        alice.room.approveAwaitedUser(carolId);
        // Approving carol after she was denied is answered through the approval acknowledgement
        // with result 4105, not through an error event.
        assertEquals(4105, result(alice.next("onAckForApproveAwaitedUser")));
    }

    @Test
    public void switchingTheRoomModeTellsEveryone() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", false);
        Client bob = joined(roomId, "bob", "participant", false);
        alice.room.setEnxSwitchRoomObserver((EnxSwitchRoomObserver) alice.observer);
        bob.room.setEnxSwitchRoomObserver((EnxSwitchRoomObserver) bob.observer);
        alice.room.switchRoomMode("lecture");
        assertEquals(0, result(alice.next("onAckSwitchedRoom")));
        // Bob's getMode is checked straight after the notice, without waiting, and alice's own
        // client gets the mode notice too.
        assertEquals("lecture", ((JSONObject) bob.next("onRoomModeSwitched")[0]).getString("mode"));
        alice.next("onRoomModeSwitched");
        assertEquals("lecture", bob.room.getMode());
        bob.room.switchRoomMode("group");
        // A participant switching the mode is refused with 5003.
        assertEquals(5003, error(bob));
    }

    /** A moderator whose room shows its talkers as views, with bob and carol publishing. */
    private static Client[] talkersShownAsViews(String roomId) throws Exception {
        // The second JSON has the audio, video and data shape that initLocalStream takes. The
        // third sets activeviews to view and turns on playerConfiguration.pinned, which the
        // pinning and layout tests depend on.
        Client alice = new Client(server.mintToken(roomId, "alice", "moderator"), "{\"audio\":true,\"video\":true,\"data\":true}",
                "{\"activeviews\":\"view\",\"playerConfiguration\":{\"pinned\":true}}");
        alice.next("onRoomConnected");
        alice.room.setActiveTalkerViewObserver((EnxActiveTalkerViewObserver) alice.observer);
        alice.room.setActiveTalkerLeaderObserver((EnxActiveTalkerLeaderObserver) alice.observer);
        Client bob = joined(roomId, "bob", "participant", true);
        Client carol = joined(roomId, "carol", "participant", true);
        // Each stream notice is subscribed as it arrives; the order does not matter, because
        // players for both talkers are awaited below.
        alice.room.subscribe((EnxStream) alice.next("onStreamAdded")[0]);
        alice.room.subscribe((EnxStream) alice.next("onStreamAdded")[0]);
        await("both talkers shown", () -> alice.room.getPlayer(bob.room.getClientId()) != null
                && alice.room.getPlayer(carol.room.getClientId()) != null);
        return new Client[]{alice, bob, carol};
    }

    @Test
    public void pinningAndSpotlightReachTheRoomAndThePinnedView() throws Exception {
        Client[] c = talkersShownAsViews(room("group"));
        Client alice = c[0], bob = c[1], carol = c[2];
        String carolId = carol.room.getClientId();
        alice.room.pinUsers(List.of(carolId));
        assertEquals("add", ((JSONObject) alice.next("onAckPinUsers")[0]).getString("request"));
        assertEquals(carolId, ((JSONObject) bob.next("onPinnedUsers")[0]).getJSONArray("clientIds").getString(0));
        // Pinning puts carol's player into a parent that then holds one child. Unpinning empties
        // that parent again.
        await("carol's view pinned", () -> alice.room.getPlayer(carolId).parent.getChildCount() == 1);
        alice.room.unpinUsers(List.of(carolId));
        alice.next("onAckUnpinUsers");
        await("carol's view unpinned", () -> alice.room.getPlayer(carolId).parent.getChildCount() == 0);
        alice.room.addSpotlightUsers(List.of(carolId));
        alice.next("onAckAddSpotlightUsers");
        assertEquals(carolId, ((JSONObject) bob.next("onUpdateSpotlightUsers")[0]).getJSONArray("clientIds").getString(0));
        alice.room.removeSpotlightUsers(List.of(carolId));
        alice.next("onAckRemoveSpotlightUsers");
        // Removing the last spotlight user sends an update whose clientIds list is empty.
        assertEquals(0, ((JSONObject) bob.next("onUpdateSpotlightUsers")[0]).getJSONArray("clientIds").length());
        bob.room.pinUsers(List.of(carolId));
        // A participant pinning users is refused with 5003.
        assertEquals(5003, error(bob));
    }

    @Test
    public void theTalkerViewsChangeAsAsked() throws Exception {
        Client[] c = talkersShownAsViews(room("group"));
        Client alice = c[0];
        String bobId = c[1].room.getClientId(), carolId = c[2].room.getClientId();
        // layoutMostActiveTalker is read directly as a field, and it is the container that the
        // leader view fills.
        RelativeLayout top = alice.room.layoutMostActiveTalker;
        // The layout is given 600 by 1000. In leader view the top container is 800 high, four
        // fifths of 1000, and holds the first active talker's player.
        alice.room.adjustLayout(600, 1000);
        alice.room.switchATView("leader");
        assertEquals(alice.room.getActiveTalkers().get(0).mEnxPlayerView, top.getChildAt(0));
        assertEquals(800, top.getLayoutParams().height);
        alice.room.switchATView("grid");
        // Switching to grid hides the leader container.
        assertEquals(View.GONE, top.getVisibility());
        // The grid arrives as the first argument of an onActiveTalkerList call. The filter skips
        // calls whose first argument is null.
        RecyclerView grid = (RecyclerView) ConferenceJobsTest.next(alice, "onActiveTalkerList", a -> a[0] != null)[0];
        // A RecyclerView creates its children only once it is measured and laid out, so it is
        // given exactly 600 by 1000. Bob and carol then fill two children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 1000);
        assertEquals(2, grid.getChildCount());
        alice.room.highlightBorderForClient(new ArrayList<>(List.of(bobId)));
        // Highlighting gives the player a GradientDrawable background. The colour change goes on
        // the player's SurfaceViewRenderer, parsed from the hex string, so #FF0000 reads back as
        // Color.RED.
        assertTrue(alice.room.getPlayer(bobId).getBackground() instanceof GradientDrawable);
        alice.room.changeBgColorForClients(new ArrayList<>(List.of(carolId)), "#FF0000");
        assertEquals(Color.RED, ((ColorDrawable) alice.room.getPlayer(carolId).getSurfaceViewRenderer().getBackground()).getColor());
    }

    @Test
    public void twoNewTalkersTakeTheViewsOfTwoThatLeft() throws Exception {
        // With max_active_talkers at 2, only two of bob, carol, dave and erin are shown as talkers
        // at a time.
        String roomId = server.createRoom(Map.of("mode", "group", "max_active_talkers", 2));
        server.enableFeature(roomId, "audio_video");
        Client alice = talkersShownAsViews(roomId)[0];
        String daveId = joined(roomId, "dave", "participant", true).room.getClientId();
        String erinId = joined(roomId, "erin", "participant", true).room.getClientId();
        alice.room.subscribe((EnxStream) alice.next("onStreamAdded")[0]);
        alice.room.subscribe((EnxStream) alice.next("onStreamAdded")[0]);
        // There are four subscriptions in all, two made inside talkersShownAsViews and two above,
        // and each is confirmed once.
        for (int i = 0; i < 4; i++) {
            alice.next("onSubscribedStream");
        }
        // Pinning dave and erin is expected to make them the talkers, so their views take over
        // from bob's and carol's.
        alice.room.pinUsers(List.of(daveId, erinId));
        await("dave and erin the talkers", () -> alice.room.getPlayer(daveId) != null && alice.room.getPlayer(erinId) != null);
        // storedActiveList is private to EnxRoom. Reading it by reflection checks that the shown
        // streams are in pinned order, dave then erin.
        Field stored = EnxRoom.class.getDeclaredField("storedActiveList");
        stored.setAccessible(true);
        List<?> shown = (List<?>) stored.get(alice.room);
        assertEquals(List.of(daveId, erinId), List.of(((EnxStream) shown.get(0)).mClientId, ((EnxStream) shown.get(1)).mClientId));
    }

    @Test
    public void talkerCountsAreTheServers() throws Exception {
        String roomId = server.createRoom(Map.of("mode", "group", "max_active_talkers", 8));
        server.enableFeature(roomId, "audio_video");
        Client alice = joined(roomId, "alice", "moderator", false);
        alice.room.setTalkerObserver((EnxTalkerObserver) alice.observer);
        // The first request is answered by onSetTalkerCount with the room maximum of 8 instead of
        // 20. The second, sent before that answer is taken, is refused with 5055.
        alice.room.setTalkerCount(20);
        alice.room.setTalkerCount(3);
        assertEquals(5055, error(alice));
        assertEquals(8, ((JSONObject) alice.next("onSetTalkerCount")[0]).getInt("numTalkers"));
        alice.room.getTalkerCount();
        // Both getTalkerCount and getMaxTalkers read back 8, the max_active_talkers the room was
        // created with.
        assertEquals(8, ((JSONObject) alice.next("onGetTalkerCount")[0]).getInt("numTalkers"));
        alice.room.getMaxTalkers();
        assertEquals(8, ((JSONObject) alice.next("onMaxTalkerCount")[0]).getInt("maxTalkers"));
        EnxTalkerNotificationObserver notifications = (EnxTalkerNotificationObserver) alice.observer;
        // Unsubscribing before any subscription is refused with 5131.
        alice.room.subscribeForTalkerNotification(false, notifications);
        assertEquals(5131, error(alice));
        alice.room.subscribeForTalkerNotification(true, notifications);
        assertEquals("Success", ((JSONObject) alice.next("onAckSubscribeTalkerNotification")[0]).getString("msg"));
        // Of two unsubscribes sent together, one is refused with 5129 and the other is
        // acknowledged with Success.
        beforeTheServerAnswers(() -> {
            alice.room.subscribeForTalkerNotification(false, notifications);
            alice.room.subscribeForTalkerNotification(false, notifications);
        });
        assertEquals(5129, error(alice));
        assertEquals("Success", ((JSONObject) alice.next("onAckUnsubscribeTalkerNotification")[0]).getString("msg"));
    }

    @Test
    public void statsReachTheObserverAndThePlayerAndTheQualitySetIsReadBack() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", true);
        EnxStream bobs = (EnxStream) alice.next("onStreamAdded")[0];
        alice.room.subscribe(bobs);
        alice.next("onSubscribedStream");
        String bobId = bob.room.getClientId();
        await("bob's player", () -> alice.room.getPlayer(bobId) != null);
        alice.room.enableStats(true, (EnxStatsObserver) alice.observer);
        assertEquals("subscription started", ((JSONObject) alice.next("onAcknowledgeStats")[0]).getString("details"));
        JSONObject stats = (JSONObject) alice.next("onReceivedStats")[0];
        // Stats are keyed by stream id. The remote stream's entry is an array whose first object
        // names the sender's clientId, and the local stream's id is present too.
        assertEquals(bobId, stats.getJSONArray(bobs.getId()).getJSONObject(0).getString("clientId"));
        assertTrue(stats.has(alice.local.getId()));
        alice.room.getPlayer(bobId).enablePlayerStats(true, (EnxPlayerStatsObserver) alice.observer);
        // Per-player stats are keyed by stream id as well.
        assertTrue(((JSONObject) alice.next("onPlayerStats")[0]).has(bobs.getId()));

        alice.room.setReceiveVideoQuality(new JSONObject().put("streamType", "talker").put("videoQuality", "LD"));
        // Receive quality is read back per stream type. Stats are then polled until bob's received
        // width drops to 320, the width expected for LD.
        await("LD read back", () -> "LD".equals(alice.room.getReceiveVideoQuality("talker")));
        await("LD in the server's stats", () -> {
            JSONObject received = (JSONObject) alice.next("onReceivedStats")[0];
            return received.optJSONArray(bobs.getId()).optJSONObject(0).optInt("width") == 320;
        });
        alice.room.setReceiveVideoQuality(new JSONObject().put("streamType", "talker").put("videoQuality", "HD"));
        // Asking for HD is refused with 1170.
        assertEquals(1170, error(alice));

        alice.local.updateConfiguration(new JSONObject().put("maxVideoBW", 200).put("minVideoBW", 100)
                .put("maxAudioBW", 64).put("minAudioBW", 32));
        // With all four bandwidth limits given, maxVideoBW 200 leaves mMaxWidth at 320. Giving
        // maxVideoBW alone is refused with 5113.
        assertEquals(320, alice.local.mMaxWidth);
        alice.local.updateConfiguration(new JSONObject().put("maxVideoBW", 200));
        assertEquals(5113, error(alice));
    }

    @Test
    public void audioDevicesComeFromTheAudioManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // An earpiece and a speaker are set on the shadow audio manager before alice joins, so
        // they are present when the room connects.
        shadowOf(audio).setOutputDevices(List.of(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        Client alice = joined(room("group"), "alice", "moderator", false);
        // The speaker is listed first and selected by default, even though the earpiece was added
        // first.
        assertEquals(List.of("SPEAKER_PHONE", "EARPIECE"), alice.room.getDevices());
        assertEquals("SPEAKER_PHONE", alice.room.getSelectedDevice());
        alice.room.switchMediaDevice("EARPIECE");
        assertEquals("Audio is on EARPIECE", lastDeviceUpdate(alice));
        // Moving audio to the earpiece also turns the speakerphone off on the audio manager.
        assertFalse(audio.isSpeakerphoneOn());
        alice.room.switchMediaDevice("HDMI");
        // An unknown device name is reported as a message through the device-update callback, not
        // as an error.
        assertEquals("HDMI is not right input to switch your media device", lastDeviceUpdate(alice));
        shadowOf(audio).addOutputDevice(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), true);
        // Adding a wired headset with notify true leads the room to select it without a switch
        // call.
        await("headset selected", () -> "WIRED_HEADSET".equals(alice.room.getSelectedDevice()));

        // The speaker is chosen first, so the sensor's move to the earpiece shows up as a change.
        alice.room.switchMediaDevice("SPEAKER_PHONE");
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The sensor's maximum range is 5. A reading of 0 is near and moves audio to the earpiece.
        // A reading of 5 is far and moves it back to the speaker.
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        alice.room.enableProximitySensor(true);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        assertEquals("Audio is on EARPIECE", lastDeviceUpdate(alice));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5}).build());
        assertEquals("Audio is on SPEAKER_PHONE", lastDeviceUpdate(alice));
    }

    /** The newest device message, once the ones before it are taken. */
    private static String lastDeviceUpdate(Client client) {
        // The main looper is drained first so that posted updates are recorded. The list is locked
        // on itself because calls is shared with whatever records the callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        String last = null;
        synchronized (client.calls) {
            // Keeps the last matching entry, whose second element is the message. Every device
            // update is then removed so the next check sees only newer ones. The result is null if
            // none came.
            for (Object[] call : client.calls) {
                if (call[0].equals("onNotifyDeviceUpdate")) {
                    last = (String) call[1];
                }
            }
            client.calls.removeIf(call -> call[0].equals("onNotifyDeviceUpdate"));
        }
        return last;
    }

    @Test
    public void theLogFileIsPostedAndAnEmptyLogIsNot() throws Exception {
        Client alice = joined(room("group"), "alice", "moderator", false);
        alice.room.setLogsObserver((EnxLogsObserver) alice.observer);
        alice.room.postClientLogs();
        assertEquals(0, result(alice.next("onLogUploaded")));
        List<String> posted = server.clientLogs();
        // The test server keeps every posted log, and the latest one has to contain Room
        // Connected.
        assertTrue(posted.get(posted.size() - 1).contains("Room Connected"));
        File log = new File(alice.activity.getExternalFilesDir(null), "console_logs.txt");
        // With console_logs.txt deleted from the app's external files dir there is no log to send.
        // Each later upload is refused with 5083, twice in a row.
        assertTrue(log.delete());
        alice.room.postClientLogs();
        assertEquals(5083, error(alice));
        alice.room.postClientLogs();
        assertEquals(5083, error(alice));
    }

    @Test
    public void roomEventsAreLoggedToTheTokensEventServer() throws Exception {
        List<String> posts = Collections.synchronizedList(new ArrayList<>());
        // A local HTTPS server on a free loopback port, port 0, receives event posts. Its key
        // store is the JVM trust store named by system properties, so a client that trusts that
        // store accepts its certificate.
        HttpsServer events = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        events.setHttpsConfigurator(new HttpsConfigurator(tls));
        events.createContext("/events", exchange -> {
            // Each post is recorded as its eventToken header, a space, then the UTF-8 body. The
            // answer is 200 with length -1, meaning no body.
            posts.add(exchange.getRequestHeaders().getFirst("eventToken") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        events.start();
        try {
            String roomId = room("group");
            // The event server address is given without a scheme, and the client has to reach it
            // over HTTPS.
            server.setEventServer(roomId, "localhost:" + events.getAddress().getPort() + "/events");
            Client alice = joined(roomId, "alice", "moderator", true);
            await("an event post", () -> !posts.isEmpty());
            String post = posts.get(0);
            // A post that starts with null would mean the eventToken header was missing.
            assertFalse(post.startsWith("null "));
            assertTrue(post.contains("eventMeta"));
            // An aside room is joined, published, then left before the recording attempt. The main
            // room's later posts still have to reach this event server.
            alice.room.joinAsideRoom(room("group"), (EnxAsideRoomObserver) alice.observer);
            EnxRoom aside = (EnxRoom) alice.next("onJoinedAsideRoom")[0];
            published(aside);
            aside.disconnect();
            alice.next("onDisconnectedAsideRoom");
            alice.room.startRecord();
            assertEquals(1170, error(alice));
            // The failed recording start, refused with 1170, is expected to appear in a post as
            // event_start_recording_failed.
            await("the main room's next post", () -> posts.toString().contains("event_start_recording_failed"));
            alice.room.disconnect();
            alice.next("onRoomDisConnected");
        } finally {
            // Stopped even when the test fails, which releases the port and the server's thread.
            events.stop(0);
        }
    }

    @Test
    public void clientUsageAndPingAreAcknowledged() throws Exception {
        Client alice = joined(room("group"), "alice", "moderator", false);
        // Ping, usage start and usage stop are all acknowledged with empty JSON, and the stop
        // reports a duration.
        alice.room.pingBack((EnxFaceXObserver) alice.observer);
        assertEquals(0, result(alice.next("onPingBack")));
        alice.room.startClientUsage(new JSONObject());
        assertEquals(0, result(alice.next("onStartedClientUsage")));
        alice.room.stopClientUsage(new JSONObject());
        assertTrue(((JSONObject) alice.next("onStoppedClientUsage")[0]).has("duration"));
    }

    @Test
    public void audioOnlyModeMutedAudioAndPauseSwitchTheMedia() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", true);
        EnxStream bobs = (EnxStream) alice.next("onStreamAdded")[0];
        alice.room.subscribe(bobs);
        alice.next("onSubscribedStream");
        alice.room.setmEnxRemoteStreamMediaObserver((EnxRemoteStreamMediaObserver) alice.observer);
        bob.room.setmEnxRemoteStreamMediaObserver((EnxRemoteStreamMediaObserver) bob.observer);

        // Of two audio-only requests sent together, one is refused with 5051. The other turns
        // alice's video off, which bob sees as a remote video mute.
        beforeTheServerAnswers(() -> {
            alice.room.setAudioOnlyMode(true);
            alice.room.setAudioOnlyMode(true);
        });
        assertEquals(5051, error(alice));
        assertEquals("Video Off", ((JSONObject) alice.next("onVideoEvent")[0]).getString("msg"));
        bob.next("onRemoteStreamVideoMute");
        // isAudioOnlyStream on alice's copy of bob's stream is polled until it changes, both on
        // entering and on leaving audio-only mode.
        await("bob's stream received as audio only", bobs::isAudioOnlyStream);
        alice.room.setAudioOnlyMode(false);
        assertEquals("Video On", ((JSONObject) alice.next("onVideoEvent")[0]).getString("msg"));
        await("bob's stream received with video", () -> !bobs.isAudioOnlyStream());

        alice.room.muteSubscribeStreamsAudio(true);
        // Muting subscribed audio disables bob's remote audio track, and this is checked straight
        // away without waiting.
        assertFalse(bobs.getMedia().audioTracks.get(0).enabled());
        alice.room.muteSubscribeStreamsAudio(false);
        assertTrue(bobs.getMedia().audioTracks.get(0).enabled());

        alice.room.pause();
        assertEquals(0, result(alice.next("onAckPause")));
        // Pause and resume are acknowledged to alice and announced to bob, whose pause notice
        // carries alice's client id under data.clientId.
        assertEquals(alice.room.getClientId(), ((JSONObject) bob.next("onUserPaused")[0]).getJSONObject("data").getString("clientId"));
        alice.room.resume();
        assertEquals(0, result(alice.next("onAckResume")));
        bob.next("onUserResumed");

        // Carol joins with audio and video both false, and her paired audio-only requests still
        // give one 5051.
        Client carol = new Client(server.mintToken(roomId, "carol", "participant"), "{\"audio\":false,\"video\":false,\"data\":true}", "{}");
        carol.next("onRoomConnected");
        beforeTheServerAnswers(() -> {
            carol.room.setAudioOnlyMode(true);
            carol.room.setAudioOnlyMode(true);
        });
        assertEquals(5051, error(carol));
    }

    @Test
    public void aRoomNotYetConnectedRefusesMediaModes() throws Exception {
        String roomId = server.createRoom(Map.of("mode", "group", "knock", true));
        Client bob = new Client(server.mintToken(roomId, "bob", "participant"));
        // onRoomAwaited hands back the room before it has connected, and setting a media mode on
        // it is refused with 5086.
        EnxRoom waiting = (EnxRoom) bob.next("onRoomAwaited")[0];
        waiting.setAudioOnlyMode(true);
        assertEquals(5086, error(bob));
    }
}
