/*
 * Backs a RecyclerView with a list of T and wires its click listeners. setData replaces the list
 * with a copy, while addItem, updateItem and clear change it in place; each notifies the view. On
 * every bind, onBindViewHolder sets the holder as click listener on the row, when an item listener
 * is set, and on each child whose id has a child listener, then calls the holder's bind. The
 * holder's onClick turns a click back into a position and calls the matching listener with the
 * attached RecyclerView.
 */
package base;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of type T. Each row is a {@link BaseViewHolder} made from a layout
 * and filled in {@link BaseViewHolder#bind(int)}; clicks on a row, or on a child view of it by
 * id, reach the listeners set here. A RecyclerView without a layout manager gets
 * {@link #createLayoutManager(Context)}.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter<T>.BaseViewHolder> {

    private final Context context;
    /**
     * Never null: setData swaps in an empty list for null.
     */
    private List<T> data = new ArrayList<>();
    /**
     * Set on attach and cleared on detach; listeners receive it, so it is null when clicks arrive
     * while detached.
     */
    private RecyclerView recyclerView;
    private BaseAdapterHost.OnItemClickListener itemClickListener;
    /**
     * Child click listeners keyed by view id; setting a second listener for one id replaces the
     * first.
     */
    private final SparseArray<BaseAdapterHost.OnItemChildClickListener> childClickListeners = new SparseArray<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(@StringRes int id) {
        return context.getString(id);
    }

    public int getColor(@ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    public List<T> getData() {
        return data;
    }

    /** Shows a copy of the list; null shows nothing. */
    @SuppressWarnings("NotifyDataSetChanged")
    public void setData(List<T> data) {
        // The copy means later changes to the caller's list do not show until setData is called
        // again.
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void addItem(T item) {
        data.add(item);
        // Notifies only the new last position, so rows already on screen are not rebound.
        notifyItemInserted(data.size() - 1);
    }

    public void updateItem(int position, T item) {
        // Throws IndexOutOfBoundsException for a position outside the list, before any
        // notification.
        data.set(position, item);
        notifyItemChanged(position);
    }

    @SuppressWarnings("NotifyDataSetChanged")
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(BaseAdapterHost.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(@IdRes int id, BaseAdapterHost.OnItemChildClickListener listener) {
        childClickListeners.put(id, listener);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Listeners are attached at bind time, so rows already bound pick up a newly set listener
        // only when they are rebound.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(holder);
        }
        for (int i = 0; i < childClickListeners.size(); i++) {
            // Each registered id is looked up in this row; ids the row lacks are skipped.
            View child = holder.findViewById(childClickListeners.keyAt(i));
            if (child != null) {
                child.setOnClickListener(holder);
            }
        }
        // The holder's bind runs last, so it can replace any click listener set above.
        holder.bind(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // An existing layout manager is kept; only a view without one gets createLayoutManager's
        // result.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(createLayoutManager(context));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    /** Columns for a grid layout manager: one row holds every item. */
    protected int getSpanCount() {
        // Example: 3 items give 3 columns and an empty list gives 1, as a grid needs at least one.
        return Math.max(1, getItemCount());
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BaseViewHolder(@LayoutRes int id) {
            // The RecyclerView, set on attach, is the parent whose layout params the inflated row
            // takes.
            this(LayoutInflater.from(BaseListAdapter.this.context).inflate(id, BaseListAdapter.this.recyclerView, false));
        }

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION arrives while the row is being removed or the adapter is changing, and
            // such clicks are dropped.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // A child listener may be on the item's own root view (its id), when no item listener is.
            if (view == itemView && itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView, view, position);
                return;
            }
            // With no item listener, a click on the root falls through here and matches the root's
            // own id.
            BaseAdapterHost.OnItemChildClickListener listener = childClickListeners.get(view.getId());
            if (listener != null) {
                listener.onItemChildClick(recyclerView, view, position);
            }
        }
    }
}
