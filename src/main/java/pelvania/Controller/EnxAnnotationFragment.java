/*
 * Wraps the system screen-capture consent dialog in a fragment that has no view. Adding the
 * fragment launches the request from onCreate. onActivityResult then gives the listener either the
 * granted Intent with its result code or an error, and the fragment removes itself. The listener
 * is the only state the caller supplies.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fragment without a view that asks the user once for screen capture, for a screen share or an
 * annotation share, hands the answer to its listener and then removes itself.
 */
public class EnxAnnotationFragment extends Fragment {

    /**
     * Picks this request's result out of any other results delivered to the fragment.
     */
    private static final int SCREEN_CAPTURE_REQUEST_CODE = 1001;

    private ScreenSharingListener mListener;

    public static EnxAnnotationFragment newInstance() {
        return new EnxAnnotationFragment();
    }

    /**
     * Must be set before the user answers; commit() only schedules the fragment, so setting it
     * right after the commit is in time.
     */
    protected void setListener(ScreenSharingListener listener) {
        mListener = listener;
    }

    /**
     * The request is made once; a fragment restored with its activity does not ask again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) requireActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Calling startActivityForResult on the fragment routes the answer back to this
            // fragment's onActivityResult.
            startActivityForResult(manager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE);
        }
    }

    /**
     * Only RESULT_OK with its data grants the capture; anything else, such as the user cancelling,
     * is reported as an error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCREEN_CAPTURE_REQUEST_CODE) {
            return;
        }
        // With no listener the result is dropped, but the fragment is still removed.
        if (mListener != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                mListener.onScreenCapturerReady(data, resultCode);
            } else {
                mListener.onError("Screen capture permission denied");
            }
        }
        // commitAllowingStateLoss permits the removal even after the activity has saved its state,
        // which can happen while the system dialog is in front.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public interface ScreenSharingListener {

        void onScreenCapturerReady(Intent intent, int resultCode);

        void onError(String error);
    }
}
