// Stand-in for the WebRTC library: lets the project's code run without moving media.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Draws no video. A frame listener gets one blank bitmap of the view's size, a frame later. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private static final ScheduledExecutorService RENDER_THREAD =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "EglRenderer");
                t.setDaemon(true);
                return t;
            });

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /**
     * Sets up nothing; the library creates its EGL renderer here.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setMirror(boolean mirror) {
    }

    public void clearImage() {
    }

    public void release() {
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        // Blank and sized from the view, not the next drawn frame; a 0×0 view still gives a 1×1
        // bitmap.
        int width = Math.max(1, (int) (getWidth() * scale));
        int height = Math.max(1, (int) (getHeight() * scale));
        RENDER_THREAD.schedule(() -> listener.onFrame(
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)), 33, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
