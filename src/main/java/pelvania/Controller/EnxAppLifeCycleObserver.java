/*
 * Ties camera capture of one EnxRoom to the app's lifecycle: ON_START calls startCapture and
 * ON_STOP calls stopCapture, and both do nothing while the room's appIsInBackground flag is set.
 * On start, capture also stays off when eventState records selfmutevideo as self_muted_video, so a
 * user's own video mute survives a return to the foreground.
 */
package pelvania.Controller;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class EnxAppLifeCycleObserver implements LifecycleObserver {

    public static final String TAG = "pelvania.Controller.EnxAppLifeCycleObserver";

    private EnxRoom mEnxRoom;

    public EnxAppLifeCycleObserver(EnxRoom enxRoom){
        mEnxRoom = enxRoom;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground(){
        // Any exception here, including a failed JSON lookup on eventState, is swallowed.
        try{
            if (!mEnxRoom.appIsInBackground ) {
               if(mEnxRoom!=null) {
                   if (mEnxRoom.eventState.has("selfmutevideo")) {
                       if (!mEnxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_muted_video")) {
                           mEnxRoom.startCapture();

                       }
                   }else{
                       mEnxRoom.startCapture();
                   }
               }
            }
        }catch (Exception e){

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground(){

        if (!mEnxRoom.appIsInBackground) {
           mEnxRoom.stopCapture();

        }

    }
}
