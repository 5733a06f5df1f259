// Stand-in for the zero toolkit's banner CBViewHolderCreator: makes one page holder for ConvenientBanner.
package cn.zero.android.common.view.banner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
