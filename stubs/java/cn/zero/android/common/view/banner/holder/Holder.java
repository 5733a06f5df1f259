// Stand-in for the zero toolkit's banner Holder: creates one banner page view and fills it with its data.
package cn.zero.android.common.view.banner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
