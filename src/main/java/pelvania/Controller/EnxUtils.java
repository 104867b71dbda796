/*
 * Static helpers without state: deleteDir removes a tree depth first, getEventMeta and
 * getSuccessEventMeta build event metadata through one shared builder, getTime stamps the log
 * lines of EnxUtilityManager in UTC, and isNetworkAvailable checks the active network.
 */
package pelvania.Controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the room: event metadata, time stamps, connectivity and file clean-up.
 */
public class EnxUtils {

    /**
     * Deletes dir with everything below it. Returns false when something could not be deleted.
     */
    public static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file or a directory that cannot be read, which falls
        // through to deleting dir itself.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Stops at the first failure and leaves the rest of the tree in place.
                if (!deleteDir(child)) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Metadata of an error, warning, info, debug or trace event: its code, message and extras.
     */
    public static JSONObject getEventMeta(String code, String msg, Object... extras) {
        return buildMeta("errorCode", "errorMessage", code, msg, extras);
    }

    /**
     * Metadata of a success event: its status code, message and extras.
     */
    public static JSONObject getSuccessEventMeta(String code, String msg, Object... extras) {
        return buildMeta("statusCode", "message", code, msg, extras);
    }

    /**
     * Only the key names differ between the two callers: errorCode and errorMessage, or statusCode
     * and message.
     */
    private static JSONObject buildMeta(String codeKey, String msgKey, String code, String msg, Object... extras) {
        JSONObject meta = new JSONObject();
        try {
            meta.put(codeKey, code);
            meta.put(msgKey, msg);
            // Each extra is stored as its string, so extras 5 and null give extraInfo
            // ["5","null"]; with no extras the key is left out.
            if (extras != null && extras.length > 0) {
                JSONArray extraInfo = new JSONArray();
                for (Object extra : extras) {
                    extraInfo.put(String.valueOf(extra));
                }
                meta.put("extraInfo", extraInfo);
            }
        } catch (JSONException e) {
            // A failure is printed and the object built so far is returned.
            e.printStackTrace();
        }
        return meta;
    }

    /**
     * The current time in UTC, ISO 8601 with milliseconds, for example 2024-05-01T10:15:30.125Z.
     */
    public static String getTime() {
        // A new formatter on every call, because SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The same test getNetworkClass makes before it returns "unknown".
        return info != null && info.isConnected();
    }
}
