package res

import com.melbebex.android.jxc.R

/** The sort item's default (unsorted) arrow in GoodsSortView. */
object DrawableIds {
    const val DEFAULT = R.drawable.ic_sort_default
}
