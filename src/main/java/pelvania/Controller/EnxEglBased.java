/*
 * Lazily creates one EglBase. The method is synchronized so that two first callers cannot create
 * two contexts, and this class never releases the context.
 */
package pelvania.Controller;

import org.webrtc.EglBase;

/**
 * Holds the one EGL context that capture, the codec factories and every player view share, so
 * frames made in one can be drawn by the others.
 */
public class EnxEglBased {

    private static EglBase eglBase;

    /**
     * Created on first use and kept for the life of the process.
     */
    protected static synchronized EglBase getInstance() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase;
    }
}
