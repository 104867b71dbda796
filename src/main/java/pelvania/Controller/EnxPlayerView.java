/*
 * Wraps a WebRTC SurfaceViewRenderer in a RelativeLayout and layers optional overlays above it.
 * These are a horizontal row of status icons (audio muted, video muted, pinned, bandwidth,
 * screenshot, stats), a centered avatar or caller-supplied view, a centered stats text and an
 * annotations view. setPlayerViewOptions fixes which icons may appear, and the create and remove
 * methods then add or drop each one as media state changes. Views are built on the calling thread
 * but attached and detached through Activity.runOnUiThread, and each posted step rechecks its
 * field. Live stats come from a Timer that feeds a single-thread executor, which polls the
 * PeerConnection once a second and writes filtered receive figures into the text overlay.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.enablex.pelvania.R;

import pelvania.annotations.EnxAnnotationsView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * Owns the renderer, the icon row and every overlay view; the Context given to it must be an
 * Activity, because every UI post casts it.
 */
public class EnxPlayerView extends RelativeLayout {
    /**
     * Single worker thread, so getStats calls are issued one at a time and off the Timer thread;
     * release() shuts it down.
     */
    private final ExecutorService executor;
    private Context mContext;
    /**
     * Horizontal icon row that holds every status icon, while the avatar, stats text and
     * annotations go straight onto this layout.
     */
    LinearLayout parent;
    private ImageView overlayAudioAvtar;
    private ImageView overlayVideo;
    private TextView overlayTextView;
    private ImageView overlayAudio, overlayPinned, overlayAudioApi;
    private ImageView overlayStats;
    private ImageView overlayBandwidth;
    private ImageView overlayScreenShot;
    /**
     * Checked by captureScreenShot; besides the two setters, it becomes true when the video-muted
     * overlay is shown and false when that overlay is removed.
     */
    private boolean isAudioOnlyPlayer;
    private boolean isCustomViewSet;
    /**
     * Pixel sizes converted from dp with the display density; the avatar pair is the base that
     * changedAvtarConfiguration divides.
     */
    private int mIconHeight;
    private int mIconWidth;
    private int mAvtarHeight;
    private int mAvtarWidth;
    private int mIconColor;
    public boolean isMirror=false;
    private EnxPlayerStatsObserver mEnxPlayerStatsObserver;
    private boolean mAudiomute = false;
    private boolean mVideomute = false;
    private boolean mBandwidth = false;
    private boolean mScreenshot = false;
    private boolean mAvtar = false;
    private boolean mPinned = false;
    /**
     * Set by enablePlayerStats; it gates forwarding of JSON stats to mEnxPlayerStatsObserver and
     * is separate from the on-screen stats toggle.
     */
    private boolean stats;
    /**
     * True while the on-screen stats overlay is on; volatile because it is written on the UI
     * thread and read in the stats callback.
     */
    private volatile boolean statsClick;
    /**
     * Size the built-in avatar is derived from; it stays 0 until setPlayerViewOptions supplies an
     * avatar size or changedAvtarConfiguration runs, so one of those must come before
     * createVideoOverlayIcons for the avatar to have any size.
     */
    private int currentAvtarHeight;
    private int currentAvtarWidth;
    private float scale;
    private EnxAnnotationsView annotationsView;
    public enum TextPosition
    {
        TOP_CENTER
        ,CENTER
    }
    /**
     * Mirrors RendererCommon.ScalingType one to one; every mapping below falls back to FIT for
     * anything that is not BALANCED or FILL.
     */
    public enum ScalingType //add this enum on player view for enable the scaling Type
    {
        SCALE_ASPECT_BALANCED,
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }
    /**
     * Style of the stats text: white, 12 sp (TextView.setTextSize(float) takes sp), and a
     * background whose alpha byte is 00, so it is fully transparent.
     */
    private String overlayTextColor="#FFFFFF";
    private int overlayTextSize=12;
    private int overlayTextStyle = Typeface.NORMAL;
    private String overlayTextBackgrond="#00FFFFFF";
    /**
     * Created in the constructor; whenever stats stop it is cancelled and set to null, because a
     * cancelled java.util.Timer rejects new tasks, and enableStats builds a new one when it finds
     * null.
     */
    private Timer statsTimer;
    private PeerConnection mPeerConnection;
    private EnxScreenShotObserver mScreenShotObserver;
    private String mPlayerId;
    private SurfaceViewRenderer surfaceViewRenderer;

    /**
     * Caller-supplied replacement for the built-in avatar; it is assigned on the calling thread
     * but attached by a UI post.
     */
    private View customOverlayAudioAvtar;

    public SurfaceViewRenderer getSurfaceViewRenderer()
    {
        return surfaceViewRenderer;
    }
    public EnxPlayerView(final Context context, ScalingType scalingTypes,boolean setMediaOverlay) {
        super(context);
        mContext = context;
        EnxUtilityManager utilityManager=EnxUtilityManager.getInstance();
        // Density turns dp into px below as dp * density + 0.5, truncated; at density 2.0, 60 dp
        // gives (int) 120.5 = 120 px.
        scale = getContext().getResources().getDisplayMetrics().density;
        statsTimer = new Timer();
        executor = Executors.newSingleThreadExecutor();
        // dp to px
        mIconHeight = (int) (60 * scale + 0.5f);
        mIconWidth = (int) (60 * scale + 0.5f);
        mAvtarHeight = (int) (200 * scale + 0.5f);
        mAvtarWidth = (int) (200 * scale + 0.5f);
        mIconColor = Color.RED;
        parent = new LinearLayout(context);
        // An 800 by 100 dp row, which is 1600 by 200 px at density 2.0; the padding of 5 is raw
        // pixels.
        parent.setLayoutParams(new LinearLayout.LayoutParams((int) (800 * scale + 0.5f), (int) (100 * scale + 0.5f)));
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setPadding(5, 5, 5, 5);
        parent.setBackgroundColor(Color.TRANSPARENT);
        surfaceViewRenderer=new SurfaceViewRenderer(context);
        try {
            // The renderer is initialised with the EGL context from EnxEglBased; any failure,
            // including a null scalingTypes, is caught below and only logged, and construction
            // continues.
            EglBase eglBase = EnxEglBased.getInstance();//globally initailized the Eglbase
            if(scalingTypes.equals(ScalingType.SCALE_ASPECT_BALANCED))
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            else if(scalingTypes.equals(ScalingType.SCALE_ASPECT_FILL)) {
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            }
            else
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            surfaceViewRenderer.setZOrderMediaOverlay(setMediaOverlay);
            surfaceViewRenderer.setMirror(false);
            // The null second argument means no RendererEvents callbacks, such as first-frame or
            // resolution notices.
            surfaceViewRenderer.init(eglBase.getEglBaseContext(), null);
            utilityManager.d(EnxConstant.LogId, "EnxPlayerView create: Successfully");
        }
        catch (Exception ex)
        {
            utilityManager.d(EnxConstant.LogId, "EnxPlayerView create: Failed "+ex.getMessage());
        }
        // The renderer is added first, so the icon row and every later overlay draw above it.
        super.setPadding(3, 3, 3, 3);
        super.setBackgroundColor(getResources().getColor(R.color.transparentBlack));
        // Any Context that is not an Activity makes the cast in the next statement throw
        // ClassCastException.
        super.addView(surfaceViewRenderer);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    EnxPlayerView.super.addView(parent);
            }
        });
    }

    /**
     * Same mapping as the constructor, applied to the live renderer.
     */
    public void setScalingType(ScalingType scalingTypes)
    {
        if(scalingTypes.equals(ScalingType.SCALE_ASPECT_BALANCED))
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
        else if(scalingTypes.equals(ScalingType.SCALE_ASPECT_FILL))
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        else
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }
    public void setMirror(boolean isMirror)
    {
        surfaceViewRenderer.setMirror(isMirror);
    }
    /**
     * Android applies a SurfaceView's z-order only if it is set before the view's window is
     * attached, so a call on a view already on screen may have no visible effect.
     */
    public void setZOrderMediaOverlay(boolean setMediaOverlay)
    {
                surfaceViewRenderer.setZOrderMediaOverlay(setMediaOverlay);
    }
    /**
     * After this, setScalingType, setMirror and setZOrderMediaOverlay dereference a null renderer,
     * and the stats timer and executor are stopped, so call it only when the view is finished.
     */
    public void release()
    {
        if (surfaceViewRenderer != null) {
            surfaceViewRenderer.release();
            surfaceViewRenderer = null;
        }
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        executor.shutdown();
    }
    public void clearImage()  // base class method to clear surfaceview
    {
        // After release() the field is null, so this does nothing then.
        if (surfaceViewRenderer != null)
        {
            surfaceViewRenderer.clearImage();
        }
    }
    protected void updateAudioOnlyPlayer(boolean isAudioOnly)
    {
        isAudioOnlyPlayer=isAudioOnly;
    }
    public void captureScreenShot(final EnxScreenShotObserver enxScreenShotObserver)
    {
        try {
            // An audio-only player answers with a local broadcast on "enx-player-view" carrying
            // code 0 in place of a bitmap, and the observer is not called.
            if (isAudioOnlyPlayer) {
                Intent intent = new Intent("enx-player-view");
                intent.putExtra("message","You can not take screenshot because it is a Audio Only");
                intent.putExtra("code", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else {
                // EglRenderer passes a rendered frame to the listener as a Bitmap at scale 1.0
                // (full size) on its own render thread, so the hand-off to the observer is moved
                // onto the UI thread.
                surfaceViewRenderer.addFrameListener(new EglRenderer.FrameListener() {
                    @Override
                    public void onFrame(final Bitmap bitmap) {
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With a null observer the captured frame is simply dropped.
                                    if (enxScreenShotObserver != null)
                                        enxScreenShotObserver.OnCapturedView(bitmap);
                                }
                            });
                        }
                    }
                }, 1.0f);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void enablePlayerStats(boolean enable,EnxPlayerStatsObserver statsObserver)
    {
        mEnxPlayerStatsObserver=statsObserver;
        // The observer is stored in every case, but the flag only changes when EnxRoom.stasEnable
        // is true; otherwise a broadcast with code 5067 reports it and the previous flag value
        // stays.
        if (EnxRoom.stasEnable) {
            stats = enable;
        }
        else {

            Intent intent = new Intent("enx-player-view");
            intent.putExtra("message","Room Stats is not enable");
            intent.putExtra("code", 5067);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    protected void setPlayerId(String playerId)
    {
        mPlayerId=playerId;
    }

    protected void setPeerConnection(PeerConnection peerConnection) {
        mPeerConnection = peerConnection;
    }

    protected void setIsAudioOnlyPlayer(boolean isOnlyAudioPlayer)
    {
        isAudioOnlyPlayer=isOnlyAudioPlayer;
    }

    protected void setPlayerViewStats(final JSONObject playerViewStats )
    {
        // Pushes stats JSON that arrives from outside this view to the observer on the UI thread,
        // and only while enablePlayerStats has turned the flag on.
        if (stats  && mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxPlayerStatsObserver != null)
                        mEnxPlayerStatsObserver.onPlayerStats(playerViewStats);
                }
            });
        }
    }

    /**
     * Shown only when the audiomute option is on; the null check makes repeated calls build the
     * icon once. The posted add rechecks the field and skips if it was cleared in the meantime.
     */
    protected void createAudioOverlayIcons() {
        if (mAudiomute && overlayAudio == null) {
            overlayAudio = new ImageView(mContext);
            overlayAudio.setImageResource(R.drawable.enxaudiomuted);
            ImageViewCompat.setImageTintList(overlayAudio, ColorStateList.valueOf(mIconColor));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
            layoutParams.setMargins(3, 3, 3, 3);
            overlayAudio.setLayoutParams(layoutParams);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayAudio != null)
                        parent.addView(overlayAudio);
                }
            });

        }
    }
    protected void removeAudioOverlayIcons() {
        // Acts only when the option is on, as creation does; the field is cleared inside the UI
        // post, so the next create builds a fresh icon.
        if (mAudiomute) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayAudio != null) {
                        parent.removeView(overlayAudio);
                        overlayAudio = null;
                    }
                }
            });
        }
    }
    /**
     * Audio activity is shown as a glowing border drawn as this layout's background rather than as
     * an icon.
     */
    protected void createAudioApiOverlayIcons() {
                super.setBackground(getResources().getDrawable(R.drawable.drawable_glowing_border));
    }
    protected void removeAudioApiOverlayIcons() {
        super.setBackground(null);
        // Restores the translucent background the constructor set.
        super.setBackgroundColor(getResources().getColor(R.color.transparentBlack));
    }
    protected void createVideoOverlayIcons() {
        // Video mute also marks the player as audio-only, which makes captureScreenShot refuse.
        isAudioOnlyPlayer=true;
        if (mVideomute && overlayVideo == null) {
            overlayVideo = new ImageView(mContext);
            overlayVideo.setImageResource(R.drawable.enxvideomuted);
            ImageViewCompat.setImageTintList(overlayVideo, ColorStateList.valueOf(mIconColor));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
            layoutParams.setMargins(3, 3, 3, 3);
            overlayVideo.setLayoutParams(layoutParams);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayVideo != null)
                        parent.addView(overlayVideo);
                }
            });
        }
        // The avatar goes on this layout, centered over the renderer, at a third of the current
        // avatar size; with currentAvtarWidth at 600 px it is 200 px wide.
        if (mAvtar && overlayAudioAvtar == null)
        {
            overlayAudioAvtar = new ImageView(mContext);
            overlayAudioAvtar.setImageResource(R.drawable.enxavtar);
            ImageViewCompat.setImageTintList(overlayAudioAvtar, ColorStateList.valueOf(mIconColor));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currentAvtarWidth/3, currentAvtarHeight/3);
            layoutParams.setMargins(3, 3, 3, 3);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlayAudioAvtar.setLayoutParams(layoutParams);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayAudioAvtar != null)
                        addView(overlayAudioAvtar);
                }
            });
        }

    }
    protected void removeVideoOverlayIcons() {
        // Clearing the audio-only flag re-enables screenshots; each of the two removals below runs
        // only if its option is on.
        isAudioOnlyPlayer=false;
        if (mVideomute) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayVideo != null) {
                        parent.removeView(overlayVideo);
                        overlayVideo = null;
                    }
                }
            });
        }
        if (mAvtar) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayAudioAvtar != null) {
                        removeView(overlayAudioAvtar);
                        overlayAudioAvtar = null;
                    }
                }
            });
        }
    }
    protected void createPinnedOverlayIcons() {
        // Same pattern as the audio icon, gated by the pinned option.
        if (mPinned && overlayPinned == null) {
            overlayPinned = new ImageView(mContext);
            overlayPinned.setImageResource(R.drawable.enxpinselected);
            ImageViewCompat.setImageTintList(overlayPinned, ColorStateList.valueOf(mIconColor));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
            layoutParams.setMargins(3, 3, 3, 3);
            overlayPinned.setLayoutParams(layoutParams);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayPinned != null)
                        parent.addView(overlayPinned);
                }
            });
        }
    }
    protected void removePinnedOverlayIcons() {
        if (mPinned) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayPinned != null) {
                        parent.removeView(overlayPinned);
                        overlayPinned = null;
                    }
                }
            });
        }
    }

    /**
     * networkImage is a drawable resource id. The first call builds and attaches the icon, and
     * later calls only swap the image on the existing view. Nothing happens while the bandwidth
     * option is off.
     */
    protected void createBandwidthOverlayIcons(int networkImage) {
        try {
            if (mBandwidth) {
                if (overlayBandwidth == null) {
                    overlayBandwidth = new ImageView(mContext);
                    overlayBandwidth.setImageResource(networkImage);
                    ImageViewCompat.setImageTintList(overlayBandwidth, ColorStateList.valueOf(mIconColor));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
                    layoutParams.setMargins(3, 3, 3, 3);
                    overlayBandwidth.setLayoutParams(layoutParams);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (overlayBandwidth != null)
                                parent.addView(overlayBandwidth);
                        }
                    });
                } else {
                    overlayBandwidth.setImageResource(networkImage);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    protected void removeBandwidthOverlayIcons() {
        if (mBandwidth) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayBandwidth != null) {
                        parent.removeView(overlayBandwidth);
                        overlayBandwidth = null;
                    }
                }
            });
        }
    }
    /**
     * The screenshot icon's click reads this field at click time, so setting it after the icon
     * exists still takes effect.
     */
    protected void setScreenShotObserver(EnxScreenShotObserver screenShotObserver){
        mScreenShotObserver=screenShotObserver;
    }

    protected void createScreenShotOverlayIcons() {
        if (mScreenshot && overlayScreenShot == null) {
            overlayScreenShot = new ImageView(mContext);
            overlayScreenShot.setImageResource(R.drawable.enxscreenshot);
            ImageViewCompat.setImageTintList(overlayScreenShot, ColorStateList.valueOf(mIconColor));
            // A click captures the next frame through captureScreenShot, which is refused while
            // the player is audio-only.
            overlayScreenShot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureScreenShot(mScreenShotObserver);
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
            layoutParams.setMargins(3, 3, 3, 3);
            overlayScreenShot.setLayoutParams(layoutParams);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayScreenShot != null)
                        parent.addView(overlayScreenShot);
                }
            });
        }
    }    //createScreenShotOverlayIcons

    protected void removeScreenShotOverlayIcons() {
        if (mScreenshot) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayScreenShot != null) {
                        parent.removeView(overlayScreenShot);
                        overlayScreenShot = null;
                    }
                }
            });
        }
    }    //removeScreenShotOverlayIcons

    protected void createStatsOverlayIcons() {
        // Unlike the other icons, this one has no option flag. Each click flips statsClick: the
        // first starts one-second polling, and the next removes the text and cancels the timer.
        if (overlayStats == null) {
            overlayStats = new ImageView(mContext);
            overlayStats.setImageResource(R.drawable.enxstats);
            ImageViewCompat.setImageTintList(overlayStats, ColorStateList.valueOf(mIconColor));
            overlayStats.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!statsClick) {
                        statsClick=true;
                        enableStats();
                    } else {
                        removeStatsTextView();
                        statsClick=false;
                        // The timer is set to null after cancel so that enableStats creates a
                        // fresh Timer on the next click.
                        if(statsTimer!=null) {
                            statsTimer.cancel();
                            statsTimer = null;
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
            layoutParams.setMargins(3, 3, 3, 3);
            overlayStats.setLayoutParams(layoutParams);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayStats != null)
                        parent.addView(overlayStats);
                }
            });
        }
    }    //createStatsOverlayIcons

    /**
     * Stops everything the stats icon started, all on the UI thread, and resets the toggle so a
     * recreated icon starts in the off state.
     */
    protected void removeStatsOverlayIcons() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayStats != null) {
                        parent.removeView(overlayStats);
                        overlayStats = null;
                    }
                    if (overlayTextView != null) {
                        EnxPlayerView.super.removeView(overlayTextView);
                        overlayTextView = null;
                    }
                    statsClick = false;
                    if(statsTimer!=null) {
                        statsTimer.cancel();
                        statsTimer = null;
                    }
                }
            });
    }    //removeStatsOverlayIcons

    /**
     * Runs at delay 0 and then every 1000 ms. The TimerTask only queues getStats on the executor,
     * so a slow request does not hold the Timer thread. Both branches schedule the same task and
     * differ only in whether a new Timer must be built first.
     */
    private void enableStats() {
        try {
            if (statsTimer != null) {
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                getStats();
                            }
                        });
                    }
                }, 0, 1000);
            } else {
                statsTimer = new Timer();
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                getStats();
                            }
                        });
                    }
                }, 0, 1000);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getStats() {
        // With no PeerConnection set yet, each poll returns at once and the overlay gets no new
        // text.
        if (mPeerConnection == null)
            return;
        // Legacy callback form of getStats; a null track asks for reports on every track of the
        // connection.
        mPeerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] statsReports) {
                // A report that arrives after stats were turned off is dropped.
                if (statsClick)
                    showingStats(statsReports);
            }
        }, null);

    }

    protected void createStatsTextView(final String report) {
        // This also marks stats as on. The text is set only when the view is first created, and
        // later reports update it through showingStats.
        statsClick = true;
        if (overlayTextView == null) {
            overlayTextView = new TextView(mContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlayTextView.setLayoutParams(layoutParams);
            overlayTextView.setTextColor(Color.parseColor(overlayTextColor));
            overlayTextView.setTextSize(overlayTextSize);
            overlayTextView.setTypeface(overlayTextView.getTypeface(), overlayTextStyle);
            overlayTextView.setBackgroundColor(Color.parseColor(overlayTextBackgrond));
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayTextView != null) {
                        EnxPlayerView.super.addView(overlayTextView);
                        overlayTextView.setText(report);
                    }
                }
            });
        }
    }    //createStatsTextView

    /**
     * Removes only the text view; callers reset statsClick and the timer themselves.
     */
    private void removeStatsTextView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlayTextView != null) {
                    EnxPlayerView.super.removeView(overlayTextView);
                    overlayTextView = null;
                }
            }
        });
    }    //removeStatsTextView


    /**
     * Runs on the stats callback thread. It keeps selected video-receive figures and the receive
     * bandwidth estimate, joins them into one text, and creates or updates the overlay.
     */
    private void showingStats(StatsReport[] statsReports) {
        StringBuilder videoBuilder = new StringBuilder();
        StringBuilder bandwidthBuilder = new StringBuilder();
        for (StatsReport report : statsReports) {
            // Receive-side SSRC reports are picked by type "ssrc" and an id that contains both
            // "ssrc" and "recv".
            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {
                Map<String, String> reportMap = getReportMap(report);
                String frameWidth = reportMap.get("googFrameWidthReceived");
                // only video receive reports carry a frame width
                if (frameWidth != null) {
                    for (StatsReport.Value value : report.values) {
                        // The goog prefix is dropped for display, so googFrameRateReceived becomes
                        // FrameRateReceived, while bytesReceived has no prefix and stays as it is;
                        // names are matched ignoring case.
                        String name = value.name.replace("goog", "");
                           if (name.equalsIgnoreCase("bytesReceived") || name.equalsIgnoreCase("framesDecoded") ||
                                name.equalsIgnoreCase("packetsLost") || name.equalsIgnoreCase("packetsReceived") ||
                                name.equalsIgnoreCase("FrameHeightReceived") || name.equalsIgnoreCase("FrameWidthReceived")
                                || name.equalsIgnoreCase("FrameRateReceived")) {
                            videoBuilder.append(name).append("=").append(value.value).append("\n");
                        }
                    }
                }

            } else if (report.id.equals("bweforvideo")) {
                getReportMap(report);
                for (StatsReport.Value value : report.values) {
                    // For the bandwidth estimate, googAvailableReceiveBandwidth becomes
                    // AvailableReceiveBandwidth and then ReceiveBandwidth, the only name kept.
                    String name = value.name.replace("goog", "").replace("Available", "");
                    if (name.equalsIgnoreCase("ReceiveBandwidth")) {
                        bandwidthBuilder.append(name).append("=").append(value.value).append("\n");
                    }

                }
            }
        }
        // Video lines, a blank line, then bandwidth lines; with no matching reports the text is
        // just a newline.
        final String finalStats = videoBuilder.toString() + "\n" + bandwidthBuilder.toString();
        // The first report creates the text view, and later ones replace its text by a UI post.
        if (overlayTextView == null) {
            createStatsTextView(finalStats);
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayTextView != null) {
                        overlayTextView.setText(finalStats);
                    }
                }
            });
        }
    }

    /**
     * Flattens a report's values by name; a later value with the same name overwrites an earlier
     * one.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }


    /**
     * Only keys that are present change their field, so repeated calls merge. Sizes are converted
     * from dp like in the constructor, so an avatarHeight of 300 at density 2.0 gives 600 px for
     * both the base and the current height. A value of the wrong type throws inside the try, and
     * the keys after it are not read.
     */
    protected void setPlayerViewOptions(JSONObject options){
        try {
            if(options.has("audiomute"))
                mAudiomute=options.getBoolean("audiomute");

            if(options.has("videomute"))
                mVideomute=options.getBoolean("videomute");

            if(options.has("bandwidth"))
                mBandwidth=options.getBoolean("bandwidth");

            if(options.has("screenshot"))
                mScreenshot=options.getBoolean("screenshot");

            if(options.has("avatar"))
                mAvtar=options.getBoolean("avatar");

            if(options.has("pinned"))
                mPinned=options.getBoolean("pinned");

            if(options.has("iconHeight"))
                mIconHeight = (int) ((options.getInt("iconHeight") * scale) + 0.5f);
            if(options.has("iconWidth"))
                mIconWidth = (int) ((options.getInt("iconWidth") * scale) + 0.5f);

            if(options.has("avatarHeight"))
                currentAvtarHeight =mAvtarHeight= (int) ((options.getInt("avatarHeight") * scale) + 0.5f);

            if(options.has("avatarWidth"))
                currentAvtarWidth =mAvtarWidth = (int) ((options.getInt("avatarWidth") * scale) + 0.5f);

            if(options.has("iconColor"))
                mIconColor=options.getInt("iconColor");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Divides the base avatar size by factor, so 600 px with factor 2.0 gives 300. An existing
     * built-in avatar is resized to the full current size, not the third used when it was created.
     * Since factor is a double, 0 throws nothing: 600 / 0.0 is infinity, which the int cast clamps
     * to Integer.MAX_VALUE.
     */
    protected void changedAvtarConfiguration(double factor)
    {
        currentAvtarHeight=(int)(mAvtarHeight / factor);
        currentAvtarWidth =(int)(mAvtarWidth / factor);
        if(overlayAudioAvtar!=null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currentAvtarWidth, currentAvtarHeight);
            layoutParams.setMargins(3,3,3,3);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlayAudioAvtar.setLayoutParams(layoutParams);
        }

    }

    /**
     * Measures the annotations view at exactly 350 by 300 px, starts listening for
     * "enx-player-view-toolbar" broadcasts that drive it, and adds it above the existing children;
     * removeAnnotationView undoes both steps.
     */
    protected void initAnnotationView()
    {
        try {
            annotationsView= new EnxAnnotationsView(mContext, "");
            annotationsView.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mActionsListener, new IntentFilter("enx-player-view-toolbar"));
            super.addView(annotationsView);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Replaces the built-in avatar and any earlier custom view with customView, an
     * avatarSize-pixel square centered over the renderer, and colours the renderer background
     * while it shows. The removals and the add are queued on the UI thread in that order, while
     * the fields change at once, so getCustomOverlayAudioAvtar returns the new view before it is
     * attached.
     */
    public void addCustomAvtarView(View customView,int avatarSize)
    {
        try {
            if (overlayAudioAvtar != null) {
                // The posted removal may run after the field is cleared, so it keeps the view.
                final View oldAvtar = overlayAudioAvtar;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeView(oldAvtar);

                    }
                });
                overlayAudioAvtar = null;
            }

            if (customOverlayAudioAvtar != null) {
                // Captured for the same reason as oldAvtar, since the field is overwritten below
                // before this post runs.
                final View oldCustomView = customOverlayAudioAvtar;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeView(oldCustomView);
                    }
                });
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
            layoutParams.setMargins(3, 3, 3, 3);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            customView.setLayoutParams(layoutParams);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    surfaceViewRenderer.setBackgroundColor(getResources().getColor(R.color.color_video_muted));
                    addView(customView);
                    isCustomViewSet = true;

                }
            });
            customOverlayAudioAvtar = customView;
        } catch (Exception ex) {

        }
    }
    /**
     * The field is read and cleared inside the UI post, so this removes whatever custom view is
     * current when the post runs and sets the renderer background to transparent black.
     */
    public void removeCustomView()
    {
        try {
            if (customOverlayAudioAvtar != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        surfaceViewRenderer.setBackgroundColor(getResources().getColor(R.color.transparent_black));
                        removeView(customOverlayAudioAvtar);
                        isCustomViewSet = false;
                        customOverlayAudioAvtar = null;
                    }
                });
            }
        }catch (Exception ex)
        {
        }
    }
    public View getCustomOverlayAudioAvtar() {
        return customOverlayAudioAvtar;
    }

    /**
     * Becomes true only after the queued add has run on the UI thread, not as soon as
     * addCustomAvtarView returns.
     */
    public boolean isCustomViewSet()
    {
        return isCustomViewSet;
    }

    /**
     * Unregisters the toolbar receiver only while an annotations view exists, so a second call
     * does nothing.
     */
    protected void removeAnnotationView()
    {
        try {
            if (annotationsView != null) {
                super.removeView(annotationsView);
                annotationsView = null;
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mActionsListener);
            }
        }catch (Exception e)
        {e.printStackTrace();
        }
    }

    protected void setSelectedColorBackground()
    {
        // The icon colour doubles as the highlight for a selected player, and the unselected state
        // below is plain white.
        super.setBackgroundColor(mIconColor);
    }

    protected void setUnSelectedColorBackground()
    {
        super.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Routes toolbar broadcasts to the annotations view. A methodsName of itemSelected carries id
     * and selected, and any other name is taken as a colour pick whose color extra defaults to 0.
     * It is registered only between initAnnotationView and removeAnnotationView.
     */
    private BroadcastReceiver mActionsListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String methodName = intent.getStringExtra("methodsName");
            if (methodName.equalsIgnoreCase("itemSelected"))
            {
                int id = intent.getIntExtra("id",0);
                boolean selected= intent.getBooleanExtra("selected",false);
                annotationsView.itemSelected(id, selected);
            }
            else {
                int color = intent.getIntExtra("color", 0);
                annotationsView.colorSelected(color);
            }
        }
    };
    /**
     * Returns the horizontal icon row that holds the status icons.
     */
    public LinearLayout getParent1() {
        return parent;
    }
}
