// Stand-in for the zero toolkit's ScaleInAnimationAdapter: wraps a RecyclerView adapter and scales bound item views in.
package cn.zero.android.common.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ScaleInAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final float FROM = 0.5f;
    private final RecyclerView.Adapter adapter;
    private int duration = 300;
    private boolean firstOnly = true;
    private int lastPosition = -1;

    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** When true each position animates only the first time it is shown. */
    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        View view = holder.itemView;
        view.animate().cancel();
        if (!firstOnly || position > lastPosition) {
            view.setScaleX(FROM);
            view.setScaleY(FROM);
            view.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
            lastPosition = position;
        } else {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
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
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    // Observers go to the wrapped adapter, so its notify calls reach the RecyclerView.
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }
}
