/*
 * Runs a whole session on the host. A local signaling server is started, a group room is created,
 * and a moderator token is minted for that room and handed to ExampleActivity. The main looper is
 * then pumped so that callbacks are delivered. The server is stopped even if any step fails.
 */
package pelvania.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stub.signaling.SignalingServer;

/**
 * Starts the signaling server stand-in and runs ExampleActivity under Robolectric, the host
 * that plays the device, for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RunExample {
    @Test
    public void run() throws Exception {
        SignalingServer server = new SignalingServer();
        server.start();
        try {
            String roomId = server.createRoom("group");
            // Camera and microphone are granted before the activity starts, so its media requests
            // find them already granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra("token", server.mintToken(roomId, "example", "moderator"));
            Robolectric.buildActivity(ExampleActivity.class, intent).setup();
            // Work posted to the main thread runs only when the looper is idled, so it is idled
            // every 10 ms for five seconds while the server answers.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            server.stop();
        }
    }
}
