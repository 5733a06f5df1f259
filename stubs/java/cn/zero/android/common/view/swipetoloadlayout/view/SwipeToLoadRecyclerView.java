// Stand-in for the zero toolkit's SwipeToLoadRecyclerView: a RecyclerView with pull-to-refresh, load-more at the end, header/footer views and row clicks.
package cn.zero.android.common.view.swipetoloadlayout.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

public class SwipeToLoadRecyclerView extends FrameLayout {

    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private final WrapAdapter wrapAdapter = new WrapAdapter();
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener onItemClickListener;
    private boolean loadingMore;

    public SwipeToLoadRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeToLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) onRefreshListener.onRefresh();
                else refreshLayout.setRefreshing(false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0) checkLoadMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Row clicks report the row's position in the list, header views included. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        wrapAdapter.notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        wrapAdapter.notifyDataSetChanged();
    }

    /** Shows adapter's rows between the header and footer views; its notify calls update the list. */
    public void setAdapter(RecyclerView.Adapter adapter) {
        wrapAdapter.setInner(adapter);
        recyclerView.setAdapter(wrapAdapter);
    }

    /** Shows the refresh indicator, then calls the refresh listener from the view's message queue. */
    public void startRefreshing() {
        refreshLayout.setRefreshing(true);
        post(new Runnable() {
            @Override
            public void run() {
                if (onRefreshListener != null) onRefreshListener.onRefresh();
            }
        });
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /** Allows the next onLoadMore when the last row is reached again. */
    public void stopLoadingMore() {
        loadingMore = false;
    }

    private void checkLoadMore() {
        if (onLoadMoreListener == null || loadingMore || refreshLayout.isRefreshing()) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int count = wrapAdapter.getItemCount();
        if (!(lm instanceof LinearLayoutManager) || count == 0) return;
        if (((LinearLayoutManager) lm).findLastVisibleItemPosition() >= count - 1) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    /** Puts the header and footer views around the inner adapter's rows. */
    private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private RecyclerView.Adapter inner;

        private final RecyclerView.AdapterDataObserver forward = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + headers.size(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + headers.size(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + headers.size(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        };

        void setInner(RecyclerView.Adapter adapter) {
            if (inner != null) inner.unregisterAdapterDataObserver(forward);
            inner = adapter;
            if (inner != null) inner.registerAdapterDataObserver(forward);
            notifyDataSetChanged();
        }

        private int innerCount() {
            return inner == null ? 0 : inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headers.size() + innerCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) return HEADER_TYPE + position;
            int index = position - headers.size();
            if (index < innerCount()) return inner.getItemViewType(index);
            return FOOTER_TYPE + index - innerCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()
                    || viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
                // A container per holder, so one view added as both header and footer never has two parents.
                FrameLayout box = new FrameLayout(parent.getContext());
                box.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(box) {
                };
            }
            final RecyclerView.ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int index = position - headers.size();
            if (position < headers.size()) {
                showIn((FrameLayout) holder.itemView, headers.get(position));
            } else if (index < innerCount()) {
                inner.onBindViewHolder(holder, index);
            } else {
                showIn((FrameLayout) holder.itemView, footers.get(index - innerCount()));
            }
        }

        private void showIn(FrameLayout box, View view) {
            if (view.getParent() == box) return;
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            box.removeAllViews();
            box.addView(view);
        }
    }
}
