/*
 * Drives a client through joining a room on the test server. A valid token connects and can
 * publish its local stream. A token whose host carries an https scheme still connects. A token
 * that does not decode, and a refused camera, each end in an error code. Clients come from the
 * inherited server and Client helpers, and their callbacks are read with next.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JoinRoomTest extends Conference {
    @Test
    public void joinsTheRoomAndPublishesTheLocalStream() throws Exception {
        String roomId = server.createRoom("group");
        server.enableFeature(roomId, "audio_video");
        Client alice = new Client(server.mintToken(roomId, "alice", "moderator"));
        Object[] connected = alice.next("onRoomConnected");
        assertEquals(roomId, ((JSONObject) connected[1]).getString("id"));
        alice.room.publish(alice.local);
        assertSame(alice.local, alice.next("onPublishedStream")[0]);
    }

    @Test
    public void aTokenHostThatNamesItsSchemeConnects() throws Exception {
        String roomId = server.createRoom("group");
        // The token is Base64-encoded JSON. It is decoded, its host is given a scheme prefix, and
        // it is re-encoded, so the client has to accept a host written either way.
        JSONObject token = new JSONObject(new String(Base64.getDecoder().decode(server.mintToken(roomId, "alice", "moderator"))));
        token.put("host", "https://" + token.getString("host"));
        Client alice = new Client(Base64.getEncoder().encodeToString(token.toString().getBytes()));
        assertEquals(roomId, ((JSONObject) alice.next("onRoomConnected")[1]).getString("id"));
    }

    @Test
    public void aTokenThatDoesNotDecodeGivesARoomError() throws Exception {
        Client bob = new Client("not a token");
        // The error code sits under result in the first argument of onRoomError.
        assertEquals(1161, ((JSONObject) bob.next("onRoomError")[0]).getInt("result"));
    }

    @Test
    public void aVideoOnlyStreamWithoutTheCameraGivesACameraError() throws Exception {
        Client carol = joined(room("group"), "carol", "participant", false);
        // The camera is refused only after carol has joined, so the failure comes from
        // initLocalStream rather than from connecting. The null return and error code 5018 are
        // both expected.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertNull(carol.room.initLocalStream(new JSONObject("{\"audio\":false,\"video\":true,\"data\":true}")));
        assertEquals(5018, error(carol));
    }
}
