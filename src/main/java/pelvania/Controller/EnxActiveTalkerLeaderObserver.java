/*
 * A single callback; implementations must accept a null grid, which stands for an empty talker
 * list.
 */
package pelvania.Controller;

import android.widget.RelativeLayout;

/**
 * Receives the active talkers as one grid view when the room returns them as a view; null when
 * the list is empty.
 */
public interface EnxActiveTalkerLeaderObserver {

    void onActiveTalkerList(RelativeLayout gridView);
}
