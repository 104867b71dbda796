/*
 * A single callback that takes the current active talkers as EnxStream objects rather than views.
 */
package pelvania.Controller;

import java.util.List;

/**
 * Receives the active talkers as streams when the room returns them as a list.
 */
public interface EnxActiveTalkerListObserver {

    void onActiveTalkerList(List<EnxStream> enxStreamList);
}
