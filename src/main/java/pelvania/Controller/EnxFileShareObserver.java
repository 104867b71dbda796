/*
 * Ten JSON callbacks in two mirrored groups. Uploads have init, started, uploaded, failed and
 * cancelled. File available, then download init, downloaded, failed and cancelled, make up the
 * other group. Downloads have no started callback.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callbacks for file sharing: the progress, success, failure and cancellation of uploads and
 * downloads, and files that others made available.
 */
public interface EnxFileShareObserver {

    void onInitFileUpload(JSONObject response);

    void onFileUploadStarted(JSONObject response);

    void onFileUploaded(JSONObject response);

    void onFileUploadFailed(JSONObject response);

    void onFileUploadCancelled(JSONObject response);

    void onFileAvailable(JSONObject response);

    void onInitFileDownload(JSONObject response);

    void onFileDownloaded(JSONObject response);

    void onFileDownloadFailed(JSONObject response);

    void onFileDownloadCancelled(JSONObject response);
}
