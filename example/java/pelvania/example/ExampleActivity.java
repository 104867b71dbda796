/*
 * Joins a room with a token from the launching intent, using one dynamic proxy as both the room
 * observer and the stream observer. joinRoom returns the local stream, which is kept in a field.
 * When the room later reports it is connected, the proxy publishes that stream; every other
 * callback is only printed.
 */
package pelvania.example;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.json.JSONObject;

import pelvania.Controller.EnxRoom;
import pelvania.Controller.EnxRoomObserver;
import pelvania.Controller.EnxRtc;
import pelvania.Controller.EnxStream;
import pelvania.Controller.EnxStreamObserver;

/**
 * The app's part: joins the room named by the token extra, publishes the local stream once the
 * room is connected, and prints every observer callback.
 */
public class ExampleActivity extends FragmentActivity {
    private EnxStream localStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object observer = Proxy.newProxyInstance(getClassLoader(),
                new Class<?>[]{EnxRoomObserver.class, EnxStreamObserver.class}, (proxy, method, args) -> {
                    // equals, hashCode and toString also reach the proxy. They are answered by the
                    // enclosing activity, so the proxy behaves like an ordinary object in maps and
                    // logs.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    if (method.getName().equals("onRoomConnected")) {
                        // args[0] is the room and args[1] its metadata. publish relies on
                        // localStream having been set by joinRoom before this callback arrives.
                        JSONObject metadata = (JSONObject) args[1];
                        System.out.println("Room connected: " + metadata.getString("id") + " as "
                                + metadata.getJSONObject("user").getString("name"));
                        ((EnxRoom) args[0]).publish(localStream);
                    } else if (method.getName().equals("onPublishedStream")) {
                        System.out.println("Local stream published: " + ((EnxStream) args[0]).getId());
                    } else {
                        System.out.println(method.getName() + ": " + Arrays.toString(args));
                    }
                    return null;
                });
        EnxRtc enxRtc = new EnxRtc(this, (EnxRoomObserver) observer, (EnxStreamObserver) observer);
        try {
            JSONObject stream = new JSONObject().put("audio", true).put("video", true).put("data", true)
                    .put("name", "example");
            // The token is read from the "token" extra. Any failure while building the options or
            // joining fails onCreate as an IllegalStateException.
            localStream = enxRtc.joinRoom(getIntent().getStringExtra("token"), stream, new JSONObject(), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
