/*
 * Entry point that wires a caller's activity and observers to an EnxRoom and runs pre-call tests.
 * The observer constructors store the observers in init, and configureRoom then builds the room,
 * so any optional observer must be assigned before configureRoom reads it; the activity-only
 * constructor builds no room. joinRoom creates the local stream and connects. clientDiagnostics
 * and clientBitrate check permissions and options, then run their test inside an
 * EnxWebRtcTroubleShooter fragment added to the activity, and forward its results to observers
 * that must be set beforehand through the two setters.
 */
package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnxRtc {

    /**
     * Created on the first joinRoom call and returned by every later call until destroy clears it.
     */
    private EnxStream localStream = null;
    private Activity activity;
    private EnxRoom enxRoom;

    /**
     * Static, so every EnxRtc instance shares the one fragment reference that the test listeners
     * are installed on.
     */
    static EnxWebRtcTroubleShooter enxWebRtcTroubleShooter;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private EnxScreenShotObserver mEnxScreenShotObserver;
    /**
     * Receives diagnosis results; set it before clientDiagnostics, since the permission and option
     * failures call it directly and setPreCallTestListener installs nothing while it is null.
     */
    private EnxTroubleShooterObserver mEnxTroubleShooterObserver;
    /**
     * Plays the same role for clientBitrate results.
     */
    private EnxClientBitrateObserver mEnxClientBitrateObserver;

    public void setEnxTroubleShooterObserver(EnxTroubleShooterObserver enxTroubleShooterObserver) {
        this.mEnxTroubleShooterObserver = enxTroubleShooterObserver;
    }

    public void setEnxClientBitrateObserver(EnxClientBitrateObserver mEnxClientBitrateObserver) {
        this.mEnxClientBitrateObserver = mEnxClientBitrateObserver;
    }

    /**
     * Constructor that only keeps the activity; no room is configured
     *
     * @param act reference for required instance
     */
    public EnxRtc(@NonNull Activity act) {
        this.activity = act;
    }

    /**
     * Constructor for creating instance and binding required observers
     */
    public EnxRtc(@NonNull Activity act, @NonNull EnxRoomObserver enxRoomObserver, @NonNull EnxStreamObserver enxStreamObserver) {
        init(act, enxRoomObserver, enxStreamObserver);
        configureRoom();
    }

    /**
     * Constructor for creating instance and binding required observers
     */
    public EnxRtc(@NonNull Activity act, @NonNull EnxRoomObserver enxRoomObserver,
                  @NonNull EnxStreamObserver enxStreamObserver,
                  @Nullable EnxAdvancedOptionsObserver enxAdvancedOptionsObserver) {
        init(act, enxRoomObserver, enxStreamObserver);
        // Assigned before configureRoom because that method picks the EnxRoom constructor by
        // whether this observer is null.
        mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
        configureRoom();
    }

    /**
     * Constructor for creating instance and binding required observers
     */
    public EnxRtc(@NonNull Activity act, @NonNull EnxRoomObserver enxRoomObserver,
                  @NonNull EnxStreamObserver enxStreamObserver,
                  @Nullable EnxAdvancedOptionsObserver enxAdvancedOptionsObserver,
                  @Nullable EnxScreenShotObserver enxScreenShotObserver) {
        init(act, enxRoomObserver, enxStreamObserver);
        mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
        // May be null; configureRoom passes it on to the room as given.
        mEnxScreenShotObserver = enxScreenShotObserver;
        configureRoom();
    }

    /**
     * This will initialize instance and required observers
     *
     * @param act              reference for required instance
     * @param enxRoomObserver  reference of EnxRoomObserver for handling room event
     * @param enxStreamObserve reference EnxStreamObserve for handling stream event
     */
    private void init(Activity act, EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserve) {
        activity = act;
        this.mEnxStreamObserver = enxStreamObserve;
        this.mEnxRoomObserver = enxRoomObserver;
    }

    /**
     * This will Join the Conference Room; only the first call creates the local stream and connects
     */
    public EnxStream joinRoom(String token, JSONObject localStreamAttributesData, JSONObject connectionAttributesData, JSONArray userJsonArray) {
        // Arguments of later calls are ignored, and the stream from the first call is returned
        // unchanged.
        if (localStream == null) {
            localStream = enxRoom.initLocalStream(localStreamAttributesData);
            enxRoom.connect(token, connectionAttributesData, userJsonArray);
        }
        return localStream;
    }

    private void configureRoom() {
        if (mEnxAdvancedOptionsObserver != null) {
            enxRoom = new EnxRoom(mEnxRoomObserver, mEnxStreamObserver, mEnxAdvancedOptionsObserver);
        } else {
            enxRoom = new EnxRoom(mEnxRoomObserver, mEnxStreamObserver);
        }
        enxRoom.init(activity);
        enxRoom.setRtcObject(this);
        enxRoom.setScreenShotObserver(mEnxScreenShotObserver);
    }

    /**
     * Only drops the two references; nothing is called on the room or the stream here.
     */
    protected void destroy() {
        if (localStream != null) {
            localStream = null;
        }
        if (enxRoom != null) {
            enxRoom = null;
        }
    }

    /**
     * This method will start pre-call client diagnosing all tests
     *
     * @param testOptions - test options JsonObject; a null value fails the diagnosis.
     */
    public void clientDiagnostics(final JSONObject testOptions) {
        try {
            // Camera permission is checked through PermissionChecker and microphone permission
            // through ContextCompat; both compare against PackageManager.PERMISSION_GRANTED.
            final int cameraPermission = PermissionChecker.checkSelfPermission(activity.getApplicationContext(), android.Manifest.permission.CAMERA);
            final int audioPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
            // When both are denied the camera message is reported, and when only the microphone is
            // denied the microphone message is. Every failure payload carries result 0 and a msg
            // text.
            if (cameraPermission != PackageManager.PERMISSION_GRANTED && audioPermission != PackageManager.PERMISSION_GRANTED) {
                JSONObject resultResponse = new JSONObject();
                resultResponse.put("result", 0);
                resultResponse.put("msg", "Camera Access denied");
                mEnxTroubleShooterObserver.onClientDiagnosisFailed(resultResponse);
                return;
            } else if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                JSONObject resultResponse = new JSONObject();
                resultResponse.put("result", 0);
                resultResponse.put("msg", "Microphone Access denied");
                mEnxTroubleShooterObserver.onClientDiagnosisFailed(resultResponse);
                return;
            }

            // Options are checked only after permissions, so a null testOptions combined with a
            // denied permission reports the permission message.
            if (testOptions == null) {
                JSONObject resultResponse = new JSONObject();
                resultResponse.put("result", 0);
                resultResponse.put("msg", "No required parameter provided");
                mEnxTroubleShooterObserver.onClientDiagnosisFailed(resultResponse);
                return;
            }

            // Whether a new fragment is needed is read from EnxWebRtcTroubleShooter's own static
            // reference, while the new fragment is stored in this class's static field.
            if (EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter == null) {
                // The fragment goes into the activity's content view. The activity must be a
                // FragmentActivity, otherwise the cast throws and the observer gets the failure.
                final View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);

                enxWebRtcTroubleShooter = EnxWebRtcTroubleShooter.newInstance();

                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().
                        add(view.getId(), enxWebRtcTroubleShooter, "fileShare-fragment").commit();

                // FragmentTransaction.commit is asynchronous, so the test is not started right
                // after it; it starts from onFragmentAvailable once the fragment reports that it
                // is ready.
                enxWebRtcTroubleShooter.setFileListener(new EnxWebRtcTroubleShooter.FileShareChannel() {
                    @Override
                    public void onFragmentAvailable() {
                        // The result listener is installed before the test starts so that its
                        // callbacks reach the observer.
                        setPreCallTestListener();
                        enxWebRtcTroubleShooter.performPreCallTest(testOptions);
                    }

                    @Override
                    public void onFragmentDestroyed() {
                        // On destruction the fragment is asked to remove itself, provided the
                        // shared static reference is still set.
                        if (enxWebRtcTroubleShooter != null) {
                            enxWebRtcTroubleShooter.removeFragment();
                        }
                    }
                });
            } else {
                // An existing fragment is reused: the listener is installed again and the test
                // runs at once.
                setPreCallTestListener();
                enxWebRtcTroubleShooter.performPreCallTest(testOptions);
            }
        } catch (Exception e) {
            // Exceptions are logged and reported to the observer as a failed diagnosis.
            String errorMessage = e.getMessage();
            Log.e("Exception", errorMessage);
            if (mEnxTroubleShooterObserver != null) {
                try {
                    mEnxTroubleShooterObserver.onClientDiagnosisFailed(new JSONObject().put("result", 0).put("msg", errorMessage));
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Mirrors clientDiagnostics step by step, but reports to the bitrate observer and runs the
     * fragment's clientBitrate test; both methods add the fragment under the same tag.
     */
    public void clientBitrate(final JSONObject testOptions) {
        try {
            final int cameraPermission = PermissionChecker.checkSelfPermission(activity.getApplicationContext(), android.Manifest.permission.CAMERA);
            final int audioPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED && audioPermission != PackageManager.PERMISSION_GRANTED) {
                JSONObject resultResponse = new JSONObject();
                resultResponse.put("result", 0);
                resultResponse.put("msg", "Camera Access denied");
                mEnxClientBitrateObserver.onClientBitrateFailed(resultResponse);
                return;
            } else if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                JSONObject resultResponse = new JSONObject();
                resultResponse.put("result", 0);
                resultResponse.put("msg", "Microphone Access denied");
                mEnxClientBitrateObserver.onClientBitrateFailed(resultResponse);
                return;
            }

            if (testOptions == null) {
                JSONObject resultResponse = new JSONObject();
                resultResponse.put("result", 0);
                resultResponse.put("msg", "No required parameter provided");
                mEnxClientBitrateObserver.onClientBitrateFailed(resultResponse);
                return;
            }

            // If the fragment class already holds an instance, the else branch reuses the one kept
            // in this class's static field.
            if (EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter == null) {
                final View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);

                enxWebRtcTroubleShooter = EnxWebRtcTroubleShooter.newInstance();

                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().
                        add(view.getId(), enxWebRtcTroubleShooter, "fileShare-fragment").commit();

                enxWebRtcTroubleShooter.setFileListener(new EnxWebRtcTroubleShooter.FileShareChannel() {
                    @Override
                    public void onFragmentAvailable() {
                        setClientBitrateListener();
                        enxWebRtcTroubleShooter.clientBitrate(testOptions);
                    }

                    @Override
                    public void onFragmentDestroyed() {
                        if (enxWebRtcTroubleShooter != null) {
                            enxWebRtcTroubleShooter.removeFragment();
                        }
                    }
                });
            } else {
                setClientBitrateListener();
                enxWebRtcTroubleShooter.clientBitrate(testOptions);
            }
        } catch (Exception e) {
            // Any exception, including a failed cast when the activity is not a FragmentActivity,
            // is reported as a bitrate failure when an observer is set.
            String errorMessage = e.getMessage();
            Log.e("Exception", errorMessage);
            if (mEnxClientBitrateObserver != null) {
                try {
                    mEnxClientBitrateObserver.onClientBitrateFailed(new JSONObject().put("result", 0).put("msg", errorMessage));
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Returns without installing anything when there is no observer or no fragment, so the test
     * then runs with no listener from this class.
     */
    private void setPreCallTestListener() {
        if (mEnxTroubleShooterObserver == null) {
            return;
        }
        if (enxWebRtcTroubleShooter == null) {
            return;
        }
        // Each of the four fragment callbacks is forwarded unchanged to the observer; only the
        // finished result is also logged at debug level.
        enxWebRtcTroubleShooter.setPreCallTestListener(new EnxWebRtcTroubleShooter.PreCallTestListener() {
            @Override
            public void onClientDiagnosisFailed(JSONObject resultResponse) {
                mEnxTroubleShooterObserver.onClientDiagnosisFailed(resultResponse);
            }

            @Override
            public void onClientDiagnosisStopped(JSONObject resultResponse) {
                mEnxTroubleShooterObserver.onClientDiagnosisStopped(resultResponse);
            }

            @Override
            public void onClientDiagnosisFinished(JSONObject resultResponse) {
                Log.d("Finished123", resultResponse.toString() + "");
                mEnxTroubleShooterObserver.onClientDiagnosisFinished(resultResponse);
            }

            @Override
            public void onClientDiagnosisStatus(JSONObject resultResponse) {
                mEnxTroubleShooterObserver.onClientDiagnosisStatus(resultResponse);
            }
        });
    }

    /**
     * Same guards as setPreCallTestListener; forwards the finished and status results to the
     * bitrate observer.
     */
    private void setClientBitrateListener() {
        if (mEnxClientBitrateObserver == null) {
            return;
        }
        if (enxWebRtcTroubleShooter == null) {
            return;
        }
        enxWebRtcTroubleShooter.setmClientBitrateListener(new EnxWebRtcTroubleShooter.ClientBitrateListener() {
            @Override
            public void onClientBitrateFinished(JSONObject resultResponse) {
                mEnxClientBitrateObserver.onClientBitrateFinished(resultResponse);
            }

            @Override
            public void onClientBitrateStatus(JSONObject resultResponse) {
                mEnxClientBitrateObserver.onClientBitrateStatus(resultResponse);
            }

        });
    }
}
