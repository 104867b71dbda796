/*
 * Posts JSON log entries to a URL on an AsyncTask background thread and hands the reply to an
 * EnxEventHandlerInterface. doInBackground opens the connection, sets GET or POST from
 * mRequestType, writes a body chosen by mHandleType, then reads the response into a string;
 * onPostExecute routes that string to onEventSuccess, or a null one to onEventError. Body entries
 * come from getErrorLogs, which wraps a positional params array with device and SDK identity and
 * looks up the event through getCustomEvent. Each task sends one request, built from a single
 * params array or a buffered list depending on the constructor.
 */
package pelvania.Controller;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnxEventHandler extends AsyncTask<String, Void, String> {
    private String mURL;
    private String mRequestType;
    private String mHeader;
    private Object[] mParams;
    EnxEventHandlerInterface mResponse;
    private List<Object[]> mBufferStore;
    /**
     * Written into every entry's key object; the third constructor leaves it at 0.
     */
    private int mUniqueSequence;
    private int mHandleType;

    /**
     * Called from onPostExecute: onEventSuccess gets the response text, onEventError gets the null
     * result.
     */
    public interface EnxEventHandlerInterface {
        void onEventSuccess(String response);

        void onEventError(String error);
    }

    public EnxEventHandler(EnxEventHandlerInterface response, String urlString, String type, String header, Object[] params, int uniqueSequence, int handle) {
        this.mResponse = response;
        this.mURL = urlString;
        this.mRequestType = type;
        this.mParams = params;
        this.mHeader = header;
        this.mUniqueSequence = uniqueSequence;
        this.mHandleType = handle;
    }

    /**
     * Meant for handle type 1, the only branch that reads mBufferStore; mParams stays null here.
     */
    public EnxEventHandler(EnxEventHandlerInterface response, String urlString, String type, String header, List<Object[]> params, int uniqueSequence, int handle) {
        this.mResponse = response;
        this.mURL = urlString;
        this.mRequestType = type;
        this.mBufferStore = params;
        this.mHeader = header;
        this.mUniqueSequence = uniqueSequence;
        this.mHandleType = handle;
    }

    public EnxEventHandler(EnxEventHandlerInterface response, String urlString, String type, String header, Object[] params, int handle) {
        this.mResponse = response;
        this.mURL = urlString;
        this.mRequestType = type;
        this.mParams = params;
        this.mHeader = header;
        this.mHandleType = handle;
    }

    @Override
    protected String doInBackground(String... strings) {
        URL url = null;
        String response = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(mURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json");
            // The method is matched case-insensitively. Only POST sends the eventToken header and
            // may write a body; any other value keeps HttpURLConnection's default, GET.
            if (mRequestType.equalsIgnoreCase("Get")) {
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-length", "0");
            } else if (mRequestType.equalsIgnoreCase("POST")) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("eventToken", mHeader);
                connection.setDoOutput(true);
            }
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // Both timeouts are in milliseconds, so connecting and reading may each take up to 100
            // seconds.
            connection.setConnectTimeout(100000);
            connection.setReadTimeout(100000);
            connection.connect();

            OutputStream os = null;
            // mHandleType 0 and 2 both write a single entry built from mParams, 1 writes the
            // entries of mBufferStore as an array; any other value sends no body.
            if (mHandleType == 0) {
                JSONObject json = getErrorLogs(mParams);

                os = connection.getOutputStream();
                os.write(json.toString().getBytes());
                os.flush();
            } else if (mHandleType == 1) {
                // Arraylist //
                JSONArray errArray = new JSONArray();
                // Each buffered params array becomes one entry in list order, and an empty list
                // sends [].
                for (int i = 0; i < mBufferStore.size(); i++) {
                    errArray.put(getErrorLogs(mBufferStore.get(i)));
                }
                os = connection.getOutputStream();
                os.write(errArray.toString().getBytes());
                os.flush();
            } else if (mHandleType == 2) {
                JSONObject json = getErrorLogs(mParams);

                os = connection.getOutputStream();
                os.write(json.toString().getBytes());
                os.flush();
            }


            // A 200 is read line by line with a newline appended to each line. Any other status is
            // read byte by byte; for codes of 400 and above HttpURLConnection's getInputStream
            // throws instead, which lands in the IOException catch.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();


                response = sb.toString();

            } else {
                InputStream in = connection.getInputStream();
                StringBuffer sb = new StringBuffer();
                int i = 0;
                while ((i = in.read()) != -1) {
                    sb.append((char) i);
                }
                response = sb.toString();
                if (os != null) {
                    os.close();
                }
                if (in != null) {
                    in.close();
                }
            }

            return response;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return response;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return response;
        } catch (IOException io) {
            io.printStackTrace();
            return response;
        } catch (Exception en) {
            en.printStackTrace();
            return response;
        } finally {
            // Runs on every path, including the returns above, so the connection is released once
            // the task ends.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * AsyncTask calls this on the main thread with doInBackground's result; a null result is
     * passed on to onEventError as null.
     */
    @Override
    protected void onPostExecute(String s) {
        if (s != null && mResponse != null) {
            mResponse.onEventSuccess(s);
        } else {
            mResponse.onEventError(s);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * params is positional: [1] then [0] fill eventLevel, [2] names an entry in CUSTOM_EVENTS, [3]
     * must be a JSONObject, [4] is the client id (left out while null). A bad cast or short array
     * is caught, and the partly filled object is returned.
     */
    private JSONObject getErrorLogs(Object[] params) {
        JSONObject entry = null;
        try {
            entry = new JSONObject();

            JSONObject event = new JSONObject();
            event.put("logID", EnxConstant.LogId);
            event.put("endpointType", "Android");
            event.put("instanceID", EnxConstant.LogId);
            event.put("clientId", params[4]);
            event.put("uniqueSequence", mUniqueSequence);
            event.put("sdkVersion", "2.1.2");
            event.put("osVersion", Build.VERSION.RELEASE);
            event.put("deviceName", Build.DEVICE);
            entry.put("key", event);

            // With params[0] "warn" and params[1] "sdk", eventLevel becomes ["sdk","warn"].
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(params[1].toString());
            jsonArray.put(params[0].toString());
            entry.put("eventLevel", jsonArray);
            JSONObject eventmeta = new JSONObject();
            // An event name missing from CUSTOM_EVENTS makes getCustomEvent return null, and
            // JSONObject.put with a null value removes the key, so the entry then has no event
            // field.
            eventmeta.put("event", getCustomEvent(params[2].toString()));
            eventmeta.put("meta", (JSONObject) params[3]);
            entry.put("eventMeta", eventmeta);

            entry.put("isAnonymousInfo", true);
            // The time is taken when doInBackground builds the entry, so buffered entries carry
            // the send time, not the time they were queued.
            entry.put("sourceTimeStamp", EnxUtils.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * getJSONObject throws for a missing name or a non-object value; the catch turns that into a
     * null return.
     */
    private JSONObject getCustomEvent(String eventName) {
        JSONObject event = null;
        try {
            event = EnxConstant.CUSTOM_EVENTS.getJSONObject(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }
}
