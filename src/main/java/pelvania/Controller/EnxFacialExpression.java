/*
 * Hosts the analysis page in a hidden WebView fragment and bridges it to the room. onViewCreated
 * wires up the bridge and loads the page, and onPageFinished starts the analysis. The page then
 * calls getFrame and getFeatures and pushes results to onFacialExpression, which filters them and
 * hands them to the UI thread. Bridge methods run on a WebView thread, not the UI thread, which is
 * why results are posted. removeFragment and onDestroyView tear everything down.
 */
package pelvania.Controller;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Runs the facial expression analysis of the loader page in a WebView of one pixel. Once the page
 * has loaded it is started; it then reads the newest frame of the published view
 * (EnxConstant.latestFramePng, which the room replaces every second) and the features the room
 * has enabled through the "Android" bridge, and reports each result back through it. Results reach
 * the observer on the UI thread, and only for features that are still enabled.
 */
public class EnxFacialExpression extends Fragment {
    private static final String LOADER_URL = "https://www.vendor.example/developer/wp-content/uploads/mobile/android_rtc_loader.html";
    private EnxFacialExpressionObserver mEnxFacialExpressionObserver;
    private EnxRoom mEnxRoom;
    private WebView webView;

    public static EnxFacialExpression newInstance() {
        return new EnxFacialExpression();
    }

    /**
     * Must be called before the fragment is added, because the page asks the room for its
     * features as soon as it runs.
     */
    protected void setEnxFacialExpressionObserver(EnxFacialExpressionObserver observer, EnxRoom room) {
        mEnxFacialExpressionObserver = observer;
        mEnxRoom = room;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireActivity());
        // The 1x1 size keeps the page effectively invisible while it still lives in the view
        // hierarchy.
        webView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before loadUrl, so window.Android exists when the page's scripts run.
        webView.addJavascriptInterface(new WebInterface(), "Android");
        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled both for the page and for the javascript: call in
        // onPageFinished.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Starts the analysis only once the page's scripts have loaded; called any
                // earlier, startFacialExpression would not yet be defined.
                view.loadUrl("javascript:startFacialExpression()");
            }
        });
        webView.loadUrl(LOADER_URL);
    }

    public class WebInterface {

        /**
         * The newest frame as Base64 PNG, or an empty string before the first one.
         */
        @JavascriptInterface
        public String getFrame() {
            byte[] frame = EnxConstant.latestFramePng;
            // NO_WRAP leaves out the line breaks that the default flag inserts every 76
            // characters.
            return frame == null ? "" : Base64.encodeToString(frame, Base64.NO_WRAP);
        }

        /**
         * The enabled features as a JSON array of their names, for example ["Emotion","Age"].
         */
        @JavascriptInterface
        public String getFeatures() {
            JSONArray features = new JSONArray();
            // The room's map is read on the bridge thread. Only entries mapped to TRUE are listed,
            // so both false and null count as disabled.
            for (Map.Entry<String, Boolean> entry : mEnxRoom.facialExpressionMap.entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue())) {
                    features.put(entry.getKey());
                }
            }
            return features.toString();
        }

        /**
         * message is the page's JSON result for feature; the observer gets it with "feature"
         * added.
         */
        @JavascriptInterface
        public void onFacialExpression(String feature, String message) {
            try {
                // The feature is checked again when its result arrives, so a result for a feature
                // switched off after the page read the list is dropped.
                if (!Boolean.TRUE.equals(mEnxRoom.facialExpressionMap.get(feature))) {
                    return;
                }
                // A message that is not a JSON object throws here and is only logged.
                final JSONObject result = new JSONObject(message);
                result.put("feature", feature);
                FragmentActivity activity = getActivity();
                // getActivity is null once the fragment is detached, and the result is then
                // dropped.
                if (activity != null && mEnxFacialExpressionObserver != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEnxFacialExpressionObserver.onFacialExpression(result);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("Exception", "" + e.getMessage());
            }
        }
    }

    /**
     * Safe to call again after the fragment is gone. commitAllowingStateLoss lets it run after
     * the activity saved its state.
     */
    protected void removeFragment() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // destroy stops the page and releases the WebView's resources; the field is cleared so the
        // destroyed view is not reused.
        webView.destroy();
        webView = null;
    }
}
