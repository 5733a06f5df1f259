// Stand-in for the zero toolkit's swipe-to-load OnRefreshListener: called when the list is pulled down or refreshed.
package cn.zero.android.common.view.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
