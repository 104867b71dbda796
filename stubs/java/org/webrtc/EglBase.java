// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        // Creates no EGL context, unlike the library.
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
