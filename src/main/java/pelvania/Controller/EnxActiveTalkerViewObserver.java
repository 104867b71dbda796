/*
 * A single callback; implementations must handle a null RecyclerView, which means there are no
 * active talkers.
 */
package pelvania.Controller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Receives the active talkers as a RecyclerView when the room returns them as a view; null when
 * the list is empty.
 */
public interface EnxActiveTalkerViewObserver {

    void onActiveTalkerList(RecyclerView recyclerView);
}
