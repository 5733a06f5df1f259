// Stand-in for the zero toolkit's SwipeToLoadRecyclerView OnItemClickListener: told the clicked row view and its list position.
package cn.zero.android.common.view.swipetoloadlayout.view.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
