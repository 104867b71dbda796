/*
 * Hosts a WebView that loads a remote loader page and uses it to run a pre-call test or a client
 * bitrate check. Java starts a run by injecting a javascript: call that carries the properties as
 * a quoted JSON string. The page reports back through the object registered as Android, which
 * parses each message into a JSONObject for the pre-call or bitrate listener. FileShareChannel is
 * told when the page has loaded and when a run ends. One instance is shared through a static field
 * that newInstance fills and removeFragment clears.
 */
package pelvania.Controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.enablex.pelvania.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EnxWebRtcTroubleShooter extends Fragment {
    private static final String LOADER_URL = "https://www.enablex.io/developer/wp-content/uploads/mobile/android_rtc_loader.html";
    /**
     * Shared instance; newInstance returns this same object until removeFragment sets it to null.
     */
    public  static  EnxWebRtcTroubleShooter enxWebRtcTroubleShooter;
    public WebView webView;
    private EnxTroubleShooterObserver mEnxTroubleShooterObserver;
    private FileShareChannel mFileListener;
    private PreCallTestListener mPreCallTestListener;
    private ClientBitrateListener mClientBitrateListener;


    public void setPreCallTestListener(PreCallTestListener mPreCallTestListener) {
        this.mPreCallTestListener = mPreCallTestListener;
    }

    public void setmClientBitrateListener(ClientBitrateListener mClientBitrateListener) {
        this.mClientBitrateListener = mClientBitrateListener;
    }

    /**
     * Creates the instance on the first call and returns that same object on each later call until
     * removeFragment clears the field.
     */
    public static EnxWebRtcTroubleShooter newInstance(){
        if(enxWebRtcTroubleShooter == null){
            enxWebRtcTroubleShooter = new EnxWebRtcTroubleShooter();
            return enxWebRtcTroubleShooter;
        }
        else{
            return enxWebRtcTroubleShooter;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain a view with id webView; onActivityCreated and every injected
        // call rely on the field set here.
        View rootView = inflater.inflate(R.layout.enx_troubleshooter_fragment, container,
                false);
        webView = rootView.findViewById(R.id.webView);
        return rootView;
    }


    public class WebInterface {
        Context mcontext;

        /** Instantiate the interface and set the context */
        public WebInterface(Context c) {
            mcontext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
           try {
               Toast.makeText(mcontext, toast, Toast.LENGTH_LONG).show();
           }
           catch (Exception e){
               Toast.makeText(mcontext, e.getMessage(), Toast.LENGTH_LONG).show();
           }
        }

        @JavascriptInterface
        public void onClientDiagnosisFailed(String message){
            try{
                mPreCallTestListener.onClientDiagnosisFailed(new JSONObject(message));
                mFileListener.onFragmentDestroyed();
            }catch (JSONException e){
                Log.e("Exception",""+e.getMessage());
            }

        }

        @JavascriptInterface
        public void onClientDiagnosisStopped(String message){
            try {
                mPreCallTestListener.onClientDiagnosisStopped(new JSONObject(message));
                mFileListener.onFragmentDestroyed();
            }catch (Exception e){
                Log.e("Exception",""+e.getMessage());
            }
        }

        @JavascriptInterface
        public void onClientDiagnosisFinished(String message){
            try{
                Log.d("Finished",""+message.toString());
                mPreCallTestListener.onClientDiagnosisFinished(new JSONObject(message));
                mFileListener.onFragmentDestroyed();
            }catch (Exception e){
                Log.e("Exception",""+e.getMessage());
                mFileListener.onFragmentDestroyed();
            }

        }

        @JavascriptInterface
        public void onClientDiagnosisStatus(String message){
            try {
                mPreCallTestListener.onClientDiagnosisStatus(new JSONObject(message));
            }catch (Exception e){
            }
        }

        @JavascriptInterface
        public void onClientBitrateStatus(String message){
            try {
                mClientBitrateListener.onClientBitrateStatus(new JSONObject(message));
            }catch (Exception e){
            }
        }

        @JavascriptInterface
        public void onClientBitrateFinished(String message){
            try{
                mClientBitrateListener.onClientBitrateFinished(new JSONObject(message));
                mFileListener.onFragmentDestroyed();
            }catch (Exception e){
                Log.e("Exception",""+e.getMessage());
                mFileListener.onFragmentDestroyed();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered before loadUrl so the Android object exists when the loader page runs;
        // addJavascriptInterface takes effect on the next page load.
        webView.addJavascriptInterface(new WebInterface(getActivity()), "Android");

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowContentAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);

        settings.setUseWideViewPort(true);
        // Make the webViews settings like: scale to content
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
        webView.setWebChromeClient(new MyWebChromeClient(getActivity()));
        // The final layer type depends on the SDK: hardware from KitKat up, software on Honeycomb
        // through Jelly Bean, which replaces the call made above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        }
        // CustomWebViewClient.onPageFinished calls mFileListener, so setFileListener must already
        // have run when this page finishes loading.
        webView.loadUrl(LOADER_URL);

    }
    public class CustomWebViewClient extends WebViewClient {
        Context mcontext;


        public CustomWebViewClient(Context context) {
            this.mcontext = context;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        /**
         * Fires after every completed load, including loader-origin pages that openUrl loads in
         * place, so onFragmentAvailable can be called more than once.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            mFileListener.onFragmentAvailable();
        }

        /**
         * Returning true stops the WebView from navigating on its own, and openUrl decides where
         * the URL opens. The overload below handles API 24 and up, which passes a
         * WebResourceRequest.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            openUrl(mcontext, url);
            return true;
        }



        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request) {
            Uri uri = request.getUrl();
            openUrl(mcontext, uri.toString());
            return true;
        }
    }


    public class MyWebChromeClient extends WebChromeClient
    {
        Context mcontext;
        public MyWebChromeClient(Context context) {
            this.mcontext = context;
        }

        /**
         * Grants every requested resource, such as camera or microphone, only to an origin that
         * matches the loader page and denies all others. The decision runs on the UI thread. If
         * the fragment is detached, the request is left unanswered.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(final PermissionRequest request) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoaderOrigin(request.getOrigin())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }

                        }
                    });
                }
            }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.d("ConsoleMessage", "" + cm.message().toString());
            return super.onConsoleMessage(cm);
        }
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Scheme and host are compared with the loader URL without regard to case, and the ports must
     * be equal. Uri.getPort gives -1 when no port is written, so a URL with the same scheme and
     * host but an explicit :443 gives 443 against -1 and does not match. A URI without a host
     * never matches.
     */
    private static boolean isLoaderOrigin(Uri uri) {
        Uri loader = Uri.parse(LOADER_URL);
        return uri != null && uri.getHost() != null
                && loader.getScheme().equalsIgnoreCase(uri.getScheme())
                && loader.getHost().equalsIgnoreCase(uri.getHost())
                && loader.getPort() == uri.getPort();
    }

    /**
     * Loader-origin URLs stay in this WebView. Anything else goes to another app through
     * ACTION_VIEW, and FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. Any failure to
     * build or start the intent, such as no app to handle it, is logged rather than thrown.
     */
    private void openUrl(Context context, String url) {
        if (url != null && isLoaderOrigin(Uri.parse(url))) {
            loadUrl(url);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
        }
    }

    /**
     * webView must exist, and the loader page should have finished loading, as signalled by
     * onFragmentAvailable. Results come back through the PreCallTestListener calls in
     * WebInterface.
     */
    protected void performPreCallTest(JSONObject properties) {
       try {
           // This mutates the caller's object. The JSON reaches the page function as a quoted
           // string literal.
           properties.put("forMobile",true);
           webView.loadUrl("javascript:performPreTestCall(" + JSONObject.quote(properties.toString()) + ")");
       }catch(Exception e){
           Log.e("Exception ",e.getMessage()+" ================    ");
       }
    }

    /**
     * Same flow as performPreCallTest, but this calls performClientBitrate, and results return
     * through ClientBitrateListener.
     */
    protected void clientBitrate(JSONObject properties) {
        try {
            properties.put("forMobile",true);
            webView.loadUrl("javascript:performClientBitrate(" + JSONObject.quote(properties.toString()) + ")");
        }catch(Exception e){
            Log.e("Exception ",e.getMessage()+" ================    ");
        }
    }

    protected void setFileListener(FileShareChannel fileShareChannel) {
        mFileListener = fileShareChannel;

    }

    /**
     * onFragmentAvailable follows each finished page load. onFragmentDestroyed follows a failed,
     * stopped or finished diagnosis and a finished bitrate run.
     */
    public interface FileShareChannel {
        void onFragmentAvailable();

        void onFragmentDestroyed();
    }

    public interface PreCallTestListener {

        void onClientDiagnosisFinished(JSONObject message);
        void onClientDiagnosisFailed(JSONObject message);
        void onClientDiagnosisStopped(JSONObject message);
        void onClientDiagnosisStatus(JSONObject message);

    }


    public interface ClientBitrateListener {

        void onClientBitrateStatus(JSONObject message);
        void onClientBitrateFinished(JSONObject message);

    }

    /**
     * Removes the shared instance, not necessarily this one, and then clears the static field so
     * the next newInstance builds a new fragment. commitAllowingStateLoss commits even after state
     * has been saved, so the removal can be lost on restore. With no FragmentManager nothing
     * happens, and the field keeps its value.
     */
    protected void removeFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (enxWebRtcTroubleShooter != null) {
                transaction.remove(enxWebRtcTroubleShooter);
                transaction.commitAllowingStateLoss();
                enxWebRtcTroubleShooter = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFragment();
    }
}
