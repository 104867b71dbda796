/*
 * Extends GridLayoutManager only to catch and log the IndexOutOfBoundsException that
 * onLayoutChildren can throw.
 */
package pelvania.Controller;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The grid of the active-talker view. The talker list can change under its adapter before the
 * adapter is replaced, so a layout pass may meet a position that no longer exists; that pass is
 * skipped instead of ending the app, and the next layout shows the current list.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentGrid", "talker list changed during layout: " + e.getMessage());
        }
    }
}
