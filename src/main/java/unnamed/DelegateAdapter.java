/*
 * Wraps another RecyclerView adapter and forwards every call to it unchanged, so on its own it
 * behaves exactly like the wrapped adapter. The observer registered in the constructor is the only
 * link back: the wrapped adapter's change events reach this adapter's observers. Subclasses that
 * add rows must override count, view type, creation and binding together and map positions before
 * calling the wrapped adapter.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes count, view types, view creation and binding on to the wrapped adapter, and any data
 * change of the wrapped adapter on to this one's observers, so that notifyDataSetChanged on the
 * inner adapter refreshes the list. Subclasses insert their own rows around the wrapped ones.
 */
public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw type, so any adapter fits; this is why the binding call below is unchecked.
     */
    public final RecyclerView.Adapter adapter;

    public DelegateAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Positions differ once rows are inserted, so every change refreshes the whole list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder must come from the wrapped adapter's onCreateViewHolder, since that adapter
        // binds it.
        adapter.onBindViewHolder(holder, position);
    }
}
