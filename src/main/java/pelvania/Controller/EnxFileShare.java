/*
 * Hosts a WebView that loads a remote loader page and runs file upload and download through it.
 * Java drives the page by loading javascript: URLs (file click, downloadFile, cancelUploads,
 * cancelDownloads), and the page answers through the "Android" bridge, whose methods forward
 * results to the upload, download and channel listeners, mostly on the UI thread. newInstance
 * stores the token and file object in static fields, and onPageFinished hands them to the page;
 * the listeners must be set before the page calls back, because the bridge uses them without null
 * checks. File picking goes from onShowFileChooser to onActivityResult, and auto-saved downloads
 * are decoded from a data URL and written into MediaStore.
 */
package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.enablex.pelvania.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EnxFileShare extends Fragment {
    /**
     * Request code given to startActivityForResult by onShowFileChooser; onActivityResult treats
     * only this code as a chooser result.
     */
    private final static int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Permission set and request code that verifyPermissions passes to the system permission
     * prompt.
     */
    private static String[] PERMISSIONS_REQ = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final static int REQUEST_CODE_PERMISSION = 2;
    /**
     * Loader page loaded in onActivityCreated; its scheme, host and port are also the only origin
     * isPageOrigin accepts.
     */
    private final static String PAGE_URL = "https://www.vendor.example/developer/wp-content/uploads/mobile/android_rtc_loader.html";

    //Holding Data
    private static String mToken;
    /**
     * Expected to contain an "fsDetails" object, since onActivityCreated reads maxSize from it; it
     * is also written straight into the passToken script.
     */
    private static JSONObject mFileObject;
    /**
     * Set by downloadFile from message.name and read later by saveFile when the page returns the
     * data.
     */
    private String mFileName;
    /**
     * Shared instance: newInstance reuses it, and removeFragment removes it and resets it to null.
     */
    protected static EnxFileShare enxFileShare;
    private FileDownloadListener mDownloadListener;
    private FileUploadListener mUploadListener;
    private FileShareChannel mFileListener;
    /**
     * Pending file-chooser callback: non-null from onShowFileChooser until onActivityResult
     * answers it and clears it.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * Path of the temporary camera photo with a "file:" prefix; onActivityResult strips the prefix
     * to measure the file and returns the full string as the chosen URI.
     */
    private String mCameraPhotoPath = null;
    /**
     * Length of the camera photo measured in onActivityResult; a non-zero value makes the photo
     * the chooser result.
     */
    private long size = 0;
    /**
     * Stays 0 when fsDetails has no maxSize, and then uploadStart accepts only jobs whose size is
     * 0 or less.
     */
    private int maxSize;
    private WebView mWebView;
    /**
     * Set by each downloadFile call and read when the page returns the data, so the latest request
     * decides how every pending download finishes.
     */
    private boolean isAutoSave;
    /**
     * Job index sent with each download; it only increases when the request is actually sent to
     * the page.
     */
    int downloadCount = 0;

    /**
     * Overwrites the static token and file object on every call but builds the fragment only once,
     * so later calls return the same instance carrying the new data until removeFragment clears
     * it.
     */
    protected static EnxFileShare newInstance(String token, JSONObject fileObj) {

        mToken = token;
        mFileObject = fileObj;
        if(enxFileShare == null) {
            enxFileShare = new EnxFileShare();
        }
        return enxFileShare;
    }

    protected void setDownloadListener(FileDownloadListener listener){
        mDownloadListener = listener;
    }

    protected void setUploadListener(FileUploadListener listener){
        mUploadListener = listener;
    }

    protected void setFileListener(FileShareChannel listener){
        mFileListener = listener;
    }

    /**
     * Clicks the page element with id "files". This opens the page's file input, which reaches
     * onShowFileChooser. mWebView exists only after onCreateView.
     */
    protected void uploadFile(){
        mWebView.loadUrl("javascript:document.getElementById('files').click();");
    }

    /**
     * dwnObj must contain a "message" object, whose name is kept for saveFile. The whole object is
     * written into the script as a JSON literal by string concatenation.
     */
    protected void downloadFile(JSONObject dwnObj, boolean isAutoSave){
        this.isAutoSave = isAutoSave;
        mFileName = dwnObj.optJSONObject("message").optString("name");
        // Only saving to shared storage before Android 10 needs the write permission.
        if (!isAutoSave || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || verifyPermissions(getActivity()))
        {
            // For example, the first sent request becomes downloadFile({...},0), and downloadCount
            // then becomes 1.
            mWebView.loadUrl("javascript:downloadFile(" + dwnObj + "," + downloadCount + ")");
            downloadCount++;
        }
    }

    protected void cancelUpload(boolean isAllJob, int jobId){
        // isAllJob is passed as a quoted string: cancelUpload(false, 3) loads
        // cancelUploads('false',3), and cancelDownload builds the same shape.
        mWebView.loadUrl("javascript:cancelUploads('"+isAllJob+"'"+","+jobId+")");
    }

    protected void cancelDownload(boolean isAllJob, int jobId){
        mWebView.loadUrl("javascript:cancelDownloads('"+isAllJob+"'"+","+jobId+")");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields, including the WebView reference and the pending
        // callback, across configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain R.id.webView, which every later call reaches through mWebView.
        View mFileLayout = inflater.inflate(R.layout.file_share_view, container, false);
        mWebView = mFileLayout.findViewById(R.id.webView);
        return mFileLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results with another request code, or arriving when no chooser is waiting, are left to
        // the superclass.
        if (requestCode != INPUT_FILE_REQUEST_CODE || mUploadMessage == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        File file;
        String fileString;
        // Measures the camera photo. If no camera path is set, the exception is logged and size
        // keeps its previous value.
        try {
            fileString = mCameraPhotoPath.replace("file:", "");
            file = new File(fileString);
            size = file.length();
        } catch (Exception e) {
             Log.e("Error!", "Error while opening image file" + e.getLocalizedMessage());
        }
        if (intent != null || mCameraPhotoPath != null) {
            ClipData clipData;
            Integer itemCount=0;

            try {
                clipData = intent.getClipData();
            } catch (Exception e) {
                clipData = null;
                Log.e("Error!",e.getLocalizedMessage());
            }

            if(clipData == null && intent !=null && intent.getDataString() != null){
                itemCount = intent.getDataString().length();
            }else if(clipData != null) {
                itemCount = clipData.getItemCount();
            }

            // A cancelled chooser answers null, which tells the WebView that nothing was chosen.
            Uri[] results = resultCode == Activity.RESULT_OK ? new Uri[itemCount] : null;

            if (resultCode == Activity.RESULT_OK) {
                // A non-empty camera file means a photo was taken, so its path is returned instead
                // of the intent data.
                if(size != 0) {
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    // A single pick arrives as the intent's data string; otherwise the ClipData
                    // URIs are copied in order.
                    if(intent.getClipData() == null){
                        results = new Uri[]{Uri.parse(intent.getDataString())};
                    }else{
                        for(int i=0;i<clipData.getItemCount();i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                }
            }
            // The callback is answered once and then cleared, so the next onShowFileChooser starts
            // without a pending request.
            mUploadMessage.onReceiveValue(results);
            mUploadMessage = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers the bridge as "Android" before the page loads, so the page script can call its
        // methods.
        mWebView.addJavascriptInterface(new WebAppInterface(getActivity()),"Android");
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        WebSettings webViewSettings = mWebView.getSettings();
        webViewSettings.setAllowFileAccessFromFileURLs(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        // The second setCacheMode call further down replaces this value, so LOAD_DEFAULT is the
        // mode in effect.
        webViewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webViewSettings.setAllowContentAccess(true);
        //set the path where webview stores application cache
        String appCachePath = Objects.requireNonNull(getActivity()).getApplicationContext()
                .getCacheDir()
                .getAbsolutePath();
        webViewSettings.setAppCachePath(appCachePath);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setUseWideViewPort(true);
        // - true uses loadWithOverviewMode to provide the best initial zoom for the contents.
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setSupportMultipleWindows(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(false);
        webViewSettings.setSupportZoom(true);
        // default encoder
        webViewSettings.setDefaultTextEncodingName("utf-8");
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setPluginState(WebSettings.PluginState.ON);
        // fsDetails must be present, because optJSONObject returns null without it and has() is
        // then called on that null.
        if(mFileObject.optJSONObject("fsDetails").has("maxSize")) {
            maxSize = mFileObject.optJSONObject("fsDetails").optInt("maxSize");
        }
        // Downloads the WebView starts itself do nothing here; file data comes back through
        // getBase64String instead.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            }
        });

        // The web client injects the token after each load, and the chrome client handles
        // permission prompts and the file chooser.
        mWebView.setWebViewClient(new EnxWebClient());
        mWebView.setWebChromeClient(new EnxChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // older android version, disable hardware acceleration
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The page is loaded last, so the bridge, settings and clients are all in place when
        // onPageFinished runs.
        mWebView.loadUrl(PAGE_URL);
    }

    private class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void passToken(String token){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFileListener.onFragmentAvailable();
                }
            });
        }

        @JavascriptInterface
        public void sendFilesToMobile(String json){
            mUploadListener.onReceiveFile(json);
            mFileListener.onFragmentDestroyed();
        }

        @JavascriptInterface
        public void uploadStart(final String json){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject mUploadObj;
                    try {
                        mUploadObj = new JSONObject(json);
                        int jobSize = mUploadObj.optInt("size");
                        if (jobSize <= maxSize) {
                            mUploadListener.onUploadStart(mUploadObj);
                        }
                        else if(mUploadObj.optInt("result") == 5100){
                            mUploadListener.onUploadStart(mUploadObj);
                            mFileListener.onFragmentDestroyed();
                        }
                        else {
                            JSONObject object = new JSONObject();
                            object.put("result", 1185);
                            object.put("msg", "Too large file. Max allowed Size : " + maxSize);
                            mUploadListener.onUploadStart(object);
                            mFileListener.onFragmentDestroyed();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void uploadFailed(final String json){

            // When the fragment is no longer attached, getActivity is null and the failure is
            // dropped without any callback.
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mUploadListener.onUploadFailed(json);
                        mFileListener.onFragmentDestroyed();
                    }
                });
            }

        }

        @JavascriptInterface
        public void uploadCancelled(final String json, final int jobId){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject upCancelObj = null;
                    try {
                        upCancelObj = new JSONObject(json);
                        // A description of "Cancelled all uploads", in any letter case, gets an
                        // empty upJobId; any other cancellation carries the given jobId.
                        if(upCancelObj.optString("description").equalsIgnoreCase("Cancelled all uploads")){
                            upCancelObj.put("upJobId","");
                        }else {
                            upCancelObj.put("upJobId",jobId);
                        }
                        mUploadListener.onUploadCancelled(upCancelObj);
                        mFileListener.onFragmentDestroyed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getBase64String(final String data, final int jobId){
            // A bare "data:" string, in any case, is dropped, so neither a listener nor the
            // channel is called.
            if(!data.equalsIgnoreCase("data:")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With auto-save on, saveFile writes the data and reports a content URI;
                        // otherwise the raw data URL goes to the listener.
                        if(isAutoSave){
                            try {
                                saveFile(data, jobId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            mDownloadListener.onDownloadCompleted(data, jobId);
                        }
                        mFileListener.onFragmentDestroyed();
                    }
                });
            }
        }

        @JavascriptInterface
        public void downloadFailed(final String json, final int jobId){
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject downloadFailObj = null;
                        try {
                            downloadFailObj = new JSONObject(json);
                            // jobId is added only when the page object has a "result" key; the
                            // object is forwarded either way.
                            if (downloadFailObj.has("result")) {
                                try {
                                    downloadFailObj.put("jobId", jobId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mDownloadListener.onDownloadFailed(downloadFailObj);
                            mFileListener.onFragmentDestroyed();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }

        @JavascriptInterface
        public void downloadStarted(final String json){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject downloadStartObj = null;
                    try {
                        downloadStartObj = new JSONObject(json);
                        mDownloadListener.onDownloadStarted(downloadStartObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void downloadCancelled(final String json, final int jobId){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject downloadCancelObj = null;
                    try {
                        downloadCancelObj = new JSONObject(json);
                        // "Cancelled all downloads" yields an empty jobId; otherwise the given
                        // jobId is attached.
                        if(downloadCancelObj.optString("description").equalsIgnoreCase("Cancelled all downloads")){
                            downloadCancelObj.put("jobId","");
                        }else {
                            downloadCancelObj.put("jobId",jobId);
                        }
                        mDownloadListener.onDownloadCancelled(downloadCancelObj);
                        mFileListener.onFragmentDestroyed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private class EnxWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the page's own origin loads here: the bridge and file access stay with it.
            if (isPageOrigin(Uri.parse(url))) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished load, including the reloads made above. A token "abc"
            // becomes passToken('abc',{...}), with the file object written as a JSON literal.
            mWebView.loadUrl("javascript:passToken('" + mToken + "',"+mFileObject+")");
        }
    }

    private class EnxChromeClient extends WebChromeClient {
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // The decision is posted to the UI thread. For a matching origin, every resource the
            // page asked for is granted.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Camera and microphone go to the page's own origin only.
                    if (isPageOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Answers the earlier callback with null before keeping the new one, so no chooser
            // request is left unanswered.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera option is built only when some activity can handle image capture.
            if (takePictureIntent.resolveActivity(Objects.requireNonNull(getActivity()).getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    // This puts the path left from the previous chooser; the new path is only
                    // assigned below.
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    Log.e("", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The "file:" prefix is stripped again in onActivityResult before the file is
                    // measured.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    // A file:// URI may not leave the app on Android 7 and later: the app's FileProvider serves it.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                            "pelvania.Controller.fileprovider", photoFile));
                } else {
                    // If the temporary file could not be created, the chooser shows no camera
                    // option.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Only one file can be picked.
            contentSelectionIntent.putExtra( "android.intent.extra.ALLOW_MULTIPLE",false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                contentSelectionIntent.setType("*/*");
                String[] mimetypes = {"image/*", "video/*", "application/*","text/*","audio/*"};
                contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

            } else {
                String media = "";
                String[] mimetypes = {"image/*", "video/*", "application/*", "text/*", "audio/*"};
                for (int i = 0; i <5 ; i++) {
                    media += mimetypes[i] + "|";
                }
                contentSelectionIntent.setType(media.substring(0, media.length() - 1));
            }

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            // The content picker is the main intent and the camera is an extra initial option; the
            // result returns to onActivityResult under INPUT_FILE_REQUEST_CODE.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), INPUT_FILE_REQUEST_CODE);
            // Returning true takes ownership of filePathCallback, which must then be answered in
            // onActivityResult or by the next chooser.
            return true;
        }
    }

    /**
     * Compares scheme, host and port with PAGE_URL, ignoring case and the path; a null uri never
     * matches. getPort is -1 when no port is written, so the same host written with ":443" gives
     * 443 against -1 and does not match.
     */
    private static boolean isPageOrigin(Uri uri) {
        Uri page = Uri.parse(PAGE_URL);
        return uri != null && page.getScheme().equalsIgnoreCase(uri.getScheme())
                && page.getHost().equalsIgnoreCase(uri.getHost()) && page.getPort() == uri.getPort();
    }

    /**
     * Returns true when the permission is already granted. Otherwise it starts the system prompt
     * and returns false, so downloadFile sends nothing and the download must be requested again
     * after the user answers.
     */
    private static boolean verifyPermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_REQ,
                    REQUEST_CODE_PERMISSION
            );
            return false;
        }
        return true;
    }

    private File createImageFile() throws IOException {
        // The name follows the yyyyMMdd_HHmmss timestamp pattern; createTempFile adds its own
        // unique part between the prefix and ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes into the shared public Pictures directory.
        return File.createTempFile(imageFileName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Removes the shared static instance, not necessarily this object, and commitAllowingStateLoss
     * lets this run even after state was saved. Clearing the static makes the next newInstance
     * build a new fragment.
     */
    protected void removeFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (enxFileShare != null) {
                ft.remove(enxFileShare);
                ft.commitAllowingStateLoss();
            enxFileShare = null;
            }
        }
    }

    /**
     * Expects a data URL such as "data:image/png;base64,AAAA". Splitting on the comma gives the
     * header at index 0 and the Base64 payload at index 1; an empty payload returns with no
     * callback.
     */
    private void saveFile(String base64String, int jobId) throws IOException {
        String[] dataArray = base64String.split(",");
        OutputStream stream = null;
        if(dataArray[1].length()==0){
            return;
        }

        String mimeType="", relativePath = "";
        Uri mediaUri = null, uri = null;
        //Base64 format
        byte[] byteArray = Base64.decode(dataArray[1], Base64.NO_WRAP);
        // A header containing "image" puts the file in Pictures within the Images collection;
        // anything else goes to Downloads within the Files collection.
        if (dataArray[0].contains("image")) {
            relativePath = Environment.DIRECTORY_PICTURES;
           mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            relativePath = Environment.DIRECTORY_DOWNLOADS;
            mediaUri = MediaStore.Files.getContentUri("external");
        }
        try {
            // Removes only the last extension: "report.final.pdf" becomes "report.final", and a
            // name without a dot stays unchanged.
            mFileName = mFileName.split("\\.(?=[^\\.]+$)")[0];
            //Get the mime type for creating a file
            mimeType = dataArray[0].split(";")[0].split(":")[1];
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, mFileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            //Add the path here new Images/files
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
            ContentResolver resolver = getActivity().getContentResolver();

            //Insert the data into the Android MediaStore
            uri = resolver.insert(mediaUri, contentValues);

            /* write the base 64 data into that file
        create an outputstream and assign the path

        write the array of bytes into that file
         */
            stream = resolver.openOutputStream(uri);
            stream.write(byteArray);
        } catch (Exception e){
            e.printStackTrace();
            JSONObject errObj = new JSONObject();
            try {
                errObj.put("msg","Error in saving the file");
                errObj.put("errorCode",5090);
                mDownloadListener.onDownloadFailed(errObj);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            mFileListener.onFragmentDestroyed();
            return;
        }  finally {
            // The stream is flushed and closed on both the success path and the error path.
            if(stream != null) {
                stream.flush();
                stream.close();
            }
        }
       // Only reached after a successful write; it reports the content URI string together with
       // the jobId.
       mDownloadListener.onDownloadCompleted(uri.toString(), jobId);
    }

    /**
     * Writes into the app's own external Pictures or Downloads folder, using mFileName exactly as
     * given, with its extension kept.
     */
    private void saveFileToAppStorage(String base64String, int jobId) throws IOException {

        String[] dataArray = base64String.split(",");
        if(dataArray[1].length()==0){
            return;
        }
        byte[] byteArray  = Base64.decode(dataArray[1], Base64.NO_WRAP);
        File outputFile = null;
        if (dataArray[0].contains("image")) {
            outputFile= new File(getActivity()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" +mFileName);
        }
        else {
            outputFile= new File(getActivity()
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + mFileName);
        }
        // Non-image data is appended, so a file that already has this name grows; image data
        // replaces the file.
        if(!dataArray[0].contains("image")) {
            FileOutputStream stream = new FileOutputStream(outputFile,true);
            stream.write(byteArray);
            stream.flush();
            stream.close();
        } else {

            FileOutputStream stream = new FileOutputStream(outputFile);
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(stream);
            try {
                bufferedOutputStream.write(byteArray);
            } catch (IOException e) {
                e.printStackTrace();
                JSONObject errObj = new JSONObject();
                try {
                    errObj.put("msg","Error in saving the file");
                    errObj.put("errorCode",5090);
                    mDownloadListener.onDownloadFailed(errObj);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                mFileListener.onFragmentDestroyed();
                return;
            } finally {
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }
        }

        mDownloadListener.onDownloadCompleted(outputFile.toString(),jobId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFileListener.onFragmentDestroyed();
    }

    /**
     * Upload events from the bridge; all arrive on the UI thread except onReceiveFile.
     */
    public interface FileUploadListener{
        void onUploadStart(JSONObject obj);
        void onUploadFailed(String json);
        void onUploadCancelled(JSONObject obj);
        void onReceiveFile(String json);
    }

    /**
     * onDownloadCompleted receives either the raw data URL or the saved file's URI string,
     * depending on isAutoSave.
     */
    public interface FileDownloadListener{
        void onDownloadStarted(JSONObject obj);
        void onDownloadCompleted(String fileUri, int jobId);
        void onDownloadFailed(JSONObject obj);
        void onDownloadCancelled(JSONObject obj);
    }

    /**
     * onFragmentAvailable follows the page handshake; onFragmentDestroyed follows each finished,
     * failed or cancelled job and onDestroy.
     */
    public interface FileShareChannel{
        void onFragmentAvailable();
        void onFragmentDestroyed();
    }
}
