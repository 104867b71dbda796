/*
 * Checks what several clients in one room see of each other's actions: joining and subscribing,
 * leaving, self mute, moderator hard mute, room mute, messaging, and calls made before the room
 * connects. Each test creates a room, joins clients through the base class, acts on one client,
 * and asserts on the callbacks each client then records. The helpers here wrap next() to skip
 * callbacks that do not match, read JSON arguments, subscribe announced streams, and advance the
 * main looper's clock for work the code posts with a delay. The server, clients and await loop
 * come from Conference.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs J2 to J7: clients that see, hear, mute and message each other in one room. */
public class ConferenceJobsTest extends Conference {
    /** Takes that client's onX callbacks in order until one has arguments that match. */
    static Object[] next(Client client, String name, Predicate<Object[]> match) {
        // Each non-matching callback is consumed and thrown away. If no match ever comes, the
        // await in client.next fails after its timeout.
        Object[] args;
        do {
            args = client.next(name);
        } while (!match.test(args));
        return args;
    }

    /** The first argument of the client's next onX callback, as JSON. */
    static JSONObject json(Client client, String name) {
        return (JSONObject) client.next(name)[0];
    }

    /** The app subscribes each stream it is told of, as the room leaves that to it. */
    static EnxStream subscribe(Client client) {
        // A stream becomes subscribed only when the app calls subscribe, so onSubscribedStream is
        // awaited after that call. The assertSame checks that it reports the very stream that was
        // announced.
        EnxStream stream = (EnxStream) client.next("onStreamAdded")[0];
        client.room.subscribe(stream);
        assertSame(stream, client.next("onSubscribedStream")[0]);
        return stream;
    }

    /** Lets the main looper's clock run on, as time passes in an app, for work the code posts with a delay. */
    static void later(long millis) {
        // idleFor moves the looper's clock forward by the given time and runs every task that
        // falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void seesTheOthers() throws Exception {
        String roomId = room("group");
        Client alice = new Client(server.mintToken(roomId, "alice", "moderator"),
                "{\"audio\":true,\"video\":true,\"data\":true}", "{\"activeviews\":\"view\"}");
        alice.next("onRoomConnected");
        // The observer is attached only after onRoomConnected, because alice.room is null until
        // then.
        alice.room.setActiveTalkerViewObserver((EnxActiveTalkerViewObserver) alice.observer);
        alice.room.publish(alice.local);
        alice.next("onPublishedStream");
        Client bob = joined(roomId, "bob", "participant", true);
        bob.room.setActiveTalkerListObserver((EnxActiveTalkerListObserver) bob.observer);

        assertEquals("bob", json(alice, "onUserConnected").getString("name"));
        EnxStream fromBob = subscribe(alice);
        assertEquals(bob.local.getId(), fromBob.getId());
        // Reports that carry no view are skipped. Once bob's stream is subscribed, the adapter
        // holds exactly one tile.
        RecyclerView view = (RecyclerView) next(alice, "onActiveTalkerList", a -> a[0] != null)[0];
        assertEquals(1, view.getAdapter().getItemCount());
        assertNotNull(fromBob.mEnxPlayerView);

        EnxStream fromAlice = subscribe(bob);
        assertEquals(alice.local.getId(), fromAlice.getId());
        // Bob has no view option, so his updates are Lists of streams. Empty lists are skipped
        // until alice's subscribed stream is the only entry.
        assertEquals(List.of(fromAlice), next(bob, "onActiveTalkerList", a -> !((List<?>) a[0]).isEmpty())[0]);
        assertNotNull(fromAlice.mEnxPlayerView);

        bob.room.disconnect();
        assertEquals("bob", json(alice, "onUserDisConnected").getString("name"));
        // With bob gone, alice's next view-mode update carries null.
        assertNull(alice.next("onActiveTalkerList")[0]);
    }

    @Test
    public void leaves() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", true);
        alice.room.setActiveTalkerListObserver((EnxActiveTalkerListObserver) alice.observer);
        Client bob = joined(roomId, "bob", "participant", true);
        Client carol = joined(roomId, "carol", "participant", false);
        subscribe(alice);
        // Waits until alice's list includes bob's stream, so the empty list asserted after
        // unpublish is a real change.
        next(alice, "onActiveTalkerList", a -> !((List<?>) a[0]).isEmpty());

        bob.room.unpublish();
        assertSame(bob.local, bob.next("onUnPublishedStream")[0]);
        assertEquals(List.of(), alice.next("onActiveTalkerList")[0]);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The observer count is taken while bob is still connected. Disconnecting must remove
        // exactly one observer from the process lifecycle.
        int observers = process.getObserverCount();
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        // Both fields are private, so reflection is used to check that the room's stats receiver
        // is no longer registered with LocalBroadcastManager.
        Field receiver = EnxRoom.class.getDeclaredField("mPlayerViewStatsReceiver");
        receivers.setAccessible(true);
        receiver.setAccessible(true);
        bob.room.disconnect();
        bob.next("onRoomDisConnected");
        assertEquals("bob", json(alice, "onUserDisConnected").getString("name"));
        await("bob's room to leave the app lifecycle", () -> process.getObserverCount() == observers - 1);
        assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(bob.activity))).containsKey(receiver.get(bob.room)));

        carol.room.destroy();
        // carol joined as a participant. destroy is answered with error 5116, and she stays
        // connected, so she leaves with disconnect.
        assertEquals(5116, error(carol));
        carol.room.disconnect();
        carol.next("onRoomDisConnected");
        assertFalse(carol.room.isConnected());
    }

    @Test
    public void mutesAndUnmutesOneself() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", true);
        String aliceId = alice.room.getClientId();

        alice.local.muteSelfAudio(true);
        assertEquals("Audio Off", json(alice, "onAudioEvent").getString("msg"));
        assertEquals(aliceId, json(bob, "onRemoteStreamAudioMute").getString("clientId"));
        alice.local.muteSelfAudio(false);
        assertEquals("Audio On", json(alice, "onAudioEvent").getString("msg"));
        assertEquals(aliceId, json(bob, "onRemoteStreamAudioUnMute").getString("clientId"));
        // A second unmute while audio is already on produces error 5061 instead of an event.
        alice.local.muteSelfAudio(false);
        assertEquals(5061, error(alice));

        // Two mute requests are sent with no server answer between them. The second is refused
        // with 5071 while the first is still pending.
        beforeTheServerAnswers(() -> {
            alice.local.muteSelfVideo(true);
            alice.local.muteSelfVideo(true);
        });
        assertEquals(5071, error(alice));
        // Alice's video event and bob's notice are awaited only after the clock has moved 500 ms
        // on.
        later(500);
        assertEquals("Video Off", json(alice, "onVideoEvent").getString("msg"));
        assertEquals(aliceId, json(bob, "onRemoteStreamVideoMute").getString("clientId"));
        beforeTheServerAnswers(() -> {
            alice.local.muteSelfVideo(false);
            alice.local.muteSelfVideo(false);
        });
        assertEquals(5071, error(alice));
        later(500);
        assertEquals("Video On", json(alice, "onVideoEvent").getString("msg"));
        assertEquals(aliceId, json(bob, "onRemoteStreamVideoUnMute").getString("clientId"));
    }

    @Test
    public void hardMutesAUser() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", true);
        alice.room.setEnxRoomMuteUserObserver((EnxRoomMuteUserObserver) alice.observer);
        bob.local.setMuteAudioStreamObserver((EnxMuteAudioStreamObserver) bob.observer);
        bob.local.setMuteVideoStreamObserver((EnxMuteVideoStreamObserver) bob.observer);
        String aliceId = alice.room.getClientId(), bobId = bob.room.getClientId();

        // The stream's hardMuteAudio and the room's hardUnmuteUserAudio cover both entry points.
        // Each gives the moderator an ack naming bob and gives bob a notice naming alice.
        alice.local.hardMuteAudio(bobId);
        assertEquals(bobId, json(alice, "onAckHardMuteUserAudio").getString("clientId"));
        assertEquals(aliceId, json(bob, "onReceivedHardMuteAudio").getString("moderatorId"));
        bob.local.muteSelfAudio(false);
        // Bob cannot lift a moderator's hard mute himself, and his attempt gives 5062.
        assertEquals(5062, error(bob));
        alice.room.hardUnmuteUserAudio(bobId);
        assertEquals(bobId, json(alice, "onAckHardunMuteUserAudio").getString("clientId"));
        assertEquals(aliceId, json(bob, "onReceivedHardUnMuteAudio").getString("moderatorId"));

        alice.room.hardMuteUserVideo(bobId);
        assertEquals(bobId, json(alice, "onAckHardMuteUserVideo").getString("clientId"));
        assertEquals(aliceId, json(bob, "onReceivedHardMuteVideo").getString("moderatorId"));
        alice.local.hardUnMuteVideo(bobId);
        assertEquals(bobId, json(alice, "onAckHardUnMuteUserVideo").getString("clientId"));
        assertEquals(aliceId, json(bob, "onReceivedHardUnMuteVideo").getString("moderatorId"));

        bob.room.hardMuteUserAudio(aliceId);
        // A participant trying a moderator action gets 5009.
        assertEquals(5009, error(bob));
    }

    @Test
    public void mutesTheRoom() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", true);
        alice.room.setMuteRoomObserver((EnxMuteRoomObserver) alice.observer);
        bob.room.setMuteRoomObserver((EnxMuteRoomObserver) bob.observer);
        String aliceId = alice.room.getClientId(), bobId = bob.room.getClientId();

        alice.room.hardMute();
        assertEquals(0, json(alice, "onHardMuted").getInt("result"));
        assertEquals(aliceId, json(bob, "onReceivedHardMute").getString("moderatorId"));
        // The room-wide hard mute also reaches alice as a remote audio mute of bob's stream.
        assertEquals(bobId, json(alice, "onRemoteStreamAudioMute").getString("clientId"));
        alice.room.hardUnMute();
        assertEquals(0, json(alice, "onHardUnMuted").getInt("result"));
        assertEquals(aliceId, json(bob, "onReceivedHardUnMute").getString("moderatorId"));
        bob.room.hardMute();
        // A participant cannot hard-mute the room; the attempt gives 5001.
        assertEquals(5001, error(bob));

        // This observer is set before muteRoom, ahead of the room-mute checks that follow.
        alice.room.setmEnxRemoteStreamMediaObserver((EnxRemoteStreamMediaObserver) alice.observer);
        alice.room.muteRoom(new JSONObject("{\"audio\":true}"));
        assertEquals(0, json(alice, "onAckMuteRoom").getInt("result"));
        assertEquals(aliceId, json(bob, "onRemoteStreamAudioMute").getString("clientId"));
        alice.room.unmuteRoom(new JSONObject("{\"audio\":false}"));
        assertEquals(0, json(alice, "onAckUnmuteRoom").getInt("result"));
        assertEquals(aliceId, json(bob, "onRemoteStreamAudioUnMute").getString("clientId"));
    }

    @Test
    public void sendsMessagesAndData() throws Exception {
        String roomId = room("group");
        Client alice = joined(roomId, "alice", "moderator", true);
        Client bob = joined(roomId, "bob", "participant", true);
        Client carol = joined(roomId, "carol", "participant", false);
        String aliceId = alice.room.getClientId();

        // With broadcast true and no recipient list, both bob and carol receive the message.
        alice.room.sendMessage("hello all", true, null);
        assertEquals("chat", json(alice, "onAcknowledgedSendData").getString("type"));
        assertEquals("hello all", json(bob, "onMessageReceived").getString("message"));
        assertEquals(aliceId, json(carol, "onMessageReceived").getString("senderId"));
        alice.room.sendMessage("hello bob", false, List.of(bob.room.getClientId()));
        alice.next("onAcknowledgedSendData");
        assertEquals("hello bob", json(bob, "onMessageReceived").getString("message"));

        alice.room.sendUserData(new JSONObject("{\"k\":1}"), false, List.of(carol.room.getClientId()));
        assertEquals("user_data", json(alice, "onAcknowledgedSendData").getString("type"));
        assertEquals(1, json(carol, "onUserDataReceived").getJSONObject("message").getInt("k"));
        assertTrue(carol.calls.stream().noneMatch(c -> c[0].equals("onMessageReceived")));
        alice.room.sendSignal("wave", "[1]");
        alice.next("onAcknowledgedSendData");
        assertEquals("wave", json(bob, "onUserDataReceived").getJSONObject("message").getString("name"));

        // Data sent on the stream reaches every other client in the room, publishers or not.
        alice.local.sendData(new JSONObject("{\"d\":2}"));
        assertEquals(2, json(bob, "onReceivedData").getInt("d"));
        assertEquals(2, json(carol, "onReceivedData").getInt("d"));

        alice.room.sendMessage("to nobody", false, null);
        // No broadcast and no recipients leaves the message with no target, and the call gives
        // 1155.
        assertEquals(1155, error(alice));
    }

    @Test
    public void aCallBeforeTheRoomIsConnectedGives5086() throws Exception {
        // A knock room keeps a participant waiting for a moderator, so dave gets onRoomAwaited
        // instead of onRoomConnected.
        String roomId = server.createRoom(Map.of("mode", "group", "knock", true));
        Client dave = new Client(server.mintToken(roomId, "dave", "participant"));
        EnxRoom awaiting = (EnxRoom) dave.next("onRoomAwaited")[0];
        awaiting.sendMessage("too early", true, null);
        // Both a message and a moderator call made on the awaiting room are refused with 5086
        // before the room connects.
        assertEquals(5086, error(dave));
        awaiting.hardMute();
        assertEquals(5086, error(dave));
    }
}
