/*
 * Sizes and fills the tiles of a RecyclerView that shows one video per EnxStream. The adapter
 * keeps the caller's stream list and the recycler's height and width. onCreateViewHolder inflates
 * a wrap-content item, and onBindViewHolder picks a tile size from the stream count, the screen
 * orientation and the position, then moves that stream's player view into the tile. In leader mode
 * every tile instead takes the size given through setListItemWidth and setListItemHeight, so those
 * setters must run before binding or the tiles get zero size.
 */
package pelvania.Controller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.enablex.pelvania.R;

import java.util.List;

public class EnxRecyclerViewAdapter extends RecyclerView.Adapter<EnxRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; its size drives both getItemCount and the grid shape chosen
     * in onBindViewHolder.
     */
    private List<EnxStream> mValues;
    private Context mContext;
    /**
     * Tile size used only in leader view; both stay 0 until their setters run.
     */
    private int listItemHeight, listItemWidth;
    /**
     * Recycler area given at construction, which onBindViewHolder divides into tiles.
     */
    private int mHeight, mWidth;
    /**
     * False unless the five-argument constructor sets it; when true the count-based grid is
     * skipped entirely.
     */
    private boolean isLeaderView;

    protected EnxRecyclerViewAdapter(Context context, List<EnxStream> items, int recyclderViewHeight, int recyclerViewWidth) {
        this.mValues = items;
        this.mContext = context;
        this.mHeight = recyclderViewHeight;
        this.mWidth = recyclerViewWidth;
    }

    protected EnxRecyclerViewAdapter(Context context, List<EnxStream> items, int recyclderViewHeight, int recyclerViewWidth, boolean isLeaderView) {
        this.mValues = items;
        this.mContext = context;
        this.mHeight = recyclderViewHeight;
        this.mWidth = recyclerViewWidth;
        this.isLeaderView = isLeaderView;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the view gets RecyclerView layout
        // params that can be cast below, and RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_item, parent, false);
        RecyclerView.LayoutParams lp =
                (RecyclerView.LayoutParams) view.getLayoutParams();
        // The item root wraps rlMain, which gets the real tile size in onBindViewHolder, so the
        // tiles share the recycler's area.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(lp);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both stay 0 only if no branch matches, which cannot happen for a bound position, since
        // the list then holds at least one item and every count from 1 upward has a branch.
        int w = 0;
        int h = 0;

        int orientation = mContext.getResources().getConfiguration().orientation;
        // Portrait lays tiles out in two columns. Example with 5 streams in a 1080 by 1800 area:
        // the odd count gives 5 / 2 + 1 = 3 rows of 600, positions 0 to 3 are 540 wide and the
        // last position spans the full 1080.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isLeaderView) {
                w = listItemWidth;
                h = listItemHeight;
            } else {
                if (mValues.size() == 1) {
                    w = mWidth;
                    h = mHeight;
                } else if (mValues.size() == 2) {
                    w = mWidth;
                    h = mHeight / 2;
                } else if (mValues.size() > 2 && mValues.size() <= 10) {
                    if (mValues.size() % 2 == 0) {
                        w = mWidth / 2;
                        h = mHeight / (mValues.size() / 2);
                    } else {
                        if (position == mValues.size() - 1) {
                            w = mWidth;
                        } else {
                            w = mWidth / 2;
                        }
                        h = mHeight / (mValues.size() / 2 + 1);
                    }
                } else if (mValues.size() > 10) {
                    if (mValues.size() % 2 == 0) {
                        w = mWidth / 2;
                        h = mHeight / 5;

                    } else {
                        if (position == mValues.size() - 1) {
                            w = mWidth;
                        } else {
                            w = mWidth / 2;
                        }
                        h = mHeight / 5;
                    }
                }
            }
        } else {
            // Landscape swaps the axes into two rows, with columns dividing the width. Example
            // with 6 streams in 1800 by 1080: 6 / 2 = 3 columns of 600 by 540; with 7 streams, 7 /
            // 2 + 1 = 4 columns of 450, and the last tile takes the full height of 1080.
            if (isLeaderView) {
                w = listItemWidth;
                h = listItemHeight;
            } else {
                if (mValues.size() == 1) {
                    w = mWidth;
                    h = mHeight;
                } else if (mValues.size() == 2) {
                    w = mWidth / 2;
                    h = mHeight;
                } else if (mValues.size() > 2 && mValues.size() <= 10) {
                    if (mValues.size() % 2 == 0) {
                        w = mWidth / (mValues.size() / 2);
                        h = mHeight / 2;
                    } else {
                        if (position == mValues.size() - 1) {
                            h = mHeight;
                        } else {
                            h = mHeight / 2;
                        }
                        w = mWidth / (mValues.size() / 2 + 1);
                    }
                } else if (mValues.size() > 10) {
                    if (mValues.size() % 2 == 0) {
                        w = mWidth / 5;
                        h = mHeight / 2;

                    } else {
                        if (position == mValues.size() - 1) {
                            h = mHeight;
                        } else {
                            h = mHeight / 2;
                        }
                        w = mWidth / 5;
                    }
                }
            }
        }

        // The size is applied to rlMain before the stream is looked up, so a null entry still gets
        // a sized but empty tile.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        holder.rlMain.setLayoutParams(layoutParams);

        try {
            EnxStream stream = mValues.get(position);
            if (stream == null) {
                return;
            }

            // A missing name clears the text, because a recycled holder may still show the
            // previous stream's name.
            if (stream.getName() != null) {
                holder.userName.setText(stream.getName());
            } else {
                holder.userName.setText("");
            }

            // The player view belongs to the stream, not to the holder, so it is carried from tile
            // to tile as streams are rebound.
            EnxPlayerView playerView = stream.mEnxPlayerView;

            playerView.setId(Integer.valueOf(stream.getId()));
            // An Android view can have only one parent, so a player still attached to an earlier
            // tile is detached before being added here.
            ViewGroup parent = (ViewGroup) playerView.getParent();
            if (parent == null) {
                playerView.setScalingType(EnxPlayerView.ScalingType.SCALE_ASPECT_FILL);
                holder.relativeLayout.addView(playerView);
            } else {
                RelativeLayout owner = (RelativeLayout) parent;
                owner.removeView(playerView);
                playerView.setScalingType(EnxPlayerView.ScalingType.SCALE_ASPECT_FILL);
                holder.relativeLayout.addView(playerView);
            }
        } catch (Exception e) {
            // Any failure while binding, such as a current parent that is not a RelativeLayout, is
            // printed and leaves the tile without a player.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports no items, so nothing is bound.
        if (mValues != null)
            return mValues.size();
        else return 0;
    }

    public void setListItemHeight(int listItemHeight) {
        this.listItemHeight = listItemHeight;
    }

    public void setListItemWidth(int listItemWidth) {
        this.listItemWidth = listItemWidth;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView; the caller has to request a
     * rebind for the new streams to appear.
     */
    protected void setItems(List<EnxStream> streams) {
        this.mValues = streams;
    }

    /**
     * Caches the three views each tile uses: the name label, the layout that hosts the player, and
     * the outer layout that receives the tile size.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public RelativeLayout relativeLayout;
        public RelativeLayout rlMain;

        public ViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.user_name);
            relativeLayout = view.findViewById(R.id.imageView);
            rlMain = view.findViewById(R.id.rlMain);
        }
    }
}
