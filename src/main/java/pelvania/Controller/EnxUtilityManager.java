/*
 * Keeps one instance for the whole process, from getInstance, which the rooms share. create must
 * run first: it takes the context and AudioManager and deletes the previous console_logs.txt, so
 * that d, e and v also copy each logcat line into that file once setExternalPermission(true) is
 * set. Entries from eventLogging wait in bufferStore until setEventLoggerToken gives a token, and
 * sendAllBufferLogs then posts them as one batch. start and stop bracket a call: start saves the
 * audio mode and speaker state, watches the output devices and connectivity, and reports to
 * AudioManagerEvents, while the proximity listener swaps speaker and earpiece through
 * selectAudioDevice.
 */
package pelvania.Controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The helper that every room of the process shares: the console log file, the event logger, the
 * audio devices with the proximity sensor, and the network watch.
 */
public class EnxUtilityManager {

    /**
     * The severity given to eventLogging; it goes unchanged into the entry's params array.
     */
    public enum LogsLavel {
        ERROR, WARNING, INFO, DEBUG, TRACE, SUCCESS
    }

    /**
     * Audio outputs, in the order in which one is chosen when the devices change.
     */
    public enum AudioDevice {
        /**
         * EnumSet iterates in declaration order, so updateAudioDevices prefers Bluetooth over a
         * wired headset, a wired headset over the speaker, and the speaker over the earpiece.
         */
        BLUETOOTH, WIRED_HEADSET, SPEAKER_PHONE, EARPIECE
    }

    /**
     * The listener given to start; once stop has cleared it, every callback is skipped.
     */
    public interface AudioManagerEvents {
        /**
         * Gets the new device and a copy of the available set, so the listener cannot change the
         * manager's own set through it.
         */
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);

        /**
         * Called only when getNetworkClass returns a class other than currentNetwork, for example
         * on a change from WIFI to 4G.
         */
        void onNetworkConnectionChanged(String network);

        /**
         * 0 Bluetooth connected, 1 Bluetooth disconnected, 2 wired headset attached, 3 wired
         * headset removed.
         */
        void onAddOrRemoveDevice(int addOrRemove);
    }

    /**
     * Created on first use under the class lock and never cleared, so every room gets the same
     * manager and shares its audio and log state.
     */
    private static EnxUtilityManager sInstance;

    /**
     * Event entries logged while there is no event logger token; sendAllBufferLogs posts them.
     * Every room of the process adds to it and clears it, from its own threads.
     */
    public List<Object[]> bufferStore = new CopyOnWriteArrayList<>();
    /**
     * The network class at the last change, "unknown" while there is no connection.
     */
    public String currentNetwork;

    /**
     * Set by create; start and stop register and unregister the network receiver through it, so
     * create must come before start.
     */
    private Context mContext;
    private boolean mExternalPermission;
    /**
     * Points at console_logs.txt in the app's external files directory; null until create.
     */
    private File mLogFile;
    /**
     * Opened on demand in append mode by writeLog and set back to null by closeFile.
     */
    private Writer mLogWriter;

    /**
     * While this is null, eventLogging drops entries once a token exists, and sendAllBufferLogs
     * does nothing.
     */
    private String mEventUrl;
    private String mEventToken;
    private String mClientId;
    /**
     * Incremented before each post, so every EnxEventHandler gets its own number and the first one
     * is 1.
     */
    private int mUniqueSequence;

    private AudioManager mAudioManager;
    private AudioManagerEvents mEvents;
    /**
     * Registered only on API 23 (M) and later; on older versions it stays null, which stop checks.
     */
    private AudioDeviceCallback mDeviceCallback;
    /**
     * The output devices found by the last updateAudioDevices; stop resets it to empty.
     */
    private EnumSet<AudioDevice> mAudioDevices = EnumSet.noneOf(AudioDevice.class);
    /**
     * Null before the first selection, after stop, and whenever no output device is found.
     */
    private AudioDevice mSelectedAudioDevice;
    /**
     * The audio mode and speaker state that start saves and stop restores.
     */
    private int mSavedMode;
    private boolean mSavedSpeakerphone;
    private SensorManager mSensorManager;
    /**
     * The maximum range of the proximity sensor; a reading below it counts as near.
     */
    private float mProximityRange;
    /**
     * Set only when proximity switched the speaker to the earpiece, so moving away restores the
     * speaker only in that case.
     */
    private boolean mSpeakerBeforeNear;

    public static synchronized EnxUtilityManager getInstance() {
        if (sInstance == null) {
            sInstance = new EnxUtilityManager();
        }
        return sInstance;
    }

    /**
     * Logs to logcat first, then appends to the file when enabled; String.valueOf turns a null msg
     * into "null" before Log.d sees it.
     */
    public void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        writeLog("D", tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        writeLog("E", tag, msg);
    }

    public void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
        writeLog("V", tag, msg);
    }

    /**
     * Set by the room once it holds storage access. From then on d, e and v also write the console
     * log file.
     */
    public void setExternalPermission(boolean permission) {
        mExternalPermission = permission;
    }

    /**
     * True while d, e and v write the console log file.
     */
    public boolean getLogsEnable() {
        // Both must hold, the permission flag and a file from create, so lines logged before
        // create reach logcat only.
        return mExternalPermission && mLogFile != null;
    }

    /**
     * Synchronized so that concurrent callers neither interleave lines nor race to open the
     * writer.
     */
    private synchronized void writeLog(String level, String tag, String msg) {
        if (!getLogsEnable()) {
            return;
        }
        try {
            if (mLogWriter == null) {
                // The true flag appends, so lines written after closeFile go on in the same
                // session file.
                mLogWriter = new FileWriter(mLogFile, true);
            }
            // Each line is the UTC stamp from EnxUtils.getTime, a space, then level/tag: message;
            // a d call with tag X and message hi ends in "D/X: hi".
            mLogWriter.write(EnxUtils.getTime() + " " + level + "/" + tag + ": " + msg + "\n");
            // Flushing after every line keeps the file complete if the process dies before
            // closeFile.
            mLogWriter.flush();
        } catch (IOException e) {
            // A failed write is printed and the line is lost; logging never throws to its caller.
            e.printStackTrace();
        }
    }

    /**
     * The console log of this session, empty when nothing was written.
     */
    public synchronized String readLogsFromFile() {
        // A missing file, or a call before create, returns an empty string instead of throwing.
        if (mLogFile == null || !mLogFile.exists()) {
            return "";
        }
        // The array is sized from the file's length at this moment; being synchronized with
        // writeLog, no line is added during the read.
        byte[] data = new byte[(int) mLogFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(mLogFile))) {
            in.readFully(data);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // Decoded with the platform's default charset.
        return new String(data);
    }

    /**
     * Closes the console log file; a later log line opens it again and appends.
     */
    public synchronized void closeFile() {
        if (mLogWriter != null) {
            try {
                mLogWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mLogWriter = null;
        }
    }

    /**
     * Event entries are posted to url, the token's event server.
     */
    public synchronized void initLogger(String url, Context context) {
        mEventUrl = url;
    }

    /**
     * The token sent with each post; null holds the entries in bufferStore.
     */
    public synchronized void setEventLoggerToken(String token) {
        mEventToken = token;
    }

    public synchronized void setClientId(String clientId) {
        mClientId = clientId;
    }

    /**
     * Posts one entry, or buffers it while there is no event logger token. Without an event
     * server the entry is dropped once the token is there.
     */
    public synchronized void eventLogging(String type, LogsLavel level, String event, JSONObject meta) {
        // The client id is taken at this call, so entries logged before setClientId carry null for
        // it.
        Object[] params = {type, level, event, meta, mClientId};
        // Buffering depends on the token alone; a url without a token still buffers.
        if (mEventToken == null) {
            bufferStore.add(params);
        } else if (mEventUrl != null) {
            // The last argument is 0 for a single entry and 1 for the batch in sendAllBufferLogs;
            // THREAD_POOL_EXECUTOR lets several posts run in parallel.
            new EnxEventHandler(mEventResponse, mEventUrl, "POST", mEventToken, params, ++mUniqueSequence, 0)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Posts the buffered entries in one array.
     */
    public synchronized void sendAllBufferLogs() {
        // Until both url and token exist, nothing is sent and the buffer keeps its entries.
        if (mEventUrl == null || mEventToken == null || bufferStore.isEmpty()) {
            return;
        }
        // The buffer is copied before it is cleared, so the post keeps its entries; the whole
        // batch takes one sequence number.
        new EnxEventHandler(mEventResponse, mEventUrl, "POST", mEventToken, new ArrayList<>(bufferStore), ++mUniqueSequence, 1)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        bufferStore.clear();
    }

    /**
     * Results of a post only reach the debug log; a failed entry is not put back in the buffer.
     */
    private final EnxEventHandler.EnxEventHandlerInterface mEventResponse = new EnxEventHandler.EnxEventHandlerInterface() {
        @Override
        public void onEventSuccess(String response) {
            d(EnxConstant.LogId, "Event log posted: " + response);
        }

        @Override
        public void onEventError(String error) {
            d(EnxConstant.LogId, "Event log post failed: " + error);
        }
    };

    /**
     * Takes the context of the room's application and starts this session's console log file.
     */
    public synchronized void create(Context context, EnxRoom room) {
        // closeFile runs before the file is replaced, so no writer stays open on the file about to
        // be deleted.
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        closeFile();
        // The same name every time, so each new session replaces the log of the previous one.
        mLogFile = new File(context.getExternalFilesDir(null), "console_logs.txt");
        // Deleting starts the session empty; the writer creates the file again with the first
        // line.
        mLogFile.delete();
    }

    /**
     * Puts the audio in communication mode, reads the outputs and selects one, then reports
     * device and network changes to events until stop.
     */
    public void start(AudioManagerEvents events) {
        mEvents = events;
        // Saved before the switch to communication mode, so stop can restore the app's earlier
        // audio state.
        mSavedMode = mAudioManager.getMode();
        mSavedSpeakerphone = mAudioManager.isSpeakerphoneOn();
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any device added or removed triggers a full rescan; the devices passed to the
            // callback are not used.
            mDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    updateAudioDevices();
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    updateAudioDevices();
                }
            };
            mAudioManager.registerAudioDeviceCallback(mDeviceCallback, null);
        }
        // currentNetwork is seeded before the receiver is registered, so a broadcast about the
        // network already in use reports no change.
        currentNetwork = getNetworkClass(mContext);
        mContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Devices are read last, so the first selection is reported to the listener set above.
        updateAudioDevices();
    }

    /**
     * Ends what start began and gives the audio back its earlier mode and speaker state.
     */
    public void stop() {
        // Stops a stop without start, or a second stop, from reaching unregisterReceiver, which
        // throws for a receiver that is not registered.
        if (mEvents == null) {
            return;
        }
        // Cleared first, so no device or network callback reaches the listener during teardown.
        mEvents = null;
        mContext.unregisterReceiver(mNetworkReceiver);
        if (mDeviceCallback != null) {
            mAudioManager.unregisterAudioDeviceCallback(mDeviceCallback);
            mDeviceCallback = null;
        }
        stopProximitySensors();
        // Bluetooth SCO is shut only when it was the route, since only selectAudioDevice starts
        // it.
        if (mSelectedAudioDevice == AudioDevice.BLUETOOTH) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
        mAudioManager.setSpeakerphoneOn(mSavedSpeakerphone);
        mAudioManager.setMode(mSavedMode);
        // With the set reset, the next start sees every device as added and selects one again.
        mAudioDevices = EnumSet.noneOf(AudioDevice.class);
        mSelectedAudioDevice = null;
    }

    /**
     * A copy, so callers cannot change the manager's set; copyOf of an EnumSet also works when the
     * set is empty.
     */
    public synchronized Set<AudioDevice> getAudioDevices() {
        return EnumSet.copyOf(mAudioDevices);
    }

    public AudioDevice getSelectedAudioDevice() {
        return mSelectedAudioDevice;
    }

    /**
     * Routes the audio to device and reports it; a device that is not attached is only logged.
     */
    public synchronized void selectAudioDevice(AudioDevice device) {
        // A device that is not available, null included, leaves the routing unchanged.
        if (!mAudioDevices.contains(device)) {
            d(EnxConstant.LogId, "Audio device " + device + " is not available");
            return;
        }
        boolean bluetooth = device == AudioDevice.BLUETOOTH;
        // The speakerphone is on only for SPEAKER_PHONE; every other choice turns it off.
        mAudioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (bluetooth) {
            mAudioManager.startBluetoothSco();
        } else if (mSelectedAudioDevice == AudioDevice.BLUETOOTH) {
            mAudioManager.stopBluetoothSco();
        }
        mAudioManager.setBluetoothScoOn(bluetooth);
        mSelectedAudioDevice = device;
        if (mEvents != null) {
            // Reported even when the device was already selected.
            mEvents.onAudioDeviceChanged(device, getAudioDevices());
        }
    }

    /**
     * Reads the outputs, reports an attached or removed headset, and selects the first device in
     * AudioDevice order when one was attached or the selected one went away.
     */
    private synchronized void updateAudioDevices() {
        // Below API 23 the set stays empty, so no device is ever selected and selectAudioDevice
        // refuses every request.
        EnumSet<AudioDevice> devices = EnumSet.noneOf(AudioDevice.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo info : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                // Other output types, such as USB or HDMI, are ignored.
                switch (info.getType()) {
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                        devices.add(AudioDevice.BLUETOOTH);
                        break;
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                        devices.add(AudioDevice.WIRED_HEADSET);
                        break;
                    case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                        devices.add(AudioDevice.SPEAKER_PHONE);
                        break;
                    case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                        devices.add(AudioDevice.EARPIECE);
                        break;
                }
            }
        }
        // added and removed are differences against the last scan: old {SPEAKER_PHONE, EARPIECE}
        // and new {WIRED_HEADSET, SPEAKER_PHONE, EARPIECE} give added {WIRED_HEADSET} and removed
        // empty.
        EnumSet<AudioDevice> added = EnumSet.copyOf(devices);
        added.removeAll(mAudioDevices);
        EnumSet<AudioDevice> removed = EnumSet.copyOf(mAudioDevices);
        removed.removeAll(devices);
        mAudioDevices = devices;
        if (mEvents != null) {
            // The numbers follow the AudioManagerEvents contract; one scan can report Bluetooth
            // and headset changes together.
            if (added.contains(AudioDevice.BLUETOOTH)) mEvents.onAddOrRemoveDevice(0);
            if (removed.contains(AudioDevice.BLUETOOTH)) mEvents.onAddOrRemoveDevice(1);
            if (added.contains(AudioDevice.WIRED_HEADSET)) mEvents.onAddOrRemoveDevice(2);
            if (removed.contains(AudioDevice.WIRED_HEADSET)) mEvents.onAddOrRemoveDevice(3);
        }
        if (devices.isEmpty()) {
            mSelectedAudioDevice = null;
        } else if (!added.isEmpty() || !devices.contains(mSelectedAudioDevice)) {
            selectAudioDevice(devices.iterator().next());
        }
    }

    public void startProximitySensors(Context context) {
        // On a device without a proximity sensor nothing is registered, but mSensorManager stays
        // set until stopProximitySensors.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor != null) {
            // Many proximity sensors report only 0 or their maximum range, so a comparison with
            // the maximum separates near from far.
            mProximityRange = sensor.getMaximumRange();
            mSensorManager.registerListener(mProximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Setting the manager to null makes a second call do nothing.
     */
    public void stopProximitySensors() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mProximityListener);
            mSensorManager = null;
        }
    }

    /**
     * Near the ear the speaker gives way to the earpiece; away from it the speaker comes back.
     */
    private final SensorEventListener mProximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // For example, a maximum range of 5 and a reading of 0 give near; a reading of 5 gives
            // far.
            boolean near = event.values[0] < mProximityRange;
            // Only speaker output is swapped; a headset or Bluetooth route stays as it is.
            if (near && mSelectedAudioDevice == AudioDevice.SPEAKER_PHONE && mAudioDevices.contains(AudioDevice.EARPIECE)) {
                mSpeakerBeforeNear = true;
                selectAudioDevice(AudioDevice.EARPIECE);
            } else if (!near && mSpeakerBeforeNear) {
                mSpeakerBeforeNear = false;
                selectAudioDevice(AudioDevice.SPEAKER_PHONE);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Reacts to every connectivity broadcast but reports only a changed class; a lost Wi-Fi
     * connection, for example, gives "unknown" and one report.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String network = getNetworkClass(context);
            // equals is called on the new string, so a null currentNetwork still compares without
            // an exception.
            if (!network.equals(currentNetwork)) {
                currentNetwork = network;
                if (mEvents != null) {
                    mEvents.onNetworkConnectionChanged(network);
                }
            }
        }
    };

    /**
     * "unknown" without a connection, "2G" to "5G" for a mobile connection, else the connection's
     * type name, such as "WIFI".
     */
    public String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as unknown.
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Non-mobile types return the platform's name, for example "WIFI" or "ETHERNET".
            return info.getTypeName();
        }
        // Subtypes that are not listed fall to default and return the mobile type name, "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return info.getTypeName();
        }
    }
}
