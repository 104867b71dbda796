/*
 * Runs file sharing, the pre-call diagnosis and the bitrate test under Robolectric, with the test
 * standing in for the JavaScript of the WebView page that each flow opens in a fragment. Each test
 * starts a flow through the room or rtc API and waits in page for the fragment's WebView to load.
 * It then checks the javascript: URL the fragment loaded and invokes the fragment's "Android"
 * interface by reflection, as the page would, before reading the observer callbacks that follow
 * through next. Terminal bridge calls remove the fragment, and removed waits for that so the next
 * flow can add a new one under the same tag.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.enablex.pelvania.R;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** File sharing (J14) and the pre-call and bitrate tests (J31): the test plays the fragments' pages. */
public class WebViewJobsTest extends Conference {
    /**
     * Both page and removed look the fragment up by this tag, so every flow is expected to add its
     * fragment under it.
     */
    private static final String TAG = "fileShare-fragment";
    /** The file the pages upload and download. */
    private static final String NOTES = "{\"name\":\"notes.txt\",\"type\":\"text/plain\",\"size\":5,\"speed\":\"1\"}";

    /**
     * Waits until the client's fragment has loaded its page, checks that the camera and navigation stay with the
     * page's own origin, and lets the page finish loading.
     */
    private static WebView page(Client client) {
        // A one-element array lets the lambda hand the found fragment out, since captured locals
        // must be effectively final.
        Fragment[] fragment = new Fragment[1];
        await("the fragment's page", () -> {
            fragment[0] = client.activity.getSupportFragmentManager().findFragmentByTag(TAG);
            // All three must hold: the fragment can exist before its view, and the view can exist
            // before anything has been loaded into it.
            return fragment[0] != null && fragment[0].getView() != null
                    && shadowOf((WebView) fragment[0].getView().findViewById(R.id.webView)).getLastLoadedUrl() != null;
        });
        WebView view = fragment[0].getView().findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        String url = web.getLastLoadedUrl();
        // The page's own URL must be granted the camera by its origin, while a foreign https
        // origin must be refused.
        assertTrue(url.startsWith("https://"));
        assertTrue(granted(view, url));
        assertFalse(granted(view, "https://elsewhere.example"));
        // The return value is ignored; what is checked is that a foreign navigation leaves the
        // last loaded URL unchanged.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/");
        assertEquals(url, web.getLastLoadedUrl());
        // Robolectric runs no page, so the finish callback is fired by hand; callers such as
        // startUpload expect the fragment's first javascript: call to be loaded by the time this
        // returns.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        return view;
    }

    /** Whether the WebView grants the camera to a page of that origin. */
    private static boolean granted(WebView view, String origin) {
        // Only grant flips the flag, so a deny, or no answer at all, counts as refused.
        boolean[] granted = {false};
        shadowOf(view).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            public String[] getResources() {
                // Only video capture is requested, so this probes the camera permission alone.
                return new String[] {RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                granted[0] = true;
            }

            public void deny() {
            }
        });
        return granted[0];
    }

    /** The page calls a method of the fragment's "Android" bridge. */
    private static void bridge(WebView view, String name, Object... args) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        // The first public method with the name is taken regardless of its parameter types, so
        // args must match that method exactly or invoke throws.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.invoke(bridge, args);
                return;
            }
        }
        // A misspelt or missing bridge method fails the test instead of passing silently.
        throw new AssertionError("no bridge method " + name);
    }

    /** Waits until the fragment is gone, as the terminal bridge calls have it. */
    private static void removed(Client client) {
        await("the fragment to go", () -> client.activity.getSupportFragmentManager().findFragmentByTag(TAG) == null);
    }

    private static Client client() throws Exception {
        // Each call creates a fresh room, so the diagnosis tests never share one.
        return new Client(server.mintToken(server.createRoom("group"), "alice", "participant"));
    }

    /** A room with the file share service and two joined clients that observe file sharing. */
    private static Client[] sharing(boolean paid) throws Exception {
        String roomId = server.createRoom("group");
        // With paid false the room lacks the feature, which fileSharingChecksGiveTheirErrors
        // relies on.
        if (paid) {
            server.enableFeature(roomId, "fileShare");
        }
        Client[] clients = {joined(roomId, "alice", "moderator", false), joined(roomId, "bob", "participant", false)};
        for (Client client : clients) {
            // The observer each Client was built with must implement EnxFileShareObserver, or this
            // cast throws ClassCastException.
            client.room.setFileShareObserver((EnxFileShareObserver) client.observer);
        }
        return clients;
    }

    /** Alice's page starts uploading job 7, to everyone or to the listed clients. */
    private static WebView startUpload(Client alice, List<String> to) throws Exception {
        // A null list means sending to everyone, so the first argument is true only then.
        alice.room.sendFiles(to == null, to, alice.activity);
        WebView view = page(alice);
        // The handshake runs in order: the fragment asks the page for a token, the page answers
        // through passToken, and only then does the fragment click the page's file input.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:passToken("));
        bridge(view, "passToken", "page-token");
        assertEquals("javascript:document.getElementById('files').click();", shadowOf(view).getLastLoadedUrl());
        // The upload is job 7 in every test, and the uploader's onInitFileUpload carries the file
        // info.
        bridge(view, "uploadStart", "{\"size\":5,\"upJobId\":7,\"uploadInfo\":" + NOTES + "}");
        assertEquals("notes.txt", ((JSONObject) alice.next("onInitFileUpload")[0]).getString("name"));
        return view;
    }

    /** Bob's page starts downloading that file of the ones he was offered. */
    private static WebView startDownload(Client bob, JSONObject file, boolean autoSave) throws Exception {
        bob.room.downloadFile(file, autoSave);
        WebView view = page(bob);
        bridge(view, "passToken", "page-token");
        String call = shadowOf(view).getLastLoadedUrl();
        // The trailing argument is the download job id: 0 for the first download on a fresh page.
        assertTrue(call, call.startsWith("javascript:downloadFile({") && call.endsWith(",0)")
                && call.contains("\"name\":\"" + file.getString("name") + "\""));
        // The page reports the same job id 0, which onInitFileDownload passes on.
        bridge(view, "downloadStarted", "{\"jobId\":0,\"downloadInfo\":" + NOTES + "}");
        assertEquals(0, ((JSONObject) bob.next("onInitFileDownload")[0]).getInt("jobId"));
        return view;
    }

    @Test
    public void aSentFileIsListedAndDownloadedByTheOthers() throws Exception {
        Client[] clients = sharing(true);
        Client alice = clients[0], bob = clients[1];
        // Sending only to bob means bob is told of the upload while it is still running.
        WebView upload = startUpload(alice, Collections.singletonList(bob.room.getClientId()));
        assertEquals("notes.txt", ((JSONObject) bob.next("onFileUploadStarted")[0]).getString("name"));
        // Completion reaches both sides: the uploader gets onFileUploaded and the receiver gets
        // the file offered with its index.
        bridge(upload, "sendFilesToMobile", "{\"upJobId\":7,\"uploadInfo\":" + NOTES + "}");
        assertEquals(7, ((JSONObject) alice.next("onFileUploaded")[0]).getInt("upJobId"));
        JSONObject offered = (JSONObject) bob.next("onFileAvailable")[0];
        assertEquals("notes.txt", offered.getString("name"));
        assertEquals(0, offered.getInt("index"));
        removed(alice);
        // A second upload with the name changed to slides gets index 1, so the list holds notes at
        // 0 and slides at 1.
        upload = startUpload(alice, Collections.singletonList(bob.room.getClientId()));
        bridge(upload, "sendFilesToMobile", "{\"upJobId\":7,\"uploadInfo\":" + NOTES.replace("notes", "slides") + "}");
        bob.next("onFileAvailable");
        removed(alice);
        JSONArray files = bob.room.getAvailableFiles().getJSONArray("files");
        JSONObject listed = files.getJSONObject(0);
        assertEquals("alice", listed.getString("sender"));
        // The size of 5 from the page is listed with a unit, as "5KB".
        assertEquals("5KB", listed.getString("size"));
        assertEquals(0, listed.getInt("index"));
        assertEquals(1, files.getJSONObject(1).getInt("index"));

        // Write permission stays denied for both downloads below, so neither depends on it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView download = startDownload(bob, files.getJSONObject(1), false);
        bridge(download, "getBase64String", "data:text/plain;base64,aGVsbG8=", 0);
        JSONObject downloaded = (JSONObject) bob.next("onFileDownloaded")[0];
        // Without autoSave the callback hands back the page's data URL unchanged.
        assertEquals("data:text/plain;base64,aGVsbG8=", downloaded.getString("data"));
        removed(bob);
        download = startDownload(bob, listed, true);
        bridge(download, "getBase64String", "data:text/plain;base64,aGVsbG8=", 0);
        String saved = ((JSONObject) bob.next("onFileDownloaded")[0]).getString("data");
        // With autoSave the data is replaced by a MediaStore content URI of the saved file,
        // although write permission is still denied.
        assertTrue(saved, saved.startsWith(MediaStore.Files.getContentUri("external") + "/"));
        removed(bob);
    }

    @Test
    public void uploadsAndDownloadsAreCancelledOneOrAll() throws Exception {
        Client[] clients = sharing(true);
        Client alice = clients[0], bob = clients[1];
        WebView upload = startUpload(alice, null);
        alice.room.cancelUpload(7);
        // One cancel passes 'false' and the job id to the page.
        assertEquals("javascript:cancelUploads('false',7)", shadowOf(upload).getLastLoadedUrl());
        bridge(upload, "uploadCancelled", "{\"description\":\"Cancelled upload\",\"upJobId\":7}", 7);
        assertEquals(7, ((JSONObject) alice.next("onFileUploadCancelled")[0]).getInt("upJobId"));
        removed(alice);

        upload = startUpload(alice, null);
        alice.room.cancelAllUploads();
        // Cancel-all passes 'true' with -1 in place of a job id.
        assertEquals("javascript:cancelUploads('true',-1)", shadowOf(upload).getLastLoadedUrl());
        bridge(upload, "uploadCancelled", "{\"description\":\"Cancelled all uploads\"}", -1);
        // The cancel-all callback carries no numeric job id.
        assertEquals("", ((JSONObject) alice.next("onFileUploadCancelled")[0]).getString("upJobId"));
        removed(alice);

        upload = startUpload(alice, null);
        bridge(upload, "sendFilesToMobile", "{\"upJobId\":7,\"uploadInfo\":" + NOTES + "}");
        JSONObject offered = (JSONObject) bob.next("onFileAvailable")[0];
        removed(alice);
        WebView download = startDownload(bob, offered, false);
        // A second download while the page is still open reuses it and gets the next job id, 1.
        bob.room.downloadFile(new JSONObject("{\"index\":0}"), false);
        assertTrue(shadowOf(download).getLastLoadedUrl().endsWith(",1)"));
        bridge(download, "downloadStarted", "{\"jobId\":1,\"downloadInfo\":" + NOTES + "}");
        bob.next("onInitFileDownload");
        bob.room.cancelDownload(1);
        assertEquals("javascript:cancelDownloads('false',1)", shadowOf(download).getLastLoadedUrl());
        // The id the page reports back, 1, is the one the cancel callback carries.
        bridge(download, "downloadCancelled", "{\"description\":\"Cancelled download\"}", 1);
        assertEquals(1, ((JSONObject) bob.next("onFileDownloadCancelled")[0]).getInt("jobId"));
        removed(bob);

        download = startDownload(bob, offered, false);
        bob.room.cancelAllDownloads();
        assertEquals("javascript:cancelDownloads('true',-1)", shadowOf(download).getLastLoadedUrl());
        bridge(download, "downloadCancelled", "{\"description\":\"Cancelled all downloads\"}", -1);
        assertEquals("", ((JSONObject) bob.next("onFileDownloadCancelled")[0]).getString("jobId"));
        removed(bob);
    }

    @Test
    public void fileSharingChecksGiveTheirErrors() throws Exception {
        // The room has no file share feature, so each call below fails its check and reports an
        // error through error.
        Client[] clients = sharing(false);
        Client alice = clients[0], bob = clients[1];
        alice.room.cancelUpload(7);
        assertEquals(5098, error(alice));
        bob.room.cancelAllDownloads();
        assertEquals(5101, error(bob));
        bob.room.downloadFile(new JSONObject("{\"index\":0}"), false);
        assertEquals(5091, error(bob));
        // downloadFile reports two errors, in this order.
        assertEquals(1181, error(bob));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With nothing shared, the list comes back empty and one more error is reported.
        assertEquals(0, bob.room.getAvailableFiles().getJSONArray("files").length());
        assertEquals(5089, error(bob));
    }

    @Test
    public void thePreCallTestReportsThePagesResults() throws Exception {
        Client alice = client();
        alice.rtc.setEnxTroubleShooterObserver((EnxTroubleShooterObserver) alice.observer);
        alice.rtc.clientDiagnostics(new JSONObject("{\"testNames\":[\"microphone\"]}"));
        WebView view = page(alice);
        String call = shadowOf(view).getLastLoadedUrl();
        // The options reach the page as a quoted string, which is why the quotes around forMobile
        // are escaped.
        assertTrue(call, call.startsWith("javascript:performPreTestCall(\"{") && call.contains("\\\"forMobile\\\":true"));
        bridge(view, "onClientDiagnosisStatus", "{\"test\":\"microphone\",\"status\":\"running\"}");
        assertEquals("running", ((JSONObject) alice.next("onClientDiagnosisStatus")[0]).getString("status"));
        bridge(view, "onClientDiagnosisFinished", "{\"test\":\"microphone\",\"result\":\"success\"}");
        assertEquals("success", ((JSONObject) alice.next("onClientDiagnosisFinished")[0]).getString("result"));
        removed(alice);
    }

    @Test
    public void theBitrateTestReportsThePagesResults() throws Exception {
        Client alice = client();
        alice.rtc.setEnxClientBitrateObserver((EnxClientBitrateObserver) alice.observer);
        alice.rtc.clientBitrate(new JSONObject("{}"));
        WebView view = page(alice);
        String call = shadowOf(view).getLastLoadedUrl();
        // The bitrate call sends its options the same way, with forMobile set even though the
        // options given were empty.
        assertTrue(call, call.startsWith("javascript:performClientBitrate(\"{") && call.contains("\\\"forMobile\\\":true"));
        // Status and finished results are passed through to the matching observer callbacks
        // unchanged.
        bridge(view, "onClientBitrateStatus", "{\"bitrate\":800}");
        assertEquals(800, ((JSONObject) alice.next("onClientBitrateStatus")[0]).getInt("bitrate"));
        bridge(view, "onClientBitrateFinished", "{\"bitrate\":900}");
        assertEquals(900, ((JSONObject) alice.next("onClientBitrateFinished")[0]).getInt("bitrate"));
        removed(alice);
    }

    @Test
    public void deniedPermissionsAndNoOptionsFailTheTests() throws Exception {
        Client alice = client();
        alice.rtc.setEnxTroubleShooterObserver((EnxTroubleShooterObserver) alice.observer);
        alice.rtc.setEnxClientBitrateObserver((EnxClientBitrateObserver) alice.observer);
        String[] messages = {"Camera Access denied", "Microphone Access denied", "No required parameter provided"};
        String[][] denied = {{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                {Manifest.permission.RECORD_AUDIO}, {}};
        // Row i of denied pairs with messages[i]. With both permissions denied the camera message
        // wins; with only the microphone denied its message appears. With nothing denied, null
        // options give the missing parameter message.
        for (int i = 0; i < messages.length; i++) {
            // Denials persist between iterations, so both permissions are granted again before
            // each row's denials are applied.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(denied[i]);
            JSONObject options = i < 2 ? new JSONObject() : null;
            alice.rtc.clientDiagnostics(options);
            assertEquals(messages[i], ((JSONObject) alice.next("onClientDiagnosisFailed")[0]).getString("msg"));
            // The bitrate test is expected to fail with the same message as the diagnosis for each
            // row.
            alice.rtc.clientBitrate(options);
            assertEquals(messages[i], ((JSONObject) alice.next("onClientBitrateFailed")[0]).getString("msg"));
        }
    }
}
