// Stand-in for the zero toolkit's swipe-to-load OnLoadMoreListener: called when the list is scrolled to its last item.
package cn.zero.android.common.view.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
