/*
 * Turns the four power actions into one JSON payload for the advanced-options observer, adding the
 * current charge read from the sticky battery broadcast. The room registers the receiver and sets
 * mBattery. A report is sent only when mBattery is set, the room is connected and the observer is
 * not null.
 */
package pelvania.Controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONObject;

/**
 * Tells the advanced-options observer about the power and battery broadcasts that the room
 * registers it for (charger connected or disconnected, battery low or okay), while the room is
 * connected. Nothing is reported until the room has announced the battery updates and set
 * mBattery.
 */
public class EnxBatteryLevelReceiver extends BroadcastReceiver {

    protected boolean mBattery;

    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;

    private EnxRoom mEnxRoom;

    private EnxUtilityManager mEnxUtilityManager;

    public EnxBatteryLevelReceiver(EnxAdvancedOptionsObserver advancedOptionsObserver, EnxRoom room, EnxUtilityManager utilityManager) {
        mEnxAdvancedOptionsObserver = advancedOptionsObserver;
        mEnxRoom = room;
        mEnxUtilityManager = utilityManager;
    }

    /**
     * The payload holds "msg", "result" "0" and "level", the charge in percent from the sticky
     * battery broadcast, or -1 when the system has not sent one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mBattery || mEnxAdvancedOptionsObserver == null || !mEnxRoom.isConnected()) {
            return;
        }
        String msg;
        // String.valueOf turns a null action into "null", which matches no case instead of
        // throwing in the switch.
        switch (String.valueOf(intent.getAction())) {
            case Intent.ACTION_POWER_CONNECTED:
                msg = "Charger connected";
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                msg = "Charger disconnected";
                break;
            case Intent.ACTION_BATTERY_LOW:
                msg = "Battery low";
                break;
            case Intent.ACTION_BATTERY_OKAY:
                msg = "Battery okay";
                break;
            default:
                return;
        }
        int level = -1;
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without subscribing to it.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // A missing or zero scale leaves level at -1 instead of dividing by zero. For example,
            // level 2 with scale 3 gives 200 / 3 = 66, truncated.
            if (scale > 0) {
                level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
            }
        }
        try {
            JSONObject data = new JSONObject();
            data.put("msg", msg);
            data.put("result", "0");
            data.put("level", level);
            mEnxUtilityManager.d(EnxConstant.LogId, "Battery update: " + data);
            mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(data);
        } catch (Exception e) {
            // JSON and observer failures are printed and dropped, so a bad update does not escape
            // onReceive.
            e.printStackTrace();
        }
    }
}
