package pelvania.Controller;

import android.graphics.Bitmap;

/**
 * Receives the frame captured by EnxPlayerView.captureScreenShot.
 */
public interface EnxScreenShotObserver {

    /**
     * get called on the UI thread with the captured frame.
     * @param screenShot
     */
    void OnCapturedView(Bitmap screenShot);
}
