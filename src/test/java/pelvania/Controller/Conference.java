/*
 * Drives the SDK's EnxRtc and EnxRoom the way an app would, against a SignalingServer that every
 * test of a subclass shares. The server starts once before the class and stops once after it. Each
 * Client adds itself to the static clients list, and leaveRooms disconnects those clients after
 * every test. Client records every observer callback through one dynamic proxy. Its next() method
 * takes recorded calls by name, while await() runs the main looper's queued tasks, so work posted
 * there gets done. The test thread drives this whole loop.
 */
package pelvania.Controller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import io.socket.thread.EventThread;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stub.signaling.SignalingServer;

/** Runs clients as an app does, against the signaling server stand-in. */
@RunWith(RobolectricTestRunner.class)
// The JDK's TLS, which the server and the socket.io client use, fails with Conscrypt installed.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class Conference {
    /**
     * Set once per test class in startServer. room(), joined() and the tests use it to create
     * rooms and mint join tokens.
     */
    static SignalingServer server;
    /** The clients the running test started. */
    static final List<Client> clients = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SignalingServer();
        server.start();
    }

    /** Each client still in its room leaves it, so none is left to reconnect once the server stops. */
    @After
    public void leaveRooms() {
        for (Client client : clients) {
            // A client whose join never reached onRoomConnected or onRoomAwaited has a null room
            // and needs nothing done. One that already reported a disconnect or error is skipped.
            if (client.room != null && !client.left) {
                client.room.disconnect();
            }
        }
        // The wait starts only after every disconnect has been issued, so the clients leave
        // together. A client counts as gone once the proxy sets left, on onRoomDisConnected or
        // onRoomError.
        for (Client client : clients) {
            await("each client to leave its room", () -> client.room == null || client.left);
        }
        // The list is static and outlives the test, so it must be emptied here or the next test
        // would disconnect these clients again.
        clients.clear();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        // The deadline is 15 seconds from the first check. fail throws AssertionError, which is
        // the only way out of the loop other than the condition holding.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs whatever the main looper has queued. The short sleep then gives socket and
            // server threads time to deliver, before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Makes the calls on the socket.io client's event thread, which handles every server answer,
     * so that no answer lands between them, as none does on a network slower than loopback.
     */
    static void beforeTheServerAnswers(Runnable calls) throws Exception {
        // The test thread blocks until the calls have run on the event thread. The finally block
        // counts the latch down even if a call throws, which would otherwise leave await below
        // waiting forever.
        CountDownLatch done = new CountDownLatch(1);
        EventThread.exec(() -> {
            try {
                calls.run();
            } finally {
                done.countDown();
            }
        });
        // This wait has no timeout. An exception thrown inside calls is not passed back to the
        // caller.
        done.await();
    }

    /** Waits until the room's own state has its local stream published, so that leaving it unpublishes. */
    static void published(EnxRoom room) throws Exception {
        // eventState is private to EnxRoom, so it is read by reflection. The object is fetched
        // once, so the wait only sees changes the room makes to that same JSONObject.
        Field state = EnxRoom.class.getDeclaredField("eventState");
        state.setAccessible(true);
        JSONObject events = (JSONObject) state.get(room);
        // optString yields an empty string while no "publish" key exists, so the wait continues
        // until the room writes "published".
        await("the stream published", () -> "published".equals(events.optString("publish")));
    }

    /** A room of that mode whose account may publish. */
    static String room(String mode) {
        String roomId = server.createRoom(mode);
        // Without this feature the account could not publish, so joined(..., true) would not reach
        // onPublishedStream.
        server.enableFeature(roomId, "audio_video");
        return roomId;
    }

    /** The code of the client's next onEventError report. */
    static int error(Client client) throws Exception {
        // Blocks until an onEventError callback not yet taken arrives, then reads errorCode from
        // its first argument, a JSONObject.
        return ((org.json.JSONObject) client.next("onEventError")[0]).getInt("errorCode");
    }

    /** A client connected to the room that, if asked, has published its local stream. */
    static Client joined(String roomId, String name, String role, boolean publish) throws Exception {
        Client client = new Client(server.mintToken(roomId, name, role));
        // The room is only set once onRoomConnected fires, so this wait must come before publish
        // uses client.room.
        client.next("onRoomConnected");
        if (publish) {
            client.room.publish(client.local);
            client.next("onPublishedStream");
        }
        return client;
    }

    /** One app: an activity with EnxRtc, whose observers record every callback. */
    static class Client {
        /** Every callback interface an app hands in; one proxy implements them all. */
        static final String OBSERVERS = "EnxActiveTalkerLeaderObserver EnxActiveTalkerListObserver "
                + "EnxActiveTalkerViewObserver EnxAdvancedOptionsObserver EnxAnnotationObserver EnxAsideRoomObserver "
                + "EnxBandwidthObserver EnxBreakoutRoomObserver EnxCanvasObserver EnxChairControlObserver "
                + "EnxClientBitrateObserver EnxFaceXObserver EnxFacialExpressionObserver EnxFileShareObserver "
                + "EnxLiveRecordingObserver EnxLiveStreamingObserver EnxLockRoomManagementObserver EnxLogsObserver "
                + "EnxMuteAudioStreamObserver EnxMuteRoomObserver EnxMuteVideoStreamObserver EnxNetworkObserever "
                + "EnxOutBoundCallObserver EnxPlayerStatsObserver EnxReconnectObserver EnxRecordingObserver "
                + "EnxRemoteStreamMediaObserver EnxRoomMuteUserObserver EnxRoomObserver EnxScreenShareObserver "
                + "EnxScreenShotObserver EnxStatsObserver EnxStreamObserver EnxSwitchRoomObserver "
                + "EnxTalkerNotificationObserver EnxTalkerObserver EnxTroubleShooterObserver com.enablex.vad.EnxVadObserver";
        /**
         * setup() takes the activity through creation to resumed, so the SDK gets a live activity.
         */
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        /**
         * Guarded by synchronizing on the list itself, because callbacks may be recorded on other
         * threads while next() scans and removes from it.
         */
        final List<Object[]> calls = new ArrayList<>();
        final Object observer;
        final EnxRtc rtc;
        /**
         * The local stream joinRoom returns, which publish sends.
         */
        EnxStream local;
        /** The room that connected or awaits the moderator; left once it reported its disconnect or error. */
        volatile EnxRoom room;
        /**
         * volatile because the proxy writes it from whatever thread delivers the callback, while
         * the test thread reads it in await.
         */
        volatile boolean left;

        Client(String token) throws Exception {
            this(token, "{\"audio\":true,\"video\":true,\"data\":true}", "{}");
        }

        Client(String token, String streamOptions, String roomOptions) throws Exception {
            // Registered first, so leaveRooms finds this client even if a later step of the
            // constructor throws.
            clients.add(this);
            Application app = RuntimeEnvironment.getApplication();
            // The camera, microphone and storage permissions are granted before joinRoom, so the
            // app's permission checks pass under Robolectric.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<Class<?>> types = new ArrayList<>();
            for (String name : OBSERVERS.split(" ")) {
                // Names without a dot live in this package. The VAD observer is the only one given
                // fully qualified.
                types.add(Class.forName(name.contains(".") ? name : "pelvania.Controller." + name));
            }
            observer = Proxy.newProxyInstance(getClass().getClassLoader(), types.toArray(new Class<?>[0]),
                    (proxy, method, args) -> {
                        // Object methods such as equals, hashCode and toString go to this Client
                        // instead of being recorded, so the proxy works as a map key and prints.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        synchronized (calls) {
                            // Each record holds the method name followed by the arguments. For
                            // example, a callback with two arguments is stored as a three-element
                            // array, with the name at index 0.
                            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                            call[0] = method.getName();
                            if (args != null) {
                                System.arraycopy(args, 0, call, 1, args.length);
                            }
                            calls.add(call);
                        }
                        switch (method.getName()) {
                            case "onRoomConnected":
                            // onRoomAwaited also sets room, so a client waiting for a moderator
                            // has a room that leaveRooms disconnects.
                            case "onRoomAwaited":
                                room = (EnxRoom) args[0];
                                left = false;
                                break;
                            case "onRoomDisConnected":
                            case "onRoomError":
                                left = true;
                                break;
                            default:
                        }
                        // Every callback gets null back. This matches the void callbacks the tests
                        // rely on.
                        return null;
                    });
            // The single proxy serves as every observer the constructor takes.
            rtc = new EnxRtc(activity, (EnxRoomObserver) observer, (EnxStreamObserver) observer,
                    (EnxAdvancedOptionsObserver) observer, (EnxScreenShotObserver) observer);
            // joinRoom starts the connection and returns the local stream at once. The outcome
            // arrives later as onRoomConnected, onRoomAwaited or onRoomError.
            local = rtc.joinRoom(token, new org.json.JSONObject(streamOptions),
                    new org.json.JSONObject(roomOptions), null);
        }

        /** Waits for the next callback of that name that no earlier call took, and returns its arguments. */
        Object[] next(String name) {
            // A one-element array carries the match out of the lambda, which can only capture
            // effectively final locals.
            Object[][] found = new Object[1][];
            await(name, () -> {
                synchronized (calls) {
                    // The scan goes from the oldest record, so calls of one name come back in the
                    // order they arrived. Removing the match means no later next() returns it
                    // again, while calls of other names stay for their own waits.
                    for (int i = 0; i < calls.size(); i++) {
                        if (calls.get(i)[0].equals(name)) {
                            Object[] call = calls.remove(i);
                            // The name at index 0 is dropped, so index 0 of the result is the
                            // callback's first argument.
                            found[0] = java.util.Arrays.copyOfRange(call, 1, call.length);
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }
    }
}
