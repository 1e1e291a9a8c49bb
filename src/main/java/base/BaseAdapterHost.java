/*
 * Holds the two listener types BaseListAdapter calls for row and child-view clicks.
 */
package base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The click listeners of a {@link BaseListAdapter}'s rows. */
public final class BaseAdapterHost {

    /**
     * Never made; it only groups the interfaces.
     */
    private BaseAdapterHost() {}

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(RecyclerView recyclerView, View childView, int position);
    }
}
