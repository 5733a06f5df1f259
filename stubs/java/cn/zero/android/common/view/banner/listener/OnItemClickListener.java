// Stand-in for the zero toolkit's banner OnItemClickListener: told the data position of a clicked banner page.
package cn.zero.android.common.view.banner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
